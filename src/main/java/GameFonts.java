import javax.microedition.lcdui.Font;

/**
 * Fonts shared by the classes that draw text.
 */
public interface GameFonts {
    /**
     * The mission texts: level failed, and the line under it.
     */
    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
}
