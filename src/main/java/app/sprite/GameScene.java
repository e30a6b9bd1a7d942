import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene {
    GameCanvas canvas;
    public Image[] uiImages;
    public Image[] toolImages;
    public String[] labels;
    public String[] altNames;
    static final byte DEFAULT_STATE = 0;
    static final byte DEFAULT_SPEED = 3;
    public int bonusCount;
    public Image arrowImage;
    public Image backgroundImage;
    public int outerIndex;
    public int messageType;
    public int levelIndex;
    public boolean canMove;
    public int[][] slots;
    public int[][] attackTable;
    public int[][] valueTable;
    int zombieKills;
    public Vector sprites;
    public int stage;
    public int fadeOffset;
    public boolean busy;
    public int coinCount;
    public int delay;
    int columns;
    int rows;
    public int blinkOffset;
    boolean blinkUp;
    public boolean dialogOpen;
    public int hintScroll;
    public int healthPoints;
    public String statusText;
    public int clearCount;
    public int phase;
    public boolean inputHandled;
    private boolean rotatingForward;
    private boolean isChasing;

    /**
     * Column 1 is a slot's current angle in degrees and column 5 its home angle when a rotation
     * starts. The homes are always the five values 30, 90, 150, 240 and 300, one per symbol.
     */
    static int[][] orbitTable = {
        {
            0, 30, -5, 0, 30, 30
        }, {
            1, 90, 0, 0, 90, 90
        }, {
            2, 150, 0, 5, 150, 150
        }, {
            3, 240, 0, 5, 240, 240
        }, {
            4, 300, 0, 5, 300, 300
        }
    };
    int cash;
    private final int widthLimit;
    private final int heightLimit;

    /**
     * 背景框
     */
    public void paintBackground(Graphics g) {
        g.setColor(0, 0, 0);
        GraphicsUtil.fillRoundRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight,
                                   getPlayer().startX, getPlayer().startY - 35, fadeOffset);
        // Centers two images side by side with a 10-pixel gap.
        int i = (GameCanvas.screenWidth - (uiImages[0].getWidth() + uiImages[1].getWidth() + 10)) / 2;
        int j = (GameCanvas.screenHeight - uiImages[1].getHeight()) / 2;
        g.drawImage(uiImages[0], i, j + 2, 0);
        g.drawImage(uiImages[1], i + uiImages[1].getWidth() + 10, j, 0);
    }

    /**
     * 任务提示
     */
    public void showStatus() {
        // The overlay grows 20 pixels per call until it passes screenHeight + 80, and only then is
        // the task shown. With screenHeight 320 this takes 20 calls.
        if (fadeOffset < GameCanvas.screenHeight + 80)
            fadeOffset += 20;
        else if (messageType == 0)
            showTask("杀死" + zombieKills + "个僵尸", 0);
        else if (messageType == 1)
            showTask("杀死" + slots[levelIndex][2] + "个", slots[levelIndex][1]);
        else if (messageType == 2)
            showTask("抵御僵尸的进攻，坚持" + attackTable[outerIndex][1] + "秒", 0);
        else if (messageType == 3)
            showTask("搜索地图上所有的房间", 0);
        else if (messageType == 4)
            showTask("闯过200米的路标", 0);
    }

    /**
     * 内层结构
     */
    public void paintContents(Graphics g) {
        if (!busy) {
            // 内框
            canvas.drawFrame(g, uiImages[0], 0, 0, GameCanvas.screenWidth, 160, 3949675, 1);

            // 边框内
            canvas.drawFrame(g, uiImages[0], 0, 155, GameCanvas.screenWidth, 165, 3949675, 2);

            // 信息框
            canvas.drawFrame(g, uiImages[0], 74, 38, 98, 105, 2186066, 3);

            Fighter player = (Fighter) sprites.elementAt(0);
            player.render(g, 74 + 48, 38 + 92);

            // 显示左手武器框
            canvas.drawPanel(g, uiImages[0], 22, 80, 28, 28, 9135714, 0);
            g.drawImage(toolImages[GameState.slots[0].attack]
                        , 22 + (28 - toolImages[GameState.slots[0].attack].getWidth()
                                ) / 2,
                        80 + (28 - toolImages[GameState.slots[0].attack].getHeight()
                              ) / 2, 0);

            // 显示右手武器框
            canvas.drawPanel(g, uiImages[0], GameCanvas.screenWidth - 22 - 28, 80, 28, 28, 9135714, 0);
            g.drawImage(toolImages[GameState.slots[1].attack],
                        GameCanvas.screenWidth - 22 - 28 +
                        (28 - toolImages[GameState.slots[1].attack].getWidth()
                         ) / 2, 80 +
                        (28 - toolImages[GameState.slots[1].attack].getHeight(
                ))
                        / 2, 0);

            // 背包框
            int outerLeft = (GameCanvas.screenWidth - columns * 40) / 2;
            int outerTop = 175;
            // 绘滚动条
            if (GameState.items.size() > 16) {
                g.drawRegion(uiImages[0],
                             52, 0, 19, 20, 0,
                             GameCanvas.screenWidth - 30, outerTop, 0);
                for (int i = 0; i < 10; i++) {
                    g.drawRegion(uiImages[0],
                                 52, 12, 19, 8, 0,
                                 GameCanvas.screenWidth - 30, outerTop + 20 + i * 8, 0);
                }
                g.drawRegion(uiImages[0],
                             52, 0, 19, 20, 3,
                             GameCanvas.screenWidth - 30, outerTop + 100, 0);

                // 绘拖动块
                int tempDy = delay / rows * 86 / (GameState.items.size() / rows);
                g.drawRegion(uiImages[0],
                             37, 0, 9, 10, 0,
                             GameCanvas.screenWidth - 30 + 5, outerTop + 7 + tempDy, 0);
                g.drawRegion(uiImages[0],
                             37, 0, 9, 10, 3,
                             GameCanvas.screenWidth - 30 + 5, outerTop + 7 + 10 + tempDy, 0);
            }

            // 背包网格
            for (int x = 0; x < columns; x++) {
                for (int y = 0; y < rows; y++) {
                    canvas.drawPanel(g, uiImages[0],
                                     outerLeft + x * 40,
                                     outerTop + y * 30, 28, 28, 9135714, 0);
                }
            }

            // 背包剪裁
            int scrollOffset = columns * 30 * (delay / (columns * rows));
            GameState2 item = null;
            int itemIcolumn = 0;
            int itemIrow = 0;
            int iconX = 0;
            int iconY = 0;
            int popupY = 0;
            int popupFrame = 0;
            int popupX = 0;

            // Clips icons to the grid so scrolled-off rows stay hidden. The clip is restored
            // before the popup, so the popup can reach outside the grid.
            g.setClip(outerLeft, outerTop, 40 * columns, 30 * rows);

            for (int i = 0; i < GameState.items.size(); i++) {
                item = (GameState2) GameState.items.elementAt(i);
                // itemIcolumn first holds the grid row, i / columns. itemIrow becomes the x offset
                // (i % columns) * 40. With columns 4 and i = 6, this gives row 1 at x 80.
                itemIcolumn = i / columns;
                itemIrow = i * 40 - itemIcolumn * (columns * 40);
                // Converts the row into a y offset of 30 pixels per row, less the page scroll.
                itemIcolumn = itemIcolumn * 30 - scrollOffset;
                iconX = outerLeft +
                        (28 - toolImages[item.attack].getWidth()) / 2 + itemIrow;
                iconY = outerTop +
                        (28 -
                         toolImages[item.attack].getHeight()) / 2 +
                        itemIcolumn;

                if (delay == i) {
                    // Wraps the text once per selection. phase is the index of the longest line,
                    // which sets the popup width.
                    if (labels == null) {
                        clearCount = 0;
                        String s = item.label + "\n" +
                                          "数量：" + item.lives +
                                          "\n" + item.caption;
                        labels = GraphicsUtil.wrapText(s, GameCanvas.screenWidth - 80);
                        phase = longestIndex(labels);
                    }
                    // Places the popup four text lines plus 5 pixels above the selected cell.
                    popupY = outerTop + itemIcolumn - GraphicsUtil.getLineHeight() * 4 - 5;
                    popupFrame = delay % 4;
                    popupX = outerLeft + itemIrow;
                    if (coinCount == 1) {
                        canvas.drawPanel(g, uiImages[0],
                                         outerLeft + itemIrow,
                                         outerTop + itemIcolumn, 28, 28,
                                         10859394, 0);
                    }
                    g.drawImage(toolImages[item.attack], iconX, iconY, 0);
                } else {
                    g.drawImage(toolImages[item.attack], iconX, iconY, 0);
                }
            }

            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // The popup shows only while coinCount is 1, the same state that highlights the cell.
            if (coinCount == 1 && labels != null) {
                drawPopup(g, uiImages[4], popupX, popupY,
                          GraphicsUtil.getStringWidth(labels[phase]) + 14,
                          GraphicsUtil.getLineHeight() * 4, popupFrame * 14);
            }
        } else {
            // 内框
            canvas.drawFrame(g, uiImages[0], 0, 0,
                             GameCanvas.screenWidth, GameCanvas.screenHeight, 3949675, 1);
            g.setColor(3423326);
            g.fillRect(7, 60, 226, 130);

            // 信息框
            canvas.drawFrame(g, uiImages[0], 15, 210, GameCanvas.screenWidth - 30, 80,
                             12032894, 3);

            String[][] infoList = new String[][] {
                    {"曲直符", "润下符", "炎上符", "\u7a3c\u6a2f\u7b26", "从革符"
                    },
                    {"无限子弹，持续20秒", "移动速度提高50%，持续30秒", "对攻击自己的敌人造成5点伤害，持续30秒",
                    "免疫敌人的一切攻击，持续20秒", "攻击伤害提高50%，持续30秒"
                    }
            };

            int[][] infoImage = new int[][] {
                    {0, 0, 35, 34, 0, 0},
                    {35, 0, 35, 34, 0, 0},
                    {70, 0, 35, 34, 0, 0},
                    {105, 0, 35, 34, 0, 0},
                    {140, 0, 35, 34, 0, 0}};

            if (labels == null) {
                // GameState.points must be in 0..4 to index infoList.
                String s = infoList[0][GameState.points] + "\n" +
                                  infoList[1][GameState.points];
                labels = GraphicsUtil.wrapText(s, GameCanvas.screenWidth - 60);
            }
            if (labels != null) {
                GraphicsUtil.drawTextLines(g, labels, 40, 220, 0, 10, 10);
                // The symbol name begins the wrapped text, so drawing it again at the same origin
                // recolours it.
                GraphicsUtil.drawText(g,
                                      infoList[0][GameState.points],
                                      40, 220, 0, 11295172, 0);
            }

            // 绘制五行图像
            int imageLeftmargin = (GameCanvas.screenWidth >> 1) / 2;
            int imageTopmargin = 30;

            g.drawImage(uiImages[2], imageLeftmargin, imageTopmargin + 80, 0);  // 中央图像
            // Alternates 1 and 0 every two ticks, bobbing the image by one pixel.
            byte frame = (byte) (GameCanvas.frameTick / 2 % 2 == 0 ? 1 : 0);
            g.drawImage(uiImages[5], 105, 110 + frame, 0);

            // 五行符沿轨道排列
            for (int i = 0; i < infoImage.length; i++) {
                g.drawRegion(uiImages[3],
                             infoImage[i][0],
                             infoImage[i][1],
                             infoImage[i][2],
                             infoImage[i][3],
                             0,
                             102 + orbitX(orbitTable[i][1]) + infoImage[i][4],
                             70 + imageTopmargin + orbitY(orbitTable[i][1]) +
                             infoImage[i][5], 0);
            }
        }

        // 右下角按钮
        int btnX = GameCanvas.screenWidth - uiImages[1].getWidth();
        int btnY = GameCanvas.screenHeight - uiImages[1].getHeight();
        canvas.drawButton(g, uiImages[1], btnX, btnY, 1, 0,
                          16777215);

        // 背包按钮
        int btnRightX = 22;
        int btnY_4 = 7;
        int btnRightWidth = 67;
        int btnRightHeight = 24;

        canvas.drawPanel(g, uiImages[0], btnRightX, btnY_4, btnRightWidth,
                         btnRightHeight, 2186066, 0);

        // 五行符按钮
        int btnLeftHeight = 24;
        int btnLeftWidth = 67;
        int btnLeftY = 7;
        int btnLeftX = GameCanvas.screenWidth - 22 - btnLeftWidth;
        canvas.drawPanel(g, uiImages[0],
                         btnLeftX,
                         btnLeftY, btnLeftWidth, btnLeftHeight, 2186066, 0);

        int btnTxtY = btnLeftY + (btnLeftHeight - GraphicsUtil.getLineHeight()) / 2;
        int textColorWhite = 16777215;

        // The tab for the current view blinks and uses the highlight colour: the bag when busy is
        // false, the symbols when it is true.
        if (!busy) {
            int txtBagWidth = GraphicsUtil.getStringWidth("背包");
            int bagTxtX = btnRightX + (btnRightWidth - txtBagWidth) / 2 + blinkOffset;

            GraphicsUtil.drawText(g, "背包",
                                  bagTxtX,
                                  btnTxtY, 0,
                                  16776192, 0);

            int txtWujixinWidth = GraphicsUtil.getStringWidth("五行符");
            int wujixinTxtX = btnLeftX + (btnLeftWidth - txtWujixinWidth) / 2;

            GraphicsUtil.drawText(g, "五行符",
                                  wujixinTxtX,
                                  btnTxtY,
                                  0,
                                  textColorWhite,
                                  0);
        } else {
            int txtWujixinWidth = GraphicsUtil.getStringWidth("五行符");
            int wujixinTxtX = btnLeftX + (btnLeftWidth - txtWujixinWidth) / 2 +
                              blinkOffset;

            GraphicsUtil.drawText(g, "五行符",
                                  wujixinTxtX,
                                  btnTxtY,
                                  0,
                                  16776192,
                                  0);
            int txtBagWidth = GraphicsUtil.getStringWidth("背包");
            int bagTxtX = btnRightX + (btnRightWidth - txtBagWidth) / 2;

            GraphicsUtil.drawText(g, "背包",
                                  bagTxtX,
                                  btnTxtY, 0,
                                  textColorWhite,
                                  0);
        }

        // 左下角按钮
        switch (coinCount) {
            case 0: // '\0'
                canvas.drawButton(g, uiImages[1], 0,
                                  GameCanvas.screenHeight - uiImages[1].getHeight(),
                                  2, 0,
                                  16777215);
                break;

            default:
                break;
        }

        // Called once per paint, so the blink speed follows the frame rate.
        updateBlink();
    }

    /**
     * 按钮文字闪动
     */
    public void updateBlink() {
        // While coinCount is 1 the blink rests at 0. Otherwise the offset swings between -4 and 4
        // by one per call, a cycle of 16 calls.
        if (coinCount == 1) {
            blinkOffset = 0;
            blinkUp = true;
        } else if (blinkUp) {
            if (++blinkOffset == 4) {
                blinkUp = false;
            }
        } else if (--blinkOffset == -4) {
            blinkUp = true;
        }
    }

    /**
     * 找最长行
     */
    public int longestIndex(String[] s) {
        // s must hold at least one line. Returns the last line with the most characters, counted
        // in chars rather than pixels.
        int[] i = new int[s.length];

        for (int x = 0; x < s.length; x++) {
            i[x] = s[x].length();
        }
        int first = i[0];
        int total = first;
        int shortest = first;
        int longest = first;
        int index = first;

        for (int i2 = 1; i2 < i.length; i2++) {
            if (longest < i[i2]) {
                longest = i[i2];
            }

            if (shortest > i[i2]) {
                shortest = i[i2];
            }

            total += i[i2];
        }
        for (int i2 = 0; i2 < s.length; i2++) {
            if (s[i2].length() == longest) {
                index = i2;
            }
        }

        return index;
    }

    /**
     * 显示信息
     */
    public void setStatusText(String s) {
        GameCanvas.frameTick = 0;
        dialogOpen = true;
        statusText = s;
    }

    /**
     * 提示框
     */
    public void drawHint(Graphics g, Image image) {
        // The hint is wrapped only while altNames is null, so altNames must be reset for a new
        // statusText to appear.
        if (altNames == null) {
            hintScroll = 0;

            String s = statusText;
            altNames = GraphicsUtil.wrapText(s, GameCanvas.screenWidth - 100);
            healthPoints = longestIndex(altNames);
        }
        // This works out to 40, which centers a box screenWidth - 80 wide. The text is wrapped 20
        // pixels narrower than the box.
        int left = (GameCanvas.screenWidth - (GameCanvas.screenWidth - 80)) / 2;
        int top = (GameCanvas.screenHeight - 48) / 2;
        int width = GameCanvas.screenWidth - 80;
        int height = 48;
        canvas.drawPanel(g, image, left, top, width, height, 6710886, 0);
        if (altNames != null) {
            int k;
            // Beyond two lines, the text starts at the bottom of the box and hintScroll moves it
            // up. Otherwise it is centered vertically.
            if (altNames.length > 2) {
                k = top + height;
            } else {
                k = top + (height - GraphicsUtil.getCharsWidth(altNames.length)) / 2;
            }
            g.setClip(left + 2, top + 2, width - 4, height - 4);
            GraphicsUtil.drawTextLines(g, altNames,
                                       left +
                                       (width -
                                        GraphicsUtil.getStringWidth(altNames[healthPoints])) / 2,
                                       k - hintScroll, 0, 10, 2);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * 对话框
     */
    public void drawPopup(Graphics g, Image image, int anchorX, int top, int width, int height, int frameOffset) {
        int arrowX = anchorX + 3;
        // Centers the box on the 21-pixel arrow, then clamps it to the screen. The right clamp
        // runs first, so a box wider than the screen ends at x 0.
        int left = arrowX + (21 - width) / 2;
        if (left + width > GameCanvas.screenWidth) {
            left = GameCanvas.screenWidth - width;
        }
        if (left < 0) {
            left = 0;
        }
        g.setColor(12952441);
        g.fillRect(left + 5, top + 5, width - 10, height - 10);
        if (labels != null) {
            int textY;
            if (labels.length > 2) {
                textY = top + 15;
            } else {
                textY = top + 10;
            }
            g.setClip(left + 5, top + 5, width - 10, height - 10);
            GraphicsUtil.drawTextLines(g, labels, left + 8, textY - clearCount, 0, 10, 2);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // 上下边
        for (int i = 0; i < (width - 38) / 4 + 1; i++) {
            g.drawRegion(image, 19, 0, 4, 5, 0, left + 19 + i * 4, top, 0);
            g.drawRegion(image, 19, 0, 4, 5, 0, left + 19 + i * 4, top + height - 5, 0);
        }
        // 左右边
        for (int i = 0; i < (height - 34) / 4 + 1; i++) {
            g.drawRegion(image, 0, 17, 5, 4, 0, left, top + 17 + i * 4, 0);
            g.drawRegion(image, 0, 17, 5, 4, 0, left + width - 5, top + 17 + i * 4, 0);
        }
        // 四角与指示箭头
        g.drawRegion(image, 0, 0, 23, 21, 0, left, top, 0);
        // Transform 2 mirrors the corner for top-right, and 3 rotates it 180 degrees for
        // bottom-right. Transform 6 rotates it 270 degrees, turning the 23x21 piece into 21 wide
        // by 23 tall, hence the -23 at bottom-left.
        g.drawRegion(image, 0, 0, 23, 21, 2, left + width - 23, top, 0);
        g.drawRegion(image, 0, 0, 23, 21, 6, left, top + height - 23, 0);
        g.drawRegion(image, 0, 0, 23, 21, 3, left + width - 23, top + height - 21, 0);
        // The arrow starts on the bottom edge and hangs below the box.
        g.drawRegion(image, 23, 0, 21, 15, 0, arrowX, top + height - 5, 0);
    }

    public void handleInput() {
        // 描述文字滚动
        if (labels != null && labels.length > 2) {
            // Text longer than two lines scrolls 2 pixels per call. At the limit it restarts one
            // line below its origin, so it re-enters from the bottom. With 3 lines of 12 pixels
            // the limit is 52.
            if (clearCount < labels.length * GraphicsUtil.getLineHeight()
                    + labels.length * GraphicsUtil.getLineHeight() - 20) {
                clearCount += 2;
            } else {
                clearCount = -GraphicsUtil.getLineHeight();
            }
        }
        boolean pressed = GameCanvas.key4 || GameCanvas.keyLeft;
        if (pressed) {
            GameCanvas.clearKeys();
            // Left and right step through the list in order, crossing row ends, and stop at the
            // first and last item.
            if((GameState.items.size() > 0) && (delay > 0)) {
                delay--;
                // Clearing labels makes paintContents rebuild the popup text for the new selection
                // and restart its scroll at 0.
                labels = null;
            }
        }
        pressed = GameCanvas.key6 || GameCanvas.keyRight;
        if (pressed) {
            GameCanvas.clearKeys();
            if (delay < GameState.items.size() - 1) {
                delay++;
                labels = null;
            }
        }
        pressed = GameCanvas.key2 || GameCanvas.keyUp;
        if (pressed) {
            GameCanvas.clearKeys();
            int i = (delay / columns);
            int k_i = delay % columns;
            // Equals delay - columns. With columns 4, item 6 moves to item 2, while items 0..3
            // stay put.
            int target = k_i - columns + i * columns;
            if((GameState.items.size() > 0) && (target >= 0) && (delay > 0)) {
                delay = target;
                labels = null;
            }
        }
        pressed = GameCanvas.key8 || GameCanvas.keyDown;
        if (pressed) {
            GameCanvas.clearKeys();
            int i = (delay / columns);
            int k_i = delay % columns;

            // Equals delay + columns. The move is refused when no item exists that far down.
            int target = k_i + columns + i * columns;
            if (target < GameState.items.size()) {
                delay = target;
                labels = null;
            }
        }

        pressed = GameCanvas.key5 || GameCanvas.keyOk;
        if (pressed) {
            GameCanvas.clearKeys();
            // Equips first, then resets the player's action and reloads its sprite.
            inputHandled = true;
            equipItem(delay);
            if (!isAltMode())
                getPlayer().setAction(Fighter.MODE_STAND, -1);
            else
                getPlayer().setAction(Fighter.MODE_HIT, -1);
            getPlayer().loadSprite();
        }
    }

    /**
     * i must be a valid index into GameState.items, and both GameState.slots entries must be set,
     * because the outgoing item's damage is read.
     */
    public void equipItem(int i) {
        if (GameState.items.size() > 0) {
            GameState2 item = (GameState2) GameState.items.elementAt(i);
            if (item.experience == 0) {
                setStatusText("已装备");
                labels = null;
                switch (item.newCount) {
                    case 0: // '\0'
                        GameState.paused = true;
                        // Re-equipping the same item returns here, after the status text and
                        // paused flag are set but before lives is spent.
                        if (GameState.slots[0] == item)
                            return;
                        // Runs before the slot is overwritten, so it receives the damage of the
                        // item being taken off.
                        GameState.applyPickup(3, GameState.slots[0].damage, 1);
                        GameState.slots[0] = item;
                        item.lives--;
                        break;

                    case 1: // '\001'
                        GameState.paused = false;
                        if (GameState.slots[1] == item) {
                            return;
                        }
                        GameState.applyPickup(3, GameState.slots[1].damage, 1);
                        GameState.slots[1] = item;
                        item.lives--;
                        break;

                    default:
                        break;
                }
                if (item.lives <= 0) {
                    GameState.items.removeElementAt(i);

                    // After removal the old index lies past the end only when the last item was
                    // removed. Any other index now selects the item that moved up.
                    if (i == GameState.items.size()) {
                        delay = 0;
                    }
                }
            } else {
                setStatusText("无法装备");
            }
        }
    }

    /**
     * Copies each current angle into column 5 as that slot's home, so a new rotation counts its
     * steps from where the previous one stopped.
     */
    private void resetOrbit() {
        for (int i = 0; i < orbitTable.length; i++)
            orbitTable[i][5] = orbitTable[i][1];
    }

    /**
     * Multiplication binds before the shift, so this is (20 * cos) >> 10. Together with orbitY's
     * factor of 7, the orbit is an ellipse about 20:7, wider than tall.
     */
    private int orbitX(int i) {
        return 20 * MathUtil.cos(i) >> 10;
    }

    private int orbitY(int i) {
        return 7 * MathUtil.sin(i) >> 10;
    }

    /**
     * Every rotation start zeroes all slot cooldowns.
     */
    public void clearCounts() {
        for (int i = 0; i < GameState.slotCooldowns.length; i++)
            GameState.slotCooldowns[i] = 0;

    }

    private void handleRotation() {
        if (GameCanvas.keyLeft || GameCanvas.key4) {
            GameCanvas.clearKeys();
            // A new turn is accepted only while neither animation runs. The key is still cleared,
            // so a press during an animation is dropped rather than queued.
            if (!isChasing && !rotatingForward) {
                GameState.points--;

                // points cycles through 0..4, matching the five entries of infoList and
                // orbitTable.
                if (GameState.points < 0) {
                    GameState.points = 4;
                }
                labels = null;
                resetOrbit();
                rotatingForward = true;
                clearCounts();
            }
        }

        if (GameCanvas.keyRight || GameCanvas.key6) {
            GameCanvas.clearKeys();
            if (!isChasing && !rotatingForward) {
                GameState.points++;

                if (GameState.points > 4) {
                    GameState.points = 0;
                }
                labels = null;
                resetOrbit();
                isChasing = true;
                clearCounts();
            }
        }

        // Both animations take five steps for every slot: each slot moves 60 or 90 degrees in
        // steps of 12 or 18, and the end test fires on the sixth call.
        int i;
        if (isChasing) {
            for (i = 0; i < orbitTable.length; i++) {
                // Chasing moves every slot back to the previous home angle. The slot resting at 30
                // goes 30, 12, -6, -24, -42, -60 and then jumps to 300.
                if (orbitTable[i][5] == 30) {
                    if (orbitTable[i][1] > -60) {
                        orbitTable[i][1] -= 18;
                    } else {
                        orbitTable[i][1] = 300;
                    }
                }

                if (orbitTable[i][5] == 90 && orbitTable[i][1] > 30) {
                    orbitTable[i][1] -= 12;

                }

                if (orbitTable[i][5] == 150 && orbitTable[i][1] > 90) {
                    orbitTable[i][1] -= 12;
                }

                if (orbitTable[i][5] == 240 && orbitTable[i][1] > 150) {
                    orbitTable[i][1] -= 18;
                }

                // Only the slot resting at 300 ends the chase, on the call after it reaches 240.
                if (orbitTable[i][5] == 300) {
                    if (orbitTable[i][1] > 240) {
                        orbitTable[i][1] -= 12;
                    } else {
                        isChasing = false;
                    }
                }
            }
        }

        if (rotatingForward) {
            for (i = 0; i < orbitTable.length; i++) {
                if (orbitTable[i][5] == 30 && orbitTable[i][1] < 90) {
                    orbitTable[i][1] += 12;
                }

                if (orbitTable[i][5] == 90 && orbitTable[i][1] < 150) {
                    orbitTable[i][1] += 12;
                }

                if (orbitTable[i][5] == 150 && orbitTable[i][1] < 240) {
                    orbitTable[i][1] += 18;
                }

                if (orbitTable[i][5] == 240 && orbitTable[i][1] < 300) {
                    orbitTable[i][1] += 12;
                }

                // Forward rotation ends when the slot resting at 300 reaches 390, which is 30 plus
                // a full turn. It is then stored as 30, so every home angle stays in {30, 90, 150,
                // 240, 300}.
                if (orbitTable[i][5] == 300) {
                    if (orbitTable[i][1] < 390) {
                        orbitTable[i][1] += 18;
                    } else {
                        orbitTable[i][1] = 30;
                        rotatingForward = false;
                    }
                }
            }
        }
    }

    public void paintOverlay(Graphics g) {}

    public void releaseResources() {}
}
