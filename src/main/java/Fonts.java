import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A fixed-cell text face over a MIDP Font: every character takes one cell of cellSize pixels, y
 * is the top edge and the current colour is used.
 */
public class Fonts {
    public static Fonts font = new Fonts(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    public static Fonts defaultFont = font;

    public int cellSize;
    public int width;
    public int charWidth;
    private final Font face;

    Fonts(Font face) {
        this.face = face;
        cellSize = Math.max(face.getHeight(), face.charWidth('\u4e2d'));
        width = cellSize;
        charWidth = cellSize;
    }

    public void drawText(Graphics g, String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            drawChar(g, s.charAt(i), x + i * cellSize, y);
        }
    }

    public void drawChar(Graphics g, char c, int x, int y) {
        g.setFont(face);
        g.drawChar(c, x + (cellSize - face.charWidth(c)) / 2, y, Graphics.TOP | Graphics.LEFT);
    }
}
