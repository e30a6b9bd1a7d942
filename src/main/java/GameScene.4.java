import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-frame scene controller: dispatches on mode, handles player input, buff timers and pickups,
 * and paints sprites sorted by y.
 */
public class GameScene {

    GameCanvas game;

    private int currentIndex = -1;

    public int mode = -1;

    public Image[] toolImages;

    public String[] labels;

    public String[] altNames;

    static final byte animationSpeed = 3;

    public int bonusCount;

    public boolean counting;

    public boolean consumed;

    public int difficulty;

    public int enemyCount;

    public int count;

    public int offsetY;

    public boolean blinking;

    public boolean hasKey;

    public boolean alerted;

    public int pickups;

    public int messageType;

    public int ammo2;

    public boolean canMove;

    public boolean blocked;

    public int[][] matrix;

    public GameConfig config;

    public Fighter[] sprites2;

    public Vector sprites;

    public Vector effects;

    public int centerY;

    public int cameraX;

    public int cameraY;

    public CountdownTimer animator;

    public boolean isDead;

    public boolean busy;

    public int coinCount;

    public int delay;

    int gridColumns;

    public boolean dialogOpen;

    public int hintScroll;

    public boolean inputHandled;

    private boolean rotatingForward;

    private boolean locked;

    public int effectIndex;

    int tileWidth;

    int tileHeight;

    boolean needRefresh;

    public CountdownTimer alarmTimer;

    public int cameraLimit;

    public String[] hudLabels;

    public String[] endingTexts;

    int cash;

    int cursor;

    public boolean selecting;

    public int borderWidth;

    int pendingAction2;

    boolean armed;

    private final int ACTION_A;

    public void stepPhase() {
        // Phase 0 shows the opening until soft is pressed and then opens mode 4. Phase 1 releases
        // resources.
        switch (currentIndex) {
            case 0:
                updateOpening();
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

    public void updateMode() {
        if (!game.saveFlagA && mode != 5) {
            if (GameCanvas.keySoft) {
                GameCanvas.clearKeys();
                // Entering this state resets every slot cooldown to 0.
                for (int i = 0; i < GameState.slotCooldowns.length; i++) {
                    GameState.slotCooldowns[i] = 0;
                }
                game.saveFlagA = true;
                for (int i = 0; i < sprites.size(); i++) {
                    Fighter fighter = (Fighter) sprites.elementAt(i);
                    if (fighter.typeId == 3 && fighter.isAlive) {
                        removeEffectAt(i);
                    }
                }
                pendingAction2 = 19;
                loadMode(2);
                // loadMode(5) runs only if loadMode(2) left saveFlagA set.
                if (game.saveFlagA) {
                    loadMode(5);
                }
            }
        }
        // While a transition is active nothing else updates, including on the frame it reaches 100
        // and is switched off.
        if (game.transitionEffect.active) {
            if (game.transitionEffect.progress >= 100) {
                game.transitionEffect.active = false;
            }
            return;
        }
        if (canMove && GameCanvas.frameTick > 30) {
            canMove = false;
        }
        if (dialogOpen) {
            if (altNames != null && altNames.length > 2) {
                // Scroll wraps after twice the height of all names at 2 px per frame. With 3 names
                // and a line height of 14 that is 3 * 16 * 2 = 96 px.
                if (hintScroll < altNames.length * (GraphicsUtil.getLineHeight() + 2) + altNames.length * (GraphicsUtil.getLineHeight() + 2)) {
                    hintScroll += 2;
                }
                else {
                    hintScroll = 0;
                }
            }
            if (GameCanvas.frameTick > 20) {
                dialogOpen = false;
                altNames = null;
                advance(17);
            }
            return;
        }
        if (needRefresh) {
            loadMode(8);
            needRefresh = false;
        }
        switch (mode) {
            case 2:
                if (GameCanvas.keyAny) {
                    GameCanvas.clearKeys();
                }
                stepPhase();
                return;
            case 3:
                updateSpawning();
                return;
            case 4:
                // coinCount 0 is the top menu, where left or right toggles busy and select or
                // either fire key opens it. 1 is the opened menu, left with soft unless locked or
                // rotating.
                switch (coinCount) {
                    case 0:
                        if (GameCanvas.keyLeft || GameCanvas.keyLeftAlt || GameCanvas.keyRight || GameCanvas.keyRightAlt) {
                            GameCanvas.clearKeys();
                            busy = !busy;
                            labels = null;
                        }
                        if (GameCanvas.keySelect) {
                            GameCanvas.clearKeys();
                            coinCount = 1;
                        }
                        else if (GameCanvas.keyFireAlt) {
                            GameCanvas.clearKeys();
                            coinCount = 1;
                        }
                        else if (GameCanvas.keyFire) {
                            GameCanvas.clearKeys();
                            coinCount = 1;
                        }
                        if (GameCanvas.keySoft) {
                            GameCanvas.clearKeys();
                            config.reloadImages();
                            toolImages = null;
                            loadMode(2);
                        }
                        return;
                    case 1:
                        if (!busy) {
                            // handleInput is skipped when there are no items.
                            if (GameState.items.size() > 0) {
                                handleInput();
                            }
                        }
                        else {
                            handleRotation();
                        }
                        if (GameCanvas.keySoft && !locked && !rotatingForward) {
                            GameCanvas.clearKeys();
                            labels = null;
                            coinCount = 0;
                            if (inputHandled) {
                                inputHandled = false;
                            }
                        }
                        return;
                }
                return;
            case 5:
                showStatus();
                return;
            case 6:
                updateTransition();
                return;
            case 7:
                fadeOut();
                return;
            case 8:
                giveReward();
                return;
            case 9:
                if (selecting) {
                    if (borderWidth < GameCanvas.screenWidth) {
                        // Grows by an eighth of the screen per frame. At a width of 240 that is 30
                        // px, so the border fills after 8 frames.
                        borderWidth += GameCanvas.screenWidth / 8;
                    }
                }
                else 
                    if (borderWidth >= GameCanvas.screenWidth) {
                        borderWidth -= GameCanvas.screenWidth / 8;
                    }
                    else {
                        loadMode(2);
                    }
                if (borderWidth >= GameCanvas.screenWidth) {
                    // Texts are shown two at a time. With 6 entries the cursor goes 0, 2, 4; at 4
                    // the test 5 < 5 fails, so the next fire resets the cursor and starts closing.
                    if (cursor + 1 < endingTexts.length - 1) {
                        if (GameCanvas.keyFire || GameCanvas.keyFireAlt) {
                            GameCanvas.clearKeys();
                            GameCanvas.frameTick = 0;
                            cursor += 2;
                        }
                    }
                    else if (GameCanvas.keyFire || GameCanvas.keyFireAlt) {
                        GameCanvas.clearKeys();
                        GameCanvas.frameTick = 0;
                        cursor = 0;
                        selecting = false;
                    }
                }
        }
    }

    public boolean isOnScreen(Fighter fa) {
        int deltaX1 = fa.posX + fa.width / 2;
        int deltaY1 = fa.posY + fa.height / 2;
        int deltaX2 = fa.posX - fa.width / 2;
        int deltaY2 = fa.posY - fa.height / 2;
        // Camera offsets are negative world positions, so the view spans -cameraX to -cameraX +
        // screenWidth. There is a 50 px margin left and right but none vertically. With cameraX =
        // -100 and screenWidth 240, the sprite's right edge must be past 50 and its left edge
        // before 390.
        if (deltaX1 > -cameraX - 50 && deltaY1 > -cameraY && deltaX2 < (-cameraX + GameCanvas.screenWidth) + 50 && deltaY2 < -cameraY + GameCanvas.screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * Draws only typeId 15 sprites, so they appear above those painted by drawSprites.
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
     * Paints every on-screen sprite except typeId 15, which drawOverlays handles.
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
     * The player is always element 0 of sprites, so sprites must not be empty when this is called.
     */
    public Fighter getPlayer() {
        return (Fighter) sprites.elementAt(0);
    }

    /**
     * Alt mode mirrors GameState.paused. It is toggled with the switch key and picks the fall and
     * hit poses instead of walk and stand.
     */
    public boolean isAltMode() {
        return GameState.paused;
    }

    public void scrollBy(int cx, int cy) {
        // Steps by the player's speed until cx whole tiles are covered. speedX and speedY must be
        // positive or these loops never end. With cx = 2, tileWidth 16 and speedX 5 this makes 7
        // calls.
        for (int i = 0; i < cx * tileWidth; i += getPlayer().speedX) {
            moveTowardPlayer(3);
        }
        for (int i = 0; i < cy * tileHeight; i += getPlayer().speedY) {
            moveTowardPlayer(1);
        }
    }

    public void updatePlayer() {
        if (GameState.maxHealth > 0) {
            // Input is read only while maxHealth is positive. The first of left, right or fire
            // that matches wins. Holding both directions cancels movement, and run or special
            // attacks cannot be interrupted by walking.
            handleKeys: {
                if ((GameCanvas.keyLeftAlt || GameCanvas.keyLeft) && !GameCanvas.keyRightAlt && !GameCanvas.keyRight
                        && getPlayer().isAlive && getPlayer().actionId != Fighter.MODE_RUN && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                    getPlayer().facingRight = false;
                    getPlayer().setState((byte) 2);
                    advance(1);
                    if (getPlayer().isHolding) {
                        getPlayer().isHolding = false;
                    }
                    if (!isAltMode()) {
                        getPlayer().setAction(Fighter.MODE_WALK, -1);
                    }
                    else {
                        getPlayer().setAction(Fighter.MODE_FALL, -1);
                    }
                    // Moving left is always gated by checkHazards. Moving right uses canAdvance
                    // unless saveFlagA is set.
                    if (checkHazards(getPlayer(), 0)) {
                        moveTowardPlayer(2);
                    }
                    // sideIndex flips between 0 and 2 to follow the facing direction.
                    if (getPlayer().sideIndex == 0) {
                        getPlayer().setSideIndex(2);
                    }
                    break handleKeys;
                }
                if ((GameCanvas.keyRightAlt || GameCanvas.keyRight) && !GameCanvas.keyLeftAlt && !GameCanvas.keyLeft
                        && getPlayer().isAlive && getPlayer().actionId != Fighter.MODE_RUN && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                    getPlayer().facingRight = true;
                    getPlayer().setState((byte) 3);
                    advance(1);
                    if (getPlayer().isHolding) {
                        getPlayer().isHolding = false;
                    }
                    if (!isAltMode()) {
                        getPlayer().setAction(Fighter.MODE_WALK, -1);
                    }
                    else {
                        getPlayer().setAction(Fighter.MODE_FALL, -1);
                    }
                    if (!game.saveFlagA) {
                        if (canAdvance(getPlayer(), 0)) {
                            moveTowardPlayer(3);
                        }
                    }
                    else {
                        if (checkHazards(getPlayer(), 0)) {
                            moveTowardPlayer(3);
                        }
                    }
                    if (getPlayer().sideIndex == 2) {
                        getPlayer().setSideIndex(0);
                    }
                    break handleKeys;
                }
                if ((GameCanvas.keyFire || GameCanvas.keyFireAlt) && getPlayer().isAlive) {
                    if (!isAltMode()) {
                        if (getPlayer().actionId != Fighter.MODE_RUN && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                            // Outside alt mode, the crouch attack costs ammo held in
                            // GameState.health, except while cursed. At 0, only a status message
                            // is shown.
                            if (!getPlayer().isCursed) {
                                if (GameState.health > 0) {
                                    if (!getPlayer().isHolding) {
                                        getPlayer().isHolding = true;
                                        getPlayer().setAction(Fighter.MODE_CROUCH, 1);
                                    }
                                }
                                else {
                                    setStatusText("\u5f39\u836f\u4e0d\u8db3");
                                }
                            }
                            else {
                                if (!getPlayer().isHolding) {
                                    getPlayer().isHolding = true;
                                    getPlayer().setAction(Fighter.MODE_CROUCH, 1);
                                }
                            }
                        }
                        break handleKeys;
                    }
                    GameCanvas.clearKeys();
                    // Order matters: once MODE_SPECIAL is set, the check below sees it and skips
                    // the run attack, so a single press starts at most one of the two.
                    if (canFire(0) && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                        getPlayer().isHolding = true;
                        getPlayer().setAction(Fighter.MODE_SPECIAL, 1);
                    }
                    if (getPlayer().actionId != Fighter.MODE_RUN && getPlayer().actionId != Fighter.MODE_SPECIAL) {
                        getPlayer().isHolding = true;
                        getPlayer().setAction(Fighter.MODE_RUN, 1);
                    }
                    break handleKeys;
                }
                // no movement or attack key handled: fall back to the idle pose
                if (!getPlayer().isBlocking && getPlayer().actionId != Fighter.MODE_RUN && getPlayer().actionId != Fighter.MODE_SPECIAL
                        && getPlayer().actionId != Fighter.MODE_DEAD && getPlayer().actionId != Fighter.MODE_ATTACK
                        && getPlayer().actionId != Fighter.MODE_CROUCH) {
                    if (!isAltMode()) {
                        getPlayer().setAction(Fighter.MODE_STAND, -1);
                    }
                    else {
                        getPlayer().setAction(Fighter.MODE_HIT, -1);
                    }
                }
            }
            if (GameCanvas.keyUp || GameCanvas.keyUpAlt) {
                GameCanvas.clearKeys();
                if (messageType == 3) {
                    if (hasKey) {
                        // Interaction works only from an idle pose. With messageType 3 it also
                        // needs hasKey, and otherwise only a message is shown.
                        if ((getPlayer().actionId == Fighter.MODE_STAND) || (getPlayer().actionId == Fighter.MODE_HIT)) {
                            if (config.findHitObject(getPlayer(), cameraX, cameraY)) {
                                // isAlive doubles as an interaction toggle. While it is false, the
                                // block further down runs the 3 second countdown that restores it.
                                getPlayer().isAlive = !getPlayer().isAlive;
                                config.toggleSelected(getPlayer().isAlive);
                                alarmTimer = null;
                            }
                        }
                    }
                    else {
                        if ((getPlayer().actionId == Fighter.MODE_STAND) || (getPlayer().actionId == Fighter.MODE_HIT)) {
                            if (config.findHitObject(getPlayer(), cameraX, cameraY)) {
                                setStatusText("\u9700\u8981\u94a5\u5319\u624d\u80fd\u8fdb\u5165");
                            }
                        }
                    }
                }
                else {
                    if ((getPlayer().actionId == Fighter.MODE_STAND) || (getPlayer().actionId == Fighter.MODE_HIT)) {
                        if (config.findHitObject(getPlayer(), cameraX, cameraY)) {
                            getPlayer().isAlive = !getPlayer().isAlive;
                            config.toggleSelected(getPlayer().isAlive);
                            alarmTimer = null;
                        }
                    }
                }
            }
            if (messageType == 3 && !game.saveFlagB && pendingAction2 == 0) {
                if (config.findHitObject(getPlayer(), cameraX, cameraY)) {
                    pendingAction2 = 1;
                }
            }
            if (!game.saveFlagA) {
                // armed follows whether the player currently overlaps a hit object, and is
                // refreshed each frame while pendingAction2 is 16 or 17.
                if (pendingAction2 == 16 || pendingAction2 == 17) {
                    if (config.findHitObject(getPlayer(), cameraX, cameraY)) {
                        armed = true;
                    }
                    else {
                        armed = false;
                    }
                }
                if (pendingAction2 == 15) {
                    if (config.findHitObject(getPlayer(), cameraX, cameraY)) {
                        pendingAction2++;
                    }
                }
            }
            advance(12);
            if (GameCanvas.keySwitch && getPlayer().isAlive) {
                GameCanvas.clearKeys();
                GameState.paused = !GameState.paused;
                getPlayer().loadSprite();
            }
            if (GameCanvas.keyItem) {
                GameCanvas.clearKeys();
                // A slot is ready only at exactly 100 and using it resets it to 0. Slot numbers
                // differ from timer numbers: slot 0 curse, 1 speed, 2 armor, 3 power, 4 shield,
                // whereas timers[] goes 0 speed, 1 shield, 2 curse, 3 power, 4 armor.
                if (GameState.slotCooldowns[GameState.points] == 100) {
                    effectIndex = GameState.points;
                    GameState.slotCooldowns[GameState.points] = 0;
                    if (GameState.points == 1 && !getPlayer().hasSpeedBuff) {
                        getPlayer().hasSpeedBuff = true;
                        getPlayer().loadStats();
                    }
                    if (GameState.points == 4 && !getPlayer().hasShieldBuff) {
                        getPlayer().hasShieldBuff = true;
                        getPlayer().loadStats();
                    }
                    if (GameState.points == 0 && !getPlayer().isCursed) {
                        getPlayer().isCursed = true;
                        getPlayer().loadStats();
                    }
                    if (GameState.points == 3 && !getPlayer().hasPowerBuff) {
                        getPlayer().hasPowerBuff = true;
                        getPlayer().loadStats();
                    }
                    if (GameState.points == 2 && !getPlayer().hasArmorBuff) {
                        getPlayer().hasArmorBuff = true;
                        getPlayer().loadStats();
                    }
                }
            }
        }
        // Spawning is handled even when the input gate above is closed.
        if (GameCanvas.keySpawn) {
            GameCanvas.clearKeys();
            spawnUnit(17, Fighter.ACTION_6, getPlayer().posX + 20 * tileWidth, centerY * 16, (byte) 3, 1);
        }
        if (getPlayer().justHit) {
            getPlayer().justHit = false;
        }
        // Knockback pushes against the facing direction. The flag is consumed below, so it applies
        // for one frame.
        if ((getPlayer().actionId == Fighter.MODE_DEAD || getPlayer().actionId == Fighter.MODE_ATTACK) && getPlayer().knockback) {
            if (getPlayer().facingRight) {
                getPlayer().knockbackDir = 2;
                if (checkHazards(getPlayer(), 0)) {
                    moveTowardPlayer(2);
                }
            }
            else {
                getPlayer().knockbackDir = 3;
                if (checkHazards(getPlayer(), 0)) {
                    moveTowardPlayer(3);
                }
            }
            getPlayer().isBlocking = false;
        }
        if (getPlayer().knockback) {
            getPlayer().knockback = false;
        }
        // The branch runs when the current animation has finished. Finished attack poses fall back
        // to stand, or to hit in alt mode.
        if (!getPlayer().isBusy()) {
            if (getPlayer().actionId == Fighter.MODE_JUMP || getPlayer().actionId == Fighter.MODE_BLOCK) {
                loadMode(7);
            }
            if (getPlayer().actionId == Fighter.MODE_DEAD || getPlayer().actionId == Fighter.MODE_ATTACK) {
                if (!isAltMode()) {
                    getPlayer().setAction(Fighter.MODE_STAND, -1);
                }
                else {
                    getPlayer().setAction(Fighter.MODE_HIT, -1);
                }
            }
            if (getPlayer().actionId == Fighter.MODE_RUN || getPlayer().actionId == Fighter.MODE_SPECIAL) {
                if (!isAltMode()) {
                    getPlayer().setAction(Fighter.MODE_STAND, -1);
                }
                else {
                    getPlayer().setAction(Fighter.MODE_HIT, -1);
                }
            }
            if (getPlayer().actionId == Fighter.MODE_CROUCH) {
                if (getPlayer().isHolding) {
                    if (!getPlayer().isCursed) {
                        // Health is clamped at 0 because this decrement is not preceded by a
                        // health check.
                        GameState.health--;
                        if (GameState.health < 0) {
                            GameState.health = 0;
                        }
                    }
                    int sw = 20;
                    int sh = 20;
                    int[] xOffsets = {30, -30};
                    // Index 0 when facing right, 1 when facing left, which picks the positive or
                    // negative spawn offset.
                    int xrev = getPlayer().facingRight ? 0 : 1;
                    spawnSprite(1, getPlayer().posX + xOffsets[xrev], getPlayer().posY, sw, sh);
                }
                getPlayer().isHolding = false;
                if (!isAltMode()) {
                    getPlayer().setAction(Fighter.MODE_STAND, -1);
                }
                else {
                    getPlayer().setAction(Fighter.MODE_HIT, -1);
                }
            }
        }
        else {
            // The projectile spawns on a specific meter frame: 3 for special, 2 for run. Clearing
            // isHolding limits each swing to one spawn.
            if (getPlayer().actionId == Fighter.MODE_SPECIAL && getPlayer().getMeter() == 3 && getPlayer().isHolding) {
                int sw = 30;
                int sh = 16;
                int[] xOffsets = {40, -40};
                int xrev = getPlayer().facingRight ? 0 : 1;
                spawnSprite(16, getPlayer().posX + xOffsets[xrev], getPlayer().posY, sw, sh);
                getPlayer().isHolding = false;
                if (!blinking) {
                    blinking = true;
                }
            }
            if (getPlayer().actionId == Fighter.MODE_RUN && getPlayer().getMeter() == 2 && getPlayer().isHolding) {
                int sw = 50;
                int sh = 16;
                int[] xOffsets = {20, -25};
                int xrev = getPlayer().facingRight ? 0 : 1;
                spawnSprite(16, getPlayer().posX + xOffsets[xrev], getPlayer().posY, sw, sh);
                getPlayer().isHolding = false;
            }
        }
        if (!getPlayer().isAlive) {
            if (alarmTimer == null) {
                // 3000 ms countdown. When it reaches 0 the player is set alive again and the
                // config selection is updated to match.
                alarmTimer = new CountdownTimer(3000L);
            }
            if (alarmTimer != null) {
                alarmTimer.tick();
                // Column 9 of the pending actor row marks it as collected, so its reward is
                // applied once per actor even though this runs every frame. Column 10 selects the
                // reward kind and column 11 holds its amount.
                if (config.actors[config.pendingIndex][9] == 0) {
                    if (config.spawnCount > 0) {
                        config.spawnCount--;
                    }
                    // The activation fires when the count reaches 0, and also on later pickups
                    // while it stays at 0.
                    if (config.spawnCount == 0) {
                        GameState.activate(27);
                    }
                    config.actors[config.pendingIndex][9] = 1;
                    tickCounter(2);
                    if (config.actors[config.pendingIndex][10] == 0) {
                        GameState.health += config.actors[config.pendingIndex][11];
                        setStatusText("\u83b7\u5f97\u5b50\u5f39" + config.actors[config.pendingIndex][11]);
                        if (messageType == 3) {
                            pickups++;
                        }
                    }
                    else {
                        if (config.actors[config.pendingIndex][10] == 1) {
                            GameState.mode += config.actors[config.pendingIndex][11];
                            setStatusText("\u83b7\u5f97\u94f6\u4e24" + config.actors[config.pendingIndex][11]);
                            if (messageType == 3) {
                                pickups++;
                            }
                        }
                        else {
                            if (config.actors[config.pendingIndex][10] == 2) {
                                tickCounter(1);
                                setStatusText(config.actors[config.pendingIndex][11] + "\u4f4d\u6751\u6c11\u83b7\u6551");
                            }
                        }
                    }
                }
                if (alarmTimer.remainingSeconds() == 0) {
                    alarmTimer = null;
                    getPlayer().isAlive = true;
                    config.toggleSelected(getPlayer().isAlive);
                }
            }
        }
        updateTimers();
        if (messageType == 3 && !alerted) {
            // alerted is set once, only when pickups equals exactly 5 while the player is alive.
            if (getPlayer().isAlive && pickups == 5) {
                alerted = true;
            }
        }
    }

    public void tickCounter(int diff) {
        // Only kills of the current difficulty count. Reaching enemyCount stops counting and sets
        // needRefresh, which makes the next updateMode call loadMode(8).
        if (counting && diff == difficulty) {
            if (count < enemyCount) {
                count++;
                if (difficulty == 2) {
                    GameState.turn++;
                    // Fires only on the exact frame turn reaches 50.
                    if (GameState.turn == 50) {
                        GameState.activate(28);
                    }
                }
            }
            if (count == enemyCount) {
                counting = false;
                needRefresh = true;
            }
        }
    }

    public void releaseTimers() {
        // The speed flag is cleared even without a timer. The other flags stay set unless their
        // timer exists.
        if (getPlayer().hasSpeedBuff) {
            getPlayer().hasSpeedBuff = false;
            if (getPlayer().timers[0] != null) {
                getPlayer().timers[0] = null;
                getPlayer().loadStats();
            }
        }
        if (getPlayer().hasShieldBuff) {
            if (getPlayer().timers[1] != null) {
                getPlayer().hasShieldBuff = false;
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
        if (getPlayer().hasPowerBuff) {
            if (getPlayer().timers[3] != null) {
                getPlayer().hasPowerBuff = false;
                getPlayer().timers[3] = null;
                getPlayer().loadStats();
            }
        }
        if (getPlayer().hasArmorBuff) {
            if (getPlayer().timers[4] != null) {
                getPlayer().hasArmorBuff = false;
                getPlayer().timers[4] = null;
                getPlayer().loadStats();
            }
        }
    }

    /**
     * Each buff lasts until its CountdownTimer reaches 0 seconds. A buff whose flag is set without
     * a timer never expires here.
     */
    public void updateTimers() {
        if (getPlayer().hasSpeedBuff) {
            if (getPlayer().timers[0] != null) {
                getPlayer().timers[0].tick();
                if (getPlayer().timers[0].remainingSeconds() == 0) {
                    getPlayer().hasSpeedBuff = false;
                    getPlayer().timers[0] = null;
                    getPlayer().loadStats();
                }
            }
        }
        if (getPlayer().hasShieldBuff) {
            if (getPlayer().timers[1] != null) {
                getPlayer().timers[1].tick();
                if (getPlayer().timers[1].remainingSeconds() == 0) {
                    getPlayer().hasShieldBuff = false;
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
        if (getPlayer().hasPowerBuff) {
            if (getPlayer().timers[3] != null) {
                getPlayer().timers[3].tick();
                if (getPlayer().timers[3].remainingSeconds() == 0) {
                    getPlayer().hasPowerBuff = false;
                    getPlayer().timers[3] = null;
                    getPlayer().loadStats();
                }
            }
        }
        if (getPlayer().hasArmorBuff) {
            if (getPlayer().timers[4] != null) {
                getPlayer().timers[4].tick();
                if (getPlayer().timers[4].remainingSeconds() == 0) {
                    getPlayer().hasArmorBuff = false;
                    getPlayer().timers[4] = null;
                    getPlayer().loadStats();
                }
            }
        }
    }

    /**
     * Squared distance in int. Overflow occurs once a combined axis offset exceeds about 46340 px.
     */
    public int distanceSquared(Fighter fa) {
        return (fa.posX - getPlayer().posX) * (fa.posX - getPlayer().posX) + (fa.posY - getPlayer().posY) * (fa.posY - getPlayer().posY);
    }

    /**
     * Uses only the vertical offset, squared.
     */
    public int horizontalDistSquared(Fighter fa) {
        return (fa.posY - getPlayer().posY) * (fa.posY - getPlayer().posY);
    }

    public boolean hasNearbyEnemy() {
        boolean valid = false;
        for (int i1 = 0; i1 < sprites.size(); i1++) {
            Fighter fighter = (Fighter) sprites.elementAt(i1);
            int d = distanceSquared(fighter);
            if (fighter.typeId == 3 || fighter.typeId == 4 || fighter.typeId == 5 || fighter.typeId == 17) {
                // Squared range plus a slack of 40. With attackRange 30 the limit is 940, about
                // 30.7 px.
                if (d <= fighter.attackRange * fighter.attackRange + 40) {
                    valid = true;
                }
            }
        }
        return valid;
    }

}
