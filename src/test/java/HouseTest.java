/*
 * Covers house entry, the bounty notice and locked search-level doors by walking the player with
 * held keys. walkTo holds a direction until the player passes a target x and then stands. enter
 * and leave wrap the in/out transitions, where inside is read as the player not being alive.
 * Changes to scene and GameState fields are made while holding the canvas monitor.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HouseTest {

    /** Walks right or left until the player's x passes the given one. */
    static void walkTo(final GameScene scene, final int x) {
        // Direction comes from the start position; at exactly x it picks left, and the wait is met
        // at once since posX <= x already holds.
        final boolean right = scene.getPlayer().posX < x;
        // -3 is used as the left key code as it stands.
        int key = right ? Game.RIGHT : -3;
        Game.press(key);
        // Tests passing in the walk direction rather than equality, so overshooting a step still
        // ends the walk.
        Game.until("the player reaches " + x, () -> right ? scene.getPlayer().posX >= x : scene.getPlayer().posX <= x);
        Game.release(key);
        // Waiting for the stand action keeps the next input from mixing with the end of the walk.
        Game.until("the player stands", () -> scene.getPlayer().actionId == Fighter.MODE_STAND);
    }

    static void enter(final GameScene scene) {
        Game.tap(Game.UP);
        Game.until("the player is inside", () -> !scene.getPlayer().isAlive);
    }

    static void leave(final GameScene scene) {
        synchronized (Game.canvas) {
            // Zeroing the house timer ends the stay at once instead of waiting it out.
            scene.houseTimer.remainingMs = 0;
        }
        Game.until("the player comes out", () -> scene.getPlayer().isAlive);
    }

    @Test
    public void aHousePaysItsRewardOnce() {
        final GameScene scene = Game.play(1);
        walkTo(scene, 320);
        int money = GameState.money, ammo = GameState.ammo;
        enter(scene);
        // Column 10 picks where column 11's amount goes: 1 means money, 0 means ammo. With
        // house[10] == 1 and house[11] == 30, money rises by 30 and ammo stays put.
        int[] house = scene.map.actors[scene.map.houseIndex];
        assertEquals(1, house[9]);
        assertEquals(money + (house[10] == 1 ? house[11] : 0), GameState.money);
        assertEquals(ammo + (house[10] == 0 ? house[11] : 0), GameState.ammo);
        assertTrue(scene.statusText.startsWith("获得"));
        leave(scene);
        // Entering again with the same expected totals shows no second payment.
        enter(scene);
        assertEquals(money + (house[10] == 1 ? house[11] : 0), GameState.money);
        assertEquals(ammo + (house[10] == 0 ? house[11] : 0), GameState.ammo);
    }

    @Test
    public void theNoticeGivesABountyThatIsRewardedWhenDone() {
        final GameScene scene = Game.play(1);
        walkTo(scene, 470);
        assertTrue("the bounty runs", scene.bountyActive);
        assertTrue("taken once", scene.bountyTaken);
        assertEquals(0, scene.bountyProgress);
        synchronized (Game.canvas) {
            // One kill short of the target, with items emptied so the reward gem lands at index 0.
            scene.bountyProgress = scene.bountyTarget - 1;
            GameState.items.removeAllElements();
        }
        int money = GameState.money;
        walkTo(scene, 320);
        enter(scene);
        Game.until("the reward menu", () -> scene.mode == 8);
        assertFalse(scene.bountyActive);
        // A single right tap must land the cursor on index 2 before FIRE chooses it.
        Game.tap(Game.RIGHT);
        assertEquals(2, scene.cursorIndex);
        Game.tap(Game.FIRE);
        Game.until("the reward", () -> scene.mode == 2 && scene.hintShown);
        // The reward is at least 40 money plus a gem whose damage lies in 49..53.
        assertTrue(GameState.money - money >= 40);
        int gem = ((GameState2) GameState.items.elementAt(0)).damage;
        assertTrue(gem >= 49 && gem <= 53);
        assertTrue(scene.statusText.startsWith("获得"));
        walkTo(scene, 470);
        assertFalse("the notice is taken once", scene.bountyActive);
    }

    @Test
    public void searchLevelDoorsStayLockedUntilTheKeyIsFound() {
        final GameScene scene = Game.load(3, true);
        // Marked done so the search tutorial does not interrupt the walk.
        Game.canvas.searchTutorialFinished = true;
        Game.until("the task dialog", () -> scene.mode == 9);
        Game.tap(Game.FIRE);
        Game.until("the level plays", () -> scene.mode == 2);
        walkTo(scene, 320);
        Game.tap(Game.UP);
        Game.until("the refusal", () -> scene.hintShown);
        assertEquals("需要钥匙才能进入", scene.statusText);
        assertTrue(scene.getPlayer().isAlive);
        // Walking over keyX picks the key up; the door at 720 then admits the player.
        walkTo(scene, scene.keyX);
        assertTrue(scene.keyFound);
        assertEquals("获得钥匙", scene.statusText);
        walkTo(scene, 720);
        enter(scene);
        assertEquals(1, scene.housesSearched);
    }
}
