/*
 * Models one on-screen actor: its position, size, speeds, stats, status effects and damage popups,
 * plus the animated Sprite that draws it. setType fills per-type stats, and init, initTimed and
 * initFull build a fresh Sprite, call setType, then place the actor. Each update call advances the
 * sprite, ticks the effect timers and moves the popups. paint draws the actor offset by a caller
 * origin. Movement is either a direction-based step or a ballistic path started by launch and
 * advanced by advanceFall. loadSprite and loadStats read weapon data from GameState.slots and
 * write the combined attack into GameState.playerAttack.
 */
import java.util.Vector;

import app.sprite.Painter;
import app.sprite.Sprite;
import app.sprite.SpriteData;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter {
	/**
	 * setAction passes these values to sprite.setSequence, and setAction compares
	 * sprite.sequenceIndex against MODE_SHOOT, so this first group numbers the sprite's animation
	 * sequences.
	 */
	public static int MODE_STAND = 0;
	public static int MODE_WALK = 1;
	public static int MODE_DEATH = 2;
	public static int MODE_SHOOT = 3;
	public static int MODE_HURT = 4;
	public static int MODE_SWING = 5;
	public static int MODE_CLUB_STAND = 6;
	public static int MODE_CLUB_WALK = 7;
	public static int MODE_CLUB_DEATH = 8;
	public static int MODE_CLUB_HURT = 9;
	public static int MODE_SPECIAL = 11;
	/**
	 * This second group restarts at 1 and reuses values from the group above, so a number alone
	 * does not tell which group it came from.
	 */
	public static int MODE_BREAK = 1;
	public static int MODE_HIT_BACK = 2;
	public static int MODE_SHOT_HIT = 3;
	public static int MODE_DIE_BURST = 4;
	public static int MODE_DIE = 5;
	public static int MODE_ENTER = 6;
	public static int MODE_DYING = 7;

	/**
	 * Each ACTION_n equals n. stopBurning and the burn expiry in updateTimers pass ACTION_0 to
	 * setAction to return to sequence 0.
	 */
	public static int ACTION_0 = 0;
	public static int ACTION_1 = 1;
	public static int ACTION_2 = 2;
	public static int ACTION_3 = 3;
	public static int ACTION_4 = 4;
	public static int ACTION_5 = 5;
	public static int ACTION_6 = 6;
	public static int ACTION_7 = 7;
	public static int ACTION_8 = 8;
	public static int ACTION_9 = 9;
	public static int ACTION_10 = 10;

	public int bonus;
	public boolean isReady;
	/**
	 * Incremented once per live update and reset to 0 once it passes 500, so it cycles through 0
	 * to 500; setAction also resets it when the action changes.
	 */
	public int frameTick; 
	public boolean isSummoning = false;
	/**
	 * Holds one of the DIR_ codes. moveByDirection and isHitBy branch on it, and init writes the
	 * caller's direction here after setType.
	 */
	public byte heading; 
	int timesHit = 0;
	public boolean deathStarted = false;
	/**
	 * Only these four codes move an actor in moveByDirection and moveStep. Any other byte leaves
	 * the position unchanged.
	 */
	static final byte DIR_UP = 0;
	static final byte DIR_DOWN = 1;
	static final byte DIR_LEFT = 2;
	static final byte DIR_RIGHT = 3;
	boolean isDying;
	/**
	 * setType chooses its stats by these codes. An unlisted value reaches the default branch and
	 * keeps every stat it held before, apart from the effect fields reset at the top of setType.
	 */
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;
	public static final int TYPE_15 = 15;
	public static final int TYPE_16 = 16;
	public static final int TYPE_17 = 17;
	public static final int TYPE_18 = 18;
	public static int STAGE_0 = 0;
	public static int STAGE_1 = 1;
	public static int STAGE_2 = 2;
	public static int STAGE_3 = 3;

	public int damage = 0;
	public Sprite sprite;
	public boolean isAlive = false;
	public Painter painter;
	public int movePhase; 
	/**
	 * A second origin that setPosition sets together with posX and posY. stepTowards moves it and
	 * checks it against bounds instead of checking posX and posY.
	 */
	public int startX;
	public int startY;
	public int posX;
	public int posY;
	public int width; 
	public int height; 
	public int speedX; 
	public int speedY; 
	/**
	 * The speed that loadStats and createTimers rebuild speedX from, so any stun or speed change
	 * is recomputed from it rather than piling up on speedX.
	 */
	public int baseSpeedX;
	public int typeId; 
	public int actionId; 
	public boolean facingRight = true;
	public boolean isLocked = false;
	public boolean justHit;
	public boolean isHopping;
	public int actionTimer;
	/**
	 * Passed to sprite.setBaseDelay by the constructor, init, initFull and setAction.
	 */
	public int frameDelay= 80;
	public boolean isBlocking = false;
	public boolean isHolding = false;
	public boolean isPlayer;
	public boolean isHittable = false;
	public boolean isCollected = false;
	public int knockbackPower;
	public int health;
	public int energy;
	public int attackPower;
	public int attackRange;
	public int jumpPower;
	public int walkSpeedX;
	public int walkSpeedY;
	public int hopSpeedY;
	public int hopSpeedX;
	public boolean isJumping = false;
	public int silverDrops;
	public int hitDamage;
	public int hitStun;
	public int hitKnockback; 
	public int gemDrops[] = new int[2];
	public int scrollRoll;
	public int scrollOffset;
	public int targetX;
	public int targetY;
	public int lifeSpan; 
	public boolean isMarked;
	public int lastDamage = 0;
	/**
	 * Extra distance added to every walkBack step on top of speedX.
	 */
	public int knockbackDistance = 0;
	public Image bulletImage;
	public Image digitsImage;
	public boolean isStunned; 
	public int stunBonus;
	public boolean isBurning; 
	public int burnBonus;
	public boolean isCursed;
	public boolean isWeakened;
	public boolean isSlowed;
	public int poisonDamage;
	public int critChance;
	public int burnDamage;
	public int slowAmount;
	public int stunTime;
	public int durationSeconds; 

	/**
	 * updateTimers and createTimers use index 0 for stun, 1 for burn and 2 for slow. loadStats,
	 * which runs only for TYPE_0, fills all five indices with fixed lengths.
	 */
	public CountdownTimer[] timers = new CountdownTimer[5];
	public CountdownTimer expiryTimer = new CountdownTimer(5000);
	/**
	 * Holds GameState2 entries that addPopup appends, updatePopups raises and removes, and
	 * drawDamagePopups draws.
	 */
	public Vector popups = new Vector();
	public int sideIndex;
	public boolean isIdle = false;
	/**
	 * The ballistic state set by launch. Velocities and accelBase are scaled so that
	 * applyFallPhysics divides them by 100000, and fallTicks counts steps since launch.
	 */
	public int angleIndex = 0;
	public int radius = 0;
	public int accelBase = 0;
	public int velocityX;
	public int velocityY;
	public int fallTicks;

	/**
	 * Leaves sprite null and isAlive false. One of the init methods must run before update or
	 * paint can draw this actor.
	 */
	public Fighter() {
	}

	
	
	/**
	 * Effect flags and their values are cleared for every type before the switch. Each case then
	 * sets only some stats, so a reused Fighter keeps any field its new type does not write.
	 */
	public void setType(int type) {
		isAlive = true;
		typeId = type;
		isStunned = false; 
		stunBonus = 0;
		isBurning = false; 
		burnBonus = 0;
		isCursed = false; 
		isWeakened = false; 
		isSlowed = false; 
		poisonDamage = 0; 
		critChance = 0;
		burnDamage = 0;
		slowAmount = 0;
		stunTime = 0;
		durationSeconds = 0;
		switch (type) {
		case TYPE_17:
			isAlive = true;
			isPlayer = true;
			isLocked = false;
			// With GameState.level 4, energy is 4 * 3 + 15 = 27, and health starts equal to it.
			energy = GameState.level * 3 + 15;
			health = energy;
			attackPower = 2;
			bonus = 0;
			width = 58;
			height = 20;
			attackRange = 40;
			jumpPower = 120;
			speedX = 2;
			walkSpeedX = 2;
			baseSpeedX = 2;
			speedY = 2;
			walkSpeedY = 2;
			hopSpeedX = 2;
			hopSpeedY = 8;
			heading = DIR_DOWN;
			break;
		case TYPE_18:
			isAlive = true;
			isPlayer = true;
			isLocked = false;
			energy = GameState.level * 3 + 15;
			health = energy;
			attackPower = 2;
			bonus = 0;
			width = 10;
			height = 20;
			attackRange = 40;
			jumpPower = 120;
			speedX = 2;
			walkSpeedX = 2;
			baseSpeedX = 2;
			speedY = 10;
			walkSpeedY = 10;
			hopSpeedX = 2;
			hopSpeedY = 8;
			heading = DIR_DOWN;
			break;
		// Sets only alive, player flag, size and heading. Speeds and energy stay as they were
		// before the call.
		case TYPE_16:
			isAlive = true;
			isPlayer = true;

			width = 32;
			height = 32;
			heading = DIR_DOWN;
			break;

		// The second width and height pair is the one that stays, so this type ends at 10 by 17,
		// the same as TYPE_6.
		case TYPE_15:
			isAlive = true;
			energy = 10;
			health = 10;
			width = 70;
			height = 113;
			speedX = 5;
			walkSpeedX = 5;
			baseSpeedX = 5;
			speedY = 2;
			walkSpeedY = 2;
			hopSpeedY = 8;
			hopSpeedX = 5;
			width = 10;
			height = 17;
			heading = DIR_DOWN;
			break;
		// These seven types share one stat set, identical to TYPE_6.
		case TYPE_14:
		case TYPE_13:
		case TYPE_8:
		case TYPE_12:
		case TYPE_11:
		case TYPE_10:
		case TYPE_9:
			isAlive = true;
			energy = 10;
			health = 10;
			width = 70;
			height = 113;
			speedX = 5;
			walkSpeedX = 5;
			baseSpeedX = 5;
			speedY = 2;
			walkSpeedY = 2;
			hopSpeedY = 8;
			hopSpeedX = 5;
			width = 10;
			height = 17;
			heading = DIR_DOWN;
			break;
		// baseSpeedX is not set here, so the speedX that loadStats rebuilds for this type uses
		// whatever baseSpeedX held before.
		case TYPE_7:
			isAlive = true;
			energy = 4;
			health = 4;
			width = 70;
			height = 113;
			speedX = 5;
			walkSpeedX = 5;
			speedY = 2;
			walkSpeedY = 2;
			hopSpeedY = 8;
			hopSpeedX = 5;
			width = 80;
			height = 66;
			heading = DIR_DOWN;
			break;
		case TYPE_6:
			isAlive = true;
			energy = 10;
			health = 10;
			width = 70;
			height = 113;
			speedX = 5;
			walkSpeedX = 5;
			baseSpeedX = 5;
			speedY = 2;
			walkSpeedY = 2;
			hopSpeedY = 8;
			hopSpeedX = 5;
			width = 10;
			height = 17;
			heading = DIR_DOWN;
			break;
		case TYPE_3:
			isAlive = true;
			isPlayer = true;
			isLocked = false;
			// Unlike TYPE_17 and TYPE_18, these player types add 1 rather than 15: level 4 gives
			// energy 13.
			energy = GameState.level * 3 + 1;
			health = energy;
			attackPower = 2;
			bonus = 0;
			width = 58;
			height = 20;
			attackRange = 40;
			jumpPower = 120;
			speedX = 3;
			walkSpeedX = 3;
			baseSpeedX = 3;
			speedY = 2;
			walkSpeedY = 2;
			hopSpeedY = 10;
			hopSpeedX = 10;
			heading = DIR_DOWN;
			break;
		case TYPE_4:
			isAlive = true;
			isPlayer = true;
			isLocked = false;
			energy = GameState.level * 3 + 1;
			health = energy;
			attackPower = 2;
			bonus = 0;
			width = 58;
			height = 20;
			attackRange = 40;
			jumpPower = 120;
			speedX = 4;
			walkSpeedX = 4;
			baseSpeedX = 4;
			speedY = 2;
			walkSpeedY = 2;
			hopSpeedY = 8;
			hopSpeedX = 5;
			heading = DIR_DOWN;
			break;
		// Sets no energy, health or attack here. For this type those values come from the weapon
		// slot through loadSprite and loadStats.
		case TYPE_0:
			isAlive = true;
			lastDamage = 0;
			isAlive = true;
			width = 59;
			height = 20;
			speedX = 4;
			baseSpeedX = 4;
			speedY = 10;
			heading = DIR_DOWN;
			break;
		// paint draws bulletImage for this type instead of the sprite, and update skips its sprite
		// and timers.
		case TYPE_1:
			isAlive = true;
			isPlayer = true;
			width = 32;
			height = 32;
			speedX = 8;
			baseSpeedX = 8;
			speedY = 2;
			heading = DIR_DOWN;
			break;
		case TYPE_5:
			isAlive = true;
			isPlayer = true;
			isLocked = false;
			energy = GameState.level * 3 + 1;
			health = energy;
			attackPower = 2;
			bonus = 0;
			width = 58;
			height = 20;
			attackRange = 40;
			jumpPower = 120;
			speedX = 5;
			walkSpeedX = 5;
			baseSpeedX = 5;
			speedY = 2;
			walkSpeedY = 2;
			hopSpeedY = 8;
			hopSpeedX = 5;
			heading = DIR_DOWN;
			break;
		default:
			break;
		}
	}

	/**
	 * Overwrites the movement speeds and attack with flat values, including baseSpeedX, so a later
	 * loadStats rebuilds speedX from 6. hopSpeedY is left unchanged.
	 */
	public void setDefaultStats() {
		speedX = 6;
		walkSpeedX = 6;
		baseSpeedX = 6;
		speedY = 6;
		walkSpeedY = 6;
		hopSpeedX = 6;
		attackPower = 8;
	}

	public void setHeading(byte stateCode) {
		heading = stateCode;
	}

	
	public void update() {
		if (isAlive) {
			// TYPE_16 and TYPE_1 skip the sprite and effect timers. A Fighter built without
			// SpriteData has no sprite and may only be updated as one of these types.
			if (typeId != TYPE_16)
				if (typeId != TYPE_1) {
					sprite.update();
					updateTimers();
				}
			frameTick++;
			if (frameTick > 500)
				frameTick = 0;
			// Popups keep rising even for the types that skip the sprite and timers above.
			updatePopups();
		}
	}

	/**
	 * The heading recorded is the opposite side word to the facing: facing right moves posX up by
	 * speedX and stores DIR_LEFT, the same mapping updateDirection uses.
	 */
	public void walkForward() {
		if (!facingRight) {
			heading = DIR_RIGHT;
			posX -= speedX;
		} else {
			heading = DIR_LEFT;
			posX += speedX;
		}
	}
	/**
	 * Moves against the facing by speedX plus knockbackDistance: facing right with speedX 4 and
	 * knockbackDistance 6 moves posX down by 10.
	 */
	public void walkBack() {
		if (!facingRight) {
			heading = DIR_LEFT;
			posX = posX + speedX + knockbackDistance;
		} else {
			heading = DIR_RIGHT;
			posX = posX - speedX - knockbackDistance;
		}
	}

	/**
	 * Draws at the given point without adding posX and posY and without the alive check. It needs
	 * painter to exist, which paint creates on its first call.
	 */
	public void render(Graphics g, int x, int y) {
		sprite.drawAt(painter, x, y);
		
	}

	/**
	 * x and y are an origin offset; the actor's own position is added to them before drawing.
	 */
	public void paint(Graphics g, int x, int y) {
		if (isAlive) {
			x += posX;
			y += posY;
			// The painter is built once from the first Graphics passed in and reused on every
			// later call.
			if (painter == null)
				painter = new Painter(g, GameCanvas.screenWidth,
						GameCanvas.screenHeight);
			switch (typeId) {
				case TYPE_1:
				case TYPE_16:
					// TYPE_16 shares this branch but draws nothing.
					if (typeId == TYPE_1) {
						int offsetX = 0;
						// The bullet is shifted 5 pixels from the actor when slot 1's damage is 1,
						// otherwise 15. When facing left it is mirrored with transform 2 and
						// shifted the other way.
						if (GameState.slots[1].damage == 1)
							offsetX = 5;
						else
							offsetX = 15;
						if (facingRight)
							g.drawRegion(bulletImage, 0, 0,
								bulletImage.getWidth(), bulletImage.getHeight(),
								0, x + offsetX, y - 35, 0);
						else
							g.drawRegion(bulletImage, 0, 0,
									bulletImage.getWidth(),
									bulletImage.getHeight(), 2, x - offsetX, y - 35, 0);
					}
					break;
				default:
					// Type 15 gets a coloured marker drawn before its sprite
					if (typeId == TYPE_15) {
						int markerColors[][] = { { 32768, 65280 },
								{ 255, 65535 }, { 16711705, 16741363 },
								{ 8404992, 12170496 },
								{ 16777185, 16777011 } };
						// GameState.selectedCharm must be 0 to 4 to index this table.
						GraphicsUtil.fillGradientRect(g, x + 2 - 8, y + 7 - 20, 10, 10, markerColors[GameState.selectedCharm][0], markerColors[GameState.selectedCharm][1]);
					}
					sprite.drawAt(painter, x, y);
					// Popups start 40 pixels above the actor's top, taking posY plus the origin as
					// the bottom edge.
					drawDamagePopups(g, x, y - height - 40, digitsImage);
					break;
			}
		}
	}

	public boolean isHitBy(Fighter other) {
		// Only a target heading of DIR_LEFT or DIR_RIGHT can register a hit; any other heading
		// returns false. The horizontal window is shifted by fixed offsets, while the vertical test
		// is a plain overlap of centred boxes.
		if (other.heading == DIR_LEFT) {
			// With other at posX 300, width 10 and heading DIR_LEFT, this box must start left of
			// 165 and end right of 175 to count.
			if ((posX - width / 2 < other.posX
					- other.width / 2 + other.width - 140)
					&& (posX - width / 2 + width > other.posX
							- other.width / 2 - 120)
					&& (posY - height / 2 < other.posY
							- other.height / 2 + other.height)
					&& (posY - height / 2 + height > other.posY
							- other.height / 2))
				return true;
		} else if (other.heading == DIR_RIGHT)
			if (posX - width / 2 < other.posX - other.width / 2 + other.width
					+ 85
					&& posX - width / 2 + width > other.posX
							- other.width / 2 + 185
					&& posY - height / 2 < other.posY
							- other.height / 2 + other.height
					&& posY - height / 2 + height > other.posY
							- other.height / 2)
				return true;
		return false;
	}

	/**
	 * Each popup is drawn as a minus sign and its damage, raised by its current rise. The
	 * digitsImage parameter hides the field of the same name.
	 */
	public void drawDamagePopups(Graphics g, int x, int y, Image digitsImage) {
		if (popups.size() > 0)
			for (int i = 0; i < popups.size(); i++) {
				GameState2 data = (GameState2) popups.elementAt(i);
				GraphicsUtil.drawDigits(g, digitsImage, "-" + data.damage, x, y
						- data.rise);
			}
	}

	/**
	 * Takes effect strengths from other for each flag already set on this actor. Stun comes from
	 * other.critChance divided by 10, so 30 gives stunTime 3. Each active flag copies the same
	 * other.durationSeconds, which createTimers later turns into timer lengths.
	 */
	public void copyTimersFrom(Fighter other) {
		if (isStunned) {
			stunTime = 0;
			durationSeconds = 0;
			stunTime = other.critChance / 10;
			durationSeconds = other.durationSeconds;
		}
		if (isBurning) {
			burnDamage = 0;
			durationSeconds = 0;
			burnDamage = other.burnDamage / 10;
			durationSeconds = other.durationSeconds;
		}
		if (isSlowed) {
			durationSeconds = 0;
			slowAmount = 0;
			slowAmount = other.slowAmount;
			durationSeconds = other.durationSeconds;
		}
	}

	/**
	 * Does nothing unless a burn timer exists. Otherwise it performs the same reset as the burn
	 * expiry in updateTimers, including clearing stunTime.
	 */
	public void stopBurning() {
		if (isBurning && timers[1] != null) {
			stunTime = 0;
			durationSeconds = 0;
			burnDamage = 0;
			isBurning = false;
			timers[1] = null;
			setAction(ACTION_0, -1);
		}
	}

	/**
	 * TYPE_0 is skipped, so the timers that loadStats creates for it are not ticked here.
	 */
	public void updateTimers() {
		if (typeId != TYPE_0) {
			if (isStunned && timers[0] != null) {
				timers[0].tick();
				if (timers[0].remainingSeconds() == 0) {
					stunTime = 0;
					durationSeconds = 0;
					// createTimers runs while isStunned is still true and stunTime is already 0,
					// so it restores speedX to baseSpeedX. Clearing the flag first would leave the
					// stun speed in place.
					createTimers();
					isStunned = false;
					timers[0] = null;
				}
			}
			if (isBurning && timers[1] != null) {
				timers[1].tick();
				if (timers[1].remainingSeconds() == 0) {
					stunTime = 0;
					durationSeconds = 0;
					burnDamage = 0;
					isBurning = false;
					timers[1] = null;
					setAction(ACTION_0, -1);
				}
			}
			if (isSlowed && timers[2] != null) {
				timers[2].tick();
				if (timers[2].remainingSeconds() == 0) {
					isSlowed = false;
					durationSeconds = 0;
					slowAmount = 0;
					timers[2] = null;
				}
			}
		}
	}
	/**
	 * Existing timers are kept, so setting the same effect again does not extend it. Each new
	 * timer lasts durationSeconds * 1000 milliseconds.
	 */
	public void createTimers() {
		if (isStunned) {
			if (timers[0] == null) {
				timers[0] = new CountdownTimer(durationSeconds * 1000);
			}
			// Recomputed on every call while stunned: baseSpeedX 5 with stunTime 2 gives speedX 3.
			speedX = baseSpeedX - stunTime;
		}
		if (isBurning && timers[1] == null)
			timers[1] = new CountdownTimer(durationSeconds * 1000);
		if (isSlowed && timers[2] == null)
			timers[2] = new CountdownTimer(durationSeconds * 1000);
	}

	public void loadStats() {
		if (typeId == TYPE_0) {
			// Reset to 0 before the slot value is added, so repeated calls do not accumulate.
			attackPower = 0;
			// The club selects slot 0, otherwise slot 1, matching the image slot chosen in
			// loadSprite.
			if (GameState.clubSelected) {
				// Integer division: a slot speed of 25 gives stunTime 2.
				stunTime = GameState.slots[0].speed / 10;
				attackPower += GameState.slots[0].attackPower;
				poisonDamage = GameState.slots[0].poisonDamage;
				critChance = GameState.slots[0].critChance;
				burnDamage = GameState.slots[0].elseValue;
				durationSeconds = GameState.slots[0].durationSeconds;
				slowAmount = GameState.slots[0].slowAmount;
				knockbackPower = GameState.slots[0].knockbackPower;
			} else {
				stunTime = GameState.slots[1].speed / 10;
				attackPower += GameState.slots[1].attackPower;
				poisonDamage = GameState.slots[1].poisonDamage;
				critChance = GameState.slots[1].critChance;
				burnDamage = GameState.slots[1].elseValue;
				durationSeconds = GameState.slots[1].durationSeconds;
				slowAmount = GameState.slots[1].slowAmount;
				knockbackPower = GameState.slots[1].knockbackPower;
			}
			// TYPE_0's own effect timers use fixed lengths of 30 or 20 seconds rather than
			// durationSeconds.
			if (isStunned) {
				if (timers[0] == null)
					timers[0] = new CountdownTimer(30000);
				stunBonus = 5;
			} else
				stunBonus = 0;
			if (isBurning) {
				if (timers[1] == null)
					timers[1] = new CountdownTimer(30000);
				burnBonus = 5;
			} else
				burnBonus = 0;
			if (isCursed)
				if (timers[2] == null)
					timers[2] = new CountdownTimer(20000);
			if (isWeakened)
				if (timers[3] == null) {
					timers[3] = new CountdownTimer(20000);
				}
			if (isSlowed)
				if (timers[4] == null) {
					timers[4] = new CountdownTimer(30000);
				}
		}
		// This runs for every type. For types other than TYPE_0, it uses whatever stunTime and
		// stunBonus were left. With baseSpeedX 4, speed 30 (stunTime 3) and a stun active (bonus
		// 5), speedX is 12.
		speedX = baseSpeedX + stunTime + stunBonus;
		// With attackBonus 3, attackPower 7 and an active burn giving burnBonus 5, playerAttack
		// becomes 15.
		GameState.playerAttack = GameState.attackBonus
		+ attackPower
		+ burnBonus;
	}

	/**
	 * Each update raises the popup at index i by 2 + 2 * i, so the second popup rises 4 pixels per
	 * update. A popup is removed on the update where its rise is no longer below elseValue.
	 */
	private void updatePopups() {
		if (popups.size() > 0)
			for (int i = 0; i < popups.size(); i++) {
				GameState2 data = (GameState2) popups.elementAt(i);

				if (data.rise < data.elseValue) {
					data.rise += 2 + i * 2;
				} else {
					popups.removeElementAt(i);
				}
			}
	}
	/**
	 * Adds a damage popup of the given kind.
	 * 
	 */
	public void addPopup(int value) {
		GameState2 data = new GameState2();
		data.copyFrom(data);
		data.count = value;
		// With lastDamage 2, the shown value is 20 plus the random part.
		data.damage = lastDamage * 10 + GraphicsUtil.randomInt(0, 10);
		// The count is compared against TYPE_17 to choose the height: such popups start at 60 and
		// stop at 90, others start at 20 and stop at 50, so both travel 30 pixels.
		if (data.count == TYPE_17) {
			data.elseValue = 90;
			data.rise = 60;
		} else {
			data.rise = 20;
			data.elseValue = 50;
		}
		popups.addElement(data);
	}

	/**
	 * Delegates to the sprite, so it needs a Fighter built with SpriteData.
	 */
	public int getFrameIndex() {
		return sprite.getFrameIndex();
	}

	public int getFrameCount() {
		return sprite.getFrameCount();
	}

	/**
	 * Places the sprite and its step origin at the given point.
	 * 
	 * @param posX
	 *            the horizontal position
	 * @param posY
	 *            the vertical position
	 */
	public void setPosition(int posX, int posY) {

		this.posX = posX;
		this.startX = posX;
		this.posY = posY;
		this.startY = posY;

	}

	/**
	 * Treats posX as the horizontal centre: width 58 at posX 100 gives 71.
	 */
	public int getLeft() {
		return posX - (width >> 1);
	}

	/**
	 * Treats posY as the bottom edge, unlike containsPoint and overlaps, which centre the box on
	 * posY.
	 */
	public int getTop() {
		return posY - height;
	}

	public int getX() {
		return posX;
	}

	public void setX(int x) {
		this.posX = x;
	}

	public int getY() {
		return posY;
	}

	public void setY(int y) {
		this.posY = y;
	}

	public void translate(int x, int y) {
		posX += x;
		posY += y;
	}
	/**
	 * The startX and startY parameters are the left and top bounds, and endX and endY are the
	 * right and bottom bounds. The tracked origin is checked before it moves, so it can pass a
	 * bound by up to one step: at 98 with endX 100 and speedX 4, it steps to 102 and then stops.
	 */
	public void stepTowards(int direction, int startX, int startY, int endX,
			int endY) {
		switch (direction) {

			case DIR_LEFT:
				if (this.startX > startX) {
					this.startX -= this.speedX;
					moveStep(direction);
				}
				break;
			case DIR_RIGHT:
				if (this.startX < endX) {
					this.startX += this.speedX;
					moveStep(direction);
				}
				break;
			case DIR_UP:
				if (this.startY > startY) {
					this.startY -= this.speedY;
					moveStep(direction);
				}
				break;
			case DIR_DOWN:
				if (this.startY < endY) {
					this.startY += this.speedY;
					moveStep(direction);
				}
				break;
		}
	}

	/**
	 * One unbounded step along a DIR_ code; stepTowards calls it so posX and posY follow the
	 * tracked origin.
	 */
	public void moveStep(int direction) {
		switch (direction) {
			case DIR_UP:
				posY -= speedY;
				break;
			case DIR_DOWN:
				posY += speedY;
				break;
			case DIR_LEFT:
				posX -= speedX;
				break;
			case DIR_RIGHT:
				posX += speedX;
				break;
		}

	}

	/**
	 * The value also goes to the sprite's setDirection; setAction uses 0 for facing right and 2
	 * for facing left.
	 */
	public void setSideIndex(int value) {
		sideIndex = value;
		sprite.setDirection(value);
	}

	public void setAction(int action, int restart) {
		// When the sprite is idle it is set to play with endless repeats, even if the requested
		// action is the same as the current one.
		if (!isBusy() && !sprite.playing) {
			// The shoot sequence is left and the hold is dropped only when the sprite is idle.
			if (typeId == Fighter.TYPE_0
					&& sprite.sequenceIndex == MODE_SHOOT) {
				sprite.sequenceIndex = MODE_STAND;
				if (isHolding) {
					isHolding = false;
				}
			}
			sprite.playing = true;
			sprite.repeatCount = -1;
		}
		// Asking for the current action again does not restart its frames.
		if (actionId != action) {
			actionId = action;
				// Set the requested action as the current actionId.
			if (typeId == TYPE_0) {
				// The sprite offset follows frameDelay: 60 while swinging, 80 otherwise.
				if (action == Fighter.MODE_SWING)
					frameDelay = 60;
				else
					frameDelay = 80;
			}
			if (facingRight)
				setSideIndex(0);
			else
				setSideIndex(2);

			sprite.setSequence(action);
			sprite.setBaseDelay(frameDelay);
			// restart 1 stops the sprite before start; any other value sets endless repeats
			// instead.
			if (restart == 1) {
				sprite.stop();
			} else
				sprite.setRepeatCount(-1);
			sprite.start();
			frameTick = 0;
		}
	}

	/**
	 * Reports only the sprite's playing state; setAction also checks the playing field directly.
	 */
	public boolean isBusy() {
		return sprite.isPlaying();
	}

	/**
	 * Horizontally this matches walkBack without knockbackDistance, with a speedY step up. hopDown
	 * below makes the same move but steps speedY down.
	 */
	public void hopUp() {
		if (facingRight) {
			heading = DIR_RIGHT;
			posX -= speedX;
			posY -= speedY;
		} else {
			heading = DIR_LEFT;
			posX += speedX;
			posY -= speedY;
		}
	}

	/**
	 * Applies the same heading mapping as walkForward without moving.
	 */
	public void updateDirection() {
		if (facingRight) {
			heading = DIR_LEFT;
			return;
		}
		if (!facingRight) {
			heading = DIR_RIGHT;
			return;
		}
	}
	public void hopDown() {
		if (facingRight) {
			heading = DIR_RIGHT;
			posX -= speedX;
			posY += speedY;
		} else {
			heading = DIR_LEFT;
			posX += speedX;
			posY += speedY;
		}
	}

	/**
	 * Uses a box centred on the position with inclusive edges: width 10 at posX 50 accepts x from
	 * 45 to 55.
	 */
	public boolean containsPoint(int x, int y) {

		if (isAlive) {
			if (x >= posX - (width >> 1) && y >= posY - (height >> 1)
					&& x <= posX + (width >> 1) && y <= posY + (height >> 1))
				return true;
			return false;
		} else {
			// an inactive fighter reports every point as inside
			return true;
		}
	}

	/**
	 * Treats posX and posY as the top-left corner, and edges that only touch still count as
	 * overlap.
	 */
	public boolean overlapsRect(int x, int y, int width, int height) {
		return posX <= x + width && posX + this.width >= x
				&& posY <= y + height && posY + this.height >= y;
	}

	/**
	 * Uses centred boxes with strict comparisons, so boxes that only touch do not overlap. Halves
	 * use integer division.
	 */
	public boolean overlaps(Fighter colSprite) {

		return posX - width / 2 < colSprite.posX - colSprite.width / 2
				+ colSprite.width
				&& posX - width / 2 + width > colSprite.posX
				- colSprite.width / 2
				&& posY - height / 2 < colSprite.posY - colSprite.height / 2
				+ colSprite.height && posY - height / 2 + height > colSprite.posY
				- colSprite.height / 2;
	}

	/**
	 * Resets fallTicks so the path is measured from this call. The velocity components are
	 * GraphicsUtil's cos and sin results times force, which applyFallPhysics scales down by
	 * 100000.
	 */
	public void launch(int angle, int force, int gravityIndex) {
		fallTicks = 0;
		angleIndex = angle * 3;
		radius = force;
		accelBase = gravityIndex * 100000;
		velocityX = GraphicsUtil.cos(angleIndex) * radius;
		velocityY = GraphicsUtil.sin(angleIndex) * radius;
	}

	/**
	 * fallTicks is incremented before the physics step, so the first step uses tick 1.
	 */
	public void advanceFall() {
		fallTicks++;
		applyFallPhysics();
	}

	/**
	 * Each call adds a displacement that grows with fallTicks onto the current position. With
	 * velocityX 0 and gravityIndex 1, tick 3 moves posX by 3.
	 */
	public void applyFallPhysics() {
		posX += (velocityX + accelBase) * fallTicks / 100000;
		int gravityComponent = 400000 * fallTicks;
		// With velocityY 0 the extra term is 0; at tick 2, vertical is -400000, so posY grows by
		// 4, downward on screen.
		if (velocityY == 0) {
			gravityComponent = 0;
		} else if (velocityY < 0) {
			// Upward launches with a negative velocityY use a smaller per-tick term than downward
			// ones.
			gravityComponent = 280000 * fallTicks;
		}
		int vertical = velocityY * fallTicks - 100000 * fallTicks * fallTicks
				+ gravityComponent;
		posY += (0 - vertical) / 100000;
	}

	/**
	 * The sprite starts at sequence 0 before setType runs, and the actor is placed at the origin.
	 */
	public Fighter(int type, SpriteData data) {
		sprite = new Sprite(data);
		sprite.setPosition(0, 0);
		sprite.setSequence(0);
		sprite.setBaseDelay(frameDelay);
		sprite.setRepeatCount(-1);
		sprite.start();
		setType(type);
		setPosition(0, 0);
	}

	public Fighter(int type) {
		setType(type);
		setPosition(0, 0);
	}

	/**
	 * setType runs first and the copied size and stats are written after it, so they replace the
	 * type defaults. No sprite is created here, and bulletImage is the image paint draws for
	 * TYPE_1.
	 */
	public void copyFrom(Fighter source, int x, int y, Image image) {
		facingRight = source.facingRight;
		setType(source.typeId);
		setPosition(x, y);
		width = source.width;
		height = source.height;
		attackPower = source.attackPower;
		poisonDamage = source.poisonDamage;
		critChance = source.critChance;
		burnDamage = source.burnDamage;
		slowAmount = source.slowAmount;
		stunTime = source.stunTime;
		durationSeconds = source.durationSeconds;
		knockbackPower = source.knockbackPower;
		bulletImage = image;

	}

	public void loadSprite() {
		// The slingshot branch loads slot 1 into image index 1 and drops index 2; the club
		// branch does the reverse. loadStats must follow so stats come from the same slot.
		if (!GameState.clubSelected) {
			// The image path is "/spx/" followed by the slot's imageName and ".png".
			sprite.data
					.setImageFromPath(
							"/spx/"
									+ GameState.slots[1].imageName
									+ ".png",
							1);
			sprite.data.images[2] = null;
		} else {
			sprite.data
					.setImageFromPath(
							"/spx/"
									+ GameState.slots[0].imageName
									+ ".png",
									2);
			sprite.data.images[1] = null;
		}
		loadStats();
	}

	/**
	 * Steps along heading; a heading outside the four DIR_ codes leaves the position unchanged.
	 */
	public void moveByDirection() {
		switch (heading) {
			case DIR_UP:
				posY -= speedY;
				break;
			case DIR_DOWN:
				posY += speedY;
				break;
			case DIR_LEFT:
				posX -= speedX;
				break;
			case DIR_RIGHT:
				posX += speedX;
				break;
		}
	}

	/**
	 * Replaces any earlier sprite, so a pooled Fighter can be reused. actionId is set to match so
	 * the next setAction with the same action does not restart it.
	 */
	public void init(int type, SpriteData data, int action,
			int x, int y, byte direction) {
		sprite = new Sprite(data);
		sprite.setPosition(0, 0);
		sprite.setSequence(action);
		sprite.setBaseDelay(frameDelay);
		sprite.setRepeatCount(-1);
		sprite.start();
		isAlive = true;
		setType(type);
		setPosition(x, y);
		actionId = action;
		// The direction must be set after setType, because most types reset heading to DIR_DOWN
		// there.
		heading = direction;
	}

	public void initTimed(int type, SpriteData data, int action,
			int x, int y, byte direction, int repeatCount, int duration) {
		sprite = new Sprite(data);
		sprite.setPosition(0, 0);
		sprite.setSequence(action);
		// Unlike init, the sprite offset here comes from duration rather than frameDelay.
		sprite.setBaseDelay(duration);
		sprite.setRepeatCount(repeatCount);
		sprite.start();
		isAlive = true;
		setType(type);
		setPosition(x, y);
		actionId = action;
		heading = direction;
	}

	/**
	 * Stores the drop parameters: gemRoll goes into hitDamage, gemTypeA into hitStun and gemTypeB
	 * into hitKnockback, while the two gem drop counts fill gemDrops.
	 */
	public void initFull(int type, SpriteData data, int action,
			int x, int y, byte direction, int repeatCount, int silverDrops,
			int gemRoll, int gemTypeA, int gemTypeB, int gemDropsA, int gemDropsB, int scrollRoll,
			int scrollOffset, Image digitsImage) {
		sprite = new Sprite(data);
		sprite.setPosition(0, 0);
		sprite.setSequence(action);
		sprite.setBaseDelay(frameDelay);
		sprite.setRepeatCount(repeatCount);
		sprite.start();
		this.silverDrops = silverDrops;
		hitDamage = gemRoll;
		hitStun = gemTypeA;
		hitKnockback = gemTypeB;
		gemDrops[0] = gemDropsA;
		gemDrops[1] = gemDropsB;
		this.scrollRoll = scrollRoll;
		this.scrollOffset = scrollOffset;
		isAlive = true;
		setType(type);
		setPosition(x, y);
		actionId = action;
		heading = direction;
		this.digitsImage = digitsImage;
	}
}
