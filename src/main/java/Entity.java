/*
 * Holds one game object's type, animation frame and position, with positions kept in 8.8 fixed
 * point, meaning whole pixels shifted left by 8. load fills it from a record. On each tick, update
 * moves it only if it sits in the player's slot and then steps its frame. draw turns the
 * fixed-point position into screen pixels relative to the camera.
 */
import javax.microedition.lcdui.Canvas;

public final class Entity {
    int kind;
    boolean[] flags = new boolean[4];
    int type;
    int frame;
    int x;
    int y;
    int offsetX;
    int offsetY;

    final void reset() {
        type = 0;
        frame = 0;
        x = 0;
        y = 0;
        offsetX = 0;
        offsetY = 0;
        flags = new boolean[4];
    }

    // Reads the 19-byte record at offset: type, then the position at 7 and 9
    final void load(byte[] data, int offset) {
        type = data[offset];
        x = GameScreen.readShortAt(data, offset + 7) << 8;
        y = GameScreen.readShortAt(data, offset + 9) << 8;
        flags[3] = true;
    }

    final void update() {
        if (isPlayer()) {
            // Right minus left is -1, 0 or 1, times 2 pixels in fixed point, so one tick with
            // right held moves x from 24<<8 to 26<<8.
            x += ((GameScreen.keys >> Canvas.RIGHT & 1) - (GameScreen.keys >> Canvas.LEFT & 1)) * (2 << 8);
            y += ((GameScreen.keys >> Canvas.DOWN & 1) - (GameScreen.keys >> Canvas.UP & 1)) * (2 << 8);
        }

        // With the two-cell sheets, frame cycles 0, 1, 0.
        frame = (frame + 1) % sheet().counts[0];
    }

    final void draw(int cameraX, int cameraY) {
        FrameImage sheet = sheet();
        // The frame goes through the sheet's frame values to get the cell to draw.
        GameScreen.drawCell(sheet.image, sheet.getFrameValue(0, frame), GameScreen.tileWidth, GameScreen.tileHeight,
            (x >> 8) - cameraX, (y >> 8) - cameraY);
    }

    private boolean isPlayer() {
        return this == EntityManager.entities[GameScreen.playerIndex];
    }

    // The player uses the ceo sheet, the others the people sheet
    private FrameImage sheet() {
        return EntityManager.tiles[isPlayer() ? 1 : 0];
    }
}
