/*
 * All tests share one emulated game. The first test plays a real fight through the loader canvas's
 * keys. The others call Game directly while the session screen is shown, when the fight loop does
 * not tick, and check the actions, energies and printed clips that a hit, a block, a projectile
 * and character 4's special produce.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FightTest {

    private static MainMidlet midlet;

    @BeforeClass
    public static void startGame() throws Exception {
        midlet = Emulator.startGame("http://localhost:1/");
    }

    @Before
    public void backOnSessionScreen() {
        // while the session screen is shown the fight loop stands still, so a test can tick it
        Emulator.waitFor(() -> midlet.display.getCurrent() == midlet.session, "the session screen");
    }

    @Test
    public void fightRunsToItsEndAndReturnsToSessionScreen() {
        midlet.session.selected = 0;
        midlet.session.keyPressed(midlet.session.getKeyCode(Canvas.FIRE));
        Emulator.waitFor(() -> midlet.display.getCurrent() == midlet.loader, "the fight");
        // With 4 energy and 2 lost per hit, two hits end the round.
        Game.player.energy = 4;
        Game.enemy.energy = 4;
        // Presses RIGHT, FIRE, FIRE in turn, 60 ms apart, until the fight hands back to the menu
        // or 1000 presses have been made.
        int[] keys = {Canvas.RIGHT, Canvas.FIRE, Canvas.FIRE};
        for (int k = 0; midlet.display.getCurrent() == midlet.loader && k < 1000; k++) {
            midlet.loader.keyPressed(midlet.loader.getKeyCode(keys[k % keys.length]));
            sleep(60);
        }
        assertTrue(midlet.display.getCurrent() == midlet.session);
        assertTrue(Game.roundOver);
        assertTrue(Game.player.energy <= 0 || Game.enemy.energy <= 0);
        assertEquals(Game.enemy.energy <= 0, Game.playerWon);
        // frames is null because update unloads the images once END_TICKS ticks have passed.
        assertNull(Game.player.frames);
        assertTrue(Emulator.printed().contains("play /Background"));
    }

    /** Starts a fight, ticks it until both stand, and puts the enemy distance in front of the player. */
    private static void standOff(int playerCharacter, int enemyCharacter, int distance) throws Exception {
        synchronized (Emulator.printed) {
            // Emptied so the asserts see only the output of this stand-off.
            Emulator.printed.reset();
        }
        Game.startFight(playerCharacter, enemyCharacter);
        for (int k = 0; k < 100 && !Game.roundActive; k++) {
            Game.update();
        }
        assertTrue(Game.roundActive);
        // the enemy chooses a move on every tenth tick; this leaves nine ticks to the test
        Game.tick = 1000;
        Game.player.setPosition(20, Game.groundY);
        // Distances of 40 and 60 are under 90, so the enemy never picks the dash.
        Game.enemy.setPosition(20 + distance, Game.groundY);
        Game.player.frameIndex = 0;
    }

    @Test
    public void attackHitsAndBlockCounters() throws Exception {
        standOff(1, 2, 40);
        assertTrue(Emulator.printed().contains("play /FallOnGround"));
        Game.player.setAction(0);
        Game.update();
        assertEquals(3, Game.enemy.action);
        assertEquals(Game.FULL_ENERGY - 2, Game.enemy.energy);
        assertTrue(Emulator.printed().contains("play /Hit"));

        standOff(1, 2, 40);
        // A blocking enemy is hit into action 12, while the player ends in action 3 having lost 2
        // energy.
        Game.enemy.setAction(1);
        Game.player.setAction(0);
        Game.update();
        assertEquals(12, Game.enemy.action);
        assertEquals(3, Game.player.action);
        assertEquals(Game.FULL_ENERGY - 2, Game.player.energy);
    }

    @Test
    public void projectileGivesElevenWhichEndsInEight() throws Exception {
        standOff(1, 2, 60);
        Game.player.setAction(13);
        // The projectile crosses the 60-pixel gap within 8 ticks. strike then gives action 11 and
        // clears effectState.
        for (int k = 0; k < 8 && Game.enemy.action != 11; k++) {
            Game.update();
        }
        assertEquals(11, Game.enemy.action);
        assertEquals(0, Game.player.effectState);
        // recover puts the enemy back in action 8 once its countdown runs out.
        for (int k = 0; k < 6 && Game.enemy.action == 11; k++) {
            Game.update();
        }
        assertEquals(8, Game.enemy.action);
        // the thrower holds its throw pose for the step's delay of 14 even ticks
        Game.tick = 1000;
        Game.update();
        Game.update();
        assertEquals(13, Game.player.action);
        assertEquals(2, Game.player.frame);
    }

    @Test
    public void characterFourSpecialHoldsItsOpponent() throws Exception {
        standOff(4, 1, 60);
        Game.player.setAction(7);
        for (int k = 0; k < 8 && Game.enemy.active; k++) {
            Game.update();
        }
        assertFalse(Game.enemy.active);
        assertTrue(Game.enemy.struck);
        assertEquals(3, Game.enemy.action);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
