package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemiesTest extends GameHost {

    static void touchEnemy() throws Exception {
        enemy(SkateCanvas.playerX / 20, SkateCanvas.playerY / 18);
        frames(2);
        assertEquals(8, SkateCanvas.playerState);
    }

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
