/*
 * Checks the level select: with level 2 unlocked, levels up to 2 show OK and start on SOFT1. Level
 * 3 shows NOT AVAILABLE and refuses, leaving no level loaded.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelSelectTest extends GameHost {

    /** "OK" at the bottom left for a level that can start; "NOT AVAILABLE" in the middle for one that can't. */
    static void assertAvailable(boolean available) {
        assertEquals(available, pixel(4, 118) == TEXT);
        assertEquals(!available, pixel(64, 118) == TEXT);
    }

    @Test
    public void unlockedLevelsStartAndLockedOnesRefuse() throws Exception {
        onEventThread(() -> MainClass.instance.unlockedLevel = 2);
        showText();
        // With a level unlocked, SOFT1 opens the level select at index 0, and two RIGHT presses
        // reach 2.
        press(SOFT1, RIGHT, RIGHT);
        assertEquals(2, SkateCanvas.levelIndex);
        assertAvailable(true);
        press(RIGHT);
        assertAvailable(false);
        // SOFT1 on the locked level does nothing visible, and SOFT2 leaves the selector on a boxed
        // menu screen.
        press(SOFT1, SOFT2);
        assertTrue(inMenuFrame());
        assertEquals(3, SkateCanvas.levelIndex);
        // Zero coins left shows that level 3 was never loaded.
        assertEquals(0, SkateCanvas.coinsLeft);

        press(LEFT, SOFT1);
        assertEquals(2, SkateCanvas.levelIndex);
        // 209 coins and the key bar show that level 2 was loaded and its start screen is up.
        assertEquals(209, SkateCanvas.coinsLeft);
        assertTrue(inKeyBar());
    }
}
