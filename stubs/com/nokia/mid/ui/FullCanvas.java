// Stand-in for Nokia's UI library class (served by no registry): a Canvas that puts itself in
// full-screen mode, nothing more.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub lacks soft key constants and addCommand does not throw.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
