/*
 * Draws full-screen overlays of translucent black on a 128×160 area, one step per call, so the
 * screen fades in or out. The static phase plus the state argument picks the stage that runs. A
 * sequence returns true when it ends and sets phase back to 0.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeTransition {
    private static int phase = 0;
    private static int step = 0;
    private static boolean finished;

    /**
     * Opaque colours use fillRect. Partly transparent ones fill a buffer by doubling copies (1, 2,
     * 4… pixels) and are blended with drawRGB. Fully transparent colours draw nothing.
     */
    private static void fillScreen(Graphics g, int x, int y, int width, int height, int color) {
        if ((color & 0xFF000000) == 0xFF000000) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        } else if ((color & 0xFF000000) != 0) {
            int[] buffer = new int[width * height];
            buffer[0] = color;
            int i, j;
            for (i = 1; i < buffer.length; i += j) {
                j = i;
                if (i + j > buffer.length) {
                    j = buffer.length - i;
                }
                System.arraycopy(buffer, 0, buffer, i, j);
            }
            g.drawRGB(buffer, 0, width, x, y, width, height, true);
        }
    }

    public static final boolean updateFade(Graphics g, boolean shouldHold, int state) {
        switch (phase + state) {
        case 0:
            // Both nibbles of the alpha byte hold 15-step, with RGB black. Step 0 gives 0xFF000000
            // (opaque) and step 15 gives 0, so the overlay clears over 16 calls.
            int color = 15 - step << 28 | 15 - step << 24;
            fillScreen(g, 0, 0, 128, 160, color);

            if (step >= 15) {
                phase++;
                step = 0;
            } else {
                step++;
            }
            break;
        case 1:
            // Waits 6 calls; with shouldHold false the sequence ends here.
            if (FrameTicker.tick(6)) {
                if (!shouldHold) {
                    phase = 0;
                    return true;
                }

                phase++;
            }
            break;
        case 2:
            // The reverse ramp: the overlay darkens to opaque over 16 calls.
            color = step << 28 | step << 24;
            fillScreen(g, 0, 0, 128, 160, color);

            if (step >= 15) {
                phase++;
                step = 0;
            } else {
                step++;
            }
            break;
        case 3:
            color = 15 - step << 28 | 15 - step << 24;
            fillScreen(g, 0, 0, 128, 160, color);
            phase = 0;
            return true;
        case 4:
            // finished is never cleared in this file, so state 4 fades only once.
            if (!finished) {
                color = 15 - step << 28 | 15 - step << 24;
                fillScreen(g, 0, 0, 128, 160, color);

                if (step >= 15) {
                    phase++;
                    step = 0;
                    finished = true;
                } else {
                    step++;
                }
            }
        }

        return false;
    }

}
