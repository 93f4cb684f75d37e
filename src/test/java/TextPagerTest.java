import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class TextPagerTest {
    private Graphics g;

    @Before
    public void setUp() {
        g = TestDevice.start();
        TextPager.resetAll();
    }

    @Test
    public void revealsACharacterACallAndPagesAtFormFeeds() {
        // "ab" and "cd" on the first page: each line takes its length and one more call
        for (int call = 0; call < 5; call++) {
            TextPager.drawText(g, "a\u0002b\ncd\n\fef", 0, 0, 0, 128, 160);
            assertFalse(TextPager.isPageComplete());
        }
        TextPager.drawText(g, "a\u0002b\ncd\n\fef", 0, 0, 0, 128, 160);
        assertTrue(TextPager.isPageComplete());
        assertEquals(2, TextPager.getColorCode());
        assertTrue(TextPager.isWrapped());

        assertTrue(TextPager.nextPage());
        assertFalse(TextPager.isPageComplete());
        TextPager.showAllLines();
        assertTrue(TextPager.isPageComplete());
        assertFalse(TextPager.nextPage());
    }

    @Test
    public void wrapsToTheWidthAndPagesByTheHeight() {
        // The control character keeps its own width, so "WW" and "W"
        TextPager.drawText(g, "\u0002WWW", 0, 0, 0, 3 * TextStyle.font.charWidth('W'), TextStyle.lineHeight);
        assertTrue(TextPager.nextPage());
        assertFalse(TextPager.nextPage());
    }

    @Test
    public void noTextIsOneEmptyPage() {
        TextPager.drawText(g, null, 0, 0, 0, 128, 160);
        assertTrue(TextPager.isPageComplete());
        assertFalse(TextPager.nextPage());
    }

    @Test
    public void scrollingMakesOnePassThenStops() {
        int calls = 0;
        do {
            TextPager.drawScrolling(g, "ab", 0, 20, 88, 0, 0, 0, 0);
            calls++;
        } while (!TextPager.isScrollAtStart() && calls < 1000);
        // Up the 120-pixel area and past its one line
        assertEquals(121 + TextStyle.lineHeight, calls);
        TextPager.drawScrolling(g, "ab", 0, 20, 88, 0, 0, 0, 0);
        assertTrue(TextPager.isScrollAtStart());
    }
}
