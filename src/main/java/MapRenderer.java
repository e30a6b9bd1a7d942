/*
 * Reads a binary map of 16-bit records into tables of 13-int rows (background, actor and overlay
 * rows) plus a table of positions for tile id 28, caches tile images by id, and draws the scene,
 * overlay, HUD and an arc marker with MIDP Graphics. The constructor calls loadMap, which runs
 * loadMapCounts to size the tables, then reads the file again and hands each record to fillEntry;
 * rows with ids 11 and 13 get a random mode and amount there, which updateActors later rolls
 * again. findHitObject records selectedIndex, toggleSelected uses it to flip column 12, and
 * drawEntry reads that column to add the flicker sprite. drawHud stores barWidth, panelX and
 * panelY, which drawMinimap and drawBadge read afterwards. releaseImages and reloadImages null and
 * restore images, and the drawing entry points check for null before drawing.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer {
    /**
     * Rows whose column 6 is nonzero, whatever their layer; drawScene draws each of them twice at
     * a parallax offset.
     */
    public int[][] backgroundTiles;
    /**
     * Rows with column 6 zero and a layer below 5; these are the rows that are hit-tested, toggled
     * and rolled again by updateActors.
     */
    public int[][] actors;
    /**
     * One row per record with tile id 28. After loading, column 0 holds x + 58 sorted ascending
     * and column 1 holds y in file order; columns 2 and 3 are not written in this class.
     */
    public int[][] checkpoints;
    /**
     * Rows with layer 5 or higher; a row that also has a nonzero column 6 lands in both this table
     * and backgroundTiles.
     */
    public int[][] overlayTiles;
    /**
     * First short of the map file; drawScene divides by it for the parallax, so a zero value
     * throws ArithmeticException there.
     */
    public int scrollLength;
    /**
     * Set by findHitObject to the hit row only when that row's column 9 is 0; otherwise it keeps
     * its earlier value.
     */
    public int houseIndex;
    /**
     * Row of actors last hit in findHitObject; it starts at 0, so toggleSelected before any hit
     * acts on row 0.
     */
    public int selectedIndex;
    /**
     * Number of upcoming id 11/13 rows that updateActors gives mode 2; it drops by one for each
     * such row.
     */
    public int specialCount = 0;
    /**
     * Indexed directly by tile id, so ids must lie in 0..32; any other id throws inside loadMap
     * and ends the load with the failure message.
     */
    public Image[] tileImages;
    public Image flickerImage;
    /**
     * Cycles 0, 1, 2 in drawFlicker; frame 2 draws nothing, which makes the sprite blink.
     */
    public int flickerFrame;
    /**
     * Incremented by fillEntry and by each id 11/13 row in updateActors; this class never
     * decrements it.
     */
    public int housesLeft;
    /**
     * Nine slots; the constructor and reloadImages must fill them in the same order, since the
     * drawing code addresses them by index.
     */
    public Image[] uiImages;
    /**
     * Written by drawHud to center the 30-pixel charm panel and read by drawBadge, so before the
     * first drawHud call the badge is drawn at (2, -5).
     */
    public int panelX;
    public int panelY;
    /**
     * Frame of the three-frame full-charge animation in drawHud, advanced once per drawHud call
     * while the charge is 100.
     */
    public int animFrame;
    /**
     * Fill width of the time bar from the last drawHud call, normally 0..screenWidth; drawMinimap
     * maps it onto the marker arc.
     */
    public int barWidth;
    public Image clockImage;
    public int mapHeight;

    /**
     * tileImages must exist before loadMap runs, because loadMap stores each tile image into it;
     * uiImages is created afterwards and does not depend on the map.
     */
    public MapRenderer(String mapPath) {
        this.tileImages = new Image[33];
        this.loadMap(mapPath);
        this.uiImages = new Image[9];
        this.uiImages[0] = GraphicsUtil.loadImage("UI/0");
        this.uiImages[1] = GraphicsUtil.loadImage("UI/1");
        this.uiImages[2] = GraphicsUtil.loadImage("UI/2");
        this.uiImages[3] = GraphicsUtil.loadImage("UI/7");
        this.uiImages[4] = GraphicsUtil.loadImage("UI/8");
        this.uiImages[5] = GraphicsUtil.loadImage("UI/23");
        this.uiImages[6] = GraphicsUtil.loadImage("UI/24");
        this.uiImages[7] = GraphicsUtil.loadImage("map/yu");
        this.uiImages[8] = GraphicsUtil.loadImage("UI/25");
        this.clockImage = GraphicsUtil.loadImage("UI/clock");
        this.flickerImage = GraphicsUtil.loadImage("map/yj");
    }

    /**
     * Drawn only while the selected charm's charge is exactly 100. The badge alternates between
     * the two 26x16 halves of uiImages[5] every 2 ticks: ticks 0-1 use the top half and ticks 2-3
     * the bottom. The text x comes from (26 - width/2)/2, so for a width of 8 it is (26 - 4)/2 =
     * 11 pixels in.
     */
    public void drawBadge(Graphics g) {
        if (this.uiImages[5] != null && GameState.charmCharges[GameState.selectedCharm] == 100) {
            int bx = this.panelX + 2;
            int by = this.panelY - 5;
            if (GameCanvas.frameTick / 2 % 2 == 0) {
                g.drawRegion(this.uiImages[5], 0, 0, 26, 16, 0, bx, by, 0);
            } else {
                g.drawRegion(this.uiImages[5], 0, 16, 26, 16, 0, bx, by, 0);
            }
            GraphicsUtil.drawColoredText(g, "1", bx + (26 - GraphicsUtil.getStringWidth("1") / 2) / 2, by + (16 - GraphicsUtil.getLineHeight()) / 2 - 2, 0, 0xFFFFFF, 0);
        }
    }

    /**
     * Uses the same blinking badge and text placement as drawBadge, but at a position the caller
     * gives, with any label and no charge check.
     */
    public void drawLabeledBadge(Graphics g, int x, int y, String label) {
        if (this.uiImages[5] != null) {
            if (GameCanvas.frameTick / 2 % 2 == 0) {
                g.drawRegion(this.uiImages[5], 0, 0, 26, 16, 0, x, y, 0);
            } else {
                g.drawRegion(this.uiImages[5], 0, 16, 26, 16, 0, x, y, 0);
            }
            GraphicsUtil.drawColoredText(g, label, x + (26 - GraphicsUtil.getStringWidth(label) / 2) / 2, y + (16 - GraphicsUtil.getLineHeight()) / 2 - 2, 0, 0xFFFFFF, 0);
        }
    }

    /**
     * Returns at once if any of uiImages 0..7 is null, which is the state after releaseImages;
     * uiImages[8] is checked separately before it is used. Besides drawing, it writes barWidth,
     * panelX, panelY and animFrame for drawMinimap and drawBadge.
     */
    public void drawHud(Graphics g, int remainingSeconds, int totalSeconds, int levelType) {
        if (this.uiImages[0] == null || this.uiImages[1] == null || this.uiImages[2] == null || this.uiImages[3] == null || this.uiImages[4] == null || this.uiImages[5] == null || this.uiImages[6] == null || this.uiImages[7] == null) {
            return;
        }
        int topY = GameCanvas.screenHeight - this.uiImages[0].getHeight();
        // The bottom panel is drawn flush with the screen bottom, then drawn again mirrored
        // (transform 2) immediately to its right.
        g.drawImage(this.uiImages[0], 0, topY, 0);
        g.drawRegion(this.uiImages[0], 0, 0, this.uiImages[0].getWidth(), this.uiImages[0].getHeight(), 2, 0 + this.uiImages[0].getWidth(), topY, 0);
        // The time bar sits above the panel by the cap image's height plus 4 pixels.
        int timeBarY = topY - this.uiImages[6].getHeight() - 4;
        // Level type 2 adds an extra three-line stripe band and a purple track behind the fill;
        // other types get only the lower band and the caps, with no fill.
        if (levelType == 2) {
            g.setColor(0x13262A);
            g.fillRect(0, timeBarY + 5, GameCanvas.screenWidth, 1);
            g.setColor(0x225B52);
            g.fillRect(0, timeBarY + 6, GameCanvas.screenWidth, 1);
            g.setColor(0x0A1416);
            g.fillRect(0, timeBarY + 7, GameCanvas.screenWidth, 1);
        }
        g.setColor(0x13262A);
        g.fillRect(0, timeBarY + 6 + 5, GameCanvas.screenWidth, 1);
        g.setColor(0x225B52);
        g.fillRect(0, timeBarY + 6 + 6, GameCanvas.screenWidth, 1);
        g.setColor(0x0A1416);
        g.fillRect(0, timeBarY + 6 + 7, GameCanvas.screenWidth, 1);
        if (levelType == 2) {
            g.setColor(0xA027AF);
            g.fillRect(0, timeBarY + 8, GameCanvas.screenWidth, 3);
        }
        // totalSeconds must be nonzero or this throws ArithmeticException. The result is kept in
        // barWidth for drawMinimap.
        int barFill = GameCanvas.screenWidth * remainingSeconds / totalSeconds;
        // With a 240-pixel screen and 30 of 60 seconds left, the fill is 240 * 30 / 60 = 120
        // pixels.
        barWidth = barFill;
        if (levelType == 2) {
            // The clip cuts the full-width fill down to barFill pixels from the left; it is reset
            // to the whole screen before the caps and the clock icon are drawn.
            g.setClip(0, timeBarY + 8, barFill, 3);
            g.setColor(0x67DCF6);
            g.fillRect(0, timeBarY + 8, GameCanvas.screenWidth, 3);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(this.uiImages[6], 0, timeBarY, 0);
            g.drawRegion(this.uiImages[6], 0, 0, this.uiImages[6].getWidth(), this.uiImages[6].getHeight(), 2, GameCanvas.screenWidth - this.uiImages[6].getWidth(), timeBarY, 0);
            // The clock icon follows the right end of the fill, 5 pixels to its left.
            g.drawImage(this.clockImage, barFill - 5, timeBarY + 2, 0);
        } else {
            g.drawImage(this.uiImages[6], 0, timeBarY + 6, 0);
            g.drawRegion(this.uiImages[6], 0, 0, this.uiImages[6].getWidth(), this.uiImages[6].getHeight(), 2, GameCanvas.screenWidth - this.uiImages[6].getWidth(), timeBarY + 6, 0);
        }
        // Centers the 30-pixel panel; on a 240-pixel screen panelX is 105.
        this.panelX = (GameCanvas.screenWidth - 30) / 2;
        this.panelY = topY + 6;
        // Scales a charge of 0..100 to a gauge of 0..25 pixels that grows upward from panelY + 27;
        // a charge of 60 gives 25 * 60 / 100 = 15 pixels.
        int cdFill = 25 * GameState.charmCharges[GameState.selectedCharm] / 100;
        // Indexed by GameState.selectedCharm, so it must stay within 0..4.
        int[][] colPairs = new int[][]{{32768, 65280}, {255, 65535}, {16711705, 16741363}, {8404992, 12170496}, {16777185, 16777011}};
        GraphicsUtil.fillGradientRect(g, this.panelX + 7, this.panelY + 27 - cdFill, 16, cdFill, colPairs[GameState.selectedCharm][0], colPairs[GameState.selectedCharm][1]);
        g.drawImage(this.uiImages[1], this.panelX, this.panelY, 0);
        // Each row is one frame: source x, y, width and height in uiImages[8], then the x and y
        // offsets from the panel corner.
        int[][] animSrc = new int[][]{{0, 0, 36, 45, -1, -27}, {36, 0, 41, 45, 1, -30}, {77, 0, 40, 45, 1, -29}};
        // While the charge is full the frame steps 0, 1, 2, 0 on each call; at any other charge
        // animFrame keeps its value.
        if (GameState.charmCharges[GameState.selectedCharm] == 100) {
            if (this.animFrame < 2) {
                ++this.animFrame;
            } else {
                this.animFrame = 0;
            }
            if (this.uiImages[8] != null) {
                g.drawRegion(this.uiImages[8], animSrc[this.animFrame][0], animSrc[this.animFrame][1], animSrc[this.animFrame][2], animSrc[this.animFrame][3], 0, this.panelX + animSrc[this.animFrame][4], this.panelY + animSrc[this.animFrame][5], 0);
            }
        }
        // Both soft-key buttons use uiImages[2], placed in the bottom-left and bottom-right
        // corners with their labels centered inside.
        int leftBtnY = GameCanvas.screenHeight - this.uiImages[2].getHeight();
        int rightBtnX = GameCanvas.screenWidth - this.uiImages[2].getWidth();
        g.drawImage(this.uiImages[2], 0, leftBtnY, 0);
        g.drawImage(this.uiImages[2], rightBtnX, leftBtnY, 0);
        GraphicsUtil.drawColoredText(g, "\u83dc\u5355", 0 + (this.uiImages[2].getWidth() - GraphicsUtil.getStringWidth("\u83dc\u5355")) / 2, leftBtnY + (this.uiImages[2].getHeight() - GraphicsUtil.getLineHeight()) / 2, 0, 0xFFFFFF, 0);
        GraphicsUtil.drawColoredText(g, "\u80cc\u5305", rightBtnX + (this.uiImages[2].getWidth() - GraphicsUtil.getStringWidth("\u80cc\u5305")) / 2, leftBtnY + (this.uiImages[2].getHeight() - GraphicsUtil.getLineHeight()) / 2, 0, 0xFFFFFF, 0);
        // The level number is drawn inside a box in the top-right corner.
        g.drawImage(this.uiImages[3], GameCanvas.screenWidth - this.uiImages[3].getWidth(), 5, 0);
        GraphicsUtil.drawColoredText(g, String.valueOf(GameState.level), GameCanvas.screenWidth - this.uiImages[3].getWidth() + 20 + (23 - GraphicsUtil.getStringWidth(String.valueOf(GameState.level)) / 2) / 2, 10, 0, 0xFFFFFF, 0);
        // Two 76x22 strips at y 5 and y 27, each with its own icon; the ammo and money values are
        // drawn over them at y 11 and y 33.
        g.drawRegion(this.uiImages[4], 0, 0, 76, 22, 0, 0, 5, 0);
        g.drawRegion(this.uiImages[4], 94, 9, 13, 13, 0, 8, 10, 0);
        g.drawRegion(this.uiImages[4], 0, 0, 76, 22, 0, 0, 27, 0);
        g.drawRegion(this.uiImages[4], 76, 4, 18, 18, 0, 5, 29, 0);
        GraphicsUtil.drawColoredText(g, String.valueOf(GameState.ammo), 0 + 29 + (44 - GraphicsUtil.getStringWidth(String.valueOf(GameState.ammo)) / 2) / 2, 11, 0, 0xFFFFFF, 0);
        GraphicsUtil.drawColoredText(g, String.valueOf(GameState.money), 0 + 29 + (44 - GraphicsUtil.getStringWidth(String.valueOf(GameState.money)) / 2) / 2, 33, 0, 0xFFFFFF, 0);
    }

    /**
     * Treats columns 1 and 2 as the entry's center and tests its half-extents against the view
     * from -camX to -camX + screenWidth, with 50 extra pixels on the left. With camX = -100 and a
     * 240-pixel screen, an entry counts as visible when x + w/2 > 50 and x - w/2 < 340. It
     * dereferences the tile image, so callers check for null first.
     */
    public boolean isVisible(int[][] layer, int idx, int camX, int camY) {
        return layer[idx][1] + this.tileImages[layer[idx][0]].getWidth() / 2 > -camX - 50 && layer[idx][2] + this.tileImages[layer[idx][0]].getHeight() / 2 > -camY && layer[idx][1] - this.tileImages[layer[idx][0]].getWidth() / 2 < -camX + GameCanvas.screenWidth && layer[idx][2] - this.tileImages[layer[idx][0]].getHeight() / 2 < -camY + GameCanvas.screenHeight;
    }

    /**
     * pct maps barWidth from 0..screenWidth onto 0..239, and dot reverses that, so a full bar puts
     * the marker at the start of the arc and an empty bar puts it at the end. barWidth is expected
     * to stay within 0..screenWidth; well outside that range, the index leaves the table.
     */
    public void drawMinimap(Graphics g, int offX, int offY) {
        // arc offsets for the marker that follows the progress bar
        int[][] posCurve = new int[][]{{0, 15}, {1, 13}, {2, 11}, {3, 9}, {4, 7}, {5, 5}, {6, 3}, {7, 1}, {8, 0}, {9, -2}, {10, -4}, {11, -5}, {12, -7}, {13, -9}, {14, -11}, {15, -13}, {16, -14}, {17, -16}, {18, -18}, {19, -19}, {20, -21}, {21, -23}, {22, -24}, {23, -26}, {24, -28}, {25, -29}, {26, -31}, {27, -32}, {28, -34}, {29, -35}, {30, -37}, {31, -38}, {32, -40}, {33, -41}, {34, -43}, {35, -44}, {36, -46}, {37, -47}, {38, -48}, {39, -50}, {40, -51}, {41, -52}, {42, -54}, {43, -55}, {44, -56}, {45, -58}, {46, -59}, {47, -60}, {48, -61}, {49, -62}, {50, -64}, {51, -65}, {52, -66}, {53, -67}, {54, -68}, {55, -69}, {56, -70}, {57, -71}, {58, -72}, {59, -73}, {60, -75}, {61, -75}, {62, -76}, {63, -77}, {64, -78}, {65, -79}, {66, -80}, {67, -81}, {68, -82}, {69, -83}, {70, -84}, {71, -84}, {72, -85}, {73, -86}, {74, -87}, {75, -88}, {76, -88}, {77, -89}, {78, -90}, {79, -90}, {80, -91}, {81, -92}, {82, -92}, {83, -93}, {84, -94}, {85, -94}, {86, -95}, {87, -95}, {88, -96}, {89, -96}, {90, -97}, {91, -97}, {92, -98}, {93, -98}, {94, -99}, {95, -99}, {96, -100}, {97, -100}, {98, -100}, {99, -101}, {100, -101}, {101, -101}, {102, -102}, {103, -102}, {104, -102}, {105, -103}, {106, -103}, {107, -103}, {108, -103}, {109, -103}, {110, -104}, {111, -104}, {112, -104}, {113, -104}, {114, -104}, {115, -104}, {116, -104}, {117, -104}, {118, -104}, {119, -104}, {120, -105}, {121, -104}, {122, -104}, {123, -104}, {124, -104}, {125, -104}, {126, -104}, {127, -104}, {128, -104}, {129, -104}, {130, -104}, {131, -103}, {132, -103}, {133, -103}, {134, -103}, {135, -103}, {136, -102}, {137, -102}, {138, -102}, {139, -101}, {140, -101}, {141, -101}, {142, -100}, {143, -100}, {144, -100}, {145, -99}, {146, -99}, {147, -98}, {148, -98}, {149, -97}, {150, -97}, {151, -96}, {152, -96}, {153, -95}, {154, -95}, {155, -94}, {156, -94}, {157, -93}, {158, -92}, {159, -92}, {160, -91}, {161, -90}, {162, -90}, {163, -89}, {164, -88}, {165, -88}, {166, -87}, {167, -86}, {168, -85}, {169, -84}, {170, -84}, {171, -83}, {172, -82}, {173, -81}, {174, -80}, {175, -79}, {176, -78}, {177, -77}, {178, -76}, {179, -75}, {180, -75}, {181, -73}, {182, -72}, {183, -71}, {184, -70}, {185, -69}, {186, -68}, {187, -67}, {188, -66}, {189, -65}, {190, -64}, {191, -62}, {192, -61}, {193, -60}, {194, -59}, {195, -58}, {196, -56}, {197, -55}, {198, -54}, {199, -52}, {200, -51}, {201, -50}, {202, -48}, {203, -47}, {204, -46}, {205, -44}, {206, -43}, {207, -41}, {208, -40}, {209, -38}, {210, -37}, {211, -35}, {212, -34}, {213, -32}, {214, -31}, {215, -29}, {216, -28}, {217, -26}, {218, -24}, {219, -23}, {220, -21}, {221, -19}, {222, -18}, {223, -16}, {224, -14}, {225, -13}, {226, -11}, {227, -9}, {228, -7}, {229, -5}, {230, -4}, {231, -2}, {232, 0}, {233, 1}, {234, 3}, {235, 5}, {236, 7}, {237, 9}, {238, 11}, {239, 13}};

        if (this.uiImages[7] != null) {
            // Example: with screenWidth 240 and barWidth 120, pct = 239 * 120 / 240 = 119 and dot
            // = 120, which selects curve entry (120, -105).
            int pct = (posCurve.length - 1) * this.barWidth / GameCanvas.screenWidth;
            int dot = posCurve.length - 1 - pct;
            g.drawImage(this.uiImages[7], offX - 36 + posCurve[dot][0], offY + 72 + posCurve[dot][1], 0);
        }
    }

    /**
     * Overlay rows use the plain camera, with no parallax and no stage offset.
     */
    public void drawOverlay(Graphics g, int camX, int camY) {
        for (int i = 0; i < this.overlayTiles.length; ++i) {
            if (this.tileImages[this.overlayTiles[i][0]] == null || !this.isVisible(this.overlayTiles, i, camX, camY)) continue;
            this.drawEntry(g, this.overlayTiles, i, camX, camY);
        }
    }

    /**
     * Fills the backdrop, then draws the marker from the previous drawHud's barWidth, so tiles
     * drawn later cover it. Background rows use the parallax camera, and actors use the real
     * camera with stageY added to the vertical offset.
     */
    public void drawScene(Graphics g, int camX, int camY, int stageY) {
        g.setColor(60, 69, 107);
        g.fillRect(0, 0, GameCanvas.screenWidth * 2, GameCanvas.screenHeight);
        this.drawMinimap(g, 0, 0);
        // background scrolls at its own rate; a second copy is drawn 240 pixels on
        int parallaxX = 0 + camX * 240 / this.scrollLength;
        // Example: camX -480 and scrollLength 960 give parallaxX -120, so each background row is
        // tried at -120 and again at 120, and the layer repeats every 240 pixels.
        for (int i = 0; i < this.backgroundTiles.length; ++i) {
            if (this.tileImages[this.backgroundTiles[i][0]] == null) continue;
            if (this.isVisible(this.backgroundTiles, i, parallaxX, camY)) {
                this.drawEntry(g, this.backgroundTiles, i, parallaxX, camY);
            }
            if (!this.isVisible(this.backgroundTiles, i, 240 + parallaxX, camY)) continue;
            this.drawEntry(g, this.backgroundTiles, i, 240 + parallaxX, camY);
        }
        int j = 0;
        int k = 0;
        int l = 0;
        int m = 0;
        // Actors are shifted by stageY for both the visibility test and the draw, so the two stay
        // in step.
        for (int i = 0; i < this.actors.length; ++i) {
            if (this.tileImages[this.actors[i][0]] == null || !this.isVisible(this.actors, i, camX, camY + stageY)) continue;
            this.drawEntry(g, this.actors, i, camX, camY + stageY);
        }
    }

    /**
     * Only background tile images that are missing are reloaded, and all UI slots are reloaded.
     * clockImage and flickerImage are never released, so they are not reloaded here.
     */
    public void reloadImages() {
        // A background image that is still present is kept, so calling this without an earlier
        // releaseImages reloads only the UI slots.
        for (int i = 0; i < this.backgroundTiles.length; ++i) {
            if (this.tileImages[this.backgroundTiles[i][0]] != null) continue;
            this.tileImages[this.backgroundTiles[i][0]] = GraphicsUtil.loadImage("map/" + this.backgroundTiles[i][0]);
        }
        this.uiImages[0] = GraphicsUtil.loadImage("UI/0");
        this.uiImages[1] = GraphicsUtil.loadImage("UI/1");
        this.uiImages[2] = GraphicsUtil.loadImage("UI/2");
        this.uiImages[3] = GraphicsUtil.loadImage("UI/7");
        this.uiImages[4] = GraphicsUtil.loadImage("UI/8");
        this.uiImages[5] = GraphicsUtil.loadImage("UI/23");
        this.uiImages[6] = GraphicsUtil.loadImage("UI/24");
        this.uiImages[7] = GraphicsUtil.loadImage("map/yu");
        this.uiImages[8] = GraphicsUtil.loadImage("UI/25");
    }

    /**
     * Nulls the background tile images and all nine UI slots. Until reloadImages runs, drawHud
     * returns early and drawScene skips those rows.
     */
    public void releaseImages() {
        for (int i = 0; i < this.backgroundTiles.length; ++i) {
            if (this.tileImages[this.backgroundTiles[i][0]] == null) continue;
            // tileImages is keyed by id, so actor or overlay rows that share a background id lose
            // their image too; reloadImages restores it through the same slot.
            this.tileImages[this.backgroundTiles[i][0]] = null;
        }
        for (int j = 0; j < this.uiImages.length; ++j) {
            this.uiImages[j] = null;
        }
    }

    /**
     * Treats (ax1, ay1) and (bx, by) as centers and reports an overlap when both center distances
     * are below half the summed sizes. Edges that only touch do not count: centers 0 and 10 with
     * widths 10 and 10 give 10 < 10, which is false.
     */
    public boolean rectsOverlap(int ax1, int ay1, int aw, int ah, int bx, int by, int bw, int bh) {
        int dxC = ax1 - bx > 0 ? ax1 - bx : bx - ax1;
        int dyC = ay1 - by > 0 ? ay1 - by : by - ay1;
        return dxC < (aw + bw) / 2 && dyC < (ah + bh) / 2;
    }

    /**
     * Builds the object box from id 17 rows at x + 40, y + 50, 20 wide and 80 tall, adds camX and
     * camY to both boxes, and returns true at the first tested row whose box overlaps the fighter.
     */
    public boolean touchesSpecialObject(Fighter fighter, int camX, int camY) {
        int ox = 0;
        int oy = 0;
        int ow = 0;
        int oh = 0;
        int px = fighter.posX - (fighter.width >> 1) + camX;
        int py = fighter.posY - (fighter.height >> 1) + camY;
        for (int i = 0; i < this.actors.length; ++i) {
            if (this.actors[i][0] == 17) {
                ox = this.actors[i][1] + camX + 40;
                oy = this.actors[i][2] + camY + 50;
                ow = 20;
                oh = 80;
            }
            if (!this.rectsOverlap(px, py, fighter.width, fighter.height, ox, oy, ow, oh)) continue;
            return true;
        }
        return false;
    }

    /**
     * For ids 11 and 13, column 10 is set to mode 2 while specialCount is positive, and each
     * mode-2 actor uses up one count. Once the count reaches 0 in the loop, later actors get a
     * random mode 0 or 1. housesLeft keeps growing on every call.
     */
    public void updateActors() {
        for (int i = 0; i < this.actors.length; ++i) {
            if (this.actors[i][0] != 11 && this.actors[i][0] != 13) continue;
            this.actors[i][9] = 0;
            ++this.housesLeft;
            this.actors[i][9] = 0;
            // A negative specialCount matches neither branch, so column 10 keeps its earlier mode.
            if (this.specialCount > 0) {
                this.actors[i][10] = 2;
            }
            if (this.specialCount == 0) {
                this.actors[i][10] = GraphicsUtil.randomInt(0, 1);
            }
            if (this.actors[i][10] == 0) {
                int[] bulletAmounts = new int[]{10, 15, 20};
                this.actors[i][11] = bulletAmounts[GraphicsUtil.randomInt(0, 2)];
                continue;
            }
            if (this.actors[i][10] == 1) {
                this.actors[i][11] = GraphicsUtil.randomInt(10, 30);
                continue;
            }
            if (this.actors[i][10] != 2) continue;
            this.actors[i][11] = 1;
            --this.specialCount;
        }
    }

    /**
     * With forward false, column 12 goes from 0 to 1; with forward true, it goes from 1 back to 0;
     * any other value is left alone. drawEntry draws the flicker sprite while column 12 is
     * nonzero. A row must exist at selectedIndex, so an empty actors table throws here.
     */
    public void toggleSelected(boolean forward) {
        if (!forward) {
            if (this.actors[this.selectedIndex][12] == 0) {
                this.actors[this.selectedIndex][12] = 1;
            }
        } else if (this.actors[this.selectedIndex][12] == 1) {
            this.actors[this.selectedIndex][12] = 0;
        }
    }

    /**
     * Returns on the first actor in array order whose box overlaps. Id 11 and id 13 use different
     * 5x80 boxes. selectedIndex is always set on a hit, but houseIndex only when column 9 is 0.
     */
    public boolean findHitObject(Fighter fighter, int camX, int camY) {
        // The fighter box is built exactly as in touchesSpecialObject (position minus half the
        // size, plus the camera), so both tests work in the same coordinate space.
        int ox = 0;
        int oy = 0;
        int ow = 0;
        int oh = 0;
        int px = fighter.posX - (fighter.width >> 1) + camX;
        int py = fighter.posY - (fighter.height >> 1) + camY;
        for (int i = 0; i < this.actors.length; ++i) {
            if (this.actors[i][0] == 11) {
                ox = this.actors[i][1] + camX + 50;
                oy = this.actors[i][2] + camY + 75;
                ow = 5;
                oh = 80;
            }
            if (this.actors[i][0] == 13) {
                ox = this.actors[i][1] + camX - 5;
                oy = this.actors[i][2] + camY + 50;
                ow = 5;
                oh = 80;
            }
            if (!this.rectsOverlap(px, py, fighter.width, fighter.height, ox, oy, ow, oh)) continue;
            this.selectedIndex = i;
            if (this.actors[i][9] == 0) {
                this.houseIndex = i;
            }
            return true;
        }
        return false;
    }

    // first pass over the map file: counts entries per layer so the arrays can be sized
    public void loadMapCounts(String path) {
        // Skips the header's first short and reads the record count from the second; each record
        // is nine shorts, and only the id, the layer and column 6 matter here. The placement rules
        // must match loadMap exactly, or fillEntry writes past the end of a table. A count read as
        // a negative short makes the loop do nothing.
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            int cntBg = 0;
            int cntActor = 0;
            int cntOverlay = 0;
            int cntSpecial = 0;
            dis.readShort();
            short recordCount = dis.readShort();
            for (int i = 0; i < recordCount; ++i) {
                short tileId = dis.readShort();
                dis.readShort();
                dis.readShort();
                dis.readShort();
                dis.readShort();
                short layer = dis.readShort();
                short hideAtRight = dis.readShort();
                dis.readShort();
                dis.readShort();
                // A record with layer 5 or more and a nonzero column 6 is counted in both the
                // overlay and the background tables.
                if (layer >= 5) {
                    ++cntOverlay;
                }
                if (hideAtRight == 0) {
                    if (layer < 5) {
                        ++cntActor;
                    }
                } else {
                    ++cntBg;
                }
                if (tileId != 28) continue;
                ++cntSpecial;
            }
            // Tile tables get 13 columns: 0..8 from the file, 9..11 set for ids 11 and 13, and 12
            // used as the toggle state.
            this.backgroundTiles = new int[cntBg][13];
            this.actors = new int[cntActor][13];
            this.overlayTiles = new int[cntOverlay][13];
            this.checkpoints = new int[cntSpecial][4];
            dis.close();
            dis = null;
            in = null;
        }
        catch (Exception e) {
            // If reading fails before the tables are built, including when getResourceAsStream
            // returns null for a missing resource, only the message is printed and the tables keep
            // their earlier values, which are null on the first load.
            System.out.println("\u5730\u56fe\u8f7d\u5165\u5931\u8d25");
        }
    }

    public void loadMap(String path) {
        try {
            int count;
            int tmpIndex;
            int tmpKey;
            // Sizes every table first, then reads the same resource a second time. Any exception,
            // such as an id outside tileImages, ends the load with the message and leaves the rows
            // after the failing record unfilled.
            this.loadMapCounts(path);
            InputStream in = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            int idxBg = 0;
            int idxActor = 0;
            int idxOverlay = 0;
            int idxSpecial = 0;
            // Unlike the counting pass, this pass keeps the header's first short as the parallax
            // scroll length.
            this.scrollLength = dis.readShort();
            short recordCount = dis.readShort();
            for (int i = 0; i < recordCount; ++i) {
                short tileId = dis.readShort();
                short x = dis.readShort();
                short y = dis.readShort();
                short w = dis.readShort();
                short h = dis.readShort();
                short layer = dis.readShort();
                short hideAtRight = dis.readShort();
                short hideAtLeft = dis.readShort();
                short rotation = dis.readShort();
                // An image is loaded only the first time its id appears; later rows with that id
                // share it.
                if (this.tileImages[tileId] == null) {
                    this.tileImages[tileId] = GraphicsUtil.loadImage("map/" + tileId);
                }
                if (layer >= 5) {
                    this.fillEntry(this.overlayTiles, idxOverlay, tileId, x, y, w, h, layer, hideAtRight, hideAtLeft, rotation);
                    ++idxOverlay;
                }
                if (hideAtRight == 0) {
                    if (layer < 5) {
                        this.fillEntry(this.actors, idxActor, tileId, x, y, w, h, layer, hideAtRight, hideAtLeft, rotation);
                        ++idxActor;
                    }
                } else {
                    this.fillEntry(this.backgroundTiles, idxBg, tileId, x, y, w, h, layer, hideAtRight, hideAtLeft, rotation);
                    ++idxBg;
                }
                if (tileId != 28) continue;
                // The checkpoint x is stored 58 pixels to the right of the record's x.
                this.checkpoints[idxSpecial][0] = x + 58;
                this.checkpoints[idxSpecial][1] = y;
                ++idxSpecial;
            }
            dis.close();
            dis = null;
            in = null;
            // count ends equal to checkpoints.length, because the copy loop fills every slot.
            tmpIndex = 0;
            count = 0;
            int[] iKeys = new int[this.checkpoints.length];
            int[] iIndices = new int[this.checkpoints.length];
            for (int j = 0; j < iKeys.length; ++j) {
                iKeys[count] = this.checkpoints[j][0];
                iIndices[count] = j;
                ++count;
            }
            // sort the special entries' x positions ascending
            for (int j = 0; j < count; ++j) {
                // Exchange sort on the keys: x values 300, 100, 200 become 100, 200, 300, and
                // iIndices is permuted alongside them.
                for (int k = j + 1; k < count; ++k) {
                    if (iKeys[j] > iKeys[k]) {
                        tmpKey = iKeys[j];
                        iKeys[j] = iKeys[k];
                        iKeys[k] = tmpKey;
                        tmpIndex = iIndices[j];
                        iIndices[j] = iIndices[k];
                        iIndices[k] = tmpIndex;
                    }
                }
            }
            // Only column 0 is rewritten, so column 1 keeps the order in which the records were
            // read.
            for (int j = 0; j < count; ++j) {
                this.checkpoints[j][0] = iKeys[j];
            }
        }
        catch (Exception e) {
            System.out.println("\u5730\u56fe\u8f7d\u5165\u5931\u8d25");
        }
    }

    /**
     * Copies the nine file values into columns 0..8. For ids 11 and 13 it also counts the row in
     * housesLeft, clears column 9, and picks mode 0 or 1 in column 10 with a matching amount in
     * column 11; column 12 keeps its value, which is 0 in a new table.
     */
    public void fillEntry(int[][] dest, int i, int id, int x, int y, int w, int h, int layer, int hideRight, int hideLeft, int rot) {
        dest[i][0] = id;
        dest[i][1] = x;
        dest[i][2] = y;
        dest[i][3] = w;
        dest[i][4] = h;
        dest[i][5] = layer;
        dest[i][6] = hideRight;
        dest[i][7] = hideLeft;
        dest[i][8] = rot;
        if (dest[i][0] == 11 || dest[i][0] == 13) {
            ++this.housesLeft;
            dest[i][9] = 0;
            dest[i][10] = GraphicsUtil.randomInt(0, 1);
            if (dest[i][10] == 0) {
                int[] bulletAmounts = new int[]{10, 15, 20};
                dest[i][11] = bulletAmounts[GraphicsUtil.randomInt(0, 2)];
            } else {
                dest[i][11] = GraphicsUtil.randomInt(10, 30);
            }
        }
    }

    /**
     * The frame advances on calls made while frameTick / 4 is even, which is four ticks out of
     * every eight. It steps once per call, so several flicker draws in one tick advance this
     * shared counter several times. Frame 0 draws the left 8x8 cell twice, 16 pixels apart; frame
     * 1 draws the next cell; frame 2 draws nothing.
     */
    public void drawFlicker(Graphics g, int x, int y) {
        if (GameCanvas.frameTick / 4 % 2 == 0) {
            if (this.flickerFrame < 2) {
                ++this.flickerFrame;
            } else {
                this.flickerFrame = 0;
            }
        }
        if (this.flickerFrame == 0) {
            g.drawRegion(this.flickerImage, 0, 0, 8, 8, 0, x, y, 0);
            g.drawRegion(this.flickerImage, 0, 0, 8, 8, 0, x + 16, y, 0);
        } else if (this.flickerFrame == 1) {
            g.drawRegion(this.flickerImage, 8, 0, 8, 8, 0, x, y, 0);
            g.drawRegion(this.flickerImage, 8, 0, 8, 8, 0, x + 16, y, 0);
        } else if (this.flickerFrame == 2) {
        }
    }

    /**
     * A nonzero column 7 draws the whole image mirrored (transform 2) and ignores column 12.
     * Otherwise, column 12 at 0 draws the image plainly; when column 12 is nonzero, id 13 shows
     * only the flicker at offset (5, 5) without its image, and other ids draw the image plus the
     * flicker at (64, 63).
     */
    public void drawEntry(Graphics g, int[][] layer, int idx, int camX, int camY) {
        if (layer[idx][7] == 0) {
            if (layer[idx][12] == 0) {
                g.drawImage(this.tileImages[layer[idx][0]], layer[idx][1] + camX, layer[idx][2] + camY, 0);
            } else if (layer[idx][0] == 13) {
                this.drawFlicker(g, layer[idx][1] + camX + 5, layer[idx][2] + camY + 5);
            } else {
                g.drawImage(this.tileImages[layer[idx][0]], layer[idx][1] + camX, layer[idx][2] + camY, 0);
                this.drawFlicker(g, layer[idx][1] + camX + 64, layer[idx][2] + camY + 63);
            }
        } else {
            g.drawRegion(this.tileImages[layer[idx][0]], 0, 0, this.tileImages[layer[idx][0]].getWidth(), this.tileImages[layer[idx][0]].getHeight(), 2, layer[idx][1] + camX, layer[idx][2] + camY, 0);
        }
    }
}
