/*
 * Lays out and draws a scrollable question screen: a header image, wrapped header text, a
 * countdown strip, wrapped question text, and options that each have a radio or check icon, plus a
 * scrollbar and a strip below visibleHeight for soft-key titles or a dialog. Setters wrap text to
 * fit between margin and scrollbar, split it into line vectors and call updateLayout, which
 * recomputes contentHeight, the thumb length and the bottom y of each option. handleKey uses those
 * option bottoms to decide whether Up or Down moves the selection or only scrolls by 30 pixels.
 * options, optionOffsets and checkedStates are parallel vectors indexed by option. A timer thread
 * advances the countdown frame from elapsed time and calls submitAnswer on the timeout listener
 * once ten frames have passed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Showing a banner indicating application is loading
// Display scroll bar
// Display cursor

public final class ChoiceCanvas extends FullCanvas implements Runnable {
    /**
     * Passed as the second argument of handleCommand to name the action; keys with no mapped
     * action pass their raw key code instead.
     */
    public static int leftAction = 1;
    public static int fireAction = 2;
    public static int softLeftKey = 3;
    public static int softRightKey = 4;
    public static int menuKey = 5;
    // Configuration
    private int itemGap = 2;
    private int leftMargin = 5;
    private int topOffset = 0;
    private int optionIndent = 18;
    private int radioSize = 12;
    private int scrollbarWidth = 5;
    /**
     * Zero or negative; content is drawn starting at topOffset + scrollOffset, and clampScroll
     * keeps it between -(contentHeight - visibleHeight) and 0.
     */
    private int scrollOffset = 0;
    /**
     * Scrollbar thumb length in pixels, set by updateLayout and capped in paint.
     */
    private int thumbHeight = 0;
    // Dimensions of the entire content
    private int contentHeight = 0;
    // Dimensions of the visible space
    private int canvasWidth;
    /**
     * Bottom of the content area; paint fills the area below it and draws soft keys or the dialog
     * there.
     */
    private int visibleHeight;
    // Navigation
    private int selectedIndex = 0;
    /**
     * One Boolean per option, in the same order as options.
     */
    private Vector checkedStates;
    // Configuration & States: 0 means radio buttons, anything else check boxes
    private int choiceMode = 0;
    // Images
    private Image radioImage;
    private Image checkImage;
    private Image headerImage = null;
    private Image bodyImage = null;
    private Image loadingImage = null;
    /**
     * While true, keyReleased and keyRepeated ignore input and paint shows loadingImage beside the
     * scrollbar.
     */
    private boolean showLoading = false;
    // NOTE: The lines vector is the discretized
    // version of their text partners; As well
    // as some other user-data associated with
    // them like checked states.
    private String questionText;
    private String headerText;
    private Vector headerLines;
    private Vector questionLines;
    private Vector options;
    /**
     * One Integer per option: its unscrolled content y just past its last line and gap, filled in
     * by updateLayout.
     */
    private Vector optionOffsets;
    private String leftTitle = null;
    private String rightTitle = null;

    /**
     * Either soft key title reserves a bottom strip one body-font line plus 6 pixels high. Content,
     * the scrollbar and clipping all use visibleHeight, so this must be set before layout. The 208
     * is fixed, not taken from getHeight().
     */
    public final void setTitles(String left, String right) {
        this.leftTitle = left;
        this.rightTitle = right;
        if( this.leftTitle != null || this.rightTitle != null )
            this.visibleHeight = 208 - Ui.bodyFont.getHeight() - 6;
        else this.visibleHeight = 208;
    }
    /**
     * The titles may be null; the keys are drawn against the fixed 208 height rather than
     * getHeight().
     */
    private void drawTitle(Graphics g) {
        Ui.drawSoftKeys(g, this.leftTitle, this.rightTitle, this.getWidth(), 208);
    }
    // Dialog Content
    public String dialogTitle;
    public String dialogMessage;
    /**
     * When true, paint draws the dialog and an Ok soft key in place of the titles; key handling
     * does not check this flag.
     */
    public boolean dialogVisible = false;
    private Quiz quizListener = null;
    /**
     * A horizontal strip of 32-pixel-wide frames, loaded once by setTimerVisible.
     */
    private Image timerImage;
    /**
     * Runs from 0 to 10; run stops advancing it once it reaches 10.
     */
    private int timerFrame = 0;
    private boolean timerVisible = false;
    private long timerStart = 0;
    /**
     * run loops only while this field refers to the running thread; stopTimer clears it.
     */
    private Thread timerThread = null;
    private Quiz timeoutListener = null;

    /**
     * Only sets the flag and text and asks for a repaint.
     */
    public final void showDialog(String dialogTitle, String dialogMessage) {
        this.dialogVisible = true;
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
        this.repaint();
    }

    public final void hideDialog() {
        this.dialogVisible = false;
        this.repaint();
    }

    public ChoiceCanvas() {
        this.initialize(null);
    }

    public ChoiceCanvas(Image header) {
        this.initialize(header);
    }

    /**
     * canvasWidth is read once here and fixes every wrap width; visibleHeight starts at
     * getHeight() until setTitles replaces it with its 208-based value.
     */
    private void initialize(Image header) {
        this.loadImages();
        this.headerImage = header;
        // Dimensions of the form
        this.canvasWidth = this.getWidth();
        this.visibleHeight = this.getHeight();
        this.choiceMode = 0;
        this.selectedIndex = 0;
        this.checkedStates = new Vector();
        this.clearContent();
    }

    public final void setQuiz(Quiz q) {
        this.quizListener = q;
    }

    /**
     * Empties all parallel vectors together but neither recomputes layout nor repaints, so
     * contentHeight and the thumb keep their old values until the next setter runs.
     */
    private void clearContent() {
        this.headerText = null;
        this.headerLines = new Vector();
        this.questionText = null;
        this.questionLines = new Vector();
        this.selectedIndex = 0;
        this.options = new Vector();
        this.checkedStates = new Vector();
        this.optionOffsets = new Vector();
    }

    public final void reset() {
        this.clearContent();
    }

    /**
     * Each call sends the view back to the top and the first option, so adding content after the
     * user scrolls resets the position. posY adds up image heights, header lines, one header-font
     * line plus the question lines, then each option's lines and gaps, in the same steps
     * drawContent uses.
     */
    private void updateLayout() {
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        // Y
        int posY = this.topOffset;
        // Image header
        if( this.headerImage != null ) {
            posY += this.headerImage.getHeight();
        }
        if( this.bodyImage != null ) {
            posY += this.bodyImage.getHeight();
        }
        posY += 3;
        // Header
        posY += this.headerLines.size() * (Ui.headerFont.getHeight() + this.itemGap);
        // Question
        posY += Ui.headerFont.getHeight() + this.questionLines.size() * (Ui.bodyFont.getHeight() + this.itemGap);
        if( this.options.size() > 0 ) {
            posY += Ui.bodyFont.getHeight();
            // Record the bottom position of each option
            int index = 0;
            for( Enumeration e = this.options.elements(); e.hasMoreElements(); index++ ) {
                posY += ((Vector)e.nextElement()).size() * (Ui.bodyFont.getHeight() + this.itemGap);
                posY += this.itemGap * 2;
                // setElementAt needs an existing slot, which addOption appends before it calls
                // this method.
                this.optionOffsets.setElementAt(new Integer(posY), index);
            }
        }
        // This doesn't need to be drawn just dictate the actual size of space available with a scrollbar
        posY += (Ui.bodyFont.getHeight() >> 2);
        this.contentHeight = posY;
        try {
            // Thumb is about visible squared over content: with visibleHeight 190 and
            // contentHeight 376, 376*100/188 is 200 and 188*100/200 is 94. If the inner quotient
            // is 0, the division throws and the catch falls back to half of visibleHeight.
            this.thumbHeight = (this.visibleHeight-2) * 100 / (this.contentHeight * 100 / (this.visibleHeight-2));
            if( this.thumbHeight > (this.visibleHeight-2) )
                this.thumbHeight = this.visibleHeight-2;
        } catch( Exception e ) {
            this.thumbHeight = this.visibleHeight >> 1;
        }
        // Skips the repaint while the canvas is off screen; paint uses the new values when it is
        // next shown.
        if( this.isShown() )
            this.repaint();
    }
    // Options always use the body font
    public final void addOption(String option) {
        // Width left after margin, icon indent and scrollbar; a 176-pixel canvas gives 176 - 5 -
        // 18 - 5 = 148.
        option = Ui.bodyFont.wrap(option, this.canvasWidth - this.leftMargin - this.optionIndent
                - this.scrollbarWidth);
        // Each option is stored as a vector of its wrapped lines.
        this.options.addElement(TextUtil.split("\n", option));
        // A placeholder offset and an unchecked state keep the three vectors the same length;
        // updateLayout replaces the offset.
        this.optionOffsets.addElement(new Integer(0));
        this.checkedStates.addElement(new Boolean(false));
        this.updateLayout();
    }

    public final void setQuestion(String s) {
        // null clears the drawn lines but leaves questionText as it was.
        if( s == null ) this.questionLines = new Vector();
        else {
            s = s.trim();
            this.questionText = s;
            // Question text is wrapped with the margin on both sides: 176 - 10 - 5 = 161 on a
            // 176-pixel canvas.
            s = Ui.bodyFont.wrap(s, this.canvasWidth - this.leftMargin * 2
                    - this.scrollbarWidth);
            this.questionLines = TextUtil.split("\n", s);
        }
        this.updateLayout();
    }

    public final void setHeader(String s) {
        if( s == null ) {
            this.headerLines = new Vector();
        } else {
            s = s.trim();
            this.headerText = s;
            // Unlike the question, the header keeps only one margin, so on a 176-pixel canvas it
            // wraps at 166.
            s = Ui.headerFont.wrap(s, this.canvasWidth - this.leftMargin
                    - this.scrollbarWidth);
            this.headerLines = TextUtil.split("\n", s);
        }
        this.updateLayout();
    }

    /**
     * Returns the lowest checked index or -1 when none is checked; with check boxes, later checked
     * options are not reported.
     */
    public final int findCheckedIndex() {
        int i = 0;
        for( Enumeration e = this.checkedStates.elements(); e.hasMoreElements(); i++ ) {
            if( ((Boolean)e.nextElement()).booleanValue() ) return i;
        }
        return -1;
    }

    /**
     * In radio mode, checking clears the previous choice first, while unchecking clears only
     * toIndex. An index outside the option list throws from setElementAt.
     */
    private void setOptionChecked(int toIndex, boolean checked) throws ArrayIndexOutOfBoundsException {
        if( this.choiceMode == 0 ) {
            int indexFrom;
            // 1) Uncheck the previously checked item
            if( checked && (indexFrom = this.findCheckedIndex()) >= 0 ) {
                this.checkedStates.setElementAt(new Boolean(false), indexFrom);
            }
            // 2) Check the item
            this.checkedStates.setElementAt(new Boolean(checked), toIndex);
        } else {
            this.checkedStates.setElementAt(new Boolean(checked), toIndex);
        }
    }

    public final void checkOption(int index) throws ArrayIndexOutOfBoundsException {
        this.setOptionChecked(index, true);
    }

    /**
     * Each image is tried separately, so one failure leaves only that field null.
     */
    private void loadImages() {
        try {
            this.radioImage = Image.createImage("/ui_radio.png");
        } catch( Exception ex ) {
            ex.printStackTrace();
            System.out.println("Unable to load: /ui_radio.png");
        }
        try {
            this.checkImage = Image.createImage("/ui_check.png");
        } catch( Exception ex ) {
            ex.printStackTrace();
            System.out.println("Unable to load: /ui_check.png");
        }
        try {
            this.loadingImage = Image.createImage("/ui_loading.png");
        } catch( Exception ex ) {
            ex.printStackTrace();
            System.out.println("Unable to load: /ui_loading.png");
        }
    }

    private void drawContent(Graphics g) {
        // Content moves up as scrollOffset grows more negative; the visibility tests below skip
        // lines that fall outside 0..visibleHeight.
        int currentY = this.topOffset + this.scrollOffset;
        // HEADER IMAGE
        if( this.headerImage != null ) {
            if( currentY + this.headerImage.getHeight() > 0 ) {
                g.drawImage(this.headerImage, 0, currentY,
                        Graphics.TOP | Graphics.LEFT);
            }
            currentY += this.headerImage.getHeight();
        }
        currentY += 3;
        {
            // Countdown timer: one 32 pixel wide frame of the strip per step
            if( this.timerVisible ) {
                // Clips a 32x45 window 47 pixels from the right edge and shifts the strip left by
                // timerFrame*32; on a 176-pixel canvas frame 3 gives a clip at x 129 and a strip
                // drawn at x 33.
                g.setClip(this.canvasWidth - this.leftMargin - 32 - 10, currentY - 7, 32, 45);
                g.drawImage(this.timerImage,
                        (this.canvasWidth - this.leftMargin - 32 - 10) - this.timerFrame * 32, currentY - 7, Graphics.TOP | Graphics.LEFT);
                // Clear the clip to not influence others
                g.setClip(0, 0, this.canvasWidth, this.visibleHeight);
            }
        }
        // Header
        if( this.headerLines.size() > 0 ) {
            for( Enumeration e = this.headerLines.elements(); e.hasMoreElements(); currentY +=
                    (Ui.headerFont.getHeight() + this.itemGap) ) {
                String str = (String)e.nextElement();
                // A header line is drawn if any part of it lies in view.
                if( currentY + Ui.headerFont.getHeight() > 0
                        && currentY < this.visibleHeight ) {
                    Ui.headerFont.drawString(g,
                            str,
                            this.leftMargin,
                            currentY);
                }
            }
        }
        // Gap after the header lines, the same header-font height updateLayout adds before the
        // question lines.
        currentY += Ui.headerFont.getHeight();
        // QUESTION IMAGE
        if( this.bodyImage != null ) {
            if( currentY + this.bodyImage.getHeight() > 0 ) {
                g.drawImage(this.bodyImage, this.leftMargin, currentY,
                        Graphics.TOP | Graphics.LEFT);
            }
            currentY += this.bodyImage.getHeight() + 3;
        }
        // Question
        if( this.questionLines.size() > 0 ) {
            for( Enumeration e = this.questionLines.elements(); e.hasMoreElements(); currentY +=
                    (Ui.bodyFont.getHeight() + this.itemGap) ) {
                String str = (String)e.nextElement();
                // A question line is drawn only if its bottom lies above visibleHeight, so a
                // partly visible last line is skipped.
                if( currentY + Ui.bodyFont.getHeight() > 0
                        && currentY + Ui.bodyFont.getHeight() < this.visibleHeight ) {
                    Ui.bodyFont.drawString(g,
                            str,
                            this.leftMargin,
                            currentY);
                }
            }
        }
        // Vertical offset that centers the radio/check icon on the first line of an option
        int checkOffsetY = 0;
        if( Ui.bodyFont.getHeight() + this.itemGap > this.radioSize ) {
            // Example: a 14-pixel body font plus the 2-pixel gap against a 12-pixel icon gives an
            // offset of 2; lines of 12 pixels or less keep 0.
            checkOffsetY = (((Ui.bodyFont.getHeight() + this.itemGap) - this.radioSize) / 2);
        }
        // Spacing between question and options
        currentY += Ui.bodyFont.getHeight();
        if( this.options.size() > 0 ) {
            int index = 0;
            for( Enumeration groups = this.options.elements(); groups.hasMoreElements(); ) {
                Vector optionGroup = (Vector)groups.nextElement();
                // The selected option gets a filled box starting 3 pixels above its first line and
                // 6 + lines * (font height + gap) pixels tall.
                if( this.selectedIndex == index ) {
                    // Item background
                    g.setClip(0, 0, this.canvasWidth, this.visibleHeight);
                    g.setColor(0x333333);
                    g.fillRect(1, currentY - 3, this.canvasWidth - 2, 6 + optionGroup.size() * (Ui.bodyFont.getHeight() + this.itemGap));
                    // Selection
                    g.setClip(this.leftMargin,
                            currentY + checkOffsetY,
                            this.radioSize,
                            this.radioSize);
                    // The icon images are strips of radioSize-wide cells, and the clip shows one:
                    // cell 0 is unselected and unchecked, 1 unselected and checked, 2 selected and
                    // unchecked, 3 selected and checked; radio mode uses radioImage, check mode
                    // checkImage.
                    if( this.choiceMode == 0 ) {
                        if( ((Boolean)this.checkedStates.elementAt(index)).booleanValue() ) {
                            g.drawImage(this.radioImage,
                                    this.leftMargin - 3 * this.radioSize,
                                    currentY + checkOffsetY,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(this.radioImage,
                                    this.leftMargin - 2 * this.radioSize,
                                    currentY + checkOffsetY,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if( ((Boolean)this.checkedStates.elementAt(index)).booleanValue() ) {
                            g.drawImage(this.checkImage,
                                    this.leftMargin - 3 * this.radioSize,
                                    currentY + checkOffsetY,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(this.checkImage,
                                    this.leftMargin - 2 * this.radioSize,
                                    currentY + checkOffsetY,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    // Selection
                    g.setClip(this.leftMargin,
                            currentY + checkOffsetY,
                            this.radioSize,
                            this.radioSize);
                    if( this.choiceMode == 0 ) {
                        if( ((Boolean)this.checkedStates.elementAt(index)).booleanValue() ) {
                            g.drawImage(this.radioImage,
                                    this.leftMargin - this.radioSize,
                                    currentY + checkOffsetY,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(this.radioImage,
                                    this.leftMargin,
                                    currentY + checkOffsetY,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if( ((Boolean)this.checkedStates.elementAt(index)).booleanValue() ) {
                            g.drawImage(this.checkImage,
                                    this.leftMargin - this.radioSize,
                                    currentY + checkOffsetY,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(this.checkImage,
                                    this.leftMargin,
                                    currentY + checkOffsetY,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // Restores the content clip so the option text is not cut to the icon square.
                g.setClip(0, 0, this.canvasWidth, this.visibleHeight);
                // Option text lines
                for( Enumeration items = optionGroup.elements(); items.hasMoreElements(); ) {
                    String item = (String)items.nextElement();
                    if( currentY + Ui.bodyFont.getHeight() > 0
                            && currentY < this.visibleHeight ) {
                        if( this.selectedIndex == index ) {
                            // Selected text uses highlightFont; both fonts draw 2 pixels below the
                            // line top, indented past the icon.
                            Ui.highlightFont.drawString(g, item, leftMargin + optionIndent, currentY + 2);
                        } else Ui.bodyFont.drawString(g, item, leftMargin + optionIndent, currentY + 2);
                    }
                    currentY += (Ui.bodyFont.getHeight() + this.itemGap);
                }
                // Matches the itemGap * 2 that updateLayout adds after each option, so
                // optionOffsets line up with drawn positions.
                currentY += itemGap * 2;
                index++;
            }
        }
    }

    /**
     * Thumb position uses integer fixed point: with contentHeight 376, visibleHeight 190, thumb 94
     * and scrollOffset -93, i = 537*93/1000 = 49 percent and barY = 9600*49/10000 = 47. Painting
     * can also change scrollOffset, pinning it to the bottom when the thumb comes within 3 pixels
     * of the end.
     */
    public final void paint(Graphics g) {
        // Clear the background
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        int i = 0;
        int barY = 0;
        if( this.scrollOffset < 0 ) {
            // A zero divisor throws here and leaves i and barY at 0.
            try {
                // 1) The scrolled percentage of the scrollable height
                i = 100000 / (this.contentHeight - this.visibleHeight)
                        * Math.abs(this.scrollOffset) / 1000;
                // 2) Apply the percentage to the free track length
                barY = (this.visibleHeight - this.thumbHeight) * 10000 / 100 * i / 10000;
            } catch( Exception e ) {
            }
            // Above 98 percent, integer rounding could leave a gap, so the thumb snaps to the
            // bottom of the track.
            if( i > 98 ) {
                barY = this.visibleHeight - this.thumbHeight - 2;
            }
            if( barY + this.thumbHeight >= this.visibleHeight - 3 ) {
                this.scrollOffset = -(this.contentHeight - this.visibleHeight);
                barY = this.visibleHeight - this.thumbHeight - 2;
            }
        } else {
            // Unscrolled, the thumb sits at the top and is only capped to fit the track.
            if( this.thumbHeight > this.visibleHeight - 2 ) {
                this.thumbHeight = this.visibleHeight - 2;
            }
        }
        // Content goes first so the loading image and scrollbar draw over it.
        this.drawContent(g);
        // Draw the scrollbar
        g.setClip(0, 0, this.canvasWidth, this.visibleHeight);
        // 1) Draw the loading picture if necessary
        if( this.showLoading ) {
            g.drawImage(this.loadingImage,
                    this.canvasWidth - this.loadingImage.getWidth()
                            - this.scrollbarWidth - 1,
                    1,
                    Graphics.TOP | Graphics.LEFT);
        }
        // 2) Draw the background
        g.setColor(0xcc0000);
        g.fillRect(this.canvasWidth - this.scrollbarWidth, 0,
                this.scrollbarWidth, this.visibleHeight);
        // 3) Draw the cursor
        g.setColor(0xffffff);
        g.fillRect(this.canvasWidth - this.scrollbarWidth + 1, barY + 1,
                this.scrollbarWidth - 2, this.thumbHeight);
        // Widens the clip to the full canvas so the strip below visibleHeight can be filled.
        g.setClip(0, 0, this.canvasWidth, this.getHeight());
        g.setColor(0xd0d0d0);
        g.fillRect(0, this.visibleHeight, this.canvasWidth,
                this.getHeight() - this.visibleHeight);
        if( this.dialogVisible ) {
            Ui.drawDialog(g, this.dialogTitle, this.dialogMessage, this.getWidth(), this.visibleHeight);
            // The Ok key is drawn against getHeight() here, not the fixed 208 used by drawTitle.
            Ui.drawSoftKeys(g, null, "Ok", this.getWidth(), this.getHeight());
        } else {
            this.drawTitle(g);
        }
    }

    /**
     * Actions fire on release and on auto-repeat; key presses themselves are not handled.
     */
    protected final void keyReleased(int keyCode) {
        if( !this.showLoading )
            handleKey(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        if( !this.showLoading )
            handleKey(keyCode);
    }

    /**
     * Soft keys and the -11 menu code are checked before game actions. If no listener is set, the
     * left soft key does not return and goes on to the game-action checks, while the right soft
     * key returns either way.
     */
    private void handleKey(int keyCode) {
        // Alternative key codes: left soft -21/21, right soft -22/22
        if( (!Ui.altSoftKeys && keyCode == -6)
                || (Ui.altSoftKeys && (keyCode == -21 || keyCode == 21)) ) {
            if( this.quizListener != null ) {
                this.quizListener.handleCommand(this, softLeftKey);
                return;
            }
        } else if( (!Ui.altSoftKeys && keyCode == -7)
                || (Ui.altSoftKeys && (keyCode == -22 || keyCode == 22)) ) {
            if( this.quizListener != null ) this.quizListener.handleCommand(this, softRightKey);
            return;
        } else if( keyCode == -11 && this.quizListener != null ) {
            this.quizListener.handleCommand(this, menuKey);
            return;
        }
        //------------------ NOTE: - Parse actions valid for both single and multiple choice
        if( this.getGameAction(keyCode) == Canvas.DOWN ) {
            // Down has two modes: while content is taller than the view and not fully scrolled,
            // each press scrolls 30 pixels and the selection follows only when needed; otherwise
            // the selection moves directly.
            if( this.selectedIndex < this.options.size() - 1 ) {
                // Only work on smooth scroll if the content height is larger than the visible height
                if( this.contentHeight > this.visibleHeight
                        && Math.abs(this.scrollOffset) != Math.abs(this.contentHeight
                                - this.visibleHeight) ) {
                    this.scrollOffset -= 0x1E;
                    this.clampScroll();
                    // Moves on once the next option's bottom, in view coordinates, rises above
                    // mid-screen, or once the current option has scrolled off the top. With
                    // visibleHeight 190 and a next bottom at 200, an offset of -30 gives 170 (no
                    // move) and -120 gives 80 (move).
                    if( ((Integer)this.optionOffsets.elementAt(this.selectedIndex + 1)).intValue()
                            - Math.abs(this.scrollOffset)
                            < this.visibleHeight >> 1
                            || ((Integer)this.optionOffsets.elementAt(this.selectedIndex)).intValue()
                            - Math.abs(this.scrollOffset)
                            < 0 ) {
                        // Only move the cursor at approximately the midpoint off the screen
                        this.selectedIndex++;
                    }
                } else this.selectedIndex++;
            } else { // Still scrolling at the last option
                // At the last option Down keeps scrolling to show trailing content until
                // clampScroll stops it.
                this.scrollOffset -= 0x1E;
                this.clampScroll();
            }
            this.repaint();
            this.serviceRepaints();
            return;
        } else if( this.getGameAction(keyCode) == Canvas.UP ) {
            if( this.selectedIndex > 0 ) {
                if( this.contentHeight > this.visibleHeight
                        && Math.abs(scrollOffset) != Math.abs(this.contentHeight
                                - this.visibleHeight) ) {
                    this.scrollOffset += 0x1E;
                    this.clampScroll();
                    // While scrolling up, the selection moves only once the previous option's
                    // bottom is at least 10 pixels below the top of the view.
                    if( ((Integer)this.optionOffsets.elementAt(this.selectedIndex - 1)).intValue()
                            - Math.abs(this.scrollOffset) >= 10 ) {
                        this.selectedIndex--;
                    }
                } else {
                    // When fully scrolled down or when the content fits, the selection moves first
                    // and the view scrolls 30 pixels if the new option's bottom lies within 10
                    // pixels of the top.
                    this.selectedIndex--;
                    if( ((Integer)this.optionOffsets.elementAt(this.selectedIndex)).intValue()
                            - Math.abs(this.scrollOffset) < 10 ) {
                        this.scrollOffset += 0x1E;
                        this.clampScroll();
                    }
                }
            } else { // Scrolling when first option is selected
                // With the first option selected, Up only scrolls back toward the top.
                this.scrollOffset += 0x1E;
                this.clampScroll();
            }
            this.repaint();
            this.serviceRepaints();
            return;
        } else if( this.getGameAction(keyCode) == Canvas.FIRE ) {
            // Fire toggles only when options exist, and the listener sees the new checked state.
            if( this.options.size() > 0 ) {
                this.toggleCurrent();
                if( this.quizListener != null ) this.quizListener.handleCommand(this, fireAction);
            }
        } else if( this.getGameAction(keyCode) == Canvas.LEFT ) {
            if( this.quizListener != null ) this.quizListener.handleCommand(this, leftAction);
        } else if( this.quizListener != null ) {
            // Any other key reaches the listener as its raw key code.
            this.quizListener.handleCommand(this, keyCode);
        }
    }

    /**
     * In radio mode, choosing the checked option again leaves it checked; in check mode the
     * selected option's state is flipped.
     */
    private void toggleCurrent() {
        //----------------- NOTE: - Parse actions valid only for single choice mode --------
        if( this.choiceMode == 0 ) {
            int checkedIndex = this.findCheckedIndex();
            if( checkedIndex >= 0 ) {
                this.checkedStates.setElementAt(new Boolean(false),
                        checkedIndex); // Uncheck the old
            }
            this.checkedStates.setElementAt(new Boolean(true), this.selectedIndex);
        } else {
            if( ((Boolean)this.checkedStates.elementAt(selectedIndex)).booleanValue() ) {
                this.checkedStates.setElementAt(new Boolean(false), this.selectedIndex);
            } else {
                this.checkedStates.setElementAt(new Boolean(true), this.selectedIndex);
            }
        }
        this.repaint();
        this.serviceRepaints();

    }

    /**
     * Example: contentHeight 376 and visibleHeight 190 allow offsets from -186 to 0, so -210
     * becomes -186 and 12 becomes 0.
     */
    private void clampScroll() {
        // No scrolling when the content fits into the visible height
        if( this.contentHeight <= this.visibleHeight ) {
            this.scrollOffset = 0;
            return;
        }
        // Ensure we can't scroll above the top
        else if( this.scrollOffset > 0 ) {
            this.scrollOffset = 0;
        }
        // Ensure the scrolled content doesn't exceed the contentHeight
        if( Math.abs(this.scrollOffset) > Math.abs(this.contentHeight
                - this.visibleHeight) ) {
            this.scrollOffset = -(this.contentHeight - this.visibleHeight);
        }
    }

    /**
     * Does not rerun updateLayout; contentHeight and the thumb stay as they are.
     */
    public final void resetView() {
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.repaint();
    }
    // Timer
    public final void setTimerVisible(boolean show) {
        // The image is loaded only while timerImage is null, so a failed load is retried on the
        // next call.
        this.timerVisible = show;
        try {
            if( this.timerImage == null )
                this.timerImage = Image.createImage("/countdown.png");
        } catch( Exception ex ) {
            System.out.println("Unable to load timer image");
        }
    }

    public final void resetTimer() {
        // Leaves timerStart alone; run recomputes the frame from it on its next pass unless
        // startTimer has reset it.
        this.timerFrame = 0;
    }

    public final void startTimer() {
        // A thread is created only when none is registered and the timer is visible, but
        // timerStart is reset on every call, so calling again while running restarts the count.
        if( this.timerThread == null && this.timerVisible ) {
            this.timerThread = new Thread(this);
            this.timerThread.start();
        }
        this.timerStart = System.currentTimeMillis();
    }

    public final void stopTimer() {
        // run sees the cleared field at its next check and stops.
        this.timerThread = null;
    }

    public final void run() {
        for(;;) {
            if( this.timerThread != Thread.currentThread() ) break;
            try {
                this.repaint();
                this.serviceRepaints();
                // Sleep
                Thread.sleep(60);
                if( this.timerFrame < 10 ) {
                    // 1.2 second to get through each frame
                    this.timerFrame = (int)((System.currentTimeMillis() - this.timerStart) / 1200);
                    if( this.timerFrame >= 10 ) {
                        this.timeoutListener.submitAnswer();
                    }
                }
            } catch( Exception ex ) {
            }
        }
    }

    public final void setTimeoutListener(Quiz q) {
        this.timeoutListener = q;
    }
}
