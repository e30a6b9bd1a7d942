/*
 * Checks combat by playing the running game. Each test loads level 1, removes every sprite but the
 * player under the canvas lock, spawns what it needs, then taps keys or sets fields and waits on
 * conditions until the frames show the result. In these tests type 3 is a zombie, 1 a player shot,
 * 6 coins, 7 a chest, 8 a gem, 15 a talisman spark and 18 a falling stone.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class FightTest {

    /** Removes everything but the player, so that only what a test adds fights. */
    static void clear(GameScene scene) {
        // Relies on the player being sprite 0.
        while (scene.sprites.size() > 1) {
            scene.sprites.removeElementAt(1);
        }
    }

    /** Spawns a unit on the ground dx in front of the player, as the scene's spawner does. */
    static Fighter spawn(GameScene scene, int typeId, int action, int dx) {
        // The ground height is groundRow * 16, the same value the launch test compares posY with.
        scene.spawnUnit(typeId, action, scene.getPlayer().posX + dx, scene.groundRow * 16, (byte) 3, -1);
        // spawnUnit appends, so the newest sprite is the unit just spawned.
        return (Fighter) scene.sprites.lastElement();
    }

    static int count(GameScene scene, int typeId) {
        int n = 0;
        for (int i = 0; i < scene.sprites.size(); i++) {
            if (((Fighter) scene.sprites.elementAt(i)).typeId == typeId) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void slingshotShotsKillAZombieThatLeavesItsDrops() {
        final GameScene scene = Game.play(1);
        // A one-element array lets the waiting lambdas read a sprite that is assigned inside the
        // lock.
        final Fighter[] zombie = new Fighter[1];
        synchronized (Game.canvas) {
            clear(scene);
            GameState.ammo = 100;
            scene.zombiesLeft = 5;
            scene.getPlayer().facingRight = true;
            zombie[0] = spawn(scene, 3, Fighter.ACTION_0, 60);
        }
        int energy = zombie[0].health;
        int ammo = GameState.ammo;
        // Fire stays held, so shots keep coming until the zombie is gone.
        Game.press(Game.FIRE);
        Game.until("a shot hits", () -> zombie[0].health < energy);
        Game.until("the zombie dies", () -> !scene.sprites.contains(zombie[0]));
        Game.release(Game.FIRE);
        assertTrue(GameState.ammo < ammo);
        assertTrue("talisman sparks fly", count(scene, 15) > 0);
    }

    @Test
    public void shotsBreakABonusChestIntoDrops() {
        final GameScene scene = Game.play(1);
        final Fighter[] chest = new Fighter[1];
        synchronized (Game.canvas) {
            clear(scene);
            GameState.ammo = 100;
            // Level 1 may lack the chest's sprites, so they are loaded if missing.
            if (scene.spriteSets[7] == null) {
                scene.spriteSets[7] = scene.loadSpriteSequence("bao", "bao", 1);
            }
            scene.getPlayer().facingRight = true;
            chest[0] = spawn(scene, 7, Fighter.STAGE_0, 40);
        }
        Game.press(Game.FIRE);
        Game.until("the chest breaks", () -> !scene.sprites.contains(chest[0]));
        Game.release(Game.FIRE);
        assertTrue("coins", count(scene, 6) > 0);
    }

    @Test
    public void aShotOverlappingTwoZombiesHitsOneAndRemovesOnlyItself() {
        final GameScene scene = Game.play(1);
        synchronized (Game.canvas) {
            clear(scene);
            Fighter a = spawn(scene, 3, Fighter.ACTION_0, 60);
            Fighter b = spawn(scene, 3, Fighter.ACTION_0, 60);
            // A 20 by 20 shot at the first zombie's position overlaps both zombies; the third
            // zombie stands 40 pixels further on.
            scene.spawnPlayerAttack(1, a.posX, a.posY, 20, 20);
            Fighter shot = (Fighter) scene.sprites.lastElement();
            spawn(scene, 3, Fighter.ACTION_0, 100);
            // Cloned before the attack so the list can be compared after it: only the shot may
            // leave it.
            Vector others = (Vector) scene.sprites.clone();
            others.removeElement(shot);
            int energyA = a.health;
            int energyB = b.health;
            // Called directly inside the lock, so no frame runs between the attack and the checks.
            scene.applyAttacks(shot, scene.sprites.indexOf(shot));
            assertEquals(others, scene.sprites);
            // The XOR holds only if exactly one of the two zombies lost health.
            assertTrue("one zombie is hit", a.health < energyA ^ b.health < energyB);
        }
    }

    @Test
    public void aZombieKilledWhileWalkingFallsWhereItIs() {
        final GameScene scene = Game.play(1);
        final Fighter[] zombie = new Fighter[1];
        synchronized (Game.canvas) {
            clear(scene);
            zombie[0] = spawn(scene, 3, Fighter.ACTION_0, 200);
        }
        // movePhase 1 is the walk, so the kill lands mid-step.
        Game.until("it walks", () -> zombie[0].movePhase == 1);
        synchronized (Game.canvas) {
            zombie[0].health = 0;
        }
        Game.until("the zombie falls", () -> !scene.sprites.contains(zombie[0]));
    }

    @Test
    public void slingshotWithoutAmmoRefusesToFire() {
        final GameScene scene = Game.play(1);
        synchronized (Game.canvas) {
            clear(scene);
            // Ammo for one shot: the first tap fires it and the second is refused.
            GameState.ammo = 1;
        }
        Game.tap(Game.FIRE);
        Game.until("the shot flies", () -> count(scene, 1) == 1 && GameState.ammo == 0);
        // Waits until the shot's pose ends, so the second tap starts a new attack.
        Game.until("the player stands", () -> !scene.getPlayer().isHolding);
        Game.tap(Game.FIRE);
        Game.until("the refusal shows", () -> scene.hintShown);
        assertEquals("弹药不足", scene.statusText);
        assertEquals(0, GameState.ammo);
    }

    @Test
    public void clubFiveFiveFiveIsTheSpecialSwingButOnlyQuickly() {
        final GameScene scene = Game.play(1);
        synchronized (Game.canvas) {
            clear(scene);
        }
        // Key 0 switches to the club.
        Game.tap('0');
        Game.until("the club is out", () -> GameState.clubSelected);
        Game.tap('5');
        // Presses 600 ms apart are too slow for the special swing.
        Game.pause(600);
        Game.tap('5');
        Game.pause(600);
        Game.tap('5');
        Game.pause(100);
        assertNotEquals(Fighter.MODE_SPECIAL, scene.getPlayer().actionId);
        Game.until("the swing ends", () -> !scene.getPlayer().isBusy() || scene.getPlayer().actionId == Fighter.MODE_CLUB_STAND);
        // Each tap takes 80 ms, which is fast enough for the special swing.
        Game.tap('5');
        Game.tap('5');
        Game.tap('5');
        Game.until("the special swing", () -> scene.getPlayer().actionId == Fighter.MODE_SPECIAL);
    }

    @Test
    public void theSpecialSwingLaunchesAZombieItDoesNotKillAndItFightsOn() {
        final GameScene scene = Game.play(1);
        final Fighter[] zombie = new Fighter[1];
        synchronized (Game.canvas) {
            clear(scene);
            scene.getPlayer().facingRight = true;
            zombie[0] = spawn(scene, 3, Fighter.ACTION_0, 40);
            // With health 50 the zombie lives through the swing.
            zombie[0].health = 50;
        }
        Game.tap('0');
        Game.pause(700);
        Game.tap('5');
        Game.tap('5');
        Game.tap('5');
        Game.until("the zombie flies", () -> zombie[0].posY < scene.groundRow * 16);
        // Not locked and back on the ground means the launch is over.
        Game.until("it lands", () -> !zombie[0].isLocked && zombie[0].posY == scene.groundRow * 16);
        synchronized (Game.canvas) {
            zombie[0].health = 0;
        }
        Game.until("it can still die", () -> !scene.sprites.contains(zombie[0]));
    }

    @Test
    public void aFallingStoneHitsThePlayerWithItsOwnPower() {
        final GameScene scene = Game.play(1);
        final int health = GameState.health;
        final Fighter[] stone = new Fighter[1];
        synchronized (Game.canvas) {
            clear(scene);
            if (scene.spriteSets[18] == null) {
                scene.spriteSets[18] = scene.loadSpriteSequence("st", "st", 1);
            }
            stone[0] = spawn(scene, 18, Fighter.ACTION_0, 0);
            // Placed 10 pixels above the ground so that it falls onto the player.
            stone[0].posY -= 10;
            stone[0].attackPower = 40;
        }
        Game.until("the stone lands", () -> !scene.sprites.contains(stone[0]));
        assertTrue(GameState.health < health);
        // Every hit costs exactly 40: from 100 health, 60 or 20 left would pass.
        assertEquals("whole hits of 40", 0, (health - GameState.health) % 40);
    }

    @Test
    public void walkingOverDropsPutsThemInTheBag() {
        final GameScene scene = Game.play(1);
        int money = GameState.money;
        synchronized (Game.canvas) {
            clear(scene);
            GameState.items.removeAllElements();
            Fighter player = scene.getPlayer();
            // A coin and two gems dropped on the player.
            scene.spawnUnit(6, Fighter.STAGE_0, player.posX, player.posY, (byte) 3, -1);
            scene.spawnUnit(8, Fighter.STAGE_0, player.posX, player.posY, (byte) 3, -1);
            scene.spawnUnit(8, Fighter.STAGE_0, player.posX, player.posY, (byte) 3, -1);
        }
        Game.until("the drops are picked up", () -> scene.sprites.size() == 1);
        assertEquals(money + 10, GameState.money);
        assertEquals(1, GameState.items.size());
        GameState2 gem = (GameState2) GameState.items.elementAt(0);
        // Both gems stack into one bag entry, item 49 with quantity 2, while the coin adds 10
        // money.
        assertEquals(49, gem.damage);
        assertEquals(2, gem.quantity);
        assertEquals("红宝石", gem.label);
    }

    @Test
    public void deathFadesOutAndTheLevelLoadsAgainWithFullHealth() {
        final GameScene scene = Game.play(1);
        synchronized (Game.canvas) {
            clear(scene);
            // Zero health brings up the failure screen, mode 7, and then the level reloads through
            // the loading screen.
            GameState.health = 0;
        }
        Game.until("the failure screen", () -> scene.mode == 7);
        Game.until("the loading starts", () -> Game.canvas.scene != scene);
        GameScene again = Game.scene();
        assertNotSame(scene, again);
        assertEquals(1, GameState.level);
        // loadLevel refills health on every load.
        assertEquals(GameState.maxHealth, GameState.health);
    }
}
