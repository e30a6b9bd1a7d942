import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gameplay scene: updates the level, resolves hits on the hero and draws
 * the scene, the reward menu and the stage clear screen.
 */
public class GameScene
{
	GameCanvas game;
	/**
	 * paint draws nothing from the switch until this is set to 0 or 1.
	 */
	private int currentIndex = -1;
	public int mode = -1;
	public Image[] uiImages;
	static final byte MAX_RATING = 3;
	public int bonusCount;
	public int flashOffset;
	public boolean flashing;
	public int flashTimer;
	public Image overlayImage;
	public Image frameImage;
	public boolean alerted;
	public int stageId;
	public int messageType;
	public int finalValue;
	public int startY;
	public int ammo;
	public int ammo2;
	public int heroFrame;
	public int levelIndex;
	public boolean chasing;
	public boolean canMove;
	public boolean doorOpen;
	public int[][] slots;
	int slotAmmo;
	public LevelData levelData;
	public Vector sprites;
	public Vector effects;
	int areaLevel;
	int pendingAction;
	public GameTimer animator;
	public GameTimer spawnTimer;
	public boolean active;
	public int gridSelection;
	int[][] rowOffsets;
	public int fadeOffset;
	public int cursorIndex;
	int layer;
	public int[][] frameTable;
	public boolean isDead;
	public boolean dialogOpen;
	public String statusText;
	int tileWidth;
	int tileHeight;
	private int currentValue;
	public int frameCounter;
	public boolean drawBorder;
	public int Width;
	private final int settingValue;
	
	/**
	 * Regulates everything that happens within the gameplay scene.
	 */
	public void update()
	{
		if (game.saveFlagA)
		{
			if (active)
			{
				animator.tick();
				if (messageType == 4)
				{
					if (heroFrame == 0)
						currentValue = levelData.spawnPoints[heroFrame][0];
					spawnTimer.updateElapsed();
					// This is true for every update while the elapsed count is a multiple of 5,
					// second 0 included, so spawning repeats until the count moves on.
					// pendingAction is only cleared in the other seconds.
					if (spawnTimer.elapsedSeconds() % 5 == 0)
					{
						if (ammo != 0)
							spawnRandomUnit();
					}
					else
					{
						if (pendingAction == 1)
						{
							pendingAction = 0;
							if (GameState.level >= 5)
								areaLevel = 2;
							else
								areaLevel = 1;
						}
					}
					// Mode 4 ends when ammo is used up, the door is open and no threats are left.
					if (ammo == 0 && doorOpen)
					{
						if (noActiveThreats())
						{
							// The rating is 3 at full health, 2 at half or more, and 1 otherwise.
							// The half is integer division, so with maxEnergy 7 a health of 3
							// already earns 2. gridSelection keeps this rating and caps how many
							// icons updateTransition lets fly in.
							if (GameState.maxHealth == GameState.maxEnergy)
							{
								game.unlockLevel(3);
								gridSelection = 3;
							}
							else if (GameState.maxHealth >= GameState.maxEnergy / 2)
							{
								game.unlockLevel(2);
								gridSelection = 2;
							}
							else
							{
								game.unlockLevel(1);
								gridSelection = 1;
							}
							resetAfterLevel();
							loadMode(6);
						}
					}
				}
				else if (messageType == 3)
				{
					// Mode 3 spawns only until alerted. After that, it ends as soon as the player
					// is alive.
					if (!alerted)
					{
						spawnTimer.updateElapsed();
						if (spawnTimer.elapsedSeconds() % 5 == 0)
							spawnRandomUnit();
						else
						{
							if (pendingAction == 1)
							{
								pendingAction = 0;
								if (GameState.level >= 5)
									areaLevel = 2;
								else
									areaLevel = 1;
							}
						}
					}
					else
					{
						if (getPlayer().isAlive)
						{
							if (GameState.maxHealth == GameState.maxEnergy)
							{
								game.unlockLevel(3);
								gridSelection = 3;
							}
							else if (GameState.maxHealth >= GameState.maxEnergy / 2)
							{
								game.unlockLevel(2);
								gridSelection = 2;
							}
							else
							{
								game.unlockLevel(1);
								gridSelection = 1;
							}
							resetAfterLevel();
							loadMode(6);
						}
					}
				}
				else if (messageType == 2)
				{
					if (animator.remainingSeconds() % 5 == 0)
						spawnRandomUnit();
					else
					{
						if (pendingAction == 1)
						{
							pendingAction = 0;
							if (GameState.level >= 5)
								areaLevel = 2;
							else
								areaLevel = 1;
						}
					}
					// Mode 2 ends when the animator countdown reaches 0.
					if (animator.remainingSeconds() == 0)
					{
						if (GameState.maxHealth == GameState.maxEnergy)
						{
							game.unlockLevel(3);
							gridSelection = 3;
						}
						else if (GameState.maxHealth >= GameState.maxEnergy / 2)
						{
							game.unlockLevel(2);
							gridSelection = 2;
						}
						else
						{
							game.unlockLevel(1);
							gridSelection = 1;
						}
						resetAfterLevel();
						loadMode(6);
					}
				}
				else  if (messageType == 1)
				{
					// The timer advances only while units remain. Once the count reaches 0 the
					// elapsed value freezes, and so does the spawn check below.
					if (slots[levelIndex][2] > 0)
						spawnTimer.updateElapsed();
					if (spawnTimer.elapsedSeconds() % 5 == 0)
					{
						if (slots[levelIndex][2] > 0)
							spawnRandomUnit();
					}
					else
					{
						if (pendingAction == 1)
						{
							pendingAction = 0;
							if (GameState.level >= 5)
								areaLevel = 2;
							else
								areaLevel = 1;
						}
					}
					if (slots[levelIndex][2] == 0 && noActiveThreats())
					{
						if (GameState.maxHealth == GameState.maxEnergy)
						{
							game.unlockLevel(3);
							gridSelection = 3;
						}
						else if (GameState.maxHealth >= GameState.maxEnergy / 2)
						{
							game.unlockLevel(2);
							gridSelection = 2;
						}
						else
						{
							game.unlockLevel(1);
							gridSelection = 1;
						}
						resetAfterLevel();
						loadMode(6);
					}
				}
				else if (messageType == 0)
				{
					if (slotAmmo > 0)
						spawnTimer.updateElapsed();
					if (spawnTimer.elapsedSeconds() % 5 == 0)
					{
						if (slotAmmo > 0)
							spawnRandomUnit();
					}
					else
					{
						if (pendingAction == 1)
						{
							pendingAction = 0;
							if (GameState.level >= 5)
								areaLevel = 2;
							else
								areaLevel = 1;
						}
					}
					if (slotAmmo == 0 && noActiveThreats())
					{
						if (GameState.maxHealth == GameState.maxEnergy)
						{
							game.unlockLevel(3);
							gridSelection = 3;
						}
						else if (GameState.maxHealth >= GameState.maxEnergy / 2)
						{
							game.unlockLevel(2);
							gridSelection = 2;
						}
						else
						{
							game.unlockLevel(1);
							gridSelection = 1;
						}
						resetAfterLevel();
						loadMode(6);
					}
				}
			}
		}
		else
			updateFallback();
		// This runs even when saveFlagA is false and update took the fallback path.
		if (messageType == 3 && !game.saveFlagB)
			handleStageEnd();
		if (messageType == 4 && !chasing)
		{
			// Once the wave is cleared with no ammo left, ammo2 jumps to startY so the next phase
			// begins at once.
			if (noActiveThreats() && ammo == 0 && ammo2 < startY)
				ammo2 = startY;
			// heroFrame runs 0 to 3. Phase 3 uses finalValue instead of a spawn point. Setting
			// chasing closes this block until it is cleared again.
			if (ammo2 >= startY && heroFrame != 3)
			{
				ammo2 = 0;
				if (heroFrame < 3)
					++heroFrame;
				if (heroFrame == 3)
					currentValue = finalValue;
				else
					currentValue = levelData.spawnPoints[heroFrame][0];
				game.frameTick = 0;
				canMove = true;
				chasing = true;
			}
		}
		updatePlayer();
		// The flash lasts 15 updates. The offset switches between 2 and 0 every 2 frame ticks and
		// returns to 0 at the end.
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

			// Types 6 and 8 to 14 expire on idleTimer. In the last 2 seconds they blink every 2
			// frame ticks and are removed at 0. Disabled ones are always kept visible.
			if (GS.typeId == 6 || GS.typeId == 8 ||
				GS.typeId == 9 || GS.typeId == 10 ||
				GS.typeId == 11 || GS.typeId == 12 ||
				GS.typeId == 13 || GS.typeId == 14)
			{
				if (GS.isDisabled)
				{
					if (!GS.isAlive)
						GS.isAlive = true;
				}
				else
				{
					GS.idleTimer.tick();
					if (GS.idleTimer.remainingSeconds() < 2)
					{
						if (game.frameTick / 2 % 2 == 0)
							GS.isAlive = false;
						else
							GS.isAlive = true;
						if (GS.idleTimer.remainingSeconds() == 0)
							removeEffectAt(mIndex);
					}
				}
			}
			if (GS.isAlive)
			{
				if (getPlayer().isAlive && GameState.maxHealth > 0)
					resolveCollision(getPlayer());
				GS.update();

				if (GameState.maxHealth > 0)
				{
					if (GS.typeId != 0 && GS.typeId != 2)
						updateSprite(GS, mIndex);
					// Types 0, 2, 6, 8 to 15 get no motion update. Types 0 and 2 are also left out
					// of updateSprite.
					if (GS.typeId != 0 && GS.typeId != 2 &&
						GS.typeId != 6 && GS.typeId != 8 &&
						GS.typeId != 9 && GS.typeId != 10 &&
						GS.typeId != 11 && GS.typeId != 12 &&
						GS.typeId != 15 && GS.typeId != 13 && GS.typeId != 14)
						updateSpriteMotion(GS, mIndex);
					if (GS.typeId == 1)
					{
						if (canProceed(GS, mIndex, 0))
							GS.walkForward();
						else
							removeEffectAt(mIndex);
					}
					if (GS.typeId == 16)
					{
						GS.speedX = getPlayer().speedX;
						removeEffectAt(mIndex);
					}
					if (GS.typeId == 6 || GS.typeId == 8 ||
						GS.typeId == 9 || GS.typeId == 10 ||
						GS.typeId == 11 || GS.typeId == 12 ||
						GS.typeId == 13 || GS.typeId == 14)
					{
						if (!GS.isDisabled && getPlayer().overlaps(GS))
						{
							// After the player touches one, it is disabled so it is not picked
							// twice and its timer stops running.
							GS.damage = -1;
							GS.isDisabled = true;
						}
					}
				}
				// isGrounded guards this so the death action is set only once after health reaches
				// 0.
				if (GameState.maxHealth <= 0 && !getPlayer().isGrounded)
				{
					getPlayer().isGrounded = true;
					if (!isAltMode())
						getPlayer().setAction(Fighter.MODE_JUMP, 1);
					else
						getPlayer().setAction(Fighter.MODE_BLOCK, 1);
				}
			}
		}
	}
	
	/**
	 * Checks the hero against the other characters on screen and applies
	 * the hit of an enemy that touches it.
	 * @param GS The character to evaluate.
	 */
	public void resolveCollision(Fighter GS)
	{
		int nextY = 0;
		int nextX = 0;
		
		// The hero's box is moved one step ahead along its state: 0 by -speedY, 1 by +speedY, 2 by
		// -speedX, 3 by +speedX. This tests where it is about to be, not where it is.
		int xPos = GS.posX - (GS.width >> 1) + 9;
		int yPos = GS.posY - (GS.height >> 1);
		switch (GS.state)
		{
			case 0:
			{
				yPos -= GS.speedY;
				break;
			}
			case 1:
			{
				yPos += GS.speedY;
				break;
			}
			case 2:
			{
				xPos -= GS.speedX;
				break;
			}
			case 3:
			{
				xPos += GS.speedX;
				break;
			}
			default:
				break;
		}
		boolean isPassable = true;

		for (int mIndex = 0; mIndex < sprites.size(); ++mIndex)
		{
			Fighter FR = (Fighter)sprites.elementAt(mIndex);

			if (FR.isAlive && isOnScreen(FR))
			{
				// The distance is in tiles, so only characters within 200 tiles on both axes are
				// tested.
				int colX = Math.abs(FR.posX - GS.posX) / tileWidth;
				int colY = Math.abs(FR.posY - GS.posY) / tileHeight;
				if (FR != GS && colX < 200 && colY < 200)
				{
					if (FR.collidesWith(xPos, yPos, GS.width, GS.height))
						isPassable = false;
					else if (GS.collidesWith(FR.posX - FR.width / 2, FR.posY - FR.height / 2, FR.width, FR.height))
						isPassable = false;
					else
						isPassable = true;

					// Only the hero (type 0) touching a type 18 whose action is 0 or 1 takes a
					// hit. bound must be false, and it is set at the end, so one contact cannot
					// hit again while it stays set.
					if (!isPassable && GS.typeId == 0 && FR.typeId == 18 && !getPlayer().isLocked
						&& (getPlayer().actionId != Fighter.MODE_ATTACK || getPlayer().actionId != Fighter.MODE_DEAD)
						&& (FR.actionId == 0 || FR.actionId == 1)
						&& !getPlayer().invulnerable && !getPlayer().bound)
					{
						//Hero hit
						if (FR.posX < getPlayer().posX)
							getPlayer().facingRight = false;
						if (FR.posX >= getPlayer().posX)
							getPlayer().facingRight = true;
						
						if (!isAltMode())
							getPlayer().setAction(Fighter.MODE_ATTACK, 1);
						else
							getPlayer().setAction(Fighter.MODE_DEAD, 1);
						if (getPlayer().isHolding)
							getPlayer().isHolding = false;
						getPlayer().isLocked = true;
						
						// The damage comes from the checked character's attackPower. It passes
						// through rank before it is taken off the shared maxHealth.
						getPlayer().rank = GS.attackPower;
						GameState.maxHealth -= getPlayer().rank;
						getPlayer().isLocked = false;
						getPlayer().bound = true;
					}
				}
			}
		}
	}
	
	public void paint(Graphics outGraphics)
	{
		switch (currentIndex)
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

		if (mode == 9)
		{
			if (drawBorder)
			{
				outGraphics.setColor(0, 0, 0);
				outGraphics.fillRect(0, GameCanvas.screenHeight - 3, GameCanvas.screenWidth, 3);
				// These are one-pixel stripes on every other row from y 51, (screenHeight - 100) /
				// 2 - 1 of them. For example, 320 gives 109 stripes down to y 267. On each side
				// Width pixels are covered.
				for (int gY = 0; gY < (GameCanvas.screenHeight - 100) / 2 - 1; ++gY)
				{
					outGraphics.fillRect(0, 51 + gY * 2, Width, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - Width, 51 + gY * 2, Width, 1);
				}
				// The top and bottom bands are 25 stripes each. The right side is shifted one row
				// from the left.
				for (int eY = 0; eY < 25; ++eY)
				{
					outGraphics.fillRect(0, 0 + eY * 2, Width, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - Width, 1 + eY * 2, Width, 1);
					outGraphics.fillRect(0, GameCanvas.screenHeight - 50 + eY * 2, Width, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - Width, GameCanvas.screenHeight - 51 + eY * 2, Width, 1);
				}
			}
			// The letterbox is drawn only once the side bands cover the full width. Modes 9 and 3
			// differ only in its last argument.
			if (Width >= GameCanvas.screenWidth)
				drawLetterbox(outGraphics, 0, 120, false);
		}
		if (mode == 3)
		{
			if (drawBorder)
			{
				outGraphics.setColor(0, 0, 0);
				outGraphics.fillRect(0, GameCanvas.screenHeight - 3, GameCanvas.screenWidth, 3);
				for (int gY = 0; gY < (GameCanvas.screenHeight - 100) / 2 - 1; ++gY)
				{
					outGraphics.fillRect(0, 51 + gY * 2, Width, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - Width, 51 + gY * 2, Width, 1);
				}
				for (int eY = 0; eY < 25; ++eY)
				{
					outGraphics.fillRect(0, 0 + eY * 2, Width, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - Width, 1 + eY * 2, Width, 1);
					outGraphics.fillRect(0, GameCanvas.screenHeight - 50 + eY * 2, Width, 1);
					outGraphics.fillRect(GameCanvas.screenWidth - Width, GameCanvas.screenHeight - 51 + eY * 2, Width, 1);
				}
			}
			if (Width >= GameCanvas.screenWidth)
				drawLetterbox(outGraphics, 0, 120, true);
		}
		if (mode == 8)
			drawRewardMenu(outGraphics);
		if (mode == 7)
			drawSplash(outGraphics);
		if (mode == 6)
			drawStageClear(outGraphics);
		if (mode == 5)
			paintBackground(outGraphics);
		if (mode == 4)
			paintContents(outGraphics);
		
		if (dialogOpen)
			drawHint(outGraphics, uiImages[0]);        
		
		if (!game.saveFlagA && mode != 5)
		{
            int strX = 0 + (GameCanvas.screenWidth - GraphicsUtil.getStringWidth("\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7")) / 2;
            int strY = 15;
            String writeData = "\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7";
            outGraphics.setColor(255, 255, 0);
            // Each character bobs up and down on its own offset
            for (int ix = 0; ix < writeData.length(); ++ix)
            {
                // rowOffsets[0] is each character's drop and rowOffsets[1] its direction. The drop
                // bounces between 0 and 5. Both rows need at least as many entries as the string
                // has characters.
                if (rowOffsets[1][ix] == 0)
                {
                    if (rowOffsets[0][ix] < 5)
                        ++rowOffsets[0][ix];
                    else
                        rowOffsets[1][ix] = 1;
                }
                else
                {
                    if (rowOffsets[0][ix] > 0)
                        --rowOffsets[0][ix];
                    else
                        rowOffsets[1][ix] = 0;
                }
                Fonts.font.drawChar(outGraphics, writeData.charAt(ix), strX, strY + rowOffsets[0][ix]);
                strX += Fonts.font.width;
            }
		}
	}
	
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
		// Nothing past here runs until confirm is pressed. The mode changes before the reward is
		// applied.
		if (!GameCanvas.keyOk && !GameCanvas.key5)
			return;
		GameCanvas.clearKeys();
		loadMode(2);

		String[] gems = {
				"\u7ea2\u5b9d\u77f3",  //ruby
				"\u732b\u773c\u77f3",  //cat's eye
				"\u7eff\u739b\u7459",  //green agate
				"\u7d2b\u6c34\u6676",  //amethyst
				"\u94bb\u77f3"};  //diamond

		int amount = GraphicsUtil.randomInt(40, 60);
		// gemIndex indexes gems, which has 5 entries, and is also shifted by 49 for applyPickup.
		// The array order and that range must stay in step.
		int gemIndex = GraphicsUtil.randomInt(0, 4);
		int quantity = GraphicsUtil.randomInt(1, 5);
		GameState.mode += amount;
		GameState.applyPickup(1, gemIndex + 49, quantity);

		//"Obtained <amount> silver, <gem> x<quantity>"
		setStatusText(new StringBuffer().append("\u83b7\u5f97").append(amount).append(
				"\u94f6\u4e24\uff0c").append(gems[gemIndex]).append(quantity).append(
						"\u4e2a").toString());
	}

	public void drawRewardMenu(Graphics g)
	{
		int w = GameCanvas.screenWidth - 40;
		int h = 160;
		int x = (GameCanvas.screenWidth - w) / 2;
		int y = (GameCanvas.screenHeight - h) / 2;
		game.drawFrame(g, uiImages[0], x, y, w, h, 0x3C446B, 3);
		for (int i = 0; i < 3; i++)
		{
			// Three 40 px panels with 5 px gaps are 135 px wide and centred. With w = 200 that
			// gives k = x + 32.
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
	
	public void drawSplash(Graphics g)
	{
		g.setColor(0, 0, 0);
		int k = GameCanvas.screenWidth;
		GraphicsUtil.fillRoundRect(g, 0, 0, k, GameCanvas.screenHeight, getPlayer().startX, getPlayer().startY - 15, fadeOffset);
		int metaX = (GameCanvas.screenWidth - uiImages[0].getWidth()) / 2;
		int metaY = (GameCanvas.screenHeight - uiImages[0].getHeight()) / 2;
		g.drawImage(uiImages[0], metaX, metaY, 0);
	}
	
	public void fadeOut()
	{
		// Each call shrinks the offset by 20, for example 130, 110, ... 50. The state changes once
		// it is 50 or less.
		if (fadeOffset > 50)
			fadeOffset -= 20;
		else
			game.changeState(3);
	}

	public void drawStageClear(Graphics gdc)
	{
		// cursorIndex here is the stage clear step: 0 is the intro, 1 shows the results, 2 fades
		// out. updateTransition advances it after 20 ticks each.
		if (cursorIndex == 2)
		{
			gdc.setColor(0, 0, 0);
			int k = GameCanvas.screenWidth;
			GraphicsUtil.fillRoundRect(gdc, 0, 0, k, GameCanvas.screenHeight, getPlayer().startX, getPlayer().startY - 35, fadeOffset);
		}		
        int posY = 0;
		int nY = 0;
        posY += (GameCanvas.screenWidth - (uiImages[1].getWidth() + uiImages[2].getWidth() + 5)) / 2;
        nY += (GameCanvas.screenHeight - uiImages[2].getHeight()) / 2;
		gdc.drawImage(uiImages[1], posY, nY + 2, 0);
		gdc.drawImage(uiImages[2], posY + uiImages[2].getWidth() + 5, nY, 0);
		
		if (cursorIndex == 1)
		{
			int numPanels = 3;
			int w = 30 * numPanels;
			int gapY = 120;
			int gapX = (GameCanvas.screenWidth - w) / 2;
			int k = (GameCanvas.screenHeight - gapY) / 2;
			Image z = uiImages[0];
			game.drawFrame(gdc, z, 0, k, GameCanvas.screenWidth, gapY, 0x3C446B, 2);
			String ramble = new StringBuffer().append("\u6740\u654c\uff1a").append(bonusCount).toString();
			GraphicsUtil.drawColoredText(gdc, ramble,
					(GameCanvas.screenWidth - GraphicsUtil.getStringWidth(new StringBuffer().append(
							"\u6740\u654c\uff1a").append(bonusCount).toString())) / 2, k + 25, 0, 0xFFFFFF, 0);  //"Enemies killed:"
			if (GameState.changed)
			{
				GraphicsUtil.drawColoredText(gdc, "\u8fbe\u6210\u65b0\u6210\u5c31",  //"New achievement reached"
						(GameCanvas.screenWidth - GraphicsUtil.getStringWidth("\u8fbe\u6210\u65b0\u6210\u5c31")) / 2, k + 25 + 25, 0, 0xFFFFFF, 0);
			}
			for (int i = 0; i < numPanels; ++i)
				gdc.drawImage(uiImages[3], gapX + i * 30, k + gapY - 44, 0);
			final int IDX_ROW = 0;
			final int IDX_COL = 1;
			final int IDX_GOAL_X = 2;
			final int IDX_GOAL_Y = 3;
			final int IDX_STATE = 4;
			// layer is how many rating icons are active. Each frameTable row is x, y, goal x, goal
			// y and state. State 0 is moving, 1 is arrived, and 2 means the arrival effect was
			// spawned.
			for (int i = 0; i < layer; ++i)
			{
				if (frameTable[i][IDX_ROW] == frameTable[i][IDX_GOAL_X] && frameTable[i][IDX_COL] == frameTable[i][IDX_GOAL_Y] || frameTable[i][IDX_STATE] != 0)
				{
					if (frameTable[i][IDX_STATE] == 1)
					{
						addEffectToList(19, 0, frameTable[i][IDX_ROW] + 15, frameTable[i][IDX_COL] + 10, (byte)3, effects, 20);
						frameTable[i][IDX_STATE] = 2;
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
					// The step is the whole remaining distance, so an icon reaches its goal in one
					// update and turns to state 1 on that update.
					int dX = (frameTable[i][IDX_GOAL_X] - frameTable[i][IDX_ROW]) / 1;
					int dY = (frameTable[i][IDX_GOAL_Y] - frameTable[i][IDX_COL]) / 1;
					if (Math.abs(dX) < 1)
					{
						frameTable[i][IDX_ROW] = frameTable[i][IDX_GOAL_X];
						dX = 0;
					}
					if (Math.abs(dY) < 1)
					{
						frameTable[i][IDX_COL] = frameTable[i][IDX_GOAL_Y];
						dY = 0;
					}
					frameTable[i][IDX_ROW] += dX;
					frameTable[i][IDX_COL] += dY;
					if (frameTable[i][IDX_ROW] == frameTable[i][IDX_GOAL_X] && frameTable[i][IDX_COL] == frameTable[i][IDX_GOAL_Y])
						frameTable[i][IDX_STATE] = 1;
				}
				gdc.drawImage(uiImages[4], frameTable[i][IDX_ROW], frameTable[i][IDX_COL], 0);
			}
		}
	}
	//Start and target positions of the three rating icons
	public void initPositions()
	{        
		// These numbers must match drawStageClear: three 30 px slots (90 wide), a 120 px box, and
		// icons 44 px above its bottom. The start points are off screen corners.
		int gapY = 120;
        int gapX = (GameCanvas.screenWidth - 90) / 2;
        int h = (GameCanvas.screenHeight - gapY) / 2;
		frameTable = new int[][] {
				{ 0, -10, gapX + 0, h + gapY - 44, 0 },
				{ 240, -10, gapX + 30, h + gapY - 44, 0 },
				{ 240, 320, gapX + 60, h + gapY - 44, 0 } };
	}
	
	public void updateTransition()
	{
		for (int mIndex = 0; mIndex < effects.size(); ++mIndex)
		{
			Fighter photo = (Fighter)effects.elementAt(mIndex);
			if (photo.isAlive)
			{
				photo.update();
				if (!photo.isBusy())
				{
					// Each finished effect lets one more icon start until layer equals
					// gridSelection. The next finished effect then sets isDead, which allows the
					// move to cursorIndex 2.
					if (layer < gridSelection)
						++layer;
					else
					{
						isDead = true;
						game.frameTick = 0;
					}
					photo.isAlive = false;
				}
			}
		}
		if (cursorIndex == 0)
		{
			if (game.frameTick > 20)
			{
				cursorIndex = 1;
				game.frameTick = 0;
			}
		}
		if (cursorIndex == 1 && isDead)
		{
			if (game.frameTick > 20)
			{
				cursorIndex = 2;
				game.frameTick = 0;
			}
		}
		if (cursorIndex == 2)
		{
			if (fadeOffset > 50)
				fadeOffset -= 20;
			else
			{
				// On fade end the two slot values are copied into GameState before saveGame, and
				// items with damage 0 or 1 are then equipped.
				game.loadScreenImages(16);
				GameState.state = GameState.slots[0].damage;
				GameState.stage = GameState.slots[1].damage;
				game.saveGame();
				if (GameState.items.size() > 0)
				{
					for (int i = 0; i < GameState.items.size(); ++i)
					{
						GameState2 ph = (GameState2)GameState.items
								.elementAt(i);
						if (ph.damage == 0)
							game.equipItem(i);
						if (ph.damage == 1)
							game.equipItem(i);
					}
				}
			}
		}
	};
}
