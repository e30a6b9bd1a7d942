import java.util.Vector;
import javax.microedition.lcdui.Image;
import app.sprite.Bitmap;
import app.sprite.SpriteData;

/**
 * Holds one level's state. It reads its per-level tables by GameState.level, loads sprite sets for
 * that level and keeps the sprite and effect lists.
 */
public class GameScene {
    GameCanvas game;
    private int currentIndex = -1;
    public int mode = -1;
    private final int idleSlot = 0;
    private final int walkSlot = 1;
    public final int attackSlot = 2;
    private final int hitSlot = 4;
    private final int jumpSlot = 3;
    private final int deadSlot = 5;
    private final int castSlot = 6;
    private final int guardSlot = 7;
    private final int itemSlot = 8;
    private final int specialSlot = 9;
    public Image[] uiImages;
    public Image[] toolImages;
    public String[] labels;
    public String[] altNames;
    static final byte MODE_NORMAL = 0;
    static final byte MODE_FAST = 1;
    static final byte MODE_SLOW = 2;
    static final byte DEFAULT_SPEED = 3;
    public Image frameImage;
    public int frameCount = 0;
    public int bonusRoll = 0;
    public boolean finished;
    public boolean succeeded;
    public int goalMode;
    public int goalCount;
    public int progress = 0;
    public int extraProgress = 0;
    public boolean goalFlag = false;
    public int goalTick;
    public Image sealImage;
    public Image arrowImage;
    public Image backgroundImage;
    public Image potionImage;
    public boolean potionShown;
    public boolean potionTaken;
    public int stepCount;
    public int timeLimitIndex;
    public int levelType = 0;
    public int currentValue;
    public int quota;
    public int remaining;
    public int dropCount;
    public int collected;
    public int taskIndex;
    public boolean taskDone;
    public boolean markerShown;
    public Image markerImage;
    public boolean markerActive;
    /**
     * Indexed directly by GameState.level, so the level must be 0 to 50 (51 entries). The value
     * picks the set-up branch in the constructor.
     */
    public int[] levelTypes = new int[]{0, 0, 2, 3, 4, 0, 2, 3, 4, 1, 2, 3, 4, 0, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2,
            3, 4, 0, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 0, 2, 3, 4, 1, 1};
    /**
     * Rows are keyed by level in column 0. The constructor keeps the index of the matching row; if
     * no row matches, taskIndex keeps its previous value.
     */
    public int[][] taskTable = new int[][]{{9, 5, 31, 0}, {17, 4, 45, 0}, {21, 4, 57, 0}, {25, 17, 33, 0}, {29, 3, 69, 0}, {37, 3, 72, 0},
            {41, 5, 88, 0}, {49, 5, 100, 0}, {50, 17, 100, 0}};
    /**
     * Pairs of {level, seal goal}. A type-0 level with no row leaves sealGoal unchanged.
     */
    public int[][] sealTable = new int[][]{{1, 6}, {5, 30}, {13, 72}, {33, 86}, {45, 112}};
    /**
     * Pairs of {level, seconds}. The constructor turns seconds into milliseconds, so {10, 60}
     * gives a 60000 ms timer. Only listed levels get a timer here.
     */
    public int[][] timeLimits = new int[][]{{2, 30}, {6, 30}, {10, 60}, {14, 60}, {18, 90}, {22, 90}, {26, 120}, {30, 120}, {34, 150},
            {38, 150}, {42, 180}, {46, 180}};
    /**
     * Pairs of {level, quota}. The matching value seeds both quota and remaining.
     */
    public int[][] quotaTable = new int[][]{{4, 4}, {8, 6}, {12, 8}, {16, 10}, {20, 12}, {24, 14}, {28, 16}, {32, 18}, {36, 20}, {40, 22},
            {44, 24}, {48, 30}};
    /**
     * One row per level (51 rows, like levelTypes). Each row lists enemy type ids 0 to 6 whose
     * sprites loadResources loads.
     */
    public int[][] enemyTable = new int[][]{{0}, {3}, {2}, {1}, {1, 2}, {2, 3}, {1, 3}, {4, 2}, {5, 3}, {1, 2, 3}, {0, 1}, {4}, {5},
            {6}, {1, 5}, {2, 6}, {4, 6}, {1, 2, 3}, {4, 2, 3}, {4, 5, 3}, {0, 2}, {4, 5}, {5, 6}, {4, 6}, {4, 5, 6},
            {0, 6}, {1, 2, 3}, {1, 5, 6}, {1, 5, 3}, {1, 2, 6}, {0, 3}, {1, 2, 3}, {4, 5, 6}, {0, 1}, {4, 2, 3},
            {0, 2}, {4, 5, 3}, {0, 3}, {1, 5, 6}, {1, 2, 6}, {0, 4}, {4, 5, 6}, {0, 4}, {1, 2, 3}, {0, 5},
            {1, 2, 3}, {0, 6}, {4, 5, 6}, {0, 2}, {4, 5, 3}, {0, 5}};
    int sealGoal;
    public MapRenderer config;
    public Fighter[] sprites2;
    public SpriteData[] spriteSets;
    public Bitmap moveFrame;
    public Bitmap[] tyFrames;
    public Image overlayImage;
    public Vector sprites;
    public Vector effects;
    /**
     * Ground row in tiles. Bonus units spawn at groundRow * 16, which is 256 pixels for 16.
     */
    public int groundRow = 16;
    public int scrollX;
    public int scrollY;
    int shake = 43;
    int enemyTier = 1;
    int spawnCount = 0;
    public CountdownTimer animator;
    public CountdownTimer spawnTimer;
    public boolean active = true;
    public int waveIndex = 0;
    int[][] waveTable = new int[][]{{0, 4, 8, 12, 16, 20, 24, 28, 32}, {0, 0, 0, 0, 0, 0, 0, 0, 0}};
    public int fadeOffset = 50;
    public int fadeStep = 0;
    int fadeDirection = 1;
    public int[][] spawnPoints;
    public boolean blinking = false;
    public boolean blinkVisible = false;
    public int blinkTimer = 0;
    public int blinkCount = 0;
    int gridCols = 4;
    int gridRows = 4;
    public int gridSelection;
    boolean gridOpen;
    public boolean menuOpen;
    public int menuIndex;
    public int menuOffset = 0;
    public String message;
    public int messageIndex = 0;
    public int messageTimer = 0;
    public boolean messageShown;
    private boolean locked;
    private boolean rotatingForward;
    static int[][] orbitTable = {{0, 30, -5, 0, 30, 30}, {1, 90, 0, 0, 90, 90}, {2, 150, 0, 5, 150, 150},
            {3, 240, 0, 5, 240, 240}, {4, 300, 0, 5, 300, 300}};
    public int orbitIndex;
    int tileWidth = 16;
    int tileHeight = 16;
    private int finalValue;
    private int levelSeed;
    boolean hintShown;
    public CountdownTimer hintTimer;
    public int delayTime;
    public String[] tutorialTexts = new String[]{"\u4eba\u5012\u9709\u4e86\u559d\u53e3\u6c34\u90fd\u585e\u7259\uff0c\u60f3\u4e0d\u5230\u6211\u521a\u6df7\u5230\u4e94\u884c\u9053\u957f\uff0c\u5c31\u88ab\u6d3e\u5230\u8fd9\u91cc\u6253\u50f5\u5c38\uff0c\u771f\u662f\u6666\u6c14\uff01\u5148\u719f\u6089\u4e0b\u64cd\u4f5c\u5427\uff0c\u7701\u5f97\u9003\u8dd1\u7684\u65f6\u5019\u624b\u5fd9\u811a\u4e71\uff01\u65b9\u5411\u952e\u5de6\u3001\u53f3\u6216\u6570\u5b57\u952e4\u30016\u63a7\u5236\u79fb\u52a8\u3002",
            "\u554a\u5440\u5440\uff01\u8be5\u6b7b\u554a\uff01\u6765\u4e86\u4e00\u4e2a\u50f5\u5c38\uff01\u6ca1\u529e\u6cd5\uff0c\u786c\u7740\u5934\u76ae\u4e0a\u5427\uff0c\u5148\u625b\u8fc7\u53bb\u518d\u8bf4\uff01\u786e\u8ba4\u952e\u62165\u952e\u8fdb\u884c\u653b\u51fb\u3002",
            "\u770b\u6765\u8fd9\u4e2a\u50f5\u5c38\u8fd8\u7ec3\u8fc7\u94c1\u5e03\u886b\uff0c\u79bb\u6211\u8fd9\u4e48\u8fd1\uff0c\u5f39\u5f13\u6d3e\u4e0d\u4e0a\u7528\u573a\u4e86\u3002\u8fd8\u597d\u6211\u53e6\u6709\u6cd5\u5b9d\uff0c\u70b9\u51fb\u6570\u5b57\u952e0\u5207\u6362\u6b66\u5668\u3002\u5403\u6211\u4e00\u72fc\u7259\u68d2\uff01",
            "\u5c0f\u6837\u513f\uff0c\u5c31\u8fd9\u70b9\u9053\u884c\u8fd8\u6562\u8ddf\u6211\u6597\uff01\u6211\u8fd8\u662f\u5f88\u5f3a\u7684\u561b~\u54c8\u54c8\uff0c\u80fd\u91cf\u6ee1\u4e86\uff0c\u6211\u8981\u53d8\u6210\u8d85\u7ea7\u8d5b\u4e9a\u4eba\u4e86\uff01\u4ec0\u4e48\uff1f\u4f60\u95ee\u6211\u80fd\u91cf\u662f\u4ec0\u4e48\uff1f\u563f\u563f\uff0c\u522b\u5c0f\u770b\u4e86\u6211\u8001\u9053\uff0c\u8fd9\u53ef\u662f\u6211\u7684\u72ec\u95e8\u7edd\u5b66\u2014\u4e94\u884c\u7b26\u3002\u9996\u5148\u6253\u6b7b\u50f5\u5c38\uff0c\u7136\u540e\u6211\u7684\u5b9d\u846b\u82a6\u5c31\u80fd\u5438\u6536\u5b83\u4eec\u7684\u7b26\u7075\uff0c\u6536\u96c6\u6ee1\u4e86\u70b9\u51fb\u6570\u5b57\u952e1\u8fdb\u884c\u91ca\u653e\uff0c\u5c31\u80fd\u83b7\u5f97\u5f3a\u5927\u7684\u6548\u679c\uff01\u4e00\u5171\u6709\u4e94\u79cd\u7279\u6b8a\u6548\u679c\uff0c\u53ef\u4ee5\u70b9\u51fb\u53f3\u8f6f\u952e\uff0c\u5728\u80cc\u5305\u7684\u4e94\u884c\u7b26\u754c\u9762\u4e2d\u8fdb\u884c\u8bbe\u7f6e\u3002",
            "\u554a\u54c8\u54c8\uff0c\u6211\u73b0\u5728\u662f\u8d85\u7ea7\u8001\u9053\uff01\u5466\u5466\u5466\uff0c\u5207\u514b\u95f9~\u54a6\uff1f\uff01\u524d\u9762\u6709\u4e2a\u724c\u5b50\uff0c\u8d70\u8fc7\u53bb\u770b\u770b\u3002",
            "\u5662\uff0c\u8fd9\u662f\u4eba\u4eec\u8d34\u51fa\u7684\u60ac\u8d4f\u544a\u793a\uff0c\u7ecf\u8fc7\u8fd9\u91cc\u5c31\u53ef\u4ee5\u81ea\u52a8\u9886\u53d6\uff0c\u5b8c\u6210\u7684\u8bdd\u4f1a\u6709\u5956\u52b1\u54e6~",
            "\u6700\u8fd1\u50f5\u5c38\u628a\u8fd9\u91cc\u641e\u7684\u4eba\u5fc3\u60f6\u60f6\uff0c\u6751\u6c11\u90fd\u9003\u8d70\u4e86\uff0c\u7559\u4e0b\u4e86\u4e00\u5ea7\u5ea7\u7a7a\u623f\u5b50\u3002\u6211\u8001\u9053\u867d\u7136\u4e0d\u7f3a\u94f6\u5b50\uff0c\u4f46\u662f\u773c\u5df4\u5df4\u770b\u7740\u4eba\u6c11\u8d22\u4ea7\u6d6a\u8d39\u5728\u50f5\u5c38\u624b\u4e2d\uff0c\u8fd9\u662f\u62e5\u6709\u5341\u8db3\u6b63\u4e49\u611f\u7684\u6211\u6240\u4e0d\u80fd\u5bb9\u5fcd\u7684\uff01\u4e00\u4e2a\u5b57--\u641c\uff01\u70b9\u51fb\u5bfc\u822a\u952e\u4e0a\u6216\u6570\u5b57\u952e2\u8fdb\u5165\u6216\u79bb\u5f00\u623f\u95f4\u3002",
            "\u554a\u54c8\u54c8\uff0c\u641c\u5230\u597d\u4e1c\u897f\u7684\u611f\u89c9\u771f\u4e0d\u9519\u554a\uff01\u554a\uff01\u90a3\u8fb9\u6765\u4e86\u4e24\u4e2a\u50f5\u5c38\uff01\uff01\uff01",
            "\u53ef\u6076\u7684\u50f5\u5c38\uff0c\u62a2\u5b8c\u4e1c\u897f\u7adf\u7136\u8fd8\u8981\u9501\u95e8\uff0c\u8fd9\u4e0d\u5f71\u54cd\u6211\u8001\u9053\u7684\u5de5\u4f5c\u6548\u7387\u4e48\uff1f\uff01\u54a6\uff1f\u524d\u9762\u5730\u4e0a\u597d\u50cf\u6709\u4ec0\u4e48\u4e1c\u897f\uff1f\u8fc7\u53bb\u77a7\u77a7\u2026\u2026",
            "\u54c8\u54c8\uff0c\u8fd9\u662f\u4e00\u628a\u94a5\u5319\uff01\u80af\u5b9a\u662f\u50f5\u5c38\u4eec\u7559\u4e0b\u7684\uff0c\u6709\u4e86\u5b83\u5c31\u80fd\u6253\u5f00\u9501\u7740\u7684\u5927\u95e8\u4e86\uff01"};
    int tutorialIndex = 0;
    public String[] tutorialLines = null;
    int lineIndex = 0;
    int lineOffset = 0;
    public boolean tutorialActive = false;
    public boolean tutorialPaused = false;
    public int tutorialStep;
    int tutorialTick = 0;
    boolean tutorialDone;
    public Vector pendingItems = new Vector();
    private final int keyDelay = 500;
    // key codes of the digit keys 1 to 9
    private final int keyNum1 = 49;
    private final int keyNum2 = 50;
    private final int keyNum3 = 51;
    private final int keyNum4 = 52;
    private final int keyNum5 = 53;
    private final int keyNum6 = 54;
    private final int keyNum7 = 55;
    private final int keyNum8 = 56;
    private final int keyNum9 = 57;
    private final int comboFirst = 0;
    private final int comboSecond = 1;
    private final int comboThird = 2;
    /**
     * Key codes from the table above: 53 is key 5, 54 is key 6 and 56 is key 8. The combos are
     * 5-5-5, 6-6 and 8-8.
     */
    private int[][] keyCombos = new int[][]{{53, 53, 53}, {54, 54}, {56, 56}};
    private long lastKeyTime = 0L;

    /**
     * GameCanvas must already be set up, because its bonus and delay flags are read here.
     * GameState.level must be in range for levelTypes.
     */
    public GameScene(GameCanvas game) {
        GraphicsUtil.initSinTable();
        this.game = game;
        // bonusRoll is the number of bonus units loadResources spawns. It stays within 0 to 3
        // because it indexes the three-entry start tables.
        if (this.game.bonusEnabled) {
            bonusRoll = GraphicsUtil.randomInt(0, 3);
        } else {
            bonusRoll = 0;
        }
        setState(0);
        // Per-level counters start from zero for every new scene.
        for (int i = 0; i < GameState.levelCounters.length; i++) {
            GameState.levelCounters[i] = 0;
        }
        finished = false;
        succeeded = false;
        goalMode = 2;
        progress = 0;
        if (goalMode == 0) {
            goalCount = (new int[]{40, 50, 60, 70})[GraphicsUtil.randomInt(0, 3)];
        }
        if (goalMode == 1) {
            goalCount = GraphicsUtil.randomInt(1, 3);
        }
        if (goalMode == 2) {
            goalCount = GraphicsUtil.randomInt(2, 5);
        }
        GameState.levelFlag = false;
        backgroundImage = GraphicsUtil.loadImage("UI/shum");
        // levelType decides which timers, images and goal tables this level uses.
        levelType = levelTypes[GameState.level];
        if (levelType == 4) {
            animator = new CountdownTimer(180000L);
            spawnTimer = new CountdownTimer(180000L);
            for (int i = 0; i < quotaTable.length; i++) {
                if (quotaTable[i][0] == GameState.level) {
                    // Both start at the table quota. remaining can then count down while quota
                    // keeps the target.
                    remaining = quota = quotaTable[i][1];
                }
            }
            collected = 0;
            sealImage = GraphicsUtil.loadImage("UI/yinji");
            markerImage = GraphicsUtil.loadImage("UI/biaozhi");
        } else if (levelType == 3) {
            animator = new CountdownTimer(180000L);
            spawnTimer = new CountdownTimer(180000L);
            potionImage = GraphicsUtil.loadImage("UI/yaos");
            potionShown = false;
            potionTaken = false;
        } else if (levelType == 2) {
            for (int i = 0; i < timeLimits.length; i++) {
                if (timeLimits[i][0] == GameState.level) {
                    animator = new CountdownTimer(timeLimits[i][1] * 1000);
                    timeLimitIndex = i;
                }
            }
        } else if (levelType == 1) {
            animator = new CountdownTimer(180000L);
            spawnTimer = new CountdownTimer(180000L);
            for (int i = 0; i < taskTable.length; i++) {
                if (taskTable[i][0] == GameState.level) {
                    taskIndex = i;
                }
            }
        } else if (levelType == 0) {
            animator = new CountdownTimer(180000L);
            spawnTimer = new CountdownTimer(180000L);
            sealImage = GraphicsUtil.loadImage("UI/yinji");
            for (int i = 0; i < sealTable.length; i++) {
                if (sealTable[i][0] == GameState.level) {
                    sealGoal = sealTable[i][1];
                }
            }
        }
        // Levels from 5 on use the higher enemy tier.
        if (GameState.level >= 5) {
            enemyTier = 2;
        } else {
            enemyTier = 1;
        }
        arrowImage = GraphicsUtil.loadImage("UI/dn");
        if (this.game.longDelay) {
            delayTime = 2200;
        } else {
            delayTime = 800;
        }
    }

    /**
     * Image ids start at 1000 and name the files, so ("st", "st", 1) loads "/spx/st1000.png" as id
     * 1000.
     */
    public SpriteData loadSpriteSequence(String path, String baseName, int count) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        for (int i = 0; i < count; i++) {
            int id = 1000 + i;
            sprite.loadImageFromPath("/spx/" + baseName + id + ".png", id);
        }
        return sprite;
    }
    /**
     * moveFrame must already be loaded. It is placed at id 1001 beside the numbered images.
     */
    public SpriteData loadSpriteSequenceMove(String path, String baseName, int count) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        for (int i = 0; i < count; i++) {
            int id = 1000 + i;
            sprite.loadImageFromPath("/spx/" + baseName + id + ".png", id);
            sprite.assignImage(moveFrame, 1001);
        }
        return sprite;
    }
    /**
     * toolImages must still be loaded, so call this only before loadResources releases them. Tool
     * image goes to id 1000, moveFrame to 1001.
     */
    public SpriteData loadToolSprite(String path, int toolIdx) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.assignImage(Bitmap.wrap(toolImages[toolIdx]), 1000);
        sprite.assignImage(moveFrame, 1001);
        return sprite;
    }
    public SpriteData loadToolSpriteAlt(String path, int toolIdx) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.assignImage(Bitmap.wrap(toolImages[toolIdx]), 1000);
        sprite.assignImage(moveFrame, 1001);
        return sprite;
    }
    /**
     * Needs tyFrames loaded. Frame 2 becomes id 1000.
     */
    public SpriteData loadBurstSprite(String path) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.assignImage(tyFrames[2], 1000);
        return sprite;
    }
    /**
     * Only one of ids 1001 and 1002 is filled. Which one depends on isAltMode, using the image
     * named by slot 1 or slot 0.
     */
    public SpriteData loadPlayerSprite(String path) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.loadImageFromPath("/spx/ro1000.png", 1000);
        if (!(isAltMode())) {
            sprite.loadImageFromPath("/spx/" + GameState.slots[1].byteText + ".png", 1001);
        } else {
            sprite.loadImageFromPath("/spx/" + GameState.slots[0].byteText + ".png", 1002);
        }
        sprite.loadImageFromPath("/spx/ro1003.png", 1003);
        sprite.loadImageFromPath("/spx/ro1004.png", 1004);
        return sprite;
    }
    /**
     * The body image comes from newId, so ("rt", "rt2") reads "/spx/rt21000.png". Ids 1001 to 1003
     * share the three tyFrames bitmaps.
     */
    public SpriteData loadTripleSprite(String oldPath, String newId) {
        SpriteData sprite = SpriteData.load("/spx/" + oldPath + ".sprite");
        sprite.loadImageFromPath("/spx/" + newId + "1000.png", 1000);

        for (int i = 0; i < 3; i++) {
            sprite.assignImage(tyFrames[i], 1001 + i);
        }
        return sprite;
    }
    /**
     * Ids 1000 and 1001 are boss images. Ids 1002 and 1003 reuse tyFrames 0 and 2.
     */
    public SpriteData loadBossSprite(String path) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.loadImageFromPath("/spx/boos1000.png", 1000);
        sprite.loadImageFromPath("/spx/boos1001.png", 1001);
        sprite.assignImage(tyFrames[0], 1002);
        sprite.assignImage(tyFrames[2], 1003);
        return sprite;
    }
    /**
     * Order matters: toolImages, tyFrames and moveFrame must be loaded before the sprite loaders
     * that use them. The map must be loaded before reading scrollLength. The player must be added
     * before slot 0 and toolImages are released at the end.
     */
    public void loadResources() {
        toolImages = new Image[59];
        for (int i = 0; i < toolImages.length; i++) {
            toolImages[i] = GraphicsUtil.loadImage("Tool/wq" + i);
        }

        frameImage = GraphicsUtil.loadImage("UI/F0");
        tyFrames = new Bitmap[3];
        for (int i = 0; i < tyFrames.length; i++) {
            tyFrames[i] = Bitmap.fromPath("/spx/ty100" + i + ".png");
        }
        moveFrame = Bitmap.fromPath("/spx/move1001.png");
        sprites = new Vector();
        effects = new Vector();
        config = new MapRenderer("/map/map" + game.menuCursor + "_" + game.selectedIndex);

        // Both start at the map's scroll length.
        currentValue = (finalValue = config.scrollLength);

        levelSeed = GameCanvas.screenHeight;
        sprites2 = new Fighter[21];
        spriteSets = new SpriteData[21];
        spriteSets[0] = loadPlayerSprite("ro");
        spriteSets[6] = loadSpriteSequenceMove("move", "move", 1);
        spriteSets[15] = loadSpriteSequence("ho", "ho", 1);
        spriteSets[8] = loadToolSprite("Jt", 14);
        spriteSets[9] = loadToolSprite("Jt", 15);
        spriteSets[10] = loadToolSprite("Jt", 16);
        spriteSets[11] = loadToolSprite("Jt", 17);
        spriteSets[12] = loadToolSprite("Jt", 18);
        spriteSets[13] = loadToolSpriteAlt("zhou0", 19);
        spriteSets[14] = loadToolSpriteAlt("zhou1", 20);
        int enemyTypeId;
        // Types 1 and 4 share spriteSets[5], 2 and 5 share [4], and 3 and 6 share [3]. The null
        // checks mean that if a row lists two types with the same slot, the first one's images are
        // used.
        for (int i = 0; i < enemyTable[GameState.level].length; i++) {
            enemyTypeId = enemyTable[GameState.level][i];
            if (enemyTypeId == 0) {
                if (spriteSets[17] == null) {
                    spriteSets[17] = loadBossSprite("boos");
                }
                if (spriteSets[18] == null) {
                    spriteSets[18] = loadSpriteSequence("st", "st", 1);
                }
            } else if (enemyTypeId == 1) {
                if (spriteSets[5] == null) {
                    spriteSets[5] = loadTripleSprite("rt", "rt");
                }
            } else if (enemyTypeId == 2) {
                if (spriteSets[4] == null) {
                    spriteSets[4] = loadTripleSprite("tt", "tt2");
                }
            } else if (enemyTypeId == 3) {
                if (spriteSets[3] == null) {
                    spriteSets[3] = loadTripleSprite("zt0", "zt0");
                }
            } else if (enemyTypeId == 4) {
                if (spriteSets[5] == null) {
                    spriteSets[5] = loadTripleSprite("rt", "rt2");
                }
            } else if (enemyTypeId == 5) {
                if (spriteSets[4] == null) {
                    spriteSets[4] = loadTripleSprite("tt", "tt");
                }
            } else if (enemyTypeId == 6) {
                if (spriteSets[3] == null) {
                    spriteSets[3] = loadTripleSprite("zt0", "zt2");
                }
            }
        }
        // Built after the enemy loop. Its array slot index is the typeId passed to addEffect.
        spriteSets[19] = loadBurstSprite("baopo");
        sprites2[1] = new Fighter(1);
        sprites2[16] = new Fighter(16);
        // Adds type 0 from spriteSets[0]. This must run before spriteSets[0] is cleared below.
        if (!isAltMode()) {
            addEffect(0, Fighter.MODE_STAND, 0, 0, DEFAULT_SPEED, true, sprites);
        } else {
            addEffect(0, Fighter.MODE_HIT, 0, 0, DEFAULT_SPEED, true, sprites);
        }

        scrollBy(3, groundRow);
        getPlayer().loadStats();
        if (bonusRoll > 0) {
            spriteSets[7] = loadSpriteSequence("bao", "bao", 1);
            int[] xStarts = {15, 60, 75};
            int[] xRanges = {1, 10, 20};
            for (int i = 0; i < bonusRoll; i++) {
                int startX = xStarts[i];
                int xRange = xRanges[i];
                // randomInt's upper bound is inclusive (randomInt(0, 3) indexes a four-entry array
                // above), so the offset is 1 or 2.
                int randomOffset = GraphicsUtil.randomInt(1, 2);
                // Tiles to pixels at 16 per tile. For i = 1 with offset 2: (60 + 10 * 2) * 16 =
                // 1280.
                int x = (startX + xRange * randomOffset) * 16;
                spawnUnit(7, Fighter.STAGE_0, x, groundRow * 16, DEFAULT_SPEED, -1);
            }
        }
        // Tool images are released once every sprite that wraps them is built. The tool loaders
        // cannot be used after this.
        toolImages = null;
        sprites2[0] = null;
        spriteSets[0] = null;
    }
    /**
     * An empty list is left alone. On a non-empty list an index out of range still makes Vector
     * throw.
     */
    private void removeEffectAt(int index) {
        if (sprites.size() > 0) {
            sprites.removeElementAt(index);
        }
    }
    /**
     * With useAnimation the effect is built from spriteSets[typeId]. Otherwise it copies
     * sprites2[typeId], which must be set; loadResources sets only 1 and 16.
     */
    public void addEffect(int typeId, int stage, int x, int y, byte level, boolean useAnimation, Vector targetList) {
        Fighter effect = new Fighter();
        if (useAnimation) {
            effect.init(typeId, spriteSets[typeId], stage, x, y, level);
        } else {
            effect.copyFrom(sprites2[typeId], x, y, arrowImage);
        }
        targetList.addElement(effect);
    }
    /**
     * Same as the animated path, but the effect is built through the timed initializer with the
     * given life.
     */
    public void addEffectToList(int typeId, int stage, int x, int y, byte level, Vector targetList, int life) {
        Fighter effect = new Fighter();
        effect.initTimed(typeId, spriteSets[typeId], stage, x, y, level, 1, life);
        targetList.addElement(effect);
    }
    /**
     * Always appends to sprites, whatever list other callers use, and passes backgroundImage to
     * the effect.
     */
    public void addEffectToField(int typeId, int stage, int x, int y, byte level, int life, int extra) {
        Fighter effect = new Fighter();
        effect.initFull(typeId, spriteSets[typeId], stage, x, y, level, life, 0, 0, 0, 0, 0, 0, 0, extra, backgroundImage);
        sprites.addElement(effect);
    }
}
