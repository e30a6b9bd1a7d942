/*
 * Runs the game on a MIDP canvas: the constructor sizes the screen, restores saved progress from
 * the record store, prepares the loading screen and starts a thread that each frame shows either
 * that screen or this canvas. frame and paint both lock the canvas, so the scene is never updated
 * and painted at once, and the tests take the same lock while they change game state. Key events
 * only set static flags, which the scene and the menu read during frame. A level change asked for
 * by the scene waits in request until the frame's update ends, and loadLevel then drops the scene
 * and hands the screen to the loading canvas. saveGame and loadGame share one fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen game canvas. Its own thread runs one frame every SplashCanvas.frameDelayMs: the
 * scene's updateMode, then its paint. Levels load through the SplashCanvas, which builds the scene
 * on its thread; the canvas takes the screen back once loading is done and the scene exists.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Set once in the constructor from the full-screen canvas size; the menu layout in paint is
     * computed from them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Counts the frames run by frame, whether or not that frame's update threw.
     */
    public static int frameTick;
    /**
     * While true, run neither switches screens nor runs frames, but keeps sleeping one frame delay
     * per turn.
     */
    public static boolean paused;

    // Held keys: set on press, cleared on release and by clearKeys.
    public static boolean keyLeft, keyRight, keyUp, keyDown, keyLeftAlt, keyRightAlt, keyUpAlt;
    /**
     * Number-key flags; in setKey, keys 2, 4, 5, 6 and 1 also set the matching alt, fire or item
     * flag.
     */
    public static boolean key1, key2, key4, key5, key6, key8;
    public static boolean keyFire, keyOk, keyFireAlt, keySwitch, keyItem, keySoft, keySelect, keyAny;
    // No key sets it.
    public static boolean keySpawn;

    public GameScene scene;
    public boolean tutorialFinished;
    public boolean searchTutorialFinished;
    /**
     * Best star rating per level: 5 chapters of 10 levels, indexed by chapter and chapterLevel,
     * which covers levels 1 to 50.
     */
    public int[][] levelStars = new int[5][10];
    public int score;
    /**
     * Derived from GameState.level only in loadLevel: level 23 gives chapter 2 and chapterLevel 2,
     * level 10 gives chapter 0 and chapterLevel 9.
     */
    public int chapter;
    public int chapterLevel;
    public boolean bonusEnabled = true;
    public boolean longDelay;
    public boolean returnPending;
    public TransitionEffect transitionEffect = new TransitionEffect();

    /**
     * Record store that holds a single save; record 1 is the one read and overwritten.
     */
    private static final String STORE = "MIDgame";
    private final Display display;
    private final SplashCanvas splash;
    // A level change asked for by the scene: 3 plays the level again, 16 goes to the next one.
    private int request;
    /**
     * The tutorial flags as last saved or loaded; frame saves whenever the live flags differ from
     * these.
     */
    private boolean savedTutorialFinished;
    private boolean savedSearchTutorialFinished;
    // The left soft key's menu over the stopped game: the highlighted entry, -1 while it is closed.
    private int menuEntry = -1;
    /**
     * Entry 0 opens the promotion link and entry 1 exits, as chosen in updateMenu.
     */
    private static final String[] MENU = {"更多游戏", "退出游戏"};

    public GameCanvas(MIDgame midlet) {
        display = Display.getDisplay(midlet);
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Restores GameState.level before loadLevel reads it; the splash must exist before
        // loadLevel writes its fields, and the thread starts last so that run finds both in place.
        loadGame();
        splash = new SplashCanvas(this);
        splash.setFullScreenMode(true);
        loadLevel();
        new Thread(this).start();
    }

    public void run() {
        // The loop ends once MIDgame.instance is null.
        while (MIDgame.instance != null) {
            long start = System.currentTimeMillis();
            if (!paused) {
                // The canvas is shown only when loading has finished and a scene exists; otherwise
                // the loading canvas stays current.
                Displayable shown = splash.loading || scene == null ? (Displayable) splash : this;
                // setCurrent is called only when the screen changes, not every frame.
                if (display.getCurrent() != shown) {
                    display.setCurrent(shown);
                }
                if (shown == this) {
                    frame();
                    repaint();
                    // serviceRepaints waits for the pending paint, so each frame is drawn before
                    // the thread sleeps.
                    serviceRepaints();
                }
            }
            // Sleeps what is left of the frame delay: with a 5 ms delay and a 2 ms frame it sleeps
            // 3 ms, and a frame longer than the delay still sleeps 1 ms.
            long rest = SplashCanvas.frameDelayMs - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    synchronized void frame() {
        // As on the loading thread, an exception is printed: it ends this frame's update only.
        try {
            // In mode 2, the running level, the left soft key opens the menu; clearing the keys
            // keeps keys still held from acting in the menu.
            if (menuEntry < 0 && scene.mode == 2 && keySelect) {
                clearKeys();
                menuEntry = 0;
            }
            // While the menu is open the scene is not updated, so the game stands still behind it.
            if (menuEntry < 0) {
                scene.updateMode();
            } else {
                updateMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tutorialFinished != savedTutorialFinished || searchTutorialFinished != savedSearchTutorialFinished) {
            saveGame();
        }
        // Done after the update, so the scene finishes its frame before loadLevel drops it.
        if (request != 0) {
            loadLevel();
        }
        frameTick++;
    }

    protected synchronized void paint(Graphics g) {
        // scene is null while a level loads.
        if (scene != null) {
            scene.paint(g);
        }
        if (menuEntry >= 0) {
            // The menu box sits 50 pixels in from each side and spans y 100 to 190; on a
            // 240-pixel-wide screen it is 140 wide.
            drawFrame(g, scene.uiImages[0], 50, 100, screenWidth - 100, 90, 0x3C446B, 3);
            for (int i = 0; i < MENU.length; i++) {
                // Entries are 24 pixels high and 35 apart from y 115, so the second ends at y 174
                // inside the box; each text is centred, the highlighted one in its own colour.
                drawPanel(g, scene.uiImages[0], 70, 115 + i * 35, screenWidth - 140, 24, 2186066, 0);
                GraphicsUtil.drawColoredText(g, MENU[i], (screenWidth - GraphicsUtil.getStringWidth(MENU[i])) / 2,
                        115 + i * 35 + (24 - GraphicsUtil.getLineHeight()) / 2, 0, i == menuEntry ? 16776192 : 16777215, 0);
            }
            // Label 1 draws the back button in the bottom right corner, for the soft key that
            // closes the menu.
            Image button = scene.map.uiImages[2];
            drawButton(g, button, screenWidth - button.getWidth(), screenHeight - button.getHeight(), 1, 0, 16777215);
        }
    }

    /**
     * Up or 2 and down or 8 move the highlight, 5 or OK chooses, the right soft key goes back to
     * play.
     */
    private void updateMenu() throws MIDletStateChangeException {
        // With two entries, up and down are absolute choices with no wrap; in one frame, up wins
        // over down, back and fire because of the else-if order.
        if (keyUp || keyUpAlt) {
            menuEntry = 0;
        } else if (keyDown || key8) {
            menuEntry = 1;
        } else if (keySoft) {
            // Cleared so the held keys are not seen by the scene on the next frame.
            clearKeys();
            menuEntry = -1;
        } else if (keyFire || keyFireAlt) {
            clearKeys();
            if (menuEntry == 0) {
                MIDgame.instance.openPromotionUrl();
            } else {
                MIDgame.exitApp();
            }
        }
    }

    protected void showNotify() {
        // MIDP calls this when the canvas becomes visible, which ends a pause set by pauseGame.
        paused = false;
    }

    /**
     * Stops the game and the loading until the canvas is shown again.
     */
    public static void pauseGame() {
        paused = true;
    }

    private void loadLevel() {
        // Cleared first so the next frame does not load the level again.
        request = 0;
        chapter = (GameState.level - 1) / 10;
        chapterLevel = (GameState.level - 1) % 10;
        // Every level, replayed or new, starts with full health.
        GameState.health = GameState.maxHealth;
        // Picks a random story for the loading screen; clearing wrappedText makes the splash wrap
        // it anew.
        splash.storyIndex = GraphicsUtil.randomInt(0, splash.storyTexts[0].length - 1);
        splash.wrappedText = null;
        splash.loadProgress = 0;
        // With scene null and loading set, run shows the splash, which builds the next scene; the
        // canvas comes back once both have changed.
        scene = null;
        splash.loading = true;
    }

    /**
     * A lost level has faded out: it is played again after the scene's update.
     */
    public void changeState(int state) {
        // The tests' Game.load uses state 3 to reload a level.
        request = state;
    }

    /**
     * A cleared level has faded out: GameState.level moves on (at most 50) at once, so that the
     * save that follows holds it, and the next level loads after the scene's update.
     */
    public void finishLevel(int state) {
        // The request check stops a second call before the reload from moving the level twice; at
        // level 50 the level stays and level 50 loads again.
        if (request == 0 && GameState.level < 50) {
            GameState.level++;
        }
        request = state;
    }

    /**
     * Keeps the best rating of the current level.
     */
    public void unlockLevel(int stars) {
        // chapter and chapterLevel change only in loadLevel, so even after finishLevel has raised
        // GameState.level this still rates the level just played.
        if (levelStars[chapter][chapterLevel] < stars) {
            levelStars[chapter][chapterLevel] = stars;
        }
    }

    public void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Read back in the same order by loadGame: level, score, 50 star ratings, money, ammo,
            // two slot values, unlockedCount, four int arrays, three counters, two tutorial flags,
            // then an item count followed by a damage and quantity pair per item. No array length
            // is stored, so the arrays must keep their sizes between save and load.
            out.writeInt(GameState.level);
            out.writeInt(score);
            for (int i = 0; i < levelStars.length; i++) {
                writeInts(out, levelStars[i]);
            }
            out.writeInt(GameState.money);
            out.writeInt(GameState.ammo);
            // loadGame reads these two slot damage values back as the club and slingshot ids.
            out.writeInt(GameState.slots[0].damage);
            out.writeInt(GameState.slots[1].damage);
            out.writeInt(GameState.unlockedCount);
            writeInts(out, GameState.unlockedAchievements);
            writeInts(out, GameState.thresholdsA);
            writeInts(out, GameState.gemsLeft);
            writeInts(out, GameState.thresholdsC);
            out.writeInt(GameState.bountyHousesSearched);
            out.writeInt(GameState.zombiesKilled);
            out.writeInt(GameState.chestsOpened);
            out.writeBoolean(tutorialFinished);
            out.writeBoolean(searchTutorialFinished);
            out.writeInt(GameState.items.size());
            for (int i = 0; i < GameState.items.size(); i++) {
                GameState2 item = (GameState2) GameState.items.elementAt(i);
                out.writeInt(item.damage);
                out.writeInt(item.quantity);
            }
            byte[] data = bytes.toByteArray();
            // Created if absent; the first save adds the record, which a new store numbers 1, and
            // later saves overwrite record 1.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            // Updated only after a successful write, so a failed save is tried again on the next
            // frame.
            savedTutorialFinished = tutorialFinished;
            savedSearchTutorialFinished = searchTutorialFinished;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new game at level 1, then takes over the saved progress if there is one.
     */
    void loadGame() {
        // These new-game defaults stay in force when the store or its record cannot be opened.
        GameState.reset();
        GameState.loadItems();
        byte[] data;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            data = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }
        // A read that runs out midway keeps the fields read so far and leaves the rest at their
        // defaults.
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            GameState.level = in.readInt();
            score = in.readInt();
            for (int i = 0; i < levelStars.length; i++) {
                readInts(in, levelStars[i]);
            }
            GameState.money = in.readInt();
            GameState.ammo = in.readInt();
            GameState.clubId = in.readInt();
            GameState.slingshotId = in.readInt();
            // The weapons are rebuilt from templates by id rather than read field by field.
            GameState.slots[0] = GameState.template(GameState.clubId);
            GameState.slots[1] = GameState.template(GameState.slingshotId);
            GameState.unlockedCount = in.readInt();
            readInts(in, GameState.unlockedAchievements);
            readInts(in, GameState.thresholdsA);
            readInts(in, GameState.gemsLeft);
            readInts(in, GameState.thresholdsC);
            GameState.bountyHousesSearched = in.readInt();
            GameState.zombiesKilled = in.readInt();
            GameState.chestsOpened = in.readInt();
            // Both the live and the saved copies are set, so frame does not save again right after
            // loading.
            savedTutorialFinished = tutorialFinished = in.readBoolean();
            savedSearchTutorialFinished = searchTutorialFinished = in.readBoolean();
            // Each item is rebuilt from its template by id, given its saved quantity and appended
            // to GameState.items.
            for (int i = in.readInt(); i > 0; i--) {
                GameState2 item = GameState.template(in.readInt());
                item.quantity = in.readInt();
                GameState.items.addElement(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes exactly values.length ints with no length prefix; readInts reads back by the same
     * length.
     */
    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    protected void keyPressed(int keyCode) {
        setKey(keyCode, true);
        // Copied because the game thread can set scene to null in loadLevel between the check and
        // the call.
        GameScene current = scene;
        if (current != null) {
            current.recordKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean down) {
        // Number and soft keys return here, so they set only their own flags and never go through
        // getGameAction.
        switch (keyCode) {
            case KEY_NUM4:
                key4 = keyLeftAlt = down;
                return;
            case KEY_NUM6:
                key6 = keyRightAlt = down;
                return;
            case KEY_NUM2:
                key2 = keyUpAlt = down;
                return;
            case KEY_NUM8:
                // Key 8 has no alt flag; updateMenu reads key8 directly.
                key8 = down;
                return;
            case KEY_NUM5:
                key5 = keyFireAlt = down;
                return;
            case KEY_NUM0:
                keySwitch = down;
                return;
            case KEY_NUM1:
                key1 = keyItem = down;
                return;
            case GraphicsUtil.SOFT_RIGHT_KEY:
            case GraphicsUtil.KEY_MENU:
                keySoft = down;
                return;
            case GraphicsUtil.SOFT_LEFT_KEY:
            case GraphicsUtil.KEY_BACK:
                keySelect = down;
                return;
        }
        int action = 0;
        // An invalid key code throws; action then stays 0, which is no game action, so keyAny is
        // set.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case LEFT:
                keyLeft = down;
                break;
            case RIGHT:
                keyRight = down;
                break;
            case UP:
                keyUp = down;
                break;
            case DOWN:
                keyDown = down;
                break;
            case FIRE:
                keyFire = keyOk = down;
                break;
            default:
                // Covers game keys A to D and any code without a game action.
                keyAny = down;
        }
    }

    public static void clearKeys() {
        // keySpawn is not cleared. A key still held stays false after this until it is pressed
        // again, since only a press sets it.
        keyLeft = keyRight = keyUp = keyDown = keyLeftAlt = keyRightAlt = keyUpAlt = false;
        key1 = key2 = key4 = key5 = key6 = key8 = false;
        keyFire = keyOk = keyFireAlt = keySwitch = keyItem = keySoft = keySelect = keyAny = false;
    }

    /**
     * A small filled box with a dark border; the image is not drawn.
     */
    public void drawPanel(Graphics g, Image img, int x, int y, int w, int h, int colour, int style) {
        g.setColor(colour);
        g.fillRect(x, y, w, h);
        g.setColor(0x000000);
        // w - 1 and h - 1 keep the outline inside the filled area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * A large filled area with a light border, style pixels thick.
     */
    public void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int colour, int style) {
        g.setColor(colour);
        g.fillRect(x, y, w, h);
        g.setColor(0xC0C0C0);
        // Each ring is one pixel further in: with w 140 and style 3 the rings are 140, 138 and 136
        // pixels wide.
        for (int i = 0; i < style; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    /**
     * A soft-key button: label 1 is the right key's "返回", 2 the left key's "确定".
     */
    public void drawButton(Graphics g, Image img, int x, int y, int label, int align, int colour) {
        // Any label other than 1 draws the second text.
        String text = label == 1 ? "返回" : "确定";
        // Anchor 0 means TOP | LEFT in MIDP; the text is centred over the image.
        g.drawImage(img, x, y, 0);
        GraphicsUtil.drawColoredText(g, text, x + (img.getWidth() - GraphicsUtil.getStringWidth(text)) / 2,
                y + (img.getHeight() - GraphicsUtil.getLineHeight()) / 2, 0, colour, 0);
    }
}
