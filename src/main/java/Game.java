/*
 * Holds one fight as static state shared by the loader thread, the fight canvas and the session
 * menu. startFight resets it and loads both fighters' images. GameScreen then calls update on each
 * 70 ms tick while its canvas is shown, calls draw on each repaint, and passes key presses in as
 * game actions. Each tick runs the enemy's choice, moves each fighter after turning it toward the
 * other, settles hits and checks for the end, and END_TICKS ticks later update unloads the images
 * and returns false.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The state and rules of a fight between the player and the enemy, on a 176 x 220 screen.
 */
public final class Game {

    public static final int FULL_ENERGY = 40;
    // ticks that the win and knockdown poses are shown before the fight ends
    public static final int END_TICKS = 40;
    // what a standing enemy near the player does: attack, block, special or projectile
    private static final int[] ENEMY_MOVES = {0, 1, 7, 13};
    public static int topY = 40,
            groundY = 130;
    public static Fighter player,
            enemy;
    public static Random random = new Random();
    /**
     * tick counts update calls since startFight. endTick keeps the tick at which the round ended,
     * with 0 meaning it has not ended, which works because tick is raised before any end check.
     * Each face call rewrites gap, so after update it holds player.x - enemy.x.
     */
    public static int tick,
            gap,
            scrollX,
            shakeLevel,
            moveState,
            soundId,
            endTick;
    public static boolean roundActive,
            roundOver,
            playerWon,
            hitFlash,
            effectActive;
    public static Graphics graphics;
    // the fighter image pack, and the offset and length of each image in it
    public static byte[] imageData;
    /**
     * Entry 2n is the offset of image n's 4-byte length in imageData and entry 2n+1 is that
     * length, so the PNG starts 4 bytes past the offset: image 0 has offset 0 and its PNG begins
     * at byte 4.
     */
    public static int[] imageTable;
    public static SoundManager sound;

    /**
     * Clears whatever a previous fight left, and restores full energy after reset. Clip 1 started
     * here is stopped by checkEnd, and roundActive stays false until update sees both fighters
     * standing.
     */
    public static void startFight(int playerCharacter, int enemyCharacter) throws IOException {
        tick = 0;
        endTick = 0;
        scrollX = -32;
        shakeLevel = 0;
        soundId = 0;
        roundActive = false;
        roundOver = false;
        playerWon = false;
        hitFlash = false;
        effectActive = false;
        player.reset(20, topY, playerCharacter);
        enemy.reset(86, topY, enemyCharacter);
        player.loadImages(playerCharacter);
        enemy.loadImages(enemyCharacter);
        player.energy = FULL_ENERGY;
        enemy.energy = FULL_ENERGY;
        sound.play(1, 5, 255);
    }

    /**
     * One tick of the fight. Returns false once the fight has ended.
     */
    public static boolean update() {
        tick++;
        chooseEnemyMove();
        face(player, enemy);
        player.update();
        checkEnd();
        face(enemy, player);
        enemy.update();
        recover(player);
        recover(enemy);
        strike(player, enemy);
        strike(enemy, player);
        checkEnd();
        if (!roundActive && isStanding(player) && isStanding(enemy)) {
            roundActive = true;
        }
        if (soundId > 0) {
            sound.play(2, 5, 1);
            soundId = 0;
        }
        if (shakeLevel > 0) {
            shakeLevel--;
        }
        // The fight ends END_TICKS ticks after the end was noted: a round that ends at tick 500
        // returns false at tick 540. Unloading leaves frames null, so GameScreen paints its
        // loading text again.
        if (endTick > 0 && tick - endTick >= END_TICKS) {
            player.unloadImages();
            enemy.unloadImages();
            return false;
        }
        return true;
    }

    // the fighter faces the other one, and gap is the distance to it
    private static void face(Fighter f, Fighter other) {
        // When x is equal, the previous side is kept. With f at 20 and other at 86, side becomes 0
        // and gap becomes 66.
        f.lastSide = f.side;
        if (other.x > f.x) {
            f.side = 0;
        } else if (other.x < f.x) {
            f.side = 1;
        }
        gap = other.x - f.x;
    }

    private static boolean isStanding(Fighter f) {
        return f.action == 6 || f.action == 8;
    }

    // every few ticks a standing enemy dashes in when far, else attacks, blocks or uses a special
    private static void chooseEnemyMove() {
        if (!roundActive || roundOver || tick % 10 != 0 || !isStanding(enemy)) {
            return;
        }
        if (Math.abs(player.x - enemy.x) > 90) {
            enemy.setAction(2);
        } else {
            // nextInt() % 4 lies in -3..3, so its absolute value is always a valid index:
            // nextInt() = -7 gives -3, index 3, action 13.
            enemy.setAction(ENEMY_MOVES[Math.abs(random.nextInt() % ENEMY_MOVES.length)]);
        }
    }

    // a fighter hit by a projectile stands again once its countdown has run out
    private static void recover(Fighter f) {
        if (f.action == 11 && f.countdown <= 0) {
            f.setAction(8);
        }
    }

    private static void strike(Fighter attacker, Fighter defender) {
        int d = defender.action;
        // A defender already in action 3, 4, 11 or 12 cannot be hit again, and no hit lands once
        // the round is over.
        if (roundOver || d == 3 || d == 4 || d == 11 || d == 12) {
            return;
        }
        int[] box = attacker.hitBox;
        // The strike box is hitBox[4], [5] from the attacker, lifted by lift, and hitBox[6] by [7]
        // in size; a zero width means no strike is out. Hitting a defender in action 1 gives 12
        // instead of 3.
        if (box[6] > 0 && defender.overlaps(attacker.x + box[4], attacker.y - attacker.lift + box[5], box[6], box[7])) {
            defender.setAction(d == 1 ? 12 : 3);
        } else if (attacker.effectState > 0) {
            int w = attacker.fireballImage.getWidth();
            int h = attacker.fireballImage.getHeight();
            boolean hit = defender.overlaps(attacker.targetX, attacker.targetY, w, h);
            for (int k = 1; k < 13 && attacker.projectiles[0] > 0; k += 2) {
                hit |= defender.overlaps(attacker.projectiles[k], attacker.projectiles[k + 1], w, h);
            }
            if (hit) {
                defender.setAction(11);
                attacker.effectState = 0;
                attacker.projectiles[0] = 0;
            }
        }
    }

    private static void checkEnd() {
        // endTick == 0 lets this run once per fight. If both energies are at or below 0 in the
        // same check, the player wins, since only the enemy's energy decides playerWon.
        if (endTick == 0 && (roundOver || player.energy <= 0 || enemy.energy <= 0)) {
            roundOver = true;
            playerWon = enemy.energy <= 0;
            endTick = tick;
            sound.stop(1);
            if (playerWon) {
                sound.play(4, 5, 1);
            }
        }
    }

    public static void notifyHit(int clip) {
        sound.play(clip, 5, 1);
    }

    /**
     * The player's keys, given as game actions, move the player while the round is on.
     */
    public static void keyPressed(int key) {
        Fighter p = player;
        if (!roundActive || roundOver) {
            return;
        }
        if (isStanding(p)) {
            if (key == Canvas.FIRE) {
                p.setAction(0);
            } else if (key == (p.side == 0 ? Canvas.RIGHT : Canvas.LEFT)) {
                p.setAction(2);
            } else if (key == (p.side == 0 ? Canvas.LEFT : Canvas.RIGHT)) {
                p.setAction(1);
            } else if (key == Canvas.UP) {
                p.setAction(9);
            } else if (key == Canvas.GAME_A) {
                p.setAction(7);
            } else if (key == Canvas.GAME_B) {
                p.setAction(13);
            }
        } else if (key == Canvas.FIRE && p.action == 0) {
            p.setAction(0);
        } else if (key == Canvas.FIRE && p.action == 9) {
            p.setVelocity(p.side == 0 ? 10 : -10, 0);
            p.setAction(10);
        }
    }

    public static void draw(Graphics g) {
        graphics = g;
        // Java's remainder keeps the sign of nextInt(), so each offset lies in
        // -shakeLevel..shakeLevel. The translate is undone at the end.
        int shakeX = shakeLevel > 0 ? random.nextInt() % (shakeLevel + 1) : 0;
        int shakeY = shakeLevel > 0 ? random.nextInt() % (shakeLevel + 1) : 0;
        g.translate(shakeX, shakeY);
        g.setClip(0, 0, 176, 220);
        // the arena is 250 wide and scrolls with scrollX
        g.setColor(effectActive ? 0x101828 : 0x4060a0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(effectActive ? 0x201810 : 0x705030);
        g.fillRect(0, groundY + 60, 176, 220 - groundY - 60);
        g.setColor(effectActive ? 0x303030 : 0x909090);
        for (int k = 0; k < 5; k++) {
            g.fillRect(scrollX + 25 + k * 50, groundY - 20, 8, 80);
        }
        player.draw();
        enemy.draw();
        player.drawStrike(g);
        enemy.drawStrike(g);
        drawEnergy(g, player.energy, 4);
        drawEnergy(g, enemy.energy, 100);
        if (hitFlash) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 176, 220);
            hitFlash = false;
        }
        g.translate(-shakeX, -shakeY);
    }

    private static void drawEnergy(Graphics g, int energy, int x) {
        g.setColor(0x400000);
        g.fillRect(x, 4, 72, 6);
        g.setColor(0xff2000);
        // The 72-pixel bar scales to FULL_ENERGY: energy 20 fills 36 pixels, and negative energy
        // draws as empty.
        g.fillRect(x, 4, 72 * Math.max(energy, 0) / FULL_ENERGY, 6);
    }
}
