/*
 * Holds a sprite sheet cut into equal-width frames along its width, plus a position and a
 * visibility flag. It can test whether the sprite lies near the camera view kept in EntityManager.
 */
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
    public int type;
    public int x;
    public int y;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    public Image image;
    public boolean visible;
    private int[] frameCounts;
    public int[] offsets;

    public AnimatedSprite(int type, int x, int y, Image image) {

        // Frame count for each type index; type must be 0 to 3, or the lookup below throws
        // ArrayIndexOutOfBoundsException.
        frameCounts = new int[] {
            4, 1, 4, 4
        };
        offsets = new int[] {
            5, 0, 10, 20
        };

        this.type = type;
        this.x = x;
        this.y = y;
        frameCount = frameCounts[this.type];
        // Frames sit side by side, so a 64-pixel-wide sheet of type 0 (4 frames) gives 16-pixel
        // frames.
        frameWidth = image.getWidth() / frameCount;
        frameHeight = image.getHeight();
        this.image = image;

        visible = true;
    }

    /**
     * Compares the sprite's right and bottom edges with the camera view widened by a 100-pixel
     * margin on every side; the first parameter is not read.
     */
    public final boolean isOnScreen(boolean screenCentreY, boolean checkY) {
        if (!visible) {
            return false;
        }

        if (checkY) {
            return x + frameWidth <= EntityManager.cameraX +
                GameScreen.screenWidth + 100
                &&
                x + frameWidth >=
                EntityManager.cameraX - 100 &&
                y + frameHeight <= EntityManager.cameraY +
                GameScreen.screenHeight + 100
                &&
                y + frameHeight >=
                EntityManager.cameraY - 100;
        }

        return x + frameWidth <= EntityManager.cameraX +
            GameScreen.screenWidth + 100
            &&
            x + frameWidth >=
            EntityManager.cameraX - 100;
    }
}
