/*
 * Steps the player onto each special tile of the shipped level and checks the effect through
 * SkateCanvas fields, the tile grid and the printed log. All tests share one running game: the
 * first @Before starts level 1, and before each test play() enters play again. Cells are read as
 * tileGrid[row * 34 + col], with the low byte as the tile kind index and 0x100 as the paint mark.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Each kind of tile in the shipped level, stepped on in play. */
public class TilesTest extends GameHost {

    /**
     * The flag is static because JUnit makes a new instance for each test, and only the first test
     * starts from the menu.
     */
    static boolean playing;

    @Before
    public void inPlay() throws Exception {
        if (!playing) {
            press(SOFT1);
            playing = true;
        }
        play();
        // Zeroing the timers keeps an effect left by an earlier test, in any order, from changing
        // this one.
        onEventThread(() -> {
            SkateCanvas.powerOffTimer = 0;
            SkateCanvas.freezeTimer = 0;
            SkateCanvas.invulnTimer = 0;
        });
        // Clearing the log lets the log checks see only what this test caused.
        printed.reset();
    }

    static int cell(int col, int row) {
        return SkateCanvas.tileGrid[row * 34 + col];
    }

    @Test
    public void waterCostsALife() throws Exception {
        int lives = SkateCanvas.lives;
        // Column 13 of row 5 is water, so landing there starts the dying state 8 at once.
        place(13, 5);
        assertEquals(8, SkateCanvas.playerState);
        awaitDeathScreen(lives - 1);
    }

    @Test
    public void pushBlockCarriesThePlayerOverWater() throws Exception {
        int lives = SkateCanvas.lives;
        // The player starts at column 11 and pushes right, with the block in column 12 and water
        // beyond it.
        place(11, 5);
        display().keyPressed(RIGHT);
        // The wait ends once the player's current tile is the block's cell.
        waitUntil("the block", () -> SkateCanvas.currentTile == 5 * 34 + 12);
        display().keyReleased(RIGHT);
        frames(30);
        // The block rides the water to its last cell and stops there, with the player on it.
        assertEquals(26, cell(15, 5));
        assertEquals(1, tileKinds[cell(12, 5) & 0xff]);
        assertEquals(15, SkateCanvas.playerX / 20);
        // Lives stay the same and no death starts, although the player crossed water cells.
        assertEquals(lives, SkateCanvas.lives);
        assertTrue(SkateCanvas.playerState != 8);
    }

    @Test
    public void pushBlockStaysWithoutWaterAhead() throws Exception {
        // Floor lies below the block wherever it stands.
        int block = SkateCanvas.hazards[0];
        // hazards[0] holds the block's cell index, and the player is put one row above it to push
        // down.
        place(block % 34, block / 34 - 1);
        display().keyPressed(DOWN);
        waitUntil("the block", () -> SkateCanvas.currentTile == block);
        display().keyReleased(DOWN);
        frames(10);
        // The block never moved: tile 26 is still at its cell, and the player now stands on it.
        assertEquals(26, SkateCanvas.tileGrid[block]);
        assertEquals(block, SkateCanvas.currentTile);
    }

    @Test
    public void unpaintSwitchTurnsPaintedCellsBack() throws Exception {
        // Column 6 is stepped on first so that some cell is painted, and coinsLeft is read after
        // it.
        place(6, 1);
        int coins = SkateCanvas.coinsLeft;
        place(7, 1);
        // Stepping on the switch in column 7 turns painted cells back, which raises coinsLeft.
        assertTrue(SkateCanvas.coinsLeft > coins);
        assertTrue(SkateCanvas.flashTimer > 0);
        // The switch prints the same "26 bytes" line that the cheat code prints.
        assertTrue(printed.toString().contains("26 bytes"));
    }

    @Test
    public void stopSwitchFreezesEnemies() throws Exception {
        // The enemy is spawned in column 30 of row 3, far from the switch in column 10 of row 1.
        Enemy enemy = enemy(30, 3);
        place(10, 1);
        assertTrue(SkateCanvas.freezeTimer > 0);
        // The switch is used up: it becomes a painted floor cell.
        assertEquals(0x100, cell(10, 1) & 0xff00);
        assertEquals(2, tileKinds[cell(10, 1) & 0xff]);
        int x = enemy.posX;
        frames(10);
        // The enemy's x is unchanged after 10 frames, so the freeze holds it.
        assertEquals(x, enemy.posX);
    }

    @Test
    public void conveyorCarriesThePlayer() throws Exception {
        place(8, 4);
        frames(3);
        // After 3 frames the conveyor has carried the player more than 5 pixels past the centre of
        // column 8.
        assertTrue(SkateCanvas.playerX > 8 * 20 + 10 + 5);
    }

    @Test
    public void electricTilesKillUnlessSwitchedOff() throws Exception {
        int lives = SkateCanvas.lives;
        // The switch in column 19 of row 1 starts powerOffTimer.
        place(19, 1);
        assertTrue(SkateCanvas.powerOffTimer > 0);
        place(20, 6);
        // The electric cell in column 20 of row 6 is harmless while the power is off.
        frames(5);
        assertTrue(SkateCanvas.playerState != 8);
        onEventThread(() -> SkateCanvas.powerOffTimer = 0);
        frames(2);
        // Once the timer is cleared, the same cell starts the death within 2 frames.
        assertEquals(8, SkateCanvas.playerState);
        awaitDeathScreen(lives - 1);
    }

    @Test
    public void bombSparksRemoveEnemiesAndVibrate() throws Exception {
        Enemy enemy = enemy(17, 1);
        // Freezing the enemy keeps it in column 17, next to where the sparks go off.
        onEventThread(() -> SkateCanvas.freezeTimer = 1000);
        place(16, 1);
        // The cell in column 16 of row 1 starts magnetTimer.
        assertTrue(SkateCanvas.magnetTimer > 0);
        place(16, 5);
        // Stepping on column 16 of row 5 sets off the sparks that deactivate the enemy. The log's
        // "vibra" line shows a vibration was requested.
        waitUntil("the sparks", () -> !enemy.active);
        assertTrue(printed.toString().contains("vibra"));
        assertTrue(SkateCanvas.playerState != 8);
    }

    @Test
    public void teleportSendsThePlayerToItsPartner() throws Exception {
        place(5, 3);
        // The teleport in column 5 of row 3 moves the player to the centre of column 28 in the
        // same row.
        assertEquals(28 * 20 + 10, SkateCanvas.playerX);
        assertEquals(3 * 18 + 9, SkateCanvas.playerY);
    }

    @Test
    public void edibleTileLetsThePlayerEatEnemies() throws Exception {
        // The cell in column 13 of row 1 starts invulnTimer.
        place(13, 1);
        assertTrue(SkateCanvas.invulnTimer > 0);
        // The expected score is taken before the eat, from the popup score currently due.
        int score = SkateCanvas.score + popupScores[SkateCanvas.popupScoreIndex];
        // The enemy is spawned on the player's own cell, which would start a death if the player
        // were not invulnerable.
        Enemy enemy = enemy(13, 1);
        frames(2);
        assertFalse(enemy.active);
        assertTrue(SkateCanvas.playerState != 8);
        assertEquals(score, SkateCanvas.score);
    }
}
