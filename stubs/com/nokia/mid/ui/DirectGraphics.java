package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which the phone supplies, with the members the
 * game calls. DirectUtils.getDirectGraphics gives one that draws on a MIDP Graphics.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
