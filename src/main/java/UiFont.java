import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class   : UiFont
//
// A device font drawn in its own colour, with word wrapping to a width in pixels
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class UiFont {

    /* The device font used to measure and draw the text */
    public Font font;
    /* The colour the text is drawn in */
    public int colour;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    //
    public UiFont(Font font, int colour) {
        this.font = font;
        this.colour = colour;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // getHeight()
    //
    // The height of one line of text
    public final int getHeight() {
        return this.font.getHeight();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // drawString(Graphics, String, int, int)
    // Params      : The graphics context, the text and its top left position
    //
    // Draws the text in this font and colour
    public final void drawString(Graphics g, String text, int x, int y) {
        g.setFont(this.font);
        g.setColor(this.colour);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // wrap(String, int)
    // Params      : The text and the width in pixels
    //
    // Returns the text with line breaks put in so that each line fits the width; the line breaks
    // already in the text stay
    public final String wrap(String text, int width) {
        StringBuffer result = new StringBuffer();
        // Each existing line is wrapped on its own, so breaks already in the text are kept.
        for (Enumeration e = TextUtil.split("\n", text).elements(); e.hasMoreElements();) {
            String line = "";
            // Splitting on single spaces turns runs of spaces into empty words, which keep the
            // extra spaces.
            for (Enumeration w = TextUtil.split(" ", (String) e.nextElement()).elements(); w.hasMoreElements();) {
                String word = (String) w.nextElement();
                // The width is measured with the joining space, so a line never overflows unless
                // one word alone does.
                if (line.length() > 0 && this.font.stringWidth(line + " " + word) > width) {
                    // Start a new line with the word that does not fit
                    result.append(line).append('\n');
                    line = word;
                } else if (line.length() > 0) {
                    line = line + " " + word;
                } else {
                    line = word;
                }
                // Break a word wider than the whole line by characters
                while (line.length() > 1 && this.font.stringWidth(line) > width) {
                    int end = line.length() - 1;
                    // End stops at 1 so that each piece keeps at least one character and the line
                    // shrinks on every pass. For example, a 30 px word in a 20 px width is split
                    // at the longest prefix that fits.
                    while (end > 1 && this.font.stringWidth(line.substring(0, end)) > width) {
                        end--;
                    }
                    result.append(line.substring(0, end)).append('\n');
                    line = line.substring(end);
                }
            }
            result.append(line);
            // No newline follows the last line.
            if (e.hasMoreElements()) {
                result.append('\n');
            }
        }
        return result.toString();
    }
}
