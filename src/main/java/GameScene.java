/*
 * Runs one level of a side-scrolling action game. The constructor reads GameState.level to pick a
 * level type, its goal counters and its timers, and enterState(0) loads the map, the sprite sets
 * and the player, who stays at index 0 of the sprites Vector for the whole level. updateMode steps
 * whatever mode is current (2 play, 3 and 9 dialogs, 4 bag, 5 intro, 6 stage clear, 7 game over, 8
 * reward). In play mode it reaches update, updatePlayer, updateSprite and applyAttacks through
 * stepPhase, while paint draws the same modes over render's world view. These steps share cameraX,
 * cameraY, scrollLimit, levelHeight and GameState statics such as health, ammo and charmCharges.
 * spawnUnit needs the matching spriteSets slot loaded first, and most screens read uiImages slots
 * that only their own loadMode case fills.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.sprite.Bitmap;
import app.sprite.SpriteData;

/**
 * One instance covers one level. Its fields mix per-level tables, whose task counts are changed in
 * place during play, with UI state for the bag, the dialogs and the results screen. All setup
 * happens in the constructor.
 */
public class GameScene {
    /**
     * Owning canvas. It is read for the tutorial flags, the chapter numbers and the screen size,
     * and called for unlockLevel, finishLevel, saveGame, changeState and the frame, panel and
     * button drawing helpers.
     */
    GameCanvas game;
    /**
     * Set by enterState and switched on by paint and stepPhase. Phase 0 draws with render and runs
     * update, and phase 1 paints the overlay and releases resources. It is -1 only until the
     * constructor enters phase 0.
     */
    private int scenePhase = -1;
    /**
     * Current screen, chosen by loadMode and dispatched by updateMode and paint: 2 play, 3
     * tutorial dialog, 4 bag, 5 intro, 6 stage clear, 7 game over, 8 reward choice, 9 task dialog.
     * It stays -1 until the first loadMode call.
     */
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
    /**
     * What each slot holds depends on the mode that loaded it. Slot 0 is UI/3 in modes 2, 3, 4, 6,
     * 8 and 9 but a different picture in modes 5 and 7, so drawing code may only use the slots its
     * own mode loaded.
     */
    public Image[] uiImages;    //UI 图片资源数组
    /**
     * Holds 59 icons, Tool/wq0 to Tool/wq58, indexed by iconIndex. loadResources fills it only to
     * build the tool sprites and then sets it to null. loadMode(4) refills it for the bag, and
     * leaving the bag nulls it again.
     */
    public Image[] toolImages;
    /**
     * Wrapped text for the bag popup or the charm description. Null means the next paintBag
     * rebuilds it from the current selection, which is why every selection change sets it to null.
     */
    public String[] descriptionLines;
    /**
     * Lines of statusText wrapped by drawHint. Null makes the next drawHint wrap the text again
     * and restart hintScroll at 0.
     */
    public String[] hintLines;
    static final byte MODE_NORMAL = 0;
    static final byte MODE_FAST = 1;
    static final byte MODE_SLOW = 2;
    /**
     * Direction byte given to every unit and effect this class creates.
     */
    static final byte DEFAULT_DIRECTION = 3;
    /**
     * Strip of 27-pixel-wide frames. render cuts frame activeEffect out of it to show the running
     * charm effect.
     */
    public Image effectIcons;
    public int frameCount = 0;
    public int chestCount = 0;
    /**
     * Set when the player first touches the notice object, and cleared once bountyProgress reaches
     * bountyTarget. While it is set, render prints the goal and the progress.
     */
    public boolean bountyActive;
    /**
     * Keeps the notice from being taken a second time in the same level.
     */
    public boolean bountyTaken;
    /**
     * 0 counts kills, 1 rescues and 2 searched houses, and the same value indexes the text rows in
     * render. The constructor fixes it at 2.
     */
    public int bountyType;
    public int bountyTarget;
    public int bountyProgress = 0;
    public int extraProgress = 0;
    public boolean goalFlag = false;
    public int goalTick;
    /**
     * Counter icon drawn beside the goal panel in level types 0 and 4. Only those branches of the
     * constructor load it.
     */
    public Image sealImage;
    /**
     * Image handed to copyFrom for every effect built from a template, which covers the player's
     * shots and hit boxes.
     */
    public Image bulletImage;
    /**
     * Digit strip passed into units built by spawnUnit and addEffectToField.
     */
    public Image digitsImage;
    public Image keyImage;
    /**
     * Type 3 levels only. It is set once the player passes keyX - 20 inside checkHazards. Until
     * then render draws the key bobbing in the level, and afterwards in the corner. Entering a
     * house needs it.
     */
    public boolean keyFound;
    public boolean keyTaken;
    public int stepCount;
    /**
     * Row of timeLimits that matched the level. It is kept so updateIntro can show the same number
     * of seconds the clock was built from.
     */
    public int timeLimitIndex;
    /**
     * Goal kind from levelTypes: 0 clear a set number of spawned enemies, 1 kill a count of one
     * unit type, 2 survive the clock, 3 search houses, 4 fight through checkpoints. update, render
     * and updateIntro each branch on it.
     */
    public int levelType = 0;
    /**
     * Right edge in pixels for the camera and for every bounds test. It starts at the map width.
     * Type 4 levels narrow it to the next checkpoint's x until the wave is beaten, and open it to
     * levelLength at the last phase.
     */
    private int scrollLimit;
    /**
     * Type 4 kills needed per wave. remaining is refilled to it when a wave starts, and waveKills
     * is compared with it.
     */
    public int quota;
    /**
     * Type 4 spawns still allowed in the current wave. Each counted spawnEnemy call takes one, and
     * update stops calling spawnRandomUnit at 0.
     */
    public int remaining;
    public int dropCount;
    /**
     * Type 4 phase, 0 to 3. Phases 0 to 2 limit scrolling to map.checkpoints[phase][0], and phase
     * 3 limits it to levelLength.
     */
    public int checkpointIndex;
    /**
     * Row of taskTable for the current level. It stays 0 when no row matches.
     */
    public int taskIndex;
    public boolean taskDone;
    /**
     * Set when a type 4 checkpoint opens. render draws the flickering marker while it is set, and
     * updateMode clears it once frameTick passes 30, which is why the opening code resets
     * frameTick.
     */
    public boolean markerShown;
    public Image markerImage;
    public boolean markerActive;
    /**
     * Level type per GameState.level, indexed directly, with 51 entries for levels 0 to 50. For
     * example, level 9 gives 1, which matches taskTable's first row, and level 4 gives 4, which
     * matches quotaTable's first row.
     */
    public int[] levelTypes = new int[]{0, 0, 2, 3, 4, 0, 2, 3, 4, 1, 2, 3, 4, 0, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2,
            3, 4, 0, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 0, 2, 3, 4, 1, 1};
    /**
     * Rows of {level, unit typeId, kills still needed, kills done}. Columns 2 and 3 change during
     * play, so the table is per-instance state. For example, level 9 uses row 0 and asks for 31
     * kills of type 5.
     */
    public int[][] taskTable = new int[][]{{9, 5, 31, 0}, {17, 4, 45, 0}, {21, 4, 57, 0}, {25, 17, 33, 0}, {29, 3, 69, 0}, {37, 3, 72, 0},
            {41, 5, 88, 0}, {49, 5, 100, 0}, {50, 17, 100, 0}};
    /**
     * Pairs of {level, seal goal}. A type-0 level with no row leaves zombiesLeft unchanged.
     */
    public int[][] sealTable = new int[][]{{1, 6}, {5, 30}, {13, 72}, {33, 86}, {45, 112}};
    /**
     * Rows of {level, seconds} for type 2 levels; level 2 builds a 30 000 ms clock. Every type 2
     * level needs a row here, because levelTimer is built only from it and both render and update
     * read levelTimer.
     */
    public int[][] timeLimits = new int[][]{{2, 30}, {6, 30}, {10, 60}, {14, 60}, {18, 90}, {22, 90}, {26, 120}, {30, 120}, {34, 150},
            {38, 150}, {42, 180}, {46, 180}};
    /**
     * Rows of {level, quota} for type 4 levels; level 4 gets a quota of 4. Without a matching row,
     * quota and remaining stay 0.
     */
    public int[][] quotaTable = new int[][]{{4, 4}, {8, 6}, {12, 8}, {16, 10}, {20, 12}, {24, 14}, {28, 16}, {32, 18}, {36, 20}, {40, 22},
            {44, 24}, {48, 30}};
    /**
     * One row per level, listing the spawnEnemy indices that level may use. loadResources loads
     * sprites only for these indices, and a type 17 that finishes ACTION_9 summons the row's
     * second entry.
     */
    public int[][] enemyTable = new int[][]{{0}, {3}, {2}, {1}, {1, 2}, {2, 3}, {1, 3}, {4, 2}, {5, 3}, {1, 2, 3}, {0, 1}, {4}, {5},
            {6}, {1, 5}, {2, 6}, {4, 6}, {1, 2, 3}, {4, 2, 3}, {4, 5, 3}, {0, 2}, {4, 5}, {5, 6}, {4, 6}, {4, 5, 6},
            {0, 6}, {1, 2, 3}, {1, 5, 6}, {1, 5, 3}, {1, 2, 6}, {0, 3}, {1, 2, 3}, {4, 5, 6}, {0, 1}, {4, 2, 3},
            {0, 2}, {4, 5, 3}, {0, 3}, {1, 5, 6}, {1, 2, 6}, {0, 4}, {4, 5, 6}, {0, 4}, {1, 2, 3}, {0, 5},
            {1, 2, 3}, {0, 6}, {4, 5, 6}, {0, 2}, {4, 5, 3}, {0, 5}};
    /**
     * Type 0 count of spawns still to come, set from sealTable. Each counted spawnEnemy call
     * lowers it. Spawning stops once it is no longer positive, and the level ends when it is
     * exactly 0 and no threats are left.
     */
    int zombiesLeft;
    /**
     * Map for the current chapter and level. It supplies the width, the checkpoints, the house
     * data in actors and the panel position, and it draws the scene, overlay, HUD and badges.
     */
    public MapRenderer map;
    /**
     * The pool is indexed by typeId in spawnPlayerAttack.
     */
    public Fighter[] attackTemplates;
    /**
     * Indexed by typeId: spawnUnit and addEffect build a unit from spriteSets[typeId], so a slot
     * must be loaded before that type spawns. Slots 3, 4, 5, 17 and 18 are loaded only for enemies
     * in the level's enemyTable row.
     */
    public SpriteData[] spriteSets;  //精灵数据数组
    /**
     * Shared bitmap put in as image 1001 of the move and tool sprites.
     */
    public Bitmap moveFrame;
    /**
     * Three shared bitmaps, ty1000 to ty1002, placed into the enemy, boss and burst sprites. They
     * must be loaded before those sprite sets are built.
     */
    public Bitmap[] tyFrames;
    public Image overlayImage;
    /**
     * getPlayer returns element 0, so the player must stay first. loadResources adds it before any
     * other sprite.
     */
    public Vector sprites; //精灵列表（Fighter 对象） 当前活动的角色
    /**
     * Holds only the stage-clear burst effects. updateStageClear advances them and drawStageClear
     * paints them.
     */
    public Vector effects;
    /**
     * Ground row in tiles. Bonus units spawn at groundRow * tileHeight, which is 256 pixels for 16.
     */
    public int groundRow = 16;
    /**
     * The camera offset stays between screenWidth - scrollLimit and 0 through scrollView.
     */
    public int cameraX; //摄像头距离
    /**
     * Vertical camera offset, kept between screenHeight - levelHeight and 0. Because loadResources
     * sets levelHeight to the screen height, both limits are 0.
     */
    public int cameraY;
    /**
     * Pixels by which the player's health bar is raised above the sprite top.
     */
    int healthBarLift = 43;
    /**
     * Counted spawns left before spawnRandomUnit pauses. spawnEnemy lowers it, and it is refilled
     * to 2 from level 5 on and to 1 below level 5.
     */
    int enemyTier = 1;
    /**
     * 0 lets spawnRandomUnit spawn. 1 pauses spawning until update sees a second that is not a
     * multiple of 5, when it is reset together with enemyTier.
     */
    int spawnCount = 0;
    /**
     * Level clock, ticked on every update. Type 2 ends when it reaches 0, and render passes its
     * remaining and total seconds to drawHud.
     */
    public CountdownTimer levelTimer;
    /**
     * Clock whose elapsed seconds pace spawning in level types 0, 1, 3 and 4. It is not created
     * for type 2.
     */
    public CountdownTimer spawnTimer;
    /**
     * update runs the level goals only while this is true.
     */
    public boolean active = true;
    public int waveIndex = 0;
    /**
     * Row 0 is the current drop of each character of the skip prompt and row 1 its direction.
     * There are nine columns for a six-character prompt. The starting drops above 5 count down
     * into the 0 to 5 range first, which staggers the bounce from one character to the next.
     */
    int[][] skipHintBounce = new int[][]{{0, 4, 8, 12, 16, 20, 24, 28, 32}, {0, 0, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * Radius of the clear circle that fillOutsideCircle leaves on the intro, results and game-over
     * screens. Those screens grow or shrink it by 20 per call.
     */
    public int fadeRadius = 50;
    public int fadeStep = 0;
    /**
     * How many rating icons drawStageClear moves. It starts at 1 and grows up to rating as burst
     * effects finish.
     */
    int ratingIconsShown = 1;
    public int[][] spawnPoints;
    /**
     * Set by the special attack and when a falling type 18 object lands.
     */
    public boolean blinking = false;
    public boolean blinkVisible = false;
    public int blinkTimer = 0;
    public int blinkCount = 0;
    /**
     * Bag grid size in cells. Each cell is 40 px wide and 30 px tall in paintBag, and
     * handleBagInput steps between rows by gridCols.
     */
    int gridCols = 4;
    int gridRows = 4;
    /**
     * Stars earned, 1 to 3, set by update when the level ends. It limits how many rating icons fly
     * in.
     */
    public int rating;
    boolean gridOpen;
    public boolean menuOpen;
    public int menuIndex;
    public int menuOffset = 0;
    public String message;
    public int messageIndex = 0;
    public int messageTimer = 0;
    public boolean messageShown;
    /**
     * Set by a right-key turn of the charm wheel. While either flag is set, handleRotation ignores
     * new turns and the bag view cannot be left.
     */
    private boolean rotatingBackward;
    private boolean rotatingForward;
    /**
     * One row per charm icon. Column 1 is the angle the icon is drawn at, and column 5 the angle
     * it started the current turn from, copied by resetOrbit. handleRotation moves column 1
     * between the resting angles 30, 90, 150, 240 and 300. The array is static, so every instance
     * shares it.
     */
    static int[][] orbitTable = {{0, 30, -5, 0, 30, 30}, {1, 90, 0, 0, 90, 90}, {2, 150, 0, 5, 150, 150},
            {3, 240, 0, 5, 240, 240}, {4, 300, 0, 5, 300, 300}};
    public int orbitIndex;
    /**
     * Tile size in pixels. Spawn positions and scrollBy distances are given in tiles and
     * multiplied by these.
     */
    int tileWidth = 16;
    int tileHeight = 16;
    /**
     * Level width in pixels, from map.scrollLength. Type 4 sets scrollLimit back to it at the
     * final phase.
     */
    public int levelLength;
    /**
     * levelHeight is used as the level height in pixels by the bounds and scroll checks.
     */
    private int levelHeight;
    /**
     * While set, the status popup is drawn and updateMode does nothing else. It clears 20 frame
     * ticks after setStatusText.
     */
    boolean hintShown;
    public CountdownTimer hintTimer;
    /**
     * X of the key on type 3 levels: 2200 when game.longDelay is set, otherwise 800.
     */
    public int keyX;
    /**
     * Dialog texts picked by index in showTutorialDialog. advanceTutorial uses indices up to 7,
     * and the house-search tutorial uses 8 and 9.
     */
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
    /**
     * Step counter shared by the first tutorial and the house-search tutorial. It advances through
     * checkTutorialStep, through advanceText when a dialog closes, and through direct increments
     * in updatePlayer, checkHazards, updateSprite and applyAttacks.
     */
    public int tutorialStep;
    int tutorialTick = 0;
    boolean tutorialDone;
    /**
     * Recent key codes normalised by recordKey. matchSequence compares them with keyCombos.
     */
    public Vector keyBuffer = new Vector();
    /**
     * A gap longer than this many milliseconds between two keys empties keyBuffer.
     */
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
    /**
     * Index of the 5-5-5 combo in keyCombos, the combo updatePlayer tests in alt mode.
     */
    private final int comboFirst = 0;
    private final int comboSecond = 1;
    private final int comboThird = 2;
    /**
     * The combos are 5-5-5, 6-6 and 8-8.
     */
    private int[][] keyCombos = new int[][]{{keyNum5, keyNum5, keyNum5}, {keyNum6, keyNum6}, {keyNum8, keyNum8}};
    /**
     * Time of the previous recordKey call, in milliseconds.
     */
    private long lastKeyTime = 0L;
    /**
     * Extra vertical offset added when drawing the map overlay, the sprites, the key and the
     * health bar.
     */
    public int offsetY;
    /**
     * Houses searched in a type 3 level. Only houses that give ammo or silver count, and the
     * search is done at 5.
     */
    public int housesSearched;
    /**
     * Reused per mode: the highlighted box, 0 to 2, in the reward menu, and the step, 0 to 2, of
     * the results screen.
     */
    public int cursorIndex;
    /**
     * Bag view: false shows the items, true shows the charm wheel.
     */
    public boolean charmTabSelected;
    /**
     * 0 while the bag's top tabs have focus, 1 once the chosen view takes the keys.
     */
    public int bagFocus;
    /**
     * Index into GameState.items of the highlighted bag cell.
     */
    public int selectedItem;
    /**
     * Shared bob offset. render swings it between -10 and 10 for the key icon, and updateBlink
     * between -4 and 4 for the bag tab; both use blinkUp.
     */
    public int blinkOffset;
	boolean blinkUp;
    /**
     * Message for the hint popup. setStatusText stores it and drawHint wraps it.
     */
    public String statusText;
    /**
     * Charm last fired, 0 to 4. It picks the icon frame and the effect name in render.
     */
    public int activeEffect;
    /**
     * Whether the player stands on a hit object during tutorial steps 16 and 17. render then shows
     * the 2 badge.
     */
    boolean atHouse;
	static final byte MAX_RATING = 3;
	/**
	 * Enemies killed after the tutorial. It is shown on the results screen and added to game.score
	 * by checkAchievements.
	 */
	public int killCount;
	/**
	 * 2 or 0 while flashing, switching every two frame ticks for 15 updates.
	 */
	public int flashOffset;
	public boolean flashing;
	public int flashTimer;
	/**
	 * Type 3: set once five houses are searched. update then stops spawning and ends the level.
	 */
	public boolean searchDone;
	public int stageId;
	/**
	 * Type 4 kills in the current wave, compared with quota.
	 */
	public int waveKills;
	/**
	 * Type 4: set when a wave's kills are met. It stops waveKills counting and holds the next wave
	 * back until the player walks past the preceding checkpoint, which refills remaining.
	 */
	public boolean awaitingCheckpoint;
	/**
	 * Type 4: set once the player passes checkpoint 3. The level can only end after that.
	 */
	public boolean signpostPassed;
	/**
	 * Five ints per rating icon, laid out by initRatingIcons.
	 */
	public int[][] ratingIcons;
	/**
	 * Set when the last rating burst finishes. It lets the results screen move on to its fade.
	 */
	public boolean ratingIconsDone;
	public int frameCounter;
	/**
	 * When set, paint draws the striped side borders of the dialog modes 3 and 9.
	 */
	public boolean drawBorder;
    static final byte animationSpeed = 3;
    public boolean blocked;
    public int[][] matrix;
    /**
     * Pixels the hint text has scrolled. updateMode advances it by 2 while the hint has more than
     * two lines.
     */
    public int hintScroll;
    /**
     * Set when an item is equipped from the bag, and cleared when the item view is left.
     */
    public boolean inputHandled;
    /**
     * Set by countBountyEvent when the bounty is complete. The next updateMode opens the reward
     * menu with it.
     */
    boolean rewardPending;
    /**
     * Countdown while the player is hidden in a hit object. It is created on the first hidden
     * frame and cleared when it runs out or when the player toggles back out.
     */
    public CountdownTimer houseTimer;
    /**
     * Dialog text wrapped to screenWidth - 40, shown two lines per page.
     */
    public String[] dialogLines;
    int cash;
    /**
     * Index of the first line on the current dialog page. It steps by 2.
     */
    int dialogLine;
    /**
     * True while the dialog border opens, false while it closes.
     */
    public boolean dialogOpening;
    /**
     * Width in pixels of the dialog border. The text is drawn once it reaches screenWidth.
     */
    public int borderWidth;
    public boolean eventFlag;
	public boolean fullScreen;
	/**
	 * Stores the targetScene argument of the dialog helpers.
	 */
	int gameState;
    static final byte DEFAULT_STATE = 0;
    public int[][] valueTable;
    public int stage;
    /**
     * Index of the longest hint line, by character count, used to centre the hint text.
     */
    public int longestHintLine;
    public int descriptionScroll;
    /**
     * Index of the longest description line, used to size the bag popup's width.
     */
    public int longestDescriptionLine;

    /**
     * Sets up the level for GameState.level. enterState(0) runs before the per-type block, so
     * loadResources has already built the map, the sprites and the player when timers and goals
     * are chosen. chestCount must be set before that call because loadResources reads it.
     */
    public GameScene(GameCanvas game) {
        GraphicsUtil.initSinTable();
        this.game = game;
        // chestCount is the number of bonus units loadResources spawns. It stays within 0 to 3
        // because it indexes the three-entry start tables.
        if (this.game.bonusEnabled) {
            chestCount = GraphicsUtil.randomInt(0, 3);
        } else {
            chestCount = 0;
        }
        enterState(0);
        // Charm charges start at 0 in every level.
        for (int i = 0; i < GameState.charmCharges.length; i++) {
            GameState.charmCharges[i] = 0;
        }
        bountyActive = false;
        bountyTaken = false;
        // With bountyType fixed at 2, only the third branch below runs, and it draws a house count
        // with randomInt(2, 5).
        bountyType = 2;
        bountyProgress = 0;
        if (bountyType == 0) {
            bountyTarget = (new int[]{40, 50, 60, 70})[GraphicsUtil.randomInt(0, 3)];
        }
        if (bountyType == 1) {
            bountyTarget = GraphicsUtil.randomInt(1, 3);
        }
        if (bountyType == 2) {
            bountyTarget = GraphicsUtil.randomInt(2, 5);
        }
        GameState.achievementUnlocked = false;
        digitsImage = GraphicsUtil.loadImage("UI/shum");
        // levelType is looked up only after loadResources; the per-type setup below depends on it.
        levelType = levelTypes[GameState.level];
        // Type 4: both clocks run 180 s, quota comes from quotaTable, and the seal and marker
        // images are loaded for the HUD.
        if (levelType == 4) {
            levelTimer = new CountdownTimer(180000L);
            spawnTimer = new CountdownTimer(180000L);
            for (int i = 0; i < quotaTable.length; i++) {
                if (quotaTable[i][0] == GameState.level) {
                    remaining = quota = quotaTable[i][1];
                }
            }
            checkpointIndex = 0;
            sealImage = GraphicsUtil.loadImage("UI/yinji");
            markerImage = GraphicsUtil.loadImage("UI/biaozhi");
        } else if (levelType == 3) {
            levelTimer = new CountdownTimer(180000L);
            spawnTimer = new CountdownTimer(180000L);
            keyImage = GraphicsUtil.loadImage("UI/yaos");
            keyFound = false;
            keyTaken = false;
        } else if (levelType == 2) {
            // Type 2: the clock length comes from timeLimits. No spawnTimer is made, because
            // update paces type 2 spawns by levelTimer.
            for (int i = 0; i < timeLimits.length; i++) {
                if (timeLimits[i][0] == GameState.level) {
                    levelTimer = new CountdownTimer(timeLimits[i][1] * 1000);
                    timeLimitIndex = i;
                }
            }
        } else if (levelType == 1) {
            levelTimer = new CountdownTimer(180000L);
            spawnTimer = new CountdownTimer(180000L);
            for (int i = 0; i < taskTable.length; i++) {
                if (taskTable[i][0] == GameState.level) {
                    taskIndex = i;
                }
            }
        } else if (levelType == 0) {
            levelTimer = new CountdownTimer(180000L);
            spawnTimer = new CountdownTimer(180000L);
            sealImage = GraphicsUtil.loadImage("UI/yinji");
            for (int i = 0; i < sealTable.length; i++) {
                if (sealTable[i][0] == GameState.level) {
                    zombiesLeft = sealTable[i][1];
                }
            }
        }
        // Counted spawns per burst: 2 from level 5 on, otherwise 1. update refills enemyTier to
        // the same values.
        if (GameState.level >= 5) {
            enemyTier = 2;
        } else {
            enemyTier = 1;
        }
        bulletImage = GraphicsUtil.loadImage("UI/dn");
        // longDelay places the key much further into the level.
        if (this.game.longDelay) {
            keyX = 2200;
        } else {
            keyX = 800;
        }
    }

    /**
     * Loads path.sprite, then count images named baseName plus 1000 + i. For example, ("bao",
     * "bao", 1) loads bao1000.png as image 1000.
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
     * Like loadSpriteSequence, but it also puts the shared moveFrame in as image 1001; the
     * assignment repeats on each pass of the loop.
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
     * Image 1000 is a wrapped tool icon and image 1001 the shared moveFrame. It only works while
     * toolImages is filled, that is, inside loadResources or while the bag is open.
     */
    public SpriteData loadToolSprite(String path, int toolIdx) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.assignImage(Bitmap.wrap(toolImages[toolIdx]), 1000);
        sprite.assignImage(moveFrame, 1001);
        return sprite;
    }
    /**
     * Same steps as loadToolSprite. loadResources uses it for the zhou0 and zhou1 layouts.
     */
    public SpriteData loadToolSpriteAlt(String path, int toolIdx) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.assignImage(Bitmap.wrap(toolImages[toolIdx]), 1000);
        sprite.assignImage(moveFrame, 1001);
        return sprite;
    }
    /**
     * Burst effect played on the results screen. Its only picture is tyFrames[2].
     */
    public SpriteData loadBurstSprite(String path) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.assignImage(tyFrames[2], 1000);
        return sprite;
    }
    /**
     * Loads the fixed images 1000, 1003 and 1004. The weapon image comes from the active slot:
     * slot 1 as image 1001 outside alt mode, or slot 0 as image 1002 in alt mode, so the other
     * weapon's id is left unloaded.
     */
    public SpriteData loadPlayerSprite(String path) {
        SpriteData sprite = SpriteData.load("/spx/" + path + ".sprite");
        sprite.loadImageFromPath("/spx/ro1000.png", 1000);
        if (!(isAltMode())) {
            sprite.loadImageFromPath("/spx/" + GameState.slots[1].imageName + ".png", 1001);
        } else {
            sprite.loadImageFromPath("/spx/" + GameState.slots[0].imageName + ".png", 1002);
        }
        sprite.loadImageFromPath("/spx/ro1003.png", 1003);
        sprite.loadImageFromPath("/spx/ro1004.png", 1004);
        return sprite;
    }
    /**
     * oldPath picks the frame layout and newId the 1000 image, so one layout serves two looks,
     * such as rt with rt1000 or rt21000. Images 1001 to 1003 are the three shared tyFrames.
     */
    public SpriteData loadEnemySprite(String oldPath, String newId) {
        SpriteData sprite = SpriteData.load("/spx/" + oldPath + ".sprite");
        sprite.loadImageFromPath("/spx/" + newId + "1000.png", 1000);

        for (int i = 0; i < 3; i++) {
            sprite.assignImage(tyFrames[i], 1001 + i);
        }
        return sprite;
    }
    /**
     * Boss sprite: two images of its own plus tyFrames 0 and 2 as images 1002 and 1003.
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
     * Builds everything the level needs, in this order: tool icons, shared frames, map, sprite
     * sets, attack templates, the player, its start position and the chests. The tool icons and
     * the player's sprite set are dropped at the end.
     */
    public void loadResources() {
        // The icons are needed only while the tool sprites below are built.
        toolImages = new Image[59];
        for (int i = 0; i < toolImages.length; i++) {
            toolImages[i] = GraphicsUtil.loadImage("Tool/wq" + i);
        }

        effectIcons = GraphicsUtil.loadImage("UI/F0");
        tyFrames = new Bitmap[3];
        for (int i = 0; i < tyFrames.length; i++) {
            tyFrames[i] = Bitmap.fromPath("/spx/ty100" + i + ".png");
        }
        moveFrame = Bitmap.fromPath("/spx/move1001.png");
        sprites = new Vector();
        effects = new Vector();
        // Map resource named from the chapter and level numbers, for example /map/map1_3 for
        // chapter 1, level 3.
        map = new MapRenderer("/map/map" + game.chapter + "_" + game.chapterLevel);

        // Both start at the map width. update narrows scrollLimit on type 4 levels.
        scrollLimit = (levelLength = map.scrollLength);

        // The level is one screen tall, so vertical camera scrolling stays at 0.
        levelHeight = GameCanvas.screenHeight;
        // 21 slots each, so typeIds run from 0 to 20.
        attackTemplates = new Fighter[21];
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
        // Loads each sprite set the level's row needs, once. Indices 1 and 4 share slot 5, 2 and 5
        // share slot 4, and 3 and 6 share slot 3, so the index that comes first in the row decides
        // the look. For example, row {1, 2, 3} loads rt, tt2 and zt0.
        for (int i = 0; i < enemyTable[GameState.level].length; i++) {
            enemyTypeId = enemyTable[GameState.level][i];
            // Index 0 also loads type 18, the objects a type 17 drops during ACTION_8.
            if (enemyTypeId == 0) {
                if (spriteSets[17] == null) {
                    spriteSets[17] = loadBossSprite("boos");
                }
                if (spriteSets[18] == null) {
                    spriteSets[18] = loadSpriteSequence("st", "st", 1);
                }
            } else if (enemyTypeId == 1) {
                if (spriteSets[5] == null) {
                    spriteSets[5] = loadEnemySprite("rt", "rt");
                }
            } else if (enemyTypeId == 2) {
                if (spriteSets[4] == null) {
                    spriteSets[4] = loadEnemySprite("tt", "tt2");
                }
            } else if (enemyTypeId == 3) {
                if (spriteSets[3] == null) {
                    spriteSets[3] = loadEnemySprite("zt0", "zt0");
                }
            } else if (enemyTypeId == 4) {
                if (spriteSets[5] == null) {
                    spriteSets[5] = loadEnemySprite("rt", "rt2");
                }
            } else if (enemyTypeId == 5) {
                if (spriteSets[4] == null) {
                    spriteSets[4] = loadEnemySprite("tt", "tt");
                }
            } else if (enemyTypeId == 6) {
                if (spriteSets[3] == null) {
                    spriteSets[3] = loadEnemySprite("zt0", "zt2");
                }
            }
        }
        // Built after the enemy loop. Its array slot index is the typeId passed to addEffectToList.
        spriteSets[19] = loadBurstSprite("baopo");
        // Only templates 1 (the shot) and 16 (the melee hit box) exist, and spawnPlayerAttack uses
        // just these two.
        attackTemplates[1] = new Fighter(1);
        attackTemplates[16] = new Fighter(16);
        // The player is the first sprite added, which puts it at index 0, where getPlayer looks.
        if (!isAltMode()) {
            addEffect(0, Fighter.MODE_STAND, 0, 0, DEFAULT_DIRECTION, true, sprites);
        } else {
            addEffect(0, Fighter.MODE_CLUB_STAND, 0, 0, DEFAULT_DIRECTION, true, sprites);
        }

        // Walks the player from (0, 0) to 3 tiles right and groundRow tiles down using movePlayer
        // steps, so the camera follows just as it does in play.
        scrollBy(3, groundRow);
        getPlayer().loadStats();
        // Chest spawns need spriteSets[7], which is loaded only when at least one chest is wanted.
        if (chestCount > 0) {
            spriteSets[7] = loadSpriteSequence("bao", "bao", 1);
            int[] xStarts = {15, 60, 75};
            int[] xRanges = {1, 10, 20};
            for (int i = 0; i < chestCount; i++) {
                int startX = xStarts[i];
                int xRange = xRanges[i];
                int randomOffset = GraphicsUtil.randomInt(1, 2);
                // Position in pixels. For example, chest 1 with offset 2 gives (60 + 10 * 2) * 16
                // = 1280.
                int x = (startX + xRange * randomOffset) * tileWidth;
                spawnUnit(7, Fighter.STAGE_0, x, groundRow * tileHeight, DEFAULT_DIRECTION, -1);
            }
        }
        // Frees the tool icons, and the player's sprite set after the player has been built from
        // it.
        toolImages = null;
        attackTemplates[0] = null;
        spriteSets[0] = null;
    }
    /**
     * Removes the element at index. Only an empty list is guarded, so index must be valid.
     */
    private void removeSpriteAt(int index) {
        if (sprites.size() > 0) {
            sprites.removeElementAt(index);
        }
    }
    /**
     * With useAnimation the effect is built from spriteSets[typeId]. Otherwise it copies
     * attackTemplates[typeId], which must be set; loadResources sets only 1 and 16.
     */
    public void addEffect(int typeId, int action, int x, int y, byte direction, boolean useAnimation, Vector targetList) {
        Fighter effect = new Fighter();
        if (useAnimation) {
            effect.init(typeId, spriteSets[typeId], action, x, y, direction);
        } else {
            effect.copyFrom(attackTemplates[typeId], x, y, bulletImage);
        }
        targetList.addElement(effect);
    }
    /**
     * Same as the animated path, but the effect is built through the timed initializer with the
     * given frameDelay.
     */
    public void addEffectToList(int typeId, int action, int x, int y, byte direction, Vector targetList, int frameDelay) {
        Fighter effect = new Fighter();
        effect.initTimed(typeId, spriteSets[typeId], action, x, y, direction, 1, frameDelay);
        targetList.addElement(effect);
    }
    /**
     * Always appends to sprites, whatever list other callers use, and passes digitsImage to
     * the effect.
     */
    public void addEffectToField(int typeId, int action, int x, int y, byte direction, int repeatCount, int scrollOffset) {
        Fighter effect = new Fighter();
        effect.initFull(typeId, spriteSets[typeId], action, x, y, direction, repeatCount, 0, 0, 0, 0, 0, 0, 0, scrollOffset, digitsImage);
        sprites.addElement(effect);
    }

    /**生成角色并加入精灵列表，属性按当前关卡随机生成
     */
    public void spawnUnit(int typeId, int action, int x, int y, byte direction, int repeatCount) 
    {
    	// Drop counts grow with the level band of ten. Levels 1 to 10 roll each count between 1
    	// and 2, and levels 41 to 50 between 5 and 10. Any other level leaves all three at 0.
    	int silverDrops = 0,gemDropsA = 0,gemDropsB = 0;
        if(GameState.level >= 1 && GameState.level <= 10)
        {
    		silverDrops = GraphicsUtil.randomInt(1, 2);
    		gemDropsA = GraphicsUtil.randomInt(1, 2);
    		gemDropsB = GraphicsUtil.randomInt(1, 2);
        }
        else if (GameState.level >= 11 && GameState.level <= 20) 
        {
        	silverDrops = GraphicsUtil.randomInt(2, 4);
        	gemDropsA = GraphicsUtil.randomInt(2, 4);
        	gemDropsB = GraphicsUtil.randomInt(2, 4);
        }
		else if (GameState.level >= 21 && GameState.level <= 30) 
        {
			silverDrops = GraphicsUtil.randomInt(3, 6);
        	gemDropsA = GraphicsUtil.randomInt(3, 6);
        	gemDropsB = GraphicsUtil.randomInt(3, 6);
		}
		else if (GameState.level >= 31 && GameState.level <= 40) 
        {
			silverDrops = GraphicsUtil.randomInt(4, 8);
        	gemDropsA = GraphicsUtil.randomInt(4, 8);
        	gemDropsB = GraphicsUtil.randomInt(4, 8);
		}
		else if (GameState.level >= 41 && GameState.level <= 50) 
        {
			silverDrops = GraphicsUtil.randomInt(5, 10);
        	gemDropsA = GraphicsUtil.randomInt(5, 10);
        	gemDropsB = GraphicsUtil.randomInt(5, 10);
		}
		// Rolls handed to initFull for the death drops: gemRoll 0 to 9, two gem types 0 to 5,
		// scrollRoll 0 to 99 and scrollOffset 0 to 24. updateSprite reads the unit's fields when
		// its death animation ends.
		int gemRoll = GraphicsUtil.randomInt(0, 9);
		int gemTypeA = GraphicsUtil.randomInt(0, 5);
		int gemTypeB = GraphicsUtil.randomInt(0, 5);
		// gemTypeB is rerolled only once, so it can still equal gemTypeA.
		if(gemTypeA == gemTypeB)
		{
			gemTypeB = GraphicsUtil.randomInt(0, 5);
		}
		int scrollRoll = GraphicsUtil.randomInt(0, 99);
		int scrollOffset = GraphicsUtil.randomInt(0, 24);
        // 创建新的 Fighter 对象
        Fighter unit = new Fighter();
        // Type 17 is placed 5 px below the requested y. Every other type keeps y as given.
        if(typeId == 17)
        {
            unit.initFull(typeId,spriteSets[typeId], action, x, y + 5, direction,
                       repeatCount,silverDrops,gemRoll,gemTypeA,gemTypeB,gemDropsA,gemDropsB,scrollRoll,scrollOffset,this.digitsImage);
        }
        else 
        {
        	unit.initFull(typeId,spriteSets[typeId], action, x,
                    y, direction,
                    repeatCount,
                    silverDrops,gemRoll,gemTypeA,gemTypeB,gemDropsA,gemDropsB,scrollRoll,scrollOffset,this.digitsImage);
        	
		}
        //添加到精灵列表
        sprites.addElement(unit);
    }

    /**
     * Order matters: the keys and the old UI are cleared first, then mode 2 is loaded. Mode 5 is
     * loaded after it when tutorialFinished is set, and its uiImages replace those of mode 2. Game
     * resources come last, and only for state 0.
     */
    private void enterState(int phase) {
        scenePhase = phase;
        // frameTick restarts so that timed screens count from 0.
        GameCanvas.frameTick = 0;
        game.clearKeys();   //清空键盘输入
        //释放图片和文字资源
        uiImages = null;
        descriptionLines = null;
        loadMode(2);
        //tutorialFinished 为真时再加载模式 5 的资源
        if (game.tutorialFinished) {
            loadMode(5);
        }
        switch (phase) {
            case 0:
                loadResources();    //先加载游戏资源
                break;
            default:
                break;
        }
    }

    /**
     * Every mode starts by dropping descriptionLines, hintLines and uiImages and by resetting
     * blinkOffset. A mode not listed here leaves uiImages null but still becomes the current mode.
     * Array slots that a case does not load stay null.
     */
    public void loadMode(int mode) 
    {
    GameCanvas.frameTick = 0;
    game.returnPending = false;
    game.clearKeys();
    descriptionLines = null;
    hintLines = null;
    uiImages = null;
    blinkOffset = 0;
    switch(mode) 
    {
        // Play needs only the frame image, UI/3.
        case 2:
            uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            break;
        // The tutorial dialog frame uses the same UI/3 picture.
        case 3:
            uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            break;
        // Bag: the player is put in a standing, right-facing pose because paintBag draws it as a
        // preview. The map's images are released while the bag is open, and updateMode reloads
        // them when the bag closes.
        case 4:
            //取消玩家的持有状态
            if(getPlayer().isHolding) 
            {
                getPlayer().isHolding = false;
            }
            //设置玩家面向右侧
            getPlayer().facingRight = true;
            getPlayer().setSideIndex(0);
            if(getPlayer().actionId != Fighter.MODE_STAND && getPlayer().actionId != Fighter.MODE_CLUB_STAND)
            {
                if(!isAltMode()) 
                {
                    getPlayer().setAction(Fighter.MODE_STAND, -1);
                }
                else 
                {
                    getPlayer().setAction(Fighter.MODE_CLUB_STAND, -1);
                }
            }

            //关卡背景资源进行回收
            this.map.releaseImages();

            //加载工具图（逐个加载59张）
            this.toolImages = new Image[59];
            // The icons are reloaded for the bag grid and the two weapon boxes.
            for (int ti = 0; ti < this.toolImages.length; ti++) {
                this.toolImages[ti] = GraphicsUtil.loadImage("Tool/wq" + ti);
            }
            this.charmTabSelected = false;
            this.bagFocus = 0;
            this.selectedItem = 0;
            // Seven slots, of which paintBag uses 0 (frame), 1 (button), 2 (centre image), 3
            // (charm strip), 4 (popup frame) and 5 (bobbing piece); slot 6 stays null.
            this.uiImages = new Image[7];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            uiImages[1] = GraphicsUtil.loadImage("UI/2");
            uiImages[2] = GraphicsUtil.loadImage("UI/4");
            uiImages[3] = GraphicsUtil.loadImage("UI/5");
            uiImages[4] = GraphicsUtil.loadImage("UI/6");
            uiImages[5] = GraphicsUtil.loadImage("UI/9");
            break;
        // Intro: the circle restarts at radius 50, and updateIntro widens it.
        case 5:
            fadeRadius = 50;
            uiImages = new Image[5];
            uiImages[0] = GraphicsUtil.loadImage("UI/16");
            uiImages[1] = GraphicsUtil.loadImage("UI/15");
            break;
        // Results: cursorIndex restarts at step 0, and the circle starts wide open so it can close
        // at the end. The rating icons are placed for this screen size.
        case 6:
            GameCanvas.frameTick = 0;
            cursorIndex = 0;
            fadeRadius = game.screenHeight + 80;
            uiImages = new Image[5];
            uiImages[0] = GraphicsUtil.loadImage("UI/3");
            uiImages[1] = GraphicsUtil.loadImage("UI/17");
            uiImages[2] = GraphicsUtil.loadImage("UI/15");
            uiImages[3] = GraphicsUtil.loadImage("UI/10");
            uiImages[4] = GraphicsUtil.loadImage("UI/11");
            initRatingIcons();
            break;
        // Game over: the circle starts wide open, and fadeOut shrinks it.
        case 7:
            fadeRadius = game.screenHeight + 80;
            this.uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/14");
            break;
        // Reward menu: the middle of the three boxes starts highlighted.
        case 8:
            this.cursorIndex = 1;
            uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            uiImages[1] = GraphicsUtil.loadImage("UI/22");
            break;
        // The task dialog frame uses UI/3.
        case 9:
            uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            break;
    }

    this.mode = mode;
}

    /**
     * Draws the play screen back to front: map, bounty text, sprites sorted by y, tutorial badges,
     * key, health bar, charm timer, goal panel, map overlay, HUD and badge, and last the type 15
     * orbs, which therefore fly over the panels.
     */
    public void render(Graphics graphics) 
    {
        if(this.map != null) 
        {
            this.map.drawScene(graphics, this.cameraX, this.cameraY, this.offsetY);
        }
        if(this.bountyActive) {
            // lines is indexed by bountyType, so bountyType must be 0, 1 or 2. The text reads as
            // the goal followed by "(bountyProgress/bountyTarget)".
            String[][] lines = {
                {"-杀死", "个僵尸"},
                {"-救出", "个受困的村民"},
                {"-搜索", "个可以进入的场所"}
            };
            GraphicsUtil.drawColoredText(graphics,
                    "" + lines[this.bountyType][0] + this.bountyTarget + lines[this.bountyType][1] + "(" + (this.
                    bountyProgress)
                    + "/" + this.bountyTarget + ")", 5, 70, 0, 0xffffff, 0);
        }     
        // Sprites come after the map and the bounty text, so they cover both.
        drawSprites(graphics);
        if(!game.tutorialFinished) 
        {
            if(this.map != null) 
            {
                // Screen position of the player's top-left corner. The tutorial badges are placed
                // relative to it.
                int x = this.getPlayer().posX - (this.getPlayer().width >> 1) + this.cameraX;
                int y = this.getPlayer().posY - (this.getPlayer().height >> 1) + this.cameraY;
                if (this.tutorialStep == 1) 
                {
                    this.map.drawLabeledBadge(graphics, x - 25, y - 40, "4");
                    this.map.drawLabeledBadge(graphics, x + 60, y - 40, "6");
                }
                if (this.tutorialStep == 5) 
                {
                    this.map.drawLabeledBadge(graphics, x + 18, y - 90, "5");
                }
                if (this.tutorialStep == 7) 
                {
                    if(!isAltMode()) 
                    {
                        this.map.drawLabeledBadge(graphics, x + 18, y - 90, "0");
                    }
                    else 
                    {
                        this.map.drawLabeledBadge(graphics, x + 18, y - 90, "5");
                    }
                }
                if (this.tutorialStep == 17 && this.atHouse) 
                {
                    this.map.drawLabeledBadge(graphics, x + 18, y - 90, "2");
                }
                // Shows the 1 badge whenever the selected charm is full, but only while the
                // tutorial runs.
                if (GameState.charmCharges[GameState.selectedCharm] == 100) 
                {
                    this.map.drawLabeledBadge(graphics, x + 18, y - 90, "1");
                }               
        	}
        }
        // The key icon bobs between offsets -10 and 10, moving one pixel per frame.
        if (levelType == 3 && keyFound == false) 
        {
            if (blinkUp) 
            {
                blinkOffset++;
                if (blinkOffset == 10) 
                {
                    blinkUp = false;
                }
            } 
            else 
            {
                blinkOffset--;
                if ((blinkOffset) == -10) 
                {
                    blinkUp = true;
                }
            }
            // The key is drawn at world x keyX and y 210, shifted by the camera, offsetY and the
            // bob.
            graphics.drawImage(keyImage, keyX + cameraX, 210 + cameraY + offsetY + blinkOffset, 0);
        }
        // healthBarLift moves the bar up, and the extra 20 lifts it above the ground line.
        drawHealthBar(graphics, 5, 0 - healthBarLift - 20 + offsetY, getPlayer());
        graphics.setColor(255, 255, 255);
        int yy4 = 8;
        //道具效果计时，剩余不足3秒时图标闪烁
        for(int i = 0;i < getPlayer().timers.length;i++)
        {
            if(getPlayer().timers[i] != null)
            {
                // a is 0 on every other pair of frames once fewer than 3 seconds remain, which
                // hides the icon and makes it blink. Setting yy4 to 40 pushes the goal panel below
                // the timer panel.
                int a = (getPlayer().timers[i].remainingSeconds() < 3 && ((GameCanvas.frameTick / 2) % 2 != 0)) ? 0 : 1;
                game.drawPanel(graphics, uiImages[0], game.screenWidth - 80, 43, 80, 16, 9135714, 0);
                if(a == 1)graphics.drawRegion(effectIcons, 0 + activeEffect * 27, 0, 27, 27, 0, game.screenWidth - 80 + 5, 32, 0);
                // activeEffect must be 0..4 to pick an effect name. It also selects the
                // 27-pixel-wide frame taken from effectIcons.
                GraphicsUtil.drawColoredText(graphics, new String[]{"无限弹药","移动加速","反弹伤害","免疫伤害","强化攻击"}[activeEffect], game.screenWidth - 80 + 5 + 25, 45, 0, 0xffffff, 0);
                yy4 = 40;
            }
        }
        
        //游戏画面的信息区  
        if(levelType == 4) 
        {
            // Type 4 panel: the seal icon and the spawns left in the wave.
            game.drawPanel(graphics, uiImages[0], game.screenWidth - 60, 43 + yy4, 60, 16, 9135714, 0);
            graphics.drawImage(sealImage, game.screenWidth - 60 + 5, 30 + yy4, 0);
            GraphicsUtil.drawColoredText(graphics, String.valueOf(this.remaining), game.screenWidth - 60 + 5 + 25 + 7, 45 + yy4, 0, 0xffffff, 0);
        	if(markerShown == true)
        	{
                graphics.drawImage(markerImage, game.screenWidth - 45 + (((GameCanvas.frameTick / 2) % 2 == 0) ? 0 : 2), 108 + yy4, 0);
        	}
        } 
        else if(this.levelType == 3) 
        {
        	// Type 3: the found key is drawn in the corner, and a panel shows housesSearched.
        	if(keyFound == true)
        	{
        		graphics.drawImage(keyImage, game.screenWidth - 35, 44 + yy4, 0);
        	}
            game.drawPanel(graphics, uiImages[0], 2, 66, 70, 20, 9135714, 0);
            GraphicsUtil.drawColoredText(graphics, "已搜索：" + this.housesSearched, 8, 70, 0, 0xffffff, 0);
        } 
        else if(this.levelType == 0) 
        {
            game.drawPanel(graphics, uiImages[0], game.screenWidth - 60, 43 + yy4, 60, 16, 9135714, 0);
            graphics.drawImage(sealImage, game.screenWidth - 60 + 5, 30 + yy4, 0);
            GraphicsUtil.drawColoredText(graphics, String.valueOf(this.zombiesLeft), game.screenWidth - 60 + 5 + 25 + 7, 45 + yy4, 0, 0xffffff, 0);
        } 
        else if(this.levelType == 1) 
        {
            game.drawPanel(graphics, uiImages[0], game.screenWidth - 60, 43 + yy4, 60, 16, 9135714, 0);
            game.drawPanel(graphics, uiImages[0], game.screenWidth - 57, 43 + yy4 - 17, 30, 30,5355213,0);
            int tempx = game.screenWidth - 57 + 2;
            int tempy = 43 + yy4 - 17 + 2;
            // Each task unit type gets a 26 by 26 crop from one of its own sprite images as its
            // icon. taskTable only names types 5, 4, 17 and 3, and each of those has a branch
            // here.
            if(taskTable[taskIndex][1] == 5)
            {
            	graphics.drawRegion(spriteSets[taskTable[taskIndex][1]].images[2].getImage(),
            			13,10,26,26, 0, tempx, tempy, 0);
            }
            if(taskTable[taskIndex][1] == 4)
            {
            	graphics.drawRegion(spriteSets[taskTable[taskIndex][1]].images[3].getImage(),
            			14, 12, 26, 26, 0, tempx, tempy, 0);
            }
            if(taskTable[taskIndex][1] == 17)
            {
            	graphics.drawRegion(spriteSets[taskTable[taskIndex][1]].images[0].getImage(),
            			81, 180, 26, 26, 0, tempx, tempy, 0);
            }
            if(taskTable[taskIndex][1] == 3)
            {
            	graphics.drawRegion(spriteSets[taskTable[taskIndex][1]].images[2].getImage(),
            			85, 36, 26, 26, 0, tempx, tempy, 0);
            }
            // The number shown is column 3, the kills done.
            GraphicsUtil.drawColoredText(graphics, String.valueOf(taskTable[taskIndex][3]), game.screenWidth - 60 + 5 + 25 + 7, 45 + yy4, 0, 0xffffff, 0);
        }
        this.map.drawOverlay(graphics, this.cameraX, this.cameraY + this.offsetY);
        // drawHud gets the seconds left and the clock's full length in seconds.
        this.map.drawHud(graphics, this.levelTimer.remainingSeconds(), (int) this.levelTimer.startMs / 1000, this.levelType);
        this.map.drawBadge(graphics);
        this.drawOverlays(graphics);

    }
    
    /**
     * Draws the hit box and health of every live sprite, using the same centre-to-corner
     * conversion as render.
     */
    public void drawUnitBoxes(Graphics g) 
    {
        g.setColor(0xffffff);
        for(int count = 0; count < sprites.size(); count++) 
        {
            // 获取当前的战斗单位
            Fighter unit = (Fighter) sprites.elementAt(count);
            // 检查单位是否存活
            if(unit.isAlive) 
            {
                int boxX = unit.posX - (unit.width >> 1) + this.cameraX;
                int boxY = unit.posY - (unit.height >> 1) + this.cameraY;
                g.setColor(0xffffff);
                g.drawRect(boxX, boxY, unit.width, unit.height);
                g.setColor(0xff0000);
                g.drawString(unit.health + "", boxX, boxY, 0);
            }
        }
    }

    /**
     * Checks whether an object centred at (centerX, centerY) lies fully inside the area bounded by
     * scrollLimit and levelHeight. Touching the far edge already counts as outside.
     */
    private boolean isInBounds(int centerX, int centerY, int objW, int objH) 
    {
        int left = centerX - (objW >> 1);
        int top = centerY - (objH >> 1);
        if ((left < 0) || (top < 0)
                || 
            ((left + objW) >= scrollLimit)
                || ((top + objH) >= levelHeight)) 
        {
            return false;
        }
        return true;
    }
    /**
     * Index maps to unit type: 0 to 17, 1 and 4 to 5, 2 and 5 to 4, and 3 and 6 to 3. Nothing
     * spawns unless that type's SpriteData is loaded. The counters drop only when counted is set
     * and a unit was spawned.
     */
    public void spawnEnemy(int enemyIndex, int x, boolean counted) 
    {
        if (enemyIndex == 0) 
        {
            if(spriteSets[17] != null) 
            {
                spawnUnit(17, Fighter.ACTION_6, x, this.groundRow * tileHeight, DEFAULT_DIRECTION, 1);
                if(counted) 
                {
                    // A counted spawn lowers all three goal counters, whatever the level type. For
                    // example, type 0 with zombiesLeft 6 stops spawning after six counted spawns.
                    zombiesLeft--;
                    enemyTier--;
                    remaining--;
                }
            }
        }
        else if (enemyIndex == 1) 
        {
            if(spriteSets[5] != null) 
            {
                spawnUnit(5, Fighter.ACTION_6, x, this.groundRow * tileHeight, DEFAULT_DIRECTION, 1);
                if(counted) 
                {
                    zombiesLeft--;
                    enemyTier--;
                    remaining--;
                }
            }
        }
        else if (enemyIndex == 2) 
        {
            if(spriteSets[4] != null) 
            {
                spawnUnit(4, Fighter.ACTION_6, x, this.groundRow * tileHeight, DEFAULT_DIRECTION, 1);
                if(counted) 
                {
                    zombiesLeft--;
                    enemyTier--;
                    remaining--;
                }
            }
        }
        else if (enemyIndex == 3) 
        {
            if(spriteSets[3] != null) 
            {
                spawnUnit(3, Fighter.ACTION_6, x, this.groundRow * tileHeight, DEFAULT_DIRECTION, 1);
                if(counted) 
                {
                    zombiesLeft--;
                    enemyTier--;
                    remaining--;
                }
            }
        }
        else if(enemyIndex == 4) 
        {
            if(spriteSets[5] != null) 
            {
                spawnUnit(5, Fighter.ACTION_6, x, this.groundRow * tileHeight, DEFAULT_DIRECTION, 1);
                if(counted) 
                {
                    zombiesLeft--;
                    enemyTier--;
                    remaining--;
                }
            }
        } 
        else if(enemyIndex == 5) 
        {
            if(spriteSets[4] != null) 
            {
                spawnUnit(4, Fighter.ACTION_6, x, this.groundRow * tileHeight, DEFAULT_DIRECTION, 1);
                if(counted) 
                {
                    zombiesLeft--;
                    enemyTier--;
                    remaining--;
                }
            }
        } 
        else if(enemyIndex == 6) 
        {
            if(spriteSets[3] != null) 
            {
                spawnUnit(3, Fighter.ACTION_6, x, this.groundRow * tileHeight, DEFAULT_DIRECTION, 1);
                if(counted) 
                {
                    zombiesLeft--;
                    enemyTier--;
                    remaining--;
                }
            }
        }
    }

    /**
     * Spawns only while spawnCount is 0. The spawn point is 2 to 20 tiles to the left or right
     * of the player.
     */
    public void spawnRandomUnit() 
    {
        if(this.spawnCount == 0) 
        {
            // side 0 places the spawn to the left of the player, 1 to the right.
            int side = GraphicsUtil.randomInt(0, 1);
            // enemyIndex picks one of the spawnEnemy indices.
            int enemyIndex = GraphicsUtil.randomInt(0, 6);
            int x;
            if (side == 0) 
            {
                x = (getPlayer()).posX
                        - GraphicsUtil.randomInt(2, 20) * tileWidth;
            } 
            else 
            {
                x = (getPlayer()).posX
                        + GraphicsUtil.randomInt(2, 20) * tileWidth;
            }
            // The new unit must fit a 100 by 113 box centred 15 tiles down, and at most three live
            // enemies may exist beforehand, so one spawn can bring the count to four.
            if (this.isInBounds(x, 15 * tileHeight, 100, 113) && this.hasEnoughTargets() == false) 
            {
                spawnEnemy(enemyIndex, x, true);
            }
            // This runs even when nothing spawned this call. Once enemyTier reaches 0, spawning
            // stops and enemyTier is refilled to 2 from level 5 on, or to 1 below level 5.
            if (enemyTier == 0) 
            {
                this.spawnCount = 1;
                if (GameState.level >= 5) 
                {
                    enemyTier = 2;
                } 
                else 
                {
                    enemyTier = 1;
                }
            } 
        } 

    }

    /**
     * Counts live units of types 3, 4, 5 and 17, and returns true from four upward. For example,
     * four live enemies block spawnRandomUnit.
     */
    public boolean hasEnoughTargets() 
    {
        int targetCount = 0;
        for(int count = 0; count < sprites.size(); count++) 
        {
            Fighter unit = (Fighter) sprites.elementAt(count);
            if ((unit.typeId == 3 || 
            		unit.typeId == 4 
            		|| unit.typeId == 5 ||
                    unit.typeId == 17) 
                    && unit.isAlive) 
            {
                targetCount++;
            }
        }
        if (targetCount > 3) 
        {
            return true;
        }
        return false;
    }

    /**
     * Returns false while any live enemy (3, 4, 5, 17) or any live pickup or orb (6, 8 to 15)
     * exists. Other types, such as chests, the player or attack boxes, are skipped. Levels that
     * end through this check therefore also wait until every drop has been collected or has
     * expired.
     */
    public boolean noActiveThreats() 
    {
        int i = 0;
        while(i < sprites.size()) 
        {
            Fighter s = (Fighter) sprites.elementAt(i);
            if((s.typeId != 3
                    && s.typeId != 4
                    && s.typeId != 5
                    && s.typeId != 17)) {
                    if((s.typeId != 6
                             && s.typeId != 8
                             && s.typeId != 9
                             && s.typeId != 10
                             && s.typeId != 11
                             && s.typeId != 12
                             && s.typeId != 13
                             && s.typeId != 14
                             && s.typeId != 15)) {
                            i++;
                            continue;
                        }
                            if(s.isAlive) {
                                return false;
                            }
                        }
            if(s.isAlive) {
                return false;
            }
            i++;
        }
        return true;
    }

	/**
	 * Regulates everything that happens within the gameplay scene.
	 */
	public void update()
	{
		if (game.tutorialFinished)
		{
			if (active)
			{
				// The level clock ticks on every update for every level type, but only type 2 ends
				// on it.
				levelTimer.tick();
				if (levelType == 4)
				{
					// Until the first wave is beaten, the camera and all moves stop at checkpoint
					// 0.
					if (checkpointIndex == 0)
						scrollLimit = map.checkpoints[checkpointIndex][0];
					// spawnTimer's elapsed seconds drive the five-second spawn rhythm.
					spawnTimer.updateElapsed();
					// This is true for every update while the elapsed count is a multiple of 5,
					// from second 5 on, so spawning repeats until the count moves on.
					// spawnCount is only cleared in the other seconds.
					if (spawnTimer.elapsedSeconds() % 5 == 0)
					{
						if (remaining != 0)
							spawnRandomUnit();
					}
					else
					{
						if (spawnCount == 1)
						{
							spawnCount = 0;
							if (GameState.level >= 5)
								enemyTier = 2;
							else
								enemyTier = 1;
						}
					}
					// Type 4 ends when remaining is used up, the signpost is passed and no threats
					// are left.
					if (remaining == 0 && signpostPassed)
					{
						if (noActiveThreats())
						{
							// The rating is 3 at full health, 2 at half or more, and 1 otherwise.
							// The half is integer division, so with maxHealth 7 a health of 3
							// already earns 2. rating keeps it and caps how many
							// icons updateStageClear lets fly in.
							if (GameState.health == GameState.maxHealth)
							{
								game.unlockLevel(MAX_RATING);
								rating = MAX_RATING;
							}
							else if (GameState.health >= GameState.maxHealth / 2)
							{
								game.unlockLevel(2);
								rating = 2;
							}
							else
							{
								game.unlockLevel(1);
								rating = 1;
							}
							// Achievements are checked while killCount and health still hold the
							// level's final values, and then the results screen opens.
							checkAchievements();
							loadMode(6);
						}
					}
				}
				else if (levelType == 3)
				{
					// Type 3 spawns only until searchDone. After that, it ends as soon as the
					// player is alive.
					if (!searchDone)
					{
						spawnTimer.updateElapsed();
						if (spawnTimer.elapsedSeconds() % 5 == 0)
							spawnRandomUnit();
						else
						{
							if (spawnCount == 1)
							{
								spawnCount = 0;
								if (GameState.level >= 5)
									enemyTier = 2;
								else
									enemyTier = 1;
							}
						}
					}
					else
					{
						if (getPlayer().isAlive)
						{
							if (GameState.health == GameState.maxHealth)
							{
								game.unlockLevel(MAX_RATING);
								rating = MAX_RATING;
							}
							else if (GameState.health >= GameState.maxHealth / 2)
							{
								game.unlockLevel(2);
								rating = 2;
							}
							else
							{
								game.unlockLevel(1);
								rating = 1;
							}
							checkAchievements();
							loadMode(6);
						}
					}
				}
				else if (levelType == 2)
				{
					// Type 2 paces spawning by the level clock's remaining seconds instead of
					// spawnTimer.
					if (levelTimer.remainingSeconds() % 5 == 0)
						spawnRandomUnit();
					else
					{
						if (spawnCount == 1)
						{
							spawnCount = 0;
							if (GameState.level >= 5)
								enemyTier = 2;
							else
								enemyTier = 1;
						}
					}
					// Type 2 ends when the levelTimer countdown reaches 0.
					if (levelTimer.remainingSeconds() == 0)
					{
						if (GameState.health == GameState.maxHealth)
						{
							game.unlockLevel(MAX_RATING);
							rating = MAX_RATING;
						}
						else if (GameState.health >= GameState.maxHealth / 2)
						{
							game.unlockLevel(2);
							rating = 2;
						}
						else
						{
							game.unlockLevel(1);
							rating = 1;
						}
						checkAchievements();
						loadMode(6);
					}
				}
				else  if (levelType == 1)
				{
					// Type 1: the spawn clock runs only while kills are still needed, and the
					// spawn call below checks the same count, so spawning stops once column 2
					// reaches 0.
					if (taskTable[taskIndex][2] > 0)
						spawnTimer.updateElapsed();
					if (spawnTimer.elapsedSeconds() % 5 == 0)
					{
						if (taskTable[taskIndex][2] > 0)
							spawnRandomUnit();
					}
					else
					{
						if (spawnCount == 1)
						{
							spawnCount = 0;
							if (GameState.level >= 5)
								enemyTier = 2;
							else
								enemyTier = 1;
						}
					}
					// Ends once the task count is met and no enemies or drops are left.
					if (taskTable[taskIndex][2] == 0 && noActiveThreats())
					{
						if (GameState.health == GameState.maxHealth)
						{
							game.unlockLevel(MAX_RATING);
							rating = MAX_RATING;
						}
						else if (GameState.health >= GameState.maxHealth / 2)
						{
							game.unlockLevel(2);
							rating = 2;
						}
						else
						{
							game.unlockLevel(1);
							rating = 1;
						}
						checkAchievements();
						loadMode(6);
					}
				}
				else if (levelType == 0)
				{
					// Type 0: the spawn clock runs only while spawns remain.
					if (zombiesLeft > 0)
						spawnTimer.updateElapsed();
					if (spawnTimer.elapsedSeconds() % 5 == 0)
					{
						if (zombiesLeft > 0)
							spawnRandomUnit();
					}
					else
					{
						if (spawnCount == 1)
						{
							spawnCount = 0;
							if (GameState.level >= 5)
								enemyTier = 2;
							else
								enemyTier = 1;
						}
					}
					// Ends once every counted spawn has happened and all enemies and drops are
					// gone.
					if (zombiesLeft == 0 && noActiveThreats())
					{
						if (GameState.health == GameState.maxHealth)
						{
							game.unlockLevel(MAX_RATING);
							rating = MAX_RATING;
						}
						else if (GameState.health >= GameState.maxHealth / 2)
						{
							game.unlockLevel(2);
							rating = 2;
						}
						else
						{
							game.unlockLevel(1);
							rating = 1;
						}
						checkAchievements();
						loadMode(6);
					}
				}
			}
		}
		else
			advanceTutorial();
		// This runs even when tutorialFinished is false and update took the fallback path.
		if (levelType == 3 && !game.searchTutorialFinished)
			advanceSearchTutorial();
		if (levelType == 4 && !awaitingCheckpoint)
		{
			// Once the wave is cleared with no remaining left, waveKills jumps to quota so the next
			// phase begins at once.
			if (noActiveThreats() && remaining == 0 && waveKills < quota)
				waveKills = quota;
			// checkpointIndex runs 0 to 3. Phase 3 uses levelLength instead of a checkpoint.
			// Setting awaitingCheckpoint closes this block until it is cleared again.
			if (waveKills >= quota && checkpointIndex != 3)
			{
				waveKills = 0;
				if (checkpointIndex < 3)
					++checkpointIndex;
				if (checkpointIndex == 3)
					scrollLimit = levelLength;
				else
					scrollLimit = map.checkpoints[checkpointIndex][0];
				// frameTick restarts so that markerShown stays on for 30 ticks.
				game.frameTick = 0;
				markerShown = true;
				awaitingCheckpoint = true;
			}
		}
		// The player moves and attacks before the other sprites are updated in the loop below.
		updatePlayer();
		// While flashing, flashOffset alternates between 2 and 0 every two frame ticks for 15
		// updates, and then everything resets.
		if (flashing)
		{
			if (flashTimer < 15)
			{
				++flashTimer;
				if (game.frameTick / 2 % 2 == 0)
					flashOffset = 2;
				else
					flashOffset = 0;
			}
			else
			{
				flashTimer = 0;
				flashOffset = 0;
				flashing = false;
			}
		}
		else if (flashOffset != 0)
		{
			flashOffset = 0;
			flashTimer = 0;
		}
		for (int mIndex = 0; mIndex < sprites.size(); ++mIndex)
		{
			Fighter GS = (Fighter)sprites.elementAt(mIndex);

			// Types 6 and 8 to 14 expire on expiryTimer. In the last 2 seconds they blink every 2
			// frame ticks and are removed at 0. Disabled ones are always kept visible.
			if (GS.typeId == 6 || GS.typeId == 8 ||
				GS.typeId == 9 || GS.typeId == 10 ||
				GS.typeId == 11 || GS.typeId == 12 ||
				GS.typeId == 13 || GS.typeId == 14)
			{
				if (GS.isCollected)
				{
					if (!GS.isAlive)
						GS.isAlive = true;
				}
				else
				{
					GS.expiryTimer.tick();
					if (GS.expiryTimer.remainingSeconds() < 2)
					{
						if (game.frameTick / 2 % 2 == 0)
							GS.isAlive = false;
						else
							GS.isAlive = true;
						if (GS.expiryTimer.remainingSeconds() == 0)
							removeSpriteAt(mIndex);
					}
				}
			}
			// Each live sprite first lets the player collide with it, then animates, and then runs
			// its type logic.
			if (GS.isAlive)
			{
				if (getPlayer().isAlive && GameState.health > 0)
					resolveCollision(getPlayer());
				GS.update();

				if (GameState.health > 0)
				{
					// Types 0 and 2 have no AI. Attacks are run for every other type except the
					// pickups and orbs, so enemies, chests, shots (1), hit boxes (16) and types 17
					// and 18 all go through applyAttacks.
					if (GS.typeId != 0 && GS.typeId != 2)
						updateSprite(GS, mIndex);
					if (GS.typeId != 0 && GS.typeId != 2 &&
						GS.typeId != 6 && GS.typeId != 8 &&
						GS.typeId != 9 && GS.typeId != 10 &&
						GS.typeId != 11 && GS.typeId != 12 &&
						GS.typeId != 15 && GS.typeId != 13 && GS.typeId != 14)
						applyAttacks(GS, mIndex);
					// Shots fly forward until canMoveTo refuses the next step, and then they are
					// removed.
					if (GS.typeId == 1)
					{
						if (canMoveTo(GS, mIndex, 0))
							GS.walkForward();
						else
							removeSpriteAt(mIndex);
					}
					// A hit box lives for one update: applyAttacks has already resolved it above,
					// and it is removed here.
					if (GS.typeId == 16)
					{
						GS.speedX = getPlayer().speedX;
						removeSpriteAt(mIndex);
					}
					if (GS.typeId == 6 || GS.typeId == 8 ||
						GS.typeId == 9 || GS.typeId == 10 ||
						GS.typeId == 11 || GS.typeId == 12 ||
						GS.typeId == 13 || GS.typeId == 14)
					{
						// Touching an uncollected pickup marks it collected with damage -1, which
						// updateSprite turns into the rise that comes before the pickup is
						// applied.
						if (!GS.isCollected && getPlayer().overlaps(GS))
						{
							GS.damage = -1;
							GS.isCollected = true;
						}
					}
				}
				// deathStarted guards this so the death action is set only once after health
				// reaches 0.
				if (GameState.health <= 0 && !getPlayer().deathStarted)
				{
					getPlayer().deathStarted = true;
					if (!isAltMode())
						getPlayer().setAction(Fighter.MODE_DEATH, 1);
					else
						getPlayer().setAction(Fighter.MODE_CLUB_DEATH, 1);
				}
			}
		}
	}
	
	/**
	 * Checks the hero against the other characters on screen and applies
	 * the hit of an enemy that touches it.
	 * @param player The character to evaluate.
	 */
	public void resolveCollision(Fighter player)
	{
		
		// The hero's box is moved one step ahead along its heading: 0 by -speedY, 1 by +speedY, 2
		// by -speedX, 3 by +speedX. This tests where it is about to be, not where it is.
		int xPos = player.posX - (player.width >> 1) + 9;
		int yPos = player.posY - (player.height >> 1);
		switch (player.heading)
		{
			case Fighter.DIR_UP:
			{
				yPos -= player.speedY;
				break;
			}
			case Fighter.DIR_DOWN:
			{
				yPos += player.speedY;
				break;
			}
			case Fighter.DIR_LEFT:
			{
				xPos -= player.speedX;
				break;
			}
			case Fighter.DIR_RIGHT:
			{
				xPos += player.speedX;
				break;
			}
			default:
				break;
		}
		boolean isPassable = true;

		for (int mIndex = 0; mIndex < sprites.size(); ++mIndex)
		{
			Fighter other = (Fighter)sprites.elementAt(mIndex);

			if (other.isAlive && isOnScreen(other))
			{
				// Sprites 200 or more tiles away on either axis are skipped.
				int tilesApartX = Math.abs(other.posX - player.posX) / tileWidth;
				int tilesApartY = Math.abs(other.posY - player.posY) / tileHeight;
				if (other != player && tilesApartX < 200 && tilesApartY < 200)
				{
					// Overlap is tested both ways. isPassable is set again for each sprite, so
					// only the current sprite decides whether the hit below applies.
					if (other.overlapsRect(xPos, yPos, player.width, player.height))
						isPassable = false;
					else if (player.overlapsRect(other.posX - other.width / 2, other.posY - other.height / 2, other.width, other.height))
						isPassable = false;
					else
						isPassable = true;

					// Only the hero (type 0) touching a type 18 whose action is 0 or 1 takes a
					// hit. justHit must be false, and it is set at the end, so one contact cannot
					// hit again while it stays set.
					if (!isPassable && player.typeId == 0 && other.typeId == 18 && !getPlayer().isLocked
						&& (getPlayer().actionId != Fighter.MODE_HURT && getPlayer().actionId != Fighter.MODE_CLUB_HURT)
						&& (other.actionId == 0 || other.actionId == 1)
						&& !getPlayer().isWeakened && !getPlayer().justHit)
					{
						//Hero hit
						if (other.posX < getPlayer().posX)
							getPlayer().facingRight = false;
						if (other.posX >= getPlayer().posX)
							getPlayer().facingRight = true;
						
						if (!isAltMode())
							getPlayer().setAction(Fighter.MODE_HURT, 1);
						else
							getPlayer().setAction(Fighter.MODE_CLUB_HURT, 1);
						if (getPlayer().isHolding)
							getPlayer().isHolding = false;
						getPlayer().isLocked = true;
						
						// The damage comes from the touching character's attackPower. It passes
						// through lastDamage before it is taken off the shared health.
						getPlayer().lastDamage = other.attackPower;
						GameState.health -= getPlayer().lastDamage;
						getPlayer().isLocked = false;
						getPlayer().justHit = true;
					}
				}
			}
		}
	}
	
	/**
	 * Draws the scene for scenePhase, then the current mode's screen on top, then the hint popup
	 * and, during the tutorial, the skip prompt.
	 */
	public void paint(Graphics outGraphics)
	{
		switch (scenePhase)
		{
			case 0:
			{
				render(outGraphics);
				break;
			}
			case 1:
			{
				paintOverlay(outGraphics);
				break;
			}
			default:
				break;
		}

		// The task dialog (mode 9) draws the same borders as the tutorial dialog below.
		if (mode == 9)
		{
			if (drawBorder)
			{
				outGraphics.setColor(0, 0, 0);
				outGraphics.fillRect(0, GameCanvas.screenHeight - 3, GameCanvas.screenWidth, 3);
				// These are one-pixel stripes on every other row from y 51, (screenHeight - 100) /
				// 2 - 1 of them. For example, 320 gives 109 stripes down to y 267. On each side
				// borderWidth pixels are covered.
				for (int gY = 0; gY < (GameCanvas.screenHeight - 100) / 2 - 1; ++gY)
				{
					outGraphics.fillRect(0, 51 + gY * 2, borderWidth, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - borderWidth, 51 + gY * 2, borderWidth, 1);
				}
				for (int eY = 0; eY < 25; ++eY)
				{
					outGraphics.fillRect(0, 0 + eY * 2, borderWidth, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - borderWidth, 1 + eY * 2, borderWidth, 1);
					outGraphics.fillRect(0, GameCanvas.screenHeight - 50 + eY * 2, borderWidth, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - borderWidth, GameCanvas.screenHeight - 51 + eY * 2, borderWidth, 1);
				}
			}
			// The task dialog text appears only once the border is fully open. false means no
			// portrait, and centred lines without highlighted key names.
			if (borderWidth >= GameCanvas.screenWidth)
				drawDialog(outGraphics, 0, 120, false);
		}
		if (mode == 3)
		{
			if (drawBorder)
			{
				outGraphics.setColor(0, 0, 0);
				outGraphics.fillRect(0, GameCanvas.screenHeight - 3, GameCanvas.screenWidth, 3);
				for (int gY = 0; gY < (GameCanvas.screenHeight - 100) / 2 - 1; ++gY)
				{
					outGraphics.fillRect(0, 51 + gY * 2, borderWidth, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - borderWidth, 51 + gY * 2, borderWidth, 1);
				}
				for (int eY = 0; eY < 25; ++eY)
				{
					outGraphics.fillRect(0, 0 + eY * 2, borderWidth, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - borderWidth, 1 + eY * 2, borderWidth, 1);
					outGraphics.fillRect(0, GameCanvas.screenHeight - 50 + eY * 2, borderWidth, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - borderWidth, GameCanvas.screenHeight - 51 + eY * 2, borderWidth, 1);
				}
			}
			// The tutorial dialog passes true: the player's portrait is drawn and key names are
			// highlighted.
			if (borderWidth >= GameCanvas.screenWidth)
				drawDialog(outGraphics, 0, 120, true);
		}
		if (mode == 8)
			drawRewardMenu(outGraphics);
		if (mode == 7)
			drawGameOver(outGraphics);
		if (mode == 6)
			drawStageClear(outGraphics);
		if (mode == 5)
			paintIntro(outGraphics);
		if (mode == 4)
			paintBag(outGraphics);
		
		// The hint frame uses uiImages[0], whatever the current mode loaded there.
		if (hintShown)
			drawHint(outGraphics, uiImages[0]);        
		
		if (!game.tutorialFinished && mode != 5)
		{
            // The skip prompt is centred by its measured width, and its characters are then drawn
            // one by one with Fonts.font.width as the advance.
            int strX = 0 + (GameCanvas.screenWidth - GraphicsUtil.getStringWidth("\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7")) / 2;
            int strY = 15;
            String writeData = "\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7";
            outGraphics.setColor(255, 255, 0);
            // Each character bobs up and down on its own offset
            for (int ix = 0; ix < writeData.length(); ++ix)
            {
                // skipHintBounce[0] is each character's drop and skipHintBounce[1] its direction.
                // The drop bounces between 0 and 5. Both rows need at least as many entries as the
                // string has characters.
                if (skipHintBounce[1][ix] == 0)
                {
                    if (skipHintBounce[0][ix] < 5)
                        ++skipHintBounce[0][ix];
                    else
                        skipHintBounce[1][ix] = 1;
                }
                else
                {
                    if (skipHintBounce[0][ix] > 0)
                        --skipHintBounce[0][ix];
                    else
                        skipHintBounce[1][ix] = 0;
                }
                Fonts.font.drawChar(outGraphics, writeData.charAt(ix), strX, strY + skipHintBounce[0][ix]);
                strX += Fonts.font.width;
            }
		}
	}
	
	/**
	 * Reward menu input. Left and right move cursorIndex between 0 and 2. Confirming grants 40 to
	 * 60 silver and 1 to 5 of one of five gems, chosen by random rolls rather than by the
	 * highlighted box.
	 */
	public void giveReward()
	{
		if (GameCanvas.keyLeft || GameCanvas.key4)
		{
			GameCanvas.clearKeys();
			if (cursorIndex > 0)
				--cursorIndex;
		}
		if (GameCanvas.keyRight || GameCanvas.key6)
		{
			GameCanvas.clearKeys();
			if (cursorIndex < 2)
				++cursorIndex;
		}
		if (!GameCanvas.keyOk && !GameCanvas.key5)
			return;
		GameCanvas.clearKeys();
		// Play resumes before the status text is set, so the hint shows over the game.
		loadMode(2);

		String[] gems = {
				"\u7ea2\u5b9d\u77f3",  //ruby
				"\u732b\u773c\u77f3",  //cat's eye
				"\u7eff\u739b\u7459",  //green agate
				"\u7d2b\u6c34\u6676",  //amethyst
				"\u94bb\u77f3"};  //diamond

		int amount = GraphicsUtil.randomInt(40, 60);
		int gemIndex = GraphicsUtil.randomInt(0, 4);
		int quantity = GraphicsUtil.randomInt(1, 5);
		GameState.money += amount;
		// Gem item ids run from 49 to 53, the same ids the gem pickups 8 to 12 give.
		GameState.applyPickup(1, gemIndex + 49, quantity);

		//"Obtained <amount> silver, <gem> x<quantity>"
		setStatusText(new StringBuffer().append("\u83b7\u5f97").append(amount).append(
				"\u94f6\u4e24\uff0c").append(gems[gemIndex]).append(quantity).append(
						"\u4e2a").toString());
	}

	/**
	 * Draws a frame screenWidth - 40 wide and 160 tall, centred, with three 40 px boxes 45 px
	 * apart. On a 240 px screen the frame starts at x 20 and the boxes at 52, 97 and 142. The
	 * highlighted box uses a lighter colour.
	 */
	public void drawRewardMenu(Graphics g)
	{
		int w = GameCanvas.screenWidth - 40;
		int h = 160;
		int x = (GameCanvas.screenWidth - w) / 2;
		int y = (GameCanvas.screenHeight - h) / 2;
		game.drawFrame(g, uiImages[0], x, y, w, h, 0x3C446B, 3);
		for (int i = 0; i < 3; i++)
		{
			int k = x + (w - (40 * 3 + 15)) / 2;
			if (cursorIndex != i)
				game.drawPanel(g, uiImages[0], k + i * 45, y + 20, 40, 40, 0x202020, 0);
			else
				game.drawPanel(g, uiImages[0], k + i * 45, y + 20, 40, 40, 0x4A6063, 0);
			g.drawImage(uiImages[1], k + 5 + i * 45, y + 20 + 2, 0);
		}
		GraphicsUtil.drawColoredText(g, "\u606d\u559c\u60a8\u5b8c\u6210\u4efb\u52a1\uff01",
				x + (w - GraphicsUtil.getStringWidth("\u606d\u559c\u60a8\u5b8c\u6210\u4efb\u52a1\uff01")) / 2,  //"Congratulations, mission complete!"
				y + 80, 0, 0xFFFFFF, 0);
		GraphicsUtil.drawColoredText(g, "\u8bf7\u9009\u62e9\u60a8\u7684\u5956\u52b1\uff01",
				x + (w - GraphicsUtil.getStringWidth("\u8bf7\u9009\u62e9\u60a8\u7684\u5956\u52b1\uff01")) / 2,  //"Select your reward!"
				y + 80 + 2 * GraphicsUtil.getLineHeight(), 0, 0xFFFFFF, 0);
		GraphicsUtil.drawColoredText(g, "(\u5de6\u53f3\u952e\u79fb\u52a8\u9009\u6846\uff0c\u786e\u8ba4\u952e\u6253\u5f00)",
				x + (w - GraphicsUtil.getStringWidth("(\u5de6\u53f3\u952e\u79fb\u52a8\u9009\u6846\uff0c\u786e\u8ba4\u952e\u6253\u5f00)")) / 2,  //"(Left/right keys move the selection box, confirm key opens)"
				y + 80 + 4 * GraphicsUtil.getLineHeight(), 0, 0xFFFFFF, 0);
	}
	
	/**
	 * Blacks out everything outside a circle of fadeRadius around the player's screen position,
	 * then centres the game-over picture.
	 */
	public void drawGameOver(Graphics g)
	{
		g.setColor(0, 0, 0);
		int k = GameCanvas.screenWidth;
		GraphicsUtil.fillOutsideCircle(g, 0, 0, k, GameCanvas.screenHeight, getPlayer().startX, getPlayer().startY - 15, fadeRadius);
		int metaX = (GameCanvas.screenWidth - uiImages[0].getWidth()) / 2;
		int metaY = (GameCanvas.screenHeight - uiImages[0].getHeight()) / 2;
		g.drawImage(uiImages[0], metaX, metaY, 0);
	}
	
	/**
	 * Closes the circle by 20 px per call. From 400, which a 320 px screen gives, it reaches 40
	 * after 18 calls, and the 19th call runs changeState(3).
	 */
	public void fadeOut()
	{
		if (fadeRadius > 50)
			fadeRadius -= 20;
		else
			game.changeState(3);
	}

	public void drawStageClear(Graphics gdc)
	{
		// cursorIndex here is the stage clear step: 0 is the intro, 1 shows the results, 2 fades
		// out. updateStageClear advances it after 20 ticks each.
		if (cursorIndex == 2)
		{
			gdc.setColor(0, 0, 0);
			int k = GameCanvas.screenWidth;
			GraphicsUtil.fillOutsideCircle(gdc, 0, 0, k, GameCanvas.screenHeight, getPlayer().startX, getPlayer().startY - 35, fadeRadius);
		}		
        int titleX = 0;
		int titleY = 0;
        // The title pieces uiImages[1] and uiImages[2] sit side by side, 5 px apart, centred on
        // screen.
        titleX += (GameCanvas.screenWidth - (uiImages[1].getWidth() + uiImages[2].getWidth() + 5)) / 2;
        titleY += (GameCanvas.screenHeight - uiImages[2].getHeight()) / 2;
		gdc.drawImage(uiImages[1], titleX, titleY + 2, 0);
		gdc.drawImage(uiImages[2], titleX + uiImages[1].getWidth() + 5, titleY, 0);
		
		if (cursorIndex == 1)
		{
			int numPanels = 3;
			int w = 30 * numPanels;
			int boxHeight = 120;
			int iconsLeft = (GameCanvas.screenWidth - w) / 2;
			int k = (GameCanvas.screenHeight - boxHeight) / 2;
			Image z = uiImages[0];
			// The results box spans the screen width and is 120 px tall and centred. It holds the
			// kill count, the optional achievement line, three star slots and the moving rating
			// icons.
			game.drawFrame(gdc, z, 0, k, GameCanvas.screenWidth, boxHeight, 0x3C446B, 2);
			String killText = new StringBuffer().append("\u6740\u654c\uff1a").append(killCount).toString();
			GraphicsUtil.drawColoredText(gdc, killText,
					(GameCanvas.screenWidth - GraphicsUtil.getStringWidth(new StringBuffer().append(
							"\u6740\u654c\uff1a").append(killCount).toString())) / 2, k + 25, 0, 0xFFFFFF, 0);  //"Enemies killed:"
			if (GameState.achievementUnlocked)
			{
				GraphicsUtil.drawColoredText(gdc, "\u8fbe\u6210\u65b0\u6210\u5c31",  //"New achievement reached"
						(GameCanvas.screenWidth - GraphicsUtil.getStringWidth("\u8fbe\u6210\u65b0\u6210\u5c31")) / 2, k + 25 + 25, 0, 0xFFFFFF, 0);
			}
			for (int i = 0; i < numPanels; ++i)
				gdc.drawImage(uiImages[3], iconsLeft + i * 30, k + boxHeight - 44, 0);
			final int IDX_X = 0;
			final int IDX_Y = 1;
			final int IDX_GOAL_X = 2;
			final int IDX_GOAL_Y = 3;
			final int IDX_STATE = 4;
			// ratingIconsShown is how many rating icons are active. Each ratingIcons row is x, y,
			// goal x, goal y and state. State 0 is moving, 1 is arrived, and 2 means the arrival
			// effect was spawned.
			for (int i = 0; i < ratingIconsShown; ++i)
			{
				if (ratingIcons[i][IDX_X] == ratingIcons[i][IDX_GOAL_X] && ratingIcons[i][IDX_Y] == ratingIcons[i][IDX_GOAL_Y] || ratingIcons[i][IDX_STATE] != 0)
				{
					if (ratingIcons[i][IDX_STATE] == 1)
					{
						// The arrival burst is spawned from the paint pass, once per icon, because
						// state 2 stops a repeat.
						addEffectToList(19, 0, ratingIcons[i][IDX_X] + 15, ratingIcons[i][IDX_Y] + 10, DEFAULT_DIRECTION, effects, 20);
						ratingIcons[i][IDX_STATE] = 2;
					}
					for (int mIndex = 0; mIndex < effects.size(); ++mIndex)
					{
						Fighter effect = (Fighter)effects.elementAt(mIndex);
						if (effect.isAlive)
							effect.paint(gdc, 0, 0);
					}
				}
				else
				{
					// Dividing by 1 moves an icon the whole distance in one frame, so each icon
					// lands on its first moving frame and bursts on the next.
					int dX = (ratingIcons[i][IDX_GOAL_X] - ratingIcons[i][IDX_X]) / 1;
					int dY = (ratingIcons[i][IDX_GOAL_Y] - ratingIcons[i][IDX_Y]) / 1;
					if (Math.abs(dX) < 1)
					{
						ratingIcons[i][IDX_X] = ratingIcons[i][IDX_GOAL_X];
						dX = 0;
					}
					if (Math.abs(dY) < 1)
					{
						ratingIcons[i][IDX_Y] = ratingIcons[i][IDX_GOAL_Y];
						dY = 0;
					}
					ratingIcons[i][IDX_X] += dX;
					ratingIcons[i][IDX_Y] += dY;
					if (ratingIcons[i][IDX_X] == ratingIcons[i][IDX_GOAL_X] && ratingIcons[i][IDX_Y] == ratingIcons[i][IDX_GOAL_Y])
						ratingIcons[i][IDX_STATE] = 1;
				}
				gdc.drawImage(uiImages[4], ratingIcons[i][IDX_X], ratingIcons[i][IDX_Y], 0);
			}
		}
	}
	//Start and target positions of the three rating icons
	public void initRatingIcons()
	{        
		// The goals match the three star slots drawStageClear draws: 30 px apart from (screenWidth
		// - 90) / 2, and 44 px above the bottom of the centred 120 px box. The starts are fixed
		// points, the first two above the top edge and the third at y 320.
		int gapY = 120;
        int gapX = (GameCanvas.screenWidth - 90) / 2;
        int h = (GameCanvas.screenHeight - gapY) / 2;
		ratingIcons = new int[][] {
				{ 0, -10, gapX + 0, h + gapY - 44, 0 },
				{ 240, -10, gapX + 30, h + gapY - 44, 0 },
				{ 240, 320, gapX + 60, h + gapY - 44, 0 } };
	}
	
	public void updateStageClear()
	{
		for (int mIndex = 0; mIndex < effects.size(); ++mIndex)
		{
			Fighter photo = (Fighter)effects.elementAt(mIndex);
			if (photo.isAlive)
			{
				photo.update();
				if (!photo.isBusy())
				{
					// Each finished effect lets one more icon start until ratingIconsShown equals
					// rating. The next finished effect then sets ratingIconsDone, which allows the
					// move to cursorIndex 2.
					if (ratingIconsShown < rating)
						++ratingIconsShown;
					else
					{
						ratingIconsDone = true;
						game.frameTick = 0;
					}
					photo.isAlive = false;
				}
			}
		}
		// Step 0 waits 20 frame ticks before the results appear.
		if (cursorIndex == 0)
		{
			if (game.frameTick > 20)
			{
				cursorIndex = 1;
				game.frameTick = 0;
			}
		}
		if (cursorIndex == 1 && ratingIconsDone)
		{
			if (game.frameTick > 20)
			{
				cursorIndex = 2;
				game.frameTick = 0;
			}
		}
		if (cursorIndex == 2)
		{
			// Step 2 closes the circle by 20 px per call. Once it is 50 or less, the level is
			// finished and saved.
			if (fadeRadius > 50)
				fadeRadius -= 20;
			else
			{
				game.finishLevel(16);
				// The slot damage values are stored as the club and slingshot ids before saving.
				GameState.clubId = GameState.slots[0].damage;
				GameState.slingshotId = GameState.slots[1].damage;
				game.saveGame();
				// Items with damage 0 or 1 are passed to equipItem.
				if (GameState.items.size() > 0)
				{
					for (int i = 0; i < GameState.items.size(); ++i)
					{
						GameState2 ph = (GameState2)GameState.items
								.elementAt(i);
						if (ph.damage == 0)
							equipItem(i);
						if (ph.damage == 1)
							equipItem(i);
					}
				}
			}
		}
	};

    public void stepPhase() {
        // Phase 0 plays the level; soft opens the bag (mode 4). Phase 1 releases resources.
        switch (scenePhase) {
            case 0:
                update();
                if (GameCanvas.keySoft) {
                    GameCanvas.clearKeys();
                    loadMode(4);
                }
                break;
            case 1:
                releaseResources();
                break;
            default:
                break;
        }
    }

    /**
     * Steps the current mode once per call. A transition, an open hint or a pending reward takes
     * priority, and only then does the mode switch run.
     */
    public void updateMode() {
        // The skip key during the tutorial empties the charm charges, marks the tutorial done,
        // removes the live tutorial zombies, jumps tutorialStep to 19 and opens the intro.
        if (!game.tutorialFinished && mode != 5) {
            if (GameCanvas.keySoft) {
                GameCanvas.clearKeys();
                for (int i = 0; i < GameState.charmCharges.length; i++) {
                    GameState.charmCharges[i] = 0;
                }
                game.tutorialFinished = true;
                for (int i = 0; i < sprites.size(); i++) {
                    Fighter fighter = (Fighter) sprites.elementAt(i);
                    if (fighter.typeId == 3 && fighter.isAlive) {
                        removeSpriteAt(i);
                    }
                }
                tutorialStep = 19;
                loadMode(2);
                // loadMode(5) runs only if loadMode(2) left tutorialFinished set.
                if (game.tutorialFinished) {
                    loadMode(5);
                }
            }
        }
        // While a transition is active nothing else updates. The transition ends once its progress
        // reaches 100.
        if (game.transitionEffect.active) {
            if (game.transitionEffect.progress >= 100) {
                game.transitionEffect.active = false;
            }
            return;
        }
        if (markerShown && GameCanvas.frameTick > 30) {
            markerShown = false;
        }
        if (hintShown) {
            if (hintLines != null && hintLines.length > 2) {
                // The scroll range is twice the text height at lineHeight + 2 per line. With 3
                // lines and lineHeight 12 it runs to 84 and then restarts at 0.
                if (hintScroll < hintLines.length * (GraphicsUtil.getLineHeight() + 2) + hintLines.length * (GraphicsUtil.getLineHeight() + 2)) {
                    hintScroll += 2;
                }
                else {
                    hintScroll = 0;
                }
            }
            // The hint closes 20 ticks after setStatusText reset frameTick, and closing reports
            // tutorial step 17.
            if (GameCanvas.frameTick > 20) {
                hintShown = false;
                hintLines = null;
                checkTutorialStep(17);
            }
            return;
        }
        // A completed bounty opens the reward menu here, not inside countBountyEvent.
        if (rewardPending) {
            loadMode(8);
            rewardPending = false;
        }
        switch (mode) {
            // Play: stepPhase runs update and watches the soft key for the bag.
            case 2:
                if (GameCanvas.keyAny) {
                    GameCanvas.clearKeys();
                }
                stepPhase();
                return;
            case 3:
                updateBorder();
                return;
            case 4:
                // bagFocus 0 is the top menu, where left or right toggles charmTabSelected and
                // select or either fire key opens it. 1 is the opened menu, left with soft unless
                // the wheel is turning.
                switch (bagFocus) {
                    case 0:
                        if (GameCanvas.keyLeft || GameCanvas.keyLeftAlt || GameCanvas.keyRight || GameCanvas.keyRightAlt) {
                            GameCanvas.clearKeys();
                            charmTabSelected = !charmTabSelected;
                            descriptionLines = null;
                        }
                        if (GameCanvas.keySelect) {
                            GameCanvas.clearKeys();
                            bagFocus = 1;
                        }
                        else if (GameCanvas.keyFireAlt) {
                            GameCanvas.clearKeys();
                            bagFocus = 1;
                        }
                        else if (GameCanvas.keyFire) {
                            GameCanvas.clearKeys();
                            bagFocus = 1;
                        }
                        // Leaving the bag restores the map images that loadMode(4) released and
                        // drops the icons again.
                        if (GameCanvas.keySoft) {
                            GameCanvas.clearKeys();
                            map.reloadImages();
                            toolImages = null;
                            loadMode(2);
                        }
                        return;
                    case 1:
                        if (!charmTabSelected) {
                            // handleBagInput is skipped when there are no items.
                            if (GameState.items.size() > 0) {
                                handleBagInput();
                            }
                        }
                        else {
                            handleRotation();
                        }
                        // The item or charm view can only be left while the wheel is at rest.
                        if (GameCanvas.keySoft && !rotatingBackward && !rotatingForward) {
                            GameCanvas.clearKeys();
                            descriptionLines = null;
                            bagFocus = 0;
                            if (inputHandled) {
                                inputHandled = false;
                            }
                        }
                        return;
                }
                return;
            case 5:
                updateIntro();
                return;
            case 6:
                updateStageClear();
                return;
            case 7:
                fadeOut();
                return;
            case 8:
                giveReward();
                return;
            case 9:
                // Task dialog: the border opens or closes by one eighth of the screen width per
                // call, and play returns once it is fully closed.
                if (dialogOpening) {
                    if (borderWidth < GameCanvas.screenWidth) {
                        borderWidth += GameCanvas.screenWidth / 8;
                    }
                }
                else 
                    if (borderWidth > 0) {
                        borderWidth -= GameCanvas.screenWidth / 8;
                    }
                    else {
                        loadMode(2);
                    }
                if (borderWidth >= GameCanvas.screenWidth) {
                    // Texts are shown two at a time. With 6 entries dialogLine goes 0, 2, 4; at 4
                    // the test 5 < 5 fails, so the next fire resets dialogLine and starts closing.
                    if (dialogLine + 1 < dialogLines.length - 1) {
                        if (GameCanvas.keyFire || GameCanvas.keyFireAlt) {
                            GameCanvas.clearKeys();
                            GameCanvas.frameTick = 0;
                            dialogLine += 2;
                        }
                    }
                    else if (GameCanvas.keyFire || GameCanvas.keyFireAlt) {
                        GameCanvas.clearKeys();
                        GameCanvas.frameTick = 0;
                        dialogLine = 0;
                        dialogOpening = false;
                    }
                }
        }
    }

    /**
     * The visible area in world coordinates runs from -cameraX to -cameraX + screenWidth. 50 px of
     * slack on the left and right lets sprites just past the edge count as visible; there is no
     * slack vertically.
     */
    public boolean isOnScreen(Fighter fighter) {
        int right = fighter.posX + fighter.width / 2;
        int bottom = fighter.posY + fighter.height / 2;
        int left = fighter.posX - fighter.width / 2;
        int top = fighter.posY - fighter.height / 2;
        if (right > -cameraX - 50 && bottom > -cameraY && left < (-cameraX + GameCanvas.screenWidth) + 50 && top < -cameraY + GameCanvas.screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * Draws only the type 15 orbs, sorted by y, so they appear above the HUD that render draws
     * before this call.
     */
    public void drawOverlays(Graphics g) {
        int visible = 0;
        int temp = 0;
        int[] indices = new int[sprites.size()];
        int[] ys = new int[sprites.size()];
        for (int i = 0; i < ys.length; i++) {
            Fighter ai = (Fighter) sprites.elementAt(i);
            if (!isOnScreen(ai)) {
                continue;
            }
            if (ai.typeId != 15) {
                continue;
            }
            ys[visible] = ai.posY;
            indices[visible] = i;
            visible++;
        }
        // sort by y so sprites further down are drawn later
        for (int i = 0; i < visible; i++) {
            for (int j = i + 1; j < visible; j++) {
                if (ys[i] > ys[j]) {
                    temp = ys[i];
                    ys[i] = ys[j];
                    ys[j] = temp;
                    temp = indices[i];
                    indices[i] = indices[j];
                    indices[j] = temp;
                }
            }
        }
        for (int i = 0; i < visible; i++) {
            Fighter ai = (Fighter) sprites.elementAt(indices[i]);
            ai.paint(g, cameraX, cameraY + offsetY);
        }
    }

    /**
     * Collects every on-screen sprite except type 15, sorts them by posY with a simple exchange
     * sort so that lower sprites are drawn later and appear in front, then paints them with the
     * camera offset.
     */
    public void drawSprites(Graphics g) {
        int visible = 0;
        int temp = 0;
        int[] indices = new int[sprites.size()];
        int[] ys = new int[sprites.size()];
        for (int i = 0; i < ys.length; i++) {
            Fighter ai = (Fighter) sprites.elementAt(i);
            if (!isOnScreen(ai)) {
                continue;
            }
            if (ai.typeId == 15) {
                continue;
            }
            ys[visible] = ai.posY;
            indices[visible] = i;
            visible++;
        }
        // sort by y so sprites further down are drawn later
        for (int i = 0; i < visible; i++) {
            for (int j = i + 1; j < visible; j++) {
                if (ys[i] > ys[j]) {
                    temp = ys[i];
                    ys[i] = ys[j];
                    ys[j] = temp;
                    temp = indices[i];
                    indices[i] = indices[j];
                    indices[j] = temp;
                }
            }
        }
        for (int i = 0; i < visible; i++) {
            Fighter ai = (Fighter) sprites.elementAt(indices[i]);
            ai.paint(g, cameraX, cameraY + offsetY);
        }
    }

    /**
     * Returns element 0 of sprites, which is valid only after loadResources has added the player.
     */
    public Fighter getPlayer() {
        return (Fighter) sprites.elementAt(0);
    }

    /**
     * Alt mode mirrors GameState.clubSelected. It is toggled with the switch key and picks the
     * club's walk and stand poses instead of the slingshot's.
     */
    public boolean isAltMode() {
        return GameState.clubSelected;
    }

    public void scrollBy(int tilesX, int tilesY) {
        // Steps by the player's speed until tilesX whole tiles are covered. speedX and speedY must
        // be positive or these loops never end. With tilesX = 2, tileWidth 16 and speedX 5 this
        // makes 7 calls.
        for (int i = 0; i < tilesX * tileWidth; i += getPlayer().speedX) {
            movePlayer(Fighter.DIR_RIGHT);
        }
        for (int i = 0; i < tilesY * tileHeight; i += getPlayer().speedY) {
            movePlayer(Fighter.DIR_DOWN);
        }
    }

    /**
     * Reads the keys and updates the player once per update: movement, attacks, house entry, charm
     * use, hurt knockback, animation ends, the hidden-in-house countdown and the charm timers.
     */
    public void updatePlayer() {
        if (GameState.health > 0) {
            // Input is read only while health is positive. The first of left, right or fire
            // that matches wins. Holding both directions cancels movement, and run or special
            // attacks cannot be interrupted by walking.
            handleKeys: {
                if ((GameCanvas.keyLeftAlt || GameCanvas.keyLeft) && !GameCanvas.keyRightAlt && !GameCanvas.keyRight
                        && getPlayer().isAlive && getPlayer().actionId != Fighter.MODE_SWING && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                    getPlayer().facingRight = false;
                    getPlayer().setHeading(Fighter.DIR_LEFT);
                    checkTutorialStep(1);
                    if (getPlayer().isHolding) {
                        getPlayer().isHolding = false;
                    }
                    if (!isAltMode()) {
                        getPlayer().setAction(Fighter.MODE_WALK, -1);
                    }
                    else {
                        getPlayer().setAction(Fighter.MODE_CLUB_WALK, -1);
                    }
                    // Moving left is always gated by checkHazards. Moving right uses canMove
                    // unless tutorialFinished is set.
                    if (checkHazards(getPlayer(), 0)) {
                        movePlayer(Fighter.DIR_LEFT);
                    }
                    // sideIndex is 2 while the player faces left and 0 while it faces right, and
                    // it is switched only when it differs.
                    if (getPlayer().sideIndex == 0) {
                        getPlayer().setSideIndex(2);
                    }
                    break handleKeys;
                }
                if ((GameCanvas.keyRightAlt || GameCanvas.keyRight) && !GameCanvas.keyLeftAlt && !GameCanvas.keyLeft
                        && getPlayer().isAlive && getPlayer().actionId != Fighter.MODE_SWING && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                    getPlayer().facingRight = true;
                    getPlayer().setHeading(Fighter.DIR_RIGHT);
                    checkTutorialStep(1);
                    if (getPlayer().isHolding) {
                        getPlayer().isHolding = false;
                    }
                    if (!isAltMode()) {
                        getPlayer().setAction(Fighter.MODE_WALK, -1);
                    }
                    else {
                        getPlayer().setAction(Fighter.MODE_CLUB_WALK, -1);
                    }
                    if (!game.tutorialFinished) {
                        if (canMove(getPlayer(), 0)) {
                            movePlayer(Fighter.DIR_RIGHT);
                        }
                    }
                    else {
                        if (checkHazards(getPlayer(), 0)) {
                            movePlayer(Fighter.DIR_RIGHT);
                        }
                    }
                    if (getPlayer().sideIndex == 2) {
                        getPlayer().setSideIndex(0);
                    }
                    break handleKeys;
                }
                if ((GameCanvas.keyFire || GameCanvas.keyFireAlt) && getPlayer().isAlive) {
                    if (!isAltMode()) {
                        if (getPlayer().actionId != Fighter.MODE_SWING && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                            // Outside alt mode, the shot costs ammo held in
                            // GameState.ammo, except while cursed. At 0, only a status message
                            // is shown.
                            if (!getPlayer().isCursed) {
                                if (GameState.ammo > 0) {
                                    if (!getPlayer().isHolding) {
                                        getPlayer().isHolding = true;
                                        getPlayer().setAction(Fighter.MODE_SHOOT, 1);
                                    }
                                }
                                else {
                                    setStatusText("\u5f39\u836f\u4e0d\u8db3");
                                }
                            }
                            else {
                                if (!getPlayer().isHolding) {
                                    getPlayer().isHolding = true;
                                    getPlayer().setAction(Fighter.MODE_SHOOT, 1);
                                }
                            }
                        }
                        break handleKeys;
                    }
                    // Alt mode: the fire press is consumed here before the combo and the swing are
                    // chosen.
                    GameCanvas.clearKeys();
                    // Order matters: once MODE_SPECIAL is set, the check below sees it and skips
                    // the swing, so a single press starts at most one of the two.
                    if (matchSequence(comboFirst) && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                        getPlayer().isHolding = true;
                        getPlayer().setAction(Fighter.MODE_SPECIAL, 1);
                    }
                    if (getPlayer().actionId != Fighter.MODE_SWING && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                        getPlayer().isHolding = true;
                        getPlayer().setAction(Fighter.MODE_SWING, 1);
                    }
                    break handleKeys;
                }
                // no movement or attack key handled: fall back to the idle pose
                if (!getPlayer().isBlocking && getPlayer().actionId != Fighter.MODE_SWING && getPlayer().actionId != Fighter.MODE_SPECIAL
                        && getPlayer().actionId != Fighter.MODE_CLUB_HURT && getPlayer().actionId != Fighter.MODE_HURT
                        && getPlayer().actionId != Fighter.MODE_SHOOT) {
                    if (!isAltMode()) {
                        getPlayer().setAction(Fighter.MODE_STAND, -1);
                    }
                    else {
                        getPlayer().setAction(Fighter.MODE_CLUB_STAND, -1);
                    }
                }
            }
            // Up interacts with the hit object under the player, and only from a standing pose.
            if (GameCanvas.keyUp || GameCanvas.keyUpAlt) {
                GameCanvas.clearKeys();
                if (levelType == 3) {
                    if (keyFound) {
                        // Interaction works only from an idle pose. With levelType 3 it also
                        // needs keyFound, and otherwise only a message is shown.
                        if ((getPlayer().actionId == Fighter.MODE_STAND) || (getPlayer().actionId == Fighter.MODE_CLUB_STAND)) {
                            if (map.findHitObject(getPlayer(), cameraX, cameraY)) {
                                // Entering hides the player by clearing isAlive, and pressing up
                                // again shows it again. houseTimer is dropped so that a fresh
                                // countdown starts.
                                getPlayer().isAlive = !getPlayer().isAlive;
                                map.toggleSelected(getPlayer().isAlive);
                                houseTimer = null;
                            }
                        }
                    }
                    else {
                        if ((getPlayer().actionId == Fighter.MODE_STAND) || (getPlayer().actionId == Fighter.MODE_CLUB_STAND)) {
                            if (map.findHitObject(getPlayer(), cameraX, cameraY)) {
                                setStatusText("\u9700\u8981\u94a5\u5319\u624d\u80fd\u8fdb\u5165");
                            }
                        }
                    }
                }
                else {
                    if ((getPlayer().actionId == Fighter.MODE_STAND) || (getPlayer().actionId == Fighter.MODE_CLUB_STAND)) {
                        if (map.findHitObject(getPlayer(), cameraX, cameraY)) {
                            getPlayer().isAlive = !getPlayer().isAlive;
                            map.toggleSelected(getPlayer().isAlive);
                            houseTimer = null;
                        }
                    }
                }
            }
            // House-search tutorial: the first touch of a hit object moves step 0 to 1, which
            // opens text 8.
            if (levelType == 3 && !game.searchTutorialFinished && tutorialStep == 0) {
                if (map.findHitObject(getPlayer(), cameraX, cameraY)) {
                    tutorialStep = 1;
                }
            }
            // Walking past the notice takes its bounty, once per level.
            if (!bountyTaken && map.touchesSpecialObject(getPlayer(), cameraX, cameraY)) {
                bountyTaken = true;
                bountyActive = true;
            }
            if (!game.tutorialFinished) {
                // atHouse follows whether the player currently overlaps a hit object, and is
                // refreshed each frame while tutorialStep is 16 or 17.
                if (tutorialStep == 16 || tutorialStep == 17) {
                    if (map.findHitObject(getPlayer(), cameraX, cameraY)) {
                        atHouse = true;
                    }
                    else {
                        atHouse = false;
                    }
                }
                if (tutorialStep == 15) {
                    if (map.findHitObject(getPlayer(), cameraX, cameraY)) {
                        tutorialStep++;
                    }
                }
            }
            checkTutorialStep(12);
            // The switch key toggles the weapon and reloads the player's sprite to match.
            if (GameCanvas.keySwitch && getPlayer().isAlive) {
                GameCanvas.clearKeys();
                GameState.clubSelected = !GameState.clubSelected;
                getPlayer().loadSprite();
            }
            // A full charge (100) fires the selected charm: activeEffect is set and the charge
            // emptied, even when the effect is already on. Charm 0 sets isCursed, which makes
            // shots free; 1 sets isStunned; 2 sets isSlowed, which costs an attacking enemy 5
            // energy; 3 sets isWeakened, under which enemy hits are ignored; 4 sets isBurning.
            if (GameCanvas.keyItem) {
                GameCanvas.clearKeys();
                if (GameState.charmCharges[GameState.selectedCharm] == 100) {
                    activeEffect = GameState.selectedCharm;
                    GameState.charmCharges[GameState.selectedCharm] = 0;
                    if (GameState.selectedCharm == 1 && !getPlayer().isStunned) {
                        getPlayer().isStunned = true;
                        getPlayer().loadStats();
                    }
                    if (GameState.selectedCharm == 4 && !getPlayer().isBurning) {
                        getPlayer().isBurning = true;
                        getPlayer().loadStats();
                    }
                    if (GameState.selectedCharm == 0 && !getPlayer().isCursed) {
                        getPlayer().isCursed = true;
                        getPlayer().loadStats();
                    }
                    if (GameState.selectedCharm == 3 && !getPlayer().isWeakened) {
                        getPlayer().isWeakened = true;
                        getPlayer().loadStats();
                    }
                    if (GameState.selectedCharm == 2 && !getPlayer().isSlowed) {
                        getPlayer().isSlowed = true;
                        getPlayer().loadStats();
                    }
                }
            }
        }
        // The spawn key drops a type 17 unit 20 tiles right of the player, at any health.
        if (GameCanvas.keySpawn) {
            GameCanvas.clearKeys();
            spawnUnit(17, Fighter.ACTION_6, getPlayer().posX + 20 * tileWidth, groundRow * tileHeight, DEFAULT_DIRECTION, 1);
        }
        // Cleared once per update, before the sprite loop, so resolveCollision can hurt the player
        // at most once per update.
        if (getPlayer().justHit) {
            getPlayer().justHit = false;
        }
        // While hurt and locked, the player is pushed one step against its facing.
        if ((getPlayer().actionId == Fighter.MODE_CLUB_HURT || getPlayer().actionId == Fighter.MODE_HURT) && getPlayer().isLocked) {
            if (getPlayer().facingRight) {
                getPlayer().heading = Fighter.DIR_LEFT;
                if (checkHazards(getPlayer(), 0)) {
                    movePlayer(Fighter.DIR_LEFT);
                }
            }
            else {
                getPlayer().heading = Fighter.DIR_RIGHT;
                if (checkHazards(getPlayer(), 0)) {
                    movePlayer(Fighter.DIR_RIGHT);
                }
            }
            getPlayer().isBlocking = false;
        }
        // The lock lasts only until this point of each update.
        if (getPlayer().isLocked) {
            getPlayer().isLocked = false;
        }
        // The branch runs when the current animation has finished. Finished attack poses fall back
        // to the slingshot's or, in alt mode, the club's stand.
        if (!getPlayer().isBusy()) {
            if (getPlayer().actionId == Fighter.MODE_DEATH || getPlayer().actionId == Fighter.MODE_CLUB_DEATH) {
                loadMode(7);
            }
            if (getPlayer().actionId == Fighter.MODE_CLUB_HURT || getPlayer().actionId == Fighter.MODE_HURT) {
                if (!isAltMode()) {
                    getPlayer().setAction(Fighter.MODE_STAND, -1);
                }
                else {
                    getPlayer().setAction(Fighter.MODE_CLUB_STAND, -1);
                }
            }
            if (getPlayer().actionId == Fighter.MODE_SWING || getPlayer().actionId == Fighter.MODE_SPECIAL) {
                if (!isAltMode()) {
                    getPlayer().setAction(Fighter.MODE_STAND, -1);
                }
                else {
                    getPlayer().setAction(Fighter.MODE_CLUB_STAND, -1);
                }
            }
            // The shot leaves when the shoot animation ends. One ammo is spent unless the player
            // is cursed, and a 20 by 20 type 1 box appears 30 px ahead.
            if (getPlayer().actionId == Fighter.MODE_SHOOT) {
                if (getPlayer().isHolding) {
                    if (!getPlayer().isCursed) {
                        GameState.ammo--;
                        if (GameState.ammo < 0) {
                            GameState.ammo = 0;
                        }
                    }
                    int sw = 20;
                    int sh = 20;
                    int[] xOffsets = {30, -30};
                    int xrev = getPlayer().facingRight ? 0 : 1;
                    spawnPlayerAttack(1, getPlayer().posX + xOffsets[xrev], getPlayer().posY, sw, sh);
                }
                getPlayer().isHolding = false;
                if (!isAltMode()) {
                    getPlayer().setAction(Fighter.MODE_STAND, -1);
                }
                else {
                    getPlayer().setAction(Fighter.MODE_CLUB_STAND, -1);
                }
            }
        }
        else {
            // The special spawns its hit box on frame 3, and the swing on frame 2. Clearing
            // isHolding limits each to one box per animation.
            if (getPlayer().actionId == Fighter.MODE_SPECIAL && getPlayer().getFrameIndex() == 3 && getPlayer().isHolding) {
                int sw = 30;
                int sh = 16;
                int[] xOffsets = {40, -40};
                int xrev = getPlayer().facingRight ? 0 : 1;
                spawnPlayerAttack(16, getPlayer().posX + xOffsets[xrev], getPlayer().posY, sw, sh);
                getPlayer().isHolding = false;
                if (!blinking) {
                    blinking = true;
                }
            }
            if (getPlayer().actionId == Fighter.MODE_SWING && getPlayer().getFrameIndex() == 2 && getPlayer().isHolding) {
                int sw = 50;
                int sh = 16;
                int[] xOffsets = {20, -25};
                int xrev = getPlayer().facingRight ? 0 : 1;
                spawnPlayerAttack(16, getPlayer().posX + xOffsets[xrev], getPlayer().posY, sw, sh);
                getPlayer().isHolding = false;
            }
        }
        if (!getPlayer().isAlive) {
            if (houseTimer == null) {
                // 3000 ms countdown. When it reaches 0 the player is set alive again and the
                // map selection is updated to match.
                houseTimer = new CountdownTimer(3000L);
            }
            if (houseTimer != null) {
                houseTimer.tick();
                // In actors[houseIndex], column 9 marks a house already searched, column 10 holds
                // its reward kind (0 ammo, 1 silver, 2 a rescue) and column 11 the amount. The
                // reward is given once per house, on the first hidden frame; achievement 27 fires
                // when housesLeft reaches 0.
                if (map.actors[map.houseIndex][9] == 0) {
                    if (map.housesLeft > 0) {
                        map.housesLeft--;
                    }
                    if (map.housesLeft == 0) {
                        GameState.activate(27);
                    }
                    map.actors[map.houseIndex][9] = 1;
                    // Every first search counts toward a house bounty, whatever the reward kind.
                    countBountyEvent(2);
                    if (map.actors[map.houseIndex][10] == 0) {
                        GameState.ammo += map.actors[map.houseIndex][11];
                        setStatusText("\u83b7\u5f97\u5b50\u5f39" + map.actors[map.houseIndex][11]);
                        if (levelType == 3) {
                            housesSearched++;
                        }
                    }
                    else {
                        if (map.actors[map.houseIndex][10] == 1) {
                            GameState.money += map.actors[map.houseIndex][11];
                            setStatusText("\u83b7\u5f97\u94f6\u4e24" + map.actors[map.houseIndex][11]);
                            if (levelType == 3) {
                                housesSearched++;
                            }
                        }
                        else {
                            if (map.actors[map.houseIndex][10] == 2) {
                                countBountyEvent(1);
                                setStatusText(map.actors[map.houseIndex][11] + "\u4f4d\u6751\u6c11\u83b7\u6551");
                            }
                        }
                    }
                }
                // After 3 s the player reappears and the map selection follows.
                if (houseTimer.remainingSeconds() == 0) {
                    houseTimer = null;
                    getPlayer().isAlive = true;
                    map.toggleSelected(getPlayer().isAlive);
                }
            }
        }
        // Charm timers keep running even while the player is hidden.
        updateTimers();
        if (levelType == 3 && !searchDone) {
            // searchDone is set once, only when housesSearched equals exactly 5 while the player is
            // alive.
            if (getPlayer().isAlive && housesSearched == 5) {
                searchDone = true;
            }
        }
    }

    public void countBountyEvent(int kind) {
        // Only events of the current bountyType count (0 kills, 1 rescues, 2 searched houses).
        // Reaching bountyTarget stops counting and sets rewardPending, which makes the next
        // updateMode call loadMode(8).
        if (bountyActive && kind == bountyType) {
            if (bountyProgress < bountyTarget) {
                bountyProgress++;
                if (bountyType == 2) {
                    // A lifetime count; achievement 28 fires when it reaches exactly 50.
                    GameState.bountyHousesSearched++;
                    if (GameState.bountyHousesSearched == 50) {
                        GameState.activate(28);
                    }
                }
            }
            if (bountyProgress == bountyTarget) {
                bountyActive = false;
                rewardPending = true;
            }
        }
    }

    /**
     * Ends all charm effects at once. isStunned is cleared even when its timer is null, while the
     * other four flags are cleared only when their timer exists.
     */
    public void releaseTimers() {
        if (getPlayer().isStunned) {
            getPlayer().isStunned = false;
            if (getPlayer().timers[0] != null) {
                getPlayer().timers[0] = null;
                getPlayer().loadStats();
            }
        }
        if (getPlayer().isBurning) {
            if (getPlayer().timers[1] != null) {
                getPlayer().isBurning = false;
                getPlayer().timers[1] = null;
                getPlayer().loadStats();
            }
        }
        if (getPlayer().isCursed) {
            if (getPlayer().timers[2] != null) {
                getPlayer().isCursed = false;
                getPlayer().timers[2] = null;
                getPlayer().loadStats();
            }
        }
        if (getPlayer().isWeakened) {
            if (getPlayer().timers[3] != null) {
                getPlayer().isWeakened = false;
                getPlayer().timers[3] = null;
                getPlayer().loadStats();
            }
        }
        if (getPlayer().isSlowed) {
            if (getPlayer().timers[4] != null) {
                getPlayer().isSlowed = false;
                getPlayer().timers[4] = null;
                getPlayer().loadStats();
            }
        }
    }

    /**
     * Timer slot per flag: 0 isStunned, 1 isBurning, 2 isCursed, 3 isWeakened, 4 isSlowed. Each
     * running timer ticks once per update, and at 0 the flag and the timer are cleared and the
     * stats reloaded. render shows the effect icon while any slot is non-null.
     */
    public void updateTimers() {
        if (getPlayer().isStunned) {
            if (getPlayer().timers[0] != null) {
                getPlayer().timers[0].tick();
                if (getPlayer().timers[0].remainingSeconds() == 0) {
                    getPlayer().isStunned = false;
                    getPlayer().timers[0] = null;
                    getPlayer().loadStats();
                }
            }
        }
        if (getPlayer().isBurning) {
            if (getPlayer().timers[1] != null) {
                getPlayer().timers[1].tick();
                if (getPlayer().timers[1].remainingSeconds() == 0) {
                    getPlayer().isBurning = false;
                    getPlayer().timers[1] = null;
                    getPlayer().loadStats();
                }
            }
        }
        if (getPlayer().isCursed) {
            if (getPlayer().timers[2] != null) {
                getPlayer().timers[2].tick();
                if (getPlayer().timers[2].remainingSeconds() == 0) {
                    getPlayer().isCursed = false;
                    getPlayer().timers[2] = null;
                    getPlayer().loadStats();
                }
            }
        }
        if (getPlayer().isWeakened) {
            if (getPlayer().timers[3] != null) {
                getPlayer().timers[3].tick();
                if (getPlayer().timers[3].remainingSeconds() == 0) {
                    getPlayer().isWeakened = false;
                    getPlayer().timers[3] = null;
                    getPlayer().loadStats();
                }
            }
        }
        if (getPlayer().isSlowed) {
            if (getPlayer().timers[4] != null) {
                getPlayer().timers[4].tick();
                if (getPlayer().timers[4].remainingSeconds() == 0) {
                    getPlayer().isSlowed = false;
                    getPlayer().timers[4] = null;
                    getPlayer().loadStats();
                }
            }
        }
    }

    /**
     * Squared distance to the player, compared with squared ranges so no square root is needed.
     * Points 30 and 40 px apart give 2500.
     */
    public int distanceSquared(Fighter fa) {
        return (fa.posX - getPlayer().posX) * (fa.posX - getPlayer().posX) + (fa.posY - getPlayer().posY) * (fa.posY - getPlayer().posY);
    }

    /**
     * Squared vertical distance to the player only.
     */
    public int verticalDistSquared(Fighter fa) {
        return (fa.posY - getPlayer().posY) * (fa.posY - getPlayer().posY);
    }

    /**
     * True if any unit of types 3, 4, 5 or 17 is within its attackRange squared plus 40 of the
     * player. isAlive is not checked here.
     */
    public boolean hasNearbyEnemy() {
        boolean valid = false;
        for (int i1 = 0; i1 < sprites.size(); i1++) {
            Fighter fighter = (Fighter) sprites.elementAt(i1);
            int d = distanceSquared(fighter);
            if (fighter.typeId == 3 || fighter.typeId == 4 || fighter.typeId == 5 || fighter.typeId == 17) {
                if (d <= fighter.attackRange * fighter.attackRange + 40) {
                    valid = true;
                }
            }
        }
        return valid;
    }


    /**
     * Per-type behaviour for the sprite at index: chests, falling objects, orbs, pickups and enemy
     * AI, including enemy death rewards and enemy attacks on the player.
     */
    public void updateSprite(Fighter lf, int index)
    {
        // Squared distance, used by the enemy AI below to choose between attacking and walking.
        int distance = distanceSquared( lf);

        // Type 7: once its STAGE_1 animation ends, spawn type-6 and random type-8..12 units, then remove it.
        if (lf.typeId == 7 && lf.isAlive && !lf.isBusy() && lf.actionId == lf.STAGE_1)
        {
            // Lifetime chest count; achievement 29 fires at exactly 100.
            GameState.chestsOpened++;
            if (GameState.chestsOpened == 100)
            {
                GameState.activate(29);
            }
            // The drop counts come from applyAttacks when the chest broke: hitDamage gives 1 to 10
            // coins and hitStun 3 to 5 random gems.
            for (int i = 0; i < lf.hitDamage; i++)
                spawnUnit(6,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, DEFAULT_DIRECTION, -1);
            int pickupTypes[] = {8, 9, 10, 11, 12};
            for (int i = 0; i < lf.hitStun; i++)
            {
                int pickupIndex = GraphicsUtil.randomInt(0, 4);
                spawnUnit(pickupTypes[pickupIndex], lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, DEFAULT_DIRECTION, -1);
            }
            removeSpriteAt(index);
        }
        // Type 18: falls until it reaches the ground row, plays action 2, then is removed.
        if (lf.typeId == 18 && lf.isAlive)
        {
            // Actions 0 and 1 are the falling states, and only in them does resolveCollision let
            // the object hurt the player.
            if (lf.actionId == 0 || lf.actionId == 1)
            {
                if (lf.posY < groundRow * tileHeight)     // above the ground
                {
                    lf.setHeading(Fighter.DIR_DOWN);
                    // Drifts 6 px left per frame while falling.
                    lf.posX -= 6;
                    lf.posY += lf.speedY;
                    lf.moveByDirection();
                }
                else                                  // reached the ground
                {
                    lf.setAction(2, 1);
                    if (!blinking)
                    {
                        blinking = true;
                    }
                }

            }
            if (!lf.isBusy() && lf.actionId == 2)    // action 2 finished
            {
                removeSpriteAt(index);
            }

        }
        // Type 15:
        // Phase 0: pick a random point within 80 px of its position.
        // Phase 1: move halfway toward that point each frame.
        // Phase 2: fly to the panel position; on arrival it is removed and charges the current slot.
        if (lf.typeId == 15)
        {
            // movePhase holds the flight phase here (0, 1, 2). Any other value leaves the unit
            // untouched.
            switch (lf.movePhase)
            {
                case 0:
                    lf.targetX = lf.getX() + GraphicsUtil.randomInt(-80, 80);
                    lf.targetY = lf.getY() + GraphicsUtil.randomInt(-80, 80);
                    lf.movePhase = 1;
                    break;

                case 1:
                {
                    if (lf.getX() == lf.targetX && lf.getY() == lf.targetY)
                    {
                        lf.movePhase = 2;
                        break;
                    }
                    // Halving gives a slowing approach. A gap of 10 closes by 5, 2, 1 and 1, and
                    // then snaps shut on the fifth frame.
                    int dx = (lf.targetX - lf.getX()) / 2;
                    int dy = (lf.targetY - lf.getY()) / 2;
                    if (Math.abs(dx) < 1)
                    {
                        lf.setX(lf.targetX);
                        dx = 0;
                    }
                    if (Math.abs(dy) < 1)
                    {
                        lf.setY(lf.targetY);
                        dy = 0;
                    }
                    lf.translate(dx, dy);
                }

                break;

                case 2:
                {
                    boolean arrived = false;
                    // The panel position is in screen coordinates, so the camera offset is
                    // subtracted to reach world coordinates.
                    int targetX = map.panelX + 15                - cameraX;
                    int targetY = map.panelY + 15               + 10 - cameraY;
                    if (lf.getX() == targetX && lf.getY() == targetY)
                    {
                        arrived = true;
                    }
                    else
                    {
                        // Thirds make the final flight fast at first and slow near the panel.
                        int dx = (targetX - lf.getX()) / 3;
                        int dy = (targetY - lf.getY()) / 3;
                        if (Math.abs(dx) < 1)
                        {
                            lf.setX(targetX);
                            dx = 0;
                        }
                        if (Math.abs(dy) < 1)
                        {
                            lf.setY(targetY);
                            dy = 0;
                        }
                        lf.translate(dx, dy);
                        // Close enough: same Y and within 40 px on X
                        if (lf.getY() == targetY && lf.getX() > targetX - 40 && lf.getX() < targetX + 40)
                        {
                            arrived = true;
                        }
                    }
                    if (arrived)
                    {
                        removeSpriteAt(index);
                        // This branch runs only while tutorialStep is 8 and tutorialFinished is
                        // false. Incrementing tutorialStep to 9 makes it fire at most once.
                        if (!game.tutorialFinished && tutorialStep == 8)
                        {
                            // GameState.selectedCharm selects the slot being charged.
                            GameState.charmCharges[GameState.selectedCharm] = 100;
                            tutorialStep++;
                        }
                        // Each arriving orb adds one charge, so outside the tutorial a full charge
                        // takes 100 orbs.
                        if (GameState.charmCharges[GameState.selectedCharm] < 100)
                        {
                            GameState.charmCharges[GameState.selectedCharm]++;
                        }
                    }
                }

                break;
            }
        }
        // Types 6/8-14: pickups. They bounce until they settle on their start Y;
        // once disabled they rise and switch to STAGE_1. When the animation ends
        // the pickup is applied and removed; it is also removed when off the level.
        if ((lf.typeId == 6 || lf.typeId == 8 || lf.typeId == 9 || lf.typeId == 10 || lf.typeId == 11 || lf.typeId == 12 || lf.typeId == 13 || lf.typeId == 14) && lf.isAlive)
        {
            if (!lf.isCollected)
            {
                if (!lf.isJumping)
                {
                    // damage holds the bounce state: 0 launches, 1 is falling, -1 has landed,
                    // where speedX 8 and isJumping stop further bouncing.
                    switch (lf.damage)
                    {
                        case -1:
                        {
                            lf.speedX = 8;
                            lf.isJumping = true;
                            break;
                        }
                        case 0:
                            lf.launch(GraphicsUtil.randomInt(10, 30), GraphicsUtil.randomInt(1, 4), GraphicsUtil.randomInt(-2, 2));
                            lf.damage = 1;
                            break;
                        case 1:
                            lf.advanceFall();
                            break;
                    }
                    if (lf.posY > lf.startY)
                    {
                        lf.posY = lf.startY;
                        lf.damage = -1;
                    }
                }
            }
            else if (lf.actionId == 0)
            {
                // Collected pickups rise 10 px per frame. Above row groundRow - 4 (192 px) they
                // switch to STAGE_1, and the end of that animation applies them.
                switch (lf.damage)
                {
                    case -1:
                    {
                        lf.speedY = 10;
                        lf.heading = Fighter.DIR_UP;
                        lf.moveByDirection();
                        if (lf.posY < (groundRow - 4) * tileHeight)
                        {
                            lf.setAction(lf.STAGE_1, 1);
                        }
                        break;
                    }

                }
            }
            // The effect is applied before the sprite leaves the list, while its typeId and
            // scrollOffset are still read.
            if (!lf.isBusy())
            {
                applyPickupEffect(lf);
                removeSpriteAt(index);
            }
            if (isOutOfBounds(lf))
            {
                removeSpriteAt(index);
            }
        }
        // Types 3/4/5/17: enemy AI. Dying enemies switch to ACTION_7; living ones
        // approach and attack the player. Type 17 also has its own special actions.
        if ((((lf.typeId == 3) || (lf.typeId == 4) || (lf.typeId == 5)) || (lf.typeId == 17)) && lf.isAlive && lf.isDying)
        {
            // A dying enemy does nothing but play ACTION_7 each frame.
            lf.setAction(lf.ACTION_7, -1);

        }
        else
        {
            if ((((lf.typeId == 3) || (lf.typeId == 4) || (lf.typeId == 5)) || (lf.typeId == 17)) && lf.isAlive && !lf.isDying)
            {
                if (lf.typeId == 17)
                {
                    // Type 17 enters ACTION_10 once its energy falls to half or below (health
                    // 200 gives 100; 101 gives 50). isReady keeps this from repeating.
                    if (((!lf.isReady) && (lf.energy <= (lf.health
                            / 2))) && (lf.actionId != lf.ACTION_10))
                    {
                        lf.setAction(lf.ACTION_10, 1);
                        lf.isReady = true;
                    }
                    // Summon rolls need the boss out of attack range, with energy left, a clear
                    // path and getPlayer().isHitBy(lf) true. A roll of 5 starts ACTION_8 and a
                    // roll of 10 starts ACTION_9.
                    if (((((!lf.isLocked) && (getPlayer().isAlive)) && (!lf.isLocked)) && (lf.energy > 0)) && (distance > (lf.attackRange * lf.attackRange)) && (lf.actionId != lf.ACTION_6))
                    {
                        if (checkHazards( lf,  index))
                        {
                            if (getPlayer().isHitBy( lf))
                            {
                                if (!lf.isSummoning)
                                {
                                    // only on alternating pairs of frames
                                    if ((GameCanvas.frameTick / 2) % 2 == 0)
                                    {
                                        int roll = GraphicsUtil.randomInt(0, 10);
                                        if ((roll == 5) || (roll == 10))
                                        {
                                            if (lf.sideIndex == 2)
                                            {
                                                lf.facingRight = false;
                                            }
                                            else
                                            {
                                                lf.facingRight = true;
                                            }
                                            // isSummoning blocks further rolls until ACTION_8 or
                                            // ACTION_9 finishes and clears it.
                                            lf.isSummoning = true;

                                            if (roll == 5)
                                            {
                                                lf.setAction(lf.ACTION_8, 1);
                                            }
                                            if (roll == 10)
                                            {
                                                lf.setAction(lf.ACTION_9, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // These actions play out without movement or AI.
                if (((((lf.actionId == lf.ACTION_10) || (lf.actionId == lf.ACTION_1)) || (lf.actionId == lf.ACTION_8)) || (lf.actionId == lf.ACTION_9)) || (lf.actionId == lf.ACTION_4) || (lf.actionId == lf.ACTION_5))
                {

                }
                else
                {
                    if (lf.isLocked)
                    {
                        // ACTION_3 hit: one knockback step, counted in damage, and then back to
                        // ACTION_0 once isJumping clears.
                        if (lf.actionId == lf.ACTION_3)
                        {
                            lf.movePhase = 2;
                            if (lf.isJumping)
                            {
                                if (lf.damage < 1)
                                {
                                    lf.damage++;
                                    if (canMoveTo(lf, index, lf.knockbackDistance))
                                    {
                                        if (lf.knockbackDistance == 0)
                                        {
                                            lf.walkForward();
                                        }
                                        else
                                        {
                                            lf.walkBack();
                                        }
                                    }
                                }
                                else
                                {
                                    lf.isJumping = false;
                                }
                            }
                            else
                            {
                                lf.knockbackDistance = 0;
                                lf.damage = 0;
                                lf.setAction(lf.ACTION_0, -1);
                                lf.isLocked = false;
                            }
                        }
                        else if (lf.actionId == lf.ACTION_2)
                        {
                            if (lf.isJumping)
                            {
                                if (lf.isHopping)
                                {
                                    // The climb takes up to six steps at speedY hopSpeedY. The
                                    // descent below subtracts 2 per frame (6, 4, 2, 0), taking
                                    // three frames at twice that speedY.
                                    if (lf.damage < 6)
                                    {
                                        lf.damage++;
                                        lf.speedX = lf.hopSpeedX;
                                        lf.speedY = lf.hopSpeedY;
                                        if (canMoveTo(lf, index, 0))
                                        {
                                            lf.hopUp();
                                        }
                                    }
                                    else
                                    {
                                        lf.isJumping = false;
                                    }
                                }
                                else
                                {
                                    // An ordinary knockback takes two steps, walking back when
                                    // knockbackDistance is non-zero.
                                    if (lf.damage < 2)
                                    {
                                        lf.damage++;
                                        if (canMoveTo(lf, index, lf.knockbackDistance))
                                        {
                                            if (lf.knockbackDistance == 0)
                                            {
                                                lf.walkForward();
                                            }
                                            else
                                            {
                                                lf.walkBack();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        lf.isJumping = false;
                                    }
                                }
                            }
                            else
                            {
                                if (lf.isHopping)
                                {
                                    if (lf.damage > 0)
                                    {
                                        lf.damage -= 2;
                                        lf.speedX = lf.hopSpeedX;
                                        lf.speedY = lf.hopSpeedY * 2;
                                        if (canMoveTo(lf, index, 0))
                                        {
                                            lf.hopDown();
                                        }
                                    }
                                    else
                                    {
                                        if (lf.isHopping)
                                        {
                                            lf.isHopping = false;

                                        }
                                        // The hop overwrote speedX and speedY with hopSpeedX and
                                        // hopSpeedY. They are restored before walking resumes.
                                        lf.speedX = lf.walkSpeedX;
                                        lf.speedY = lf.walkSpeedY;
                                        if (lf.typeId == 17)
                                        {
                                            // Type 17 rests 5 px lower, matching the offset
                                            // spawnUnit gives it.
                                            lf.posY = groundRow * tileHeight + 5;
                                        }
                                        else
                                        {
                                            lf.posY = groundRow * tileHeight;
                                        }
                                        lf.damage = 0;
                                        lf.setAction(lf.ACTION_0, -1);
                                        lf.isLocked = false;
                                        lf.createTimers();

                                    }
                                }
                                else
                                {
                                    lf.isHopping = false;
                                    if (lf.typeId == 17)
                                    {
                                        lf.posY = groundRow * tileHeight + 5;
                                    }
                                    else
                                    {
                                        lf.posY = groundRow * tileHeight;
                                    }
                                    lf.damage = 0;
                                    lf.setAction(lf.ACTION_0, -1);
                                    lf.isLocked = false;
                                    lf.createTimers();

                                }
                            }
                        }
                        else
                        {
                            // Any other locked action ends at once, with the enemy placed on the
                            // ground.
                            if (lf.isHopping)
                            {
                                lf.isHopping = false;

                            }

                            if (lf.typeId == 17)
                            {
                                lf.posY = groundRow * tileHeight + 5;
                            }
                            else
                            {
                                lf.posY = groundRow * tileHeight;
                            }
                            lf.damage = 0;
                            lf.setAction(lf.ACTION_0, -1);
                            lf.isLocked = false;

                        }
                    }
                    else
                    {
                        if (getPlayer().isAlive)
                        {
                            if (!lf.isLocked)
                            {
                                if (lf.energy > 0)
                                {
                                    // In range and idle, the enemy turns toward the player and
                                    // starts ACTION_1. The damage lands when ACTION_1 ends,
                                    // further below.
                                    if (distance <= (lf.attackRange * lf.attackRange))
                                    {
                                        if (lf.actionId == lf.ACTION_0)
                                        {
                                            // movePhase acts as a movement mode. The switch below
                                            // walks the enemy only while it is 1; 2 keeps it
                                            // standing.
                                            lf.movePhase = 2;
                                            if (lf.posX <= getPlayer().posX)
                                            {
                                                lf.facingRight = true;
                                                lf.heading = Fighter.DIR_LEFT;
                                            }
                                            else
                                            {
                                                lf.facingRight = false;
                                                lf.heading = Fighter.DIR_RIGHT;
                                            }
                                            lf.setAction(lf.ACTION_1, 1);
                                            checkTutorialStep(5);

                                        }
                                    }
                                    else
                                    {
                                        // Out of range, the heading is set toward the player, and
                                        // movePhase 1 makes the enemy walk this frame.
                                        if (lf.actionId != lf.ACTION_6)
                                        {
                                            if (checkHazards( lf,  index))
                                            {
                                                if (lf.posX < getPlayer().posX)
                                                {
                                                    lf.facingRight = false;
                                                    lf.heading = Fighter.DIR_RIGHT;
                                                    if (lf.sideIndex == 2)
                                                    {
                                                        lf.setSideIndex(0);
                                                    }
                                                }
                                                else
                                                {
                                                    lf.facingRight = true;
                                                    lf.heading = Fighter.DIR_LEFT;
                                                    if (lf.sideIndex == 0)
                                                    {
                                                        lf.setSideIndex(2);
                                                    }
                                                }
                                                lf.movePhase = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // With the player hidden, attacking enemies drop back to walking.
                            if (lf.actionId == lf.ACTION_1)
                            {
                                lf.setAction(lf.ACTION_0, -1);
                                lf.movePhase = 1;
                            }
                            if (lf.actionId == lf.ACTION_0)
                            {
                                lf.setAction(lf.ACTION_0, -1);
                                lf.movePhase = 1;
                            }
                        }
                        if (!lf.isLocked)
                        {
                            // The heading set above picks the step direction in checkHazards: 2
                            // moves toward smaller X, 3 toward larger X.
                            switch (lf.movePhase)
                            {
                                case 1:

                                {
                                    lf.setAction(lf.ACTION_0, -1);
                                    if (checkHazards( lf,  index))
                                    {
                                        if (lf.heading == Fighter.DIR_LEFT)
                                        {
                                            lf.setSideIndex(2);
                                        }
                                        else
                                        {
                                            lf.setSideIndex(0);
                                        }
                                        lf.moveByDirection();
                                    }
                                    else
                                    {
                                        // When blocked, the enemy turns around and its update ends
                                        // for this frame.
                                        if (lf.facingRight)
                                        {
                                            lf.facingRight = false;
                                            if (lf.sideIndex == 2)
                                            {
                                                lf.setSideIndex(0);
                                            }
                                            lf.updateDirection();
                                            return;

                                        }
                                        if (!lf.facingRight)
                                        {
                                            lf.facingRight = true;
                                            if (lf.sideIndex == 0)
                                            {
                                                lf.setSideIndex(2);
                                            }
                                            lf.updateDirection();
                                            return;
                                        }
                                    }
                                }

                                break;
                            }
                        }
                    }
                }

                if (!lf.isBusy())
                {
                    // The death animation has finished: counters, bounty, drops and removal
                    // follow.
                    if ((lf.actionId == lf.ACTION_4) || (lf.actionId == lf.ACTION_5))
                    {
                        // Lifetime kill count; achievement 24 fires once it passes 5000.
                        GameState.zombiesKilled++;
                        if (GameState.zombiesKilled > 5000)
                        {
                            GameState.activate(24);
                        }
                        // taskTable[taskIndex] holds the counted type in [1], the remaining count in
                        // [2] and the done count in [3]. The move stops once [2] reaches 0.
                        if ((levelType== 1 ) && (lf.typeId == taskTable[taskIndex][1]))
                        {
                            if (taskTable[taskIndex][2] > 0)
                            {
                                taskTable[taskIndex][2]--;
                                taskTable[taskIndex][3]++;
                            }
                        }
                        if (game.tutorialFinished)
                        {
                            // Kills during the tutorial are not counted for the results.
                            killCount++;
                        }

                        // waveKills counts these deaths only in levelType 4 while
                        // awaitingCheckpoint is off.
                        if ((levelType == 4) && (!awaitingCheckpoint))
                        {

                            waveKills++;
                        }


                        countBountyEvent(0);
                        // silverDrops coins, rolled in spawnUnit from the level band.
                        for (int i = 0; i < lf.silverDrops; i++)
                            spawnUnit(6,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, DEFAULT_DIRECTION, -1);
                        // Spawn one to five type-15 units
                        {
                            int effectCount = GraphicsUtil.randomInt(1, 5);
                            for (int i = 0; i < effectCount; i++)
                                spawnUnit(15,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, DEFAULT_DIRECTION, -1);
                        }
                        // hitDamage 5 enables these extra drops. A hitStun or hitKnockback of 5
                        // means none; otherwise the value is an index 0..4 into the table.
                        // gemDrops[0] and gemDrops[1] give the counts.
                        if (lf.hitDamage == 5)
                        {
                            int pickupTypes[] = {8, 9, 10, 11, 12};
                            if (lf.hitStun != 5)
                            {
                                for (int i = 0; i < lf.gemDrops[0]; i++)
                                    spawnUnit(pickupTypes[lf.hitStun],lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, DEFAULT_DIRECTION, -1);
                            }
                            if (lf.hitKnockback != 5)
                            {
                                for (int i = 0; i < lf.gemDrops[1]; i++)
                                    spawnUnit(pickupTypes[lf.hitKnockback],lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, DEFAULT_DIRECTION, -1);
                            }
                        }
                        boolean canDropItem = false;
                        // Levels are grouped in bands of ten, each with its own dropping
                        // hitRanges. Levels outside 1..50 never drop.
                        if (GameState.level >= 1 && GameState.level <= 10)
                        {
                            // Each band accepts more scrollRoll values, from one in levels 1 to 10
                            // up to five in levels 41 to 50, out of the 0 to 99 range that
                            // spawnUnit rolls.
                            if (lf.scrollRoll == 49)
                            {
                                canDropItem = true;
                            }
                        }
                        else if (GameState.level >= 11 && GameState.level <= 20)
                        {
                            if ((lf.scrollRoll == 21) || (lf.scrollRoll == 77))
                            {
                                canDropItem = true;
                            }
                        }
                        else if (GameState.level >= 21 && GameState.level <= 30)
                        {
                            if (((lf.scrollRoll == 21) || (lf.scrollRoll == 77)) || (lf.scrollRoll == 49))
                            {
                                canDropItem = true;
                            }
                        }
                        else if (GameState.level >= 31 && GameState.level <= 40)
                        {
                            if ((((lf.scrollRoll == 21) || (lf.scrollRoll == 77)) || (lf.scrollRoll == 48)) || (lf.scrollRoll == 61))
                            {
                                canDropItem = true;
                            }
                        }
                        else if (GameState.level >= 41 && GameState.level <= 50)
                        {
                            if (((((lf.scrollRoll == 21) || (lf.scrollRoll == 48)) || (lf.scrollRoll == 61)) || (lf.scrollRoll == 77)) || (lf.scrollRoll == 93))
                            {
                                canDropItem = true;
                            }
                        }
                        if (canDropItem)
                        {
                            // scrollOffset also picks the item in applyPickupEffect (54 +
                            // scrollOffset), so scrollOffset 3 yields item 57.
                            if (lf.scrollOffset > 8)
                            {
                                // scrollOffset 9 to 24 drops a type 14, and 0 to 8 a type 13.
                                addEffectToField(14,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, DEFAULT_DIRECTION, -1, lf.scrollOffset);
                            }
                            else
                            {
                                addEffectToField(13,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, DEFAULT_DIRECTION, -1, lf.scrollOffset);
                            }
                        }
                        removeSpriteAt(index);

                    }

                    // ACTION_9 summons one uncounted enemy 40 px to the side given by facingRight
                    // (+40 when true), using the level's second enemyTable entry.
                    if (lf.actionId == lf.ACTION_9)
                    {
                        if (lf.isSummoning)
                        {
                            lf.isSummoning = false;
                        }

                        spawnEnemy(enemyTable[GameState.level][1], lf.facingRight ? lf.posX + 40 : lf.posX - 40, false);
                        lf.setAction(lf.ACTION_0, -1);
                    }

                    if (lf.actionId == lf.ACTION_8)
                    {

                        if (lf.isSummoning)
                        {
                            lf.isSummoning = false;
                        }

                        // ACTION_8 drops 5 to 10 type 18 objects at random x within 240 px of the
                        // player, 40 to 240 px above the top, each starting in action 0 or 1.
                        int count = GraphicsUtil.randomInt(5, 10);
                        for (int i = 0; i < count; i++)
                        {
                            spawnUnit(18,GraphicsUtil.randomInt(0, 1), getPlayer().posX + GraphicsUtil.randomInt(-240, 240), -GraphicsUtil.randomInt(40, 240), DEFAULT_DIRECTION, -1);

                        }

                        lf.setAction(lf.ACTION_0, -1);

                    }

                    // ACTION_10 ends by restoring the boss's default stats.
                    if (lf.actionId == lf.ACTION_10)
                    {
                        lf.setDefaultStats();
                        lf.setAction(lf.ACTION_0, -1);
                    }

                    if (lf.actionId == lf.ACTION_6)
                    {
                        // Finishing ACTION_6 calls checkTutorialStep(3) and returns the enemy to ACTION_0.
                        checkTutorialStep(3);
                        lf.setAction(lf.ACTION_0, -1);

                    }

                    if (lf.actionId == lf.ACTION_1)
                    {
                        lf.setAction(lf.ACTION_0, -1);
                        if (!getPlayer().isWeakened)
                        {
                            if (lf.posX < getPlayer().posX)
                            {
                                getPlayer().facingRight = false;
                            }
                            if (lf.posX >= getPlayer().posX)
                            {
                                getPlayer().facingRight = true;
                            }
                            // The hit locks the player. lastDamage takes the enemy's attack power
                            // and is subtracted from GameState.health.
                            getPlayer().isLocked = true;
                            if ((getPlayer().actionId != Fighter.MODE_SWING) && (getPlayer().actionId != Fighter.MODE_SPECIAL))
                            {
                                if (!getPlayer().isHolding)
                                {
                                    if (!isAltMode())
                                    {
                                        getPlayer().setAction(Fighter.MODE_HURT, 1);
                                    }
                                    else
                                    {
                                        getPlayer().setAction(Fighter.MODE_CLUB_HURT, 1);
                                    }
                                }
                            }
                            getPlayer().lastDamage = lf.attackPower;
                            GameState.health -= getPlayer().lastDamage;
                        }
                        // Under isSlowed, the attacker loses 5 energy per attack.
                        if (getPlayer().isSlowed)
                        {
                            lf.lastDamage = 5;
                            lf.addPopup(lf.typeId);
                            lf.energy -= lf.lastDamage;
                        }
                        // Setting movePhase to 1 makes the enemy resume walking on the next frame.
                        lf.movePhase = 1;
                    }
                }
            }
        }
    }

    // Apply a pickup's effect

    public void applyPickupEffect(Fighter lf)
    {
        if (lf.typeId == 6)
        {
            // A type-6 pickup adds 10 to GameState.money instead of an item.
            GameState.money += 10;
        }
        if (lf.typeId == 8)
        {
            // Gem pickups 8 to 12 give items 49 to 53, one each.
            GameState.applyPickup(1, 49, 1);
        }
        if (lf.typeId == 9)
        {
            GameState.applyPickup(1, 50, 1);
        }
        if (lf.typeId == 10)
        {
            GameState.applyPickup(1, 51, 1);
        }
        if (lf.typeId == 11)
        {
            GameState.applyPickup(1, 52, 1);
        }
        if (lf.typeId == 12)
        {
            GameState.applyPickup(1, 53, 1);
        }
        if ((lf.typeId == 13) || (lf.typeId == 14))
        {
            // Types 13 and 14 share item ids from 54 upward, offset by scrollOffset.
            GameState.applyPickup(1, 54 + lf.scrollOffset, 1);
        }
    }

    /**
     * Writes the player's current stats into the shared template for typeId, and addEffect then
     * copies the template into a new sprite. The template is overwritten on every call.
     */
    public void spawnPlayerAttack(int typeId, int x, int y, int width, int height)
    {
        // 设置人物特定参数
        attackTemplates[typeId].facingRight = getPlayer().facingRight;
        attackTemplates[typeId].width = width  ;
        attackTemplates[typeId].height = height;
        // Attack power comes from GameState, and the other effects from the player's loaded stats.
        attackTemplates[typeId].attackPower = GameState.playerAttack;
        attackTemplates[typeId].poisonDamage = getPlayer().poisonDamage;
        attackTemplates[typeId].critChance = getPlayer().critChance;
        attackTemplates[typeId].burnDamage = getPlayer().burnDamage;
        attackTemplates[typeId].slowAmount = getPlayer().slowAmount;
        attackTemplates[typeId].stunTime = getPlayer().stunTime;
        attackTemplates[typeId].durationSeconds = getPlayer().durationSeconds;
        attackTemplates[typeId].knockbackPower = getPlayer().knockbackPower;
        addEffect(typeId, 0, x, y, DEFAULT_DIRECTION, false, sprites);
        // After adding the sprite, every active sprite is marked as hittable, not just the new
        // one.
        for (int i = 0; i < sprites.size(); i++)
            ((Fighter)sprites.elementAt(i)).isHittable = true;

    }

    public void markCharacter(Fighter ch)
    {
        ch.isHolding = true;
    }

    // Scroll the camera in a direction when possible; otherwise the player handles the move itself

    public void movePlayer(int dir)
    {
        // Past the centre, the camera scrolls and moveStep moves the player in the world. Before
        // the centre, or when the camera is already at its limit, stepTowards is given the screen
        // rectangle instead.
        if (isPastScreenCenter(dir))
        {
            if (scrollView(dir, getPlayer().speedX, getPlayer().speedY))
            {
                getPlayer().moveStep(dir);
            }
            else
            {
                getPlayer().stepTowards(dir,0,0,game.screenWidth, game.screenHeight);
            }

        }
        else
        {
            getPlayer().stepTowards(dir,0,0,game.screenWidth, game.screenHeight);

        }
    }

    // Check if player is in view range for edge scrolling

    private boolean isPastScreenCenter(int dir)
    {
        // startX and startY serve as the player's position on screen. On a 240 px screen, moving
        // right scrolls only once startX is 120 or more; the vertical checks use startY - 30.
        int screenX = getPlayer().startX;
        int screenY = getPlayer().startY - 30;
        int centerX = game.screenWidth / 2;
        int centerY = game.screenHeight / 2;

        if (dir == Fighter.DIR_RIGHT)
        {
            if (screenX < centerX)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else if (dir == Fighter.DIR_LEFT)
        {
            if (screenX > centerX)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else if (dir == Fighter.DIR_DOWN)
        {
            if (screenY < centerY)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else if (dir == Fighter.DIR_UP)
        {
            if (screenY > centerY)
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        return true;
    }

    // Scroll camera by the player's speed in the given direction

    public boolean scrollView(int dir, int stepX, int stepY)
    {
        // Offsets are 0 or negative. Scrolling up or left raises them toward 0 and clamps there.
        // false tells movePlayer that no scroll was possible.
        switch(dir)
        {
            case Fighter.DIR_UP:
            {
                if (cameraY < 0)
                {
                    cameraY += stepY;
                    if (cameraY > 0)
                    {
                        cameraY = 0;
                    }
                    return true;
                }
            }
                return false;

            case Fighter.DIR_DOWN:
            {

                // Subtracting stepY on both sides leaves cameraY > screenHeight - levelHeight. So
                // this scrolls down only while the camera is above its lowest limit.
                if (cameraY - stepY > game.screenHeight - levelHeight - stepY)
                {
                    cameraY -= stepY;
                    if (cameraY < game.screenHeight - levelHeight)
                    {
                        cameraY = game.screenHeight - levelHeight;
                    }
                    return true;
                }
            }
                return false;

            case Fighter.DIR_LEFT:
            {
                if (cameraX < 0)
                {
                    cameraX += stepX;
                    if (cameraX > 0)
                    {
                        cameraX = 0;
                    }
                    return true;
                }
            }
                return false;

            case Fighter.DIR_RIGHT:
            {
                // This scrolls right only while cameraX > screenWidth - scrollLimit. With
                // scrollLimit 1000 and screenWidth 240, cameraX stays within [-760, 0]. At -750
                // with stepX 20 it is clamped from -770 to -760.
                if (cameraX - stepX > game.screenWidth - scrollLimit - stepX)
                {
                    cameraX -= stepX;
                    if (cameraX < game.screenWidth - scrollLimit)
                    {
                        cameraX = game.screenWidth - scrollLimit;
                    }
                    return true;
                }
            }
                return false;

            default:
                return true;
        }
    }

    public boolean isOutOfBounds(Fighter f)
    {
        int tX = f.posX - (f.width >> 1);
        int tY = f.posY - (f.height >> 1);
        // posX and posY are the sprite centre. The box must lie fully inside [0, scrollLimit) by
        // [0, levelHeight): width 32 at posX 10 gives tX -6, which is out.
        if ((tX < 0) || (tY < 0) || (tX + f.width >= scrollLimit) || (tY + f.height >= levelHeight))
        {
            return true;
        }
        return false;
    }

    // Predict the fighter's position after a move in its current direction and check it stays on the level;
    // while it does, fire the level's position triggers
    private boolean checkHazards(Fighter fighter, int index)
    {
        int predictedX = fighter.posX - (fighter.width >> 1);
        int predictedY = fighter.posY - (fighter.height >> 1);

        switch (fighter.heading)
        {
            case Fighter.DIR_UP: predictedY -= fighter.speedY; break;
            case Fighter.DIR_DOWN: predictedY += fighter.speedY; break;
            case Fighter.DIR_LEFT: predictedX -= fighter.speedX; break;
            case Fighter.DIR_RIGHT: predictedX += fighter.speedX; break;
        }

        // Only the bounds can refuse the move. The triggers below read the player's position, so a
        // check for any fighter can fire them.
        if ((predictedX < 0) || (predictedY < 0) || (predictedX + fighter.width >= scrollLimit) || (predictedY + fighter.height >= levelHeight))
        {
            return false;
        }

        if (levelType == 3)
        {
            if (!keyFound)
            {
                if (getPlayer().posX > keyX - 20)
                {
                    // keyFound makes this fire once. tutorialStep advances from 2 to 3 only
                    // while searchTutorialFinished is false.
                    keyFound = true;
                    if (!game.searchTutorialFinished)
                    {

                        if (tutorialStep == 2)
                        {
                            tutorialStep = 3;
                        }

                    }
                    else
                    {
                        setStatusText("获得钥匙");
                    }
                }
            }
        }

        if (levelType == 4)
        {
            if (awaitingCheckpoint)
            {
                // checkpointIndex 0 uses checkpoint 0; otherwise the point before it is used.
                if (getPlayer().posX > map.checkpoints[(checkpointIndex == 0 ? 0 : checkpointIndex - 1)][0])
                {
                    // Walking past the gate refills the wave and shows the approach message.
                    // awaitingCheckpoint clears, so waveKills counts again.
                    remaining = quota;
                    setStatusText("有僵尸正在靠近");
                    awaitingCheckpoint = false;
                }
            }
            if (!signpostPassed)
            {
                // The signpost counts as passed once the player passes checkpoint 3, and stays so.
                if (getPlayer().posX > map.checkpoints[3][0])
                {
                    signpostPassed = true;
                }
            }
        }

        return true;
    }

    // Predict the fighter's position after a move and check if it collides with any sprites

    public boolean canMove(Fighter fighter, int index)
    {
        // Predicts the next box and refuses it outside the bounds. It then samples nine points of
        // the box, the corners, the centre and the edge midpoints, against live on-screen sprites
        // within 20 tiles.
        int nextX = fighter.posX - (fighter.width >> 1);
        int nextY = fighter.posY - (fighter.height >> 1);

        switch (fighter.heading)
        {
            case Fighter.DIR_UP: nextY -= fighter.speedY; break;
            case Fighter.DIR_DOWN: nextY += fighter.speedY; break;
            case Fighter.DIR_LEFT: nextX -= fighter.speedX; break;
            case Fighter.DIR_RIGHT: nextX += fighter.speedX; break;
        }

        if ((nextX < 0) || (nextY < 0) || (nextX + fighter.width >= scrollLimit) || (nextY + fighter.height >= levelHeight))
        {
            return false;
        }
        else
        {
            boolean canStep = true;
            for (int i = 0; i < sprites.size(); i++)
            {
                Fighter other = (Fighter) sprites.elementAt(i);

                if (other.isAlive && isOnScreen(other))
                {
                    int tilesApartX = Math.abs(other.posX - fighter.posX) / tileWidth,
                            tilesApartY = Math.abs(other.posY - fighter.posY) / tileHeight;

                    if ((i != index) && (tilesApartX < 20) && (tilesApartY < 20))
                    {

                        if (other.containsPoint( nextX,  nextY))
                        {
                            canStep = false;
                        }
                        else if (other.containsPoint(nextX + fighter.width, nextY))
                        {
                            canStep = false;
                        }
                        else if (other.containsPoint(nextX, nextY + fighter.height))
                        {
                            canStep = false;
                        }
                        else if (other.containsPoint(nextX + fighter.width, nextY + fighter.height))
                        {
                            canStep = false;
                        }
                        else if (other.containsPoint(nextX + (fighter.width >> 1), nextY + (fighter.height >> 1)))
                        {
                            canStep = false;
                        }
                        else if (other.containsPoint(nextX + (fighter.width >> 1), nextY))
                        {
                            canStep = false;
                        }
                        else if (other.containsPoint(nextX + (fighter.width >> 1), nextY + fighter.height))
                        {
                            canStep = false;
                        }
                        else if (other.containsPoint(nextX, nextY + (fighter.height >> 1)))
                        {
                            canStep = false;
                        }
                        else if (other.containsPoint(nextX + fighter.width, nextY + (fighter.height >> 1)))
                        {
                            canStep = false;
                        }

                        // Only the player touching a type 3 is blocked; any other first contact
                        // lets the move through. The loop ends at the first contact.
                        if (!canStep)
                        {
                            if ((fighter.typeId == 0) && (other.typeId == 3))
                            {
                                canStep = false;
                            }
                            else
                            {
                                canStep = true;
                            }
                            break;
                        }
                    }
                }
            }

            return canStep;
        }
    }

	/**
	 * Tests one step along heading (0 up, 1 down, 2 left, 3 right). isLocked reverses the step, and
	 * extraSpeedX adds only to horizontal steps. posX and posY are centres, so a width of 24 gives
	 * px = posX - 12.
	 */
	public boolean canMoveTo(Fighter fighter, int index, int extraSpeedX) {
		int px = fighter.posX - (fighter.width >> 1);
		int py = fighter.posY - (fighter.height >> 1);
		int pw = fighter.width, ph = fighter.height;
		switch (fighter.heading) {
		case Fighter.DIR_UP:
			if (fighter.isLocked) {
				py += fighter.speedY;
				break;
			}
			py -= fighter.speedY;
			break;
		case Fighter.DIR_DOWN:
			if (fighter.isLocked) {
				py -= fighter.speedY;
				break;
			}
			py += fighter.speedY;
			break;
		case Fighter.DIR_LEFT:
			if (fighter.isLocked) {
				px += (fighter.speedX + extraSpeedX);
				break;
			}
			px -= fighter.speedX + extraSpeedX;
			break;
		case Fighter.DIR_RIGHT:
			if (fighter.isLocked) {
				px -= (fighter.speedX + extraSpeedX);
				break;
			}
			px += (fighter.speedX + extraSpeedX);
			break;
		}
		// The right and bottom edges must stay strictly inside scrollLimit and levelHeight.
		if (px < 0 || py < 0 || (px + pw) >= scrollLimit || (py + ph) >= levelHeight)
			return false;
		// A type 1 shot that is off screen is removed from the list here.
		if (fighter.typeId == 1 && isOnScreen(fighter) == false) {
			removeSpriteAt(index);
		}
		boolean b = true;
		for (int i = 0; i < sprites.size(); ++i) {
			Fighter actor = (Fighter) sprites.elementAt(i);
			if (actor.isAlive == false || isOnScreen(actor) == false)
				continue;
			if (actor.typeId != 0 && actor.typeId != 2 && actor.typeId != 6
					&& actor.typeId != 8 && actor.typeId != 9
					&& actor.typeId != 10 && actor.typeId != 11
					&& actor.typeId != 12 && actor.typeId != 15
					&& actor.typeId != 13 && actor.typeId != 14) {
				int dx = Math.abs(actor.posX - fighter.posX) / tileWidth;
				int dy = Math.abs(actor.posY - fighter.posY) / tileHeight;
				if (i == index || dx >= 20 || dy >= 20) {
					continue;
				}
				if (actor.overlapsRect(px, py, fighter.width, fighter.height)) {
					b = false;
				} else if (fighter.overlapsRect(actor.posX, actor.posY,
						actor.width, actor.height)) {
					b = false;
				} else {
					b = true;
				}
				if (b == false && fighter.typeId == 1) {
					if (fighter.typeId == 3 || fighter.typeId == 4
							|| fighter.typeId == 5 || fighter.typeId == 17) {

						if (actor.actionId != Fighter.MODE_DIE_BURST
								|| actor.actionId != Fighter.MODE_DIE) {
							removeSpriteAt(i);
							return false;
						}
					}

				}
			}
		}
		return true;
	}

	/**
	 * Runs once per sprite from update, with that sprite as the attacker. First, for every
	 * on-screen enemy, it drains slow damage and starts the death animation at 0 health or less.
	 * It then tests the attacker's next box against sprites within 20 tiles for chest and enemy
	 * hits.
	 */
	public void applyAttacks(Fighter fighter, int index) {
		int nextX = fighter.posX - (fighter.width >> 1);
		int nextY = fighter.posY - (fighter.height >> 1);
		switch (fighter.heading) {
		case Fighter.DIR_UP:
			nextY -= fighter.speedY;
			break;
		case Fighter.DIR_DOWN:
			nextY += fighter.speedY;
			break;
		case Fighter.DIR_LEFT:
			nextX -= fighter.speedX;
			break;
		case Fighter.DIR_RIGHT:
			nextX += fighter.speedX;
			break;
		}
		boolean b = true;
		for (int i = 0; i < sprites.size(); ++i) {
			Fighter actor = (Fighter) sprites.elementAt(i);

			if (actor.isAlive == false || isOnScreen(actor) == false)
				continue;
			if (actor.typeId != 0 && actor.typeId != 2 && actor.typeId != 6
					&& actor.typeId != 8 && actor.typeId != 9
					&& actor.typeId != 10 && actor.typeId != 11
					&& actor.typeId != 12
					&& actor.typeId != 13 && actor.typeId != 14) {
				int dx = Math.abs(actor.posX - fighter.posX) / tileWidth;
				int dy = Math.abs(actor.posY - fighter.posY) / tileHeight;
				if ((actor.typeId == 3 || actor.typeId == 4
						|| actor.typeId == 5 || actor.typeId == 17)
						&& (actor.actionId != Fighter.MODE_DIE_BURST
								&& actor.actionId != Fighter.MODE_DIE)
						&& actor.actionId != Fighter.MODE_DYING
						&& actor.actionId != Fighter.ACTION_9) {
					if (actor.health > 0) {
						// slow effect keeps draining while its timer runs
						if (actor.isSlowed
								&& actor.timers[2] != null
								&& actor.timers[2].remainingSeconds() != actor.timers[2].lastRemainingSeconds()) {
							actor.lastDamage = actor.slowAmount;
							actor.addPopup(actor.typeId);
							actor.health -= actor.lastDamage;
						}
					} else if (actor.actionId != Fighter.MODE_DIE_BURST
							&& actor.actionId != Fighter.MODE_DIE) {
						// The dead enemy is turned opposite to the player's facing, and starting a
						// death ends this call.
						if (getPlayer().facingRight)
							actor.facingRight = false;
						else
							actor.facingRight = true;
						// randomInt(0, 5) returning 4 picks the burst death.
						if (GraphicsUtil.randomInt(0, 5) == 4) {
							actor.setAction(Fighter.MODE_DIE_BURST, 1);
							actor.actionTimer = 0;
							return;
						}
						actor.setAction(Fighter.MODE_DIE, 1);
						actor.actionTimer = 0;
						return;
					}

				}
				if (i == index || dx >= 20 || dy >= 20) {
					continue;
				}
				if (actor.overlapsRect(nextX, nextY, fighter.width, fighter.height)) {
					b = false;
				} else if (fighter.overlapsRect(actor.posX, actor.posY,
						actor.width, actor.height)) {
					b = false;
				} else {
					b = true;
				}
				if (!b) {
					if ((fighter.typeId == 16 || fighter.typeId == 1)
							&& actor.typeId == 7) {
						if (actor.health > 0) {
							// A chest hit deals double damage when the roll returns 4.
							if (GraphicsUtil.randomInt(0, 5) == 4)
								actor.lastDamage = 2 * fighter.attackPower;
							else
								actor.lastDamage = fighter.attackPower;

							actor.health -= actor.lastDamage;
						} else {
							// A broken chest rolls its drops, hitDamage 1 to 10 coins and hitStun
							// 3 to 5 gems, which updateSprite's type 7 branch reads.
							actor.hitDamage = GraphicsUtil.randomInt(1, 10);
							actor.hitStun = GraphicsUtil.randomInt(3, 5);
							actor.setAction(Fighter.MODE_BREAK, 1);
						}
						// Shots stop at a chest; hit boxes do not.
						if (fighter.typeId == 1) {
							removeSpriteAt(index);
							return;
						}
					}
					if ((actor.typeId == 3 || actor.typeId == 4
							|| actor.typeId == 5 || actor.typeId == 17)
							&& actor.isHittable && !actor.isCollected
							&& (actor.actionId != Fighter.MODE_DIE_BURST
									&& actor.actionId != Fighter.MODE_DIE)
							&& actor.actionId != Fighter.MODE_DYING
							&& actor.actionId != Fighter.ACTION_9) {
						// Shot hit order: damage, stop burning, stun on crit, then, if the enemy
						// is still alive, slow, a possible burn, lock, face away, popup, poison
						// and MODE_SHOT_HIT. The shot is removed in every case.
						if (fighter.typeId == 1 && actor.isHittable
								&& actor.actionId != Fighter.MODE_SHOT_HIT
								&& actor.health > 0) {
							// Clearing isHittable stops the same actor from being hit again until
							// it is selected again.
							actor.isHittable = false;
							actor.isJumping = true;
							actor.frameTick = 0;
							actor.knockbackDistance = fighter.knockbackPower;

							actor.lastDamage = fighter.attackPower;

							actor.health -= actor.lastDamage;
							actor.stopBurning();

							if (fighter.critChance > 0
									&& actor.isStunned == false) {
								actor.isStunned = true;
								actor.copyTimersFrom(fighter);
							}
							if (actor.health > 0) {
								if (fighter.slowAmount > 0
										&& actor.isSlowed == false) {
									actor.isSlowed = true;
									actor.copyTimersFrom(fighter);
								}
								if (fighter.burnDamage > 0
										&& actor.isBurning == false) {
									// A burn starts only when burnDamage / 10 equals the roll. For
									// example, burnDamage 25 needs a roll of 2.
									if (fighter.burnDamage / 10 == GraphicsUtil
											.randomInt(0, 5)) {
										actor.isBurning = true;
										actor.copyTimersFrom(fighter);
										actor
												.createTimers();
									}
								}
								actor.isLocked = true;
								faceAwayFromPlayer(actor);

								actor.addPopup(actor.typeId);
								if (fighter.poisonDamage > 0) {

									actor.lastDamage = fighter.poisonDamage;
									actor.health -= actor.lastDamage;

									actor.addPopup(actor.typeId);
								}
								actor.setAction(Fighter.MODE_SHOT_HIT, 1);
								++actor.timesHit;
							}

							removeSpriteAt(index);
							return;
						}

						if (fighter.typeId == 16 && actor.isHittable) {
							actor.isHittable = false;
							actor.isJumping = true;
							actor.knockbackDistance = fighter.knockbackPower;
							actor.frameTick = 0;
							if (GraphicsUtil.randomInt(0, 5) == 4)
								actor.lastDamage = 2 * fighter.attackPower;
							else
								actor.lastDamage = fighter.attackPower;

							// During the special the damage is always doubled. At tutorial step 7
							// it is forced to 2000, enough for the tutorial zombie's 1000 health,
							// and the step advances.
							if (getPlayer().actionId == Fighter.MODE_SPECIAL)
								actor.lastDamage = 2 * fighter.attackPower;
							if (!game.tutorialFinished
									&& tutorialStep == 7) {
								actor.lastDamage = 2000;
								tutorialStep++;
							}
							actor.health -= actor.lastDamage;
							if (fighter.critChance > 0
									&& actor.isStunned == false) {
								actor.isStunned = true;
								actor.copyTimersFrom(fighter);
							}
							actor.stopBurning();
							// Slow, burn, knockback and poison from this kind of hit apply only
							// while the player is swinging or using the special.
							if ((getPlayer().actionId == Fighter.MODE_SWING
									|| getPlayer().actionId == Fighter.MODE_SPECIAL)
									&& actor.health > 0) {
								if (fighter.slowAmount > 0
										&& actor.isSlowed == false) {
									actor.isSlowed = true;
									actor.copyTimersFrom(fighter);
								}
								if (fighter.burnDamage > 0
										&& actor.isBurning == false) {
									if (fighter.burnDamage / 10 == GraphicsUtil
											.randomInt(0, 5)) {
										actor.isBurning = true;
										actor.copyTimersFrom(fighter);
										actor.createTimers();
									}
								}
								// The special sets isHopping, which updateSprite's locked-state
								// handling reads for the hop.
								if (getPlayer().actionId == Fighter.MODE_SPECIAL)
									actor.isHopping = true;
								actor.isLocked = true;
								faceAwayFromPlayer(actor);
								actor.addPopup(actor.typeId);
								actor.setAction(Fighter.MODE_HIT_BACK, 1);
								++actor.timesHit;
								if (fighter.poisonDamage > 0) {
									actor.lastDamage = fighter.poisonDamage;
									actor.health -= actor.lastDamage;

									actor.addPopup(actor.typeId);
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * A player facing right gives the fighter DIR_LEFT with facingRight false, and a player facing
	 * left gives DIR_RIGHT with facingRight true. Neither test changes the player, so exactly one
	 * applies.
	 */
	public void faceAwayFromPlayer(Fighter fighter) {
		if (!getPlayer().facingRight) {
			fighter.heading = Fighter.DIR_RIGHT;
			fighter.facingRight = true;
		}
		if (getPlayer().facingRight) {
			fighter.heading = Fighter.DIR_LEFT;
			fighter.facingRight = false;
		}

	}

	public void drawHealthBar(Graphics g, int offsetX, int offsetY,
			Fighter fighter) {
		// Drawn only for a live fighter: a 50 by 5 grey bar at the sprite's top edge, with the red
		// part on top of it.
		if (fighter.isAlive) {
			int x = offsetX + fighter.posX - (fighter.width >> 1) + cameraX;
			int y = offsetY + fighter.posY - fighter.height + cameraY;
			int width = 50, height = 5;
			g.setColor(200, 200, 200);
			g.fillRect(x, y, width, height);
			g.setColor(255, 0, 0);
			// The bar width uses GameState values, not the fighter's. For example, 30 of 120 fills
			// 12 of 50 pixels. maxHealth must be non-zero.
			g.fillRect(x, y, 50 * GameState.health / GameState.maxHealth, height);
		}

	}
	/**
	 * Adds killCount to game.score, then unlocks achievements from the rating, the stars per
	 * chapter, the score, the health, the kills and the money.
	 */
	public void checkAchievements() {
		int threeStarLevels = 0;
		// The gain is added before the threeStarLevels thresholds below are tested. levelStars
		// needs at least five rows.
		game.score += killCount;
		if (rating == MAX_RATING)
			GameState.activate(0);
		// j, k, n, m and o count cleared levels in levelStars rows 0 to 4. A full row of 10
		// unlocks achievements 7 down to 3, in that row order.
		int i, j = 0, k = 0, n = 0, m = 0, o = 0;
		for (i = 0; i < game.levelStars.length; ++i) {
			for (int col = 0; col < game.levelStars[i].length; col++) {
				if (game.levelStars[i][col] == MAX_RATING)
					++threeStarLevels;
			}
		}
		for (i = 0; i < game.levelStars[0].length; i++) {
			if (game.levelStars[0][i] > 0)
				++j;
		}
		for (i = 0; i < game.levelStars[1].length; i++) {
			if (game.levelStars[1][i] > 0)
				++k;
		}
		for (i = 0; i < game.levelStars[2].length; i++) {
			if (game.levelStars[2][i] > 0)
				++n;
		}
		for (i = 0; i < game.levelStars[3].length; i++) {
			if (game.levelStars[3][i] > 0)
				++m;
		}
		for (i = 0; i < game.levelStars[4].length; i++) {
			if (game.levelStars[4][i] > 0)
				++o;
		}
		// The three-star thresholds 10, 30 and 50 count across all rows.
		if (threeStarLevels >= 10)
			GameState.activate(1);
		if (threeStarLevels >= 30)
			GameState.activate(2);
		if (threeStarLevels >= 50)
			GameState.activate(8);
		if (j == 10)
			GameState.activate(7);
		if (k == 10)
			GameState.activate(6);
		if (n == 10)
			GameState.activate(5);
		if (m == 10)
			GameState.activate(4);
		if (o == 10)
			GameState.activate(3);
		if (killCount == 0)
			GameState.activate(9);
		if (game.score >= 10)
			GameState.activate(10);
		if (game.score >= 50)
			GameState.activate(11);
		if (game.score >= 100)
			GameState.activate(12);
		if (game.score >= 1000)
			GameState.activate(13);
		// Integer halving means maxHealth 45 needs only 22.
		if (GameState.health >= GameState.maxHealth / 2)
			GameState.activate(14);
		if (GameState.health == GameState.maxHealth)
			GameState.activate(15);
		if (GameState.health <= 10)
			GameState.activate(16);
		if (GameState.money >= 100000)
			GameState.activate(26);
	}

	/**
	 * Search steps: updatePlayer moves 0 to 1 at the first hit object. Step 1 shows text 8, and
	 * its close makes 2. checkHazards turns 2 into 3 when the key is found. Step 3 shows text 9,
	 * its close makes 4, and step 4 ends the search tutorial.
	 */
	public void advanceSearchTutorial() {
		if (game.searchTutorialFinished == false)
			switch (tutorialStep) {
			case 1:
				showTutorialDialog(8, 0);
				break;
			case 3:
				showTutorialDialog(9, 0);
				break;

			case 4:
				game.searchTutorialFinished = true;
				break;

			default:
				break;
			}
	}
	/**
	 * Skips i UTF strings in the resource file and returns the next one in a one-element array. On
	 * a read error the error is printed and the entry stays null.
	 */
	private String[] readStringsFromResource(int i, String file) {

		String[] name = null;
		InputStream fileInput = "".getClass().getResourceAsStream(file);
		DataInputStream dataInput = new DataInputStream(fileInput);
		for (int j = 0; j < i; j++)
			try {
				dataInput.readUTF();
			} catch (IOException e) {
				e.printStackTrace();
			}
		name = new String[1];
		for (int l = 0; l < name.length; l++) {
			try {
				name[l] = dataInput.readUTF();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			dataInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return name;
	}
	/**
	 * Opens a tutorial text as a mode 3 dialog and puts the player in a standing pose facing
	 * right. It does nothing while mode 3 is already open, so advanceTutorial can call it on every
	 * update without reopening it.
	 */
	private void showTutorialDialog(int textIndex, int targetScene) {
		gameState = targetScene;
		if (mode != 3) {
			dialogLines = null;
			String text = tutorialTexts[textIndex];
			dialogLines = GraphicsUtil.wrapText(text, GameCanvas.screenWidth - 40);
			GameCanvas.frameTick = 0;
			drawBorder = true;
			dialogOpening = true;
			borderWidth = 0;
			dialogLine = 0;
			getPlayer().facingRight = true;
			getPlayer().setHeading(Fighter.DIR_RIGHT);
			if (isAltMode() == false)
				getPlayer().setAction(Fighter.MODE_STAND, -1);
			else
				getPlayer().setAction(Fighter.MODE_CLUB_STAND, -1);

			loadMode(3);
		}
	}

	/**
	 * Draws text one character at a time. Characters above 127 advance by a full charWidth and all
	 * others by half, so ASCII digits take half the width of wide characters.
	 */
	public void drawKeyText(Graphics g, String text, int startX, int y,
			boolean highlightKeys) {
		int x = startX;
		for (int i = 0; i < text.length(); i++) {
			if (highlightKeys) {
				// The key digits 0, 1, 2, 4, 5, 6 and the two listed characters are drawn red as
				// key names.
				if (text.charAt(i) == '1' || text.charAt(i) == '2'
						|| text.charAt(i) == '4' || text.charAt(i) == '5'
						|| text.charAt(i) == '6' || text.charAt(i) == '0'
						|| text.charAt(i) == '\u5de6'
						|| text.charAt(i) == '\u53f3') {
					g.setColor(16711680);
					GraphicsUtil.drawColoredText(g, String
							.valueOf(text.charAt(i)), x, y, 0,
							16711680, 0);
				} else {
					g.setColor(16777215);
					Fonts.defaultFont.drawChar(g, text.charAt(i), x, y);

				}

			} else {
				g.setColor(16777215);
				Fonts.defaultFont.drawChar(g, text.charAt(i), x, y);
			}
			if (text.charAt(i) > 127) {
				x += Fonts.defaultFont.charWidth;

			} else
				x += Fonts.defaultFont.charWidth / 2;
		}
	}
	/**
	 * Tutorial steps 1, 3, 5, 12 and 17 advance only when the matching step is reported. Step 1
	 * also needs the player past x = 70.
	 */
	public void checkTutorialStep(int step) {
		if (game.tutorialFinished == false) {
			if (tutorialStep == 1 && step == 1 && getPlayer().posX > 10 * 7) {
				GameCanvas.clearKeys();
				tutorialStep++;
			}
			if (tutorialStep == 3 && step == 3) {
				GameCanvas.clearKeys();
				tutorialStep++;
			}
			if (tutorialStep == 5 && step == 5) {
				GameCanvas.clearKeys();
				tutorialStep++;
			}
			if (tutorialStep == 12 && step == 12) {
				GameCanvas.clearKeys();
				tutorialStep++;
			}
			if (tutorialStep == 17 && step == 17) {
				GameCanvas.clearKeys();
				tutorialStep++;
			}

		}

	}

	/**
	 * Most even steps open a dialog, and the dialog's close advances tutorialStep. Step 10
	 * waits for key1, step 11 skips to 15, and step 19 ends the tutorial.
	 */
	public void advanceTutorial() {
		switch (tutorialStep) {
		case 0:
			showTutorialDialog(0, 0);
			break;

		case 2:
			// Spawns the first tutorial zombie 9 tiles in and gives every type 3 unit 1000 health,
			// so only the step 7 hit can kill it.
			spawnUnit(3, Fighter.MODE_ENTER, 9 * tileWidth, groundRow * tileHeight, DEFAULT_DIRECTION, 1);
			for (int i = 0; i < sprites.size(); ++i) {
				Fighter sp = (Fighter) sprites.elementAt(i);
				if (sp.typeId == 3)
					sp.health = 1000;
			}
			tutorialStep++;
			break;

		case 4:
			showTutorialDialog(1, 0);
			break;

		case 6:
			showTutorialDialog(2, 0);
			break;

		case 9:
			showTutorialDialog(3, 0);
			break;

		case 10:
			// Step 10 waits for key 1 and clears every other key meanwhile.
			if (GameCanvas.key1 == true)
				tutorialStep++;
			else
				GameCanvas.clearKeys();
			break;

		case 11:
			tutorialStep = 15;
			break;
		case 13:
			showTutorialDialog(5, 0);
			break;

		case 16:
			showTutorialDialog(6, 0);
			break;

		case 18:
			showTutorialDialog(7, 0);
			break;
		case 19:
			// Ends the tutorial and opens the intro.
			game.tutorialFinished = true;
			if (game.tutorialFinished)
				loadMode(5);
			break;

		default:
			break;
		}
	}

	/**
	 * The border opens or closes by one eighth of the screen width per call. With a width of 240
	 * it grows by 30 per call. When closing, it shrinks the same way, and the call after it reaches
	 * 0 switches to mode 2.
	 */
	public void updateBorder() {
		if (dialogOpening) {
			if (borderWidth < GameCanvas.screenWidth)
				borderWidth += GameCanvas.screenWidth / 8;
		} else if (borderWidth > 0) {
			borderWidth -= GameCanvas.screenWidth / 8;
		} else {
			loadMode(2);
		}
		// Once the border is open, advanceText handles paging with the OK keys.
		if (borderWidth >= GameCanvas.screenWidth)
			advanceText(60);

	}
	/**
	 * Draws an 80 px frame at y with the current page's lines. Task dialogs centre the line, and
	 * on type 1 levels add the target unit's icon to its right. Tutorial dialogs draw the player
	 * and highlight key names.
	 */
	private void drawDialog(Graphics g, int x, int y, boolean isTutorial) {
		if (dialogLines == null) {
			return;
		}
		if (isTutorial) {
			getPlayer().render(g, x + 20, y + 20);
		}
		game.drawFrame(g, uiImages[0], x, y, GameCanvas.screenWidth,
				80, 3949675, 3);
		int startX = 10, startY = 20;
		g.setColor(16773829);
		if (isTutorial == false) {
			if (levelType == 1) {
				startX = (GameCanvas.screenWidth - (GraphicsUtil.getStringWidth(dialogLines[dialogLine]) + (10 + 16))) / 2;
				int nX = startX + GraphicsUtil.getStringWidth(dialogLines[dialogLine]);
				int nY = y + startY - 7;
				game.drawPanel(g, uiImages[0],
						nX - 2, nY - 2 , 30, 30, 5355213, 0);
				if (taskTable[taskIndex][1] == 5)
					g.drawRegion(
							spriteSets[taskTable[taskIndex][1]].images[2]
									.getImage(), 13, 10, 26, 26,
							0, nX, nY, 0);
				if (taskTable[taskIndex][1] == 4)
					g.drawRegion(
							spriteSets[taskTable[taskIndex][1]].images[3]
									.getImage(), 14, 12, 26, 26,
							0, nX, nY, 0);
				if (taskTable[taskIndex][1] == 17)
					g.drawRegion(
							spriteSets[taskTable[taskIndex][1]].images[0]
									.getImage(), 81, 180, 26, 26,
							0, nX, nY, 0);
				if (taskTable[taskIndex][1] == 3)
					g.drawRegion(
							spriteSets[taskTable[taskIndex][1]].images[2]
									.getImage(), 85, 36, 26, 26,
							0, nX, nY, 0);
			} else
				startX = (GameCanvas.screenWidth - GraphicsUtil.getStringWidth(dialogLines[dialogLine])) / 2;
		}
		// Two lines when a second one exists, otherwise the last line alone.
		if (dialogLine < dialogLines.length - 1) {
			drawKeyText(g, dialogLines[dialogLine], x + startX, y + startY,
					isTutorial);
			drawKeyText(g, dialogLines[dialogLine + 1], x + startX,
					y + startY + 2 + GraphicsUtil.getLineHeight(),
					isTutorial);
		} else
			drawKeyText(g, dialogLines[dialogLine], x + startX, y + startY,
					isTutorial);
		// The 5 badge at the bottom centre shows which key advances the dialog.
		map.drawLabeledBadge(g, x + (GameCanvas.screenWidth - 26) / 2, y + 80
				- (10 + 10), "5");

	}

	/**
	 * Pages through dialogLines two lines at a time on OK or 5. On the last page it closes the
	 * dialog and increments tutorialStep, which is how the dialog steps advance. With 5 lines the
	 * pages start at 0, 2 and 4.
	 */
	private void advanceText(int p) {
		if (dialogLine + 1 >= dialogLines.length - 1) {
			if (!GameCanvas.keyOk
					&& !GameCanvas.key5)
				;
			else {
				GameCanvas.clearKeys();
				GameCanvas.frameTick = 0;
				dialogLine = 0;
				tutorialStep++;
				dialogOpening = false;
			}
		} else if (!GameCanvas.keyOk
				&& !GameCanvas.key5)
			;
		else {
			GameCanvas.clearKeys();
			GameCanvas.frameTick = 0;
			dialogLine += 2;
		}
	}
	public void onKeyAction(int keyCode, int actionCode) {

	}
	/**
	 * Maps the arrow and fire keys to the digits 2, 8, 4, 6 and 5 so that both inputs form the
	 * same combos. A gap longer than keyDelay empties the buffer first. Three quick fire presses
	 * build 53, 53, 53, the 5-5-5 combo.
	 */
	public void recordKey(int keyCode) {
		switch (keyCode) {
		case GraphicsUtil.KEY_UP:
		case keyNum2:
			keyCode = keyNum2;
			break;
		case GraphicsUtil.KEY_DOWN:
		case keyNum8:
			keyCode = keyNum8;
			break;
		case GraphicsUtil.KEY_LEFT:
		case keyNum4:
			keyCode = keyNum4;
			break;
		case GraphicsUtil.KEY_RIGHT:
		case keyNum6:
			keyCode = keyNum6;
			break;
		case GraphicsUtil.KEY_FIRE:
		case keyNum5:
			keyCode = keyNum5;
			break;
		}
		long now = System.currentTimeMillis();
		if (now - lastKeyTime > keyDelay)
			keyBuffer.removeAllElements();
		keyBuffer.addElement(new Integer(keyCode));
		lastKeyTime = now;
	}

	/**
	 * Compares keyBuffer with one combo. A longer buffer is cleared and fails, an equal one is
	 * cleared on a match, and a shorter one is kept while it waits for more keys. An equal-length
	 * mismatch is kept until the next key makes it too long.
	 */
	private boolean matchSequence(int sequenceIndex) {
		int[] sequence = keyCombos[sequenceIndex];
		if (keyBuffer.size() > sequence.length) {
			keyBuffer.removeAllElements();
			return false;
		}

		if (keyBuffer.size() == sequence.length) {

			for (int i = 0; i < sequence.length; ++i) {
				int itemKey = ((Integer) keyBuffer.elementAt(i)).intValue();
				if (itemKey != sequence[i]) {
					return false;
				}
			}
			keyBuffer.removeAllElements();
			return true;
		}

		return false;
	}

	/**
	 * Task version of showTutorialDialog. It wraps the text, starts the border opening and enters
	 * mode 9, unless mode 9 is already open.
	 */
	private void showTaskDialog(String text, int targetScene) {
		gameState = targetScene;
		if (mode != 9) {
			dialogLines = null;
			this.dialogLines = GraphicsUtil.wrapText(text, GameCanvas.screenWidth - 40);

			this.drawBorder = true;
			this.dialogOpening = true;
			this.borderWidth = 0;
			GameCanvas.frameTick = 0;
			this.dialogLine = 0;
			loadMode(9);
		}
	}

    /**
     * 背景框
     */
    public void paintIntro(Graphics g) {
        g.setColor(0, 0, 0);
        GraphicsUtil.fillOutsideCircle(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight,
                                   getPlayer().startX, getPlayer().startY - 35, fadeRadius);
        // Two title pieces sit side by side, 10 px apart and centred. The dark area around the
        // player's circle is drawn first, so they appear on top of it.
        int i = (GameCanvas.screenWidth - (uiImages[0].getWidth() + uiImages[1].getWidth() + 10)) / 2;
        int j = (GameCanvas.screenHeight - uiImages[1].getHeight()) / 2;
        g.drawImage(uiImages[0], i, j + 2, 0);
        g.drawImage(uiImages[1], i + uiImages[0].getWidth() + 10, j, 0);
    }

    /**
     * 任务提示
     */
    public void updateIntro() {
        // The overlay grows 20 pixels per call until it passes screenHeight + 80, and only then is
        // the task shown. With screenHeight 320 it grows from 50 over 18 calls, and the 19th shows
        // it.
        if (fadeRadius < GameCanvas.screenHeight + 80)
            fadeRadius += 20;
        else if (levelType == 0)
            showTaskDialog("杀死" + zombiesLeft + "个僵尸", 0);
        else if (levelType == 1)
            showTaskDialog("杀死" + taskTable[taskIndex][2] + "个", taskTable[taskIndex][1]);
        else if (levelType == 2)
            showTaskDialog("抵御僵尸的进攻，坚持" + timeLimits[timeLimitIndex][1] + "秒", 0);
        else if (levelType == 3)
            showTaskDialog("搜索地图上所有的房间", 0);
        else if (levelType == 4)
            showTaskDialog("闯过200米的路标", 0);
    }

    /**
     * 内层结构
     */
    public void paintBag(Graphics g) {
        // Two views share the tab row and buttons drawn at the end: the item view with the player
        // preview, the weapon slots and a 4 by 4 grid, or the charm wheel with its description.
        if (!charmTabSelected) {
            // 内框
            game.drawFrame(g, uiImages[0], 0, 0, GameCanvas.screenWidth, 160, 3949675, 1);

            // 边框内
            game.drawFrame(g, uiImages[0], 0, 155, GameCanvas.screenWidth, 165, 3949675, 2);

            // 信息框
            game.drawFrame(g, uiImages[0], 74, 38, 98, 105, 2186066, 3);

            // Preview of the player inside the info frame.
            Fighter player = (Fighter) sprites.elementAt(0);
            player.render(g, 74 + 48, 38 + 92);

            // 显示左手武器框
            game.drawPanel(g, uiImages[0], 22, 80, 28, 28, 9135714, 0);
            g.drawImage(toolImages[GameState.slots[0].iconIndex]
                        , 22 + (28 - toolImages[GameState.slots[0].iconIndex].getWidth()
                                ) / 2,
                        80 + (28 - toolImages[GameState.slots[0].iconIndex].getHeight()
                              ) / 2, 0);

            // 显示右手武器框
            game.drawPanel(g, uiImages[0], GameCanvas.screenWidth - 22 - 28, 80, 28, 28, 9135714, 0);
            g.drawImage(toolImages[GameState.slots[1].iconIndex],
                        GameCanvas.screenWidth - 22 - 28 +
                        (28 - toolImages[GameState.slots[1].iconIndex].getWidth()
                         ) / 2, 80 +
                        (28 - toolImages[GameState.slots[1].iconIndex].getHeight(
                ))
                        / 2, 0);

            // 背包框
            int outerLeft = (GameCanvas.screenWidth - gridCols * 40) / 2;
            // The grid starts at y 175 and is centred horizontally; a 240 px screen gives
            // outerLeft 40.
            int outerTop = 175;
            // 绘滚动条
            if (GameState.items.size() > 16) {
                // The scroll bar appears once there are more items than the 16 cells of one page.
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
                int tempDy = selectedItem / gridRows * 86 / (GameState.items.size() / gridRows);
                // tempDy places the thumb by the selected row over the number of rows. Item 8 of
                // 20 gives 2 * 86 / 5 = 34 px.
                g.drawRegion(uiImages[0],
                             37, 0, 9, 10, 0,
                             GameCanvas.screenWidth - 30 + 5, outerTop + 7 + tempDy, 0);
                g.drawRegion(uiImages[0],
                             37, 0, 9, 10, 3,
                             GameCanvas.screenWidth - 30 + 5, outerTop + 7 + 10 + tempDy, 0);
            }

            // 背包网格
            for (int x = 0; x < gridCols; x++) {
                for (int y = 0; y < gridRows; y++) {
                    game.drawPanel(g, uiImages[0],
                                     outerLeft + x * 40,
                                     outerTop + y * 30, 28, 28, 9135714, 0);
                }
            }

            // 背包剪裁
            int scrollOffset = gridCols * 30 * (selectedItem / (gridCols * gridRows));
            // scrollOffset shifts the grid by 120 px per 16-item page. Item 17 is on page 1, so
            // the rows move up by 120 px.
            GameState2 item = null;
            int itemIcolumn = 0;
            int itemIrow = 0;
            int iconX = 0;
            int iconY = 0;
            int popupY = 0;
            int popupFrame = 0;
            int popupX = 0;

            // Clips to the grid so that items on other pages are not drawn outside it.
            g.setClip(outerLeft, outerTop, 40 * gridCols, 30 * gridRows);

            for (int i = 0; i < GameState.items.size(); i++) {
                item = (GameState2) GameState.items.elementAt(i);
                // itemIcolumn first holds the grid row, i / gridCols. itemIrow becomes the x offset
                // (i % gridCols) * 40. With gridCols 4 and i = 6, this gives row 1 at x 80.
                itemIcolumn = i / gridCols;
                itemIrow = i * 40 - itemIcolumn * (gridCols * 40);
                itemIcolumn = itemIcolumn * 30 - scrollOffset;
                iconX = outerLeft +
                        (28 - toolImages[item.iconIndex].getWidth()) / 2 + itemIrow;
                iconY = outerTop +
                        (28 -
                         toolImages[item.iconIndex].getHeight()) / 2 +
                        itemIcolumn;

                if (selectedItem == i) {
                    // Wraps the text once per selection. longestDescriptionLine is the index of the
                    // longest line, which sets the popup width.
                    if (descriptionLines == null) {
                        descriptionScroll = 0;
                        String s = item.label + "\n" +
                                          "数量：" + item.quantity +
                                          "\n" + item.caption;
                        descriptionLines = GraphicsUtil.wrapText(s, GameCanvas.screenWidth - 80);
                        longestDescriptionLine = longestLineIndex(descriptionLines);
                    }
                    // The popup sits four lines plus 5 px above the selected cell and is anchored
                    // on its x.
                    popupY = outerTop + itemIcolumn - GraphicsUtil.getLineHeight() * 4 - 5;
                    popupFrame = selectedItem % 4;
                    popupX = outerLeft + itemIrow;
                    if (bagFocus == 1) {
                        game.drawPanel(g, uiImages[0],
                                         outerLeft + itemIrow,
                                         outerTop + itemIcolumn, 28, 28,
                                         10859394, 0);
                    }
                    g.drawImage(toolImages[item.iconIndex], iconX, iconY, 0);
                } else {
                    g.drawImage(toolImages[item.iconIndex], iconX, iconY, 0);
                }
            }

            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // The popup shows only while bagFocus is 1, the same state that highlights the cell.
            if (bagFocus == 1 && descriptionLines != null) {
                drawPopup(g, uiImages[4], popupX, popupY,
                          GraphicsUtil.getStringWidth(descriptionLines[longestDescriptionLine]) + 14,
                          GraphicsUtil.getLineHeight() * 4, popupFrame * 14);
            }
        } else {
            // 内框
            game.drawFrame(g, uiImages[0], 0, 0,
                             GameCanvas.screenWidth, GameCanvas.screenHeight, 3949675, 1);
            g.setColor(3423326);
            g.fillRect(7, 60, 226, 130);

            // 信息框
            game.drawFrame(g, uiImages[0], 15, 210, GameCanvas.screenWidth - 30, 80,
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

            if (descriptionLines == null) {
                // GameState.selectedCharm must be in 0..4 to index infoList.
                String s = infoList[0][GameState.selectedCharm] + "\n" +
                                  infoList[1][GameState.selectedCharm];
                descriptionLines = GraphicsUtil.wrapText(s, GameCanvas.screenWidth - 60);
            }
            if (descriptionLines != null) {
                GraphicsUtil.drawTextLines(g, descriptionLines, 40, 220, 0, 10, 10);
                GraphicsUtil.drawColoredText(g,
                                      infoList[0][GameState.selectedCharm],
                                      40, 220, 0, 11295172, 0);
            }

            // 绘制五行图像
            int imageLeftmargin = (GameCanvas.screenWidth >> 1) / 2;
            int imageTopmargin = 30;

            g.drawImage(uiImages[2], imageLeftmargin, imageTopmargin + 80, 0);  // 中央图像
            // frame bobs the centre piece by 1 px every two frame ticks.
            byte frame = (byte) (GameCanvas.frameTick / 2 % 2 == 0 ? 1 : 0);
            g.drawImage(uiImages[5], 105, 110 + frame, 0);

            // 五行符沿轨道排列
            for (int i = 0; i < infoImage.length; i++) {
                // Each charm icon sits at 102 + orbitX and 100 + orbitY of its column 1 angle. The
                // factors 20 and 7 flatten the orbit into a wide ellipse.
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
        game.drawButton(g, uiImages[1], btnX, btnY, 1, 0,
                          16777215);

        // 背包按钮
        int btnRightX = 22;
        int btnY_4 = 7;
        int btnRightWidth = 67;
        int btnRightHeight = 24;

        game.drawPanel(g, uiImages[0], btnRightX, btnY_4, btnRightWidth,
                         btnRightHeight, 2186066, 0);

        // 五行符按钮
        int btnLeftHeight = 24;
        int btnLeftWidth = 67;
        int btnLeftY = 7;
        int btnLeftX = GameCanvas.screenWidth - 22 - btnLeftWidth;
        game.drawPanel(g, uiImages[0],
                         btnLeftX,
                         btnLeftY, btnLeftWidth, btnLeftHeight, 2186066, 0);

        // The tab text is centred vertically in the 24 px buttons.
        int btnTxtY = btnLeftY + (btnLeftHeight - GraphicsUtil.getLineHeight()) / 2;
        int textColorWhite = 16777215;

        // The tab for the current view blinks and uses the highlight colour: the bag when
        // charmTabSelected is false, the symbols when it is true.
        if (!charmTabSelected) {
            int txtBagWidth = GraphicsUtil.getStringWidth("背包");
            int bagTxtX = btnRightX + (btnRightWidth - txtBagWidth) / 2 + blinkOffset;

            GraphicsUtil.drawColoredText(g, "背包",
                                  bagTxtX,
                                  btnTxtY, 0,
                                  16776192, 0);

            int txtWujixinWidth = GraphicsUtil.getStringWidth("五行符");
            int wujixinTxtX = btnLeftX + (btnLeftWidth - txtWujixinWidth) / 2;

            GraphicsUtil.drawColoredText(g, "五行符",
                                  wujixinTxtX,
                                  btnTxtY,
                                  0,
                                  textColorWhite,
                                  0);
        } else {
            int txtWujixinWidth = GraphicsUtil.getStringWidth("五行符");
            int wujixinTxtX = btnLeftX + (btnLeftWidth - txtWujixinWidth) / 2 +
                              blinkOffset;

            GraphicsUtil.drawColoredText(g, "五行符",
                                  wujixinTxtX,
                                  btnTxtY,
                                  0,
                                  16776192,
                                  0);
            int txtBagWidth = GraphicsUtil.getStringWidth("背包");
            int bagTxtX = btnRightX + (btnRightWidth - txtBagWidth) / 2;

            GraphicsUtil.drawColoredText(g, "背包",
                                  bagTxtX,
                                  btnTxtY, 0,
                                  textColorWhite,
                                  0);
        }

        // 左下角按钮
        switch (bagFocus) {
            // The left button shows only while the tabs have focus.
            case 0: // '\0'
                game.drawButton(g, uiImages[1], 0,
                                  GameCanvas.screenHeight - uiImages[1].getHeight(),
                                  2, 0,
                                  16777215);
                break;

            default:
                break;
        }

        // The blink is advanced from the paint pass.
        updateBlink();
    }

    /**
     * 按钮文字闪动
     */
    public void updateBlink() {
        // While bagFocus is 1 the blink rests at 0. Otherwise the offset swings between -4 and 4
        // by one per call, a cycle of 16 calls.
        if (bagFocus == 1) {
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
    public int longestLineIndex(String[] s) {
        // Returns the last index among the lines with the greatest character count; pixel width is
        // not used. {"ab", "abcd", "wxyz"} gives 2. s needs at least one line.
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
        // frameTick restarts so the hint lasts 20 ticks in updateMode. hintLines is not reset
        // here.
        GameCanvas.frameTick = 0;
        hintShown = true;
        statusText = s;
    }

    /**
     * 提示框
     */
    public void drawHint(Graphics g, Image image) {
        // The hint is wrapped only while hintLines is null, so hintLines must be reset for a new
        // statusText to appear.
        if (hintLines == null) {
            hintScroll = 0;

            String s = statusText;
            hintLines = GraphicsUtil.wrapText(s, GameCanvas.screenWidth - 100);
            longestHintLine = longestLineIndex(hintLines);
        }
        // The panel is screenWidth - 80 wide and 48 tall, centred.
        int left = (GameCanvas.screenWidth - (GameCanvas.screenWidth - 80)) / 2;
        int top = (GameCanvas.screenHeight - 48) / 2;
        int width = GameCanvas.screenWidth - 80;
        int height = 48;
        game.drawPanel(g, image, left, top, width, height, 6710886, 0);
        if (hintLines != null) {
            int k;
            // Hints longer than two lines start at the panel's bottom and scroll up by hintScroll.
            // Shorter ones are centred vertically.
            if (hintLines.length > 2) {
                k = top + height;
            } else {
                k = top + (height - GraphicsUtil.getCharsWidth(hintLines.length)) / 2;
            }
            g.setClip(left + 2, top + 2, width - 4, height - 4);
            GraphicsUtil.drawTextLines(g, hintLines,
                                       left +
                                       (width -
                                        GraphicsUtil.getStringWidth(hintLines[longestHintLine])) / 2,
                                       k - hintScroll, 0, 10, 2);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * 对话框
     */
    public void drawPopup(Graphics g, Image image, int anchorX, int top, int width, int height, int frameOffset) {
        // The popup is centred over the 21 px arrow, then pushed inside the screen. Width 100 at
        // anchorX 200 on a 240 px screen gives left 164, which is moved to 140.
        int arrowX = anchorX + 3;
        int left = arrowX + (21 - width) / 2;
        if (left + width > GameCanvas.screenWidth) {
            left = GameCanvas.screenWidth - width;
        }
        if (left < 0) {
            left = 0;
        }
        g.setColor(12952441);
        g.fillRect(left + 5, top + 5, width - 10, height - 10);
        if (descriptionLines != null) {
            int textY;
            if (descriptionLines.length > 2) {
                textY = top + 15;
            } else {
                textY = top + 10;
            }
            g.setClip(left + 5, top + 5, width - 10, height - 10);
            GraphicsUtil.drawTextLines(g, descriptionLines, left + 8, textY - descriptionScroll, 0, 10, 2);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // 上下边
        for (int i = 0; i < (width - 38) / 4 + 1; i++) {
            // The edges are tiled in 4 px pieces between the corner pieces.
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
        // The other three corners reuse the first corner's region with transforms, and the arrow
        // is drawn along the bottom edge at arrowX.
        g.drawRegion(image, 0, 0, 23, 21, 2, left + width - 23, top, 0);
        g.drawRegion(image, 0, 0, 23, 21, 6, left, top + height - 23, 0);
        g.drawRegion(image, 0, 0, 23, 21, 3, left + width - 23, top + height - 21, 0);
        g.drawRegion(image, 23, 0, 21, 15, 0, arrowX, top + height - 5, 0);
    }

    public void handleBagInput() {
        // 描述文字滚动
        if (descriptionLines != null && descriptionLines.length > 2) {
            // Descriptions longer than two lines scroll 2 px per call, up to twice the text height
            // minus 20, and then restart one line above the start.
            if (descriptionScroll < descriptionLines.length * GraphicsUtil.getLineHeight()
                    + descriptionLines.length * GraphicsUtil.getLineHeight() - 20) {
                descriptionScroll += 2;
            } else {
                descriptionScroll = -GraphicsUtil.getLineHeight();
            }
        }
        boolean pressed = GameCanvas.key4 || GameCanvas.keyLeft;
        if (pressed) {
            GameCanvas.clearKeys();
            if((GameState.items.size() > 0) && (selectedItem > 0)) {
                selectedItem--;
                // Clearing descriptionLines makes paintBag rebuild the popup text for the new
                // selection and restart its scroll at 0.
                descriptionLines = null;
            }
        }
        pressed = GameCanvas.key6 || GameCanvas.keyRight;
        if (pressed) {
            GameCanvas.clearKeys();
            if (selectedItem < GameState.items.size() - 1) {
                selectedItem++;
                descriptionLines = null;
            }
        }
        pressed = GameCanvas.key2 || GameCanvas.keyUp;
        if (pressed) {
            GameCanvas.clearKeys();
            int i = (selectedItem / gridCols);
            int k_i = selectedItem % gridCols;
            // Equals selectedItem - gridCols. With gridCols 4, item 6 moves to item 2, while items
            // 0..3 stay put.
            int target = k_i - gridCols + i * gridCols;
            if((GameState.items.size() > 0) && (target >= 0) && (selectedItem > 0)) {
                selectedItem = target;
                descriptionLines = null;
            }
        }
        pressed = GameCanvas.key8 || GameCanvas.keyDown;
        if (pressed) {
            GameCanvas.clearKeys();
            int i = (selectedItem / gridCols);
            int k_i = selectedItem % gridCols;

            // Equals selectedItem + gridCols. The move is refused when no item exists that far
            // down.
            int target = k_i + gridCols + i * gridCols;
            if (target < GameState.items.size()) {
                selectedItem = target;
                descriptionLines = null;
            }
        }

        // OK equips the selected item, returns the player to a standing pose and reloads its
        // sprite for the new weapon.
        pressed = GameCanvas.key5 || GameCanvas.keyOk;
        if (pressed) {
            GameCanvas.clearKeys();
            inputHandled = true;
            equipItem(selectedItem);
            if (!isAltMode())
                getPlayer().setAction(Fighter.MODE_STAND, -1);
            else
                getPlayer().setAction(Fighter.MODE_CLUB_STAND, -1);
            getPlayer().loadSprite();
        }
    }

    /**
     * itemIndex must be a valid index into GameState.items, and both GameState.slots entries must
     * be set, because the outgoing item's damage is read.
     */
    public void equipItem(int itemIndex) {
        if (GameState.items.size() > 0) {
            GameState2 item = (GameState2) GameState.items.elementAt(itemIndex);
            // experience 0 marks an item that can be equipped. newCount 0 goes to slot 0 and
            // switches to the club, and newCount 1 goes to slot 1 and switches to the slingshot.
            if (item.experience == 0) {
                setStatusText("已装备");
                descriptionLines = null;
                switch (item.newCount) {
                    case 0: // '\0'
                        GameState.clubSelected = true;
                        // Re-equipping the same item returns here, after the status text and
                        // clubSelected flag are set but before quantity is spent.
                        if (GameState.slots[0] == item)
                            return;
                        // The outgoing item goes back into the inventory through applyPickup(3,
                        // damage, 1).
                        GameState.applyPickup(3, GameState.slots[0].damage, 1);
                        GameState.slots[0] = item;
                        item.quantity--;
                        break;

                    case 1: // '\001'
                        GameState.clubSelected = false;
                        if (GameState.slots[1] == item) {
                            return;
                        }
                        GameState.applyPickup(3, GameState.slots[1].damage, 1);
                        GameState.slots[1] = item;
                        item.quantity--;
                        break;

                    default:
                        break;
                }
                // Used-up items leave the list. When the removed one was the last item, the
                // selection returns to 0.
                if (item.quantity <= 0) {
                    GameState.items.removeElementAt(itemIndex);

                    if (itemIndex == GameState.items.size()) {
                        selectedItem = 0;
                    }
                }
            } else {
                setStatusText("无法装备");
            }
        }
    }

    /**
     * Stores each icon's current angle in column 5 as the start of the next turn, which
     * handleRotation compares against.
     */
    private void resetOrbit() {
        for (int i = 0; i < orbitTable.length; i++)
            orbitTable[i][5] = orbitTable[i][1];
    }

    /**
     * The shift right by 10 scales the product down by 1024, rounding toward minus infinity.
     * orbitY below does the same with factor 7.
     */
    private int orbitX(int angle) {
        return 20 * MathUtil.cos(angle) >> 10;
    }

    private int orbitY(int angle) {
        return 7 * MathUtil.sin(angle) >> 10;
    }

    /**
     * Called on every wheel turn, so changing the selected charm throws away all collected charge.
     */
    public void clearCharmCharges() {
        for (int i = 0; i < GameState.charmCharges.length; i++)
            GameState.charmCharges[i] = 0;

    }

    /**
     * Left decreases selectedCharm and turns the wheel forward; right increases it and turns the
     * wheel backward. Each turn lasts six calls and moves every icon one resting angle along.
     */
    private void handleRotation() {
        if (GameCanvas.keyLeft || GameCanvas.key4) {
            GameCanvas.clearKeys();
            if (!rotatingBackward && !rotatingForward) {
                GameState.selectedCharm--;

                // selectedCharm cycles through 0..4, matching the five entries of infoList and
                // orbitTable.
                if (GameState.selectedCharm < 0) {
                    GameState.selectedCharm = 4;
                }
                descriptionLines = null;
                resetOrbit();
                rotatingForward = true;
                clearCharmCharges();
            }
        }

        if (GameCanvas.keyRight || GameCanvas.key6) {
            GameCanvas.clearKeys();
            if (!rotatingBackward && !rotatingForward) {
                GameState.selectedCharm++;

                if (GameState.selectedCharm > 4) {
                    GameState.selectedCharm = 0;
                }
                descriptionLines = null;
                resetOrbit();
                rotatingBackward = true;
                clearCharmCharges();
            }
        }

        int i;
        // Backward: 90 to 30, 150 to 90, 240 to 150 and 300 to 240, each in five steps, while the
        // icon at 30 falls to -60 and then jumps to 300. The turn stops on the call where the 300
        // icon is at 240.
        if (rotatingBackward) {
            for (i = 0; i < orbitTable.length; i++) {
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

                if (orbitTable[i][5] == 300) {
                    if (orbitTable[i][1] > 240) {
                        orbitTable[i][1] -= 12;
                    } else {
                        rotatingBackward = false;
                    }
                }
            }
        }

        // Forward: 30 to 90, 90 to 150, 150 to 240 and 240 to 300, while the icon at 300 climbs to
        // 390 in five steps of 18. It then wraps to 30 on the sixth call, which ends the turn.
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
