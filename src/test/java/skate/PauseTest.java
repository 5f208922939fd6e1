/*
 * Checks pausing: SOFT1 in play pauses, and while paused a held RIGHT moves nothing. SOFT1 again
 * resumes movement, and SOFT2, DOWN, SOFT2 quits to the menu with the score back at 0.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameHost {

    @Test
    public void softKeyPausesThenResumesThenQuits() throws Exception {
        press(SOFT1);
        play();
        press(SOFT1);
        assertTrue(SkateCanvas.pauseState != 0);
        int x = SkateCanvas.playerX;
        // Five frames of RIGHT would move an unpaused player, so an unchanged x shows the pause
        // holds.
        hold(RIGHT, 5);
        assertEquals(x, SkateCanvas.playerX);
        press(SOFT1);
        assertEquals(0, SkateCanvas.pauseState);
        hold(RIGHT, 5);
        assertTrue(SkateCanvas.playerX > x);

        press(SOFT2, DOWN, SOFT2);
        assertEquals(0, SkateCanvas.score);
        assertTrue(inMenu());
    }
}
