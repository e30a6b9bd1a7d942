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
    public void thePromotionPageGoesToTheHostAndExitEndsTheMIDlet() throws Exception {
        Game.start();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final Vector calls = new Vector();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        calls.addElement(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                        return method.invoke(host, args);
                    }
                }));
        MIDgame.instance.openPromotionUrl();
        Game.until("the host is asked", () -> calls.toString().contains("platformRequest http://"));
        MIDgame.exitApp();
        assertNull(MIDgame.instance);
        assertTrue(calls.contains("notifyDestroyed"));
        Game.pause(100);
        int tick = GameCanvas.frameTick;
        Game.pause(200);
        assertEquals("the frame loop has ended", tick, GameCanvas.frameTick);
    }
}
