import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs the real MIDgame in MicroEmulator, headless, once per test JVM, and plays it through its
 * canvas: key presses, waits for frames, and level loads through the loading screen.
 */
final class Game {
    static final int FIRE = -5, UP = -1, RIGHT = -4, SOFT_RIGHT = -7, SOFT_LEFT = -6;
    static GameCanvas canvas;

    static GameScene start() {
        if (canvas == null) {
            SplashCanvas.frameDelayMs = 5;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "MIDgame"});
            until("the MIDlet starts", () -> MIDgame.mainScreen != null);
            canvas = MIDgame.mainScreen;
        }
        return scene();
    }

    /** Waits until the loading screen has handed over to the canvas. */
    static GameScene scene() {
        until("a level is on screen", () -> canvas.scene != null
                && Display.getDisplay(MIDgame.instance).getCurrent() == canvas);
        return canvas.scene;
    }

    /** Loads a level, slingshot out, through the loading screen, as a lost level is played again. */
    static GameScene load(int level, boolean tutorialDone) {
        start();
        synchronized (canvas) {
            GameState.level = level;
            GameState.clubSelected = false;
            canvas.tutorialFinished = tutorialDone;
            canvas.changeState(3);
        }
        until("the loading starts", () -> canvas.scene == null);
        return scene();
    }

    /** Loads a level with the tutorial done and closes its task dialog. */
    static GameScene play(int level) {
        GameScene scene = load(level, true);
        until("the task dialog opens", () -> scene.mode == 9 && scene.borderWidth >= GameCanvas.screenWidth);
        tap(FIRE);
        until("the level plays", () -> scene.mode == 2);
        return scene;
    }

    static void press(int key) {
        canvas.keyPressed(key);
    }

    static void release(int key) {
        canvas.keyReleased(key);
    }

    static void tap(int key) {
        press(key);
        pause(60);
        release(key);
        pause(20);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void until(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            synchronized (canvas == null ? Game.class : canvas) {
                if (condition.holds()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            pause(5);
        }
    }

    static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    static final int KEY_UP = Canvas.UP;
}
