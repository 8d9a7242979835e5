// Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator does not serve: mirrored
// images, and triangle and polygon fills that honour the alpha byte of their ARGB colour.
package com.nokia.mid.ui;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if (manipulation == FLIP_HORIZONTAL) {
            this.g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
        } else {
            this.g.drawImage(img, x, y, anchor);
        }
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
        fillPolygon(new int[] {x1, x2, x3}, 0, new int[] {y1, y2, y3}, 0, 3, argb);
    }

    /**
     * Fills row by row: each row's spans between edge crossings are drawn as ARGB pixels, so the
     * alpha byte blends the colour over what is already there.
     */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            top = Math.min(top, ys[yOffset + i]);
            bottom = Math.max(bottom, ys[yOffset + i]);
        }
        // Rows and spans are cut to the clip, as MicroEmulator's drawRGB does not cut them.
        int clipLeft = this.g.getClipX();
        int clipRight = clipLeft + this.g.getClipWidth();
        top = Math.max(top, this.g.getClipY());
        bottom = Math.min(bottom, this.g.getClipY() + this.g.getClipHeight());
        int[] cross = new int[n];
        for (int y = top; y < bottom; y++) {
            // Rows are sampled at their middle, so a vertex row is never counted twice.
            double sy = y + 0.5;
            int count = 0;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                int xi = xs[xOffset + i], yi = ys[yOffset + i];
                int xj = xs[xOffset + j], yj = ys[yOffset + j];
                if ((yi <= sy) != (yj <= sy)) {
                    cross[count++] = (int) Math.round(xi + (sy - yi) * (xj - xi) / (yj - yi));
                }
            }
            Arrays.sort(cross, 0, count);
            for (int k = 0; k + 1 < count; k += 2) {
                int left = Math.max(cross[k], clipLeft);
                int w = Math.min(cross[k + 1], clipRight) - left;
                if (w > 0) {
                    int[] row = new int[w];
                    Arrays.fill(row, argb);
                    this.g.drawRGB(row, 0, w, left, y, w, 1, true);
                }
            }
        }
    }
}
