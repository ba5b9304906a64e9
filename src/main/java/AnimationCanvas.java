/*
 * Draws one image centred on a filled background and, when a sheet holds more than one frame,
 * steps through its frames on a background thread. Frames sit in a grid of count/rows columns;
 * paint clips a frame-sized window at screen centre and shifts the whole sheet so that the current
 * cell falls inside it. The thread runs only while animThread still refers to it: start creates
 * it, hideNotify clears the field so the loop ends, and showNotify starts a new one. A key release
 * or pointer press hands the canvas to the listener's onLoaded.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationCanvas extends FullCanvas implements Runnable {
    /**
     * Stays null when loading fails or after unloadImage, and paint then draws only the
     * background.
     */
    private Image frameImage = null;
    private Image backgroundImage = null;
    private Quiz listener = null;
    private int background = 0x00FFFFFF;
    /* Delay between loops in milliseconds */
    private int frameDelay = 50;
    /* Current frame number */
    private int currentFrame = 0;
    /**
     * Set by the caller; frameHeight comes from the image height divided by rows, and frameCols
     * from count divided by rows.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameCols = 0;
    private int frameCount = 0;
    private Thread animThread;

    public AnimationCanvas() {
    }

    /**
     * Width and count are 0 here, so frameCount stays 0, paint centres the whole image, and
     * showNotify never starts the thread.
     */
    public AnimationCanvas(String path) {
        this.loadSheet(path, 0, 0);
    }

    /**
     * Rows must not be 0, since loadFrames divides by it; for example count 8 and rows 2 give 4
     * columns.
     */
    public AnimationCanvas(String path, int width, int count, int background, int rows) {
        this.loadFrames(path, width, count, rows);
        this.background = background;
    }

    public final void setBackground(Image image) {
        this.backgroundImage = image;
    }

    private void loadSheet(String path, int width, int count) {
        this.loadFrames(path, width, count, 1);
    }

    private void loadFrames(String path, int width, int count, int rows) {
        this.frameWidth = width;
        this.frameCount = count;
        this.frameCols = count / rows;
        try {
            this.frameImage = Image.createImage(path);
        } catch( IOException ex ) {
            System.out.println("Cannot load PNG: " + path);
        }
        // A failed load leaves frameHeight at 0.
        if( this.frameImage != null )
            this.frameHeight = this.frameImage.getHeight() / rows;
    }

    public final void setListener(Quiz l) {
        this.listener = l;
    }

    public final void start() {
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    /**
     * Each pass checks that this thread is still the registered one, so clearing or replacing
     * animThread ends the loop after the current wait.
     */
    public final void run() {
        Thread me = Thread.currentThread();
        while( this.animThread == me ) {
            synchronized( this ) {
                try {
                    // Wraps after the last frame; with frameCount 4 the frames run 0, 1, 2, 3, 0.
                    this.currentFrame = this.currentFrame >= this.frameCount - 1 ? 0 : this.currentFrame + 1;
                    this.repaint();
                    // Blocks until paint has drawn the new frame, so the delay counts from the
                    // finished frame.
                    this.serviceRepaints();
                    this.wait(this.frameDelay);
                } catch( InterruptedException ex ) {
                }
            }
        }
    }

    public final void paint(Graphics g) {
        g.setColor(this.background);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if( this.backgroundImage != null ) {
            g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if( this.frameImage != null ) {
            if( this.frameCount > 1 ) {
                // Example: a 176x208 canvas, 40x50 frames, 4 columns and frame 5 (column 1, row 1)
                // give a clip at 68,79 and a sheet drawn at 28,29.
                int xSheetPadding = (this.getWidth() >> 1) - (this.frameWidth >> 1);
                int ySheetPadding = (this.getHeight() >> 1) - (this.frameHeight >> 1);
                int xSheetOffset = xSheetPadding
                        - ((this.currentFrame % this.frameCols) * this.frameWidth);
                int ySheetOffset = ySheetPadding
                        - ((this.currentFrame / this.frameCols) * this.frameHeight);
                // The clip is left in place after paint returns.
                g.setClip(xSheetPadding, ySheetPadding, this.frameWidth, this.frameHeight);
                g.drawImage(this.frameImage, xSheetOffset, ySheetOffset,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                int xPadding = (this.getWidth() >> 1)
                        - (this.frameImage.getWidth() >> 1);
                int yPadding = (this.getHeight() >> 1)
                        - (this.frameImage.getHeight() >> 1);
                g.drawImage(this.frameImage, xPadding, yPadding,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * A sheet of several frames animates again when shown after hideNotify stopped it.
     */
    protected final void showNotify() {
        if( this.animThread == null && this.frameCount > 1 ) this.start();
    }

    protected final void hideNotify() {
        // Only clears the field; run notices it at its next loop check.
        this.animThread = null;
    }

    protected final void keyReleased(int keyCode) {
        if( this.listener != null ) this.listener.onLoaded(this);
    }

    protected final void pointerPressed(int x, int y) {
        if( this.listener != null ) this.listener.onLoaded(this);
    }

    public final void unloadImage() {
        if( this.frameImage != null ) {
            this.frameImage = null;
            System.gc();
        }
    }
}
