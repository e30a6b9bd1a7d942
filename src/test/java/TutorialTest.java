/*
 * Drives the first-level tutorial to its end by reacting to each step, pressing keys as the step
 * needs and paging dialogs. It then checks that every taught step was seen and that the finished
 * flag survives a load. It also checks that the right soft key skips the tutorial for good. The
 * search-level hints must show once and never on a replay.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TutorialTest {

    /** Pages an open dialog band; returns whether one was open. */
    static boolean pageDialog(GameScene scene) {
        boolean open;
        synchronized (Game.canvas) {
            // A dialog counts as ready to page only in mode 3 with the band at full screen width
            // and opening.
            open = scene.mode == 3 && scene.borderWidth >= GameCanvas.screenWidth && scene.dialogOpening;
        }
        if (open) {
            Game.tap(Game.FIRE);
        }
        return open;
    }

    @Test
    public void aNewPlayerGoesThroughEveryStepAndTheTutorialStaysDone() {
        final GameScene scene = Game.load(1, false);
        Vector steps = new Vector();
        // Wall-clock deadline of 60 s, so a stuck step fails with its number instead of looping
        // forever.
        long end = System.currentTimeMillis() + 60000;
        while (!Game.canvas.tutorialFinished) {
            assertTrue("the tutorial ends in time, at step " + scene.tutorialStep, System.currentTimeMillis() < end);
            int step = scene.tutorialStep;
            if (!steps.contains(new Integer(step))) {
                steps.addElement(new Integer(step));
            }
            // RIGHT is released during dialogs and outside mode 2 so the player does not walk on
            // through them.
            if (pageDialog(scene) || scene.mode != 2) {
                Game.release(Game.RIGHT);
            } else if (step == 1 || step == 15) {
                Game.press(Game.RIGHT);
            } else {
                Game.release(Game.RIGHT);
                if (step == 7) {
                    // Taps '5' when the club is already selected, otherwise '0'.
                    Game.tap(GameState.clubSelected ? '5' : '0');
                } else if (step == 10) {
                    Game.tap('1');
                } else if (step == 17 && scene.atHouse && scene.getPlayer().isAlive) {
                    Game.tap(Game.UP);
                }
            }
            Game.pause(10);
        }
        // Each of these steps needs its own input, so each must have been seen.
        int[] taught = {1, 7, 10, 15, 17};
        for (int i = 0; i < taught.length; i++) {
            assertTrue("step " + taught[i] + " of " + steps, steps.contains(new Integer(taught[i])));
        }
        assertEquals(5, scene.mode);
        synchronized (Game.canvas) {
            // Cleared in memory, so reading true after loadGame proves the flag was saved.
            Game.canvas.tutorialFinished = false;
            Game.canvas.loadGame();
        }
        assertTrue("kept with the saved progress", Game.canvas.tutorialFinished);
    }

    @Test
    public void theRightSoftKeySkipsTheTutorialForGood() {
        final GameScene scene = Game.load(1, false);
        assertEquals(0, scene.tutorialStep);
        Game.until("the first dialog", () -> scene.mode == 3);
        Game.tap(Game.SOFT_RIGHT);
        // After a skip the level goes on to mode 5 or 9.
        Game.until("the level's task", () -> scene.mode == 5 || scene.mode == 9);
        assertTrue(Game.canvas.tutorialFinished);
        synchronized (Game.canvas) {
            Game.canvas.tutorialFinished = false;
            Game.canvas.loadGame();
        }
        assertTrue("kept with the saved progress", Game.canvas.tutorialFinished);
    }

    @Test
    public void theLockedDoorHintShowsOnceInTheFirstSearchLevel() {
        GameScene scene = Game.load(3, true);
        // Set false so the search hints run in this level.
        Game.canvas.searchTutorialFinished = false;
        final GameScene first = scene;
        Game.until("the task dialog", () -> first.mode == 9);
        Game.tap(Game.FIRE);
        Game.until("the level plays", () -> first.mode == 2);
        Game.press(Game.RIGHT);
        Game.until("the door is found locked", () -> first.tutorialStep == 1);
        Game.release(Game.RIGHT);
        Game.until("the hint about the door", () -> first.mode == 3);
        // The dialog's lines, joined, must spell hint text 8 exactly.
        assertEquals(scene.tutorialTexts[8], join(scene.dialogLines));
        // Pages until the step moves past the door hint.
        while (first.tutorialStep < 2) {
            pageDialog(first);
        }
        Game.press(Game.RIGHT);
        Game.until("the key is found", () -> first.tutorialStep == 3);
        Game.release(Game.RIGHT);
        Game.until("the hint about the key", () -> first.mode == 3);
        assertEquals(scene.tutorialTexts[9], join(scene.dialogLines));
        while (!Game.canvas.searchTutorialFinished) {
            pageDialog(first);
        }
        // Replaying level 3 with the hints done: walking past x 400 must start no step and stay in
        // mode 2.
        final GameScene again = Game.play(3);
        Game.press(Game.RIGHT);
        Game.until("the player passes the door", () -> again.getPlayer().posX > 400);
        Game.release(Game.RIGHT);
        assertEquals(0, again.tutorialStep);
        assertEquals(2, again.mode);
    }

    /**
     * Concatenates with no separator, so the lines must split the text without dropping
     * characters.
     */
    static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }
}
