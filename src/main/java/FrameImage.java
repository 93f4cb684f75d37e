import javax.microedition.lcdui.Image;

public final class FrameImage {

    /**
     * The shared image picked by {@link #selectImage}
     */
    Image image;
    /**
     * Which shared image {@link #selectImage} picks
     */
    int state = -1;
    byte[] dataA;
    byte[] dataB;
    byte[][] frameData;
    byte[][] frameValues;
    /**
     * Number of frame in each animation sequence
     */
    byte[] counts;
    byte[] extraData;
    short[] shortData;

    /**
     * State 0 or 1 picks a shared image; other states leave image unchanged. Always returns true.
     */
    final boolean selectImage() {
        switch (state) {
        case 0:
            image = GameScreen.peopleImage;
            break;
        case 1:
            image = GameScreen.ceoImage;
            break;
        }
        return true;
    }

    /**
     * Returns -1 when sequence or frame is out of range. Values are stored in pairs, so frame 3
     * reads index 6.
     */
    public final int getFrameValue(int sequence, int frame) {
        // Check index
        if (sequence < 0 || sequence >= counts.length) {
            return -1;
        }
        // check we have an animation sequence
        if (frame < 0 || frame >= counts[sequence]) {
            return -1;
        }
        return frameValues[sequence][frame << 1];
    }
}
