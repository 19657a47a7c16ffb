/*
 * Stand-in for Nokia's device API class com.nokia.mid.ui.FullCanvas (a full-screen Canvas), which no
 * package registry serves. GameCanvas2 only extends it and turns full-screen mode on itself, so this
 * is a plain Canvas.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
