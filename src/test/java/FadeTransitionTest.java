/*
 * Checks FadeTransition.updateFade on the test device. The setup runs any leftover fade to its
 * end, and the tests count how many calls a fade takes with and without hold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class FadeTransitionTest {
    private Graphics g;

    @Before
    public void setUp() {
        g = TestDevice.start();
        // Ends whatever fade an earlier test left
        while (!FadeTransition.updateFade(g, false, 0)) {
        }
    }

    // Calls updateFade over a white screen until it returns true; returns the calls it took
    private int fade(boolean hold) {
        int calls = 0;
        boolean done;
        do {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 128, 160);
            done = FadeTransition.updateFade(g, hold, 0);
            calls++;
        } while (!done);
        return calls;
    }

    @Test
    public void fadesInFromBlackThenReturnsAfterTheHold() {
        // The first call covers the screen in black.
        FadeTransition.updateFade(g, false, 0);
        assertEquals(0, TestDevice.pixel(0, 0));
        FadeTransition.updateFade(g, false, 0);
        int calls = 2 + fade(false);
        // Fading in and holding takes 17 to 22 calls, and it leaves the white untouched.
        assertTrue(calls > 16 && calls <= 22);
        assertEquals(0xFFFFFF, TestDevice.pixel(0, 0));
    }

    @Test
    public void withHoldReturnsOnlyAfterTheFadeOut() {
        // With hold, the fade also fades out, taking more than 33 calls and ending near black.
        assertTrue(fade(true) > 33);
        assertTrue(TestDevice.pixel(0, 0) < 0x202020);
    }
}
