import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays out and draws multi-line text with paging, control character handling, and
 * scrolling effects.
 * <p>
 * Text is parsed once with {@link #drawText} to build pages of wrapped lines.
 * Lines are then revealed one char at a time across successive calls. {@link #drawScrolling}
 * instead animates the text upwards from below its area.
 */
public final class TextPager {
    // Pages of wrapped lines: outer array is page index, inner array is lines on that page
    private static String[][] pages;
    // Current page being displayed
    private static byte pageIndex;
    // Number of lines fully revealed on the current page
    private static byte linesShown;
    // Characters already revealed on the partially-shown line
    private static int charOffset;
    // Code set by the most recent control character
    private static int colorCode;
    // Set after a control character, cleared at the next space
    private static boolean wrapped;
    // Pending full-page reveal request, applied on the next drawText call
    private static boolean pendingReset;
    // Y offset used by drawScrolling to animate the text upwards
    private static int scrollOffset = 0;
    // Number of completed scroll passes
    private static int scrollPasses;

    public static void drawText(Graphics g,
        String text, int color, int x, int y, int width, int height) {
        if (pages == null) {
            int maxWidth = width;
            String[] lines;

            if (text != null) {
                // Wrap no narrower than one full-width glyph
                if (maxWidth < TextStyle.font.charWidth('\u54c8')) {
                    maxWidth = TextStyle.font.charWidth('\u54c8');
                }

                int currentChar = 0;
                int lineWidth = 0;
                Vector lineBuffer = new Vector();

                String remainingText = text;
                while (remainingText.length() > currentChar) {
                    // Control characters
                    char c;
                    if ((c = remainingText.charAt(currentChar)) == 32) {
                        wrapped = false;
                    }

                    switch (c) {
                    case '\u0001':
                    case '\u0002':
                    case '\u0003':
                    case '\u0004':
                    case '\u0005':
                    case '\u0006':
                    case '\u0007':
                    case '\u000b':
                    case '\u000e':
                    case '\u000f':
                    case '\u0011':
                        remainingText = remainingText.substring(0, currentChar) + remainingText.substring(currentChar + 1);
                        if (c == '\u0001') {
                            colorCode = 1;
                        }

                        if (c == '\u0002') {
                            colorCode = 2;
                        }

                        if (c == '\u0003') {
                            colorCode = 3;
                        }

                        if (c == '\u0004') {
                            colorCode = 4;
                        }

                        if (c == '\u0005') {
                            colorCode = 5;
                        }

                        if (c == '\u0006') {
                            colorCode = 6;
                        }

                        if (c == '\u0007') {
                            colorCode = 7;
                        }

                        if (c == 11) {
                            colorCode = 13;
                        }

                        if (c == 15) {
                            colorCode = 17;
                        }

                        if (c == 17) {
                            colorCode = 21;
                        }

                        if (c == 14) {
                            colorCode = 16;
                        }

                        if (lineWidth + TextStyle.font.charWidth(c) > maxWidth) {
                            lineBuffer.addElement(remainingText
                                .substring(0, currentChar));
                            remainingText = remainingText.substring(
                                currentChar);
                            lineWidth = 0;
                            currentChar = 0;
                        } else {
                            lineWidth += TextStyle.font.charWidth(c);
                        }

                        wrapped = true;
                        break;
                    case '\n':
                        lineBuffer.addElement(remainingText
                            .substring(0, currentChar));
                        remainingText = remainingText
                            .substring(currentChar + 1);
                        lineWidth = 0;
                        currentChar = 0;
                        break;
                    case '\t':
                        StringBuffer sb = new StringBuffer(remainingText);
                        sb.deleteCharAt(currentChar);
                        sb.insert(currentChar, "　　");
                        remainingText = sb.toString();
                        break;
                    case '\f':
                        sb = new StringBuffer(remainingText);
                        sb.deleteCharAt(currentChar);
                        remainingText = sb.toString();
                        lineBuffer.addElement("Далее");
                        break;
                    case '\b':
                        sb = new StringBuffer(remainingText);
                        sb.deleteCharAt(currentChar);
                        remainingText = sb.toString();
                        break;
                    case '\r':
                        sb = new StringBuffer(remainingText);
                        sb.deleteCharAt(currentChar);
                        remainingText = sb.toString();
                        break;
                    default:
                        if (lineWidth + TextStyle.font.charWidth(c) > maxWidth) {
                            lineBuffer.addElement(remainingText
                                .substring(0, currentChar));
                            remainingText = remainingText.substring(
                                currentChar);
                            lineWidth = 0;
                            currentChar = 0;
                            break;
                        }

                        lineWidth += TextStyle.font.charWidth(c);
                        currentChar++;
                    }
                }

                lineBuffer.addElement(remainingText);
                lines = new String[lineBuffer.size()];
                lineBuffer.copyInto(lines);
            } else {
                lines = new String[] {""};
            }

            pages = splitPages(lines, height / TextStyle.lineHeight);
            pageIndex = 0;
            linesShown = 0;
            charOffset = 0;
            if (pendingReset) {
                showAllLines();
            }

            pendingReset = false;
        }

        int revealed = charOffset;
        g.setFont(TextStyle.font);
        g.setColor(color);

        for (int line = 0; line < pages[pageIndex].length; ++line) {
            if (line < linesShown) {
                g.drawString(pages[pageIndex][line], x, y + TextStyle.lineHeight * line, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (linesShown < pages[pageIndex].length) {
            if (revealed > 0) {
                int lineY = y + TextStyle.lineHeight * linesShown;
                g.drawSubstring(pages[pageIndex][linesShown], 0, revealed, x, lineY, Graphics.TOP | Graphics.LEFT);
            }

            if (revealed < pages[pageIndex][linesShown].length()) {
                ++charOffset;
                return;
            }

            charOffset = 0;
            ++linesShown;
        }
    }

        /**
         * Reveals every line of the current page immediately. Intended to skip the
         * per-character reveal used by {@link #drawText} on subsequent calls.
         */
    public static void showAllLines() {
         linesShown = (byte)pages[pageIndex].length;
     }

    /**
     * True once every line on the current page is fully revealed.
     */
     public static boolean isPageComplete() {
         return linesShown >= pages[pageIndex].length;
     }

    /**
     * Advances to the next page if one exists. Resets the reveal state for the
     * new page. Returns true when a next page was loaded, false otherwise.
     */
     public static boolean nextPage() {
         if (pageIndex < pages.length - 1) {
             ++pageIndex;
             charOffset = 0;
             linesShown = 0;
             return true;
         } else {
             return false;
         }
     }

     public static void clearPages(boolean var0) {
         pages = null;
         pendingReset = false;
     }

    // Splits the flat list of lines into pages of maxLinesPerPage lines.
    // A "Далее" marker page boundary is honored: pages break when "Далее" is found
    // following a partial page, otherwise pages break every maxLinesPerPage lines.
     private static String[][] splitPages(String[] lines, int maxLinesPerPage) {
         int lineCountOnPage = 0;
         int pageCount = 0;

         int i;
         for (i = 0; i < lines.length; ++i) {
             if (lines[i].equals("Далее")) {
                 if (lineCountOnPage == 0) {
                     continue;
                 }
             } else {
                 ++lineCountOnPage;
                 if (lineCountOnPage % maxLinesPerPage != 0 && i != lines.length - 1) {
                     continue;
                 }
             }

             ++pageCount;
             lineCountOnPage = 0;
         }

         if (pageCount == 0) {
             pageCount = 1;
         }

         Vector linesOnPage = new Vector();
         String[][] result = new String[pageCount][];
         int currentPage = 0;
         lineCountOnPage = 0;

         for (i = 0; i < lines.length; ++i) {
             if (lines[i].equals("Далее")) {
                 if (lineCountOnPage == 0) {
                     continue;
                 }
             } else {
                 ++lineCountOnPage;
                 linesOnPage.addElement(lines[i]);
                 if (lineCountOnPage % maxLinesPerPage != 0 && i != lines.length - 1) {
                     continue;
                 }
             }

             result[currentPage] = new String[linesOnPage.size()];
             linesOnPage.copyInto(result[currentPage]);
             linesOnPage.removeAllElements();
             ++currentPage;
             lineCountOnPage = 0;
         }

         System.gc();
         return result;
     }

     public static int getColorCode() {
         return colorCode;
     }

    /**
     * Animates text upwards from below its area one pixel line per call to create
     * a credits-style scroll effect. Each call redraws the text at a higher
     * y position, clipped to a rect of height 120 starting at {@code y}.
     * Stops once the text has fully passed {@code y} for the first time.
     */
    public static void drawScrolling(Graphics g,
        String text, int appendSpace, int y, int width, int rollAmount, int font, int clipHeight, int totalChars) {
        if (scrollPasses != 1) {
            g.setClip(20, y, width, 120);
            --scrollOffset;
            drawText(g, text, 16777215, 20, y + 120 + scrollOffset,
                width,
                (text.length() / (width / TextStyle.lineHeight) + 1) * TextStyle.lineHeight);
            if (y + 120 + scrollOffset + TextStyle.lineHeight * linesShown
                < y) {
                scrollOffset = 0;
                ++scrollPasses;
            }

        }
    }

    /**
     * Clears cached pages and scroll state so the next {@link #drawText} call
     * re-lays out the text from scratch.
     */
     public static void resetAll() {
         clearPages(false);
         scrollOffset = 0;
         scrollPasses = 0;
     }

    /**
     * True if a control character was read after the last space.
     */
     public static boolean isWrapped() {
         return wrapped;
     }

    /**
     * True when the scroll offset of {@link #drawScrolling} is zero.
     */
     public static boolean isScrollAtStart() {
         return scrollOffset == 0;
     }
}
