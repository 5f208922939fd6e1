/*
 * Checks two distance rules in play, with level 1 started once for both tests: an enemy kills the
 * player only when their positions are under 14 pixels apart, and a wall blocks the player's lane
 * unless the player stands 7 of the row's 18 pixels off it.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CollisionTest extends GameHost {

    @BeforeClass
    public static void inPlay() throws Exception {
        press(SOFT1);
        play();
    }

    @Test
    public void enemyBoxesTouchUnderFourteenPixelsApart() throws Exception {
        place(5, 3);
        Enemy enemy = enemy(20, 3);
        onEventThread(() -> {
            // A large freezeTimer holds the enemy still, so only the gap set here decides the
            // touch.
            SkateCanvas.freezeTimer = 1000;
            enemy.posX = (short) (SkateCanvas.playerX + 14);
            enemy.posY = SkateCanvas.playerY;
        });
        frames(3);
        assertTrue(SkateCanvas.playerState != 8);
        onEventThread(() -> enemy.posX--);
        frames(2);
        // One pixel closer, at 13 apart, starts the dying state 8.
        assertEquals(8, SkateCanvas.playerState);
        awaitDeathScreen(5);
        play();
    }

    @Test
    public void wallsStopThePlayerUnlessMoreThanAThirdOffItsLane() throws Exception {
        // The wall stands in column 22 of row 2.
        place(20, 2);
        hold(RIGHT, 15);
        assertEquals(21 * 20 + 10, SkateCanvas.playerX);
        place(20, 2);
        onEventThread(() -> SkateCanvas.playerY += 7);
        hold(RIGHT, 15);
        // After the 7-pixel push the player ends at 63, the centre of row 3, and passes the wall
        // in row 2.
        assertEquals(3 * 18 + 9, SkateCanvas.playerY);
        assertTrue(SkateCanvas.playerX > 22 * 20 + 10);
    }
}
