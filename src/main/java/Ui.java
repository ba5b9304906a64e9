import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class   : Ui
//
// The fonts, soft key labels and dialog box shared by the quiz screens
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class Ui {

    /* The font for form headers */
    public static UiFont headerFont;
    /* The font for body text and options */
    public static UiFont bodyFont;
    /* The font for text on the dark selection bar */
    public static UiFont highlightFont;
    /* Soft keys send -21/21 and -22/22 instead of -6 and -7 */
    public static boolean altSoftKeys = false;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // init()
    //
    // Creates the fonts; called before any screen is built
    public static void init() {
        // Until init runs the fonts are null, so any paint before it fails.
        Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        headerFont = new UiFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x000000);
        bodyFont = new UiFont(plain, 0x000000);
        highlightFont = new UiFont(plain, 0xffffff);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // drawSoftKeys(Graphics, String, String, int, int)
    // Params      : The graphics context, the left and right labels (null for none) and the size
    //
    // Draws the soft key labels on the bottom strip
    public static void drawSoftKeys(Graphics g, String left, String right, int width, int height) {
        // The labels sit 3 px above the bottom edge, inside the strip MessageAlert paints.
        int y = height - bodyFont.getHeight() - 3;
        if (left != null) {
            bodyFont.drawString(g, left, 3, y);
        }
        if (right != null) {
            // The right label ends 3 px from the right edge.
            bodyFont.drawString(g, right, width - bodyFont.font.stringWidth(right) - 3, y);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // drawDialog(Graphics, String, String, int, int)
    // Params      : The graphics context, the title, the message and the size of the form
    //
    // Draws a framed box with the title and the wrapped message over the form
    public static void drawDialog(Graphics g, String title, String message, int width, int height) {
        // The box is inset 5 px on each side and text starts at x = 10, so wrapping to width - 20
        // leaves 10 px at each side.
        Vector lines = TextUtil.split("\n", bodyFont.wrap(message, width - 20));
        // 12 = 4 px above the title + 8 px below it; the remaining height is the title and message
        // lines, leaving no margin below the last line.
        int boxHeight = headerFont.getHeight() + lines.size() * bodyFont.getHeight() + 12;
        // A box taller than the form gives a negative y, and its top is cut off.
        int y = (height - boxHeight) / 2;
        // Frame
        g.setColor(0xffffff);
        g.fillRect(5, y, width - 10, boxHeight);
        g.setColor(0x333333);
        // drawRect covers one pixel more than its width and height, so width - 11 by boxHeight - 1
        // outlines exactly the filled area.
        g.drawRect(5, y, width - 11, boxHeight - 1);
        // Title and message
        headerFont.drawString(g, title, 10, y + 4);
        y += headerFont.getHeight() + 8;
        for (Enumeration e = lines.elements(); e.hasMoreElements(); y += bodyFont.getHeight()) {
            bodyFont.drawString(g, (String) e.nextElement(), 10, y);
        }
    }
}
