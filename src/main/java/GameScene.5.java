import java.util.Vector;

// Per-frame sprite updates, pickup effects, camera scrolling and movement checks.
public class GameScene
{
    GameCanvas game;
    public int width;
    public boolean blinking;
    public boolean isChasing;
    public int messageType;
    public int startY;
    public int ammo;
    public int ammo2;
    public int heroFrame;
    public int levelIndex;
    public boolean chasing;
    public boolean eventFlag;
    public boolean doorOpen;
    public int   slots[][];
    public int[][] enemyTable;

    public MapRenderer config;
    /**
     * The pool is indexed by typeId in spawnSprite.
     */
    public Fighter sprites2[];       // 预分配角色槽池
    public Vector sprites;             // 当前活动的角色
    /**
     * The ground row is measured in 16-px rows.
     */
    public int groundRow;
    /**
     * The camera offset stays between screenWidth - levelWidth and 0 through scrollView.
     */
    public int cameraX;
    public int cameraY;

    /**
     * levelSeed is used as the level height in pixels by the bounds and scroll checks.
     */
    private int levelSeed;
 int tileWidth;
    int tileHeight;
 private int levelWidth;
    public int cameraLimit;
    int pendingAction2;
    private final int baseValue;

    static final byte DEFAULT_SPEED = 3;

    public void updateSprite(Fighter lf, int index)
    {
        // This is a squared distance. It is compared against attackRange squared to avoid a square
        // root: attackRange 30 gives 900.
        int distance = distanceSquared( lf);

        // Type 7: once its STAGE_1 animation ends, spawn type-6 and random type-8..12 units, then remove it.
        if (lf.typeId == 7 && lf.isAlive && !lf.isBusy() && lf.actionId == lf.STAGE_1)
        {
            // The check uses ==, so activate(29) fires only on the frame the count reaches exactly
            // 100.
            GameState.phase++;
            if (GameState.phase == 100)
            {
                GameState.activate(29);
            }
            // hitDamage is the number of type-6 units spawned and hitStun the number of random
            // pickups.
            for (int i = 0; i < lf.hitDamage; i++)
                spawnUnit(6,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, (byte) 3, -1);
            int effectTypes[] = {8, 9, 10, 11, 12};
            for (int i = 0; i < lf.hitStun; i++)
            {
                // The index must stay within 0..4 to fit the five-entry table.
                int et = GraphicsUtil.randomInt(0, 4);
                spawnUnit(effectTypes[et], lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, (byte) 3, -1);
            }
            removeEffectAt(index);
        }
        // Type 18: falls until it reaches the ground row, plays action 2, then is removed.
        if (lf.typeId == 18 && lf.isAlive)
        {
            if (lf.actionId == 0 || lf.actionId == 1)
            {
                // Rows are 16 px tall: groundRow 12 puts the ground at y 192.
                if (lf.posY < groundRow * 16)     // above the ground
                {
                    lf.setState ((byte) 1);
                    // While falling, the unit also drifts 6 px left each frame.
                    lf.posX -= 6;
                    lf.posY += lf.speedY;
                    lf.moveByDirection();
                }
                else                                  // reached the ground
                {
                    lf.setAction(2, 1);
                    // The first type-18 unit to land sets blinking. This code never clears it.
                    if (!blinking)
                    {
                        blinking = true;
                    }
                }

            }
            if (!lf.isBusy() && lf.actionId == 2)    // action 2 finished
            {
                removeEffectAt(index);
            }

        }
        // Type 15:
        // Phase 0: pick a random point within 80 px of its position.
        // Phase 1: move halfway toward that point each frame.
        // Phase 2: fly to the panel position; on arrival it is removed and charges the current slot.
        if (lf.typeId == 15)
        {
            // prevX holds the flight phase here (0, 1, 2). Any other value leaves the unit
            // untouched.
            switch (lf.prevX)
            {
                case 0:
                    // The target lies up to 80 px from the current position on each axis.
                    lf.spawnCounter = lf.getX() + GraphicsUtil.randomInt(-80, 80);
                    lf.deathDelay = lf.getY() + GraphicsUtil.randomInt(-80, 80);
                    lf.prevX = 1;
                    break;

                case 1:
                {
                    if (lf.getX() == lf.spawnCounter && lf.getY() == lf.deathDelay)
                    {
                        lf.prevX = 2;
                        // The break leaves the switch, so phase 2 starts on the next frame.
                        break;
                    }
                    // Integer division truncates toward zero, so each step halves the remaining
                    // gap. A gap of 7 gives steps of 3, 2 and 1, leaving a gap of 1 where dx
                    // becomes 0 and the snap below finishes the move.
                    int dx = (lf.spawnCounter - lf.getX()) / 2;
                    int dy = (lf.deathDelay - lf.getY()) / 2;
                    // Without this snap, truncation would stop one pixel short forever and phase 2
                    // would never start.
                    if (Math.abs(dx) < 1)
                    {
                        lf.setX(lf.spawnCounter);
                        dx = 0;
                    }
                    if (Math.abs(dy) < 1)
                    {
                        lf.setY(lf.deathDelay);
                        dy = 0;
                    }
                    lf.translate(dx, dy);
                }

                break;

                case 2:
                {
                    boolean bArrived = false;
                    // The panel position is in screen pixels. Subtracting the camera offset
                    // converts it to world pixels: panelX 100 with cameraX -50 gives targetX 100 +
                    // 15 + 50 = 165.
                    int targetX = config.panelX + 15                - cameraX;
                    int targetY = config.panelY + 15               + 10 - cameraY;
                    if (lf.getX() == targetX && lf.getY() == targetY)
                    {
                        bArrived = true;
                    }
                    else
                    {
                        // This closes a third of the gap each frame. A gap of 90 moves 30, then
                        // 20, and so on until the remainder truncates to 0 and snaps.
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
                            bArrived = true;
                        }
                    }
                    if (bArrived)
                    {
                        removeEffectAt(index);
                        // This branch runs only while pendingAction2 is 8 and saveFlagA is false.
                        // Incrementing pendingAction2 to 9 makes it fire at most once.
                        if (!game.saveFlagA && pendingAction2 == 8)
                        {
                            // GameState.points selects the slot being charged.
                            GameState.slotCooldowns[GameState.points] = 100;
                            pendingAction2++;
                        }
                        // Each collected type-15 unit adds 1 to the current slot's cooldown,
                        // capped at 100.
                        if (GameState.slotCooldowns[GameState.points] < 100)
                        {
                            GameState.slotCooldowns[GameState.points]++;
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
            if (!lf.isDisabled)
            {
                if (!lf.isJumping)
                {
                    // damage is reused as the bounce phase: 0 launches, 1 falls, and -1 marks
                    // landing.
                    switch (lf.damage)
                    {
                        case -1:
                        {
                            // A landed pickup gets speedX 8 and isJumping, which ends its bounce.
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
                    // Landing clamps the pickup to startY and sets damage to -1. The next frame
                    // then sets isJumping, which stops this bounce logic.
                    if (lf.posY > lf.startY)
                    {
                        lf.posY = lf.startY;
                        lf.damage = -1;
                    }
                }
            }
            else if (lf.actionId == 0)
            {
                switch (lf.damage)
                {
                    case -1:
                    {
                        lf.speedY = 10;
                        lf.state = 0;
                        lf.moveByDirection();
                        // The pickup rises at speedY 10 until it is more than 4 rows (64 px) above
                        // the ground row, then plays STAGE_1.
                        if (lf.posY < (groundRow - 4) * 16)
                        {
                            lf.setAction(lf.STAGE_1, 1);
                        }
                        break;
                    }

                }
            }
            // The effect is applied before the sprite leaves the list, while its typeId and
            // hitHeight are still read.
            if (!lf.isBusy())
            {
                applyTileEffect(lf);
                // Once its animation ends, the pickup is removed whether or not it is still in the
                // level.
                removeEffectAt(index);
            }
            if (isOutOfBounds(lf))
            {
                removeEffectAt(index);
            }
        }
        // Types 3/4/5/17: enemy AI. Dying enemies switch to ACTION_7; living ones
        // approach and attack the player. Type 17 also has its own special actions.
        if ((((lf.typeId == 3) || (lf.typeId == 4) || (lf.typeId == 5)) || (lf.typeId == 17)) && lf.isAlive && lf.isDying)
        {
            // A dying enemy is held in ACTION_7 and skips all AI below.
            lf.setAction(lf.ACTION_7, -1);

        }
        else
        {
            if ((((lf.typeId == 3) || (lf.typeId == 4) || (lf.typeId == 5)) || (lf.typeId == 17)) && lf.isAlive && !lf.isDying)
            {
                if (lf.typeId == 17)
                {
                    // Type 17 enters ACTION_10 once its energy falls to half or below (maxEnergy
                    // 200 gives 100; 101 gives 50). isReady keeps this from repeating.
                    if (((!lf.isReady) && (lf.energy <= (lf.maxEnergy
                            / 2))) && (lf.actionId != lf.ACTION_10))
                    {
                        lf.setAction(lf.ACTION_10, 1);
                        lf.isReady = true;
                    }
                    if (((((!lf.isLocked) && (getPlayer().isAlive)) && (!lf.isLocked)) && (lf.energy > 0)) && (distance > (lf.attackRange * lf.attackRange)) && (lf.actionId != lf.ACTION_6))
                    {
                        if (checkHazards( lf,  index))
                        {
                            if (getPlayer().isHitBy( lf))
                            {
                                if (!lf.isPaused)
                                {
                                    // only on alternating pairs of frames
                                    if ((GameCanvas.frameTick / 2) % 2 == 0)
                                    {
                                        // Only 5 and 10 act: 5 starts ACTION_8 and 10 starts
                                        // ACTION_9. Other values do nothing this frame.
                                        int number = GraphicsUtil.randomInt(0, 10);
                                        if ((number == 5) || (number == 10))
                                        {
                                            if (lf.sideIndex == 2)
                                            {
                                                lf.facingRight = false;
                                            }
                                            else
                                            {
                                                lf.facingRight = true;
                                            }
                                            // isPaused blocks further rolls until ACTION_8 or
                                            // ACTION_9 finishes and clears it.
                                            lf.isPaused = true;

                                            if (number == 5)
                                            {
                                                lf.setAction(lf.ACTION_8, 1);
                                            }
                                            if (number == 10)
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
                // During these actions no movement logic runs, so the animation can play out.
                if (((((lf.actionId == lf.ACTION_10) || (lf.actionId == lf.ACTION_1)) || (lf.actionId == lf.ACTION_8)) || (lf.actionId == lf.ACTION_9)) || (lf.actionId == lf.ACTION_1))
                {

                }
                else
                {
                    if (lf.isLocked)
                    {
                        if (lf.actionId == lf.ACTION_3)
                        {
                            lf.prevX = 2;
                            // damage counts steps here. At most one step is taken before isJumping
                            // is cleared.
                            if (lf.isJumping)
                            {
                                if (lf.damage < 1)
                                {
                                    lf.damage++;
                                    if (tryMove(lf, index, lf.extraOffset))
                                    {
                                        if (lf.extraOffset == 0)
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
                                lf.extraOffset = 0;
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
                                    // The climb takes up to six steps at speedY attackDelay. The
                                    // descent below subtracts 2 per frame (6, 4, 2, 0), taking
                                    // three frames at twice that speedY.
                                    if (lf.damage < 6)
                                    {
                                        lf.damage++;
                                        lf.speedX = lf.recoverTime;
                                        lf.speedY = lf.attackDelay;
                                        if (tryMove(lf, index, 0))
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
                                    if (lf.damage < 2)
                                    {
                                        lf.damage++;
                                        if (tryMove(lf, index, lf.extraOffset))
                                        {
                                            if (lf.extraOffset == 0)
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
                                        lf.speedX = lf.recoverTime;
                                        lf.speedY = lf.attackDelay * 2;
                                        if (tryMove(lf, index, 0))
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
                                        // The hop overwrote speedX and speedY with recoverTime and
                                        // attackDelay. They are restored before walking resumes.
                                        lf.speedX = lf.moveSpeed;
                                        lf.speedY = lf.jumpSpeed;
                                        if (lf.typeId == 17)
                                        {
                                            // Type 17 rests 5 px below the ground line; other
                                            // types rest on it.
                                            lf.posY = groundRow * 16 + 5;
                                        }
                                        else
                                        {
                                            lf.posY = groundRow * 16;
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
                                        lf.posY = groundRow * 16 + 5;
                                    }
                                    else
                                    {
                                        lf.posY = groundRow * 16;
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
                            if (lf.isHopping)
                            {
                                lf.isHopping = false;

                            }

                            if (lf.typeId == 17)
                            {
                                lf.posY = groundRow * 16 + 5;
                            }
                            else
                            {
                                lf.posY = groundRow * 16;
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
                                    if (distance <= (lf.attackRange * lf.attackRange))
                                    {
                                        if (lf.actionId == lf.ACTION_0)
                                        {
                                            // prevX acts as a movement mode. The switch below
                                            // walks the enemy only while it is 1; 2 keeps it
                                            // standing.
                                            lf.prevX = 2;
                                            if (lf.posX <= getPlayer().posX)
                                            {
                                                lf.facingRight = true;
                                                lf.state = 2;
                                            }
                                            else
                                            {
                                                lf.facingRight = false;
                                                lf.state = 3;
                                            }
                                            lf.setAction(lf.ACTION_1, 1);
                                            setPhase(5);

                                        }
                                    }
                                    else
                                    {
                                        if (lf.actionId != lf.ACTION_6)
                                        {
                                            if (checkHazards( lf,  index))
                                            {
                                                if (lf.posX < getPlayer().posX)
                                                {
                                                    lf.facingRight = false;
                                                    lf.state = 3;
                                                    if (lf.sideIndex == 2)
                                                    {
                                                        lf.setSideIndex(0);
                                                    }
                                                }
                                                else
                                                {
                                                    lf.facingRight = true;
                                                    lf.state = 2;
                                                    if (lf.sideIndex == 0)
                                                    {
                                                        lf.setSideIndex(2);
                                                    }
                                                }
                                                lf.prevX = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (lf.actionId == lf.ACTION_1)
                            {
                                lf.setAction(lf.ACTION_0, -1);
                                lf.prevX = 1;
                            }
                            if (lf.actionId == lf.ACTION_0)
                            {
                                lf.setAction(lf.ACTION_0, -1);
                                lf.prevX = 1;
                            }
                        }
                        if (!lf.isLocked)
                        {
                            // The state set above picks the step direction in checkHazards: 2
                            // moves toward smaller X, 3 toward larger X.
                            switch (lf.prevX)
                            {
                                case 1:

                                {
                                    lf.setAction(lf.ACTION_0, -1);
                                    if (checkHazards( lf,  index))
                                    {
                                        if (lf.state == 2)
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
                                        // When the step is blocked, the enemy turns around and
                                        // returns. This skips the rest of updateSprite for this
                                        // frame.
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

                // Finished actions are handled here. ACTION_4 or ACTION_5 grants rewards and
                // removes the enemy.
                if (!lf.isBusy())
                {
                    if ((lf.actionId == lf.ACTION_4) || (lf.actionId == lf.ACTION_5))
                    {
                        GameState.timer++;
                        // Once the count passes 5000, activate(24) is called again on every later
                        // finished ACTION_4 or ACTION_5.
                        if (GameState.timer > 5000)
                        {
                            GameState.activate(24);
                        }
                        // slots[levelIndex] holds the counted type in [1], the remaining count in
                        // [2] and the done count in [3]. The move stops once [2] reaches 0.
                        if ((messageType== 1 ) && (lf.typeId == slots[levelIndex][1]))
                        {
                            if (slots[levelIndex][2] > 0)
                            {
                                slots[levelIndex][2]--;
                                slots[levelIndex][3]++;
                            }
                        }
                        if (game.saveFlagA)
                        {
                            width++;
                        }

                        // ammo2 counts these deaths only in messageType 4 while chasing is off.
                        if ((messageType == 4) && (!chasing))
                        {

                            ammo2++;
                        }


                        tickCounter(0);
                        for (int i = 0; i < lf.hitKind; i++)
                            spawnUnit(6,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, (byte) 3, -1);
                        // Spawn one to five type-15 units
                        {
                            // This spawns one to five type-15 units, which later fly to the panel
                            // and charge the slot.
                            int effectCount = GraphicsUtil.randomInt(1, 5);
                            for (int i = 0; i < effectCount; i++)
                                spawnUnit(15,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, (byte) 3, -1);
                        }
                        // hitDamage 5 enables these extra drops. A hitStun or hitKnockback of 5
                        // means none; otherwise the value is an index 0..4 into the table.
                        // hitBoxes[0] and hitBoxes[1] give the counts.
                        if (lf.hitDamage == 5)
                        {
                            int effectTypes[] = {8, 9, 10, 11, 12};
                            if (lf.hitStun != 5)
                            {
                                for (int i = 0; i < lf.hitBoxes[0]; i++)
                                    spawnUnit(effectTypes[lf.hitStun],lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, (byte) 3, -1);
                            }
                            if (lf.hitKnockback != 5)
                            {
                                for (int i = 0; i < lf.hitBoxes[1]; i++)
                                    spawnUnit(effectTypes[lf.hitKnockback],lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, (byte) 3, -1);
                            }
                        }
                        boolean canDropItem = false;
                        // Levels are grouped in bands of ten, each with its own dropping
                        // monsterIds. Levels outside 1..50 never drop.
                        if (GameState.level >= 1 && GameState.level <= 10)
                        {
                            if (lf.monsterId == 49)
                            {
                                canDropItem = true;
                            }
                        }
                        else if (GameState.level >= 11 && GameState.level <= 20)
                        {
                            if ((lf.monsterId == 21) || (lf.monsterId == 77))
                            {
                                canDropItem = true;
                            }
                        }
                        else if (GameState.level >= 21 && GameState.level <= 30)
                        {
                            if (((lf.monsterId == 21) || (lf.monsterId == 77)) || (lf.monsterId == 49))
                            {
                                canDropItem = true;
                            }
                        }
                        else if (GameState.level >= 31 && GameState.level <= 40)
                        {
                            if ((((lf.monsterId == 21) || (lf.monsterId == 77)) || (lf.monsterId == 48)) || (lf.monsterId == 61))
                            {
                                canDropItem = true;
                            }
                        }
                        else if (GameState.level >= 41 && GameState.level <= 50)
                        {
                            if (((((lf.monsterId == 21) || (lf.monsterId == 48)) || (lf.monsterId == 61)) || (lf.monsterId == 77)) || (lf.monsterId == 93))
                            {
                                canDropItem = true;
                            }
                        }
                        if (canDropItem)
                        {
                            // hitHeight also picks the item in applyTileEffect (54 + hitHeight),
                            // so hitHeight 3 yields item 57.
                            if (lf.hitHeight > 8)
                            {
                                addEffectToField(14,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, (byte) 3, -1, lf.hitHeight);
                            }
                            else
                            {
                                addEffectToField(13,lf.STAGE_0, lf.posX + (lf.width >> 1) - lf.width / 2, lf.posY, (byte) 3, -1, lf.hitHeight);
                            }
                        }
                        removeEffectAt(index);

                    }

                    if (lf.actionId == lf.ACTION_9)
                    {
                        if (lf.isPaused)
                        {
                            lf.isPaused = false;
                        }

                        // The item is placed 40 px ahead of the enemy in the direction it faces.
                        useItem(enemyTable[GameState.level][1], lf.facingRight ? lf.posX + 40 : lf.posX - 40, false);
                        lf.setAction(lf.ACTION_0, -1);
                    }

                    if (lf.actionId == lf.ACTION_8)
                    {

                        if (lf.isPaused)
                        {
                            lf.isPaused = false;
                        }

                        int count = GraphicsUtil.randomInt(5, 10);
                        for (int i = 0; i < count; i++)
                        {
                            // Each unit starts 40 to 240 px above the top and up to 240 px to
                            // either side of the player. The type-18 branch then makes it fall.
                            spawnUnit(18,GraphicsUtil.randomInt(0, 1), getPlayer().posX + GraphicsUtil.randomInt(-240, 240), -GraphicsUtil.randomInt(40, 240), (byte) 3, -1);

                        }

                        lf.setAction(lf.ACTION_0, -1);

                    }

                    if (lf.actionId == lf.ACTION_10)
                    {
                        // Finishing ACTION_10 resets the enemy's stats before it returns to
                        // ACTION_0.
                        lf.setDefaultStats();
                        lf.setAction(lf.ACTION_0, -1);
                    }

                    if (lf.actionId == lf.ACTION_6)
                    {
                        // Finishing ACTION_6 calls setPhase(3) and returns the enemy to ACTION_0.
                        setPhase(3);
                        lf.setAction(lf.ACTION_0, -1);

                    }

                    if (lf.actionId == lf.ACTION_1)
                    {
                        lf.setAction(lf.ACTION_0, -1);
                        if (!getPlayer().hasValue)
                        {
                            if (lf.posX < getPlayer().posX)
                            {
                                getPlayer().facingRight = false;
                            }
                            if (lf.posX >= getPlayer().posX)
                            {
                                getPlayer().facingRight = true;
                            }
                            // The hit locks the player. rank takes the enemy's attack power and is
                            // subtracted from GameState.maxHealth.
                            getPlayer().isLocked = true;
                            if ((getPlayer().actionId != Fighter.MODE_RUN) && (getPlayer().actionId != Fighter.MODE_SPECIAL))
                            {
                                if (!getPlayer().isHolding)
                                {
                                    if (!isAltMode())
                                    {
                                        getPlayer().setAction(Fighter.MODE_ATTACK, 1);
                                    }
                                    else
                                    {
                                        getPlayer().setAction(Fighter.MODE_DEAD, 1);
                                    }
                                }
                            }
                            getPlayer().rank = lf.attackPower;
                            GameState.maxHealth -= getPlayer().rank;
                        }
                        // While the player is slowed, the enemy takes a fixed 5 energy.
                        if (getPlayer().isSlowed)
                        {
                            lf.rank = 5;
                            lf.addPopup(lf.typeId);
                            lf.energy -= lf.rank;
                        }
                        // Setting prevX to 1 makes the enemy resume walking on the next frame.
                        lf.prevX = 1;
                    }
                }
            }
        }
    }

    // Apply a pickup's effect

    public void applyTileEffect(Fighter lf)
    {
        if (lf.typeId == 6)
        {
            // A type-6 pickup adds 10 to GameState.mode instead of an item.
            GameState.mode += 10;
        }
        if (lf.typeId == 8)
        {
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
            // Types 13 and 14 share item ids from 54 upward, offset by hitHeight.
            GameState.applyPickup(1, 54 + lf.hitHeight, 1);
        }
    }

    public void spawnSprite(int typeId, int iX, int iY, int mapX, int mapY)
    {
        // 设置人物特定参数
        sprites2[typeId].facingRight = getPlayer().facingRight;
        sprites2[typeId].width = mapX  ;
        sprites2[typeId].height = mapY;
        sprites2[typeId].attackPower = GameState.kills;
        sprites2[typeId].poisonDamage = getPlayer().poisonDamage;
        sprites2[typeId].critChance = getPlayer().critChance;
        sprites2[typeId].burnDamage = getPlayer().burnDamage;
        sprites2[typeId].slowAmount = getPlayer().slowAmount;
        sprites2[typeId].stunTime = getPlayer().stunTime;
        sprites2[typeId].durationSeconds = getPlayer().durationSeconds;
        sprites2[typeId].cursePower = getPlayer().cursePower;
        addEffect(typeId, 0, iX, iY, (byte) 3, false, sprites);
        // After adding the sprite, every active sprite is marked as selected, not just the new
        // one.
        for (int i = 0; i < sprites.size(); i++)
            ((Fighter)sprites.elementAt(i)).isSelected = true;

    }

    /**
     * Marks the character as holding, which keeps an enemy hit from changing its action.
     */
    public void markCharacter(Fighter ch)
    {
        ch.isHolding = true;
    }

    // Scroll the camera in a direction when possible; otherwise the player handles the move itself

    public void moveTowardPlayer(int iDir)
    {
        // The camera scrolls only when the player's start point is past the screen centre in that
        // direction. When scrollView reports the level edge, the player moves within the screen
        // bounds instead.
        if (isInView(iDir))
        {
            if (scrollView(iDir, getPlayer().speedX, getPlayer().speedY))
            {
                getPlayer().moveStep(iDir);
            }
            else
            {
                getPlayer().setPhase(iDir,0,0,game.screenWidth, game.screenHeight);
            }

        }
        else
        {
            getPlayer().setPhase(iDir,0,0,game.screenWidth, game.screenHeight);

        }
    }

    // Check if player is in view range for edge scrolling

    private boolean isInView(int iDir)
    {
        int spawnX = getPlayer().startX;
        // The vertical check uses a point 30 px above startY.
        int spawnY = getPlayer().startY - 30;
        int centerX = game.screenWidth / 2;
        int centerY = game.screenHeight / 2;

        if (iDir == 3)        // right
        {
            if (spawnX < centerX)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else if (iDir == 2)   // left
        {
            if (spawnX > centerX)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else if (iDir == 1)   // down
        {
            if (spawnY < centerY)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else if (iDir == 0)   // up
        {
            if (spawnY > centerY)
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        // Direction codes are 0 up, 1 down, 2 left and 3 right. Any other code counts as in view.
        return true;
    }

    // Scroll camera by the player's speed in the given direction

    public boolean scrollView(int iDir, int spX, int spY)
    {
        switch(iDir)
        {
            case 0:   // up
            {
                // The camera offsets are zero or negative. Scrolling up or left moves them back
                // toward 0 and clamps them there.
                if (cameraY < 0)
                {
                    cameraY += spY;
                    if (cameraY > 0)
                    {
                        cameraY = 0;
                    }
                    return true;
                }
            }
                return false;

            case 1:   // down
            {

                // Subtracting spY on both sides leaves cameraY > screenHeight - levelSeed. So this
                // scrolls down only while the camera is above its lowest limit.
                if (cameraY - spY > game.screenHeight - levelSeed - spY)
                {
                    cameraY -= spY;
                    if (cameraY < game.screenHeight - levelSeed)
                    {
                        cameraY = game.screenHeight - levelSeed;
                    }
                    return true;
                }
            }
                return false;

            case 2:   // left
            {
                if (cameraX < 0)
                {
                    cameraX += spX;
                    if (cameraX > 0)
                    {
                        cameraX = 0;
                    }
                    return true;
                }
            }
                return false;

            case 3:   // right
            {
                // This scrolls right only while cameraX > screenWidth - levelWidth. With
                // levelWidth 1000 and screenWidth 240, cameraX stays within [-760, 0]. At -750
                // with spX 20 it is clamped from -770 to -760.
                if (cameraX - spX > game.screenWidth - levelWidth - spX)
                {
                    cameraX -= spX;
                    if (cameraX < game.screenWidth - levelWidth)
                    {
                        cameraX = game.screenWidth - levelWidth;
                    }
                    return true;
                }
            }
                return false;

            default:
                // An unknown direction reports a scroll, so the caller moves the player with
                // moveStep.
                return true;
        }
    }

    public boolean isOutOfBounds(Fighter f)
    {
        int tX = f.posX - (f.width >> 1);
        int tY = f.posY - (f.height >> 1);
        // posX and posY are the sprite centre. The box must lie fully inside [0, levelWidth) by
        // [0, levelSeed): width 32 at posX 10 gives tX -6, which is out.
        if ((tX < 0) || (tY < 0) || (tX + f.width >= levelWidth) || (tY + f.height >= levelSeed))
        {
            return true;
        }
        return false;
    }

    // Predict the fighter's position after a move in its current direction and check it stays on the level;
    // while it does, fire the level's position triggers
    private boolean checkHazards(Fighter fighter, int index)
    {
        // posX and posY are centres, so half the size is subtracted to get the top-left corner
        // before the step is added.
        int predictedX = fighter.posX - (fighter.width >> 1);
        int predictedY = fighter.posY - (fighter.height >> 1);

        switch (fighter.state)
        {
            case 0: predictedY -= fighter.speedY; break;
            case 1: predictedY += fighter.speedY; break;
            case 2: predictedX -= fighter.speedX; break;
            case 3: predictedX += fighter.speedX; break;
        }

        // The predicted box must stay on the level. Otherwise the fighter may not step, and no
        // triggers run.
        if ((predictedX < 0) || (predictedY < 0) || (predictedX + fighter.width >= levelWidth) || (predictedY + fighter.height >= levelSeed))
        {
            return false;
        }

        // These triggers test the player's position, but they run whenever any fighter passes the
        // bounds check.
        if (messageType == 3)
        {
            if (!isChasing)
            {
                if (getPlayer().posX > cameraLimit - 20)
                {
                    // isChasing makes this fire once. pendingAction2 advances from 2 to 3 only
                    // while saveFlagB is false.
                    isChasing = true;
                    if (!game.saveFlagB)
                    {

                        if (pendingAction2 == 2)
                        {
                            pendingAction2 = 3;
                        }

                    }
                    else
                    {
                        setStatusText("获得钥匙");
                    }
                }
            }
        }

        if (messageType == 4)
        {
            if (chasing)
            {
                // heroFrame 0 uses spawn point 0; otherwise the point before heroFrame is used.
                if (getPlayer().posX > config.spawnPoints[(heroFrame == 0 ? 0 : heroFrame - 1)][0])
                {
                    ammo = startY;
                    setStatusText("有僵尸正在靠近");
                    chasing = false;
                }
            }
            if (!doorOpen)
            {
                // The door opens once the player passes spawn point 3. It is never closed here.
                if (getPlayer().posX > config.spawnPoints[3][0])
                {
                    doorOpen = true;
                }
            }
        }

        return true;
    }

    // Predict the fighter's position after a move and check if it collides with any sprites

    public boolean canMove(Fighter lf, int index)
    {
        // The same step prediction as checkHazards, followed by a sprite overlap test.
        int iX = lf.posX - (lf.width >> 1);
        int iY = lf.posY - (lf.height >> 1);

        switch (lf.state)
        {
            case 0: iY -= lf.speedY; break;
            case 1: iY += lf.speedY; break;
            case 2: iX -= lf.speedX; break;
            case 3: iX += lf.speedX; break;
        }

        if ((iX < 0) || (iY < 0) || (iX + lf.width >= levelWidth) || (iY + lf.height >= levelSeed))
        {
            return false;
        }
        else
        {
            boolean bMove = true;
            for (int i = 0; i < sprites.size(); i++)
            {
                Fighter lf2 = (Fighter) sprites.elementAt(i);

                // Dead and off-screen sprites never block.
                if (lf2.isAlive && isOnScreen(lf2))
                {
                    // tileWidth and tileHeight must be nonzero. Only sprites within 20 tiles on
                    // both axes are tested; with 16-px tiles that is 320 px.
                    int iMX = Math.abs(lf2.posX - lf.posX) / tileWidth,
                            iMY = Math.abs(lf2.posY - lf.posY) / tileHeight;

                    if ((i != index) && (iMX < 20) && (iMY < 20))
                    {

                        // Nine points of the moved box are tested: the four corners, the centre
                        // and the four edge midpoints.
                        if (lf2.containsPoint( iX,  iY))
                        {
                            bMove = false;
                        }
                        else if (lf2.containsPoint(iX + lf.width, iY))
                        {
                            bMove = false;
                        }
                        else if (lf2.containsPoint(iX, iY + lf.height))
                        {
                            bMove = false;
                        }
                        else if (lf2.containsPoint(iX + lf.width, iY + lf.height))
                        {
                            bMove = false;
                        }
                        else if (lf2.containsPoint(iX + (lf.width >> 1), iY + (lf.height >> 1)))
                        {
                            bMove = false;
                        }
                        else if (lf2.containsPoint(iX + (lf.width >> 1), iY))
                        {
                            bMove = false;
                        }
                        else if (lf2.containsPoint(iX + (lf.width >> 1), iY + lf.height))
                        {
                            bMove = false;
                        }
                        else if (lf2.containsPoint(iX, iY + (lf.height >> 1)))
                        {
                            bMove = false;
                        }
                        else if (lf2.containsPoint(iX + lf.width, iY + (lf.height >> 1)))
                        {
                            bMove = false;
                        }

                        // The first overlapping sprite ends the scan. The move is refused only
                        // when a type-0 fighter meets a type-3 sprite; any other overlap still
                        // allows it.
                        if (!bMove)
                        {
                            if ((lf.typeId == 0) && (lf2.typeId == 3))
                            {
                                bMove = false;
                            }
                            else
                            {
                                bMove = true;
                            }
                            break;
                        }
                    }
                }
            }

            return bMove;
        }
    }
}
