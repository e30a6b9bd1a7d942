/*
 * Starting the game must load level one with a stand-type player alive on a 3000-long map at full
 * health.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void levelOneLoadsWithThePlayerOnItsMap() {
        GameScene scene = Game.start();
        assertEquals(1, GameState.level);
        assertEquals(3000, scene.map.scrollLength);
        assertEquals(0, scene.getPlayer().typeId);
        assertTrue(scene.getPlayer().isAlive);
        assertEquals(GameState.maxHealth, GameState.health);
    }
}
