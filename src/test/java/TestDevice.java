import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Sets up MicroEmulator's device once, and the game's screen on it at the phone's 128x160. */
final class TestDevice {
    static GameScreen screen;
    static Image image;

    static Graphics start() {
        // The emulator starts once per JVM, so the screen and statics are shared across test
        // classes.
        if (screen == null) {
            Headless.main(new String[0]);
            screen = new GameScreen(new GameMIDlet());
            // Set after the constructor, which read the emulator's own size.
            GameScreen.screenWidth = 128;
            GameScreen.screenHeight = 160;
        }
        // A new image each call, so pixel reads see only this test's drawing.
        image = Image.createImage(128, 160);
        return GameScreen.graphics = image.getGraphics();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
