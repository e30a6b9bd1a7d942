import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.sprite.SpriteData;

/**
 * Holds one play scene: the sprite list, camera, HUD counters and the UI images for the current
 * mode. Each call to loadMode replaces the UI images and labels.
 */
public class GameScene 
{
    GameCanvas game;
    private int currentIndex = -1;
    public int mode = -1;
    public Image[] uiImages;    //UI 图片资源数组
    public Image[] toolImages;
    public String[] labels;
    public String[] altNames;
    static final byte DEFAULT_SPEED = 3;
    public Image itemImage;
    public boolean counting;
    public int difficulty;
    public int enemyCount;
    public int count;
    public int offsetY;
    public Image coinImage;
    public Image backgroundImage;
    public Image searchIcon;
    public boolean isChasing;
    public int pickups;
    public int messageType;
    public int ammo;
    public int heroFrame;
    public int levelIndex;
    public boolean canMove;
    public Image flagImage;
    public int[] stageTypes;
    public int[][] attackTable;
    int stock;  //物品
    public MapRenderer config;
    public SpriteData[] spriteSets;  //精灵数据数组
    public Vector sprites; //精灵列表（Fighter 对象）
    public int centerY;
    public int cameraX; //摄像头距离
    public int cameraY;
    int shake; //画面抖动
    int areaLevel;
    int pendingAction;
    public CountdownTimer animator;
    public boolean active;
    public int fadeOffset;
    public int cursorIndex;
    public boolean busy;
    public int coinCount;
    public int delay;
    public int blinkOffset;
	boolean blinkUp;
    public String statusText;
    public int effectIndex;
    int tileWidth;
    int tileHeight;
    private int mapWidth;
    private int levelSeed;
    public int cameraLimit;
    public int pendingAction2;
    boolean armed;
    private final int KEY_8;
    private final int ACTION_NONE;

    /**生成角色并加入精灵列表，属性按当前关卡随机生成
     */
    public void spawnUnit(int typeId, int x, int y, int zOrder, byte faction, int actionId) 
    {
    	// Stats stay 0 when GameState.level is outside 1..50, because no range branch matches.
    	int sta = 0,fore = 0,ski = 0;
        if(GameState.level >= 1 && GameState.level <= 10)
        {
    		sta = GraphicsUtil.randomInt(1, 2);
    		fore = GraphicsUtil.randomInt(1, 2);
    		ski = GraphicsUtil.randomInt(1, 2);
        }
        else if (GameState.level >= 11 && GameState.level <= 20) 
        {
        	sta = GraphicsUtil.randomInt(2, 4);
        	fore = GraphicsUtil.randomInt(2, 4);
        	ski = GraphicsUtil.randomInt(2, 4);
        }
		else if (GameState.level >= 21 && GameState.level <= 30) 
        {
			sta = GraphicsUtil.randomInt(3, 6);
        	fore = GraphicsUtil.randomInt(3, 6);
        	ski = GraphicsUtil.randomInt(3, 6);
		}
		else if (GameState.level >= 31 && GameState.level <= 40) 
        {
			sta = GraphicsUtil.randomInt(4, 8);
        	fore = GraphicsUtil.randomInt(4, 8);
        	ski = GraphicsUtil.randomInt(4, 8);
		}
		else if (GameState.level >= 41 && GameState.level <= 50) 
        {
			sta = GraphicsUtil.randomInt(5, 10);
        	fore = GraphicsUtil.randomInt(5, 10);
        	ski = GraphicsUtil.randomInt(5, 10);
		}
		// gui, per and jia are never used here, so they stay 0.
		int gui = 0,per = 0,jia = 0;
		int na = GraphicsUtil.randomInt(0, 9);
		int na1 = GraphicsUtil.randomInt(0, 5);
		int na2 = GraphicsUtil.randomInt(0, 5);
		int data = 0,data1 = 0;
		// na2 is rerolled only once, so it can still equal na1.
		if(na1 == na2)
		{
			na2 = GraphicsUtil.randomInt(0, 5);
		}
		int sad = GraphicsUtil.randomInt(0, 99);
		int die = GraphicsUtil.randomInt(0, 24);
        // 创建新的 Fighter 对象
        Fighter s = new Fighter();
        // Type 17 is placed 5 layers above the requested zOrder. Every other type keeps zOrder as
        // given.
        if(typeId == 17)
        {
            s.initFull(typeId,spriteSets[typeId], x, y, zOrder + 5, faction,
                       actionId,sta,na,na1,na2,fore,ski,sad,die,this.backgroundImage);
        }
        else 
        {
        	s.initFull(typeId,spriteSets[typeId], x, y,
                    zOrder, faction,
                    actionId,
                    sta,na,na1,na2,fore,ski,sad,die,this.backgroundImage);
        	
		}
        //添加到精灵列表
        sprites.addElement(s);
    }

    /**
     * Order matters: the keys and the old UI are cleared first, then mode 2 is loaded. Mode 5 is
     * loaded after it when saveFlagA is set, and its uiImages replace those of mode 2. Game
     * resources come last, and only for state 0.
     */
    private void enterState(int arg) {
        currentIndex = arg;
        GameCanvas.frameTick = 0;
        game.clearKeys();   //清空键盘输入
        //释放图片和文字资源
        uiImages = null;
        labels = null;
        loadMode(2);
        //saveFlagA 为真时再加载模式 5 的资源
        if (game.saveFlagA) {
            loadMode(5);
        }
        switch (arg) {
            case 0:
                loadResources();    //先加载游戏资源
                break;
            default:
                break;
        }
    }

    /**
     * Every mode starts by dropping labels, altNames and uiImages and by resetting blinkOffset. A
     * mode not listed here leaves uiImages null but still becomes the current mode. Array slots
     * that a case does not load stay null.
     */
    public void loadMode(int mode) 
    {
    GameCanvas.frameTick = 0;
    game.returnPending = false;
    game.clearKeys();
    labels = null;
    altNames = null;
    uiImages = null;
    blinkOffset = 0;
    switch(mode) 
    {
        case 2:
            uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            break;
        case 3:
            uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            break;
        // Before the tool screen, the player is reset to face right with nothing held. The level
        // background is released, and the 59 tool images are loaded instead.
        case 4:
            //取消玩家的持有状态
            if(getPlayer().isHolding) 
            {
                getPlayer().isHolding = false;
            }
            //设置玩家面向右侧
            getPlayer().facingRight = true;
            getPlayer().setSideIndex(0);
            if(getPlayer().actionId != Fighter.MODE_STAND || getPlayer().actionId != Fighter.MODE_HIT)
            {
                if(!isAltMode()) 
                {
                    getPlayer().setAction(Fighter.MODE_STAND, -1);
                }
                else 
                {
                    getPlayer().setAction(Fighter.MODE_HIT, -1);
                }
            }

            //关卡背景资源进行回收
            this.config.releaseImages();

            //加载工具图（逐个加载59张）
            this.toolImages = new Image[59];
            // The file names run from "Tool/wq0" to "Tool/wq58".
            for (int ti = 0; ti < this.toolImages.length; ti++) {
                this.toolImages[ti] = GraphicsUtil.loadImage("Tool/wq" + ti);
            }
            this.busy = false;
            this.coinCount = 0;
            this.delay = 0;
            // uiImages[6] is left null in this mode.
            this.uiImages = new Image[7];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            uiImages[1] = GraphicsUtil.loadImage("UI/2");
            uiImages[2] = GraphicsUtil.loadImage("UI/4");
            uiImages[3] = GraphicsUtil.loadImage("UI/5");
            uiImages[4] = GraphicsUtil.loadImage("UI/6");
            uiImages[5] = GraphicsUtil.loadImage("UI/9");
            break;
        case 5:
            fadeOffset = 50;
            uiImages = new Image[5];
            uiImages[0] = GraphicsUtil.loadImage("UI/16");
            uiImages[1] = GraphicsUtil.loadImage("UI/15");
            break;
        case 6:
            GameCanvas.frameTick = 0;
            cursorIndex = 0;
            fadeOffset = game.screenHeight + 80;
            uiImages = new Image[5];
            uiImages[0] = GraphicsUtil.loadImage("UI/3");
            uiImages[1] = GraphicsUtil.loadImage("UI/17");
            uiImages[2] = GraphicsUtil.loadImage("UI/15");
            uiImages[3] = GraphicsUtil.loadImage("UI/10");
            uiImages[4] = GraphicsUtil.loadImage("UI/11");
            initPositions();
            break;
        case 7:
            fadeOffset = game.screenHeight + 80;
            this.uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/14");
            break;
        case 8:
            this.cursorIndex = 1;
            uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            uiImages[1] = GraphicsUtil.loadImage("UI/22");
            break;
        case 9:
            uiImages = new Image[5];
            this.uiImages[0] = GraphicsUtil.loadImage("UI/3");
            break;
    }

    this.mode = mode;
}

    public void render(Graphics graphics) 
    {
        if(this.config != null) 
        {
            this.config.drawScene(graphics, this.cameraX, this.cameraY, this.offsetY);
        }
        if(this.counting) {
            // lines is indexed by difficulty, so difficulty must be 0, 1 or 2. The text reads as
            // the goal followed by "(count/enemyCount)".
            String[][] lines = {
                {"-杀死", "个僵尸"},
                {"-救出", "个受困的村民"},
                {"-搜索", "个可以进入的场所"}
            };
            GraphicsUtil.drawColoredText(graphics,
                    "" + lines[this.difficulty][0] + this.enemyCount + lines[this.difficulty][1] + "(" + (this.
                    count)
                    + "/" + this.enemyCount + ")", 5, 70, 0, 0xffffff, 0);
        }     
        drawSprites(graphics);
        if(!game.saveFlagA) 
        {
            if(this.config != null) 
            {
                // posX and posY are sprite centres. Subtracting half the size and adding the
                // camera gives the top-left corner on screen. Example: posX 200, width 40, cameraX
                // -50 gives 130.
                int x = this.getPlayer().posX - (this.getPlayer().width >> 1) + this.cameraX;
                int y = this.getPlayer().posY - (this.getPlayer().height >> 1) + this.cameraY;
                if (this.pendingAction2 == 1) 
                {
                    this.config.drawLabeledBadge(graphics, x - 25, y - 40, "4");
                    this.config.drawLabeledBadge(graphics, x + 60, y - 40, "6");
                }
                if (this.pendingAction2 == 5) 
                {
                    this.config.drawLabeledBadge(graphics, x + 18, y - 90, "5");
                }
                if (this.pendingAction2 == 7) 
                {
                    if(!isAltMode()) 
                    {
                        this.config.drawLabeledBadge(graphics, x + 18, y - 90, "0");
                    }
                    else 
                    {
                        this.config.drawLabeledBadge(graphics, x + 18, y - 90, "5");
                    }
                }
                if (this.pendingAction2 == 17 && this.armed) 
                {
                    this.config.drawLabeledBadge(graphics, x + 18, y - 90, "2");
                }
                if (GameState.slotCooldowns[GameState.points] == 100) 
                {
                    this.config.drawLabeledBadge(graphics, x + 18, y - 90, "1");
                }               
        	}
        }
        // The search icon bobs between offsets -10 and 10, moving one pixel per frame.
        if (messageType == 3 && isChasing == false) 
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
            graphics.drawImage(searchIcon, cameraLimit + cameraX, 210 + cameraY + offsetY + blinkOffset, 0);
        }
        // shake moves the player up, and the extra 20 lifts it above the ground line.
        drawFighter(graphics, 5, 0 - shake - 20 + offsetY, getPlayer());
        graphics.setColor(255, 255, 255);
        int yy4 = 8;
        //道具效果计时，剩余不足3秒时图标闪烁
        for(int i = 0;i < getPlayer().timers.length;i++)
        {
            if(getPlayer().timers[i] != null)
            {
                // (frameTick / 2) % 2 flips every 2 frames. With under 3 seconds left, the icon is
                // hidden on every other pair of frames.
                int a = (getPlayer().timers[i].remainingSeconds() < 3 && ((GameCanvas.frameTick / 2) % 2 != 0)) ? 0 : 1;
                game.drawPanel(graphics, uiImages[0], game.screenWidth - 80, 43, 80, 16, 9135714, 0);
                if(a == 1)graphics.drawRegion(itemImage, 0 + effectIndex * 27, 0, 27, 27, 0, game.screenWidth - 80 + 5, 32, 0);
                // effectIndex must be 0..4 to pick an effect name. It also selects the
                // 27-pixel-wide frame taken from itemImage.
                GraphicsUtil.drawColoredText(graphics, new String[]{"无限弹药","移动加速","反弹伤害","免疫伤害","强化攻击"}[effectIndex], game.screenWidth - 80 + 5 + 25, 45, 0, 0xffffff, 0);
                // While any timer is active, the panels below move down from 8 to 40.
                yy4 = 40;
            }
        }
        
        //游戏画面的信息区  
        if(messageType == 4) 
        {
            game.drawPanel(graphics, uiImages[0], game.screenWidth - 60, 43 + yy4, 60, 16, 9135714, 0);
            graphics.drawImage(coinImage, game.screenWidth - 60 + 5, 30 + yy4, 0);
            GraphicsUtil.drawColoredText(graphics, String.valueOf(this.ammo), game.screenWidth - 60 + 5 + 25 + 7, 45 + yy4, 0, 0xffffff, 0);
        	if(canMove == true)
        	{
                graphics.drawImage(flagImage, game.screenWidth - 45 + (((GameCanvas.frameTick / 2) % 2 == 0) ? 0 : 2), 108 + yy4, 0);
        	}
        } 
        else if(this.messageType == 3) 
        {
        	if(isChasing == true)
        	{
        		graphics.drawImage(searchIcon, game.screenWidth - 35, 44 + yy4, 0);
        	}
            game.drawPanel(graphics, uiImages[0], 2, 66, 70, 20, 9135714, 0);
            GraphicsUtil.drawColoredText(graphics, "已搜索：" + this.pickups, 8, 70, 0, 0xffffff, 0);
        } 
        else if(this.messageType == 0) 
        {
            game.drawPanel(graphics, uiImages[0], game.screenWidth - 60, 43 + yy4, 60, 16, 9135714, 0);
            graphics.drawImage(coinImage, game.screenWidth - 60 + 5, 30 + yy4, 0);
            GraphicsUtil.drawColoredText(graphics, String.valueOf(this.stock), game.screenWidth - 60 + 5 + 25 + 7, 45 + yy4, 0, 0xffffff, 0);
        } 
        else if(this.messageType == 1) 
        {
            game.drawPanel(graphics, uiImages[0], game.screenWidth - 60, 43 + yy4, 60, 16, 9135714, 0);
            game.drawPanel(graphics, uiImages[0], game.screenWidth - 57, 43 + yy4 - 17, 30, 30,5355213,0);
            int tempx = game.screenWidth - 57 + 2;
            int tempy = 43 + yy4 - 17 + 2;
            // Each attacker type has its own 26x26 icon frame. Other type values draw the panel
            // and count with no icon.
            if(attackTable[levelIndex][1] == 5)
            {
            	graphics.drawRegion(spriteSets[attackTable[levelIndex][1]].images[2].getImage(),
            			13,10,26,26, 0, tempx, tempy, 0);
            }
            if(attackTable[levelIndex][1] == 4)
            {
            	graphics.drawRegion(spriteSets[attackTable[levelIndex][1]].images[3].getImage(),
            			14, 12, 26, 26, 0, tempx, tempy, 0);
            }
            if(attackTable[levelIndex][1] == 17)
            {
            	graphics.drawRegion(spriteSets[attackTable[levelIndex][1]].images[0].getImage(),
            			81, 180, 26, 26, 0, tempx, tempy, 0);
            }
            if(attackTable[levelIndex][1] == 3)
            {
            	graphics.drawRegion(spriteSets[attackTable[levelIndex][1]].images[2].getImage(),
            			85, 36, 26, 26, 0, tempx, tempy, 0);
            }
            GraphicsUtil.drawColoredText(graphics, String.valueOf(attackTable[levelIndex][3]), game.screenWidth - 60 + 5 + 25 + 7, 45 + yy4, 0, 0xffffff, 0);
        }
        this.config.drawOverlay(graphics, this.cameraX, this.cameraY + this.offsetY);
        // The cast binds before the division, so startMs becomes an int first. Example: 90000
        // gives 90.
        this.config.drawHud(graphics, this.animator.remainingSeconds(), (int) this.animator.startMs / 1000, this.messageType);
        this.drawOverlays(graphics);

    }
    
    /**
     * Draws the hit box and maxEnergy of every live sprite, using the same centre-to-corner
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
                g.drawString(unit.maxEnergy + "", boxX, boxY, 0);
            }
        }
    }

    /**
     * Checks whether an object centred at (centerX, centerY) lies fully inside the area bounded by
     * mapWidth and levelSeed. Touching the far edge already counts as outside.
     */
    private boolean isInBounds(int centerX, int centerY, int objW, int objH) 
    {
        int left = centerX - (objW >> 1);
        int top = centerY - (objH >> 1);
        if ((left < 0) || (top < 0)
                || 
            ((left + objW) >= mapWidth)
                || ((top + objH) >= levelSeed)) 
        {
            return false;
        }
        return true;
    }
    /**
     * Index maps to unit type: 0 to 17, 1 and 4 to 5, 2 and 5 to 4, and 3 and 6 to 3. Nothing
     * spawns unless that type's SpriteData is loaded. The counters drop only when flag is set and
     * a unit was spawned.
     */
    public void useItem(int index, int x, boolean flag) 
    {
        if (index == 0) 
        {
            if(spriteSets[17] != null) 
            {
                spawnUnit(17, Fighter.ACTION_6, x, this.centerY * 16, (byte) 3, 1);
                if(flag) 
                {
                    stock--;
                    areaLevel--;
                    ammo--;
                }
            }
        }
        else if (index == 1) 
        {
            if(spriteSets[5] != null) 
            {
                spawnUnit(5, Fighter.ACTION_6, x, this.centerY * 16, (byte) 3, 1);
                if(flag) 
                {
                    stock--;
                    areaLevel--;
                    ammo--;
                }
            }
        }
        else if (index == 2) 
        {
            if(spriteSets[4] != null) 
            {
                spawnUnit(4, Fighter.ACTION_6, x, this.centerY * 16, (byte) 3, 1);
                if(flag) 
                {
                    stock--;
                    areaLevel--;
                    ammo--;
                }
            }
        }
        else if (index == 3) 
        {
            if(spriteSets[3] != null) 
            {
                spawnUnit(3, Fighter.ACTION_6, x, this.centerY * 16, (byte) 3, 1);
                if(flag) 
                {
                    stock--;
                    areaLevel--;
                    ammo--;
                }
            }
        }
        else if(index == 4) 
        {
            if(spriteSets[5] != null) 
            {
                spawnUnit(5, Fighter.ACTION_6, x, this.centerY * 16, (byte) 3, 1);
                if(flag) 
                {
                    stock--;
                    areaLevel--;
                    ammo--;
                }
            }
        } 
        else if(index == 5) 
        {
            if(spriteSets[4] != null) 
            {
                spawnUnit(4, Fighter.ACTION_6, x, this.centerY * 16, (byte) 3, 1);
                if(flag) 
                {
                    stock--;
                    areaLevel--;
                    ammo--;
                }
            }
        } 
        else if(index == 6) 
        {
            if(spriteSets[3] != null) 
            {
                spawnUnit(3, Fighter.ACTION_6, x, this.centerY * 16, (byte) 3, 1);
                if(flag) 
                {
                    stock--;
                    areaLevel--;
                    ammo--;
                }
            }
        }
    }

    /**
     * Spawns only while pendingAction is 0. The spawn point is 2 to 20 tiles to the left or right
     * of the player.
     */
    public void spawnRandomUnit() 
    {
        if(this.pendingAction == 0) 
        {
            int s1 = GraphicsUtil.randomInt(0, 1);
            // s2 picks one of the useItem indices.
            int s2 = GraphicsUtil.randomInt(0, 6);
            int t = 0;
            int x;
            if (s1 == 0) 
            {
                x = (getPlayer()).posX
                        - GraphicsUtil.randomInt(2, 20) * tileWidth;
            } 
            else 
            {
                x = (getPlayer()).posX
                        + GraphicsUtil.randomInt(2, 20) * tileWidth;
            }
            // Both the spawn box and row 15 must be inside the map. Spawning also stops while more
            // than 3 targets are alive.
            if (this.isInBounds(x, 15 * tileHeight, 100, 113) && this.hasEnoughTargets() == false) 
            {
                useItem(s2, x, true);
            }
            // This runs even when nothing spawned this call. Once areaLevel reaches 0, spawning
            // stops and areaLevel is refilled to 2 from level 5 on, or to 1 below level 5.
            if (areaLevel == 0) 
            {
                this.pendingAction = 1;
                if (GameState.level >= 5) 
                {
                    areaLevel = 2;
                } 
                else 
                {
                    areaLevel = 1;
                }
            } 
        } 

    }

    /**
     * Counts live sprites of types 3, 4, 5 and 17. Returns true at 4 or more.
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
     * Returns false as soon as one live sprite of type 3, 4, 5, 17, 6 or 8..15 is found. Other
     * types are skipped. An empty list gives true.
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
}
