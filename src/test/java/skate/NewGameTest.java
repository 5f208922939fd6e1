/*
 * Checks the new-game path: SOFT1 from a fresh menu loads level index 0 with 209 coins and six
 * lives and shows the key bar. FIRE then starts play under the "Get ready!!" banner.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameHost {

    @Test
    public void levelOneLoadsAndAKeyStartsPlay() throws Exception {
        press(SOFT1);
        assertEquals(0, SkateCanvas.levelIndex);
        assertEquals(209, SkateCanvas.coinsLeft);
        assertEquals(6, SkateCanvas.lives);
        assertTrue(inKeyBar());
        press(FIRE);
        assertFalse(inKeyBar());
        // The "Get ready!!" banner over the board.
        assertEquals(0xaefffa, pixel(14, 54));
    }
}
