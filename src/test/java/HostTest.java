/*
 * Plays level one while a dynamic proxy records every call the game makes on the emulator host.
 * The test checks that the left soft key freezes play and the right one resumes it. It then checks
 * that FIRE in the menu asks the host to open an http page, that '8' then '5' destroy the MIDlet,
 * and that the frame loop stops.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class HostTest {

    @Test
    public void theMenuStopsPlayOpensThePromotionPageAndExits() throws Exception {
        final GameScene scene = Game.play(1);
        // One-element array so the lambda at the resume check can read the fighter spawned inside
        // the synchronized block.
        final Fighter[] zombie = new Fighter[1];
        synchronized (Game.canvas) {
            FightTest.clear(scene);
            zombie[0] = FightTest.spawn(scene, 3, Fighter.ACTION_0, 200);
        }
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final Vector calls = new Vector();
        // Every call is logged and then forwarded to the real emulator, so host behaviour itself
        // is unchanged.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        calls.addElement(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                        return method.invoke(host, args);
                    }
                }));
        Game.tap(Game.SOFT_LEFT);
        int x = zombie[0].posX;
        Game.pause(300);
        assertEquals("the zombie stands still", x, zombie[0].posX);
        Game.tap(Game.SOFT_RIGHT);
        Game.until("play goes on", () -> zombie[0].posX != x);
        Game.tap(Game.SOFT_LEFT);
        Game.tap(Game.FIRE);
        // Joining the vector into one string lets the substring match whatever URL follows the
        // scheme.
        Game.until("the host is asked", () -> calls.toString().contains("platformRequest http://"));
        Game.tap('8');
        Game.tap('5');
        Game.until("the MIDlet ends", () -> MIDgame.instance == null);
        assertTrue(calls.contains("notifyDestroyed"));
        Game.pause(100);
        // Sampled after a settling pause; an unchanged tick over the next 200 ms shows the loop no
        // longer runs.
        int tick = GameCanvas.frameTick;
        Game.pause(200);
        assertEquals("the frame loop has ended", tick, GameCanvas.frameTick);
    }
}
