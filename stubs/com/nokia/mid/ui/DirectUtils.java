/*
 * Maps Nokia's direct-drawing calls onto a MIDP Graphics, which getDirectGraphics wraps in a
 * Direct.
 */
package com.nokia.mid.ui;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which the phone supplies. Its DirectGraphics draws
 * through MIDP 2 Graphics: 4444 pixels as RGB images, turned images through drawRegion.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    /** A mutable image of that size filled with the colour's RGB. */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        // Alpha is dropped, so the fill is opaque, unlike Nokia's createImage, which keeps the
        // colour's alpha.
        g.setColor(argb & 0xffffff);
        g.fillRect(0, 0, width, height);
        return image;
    }

    private static class Direct implements DirectGraphics {

        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
            // Drawn as an image, which blends and clips: MicroEmulator's drawRGB does neither and
            // fails on pixels off the screen.
            int[] argb = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int column = col;
                    if ((manipulation & FLIP_HORIZONTAL) != 0) {
                        column = width - 1 - col;
                    }
                    // The format argument is ignored and each short is read as 4444 ARGB, and only
                    // the horizontal flip is applied.
                    int p = pixels[offset + row * scanlength + column];
                    int alpha = transparency ? (p >> 12 & 15) * 0x11 : 0xff;
                    argb[row * width + col] = alpha << 24 | (p >> 8 & 15) * 0x110000 | (p >> 4 & 15) * 0x1100 | (p & 15) * 0x11;
                }
            }
            g.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            // Nokia turns counter-clockwise, Sprite clockwise.
            int transform = Sprite.TRANS_NONE;
            // Combined manipulations match no branch and draw unturned.
            if (manipulation == FLIP_HORIZONTAL) {
                transform = Sprite.TRANS_MIRROR;
            } else if (manipulation == 90) {
                transform = Sprite.TRANS_ROT270;
            } else if (manipulation == 180) {
                transform = Sprite.TRANS_ROT180;
            } else if (manipulation == 270) {
                transform = Sprite.TRANS_ROT90;
            }
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            // Scanline fill, even-odd: each row is filled between pairs of edge crossings.
            int color = g.getColor();
            g.setColor(argbColor & 0xffffff);
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int i = 0; i < nPoints; i++) {
                minY = Math.min(minY, yPoints[i] + yOffset);
                maxY = Math.max(maxY, yPoints[i] + yOffset);
            }
            int[] crossings = new int[nPoints];
            for (int y = minY; y < maxY; y++) {
                int count = 0;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    int yi = yPoints[i] + yOffset;
                    int yj = yPoints[j] + yOffset;
                    if ((yi <= y) != (yj <= y)) {
                        crossings[count++] = xPoints[i] + xOffset + (y - yi) * (xPoints[j] - xPoints[i]) / (yj - yi);
                    }
                }
                Arrays.sort(crossings, 0, count);
                for (int k = 0; k + 1 < count; k += 2) {
                    g.fillRect(crossings[k], y, crossings[k + 1] - crossings[k], 1);
                }
            }
            g.setColor(color);
        }
    }
}
