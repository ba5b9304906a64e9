import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class   : MessageAlert
// Extends : FullCanvas
//
// A full screen message with a header image and up to two soft key buttons
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class MessageAlert extends FullCanvas {
    /* The header image */
    public Image image = null;
    /* The background colour */
    public int background = 0xffffff;
    /* The message lines */
    public Vector lines = new Vector();
    /* The left soft key label */
    public String leftButton = null;
    /* The right soft key label, null for none */
    public String rightButton = null;
    /* Whether any other key also closes the alert */
    public boolean closable = false;
    /* The quiz told of the buttons */
    public Quiz listener = null;

    /**
     * The image takes effect on the next repaint; this setter does not request one.
     */
    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setBackground(int colour) {
        this.background = colour;
    }

    public final void setMessage(String message) {
        // A message starting with "\n" gives an empty first line, drawn as a blank row under the
        // image.
        this.lines = TextUtil.split("\n", message);
        this.repaint();
    }

    public final void setButtons(String left, String right) {
        this.leftButton = left;
        this.rightButton = right;
        this.repaint();
    }

    public final void setClosable(boolean closable) {
        this.closable = closable;
    }

    public final void setListener(Quiz quiz) {
        this.listener = quiz;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // paint(Graphics)
    // Params      : The graphics context to paint on
    //
    // Draws the header image, the centred message lines and the soft keys
    public final void paint(Graphics g) {
        g.setColor(this.background);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        int y = 0;
        // Without an image the message starts at the top edge.
        if (this.image != null) {
            g.drawImage(this.image, 0, y, Graphics.TOP | Graphics.LEFT);
            y += this.image.getHeight();
        }
        // Each line is centred on its own width. Lines running into the bottom strip are covered
        // by it, since the strip is filled afterwards.
        for (Enumeration e = this.lines.elements(); e.hasMoreElements(); y += Ui.headerFont.getHeight()) {
            String line = (String) e.nextElement();
            Ui.headerFont.drawString(g, line, (this.getWidth() - Ui.headerFont.font.stringWidth(line)) / 2, y);
        }
        g.setColor(0xD0D0D0);
        // The strip is 6 px taller than a body line, so labels drawn 3 px above the bottom have 3
        // px of margin on each side.
        g.fillRect(0, this.getHeight() - Ui.bodyFont.getHeight() - 6, getWidth(), Ui.bodyFont.getHeight() + 6);
        Ui.drawSoftKeys(g, this.leftButton, this.rightButton, getWidth(), getHeight());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // keyReleased(int)
    // Params      : keyCode - the key released
    //
    // Left soft key returns to the menu, right soft key starts the next round
    public final void keyReleased(int key) {
        // The listener must be set before any key arrives. The left soft key returns to the menu
        // even when leftButton is null.
        if ((!Ui.altSoftKeys && key == -6) || (Ui.altSoftKeys && (key == -21 || key == 21))) {
            this.listener.returnToMenu();
        } else if (this.rightButton != null
                && ((!Ui.altSoftKeys && key == -7) || (Ui.altSoftKeys && (key == -22 || key == 22)))) {
            this.listener.restartQuiz();
        } else if (this.closable) {
            this.listener.returnToMenu();
        }
    }
}
