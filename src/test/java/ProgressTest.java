/*
 * Sets a distinct value for each saved field, saves, resets, loads and checks every value comes
 * back, including the achievement state. A second test pauses the MIDlet through the host's access
 * object and checks that the frame tick holds still, then resumes once startApp is called.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ProgressTest {

    @Test
    public void savedProgressComesBackAfterAReset() {
        Game.start();
        GameCanvas canvas = Game.canvas;
        synchronized (canvas) {
            GameState.level = 7;
            canvas.levelStars[0][3] = 2;
            canvas.score = 55;
            GameState.money = 321;
            GameState.ammo = 77;
            GameState.items.removeAllElements();
            // Expected back as a gem with damage 50 and quantity 3 at item index 0.
            GameState.applyPickup(0, 50, 3);
            GameState.slots[0] = GameState.template(4);
            // Unlocking 3 adds its reward item (damage 5, index 1), sets unlockedCount to 1 and
            // leaves thresholdsC[0] at 0.
            GameState.activate(3);
            canvas.tutorialFinished = true;
            canvas.searchTutorialFinished = true;
            canvas.saveGame();

            // Wiping memory and the canvas fields first means any restored value must come from
            // the saved record.
            GameState.reset();
            canvas.levelStars = new int[5][10];
            canvas.score = 0;
            canvas.tutorialFinished = canvas.searchTutorialFinished = false;
            canvas.loadGame();
        }
        assertEquals(7, GameState.level);
        assertEquals(2, canvas.levelStars[0][3]);
        assertEquals(55, canvas.score);
        assertEquals(321, GameState.money);
        assertEquals(77, GameState.ammo);
        assertEquals(4, GameState.slots[0].damage);
        // Slot 1 was never set here; damage 1 is what it must hold after the reset and load.
        assertEquals(1, GameState.slots[1].damage);
        assertEquals(2, GameState.items.size());
        GameState2 gem = (GameState2) GameState.items.elementAt(0);
        assertEquals(50, gem.damage);
        assertEquals(3, gem.quantity);
        assertEquals("the achievement's reward", 5, ((GameState2) GameState.items.elementAt(1)).damage);
        assertEquals(1, GameState.unlockedCount);
        assertEquals(3, GameState.unlockedAchievements[0]);
        assertEquals(0, GameState.thresholdsC[0]);
        assertTrue(canvas.tutorialFinished);
        assertTrue(canvas.searchTutorialFinished);
    }

    @Test
    public void theHostsPauseStopsTheGameUntilItResumes() throws Exception {
        Game.start();
        // Paused through MIDletAccess, the same path the host uses, rather than through game code.
        MIDletBridge.getMIDletAccess(MIDgame.instance).pauseApp();
        Game.pause(100);
        int tick = GameCanvas.frameTick;
        Game.pause(200);
        assertEquals(tick, GameCanvas.frameTick);
        MIDletBridge.getMIDletAccess(MIDgame.instance).startApp();
        // More than five ticks past the sample shows the loop running again, not a stray frame.
        Game.until("the game goes on", () -> GameCanvas.frameTick > tick + 5);
    }
}
