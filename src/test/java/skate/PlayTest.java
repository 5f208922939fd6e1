/*
 * Checks painting and winning in play: each painted cell lowers coinsLeft and adds 50 points.
 * Winning adds a bonus for each life, unlocks level index 1, and FIRE then loads it.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameHost {

    @Test
    public void movingPaintsAndTheLastCellWinsTheLevel() throws Exception {
        press(SOFT1);
        play();
        int x = SkateCanvas.playerX;
        // About 15 frames a second at 3 pixels a frame.
        display().keyPressed(RIGHT);
        Thread.sleep(1000);
        display().keyReleased(RIGHT);
        frames(1);
        // About 15 frames at 3 pixels is 45 pixels a second, and the 20 to 60 range leaves room
        // for timing jitter.
        assertTrue("moved " + (SkateCanvas.playerX - x), SkateCanvas.playerX - x >= 20 && SkateCanvas.playerX - x <= 60);
        assertTrue(SkateCanvas.coinsLeft < 209);
        // Each painted cell is worth 50, so for example 3 cells give 150.
        assertEquals(50 * (209 - SkateCanvas.coinsLeft), SkateCanvas.score);

        int score = SkateCanvas.score;
        winLevel();
        // The last cell adds its own 50, then lifeBonuses[0] is paid once for each of the 6 lives
        // still held.
        assertEquals(score + 50 + 6 * lifeBonuses[0], SkateCanvas.score);
        assertEquals(1, MainClass.instance.unlockedLevel);
        press(FIRE);
        assertEquals(1, SkateCanvas.levelIndex);
        assertEquals(209, SkateCanvas.coinsLeft);
    }
}
