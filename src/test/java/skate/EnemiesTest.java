/*
 * Checks lives in play: one touch takes the player from six lives to five, and with lives forced
 * to 1 a touch ends the game, whose purple-headed screen leads back to the menu.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemiesTest extends GameHost {

    @Test
    public void touchCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
        press(SOFT1);
        play();
        touchEnemy();
        awaitDeathScreen(5);
        play();
        onEventThread(() -> SkateCanvas.lives = 1);
        touchEnemy();
        awaitDeathScreen(0);
        press(FIRE);
        assertEquals(PURPLE, pixel(64, 5));
        press(FIRE);
        assertTrue(inMenu());
    }
}
