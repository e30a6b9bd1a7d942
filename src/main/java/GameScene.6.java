import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.sprite.SpriteData;

public class GameScene {
	GameCanvas game;
	public int mode = -1;
	public Image[] uiImages;
	static final byte MODE_NORMAL = 0;
	static final byte DEFAULT_SPEED = 3;
	public int scoreGain;
	public int messageType;
	public int levelIndex;
	public boolean fullScreen;
	public int[][] slots;
	public UiConfig config;
	public SpriteData[] spriteSets;
	public Vector sprites;
	public int centerY;
	public int offsetX;
	public int offsetY;
	public int selectedIndex;
	int tileWidth;
	int tileHeight;
	private int levelX;
	private int levelY;
	public String[] hudLabels;
	int gameState;
	public String[] endingTexts;
	int cursor;
	public boolean drawBorder;
	public boolean selecting;
	public int borderWidth;
	int pendingAction2;
	public Vector items;
	private final int sequenceKey;
	private int[][] keySequences;
	private long startTime;

	/**
	 * Tests one step along state (0 up, 1 down, 2 left, 3 right). isLocked reverses the step, and
	 * direction adds only to horizontal steps. posX and posY are centres, so a width of 24 gives
	 * px = posX - 12.
	 */
	public boolean canMoveTo(Fighter fighter, int index, int direction) {
		int px = fighter.posX - (fighter.width >> 1);
		int py = fighter.posY - (fighter.height >> 1);
		int pw = fighter.width, ph = fighter.height;
		switch (fighter.state) {
		case 0:
			if (fighter.isLocked) {
				py += fighter.speedY;
				break;
			}
			py -= fighter.speedY;
			break;
		case 1:
			if (fighter.isLocked) {
				py -= fighter.speedY;
				break;
			}
			py += fighter.speedY;
			break;
		case 2:
			if (fighter.isLocked) {
				px += (fighter.speedX + direction);
				break;
			}
			px -= fighter.speedX + direction;
			break;
		case 3:
			if (fighter.isLocked) {
				px -= (fighter.speedX + direction);
				break;
			}
			px += (fighter.speedX + direction);
			break;
		}
		// The right and bottom edges must stay strictly inside levelX and levelY.
		if (px < 0 || py < 0 || (px + pw) >= levelX || (py + ph) >= levelY)
			return false;
		if (fighter.typeId == 1 && isOnScreen(fighter) == false) {
			removeEffectAt(index);
		}
		boolean b = true;
		for (int i = 0; i < sprites.size(); ++i) {
			Fighter actor = (Fighter) sprites.elementAt(i);
			if (actor.isAlive == false || isOnScreen(actor) == false)
				continue;
			// These types never block movement. Type 15 is listed here but not in applyAttacks.
			if (actor.typeId != 0 && actor.typeId != 2 && actor.typeId != 6
					&& actor.typeId != 8 && actor.typeId != 9
					&& actor.typeId != 10 && actor.typeId != 11
					&& actor.typeId != 12 && actor.typeId != 15
					&& actor.typeId != 13 && actor.typeId != 14) {
				// Distances are in whole tiles. Actors 20 or more tiles away on either axis are
				// skipped.
				int dx = Math.abs(actor.posX - fighter.posX) / tileWidth;
				int dy = Math.abs(actor.posY - fighter.posY) / tileHeight;
				if (i == index || dx >= 20 || dy >= 20) {
					continue;
				}
				// Overlap is tested both ways. b is recomputed for each actor.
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
							removeEffectAt(i);
							return false;
						}
					}

				}
			}
		}
		return true;
	}

	/**
	 * Uses the same one-step projection as canMoveTo, but without the isLocked reversal or the
	 * extra direction.
	 */
	public void applyAttacks(Fighter fighter, int index) {
		int p1X = fighter.posX - (fighter.width >> 1);
		int p1Y = fighter.posY - (fighter.height >> 1);
		switch (fighter.state) {
		case 0:
			p1Y -= fighter.speedY;
			break;
		case 1:
			p1Y += fighter.speedY;
			break;
		case 2:
			p1X -= fighter.speedX;
			break;
		case 3:
			p1X += fighter.speedX;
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
								|| actor.actionId != Fighter.MODE_DIE)
						&& actor.actionId != Fighter.MODE_DYING
						&& actor.actionId != Fighter.MODE_DEAD) {
					// Only types 3, 4, 5 and 17 reach this check. While their energy is above
					// zero, the only loss here is the slow effect's drain. At zero or below they
					// get a death action and the method returns, so at most one death is started
					// per call.
					if (actor.maxEnergy > 0) {
						// slow effect keeps draining while its timer runs
						if (actor.isSlowed
								&& actor.timers[2] != null
								&& actor.timers[2].getFrame() != actor.timers[2].getLastFrame()) {
							actor.rank = actor.slowAmount;
							actor.addPopup(actor.typeId);
							actor.maxEnergy -= actor.rank;
						}
					} else if (actor.actionId != Fighter.MODE_DIE_BURST
							&& actor.actionId != Fighter.MODE_DIE) {
						// The dying actor is turned to face away from the player's facing.
						if (getPlayer().facingRight)
							actor.facingRight = false;
						else
							actor.facingRight = true;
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
				// The death check above runs before this skip, so an on-screen actor is sent to
				// its death action even when it is this fighter or 20 or more tiles away.
				if (i == index || dx >= 20 || dy >= 20) {
					continue;
				}
				if (actor.overlapsRect(p1X, p1Y, fighter.width, fighter.height)) {
					b = false;
				} else if (fighter.overlapsRect(actor.posX, actor.posY,
						actor.width, actor.height)) {
					b = false;
				} else {
					b = true;
				}
				if (!b) {
					// A type-7 actor with energy takes attackPower, doubled when the roll is 4. At
					// zero energy it is broken with random damage and stun instead.
					if ((fighter.typeId == 16 || fighter.typeId == 1)
							&& actor.typeId == 7) {
						if (actor.maxEnergy > 0) {
							if (GraphicsUtil.randomInt(0, 5) == 4)
								actor.rank = 2 * fighter.attackPower;
							else
								actor.rank = fighter.attackPower;

							actor.maxEnergy -= actor.rank;
						} else {
							actor.hitDamage = GraphicsUtil.randomInt(1, 10);
							actor.hitStun = GraphicsUtil.randomInt(3, 5);
							actor.setAction(Fighter.MODE_BREAK, 1);
						}
						if (fighter.typeId == 1) {
							removeEffectAt(index);
						}
					}
					if ((actor.typeId == 3 || actor.typeId == 4
							|| actor.typeId == 5 || actor.typeId == 17)
							&& actor.isSelected && !actor.isDisabled
							&& (actor.actionId != Fighter.MODE_DIE_BURST
									|| actor.actionId != Fighter.MODE_DIE)
							&& actor.actionId != Fighter.MODE_DYING
							&& actor.actionId != Fighter.MODE_DEAD) {
						if (fighter.typeId == 1 && actor.isSelected
								&& actor.actionId != Fighter.MODE_SHOT_HIT
								&& actor.maxEnergy > 0) {
							// Clearing isSelected stops the same actor from being hit again until
							// it is selected again.
							actor.isSelected = false;
							actor.isJumping = true;
							actor.frameTick = 0;
							actor.extraOffset = fighter.cursePower;

							actor.rank = fighter.attackPower;

							actor.maxEnergy -= actor.rank;
							actor.stopBurning();

							if (fighter.critChance > 0
									&& actor.isStunned == false) {
								actor.isStunned = true;
								actor.copyTimersFrom(fighter);
							}
							// Status effects, knockback and poison apply only if the main hit left
							// energy above zero. The effect is removed in either case.
							if (actor.maxEnergy > 0) {
								if (fighter.slowAmount > 0
										&& actor.isSlowed == false) {
									actor.isSlowed = true;
									actor.copyTimersFrom(fighter);
								}
								if (fighter.burnDamage > 0
										&& actor.isBurning == false) {
									int i2 = 0;
									// Burn sticks only when burnDamage / 10 equals the roll. For
									// example, burnDamage 30 applies burn only when randomInt(0,
									// 5) returns 3.
									if (fighter.burnDamage / 10 == GraphicsUtil
											.randomInt(0, 5)) {
										actor.isBurning = true;
										actor.copyTimersFrom(fighter);
										actor
												.createTimers();
									}
								}
								actor.isLocked = true;
								flipFacing(actor);

								actor.addPopup(actor.typeId);
								if (fighter.poisonDamage > 0) {

									actor.rank = fighter.poisonDamage;
									actor.maxEnergy -= actor.rank;

									actor.addPopup(actor.typeId);
								}
								actor.setAction(Fighter.MODE_SHOT_HIT, 1);
								++actor.combo;
							}

							removeEffectAt(index);
						}

						if (fighter.typeId == 16 && actor.isSelected) {
							actor.isSelected = false;
							actor.isJumping = true;
							actor.extraOffset = fighter.cursePower;
							actor.frameTick = 0;
							if (GraphicsUtil.randomInt(0, 5) == 4)
								actor.rank = 2 * fighter.attackPower;
							else
								actor.rank = fighter.attackPower;

							// The special always doubles the damage, overriding the one-in-six
							// roll.
							if (getPlayer().actionId == Fighter.MODE_SPECIAL)
								actor.rank = 2 * fighter.attackPower;
							// Before the tutorial is saved, tutorial step 7 turns this hit into
							// 2000 damage and moves to the next step. Step 2 gave the spawned
							// type-3 unit 1000 energy, so this one hit always empties it.
							if (!game.saveFlagA
									&& pendingAction2 == 7) {
								actor.rank = 2000;
								pendingAction2++;
							}
							actor.maxEnergy -= actor.rank;
							if (fighter.critChance > 0
									&& actor.isStunned == false) {
								actor.isStunned = true;
								actor.copyTimersFrom(fighter);
							}
							actor.stopBurning();
							// Slow, burn, knockback and poison from this kind of hit apply only
							// while the player is running or using the special.
							if ((getPlayer().actionId == Fighter.MODE_RUN
									|| getPlayer().actionId == Fighter.MODE_SPECIAL)
									&& actor.maxEnergy > 0) {
								if (fighter.slowAmount > 0
										&& actor.isSlowed == false) {
									actor.isSlowed = true;
									actor.copyTimersFrom(fighter);
								}
								if (fighter.burnDamage > 0
										&& actor.isBurning == false) {
									int i2 = 0;
									if (fighter.burnDamage / 10 == GraphicsUtil
											.randomInt(0, 5)) {
										actor.isBurning = true;
										actor.copyTimersFrom(fighter);
										actor.createTimers();
									}
								}
								if (getPlayer().actionId == Fighter.MODE_SPECIAL)
									actor.isDying = true;
								actor.isLocked = true;
								flipFacing(actor);
								actor.addPopup(actor.typeId);
								actor.setAction(Fighter.MODE_HIT_BACK, 1);
								++actor.combo;
								if (fighter.poisonDamage > 0) {
									actor.rank = fighter.poisonDamage;
									actor.maxEnergy -= actor.rank;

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
	 * The player's facing is not changed here, so exactly one of the two branches runs. The actor
	 * ends facing the other way from the player.
	 */
	public void flipFacing(Fighter fighter) {
		if (!getPlayer().facingRight) {
			fighter.state = 3;
			fighter.facingRight = true;
		}
		if (getPlayer().facingRight) {
			fighter.state = 2;
			fighter.facingRight = false;
		}

	}

	public void drawHealthBar(Graphics g, int ownerX, int ownerY,
			Fighter fighter) {
		if (fighter.isAlive) {
			int x = ownerX + fighter.posX - (fighter.width >> 1) + offsetX;
			int y = ownerY + fighter.posY - fighter.height + offsetY;
			int width = 50, height = 5;
			g.setColor(200, 200, 200);
			g.fillRect(x, y, width, height);
			g.setColor(255, 0, 0);
			// The bar width uses GameState values, not the fighter's. For example, 30 of 120 fills
			// 12 of 50 pixels. maxEnergy must be non-zero.
			g.fillRect(x, y, 50 * GameState.maxHealth / GameState.maxEnergy, height);
		}

	}
	public void checkAchievements() {
		int score = 0;
		// The gain is added before the score thresholds below are tested. levelStars needs at
		// least five rows.
		game.score += scoreGain;
		if (selectedIndex == 3)
			GameState.activate(0);
		int i, j = 0, k = 0, n = 0, m = 0, o = 0;
		for (i = 0; i < game.levelStars.length; ++i) {
			for (int col = 0; col < game.levelStars[i].length; col++) {
				if (game.levelStars[i][col] == 3)
					++score;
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
		if (score >= 10)
			GameState.activate(1);
		if (score >= 30)
			GameState.activate(2);
		if (score >= 50)
			GameState.activate(8);
		// A full row of ten starred levels unlocks one achievement. Row 0 unlocks 7 and row 4
		// unlocks 3.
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
		if (scoreGain == 0)
			GameState.activate(9);
		if (game.score >= 10)
			GameState.activate(10);
		if (game.score >= 50)
			GameState.activate(11);
		if (game.score >= 100)
			GameState.activate(12);
		if (game.score >= 1000)
			GameState.activate(13);
		// Integer halving means maxEnergy 45 needs only 22.
		if (GameState.maxHealth >= GameState.maxEnergy / 2)
			GameState.activate(14);
		if (GameState.maxHealth == GameState.maxEnergy)
			GameState.activate(15);
		if (GameState.maxHealth <= 10)
			GameState.activate(16);
		if (GameState.mode >= 100000)
			GameState.activate(26);
	}

	public void checkPendingAction() {
		if (game.saveFlagB == false)
			switch (pendingAction2) {
			case 1:
				showDialog(8, 0);
				break;
			case 3:
				showDialog(9, 0);
				break;

			case 4:
				game.saveFlagB = true;
				break;

			default:
				break;
			}
	}
	private String[] readStringsFromResource(int i, String file) {

		String[] name = null;
		// Class.getResourceAsStream resolves a path without a leading '/' against the package of
		// String. The first i UTF entries are skipped and exactly one is returned. A failed read
		// is printed and leaves that entry null.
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
		return name;
	}
	/**
	 * gameState is set even when dialog mode 3 is already active. That check stops a running
	 * dialog from being restarted.
	 */
	private void showDialog(int i, int targetScene) {
		gameState = targetScene;
		if (mode != 3) {
			endingTexts = null;
			String text = hudLabels[i];
			endingTexts = GraphicsUtil.wrapText(text, GameCanvas.screenWidth - 40);
			GameCanvas.frameTick = 0;
			drawBorder = true;
			selecting = true;
			borderWidth = 0;
			cursor = 0;
			getPlayer().facingRight = true;
			getPlayer().setState((byte) 3);
			if (isAltMode() == false)
				getPlayer().setAction(Fighter.MODE_STAND, -1);
			else
				getPlayer().setAction(Fighter.MODE_HIT, -1);

			loadMode(3);
		}
	}

	public void drawKeyText(Graphics g, String string, int pixel_x, int y,
			boolean isColor) {
		int x = pixel_x;
		for (int i = 0; i < string.length(); i++) {
			if (isColor) {
				// Digits and the two listed characters are drawn red as key names.
				if (string.charAt(i) == '1' || string.charAt(i) == '2'
						|| string.charAt(i) == '4' || string.charAt(i) == '5'
						|| string.charAt(i) == '6' || string.charAt(i) == '0'
						|| string.charAt(i) == '\u5de6'
						|| string.charAt(i) == '\u53f3') {
					g.setColor(16711680);
					GraphicsUtil.drawColoredText(g, String
							.valueOf(string.charAt(i)), x, y, 0,
							16711680, 0);
				} else {
					g.setColor(16777215);
					Fonts.defaultFont.drawChar(g, string.charAt(i), x, y);

				}

			} else {
				g.setColor(16777215);
				Fonts.defaultFont.drawChar(g, string.charAt(i), x, y);
			}
			// Characters above 127 advance a full cell, ASCII characters half a cell.
			if (string.charAt(i) > 127) {
				x += Fonts.defaultFont.charWidth;

			} else
				x += Fonts.defaultFont.charWidth / 2;
		}
	}
	/**
	 * Odd tutorial steps advance only when the matching item id is reported. Step 1 also needs the
	 * player past x = 70.
	 */
	public void checkTutorialStep(int itemId) {
		if (game.saveFlagA == false) {
			if (pendingAction2 == 1 && itemId == 1 && getPlayer().posX > 10 * 7) {
				GameCanvas.clearKeys();
				pendingAction2++;
			}
			if (pendingAction2 == 3 && itemId == 3) {
				GameCanvas.clearKeys();
				pendingAction2++;
			}
			if (pendingAction2 == 5 && itemId == 5) {
				GameCanvas.clearKeys();
				pendingAction2++;
			}
			if (pendingAction2 == 12 && itemId == 12) {
				GameCanvas.clearKeys();
				pendingAction2++;
			}
			if (pendingAction2 == 17 && itemId == 17) {
				GameCanvas.clearKeys();
				pendingAction2++;
			}

		}

	}

	/**
	 * Most even steps open a dialog, and the dialog's close advances pendingAction2. Step 10 waits
	 * for key1, step 11 skips to 15, and step 19 ends the tutorial.
	 */
	public void advanceStep() {
		switch (pendingAction2) {
		case 0:
			showDialog(0, 0);
			break;

		case 2:
			spawnUnit(3, Fighter.MODE_ENTER, 9 * tileWidth, centerY * 16, (byte) 3, 1);
			for (int i = 0; i < sprites.size(); ++i) {
				Fighter sp = (Fighter) sprites.elementAt(i);
				if (sp.typeId == 3)
					sp.maxEnergy = 1000;
			}
			pendingAction2++;
			break;

		case 4:
			showDialog(1, 0);
			break;

		case 6:
			showDialog(2, 0);
			break;

		case 9:
			showDialog(3, 0);
			break;

		case 10:
			if (GameCanvas.key1 == true)
				pendingAction2++;
			else
				GameCanvas.clearKeys();
			break;

		case 11:
			pendingAction2 = 15;
			break;
		case 13:
			showDialog(5, 0);
			break;

		case 16:
			showDialog(6, 0);
			break;

		case 18:
			showDialog(7, 0);
			break;
		case 19:
			game.saveFlagA = true;
			if (game.saveFlagA)
				loadMode(5);
			break;

		default:
			break;
		}
	}

	/**
	 * The border opens or closes by one eighth of the screen width per call. With a width of 240
	 * it grows by 30 per call. When closing, one step takes it below full width, and the next call
	 * switches to mode 2.
	 */
	public void updateBorder() {
		if (selecting) {
			if (borderWidth < GameCanvas.screenWidth)
				borderWidth += GameCanvas.screenWidth / 8;
		} else if (borderWidth >= GameCanvas.screenWidth) {
			borderWidth -= GameCanvas.screenWidth / 8;
		} else {
			loadMode(2);
		}
		if (borderWidth >= GameCanvas.screenWidth)
			advanceText(60);

	}
	private void drawDialog(Graphics g, int x, int y, boolean show_text) {
		if (endingTexts == null) {
			return;
		}
		if (show_text) {
			getPlayer().render(g, x + 20, y + 20);
		}
		game.drawFrame(g, uiImages[0], x, y, GameCanvas.screenWidth,
				80, 3949675, 3);
		int startX = 10, startY = 20;
		g.setColor(16773829);
		if (show_text == false) {
			if (messageType == 1) {
				// The centring leaves room for the 26-pixel item icon drawn after the text.
				startX = (GameCanvas.screenWidth - (GraphicsUtil.getStringWidth(endingTexts[cursor]) + (10 + 16))) / 2;
				int nX = startX + GraphicsUtil.getStringWidth(endingTexts[cursor]);
				int nY = y + startY - 7;
				game.drawPanel(g, uiImages[0],
						nX - 2, nY - 2 , 30, 30, 5355213, 0);
				if (slots[levelIndex][1] == 5)
					g.drawRegion(
							spriteSets[slots[levelIndex][1]].images[2]
									.getImage(), 13, 10, 26, 26,
							0, nX, nY, 0);
				if (slots[levelIndex][1] == 4)
					g.drawRegion(
							spriteSets[slots[levelIndex][1]].images[3]
									.getImage(), 14, 12, 26, 26,
							0, nX, nY, 0);
				if (slots[levelIndex][1] == 17)
					g.drawRegion(
							spriteSets[slots[levelIndex][1]].images[0]
									.getImage(), 81, 180, 26, 26,
							0, nX, nY, 0);
				if (slots[levelIndex][1] == 3)
					g.drawRegion(
							spriteSets[slots[levelIndex][1]].images[2]
									.getImage(), 85, 36, 26, 26,
							0, nX, nY, 0);
			} else
				startX = (GameCanvas.screenWidth - GraphicsUtil.getStringWidth(endingTexts[cursor])) / 2;
		}
		if (cursor < endingTexts.length - 1) {
			drawKeyText(g, endingTexts[cursor], x + startX, y + startY,
					show_text);
			drawKeyText(g, endingTexts[cursor + 1], x + startX,
					y + startY + 2 + GraphicsUtil.getLineHeight(),
					show_text);
		} else
			drawKeyText(g, endingTexts[cursor], x + startX, y + startY,
					show_text);
		config.drawLabeledBadge(g, x + (GameCanvas.screenWidth - 26) / 2, y + 80
				- (10 + 10), "5");

	}

	private void advanceText(int p) {
		int delay = p;
		// The dialog shows two lines per page. On the last page OK or 5 closes it and advances the
		// tutorial step. Otherwise it moves forward two lines.
		if (cursor + 1 >= endingTexts.length - 1) {
			if (!GameCanvas.keyOk
					&& !GameCanvas.key5)
				;
			else {
				GameCanvas.clearKeys();
				GameCanvas.frameTick = 0;
				cursor = 0;
				pendingAction2++;
				selecting = false;
			}
		} else if (!GameCanvas.keyOk
				&& !GameCanvas.key5)
			;
		else {
			GameCanvas.clearKeys();
			GameCanvas.frameTick = 0;
			cursor += 2;
		}
	}
	public void onKeyAction(int keyCode, int actionCode) {

	}
	/**
	 * Game-action codes -1 to -5 become the keypad codes 50, 56, 52, 54 and 53, so either input
	 * matches the same sequence. A gap of more than 500 ms since the last key starts a new buffer.
	 */
	public void recordKey(int i) {
		switch (i) {
		case -1:
		case 50:
			i = 50;
			break;
		case -2:
		case 56:
			i = 56;
			break;
		case -3:
		case 52:
			i = 52;
			break;
		case -4:
		case 54:
			i = 54;
			break;
		case -5:
		case 53:
			i = 53;
			break;
		}
		long ts = System.currentTimeMillis();
		if (ts - startTime > 500)
			items.removeAllElements();
		items.addElement(new Integer(i));
		startTime = ts;
	}

	/**
	 * If the key buffer grows longer than the sequence, it is dropped. A full match clears it. An
	 * equal-length mismatch keeps it until the next key makes it too long.
	 */
	private boolean matchSequence(int sequenceIndex) {
		int[] sequence = keySequences[sequenceIndex];
		if (items.size() > sequence.length) {
			items.removeAllElements();
			return false;
		}

		if (items.size() == sequence.length) {

			Object o = null;
			for (int i = 0; i < sequence.length; ++i) {
				int itemKey = ((Integer) items.elementAt(i)).intValue();
				if (itemKey != sequence[i]) {
					return false;
				}
			}
			items.removeAllElements();
			return true;
		}

		return false;
	}

	private void showTextDialog(String text, int targetScene) {
		gameState = targetScene;
		if (mode != 9) {
			endingTexts = null;
			this.endingTexts = GraphicsUtil.wrapText(text, GameCanvas.screenWidth - 40);

			this.drawBorder = true;
			this.selecting = true;
			this.borderWidth = 0;
			GameCanvas.frameTick = 0;
			this.cursor = 0;
			loadMode(9);
		}
	}
}
