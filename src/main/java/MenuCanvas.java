import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class   : MenuCanvas
// Extends : FullCanvas
//
// The menu form for the user to navigate around the world cup quiz options
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class MenuCanvas extends FullCanvas {
    // Menu metrics
    public int itemGap = 6;
    /**
     * Must be non-null before paint, which reads its height to place the menu items.
     */
    public Image headerImage = null;
    /**
     * Sized to hold one icon per menu entry constant, 0 through EXIT.
     */
    public Image[] iconImages = new Image[7];
    // Menu entry constants

    static final int START_QUIZ = 0;
    /**
     * These values are array indices into menuItems and iconImages and must stay in step with
     * them.
     */
    static final int SCORE = 1;
    static final int INSTRUCTIONS = 2;
    static final int DIFFICULTY = 3;
    static final int ABOUT = 4;
    static final int RESET = 5;
    static final int EXIT = 6;

    /**
     * Entry order must match the constants above; the selected index is passed on as one of them.
     */
    public String[] menuItems = {
        "Start Quiz",
        "Score",
        "Instructions",
        "Difficulty",
        "About",
        "Reset",
        "Exit"
    };

    // Main quiz menu canvas specific
    public Quiz owner;
    /**
     * Starts on the first entry and always stays within 0 to menuItems.length - 1.
     */
    public int selected = 0;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    //
    public MenuCanvas(Image header, Quiz quiz) {
        // Set the header Image
        this.headerImage = header;
        // Set reference to quiz
        this.owner = quiz;
        // Attempt to set the menu item icons
        try {
            // If one icon fails, the rest are skipped and stay null.
            this.iconImages[START_QUIZ] = Image.createImage("/icons/start.png");
            this.iconImages[SCORE] = Image.createImage("/icons/score.png");
            this.iconImages[INSTRUCTIONS] = Image.createImage("/icons/help.png");
            this.iconImages[DIFFICULTY] = Image.createImage("/icons/diff.png");
            this.iconImages[ABOUT] = Image.createImage("/icons/info.png");
            this.iconImages[RESET] = Image.createImage("/icons/reset.png");
            this.iconImages[EXIT] = Image.createImage("/icons/exit.png");
        } catch (Exception e) {
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // paint(Graphics)
    // Params      : The graphics context to paint on
    //
    // Draws the header, the menu items with their icons and the soft keys
    public final void paint(Graphics g) {
        // Set the background color
        g.setColor(0xffffff);
        // Fill the canvas
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Set the font style
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // Set the text color
        g.setColor(0x000000);
        // Draw the header
        int x = 0;
        int y = 0;
        // The header image is drawn at the top left; the list starts below its height plus the gap
        // itemGap.
        g.drawImage(this.headerImage, x, y, Graphics.TOP | Graphics.LEFT);
        // Update the y location
        y += (this.headerImage.getHeight() + this.itemGap);
        // Loop through menu items
        for (int i = 0; i < menuItems.length; i++) {
            if (i == this.selected) {
                // Clip is reset before each fill since drawing text may have narrowed it.
                g.setClip(0, 0, getWidth(), getHeight());
                // Indicate selection
                g.setColor(0x333333);
                // Fill selection area
                g.fillRect(0, (y - this.itemGap / 2), getWidth(), Ui.bodyFont.getHeight() + this.itemGap);
                // Draw the title
                Ui.highlightFont.drawString(g, this.menuItems[i], 10, y);
                // Reset color
                g.setColor(0xffffff);
            } else {
                // Draw the title
                Ui.bodyFont.drawString(g, this.menuItems[i], 10, y);
                // Reset color
                g.setColor(0x000000);
            }
            // Draw the icon
            g.setClip(0, 0, getWidth(), getHeight());
            // Icons are placed 25 pixels from the right edge, 2 pixels above the text line.
            g.drawImage(iconImages[i], (this.getWidth() - 25), (y - 2), Graphics.TOP | Graphics.LEFT);
            // Update y
            y += (Ui.bodyFont.getHeight() + this.itemGap);
        }
        // Draw soft buttons
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xD0D0D0);
        // The soft key bar is the text height plus 6 pixels, anchored to the bottom.
        g.fillRect(0, this.getHeight() - Ui.bodyFont.getHeight() - 6, getWidth(), Ui.bodyFont.getHeight() + 6);
        Ui.drawSoftKeys(g, "Select", "Exit", getWidth(), getHeight());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // keyReleased(int)
    // Params      : keyCode - the key released
    //
    // Handles selection of menu items via D-Pad or selection key
    public final void keyReleased(int key) {
        // Soft key codes differ by layout: -6 and -7 normally, and ±21 and ±22 with the
        // alternative soft keys.
        if ((!Ui.altSoftKeys && key == -6) || (Ui.altSoftKeys && (key == -21 || key == 21))) {
            // Select the current item when soft left key pressed
            this.owner.handleMenuSelection(this.selected);
        } else if ((!Ui.altSoftKeys && key == -7) || (Ui.altSoftKeys && (key == -22 || key == 22))) {
            // Exit the quiz when soft right key pressed
            this.owner.exitApp();
        } else {
            // Read game action
            int action = this.getGameAction(key);
            // Check if user selected item
            if (action == UP || key == '2') {
                // Select previous menu item
                this.selected--;
                // Check if UP moved passed top limit
                if (this.selected < 0) {
                    // Goto bottom of menu
                    this.selected = this.menuItems.length - 1;
                }
            } else if (action == DOWN || key == '8') {
                // Select next menu item
                this.selected++;
                // Check if DOWN moved passed menu bottom
                if (this.selected >= this.menuItems.length) {
                    // Return to top of menu
                    this.selected = 0;
                }
            } else if (action == FIRE) {
                // Handle item selection
                this.owner.handleMenuSelection(this.selected);
            }
            // Repaint the menu
            this.repaint();
            // Ensure the repaint is done now
            this.serviceRepaints();
        }
    }
}
