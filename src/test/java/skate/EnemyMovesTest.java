/*
 * Drives Enemy.update directly, without the emulator, to check how three enemy scripts turn at
 * walls and junctions. Before each test the tile grid is rebuilt with zero tiles as walls, and the
 * player is parked away from the corridor. runUntilTurn then spawns the enemy and steps it until
 * it stops heading right.
 */
package skate;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** Enemies on a board of walls with a corridor in row 3 from column 1 to 9. */
public class EnemyMovesTest {

    @Before
    public void corridor() {
        // A fixed seed makes any random choice an enemy makes repeat on every run.
        SkateCanvas.random = new Random(7);
        // 238 cells are 7 rows of 34 columns, and every cell starts as wall.
        SkateCanvas.tileGrid = new short[238];
        for (int col = 1; col <= 9; col++) {
            SkateCanvas.tileGrid[3 * 34 + col] = 12;
        }
        // Column 30 of row 5 is far from the corridor, so the player should not draw the enemy
        // toward it.
        SkateCanvas.playerX = 600;
        SkateCanvas.playerY = 100;
    }

    /** Spawns an enemy at column 5 heading right and runs it until it turns; returns the furthest x it reached. */
    static int runUntilTurn(Enemy enemy, int script) {
        // The bytes give column 5, row 3, direction 4 for heading right, and the script under
        // test.
        enemy.spawn(new byte[] {5, 3, 4, (byte) script});
        enemy.flashTimer = 0;
        int furthest = 0;
        // The step limit of 100 keeps a test from looping forever when an enemy never turns.
        for (int i = 0; i < 100 && enemy.direction == 4; i++) {
            enemy.update();
            furthest = Math.max(furthest, enemy.posX);
        }
        return furthest;
    }

    @Test
    public void reverserTurnsBackAtAWall() {
        Enemy enemy = new Enemy();
        // Column 9 is the last open cell before the wall in column 10, and direction 3 is the turn
        // back.
        assertEquals(9, runUntilTurn(enemy, 3) / 20);
        assertEquals(3, enemy.direction);
    }

    @Test
    public void chooserTurnsBackAtADeadEnd() {
        Enemy enemy = new Enemy();
        assertEquals(9, runUntilTurn(enemy, 0) / 20);
        assertEquals(3, enemy.direction);
    }

    @Test
    public void chaserTurnsTowardThePlayerAtAJunction() {
        // Opening column 9 from row 1 to row 5 turns the corridor's end into a junction with paths
        // up and down.
        for (int row = 1; row <= 5; row++) {
            SkateCanvas.tileGrid[row * 34 + 9] = 12;
        }
        Enemy enemy = new Enemy();
        SkateCanvas.playerX = 9 * 20 + 10;
        SkateCanvas.playerY = 1 * 18 + 9;
        runUntilTurn(enemy, 5);
        // With the player in row 1 the chaser goes up (1). With the player in row 5 it goes down
        // (2), after being spawned again.
        assertEquals(1, enemy.direction);
        SkateCanvas.playerY = 5 * 18 + 9;
        runUntilTurn(enemy, 5);
        assertEquals(2, enemy.direction);
    }
}
