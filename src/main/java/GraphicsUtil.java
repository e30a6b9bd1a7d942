/*
 * Drawing and text helpers for the game canvas. Numbers are drawn from a strip image of digit
 * cells, and text is wrapped and scrolled in a monospaced font whose cell size comes from
 * Fonts.font. There is also a width-measured wrap for the small font, PNG loading, bounded random
 * ints, table-based sine and cosine, and two fill routines. State shared between calls is
 * lastIndex, the Random instance, the sine table and two scratch fields reused by sin and cos.
 * initSinTable must run before sin or cos, and Fonts.font must be set before any monospaced text
 * call.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
  /**
   * Soft-key and navigation codes are negative, while the number keys below equal the character
   * codes of '0' to '9', '*' and '#'.
   */
  public static final int SOFT_LEFT_KEY = -6;
  public static final int SOFT_RIGHT_KEY = -7;

  public static final int KEY_UP = -1;
  public static final int KEY_DOWN = -2;
  public static final int KEY_LEFT = -3;
  public static final int KEY_RIGHT = -4;

  public static final int KEY_FIRE = -5;
  public static final int KEY_CLEAR = -11;
  public static final int KEY_BACK = -21;
  public static final int KEY_MENU = -22;

  public static final int MODE_MENU = 1;
  public static final int MODE_PAUSE = 6;
  public static final int MODE_PLAY = 2;
  public static final int MODE_OVER = 5;
  public static final int MODE_NONE = 20;

  public static final int KEY_NUM1 = 49;
  public static final int KEY_NUM2 = 50;
  public static final int KEY_NUM3 = 51;
  public static final int KEY_NUM4 = 52;
  public static final int KEY_NUM5 = 53;
  public static final int KEY_NUM6 = 54;
  public static final int KEY_NUM7 = 55;
  public static final int KEY_NUM8 = 56;
  public static final int KEY_NUM9 = 57;
  public static final int KEY_NUM0 = 48;

  public static final int KEY_STAR = 42;
  public static final int KEY_POUND = 35;

  /**
   * Set by every drawTextLines variant to the last valid line index, so a caller can bound its
   * scroll position.
   */
  public static int lastIndex;
  public static Random random;
  static Hashtable sinTable;
  /**
   * Scratch values overwritten on every sin or cos call; they hold nothing between calls.
   */
  static int angleKey;
  static int sinResult;

  static {
    random = new Random();
  }

  /**
   * The image is a strip of 11 equal cells: digits 0 to 9, then a minus sign in cell 10. Any other
   * character gives a cell index outside that range.
   */
  public static void drawDigits(Graphics g, Image digits, String number, int x, int y) {
    int i = 0;
    int height = digits.getHeight();
    int cellWidth = digits.getWidth() / 11;
    for (i = 0; i < number.length(); i++) {
      int cellIndex = 0;

      if (number.charAt(i) == '-') {
        cellIndex = 10;
      } else {
        cellIndex = number.charAt(i) - '0';
      }

      // Clip to one character cell and shift the strip left by cellIndex cells so only the wanted
      // glyph shows. With cell width 8, i = 2 and cellIndex = 5, the clip starts at x+16 and the
      // strip at x-24, which puts cell 5 at x+16.
      g.setClip(x + i * cellWidth, y, cellWidth, height);
      g.drawImage(digits, x + (i - cellIndex) * cellWidth, y, 0);
      // The clip is reset to the full screen after each glyph so later drawing is not cut to the
      // last cell.
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
  }

  /**
   * Returns the start line after clamping it into 0 to lines.length-1. A caller passing an
   * out-of-range scroll offset gets back the value actually used. Each row is one font cell plus
   * lineGap below the previous one, in white.
   */
  public static int drawTextLines(Graphics g, String[] lines, int x, int y, int startFromLine, int numLines, int lineGap) {
    int i = 0;

    int newStartFromLine = startFromLine;

    if (newStartFromLine <= 0) {
      newStartFromLine = 0;
    }
    lastIndex = lines.length - 1;

    i = 0;

    // clamp the first visible line to the last one
    if (newStartFromLine >= lines.length - 1) {
      newStartFromLine = lines.length - 1;
    }

    while (i < numLines && i + newStartFromLine < lines.length) {
      drawColoredText(g, lines[i + newStartFromLine], x, y + i * (getLineHeight() + lineGap), 0, 0x00ffffff, 0);
      i++;
    }
    return newStartFromLine;
  }

  /**
   * Same clamping and layout as drawTextLines, but with the caller's colour and alignment.
   */
  public static int drawTextLinesColored(Graphics g, String[] lines, int x, int y, int startFromLine, int numLines, int lineGap, int align, int color) {
    int newStartFromLine = startFromLine;
    int i = 0;

    if (newStartFromLine <= 0) {
      newStartFromLine = 0;
    }
    lastIndex = lines.length - 1;

    i = 0;

    // clamp the first visible line to the last one
    if (newStartFromLine >= lines.length - 1) {
      newStartFromLine = lines.length - 1;
    }

    while (i < numLines && i + newStartFromLine < lines.length) {
      drawColoredText(g, lines[i + newStartFromLine], x, y + i * (getLineHeight() + lineGap), align, color, 0);
      i++;
    }
    return newStartFromLine;
  }

  /**
   * Every character is counted as one font cell wide. A trailing newline is appended so the last
   * line is always flushed. The character that overflows begins the next line. With cell size 10
   * and maxWidth 50, the count runs 20, 30, 40, 50 over the first four characters, so the first
   * line holds three characters.
   */
  public static String[] wrapText(String s, int maxWidth) {
    int lineStart = 0;
    int lineWidth = getLineHeight();
    int pos = 0;

    Vector v = new Vector();

    s = s + '\n';

    while (pos < s.length()) {

      lineWidth += getLineHeight();
      if (lineWidth >= maxWidth || s.charAt(pos) == '\n') {
        v.addElement(new String(s.substring(lineStart, pos)));
        lineStart = pos;

        if (s.charAt(pos) == '\n') {
          lineStart++;
        }

        // Reset to 0 rather than one cell, so a line that starts at an overflowing character
        // counts that character one step late.
        lineWidth = 0;
      }
      pos++;
    }

    String[] result = new String[v.size()];

    for (int i = 0; i < v.size(); i++) {
      result[i] = (String) v.elementAt(i);
    }

    return result;
  }

  /**
   * Uses the given Font's real height plus a fixed 2-pixel gap per row, and sets that font on g as
   * a side effect.
   */
  public static int drawTextLinesFont(Graphics g, String[] lines, int x, int y, int startFromLine, int numLines, Font textFont) {
    int i;

    int newStartFromLine = startFromLine;

    int lineSpacing = 2;

    g.setFont(textFont);

    if (newStartFromLine <= 0) {
      newStartFromLine = 0;
    }

    lastIndex = lines.length - 1;

    i = 0;
    // clamp the first visible line to the last one
    if (newStartFromLine >= lines.length - 1) {
      newStartFromLine = lines.length - 1;
    }
    while (i < numLines && i + newStartFromLine < lines.length) {
      g.drawString(lines[i + newStartFromLine], x, y + i * (textFont.getHeight() + lineSpacing), 0);
      i++;
    }
    return newStartFromLine;
  }

  /**
   * Wraps by the measured width of each character in the small font.
   */
  public static String[] wrapTextByWidth(String s, int maxWidth) {
    int lineStart = 0;
    int lineWidth = 0;
    int pos = 0;
    Vector v;

    v = new Vector();

    s = s + '\n';

    while (pos < s.length()) {
      if (s.charAt(pos) == '*' || s.charAt(pos) == '#') {
        lineWidth += GameCanvas.smallFont.charWidth('\u9676');
      } else {
        lineWidth += GameCanvas.smallFont.charWidth(s.charAt(pos));
      }

      if (lineWidth >= maxWidth || s.charAt(pos) == '\n') {
        v.addElement(new String(s.substring(lineStart, pos)));
        lineStart = pos;

        if (s.charAt(pos) == '\n') {
          lineStart++;
        }

        // The character that overflowed starts the next line and takes its room there.
        lineWidth = s.charAt(pos) == '\n' ? 0 : GameCanvas.smallFont.charWidth(s.charAt(pos));
      }
      pos++;
    }

    String[] result = new String[v.size()];

    for (int i = 0; i < v.size(); i++) {
      result[i] = (String) v.elementAt(i);

    }

    return result;
  }

  /**
   * Prepends "/" and appends ".png", so "hero" loads "/hero.png". A failed load is swallowed and
   * null is returned, so callers must check for null.
   */
  public static Image loadImage(String path) {
    Image image = null;
    try {
      image = Image.createImage("/" + path + ".png");
    } catch (IOException ex) {
    }

    return image;
  }

  public static int randomInt(int min, int max) {
    // The unsigned shift clears the sign bit so the modulo is never negative. With min 3 and max
    // 7, the remainder is 0 to 4, giving 3 to 7 inclusive.
    return ((random.nextInt() >>> 1) % ((max - min) + 1)) + min;
  }

  public static int getLineHeight() {
    return Fonts.font.cellSize;
  }

  /**
   * Width in a monospaced font is cell size times character count; actual glyph widths are not
   * measured.
   */
  public static int getStringWidth(String s) {
    return Fonts.font.cellSize * s.length();
  }

  public static int getCharsWidth(int charCount) {
    return Fonts.font.cellSize * charCount;
  }

  public static void drawText(Graphics g, String s, int x, int y, int alignment) {
    Fonts.font.drawText(g, s, x, y);
  }

  public static void drawColoredText(Graphics g, String text, int x, int y, int alignment, int color, int borderColor) {
    g.setColor(color);
    drawText(g, text, x, y, alignment);
  }

  /**
   * Comparisons are strict, so points on the rectangle's edges count as outside. With x 10 and
   * width 20, pointX must be 11 to 29.
   */
  public static boolean isPointInRect(int pointX, int pointY, int x, int y, int width, int height) {
    if (pointX > x && pointX < (x + width)) {
      if (pointY > y && pointY < (y + height)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Keys are strings of multiples of 3 from 0 to 90, and values are scaled so key 90 gives 100000.
   */
  static void initSinTable() {
    sinTable = new Hashtable();

    sinTable.put("" + (0), new Integer(0));
    sinTable.put("" + (3), new Integer(5236));
    sinTable.put("" + (6), new Integer(10453));
    sinTable.put("" + (9), new Integer(15643));
    sinTable.put("" + (12), new Integer(20791));
    sinTable.put("" + (15), new Integer(25882));
    sinTable.put("" + (18), new Integer(30902));
    sinTable.put("" + (21), new Integer(35837));
    sinTable.put("" + (24), new Integer(40674));
    sinTable.put("" + (27), new Integer(45400));
    sinTable.put("" + (30), new Integer(50000));
    sinTable.put("" + (33), new Integer(54464));
    sinTable.put("" + (36), new Integer(58779));
    sinTable.put("" + (39), new Integer(62932));
    sinTable.put("" + (42), new Integer(66913));
    sinTable.put("" + (45), new Integer(70711));
    sinTable.put("" + (48), new Integer(74314));
    sinTable.put("" + (51), new Integer(77715));
    sinTable.put("" + (54), new Integer(80902));
    sinTable.put("" + (57), new Integer(83867));
    sinTable.put("" + (60), new Integer(86603));
    sinTable.put("" + (63), new Integer(89101));
    sinTable.put("" + (66), new Integer(91355));
    sinTable.put("" + (69), new Integer(93358));
    sinTable.put("" + (72), new Integer(95106));
    sinTable.put("" + (75), new Integer(96593));
    sinTable.put("" + (78), new Integer(97815));
    sinTable.put("" + (81), new Integer(98769));
    sinTable.put("" + (84), new Integer(99452));
    sinTable.put("" + (87), new Integer(99863));
    sinTable.put("" + (90), new Integer(100000));
  }

  public static int sin(int angle) {
    // Angles above 90 are mirrored, so 120 looks up key 60. The folded key must be one of the
    // table's keys, which limits angle to multiples of 3 from 0 to 180.
    angleKey = (angle > 90) ? 180 - angle : angle;

    sinResult = ((Integer) sinTable.get("" + angleKey)).intValue();

    return sinResult;
  }

  public static int cos(int angle) {
    // The key is the distance from 90, and the sign flips past 90. Angle 60 gives key 30 and
    // +50000, while angle 120 gives key 30 and -50000.
    angleKey = (angle > 90) ? angle - 90 : 90 - angle;

    sinResult = ((Integer) sinTable.get("" + angleKey)).intValue();

    return (angle <= 90) ? sinResult : -sinResult;
  }


  /**
   * Paints the rectangle x1..x2, y1..y2 in the current colour except a disc of the given radius,
   * using midpoint circle stepping. The two fillRects cover the full-width bands above and below
   * the circle. Each loop step then draws the rows where the circle lies, from the left edge to
   * the circle and from the circle to the right edge.
   */
  public static void fillOutsideCircle(Graphics g, int x1, int y1, int x2, int y2, int xCenter, int yCenter, int radius) {
    int f = 1 - radius;
    int ddF_x = 3;
    int ddF_y = -(radius << 1) + 5;

    int x = 0;
    int y = radius;

    int lastX = -1;
    int lastY = -1;

    int rightX, wideLeftX, wideRightX, leftX, lowerY, upperY;

    g.fillRect(x1, y1, x2 - x1, yCenter - radius - y1);
    g.fillRect(x1, yCenter + radius, x2 - x1, y2 - (yCenter + radius));

    do {
      rightX = xCenter + x;
      leftX = xCenter - x;
      wideRightX = xCenter + y;
      wideLeftX = xCenter - y;

      // lastY and lastX skip rows already drawn at an earlier step, since y stays the same across
      // several steps.
      if (lastY != y) {
        if (y > 0) {
          lowerY = yCenter + y;
          upperY = yCenter - y;
          g.drawLine(x1, upperY, leftX, upperY);
          g.drawLine(rightX, upperY, x2, upperY);

          g.drawLine(x1, lowerY, leftX, lowerY);
          g.drawLine(rightX, lowerY, x2, lowerY);
        } else {
          g.drawLine(x1, yCenter, leftX, yCenter);
          g.drawLine(rightX, yCenter, x2, yCenter);
        }
        lastY = y;
      }
      if (lastX != x) {
        // When x equals y, the rows at the x offset are the same as those drawn for y, so they are
        // skipped.
        if (x != y) {
          if (x > 0) {
            lowerY = yCenter + x;
            upperY = yCenter - x;
            g.drawLine(x1, upperY, wideLeftX, upperY);
            g.drawLine(wideRightX, upperY, x2, upperY);

            g.drawLine(x1, lowerY, wideLeftX, lowerY);
            g.drawLine(wideRightX, lowerY, x2, lowerY);
          } else {
            g.drawLine(x1, yCenter, wideLeftX, yCenter);
            g.drawLine(wideRightX, yCenter, x2, yCenter);
          }
        }
        lastX = x;
      }

      // The decision value f chooses whether y moves inward. ddF_x and ddF_y keep its increments
      // updated, so only additions are needed.
      if (f < 0) {
        f += ddF_x;
        ddF_x += 2;
        ddF_y += 2;
      } else {
        f += ddF_y;
        ddF_x += 2;
        ddF_y += 4;
        y--;
      }

      x++;
    } while (x <= y);
  }


  /**
   * Blends vertically, one row at a time, from col1 at the top toward col2. The row fraction is
   * 16.16 fixed point, i*65536/h, so the last row stops one step short of col2. With h 4 and red
   * going from 0 to 200, row 2 has fraction 32768 and red 100. The current colour is left at the
   * last row's colour.
   */
  public static void fillGradientRect(Graphics g, int x, int y, int w, int h, int col1, int col2) {
    int r1, g1, b1;
    int r2, g2, b2;

    if (col1 == col2) {
      g.setColor(col1);
      g.fillRect(x, y, w, h);
    } else {
      r1 = ((col1 >> 16) & 0xff);
      r2 = ((col2 >> 16) & 0xff);

      g1 = ((col1 >> 8) & 0xff);
      g2 = ((col2 >> 8) & 0xff);

      b1 = (col1 & 0xff);
      b2 = (col2 & 0xff);

      int rowRed;
      int rowGreen;
      int rowBlue;
      int rowFraction;

      for (int i = 0; i < h; i++) {
        rowFraction = (((i << 16) / h));
        rowRed = ((((rowFraction) * (r2 - r1)) >> 16) + r1);
        rowGreen = ((((rowFraction) * (g2 - g1)) >> 16) + g1);
        rowBlue = ((((rowFraction) * (b2 - b1)) >> 16) + b1);
        g.setColor(rowRed << 16 | rowGreen << 8 | rowBlue);
        g.fillRect(x, y + i, w, 1);
      }
    }
  }
}
