/*
 * Draws onto a Graphics target whose size it records, taken either from a mutable Image or passed
 * in with explicit dimensions. bind sets the clip to the whole recorded area, clear paints that
 * area black and restores the clip, and drawRegion forwards a Bitmap's Image to
 * Graphics.drawRegion.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {

    private Graphics graphics;

    private int width;
    private int height;

    public Painter(Image image) {
        if (image == null) {
            throw new NullPointerException("Image is null!");
        }
        graphics = image.getGraphics();
        bind(graphics, image.getWidth(), image.getHeight());
    }

    public Painter(Graphics graphics, int w, int h) {
        bind(graphics, w, h);
    }

    public void bind(Graphics g, int w, int h) {
        if (g == null) {
            throw new NullPointerException("Graphics is null!");
        }
        graphics = g;
        width = w;
        height = h;
        // Resetting the clip here means a clip left on a reused Graphics does not limit later
        // drawing.
        graphics.setClip(0, 0, w, h);
    }

    public void drawRegion(Bitmap src, int x_src, int y_src, int w,
                           int h, int trans, int x_dest, int y_dest, int anchor) {
        // A null Bitmap draws nothing rather than failing.
        if (src == null) return;

        graphics.drawRegion(src.getImage(), x_src, y_src, w, h, trans, x_dest,
                            y_dest, anchor);
    }

    public void clear() {
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, width, height);
        graphics.setClip(0, 0, width, height);
    }
}
