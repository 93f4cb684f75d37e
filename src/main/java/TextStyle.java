/*
 * Shares one small plain system font and its line height.
 */
import javax.microedition.lcdui.Font;

public final class TextStyle {
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int lineHeight = font.getHeight();
}
