/*
 * Drives the bag through the running game: the right soft key opens it, fire works the items grid,
 * left and right turn the talisman wheel, and key 1 spends a full talisman gauge. State that the
 * game thread reads is set inside the canvas lock, so no frame runs halfway through the setup.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BagTest {

    /**
     * Level 1 is played first; mode 4 is the open bag.
     */
    static GameScene openBag() {
        final GameScene scene = Game.play(1);
        Game.tap(Game.SOFT_RIGHT);
        Game.until("the bag opens", () -> scene.mode == 4);
        return scene;
    }

    @Test
    public void equippingAWeaponSwapsItWithTheOneInItsSlot() {
        Game.start();
        synchronized (Game.canvas) {
            GameState.items.removeAllElements();
            // The slot holds item 0 and the bag holds 2 and then 50, so equipping the first entry
            // swaps 2 in and puts 0 back after 50; item 50 then cannot be equipped.
            GameState.slots[0] = GameState.template(0);
            GameState.applyPickup(0, 2, 1);
            GameState.applyPickup(0, 50, 1);
        }
        final GameScene scene = openBag();
        assertFalse("the items tab", scene.charmTabSelected);
        Game.tap(Game.FIRE);
        Game.until("the grid is open", () -> scene.bagFocus == 1);
        Game.tap(Game.FIRE);
        Game.until("the weapon is equipped", () -> scene.hintShown);
        assertEquals("已装备", scene.statusText);
        assertEquals(2, GameState.slots[0].damage);
        assertEquals(2, GameState.items.size());
        assertEquals(50, ((GameState2) GameState.items.elementAt(0)).damage);
        assertEquals("the club is back in the bag", 0, ((GameState2) GameState.items.elementAt(1)).damage);
        Game.until("the message closes", () -> !scene.hintShown);
        Game.tap(Game.FIRE);
        Game.until("the gem is refused", () -> scene.hintShown);
        assertEquals("无法装备", scene.statusText);
        Game.until("the message closes", () -> !scene.hintShown);
        // The first press leaves the grid, the second leaves the bag.
        Game.tap(Game.SOFT_RIGHT);
        Game.tap(Game.SOFT_RIGHT);
        Game.until("back in the level", () -> scene.mode == 2);
    }

    @Test
    public void turningTheWheelChoosesTheTalisman() {
        GameState.selectedCharm = 0;
        final GameScene scene = openBag();
        Game.tap(Game.RIGHT);
        assertTrue("the talisman tab", scene.charmTabSelected);
        Game.tap(Game.SOFT_LEFT);
        Game.until("the wheel is open", () -> scene.bagFocus == 1);
        // Charged after the wheel opens, to check that a turn empties it.
        GameState.charmCharges[0] = 50;
        Game.tap(Game.RIGHT);
        assertEquals(1, GameState.selectedCharm);
        assertEquals("the gauge empties", 0, GameState.charmCharges[0]);
        Game.until("the wheel stops", () -> restingAngles());
        Game.tap(-3);
        Game.until("the wheel stops", () -> restingAngles());
        Game.tap(-3);
        Game.until("the wheel stops", () -> restingAngles());
        assertEquals(4, GameState.selectedCharm);
        Game.tap(Game.SOFT_RIGHT);
        Game.until("the top row", () -> scene.bagFocus == 0);
    }

    static boolean restingAngles() {
        // The wheel counts as at rest when the second column of orbitTable sums to 810, the total
        // of the five resting angles.
        int sum = 0;
        for (int i = 0; i < GameScene.orbitTable.length; i++) {
            sum += GameScene.orbitTable[i][1];
        }
        return sum == 30 + 90 + 150 + 240 + 300;
    }

    @Test
    public void killsFillTheGaugeAndKeyOneReleasesABuffUntilItsTimerEnds() {
        GameState.selectedCharm = 1;
        final GameScene scene = Game.play(1);
        final Fighter player = scene.getPlayer();
        final int speed = player.speedX;
        synchronized (Game.canvas) {
            FightTest.clear(scene);
            // One short of full; the spark spawned on the player fills it to 100.
            GameState.charmCharges[1] = 99;
            scene.spawnUnit(15, Fighter.STAGE_0, player.posX, player.posY, (byte) 3, -1);
        }
        Game.until("a spark fills the gauge", () -> GameState.charmCharges[1] == 100);
        Game.tap('1');
        // isStunned marks the running buff, which also adds 5 to speedX until its timer ends and
        // is dropped.
        Game.until("the buff runs", () -> player.isStunned);
        assertEquals(0, GameState.charmCharges[1]);
        assertEquals(1, scene.activeEffect);
        assertEquals(speed + 5, player.speedX);
        synchronized (Game.canvas) {
            // Ends the buff timer at once instead of waiting for it.
            player.timers[0].remainingMs = 0;
        }
        Game.until("the buff ends", () -> !player.isStunned);
        assertNull(player.timers[0]);
        assertEquals(speed, player.speedX);
    }
}
