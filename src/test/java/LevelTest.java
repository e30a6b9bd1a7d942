/*
 * Checks how each level type ends and what a clear does. clearedBy applies a goal in one locked
 * block and waits for mode 6. A clear is then expected to rate and record stars, save to the
 * "MIDgame" record store, unlock an achievement and load the next level. The other tests use level
 * types 0 to 4: kill, task, timed, search and checkpoint.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelTest {

    /**
     * Clearing and the goal happen under one lock so the game never sees the goal with the old
     * fighters still present; mode 6 is what the waits call the stage clear.
     */
    static void clearedBy(final GameScene scene, Runnable goal) {
        synchronized (Game.canvas) {
            FightTest.clear(scene);
            goal.run();
        }
        Game.until("the stage clear", () -> scene.mode == 6);
    }

    @Test
    public void aClearedLevelIsRatedSavedAndFollowedByTheNext() throws Exception {
        final GameScene scene = Game.play(1);
        assertEquals(0, scene.levelType);
        synchronized (Game.canvas) {
            GameState.items.removeAllElements();
            // Zeroed first, so reading 3 afterwards proves this clear wrote the stars.
            Game.canvas.levelStars[0][0] = 0;
        }
        clearedBy(scene, () -> scene.zombiesLeft = 0);
        assertEquals(3, scene.rating);
        assertEquals(3, Game.canvas.levelStars[0][0]);
        assertTrue("达成新成就", GameState.achievementUnlocked);
        // Items were emptied above, so the achievement's weapon is the first element.
        assertEquals("the achievement's weapon", 2, ((GameState2) GameState.items.elementAt(0)).damage);
        Game.until("the stars have flown in", () -> scene.ratingIconsShown == 3);
        Game.until("the next level loads", () -> Game.canvas.scene != scene);
        assertEquals(2, GameState.level);
        // Opened without creating it, so a missing store would throw; exactly one record shows the
        // save.
        RecordStore store = RecordStore.openRecordStore("MIDgame", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        assertEquals(2, Game.scene().levelType);
    }

    @Test
    public void theRatingFollowsTheHealthLeft() {
        final GameScene scene = Game.play(1);
        clearedBy(scene, () -> {
            scene.zombiesLeft = 0;
            // Half health rates 2 and one point less rates 1: with maxHealth 100, health 50 gives
            // 2 and 49 gives 1.
            GameState.health = GameState.maxHealth / 2;
        });
        assertEquals(2, scene.rating);
        final GameScene again = Game.play(1);
        clearedBy(again, () -> {
            again.zombiesLeft = 0;
            GameState.health = GameState.maxHealth / 2 - 1;
        });
        assertEquals(1, again.rating);
    }

    @Test
    public void killLevelEndsOnlyWhenNoZombieIsLeft() {
        final GameScene scene = Game.play(1);
        synchronized (Game.canvas) {
            FightTest.clear(scene);
            // zombiesLeft is already 0, yet the live zombie keeps mode at 2 until its health is
            // set to 0.
            scene.zombiesLeft = 0;
            FightTest.spawn(scene, 3, Fighter.ACTION_0, 200);
        }
        Game.pause(300);
        assertEquals(2, scene.mode);
        synchronized (Game.canvas) {
            ((Fighter) scene.sprites.elementAt(1)).health = 0;
        }
        Game.until("the stage clear", () -> scene.mode == 6);
    }

    @Test
    public void taskLevelEndsWhenItsZombiesAreKilled() {
        final GameScene scene = Game.play(9);
        assertEquals(1, scene.levelType);
        // Column 1 gives the zombie type the task asks for, column 2 is set to 1 so one kill
        // suffices, and column 3 must read 1 after the clear.
        final int type = scene.taskTable[scene.taskIndex][1];
        synchronized (Game.canvas) {
            FightTest.clear(scene);
            scene.taskTable[scene.taskIndex][2] = 1;
            FightTest.spawn(scene, type, Fighter.ACTION_0, 100).health = 0;
        }
        Game.until("the stage clear", () -> scene.mode == 6);
        assertEquals(1, scene.taskTable[scene.taskIndex][3]);
    }

    @Test
    public void timedLevelEndsWhenTheTimerRunsOut() {
        final GameScene scene = Game.play(2);
        assertEquals(2, scene.levelType);
        // The remaining time must be within 500 ms of the start value, so the clock was just set.
        assertTrue("the clock starts full", scene.levelTimer.remainingMs > scene.levelTimer.startMs - 500);
        assertTrue(scene.levelTimer.remainingSeconds() > 20);
        clearedBy(scene, () -> scene.levelTimer.remainingMs = 0);
    }

    @Test
    public void searchLevelEndsAfterFiveHouses() {
        final GameScene scene = Game.play(3);
        assertEquals(3, scene.levelType);
        synchronized (Game.canvas) {
            // Four houses leave the level playing in mode 2; the fifth ends it.
            scene.housesSearched = 4;
        }
        Game.pause(200);
        assertEquals(2, scene.mode);
        clearedBy(scene, () -> scene.housesSearched = 5);
    }

    @Test
    public void checkpointLevelEndsPastTheLastCheckpointWithTheWavesCleared() {
        final GameScene scene = Game.play(4);
        assertEquals(4, scene.levelType);
        assertEquals(4, scene.map.checkpoints.length);
        synchronized (Game.canvas) {
            FightTest.clear(scene);
            // At index 2 with the wave quota met, the scene should advance to index 3 and wait for
            // the last checkpoint.
            scene.checkpointIndex = 2;
            scene.remaining = 0;
            scene.waveKills = scene.quota;
        }
        Game.until("the last stretch opens", () -> scene.checkpointIndex == 3 && scene.awaitingCheckpoint);
        synchronized (Game.canvas) {
            // Two pixels left of the last checkpoint, so a short push right crosses it.
            scene.getPlayer().posX = scene.map.checkpoints[3][0] - 2;
        }
        Game.press(Game.RIGHT);
        Game.until("the door opens", () -> scene.signpostPassed);
        Game.release(Game.RIGHT);
        assertEquals(2, scene.mode);
        synchronized (Game.canvas) {
            FightTest.clear(scene);
            // After the door, clearing the last wave is what ends the level.
            scene.remaining = 0;
        }
        Game.until("the stage clear", () -> scene.mode == 6);
    }
}
