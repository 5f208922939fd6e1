/*
 * Checks the finish: with 19 levels unlocked, the level select is stepped to the last level and
 * that level is won, levelIndex moves past it to 20, and FIRE leads through the end picture and
 * key bar to the menu.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndTest extends GameHost {

    @Test
    public void winningTheLastLevelShowsTheEnd() throws Exception {
        onEventThread(() -> MainClass.instance.unlockedLevel = 19);
        press(SOFT1);
        for (int i = 0; i < 19; i++) {
            press(RIGHT);
        }
        press(SOFT1);
        assertEquals(19, SkateCanvas.levelIndex);
        play();
        winLevel();
        assertEquals(20, SkateCanvas.levelIndex);
        press(FIRE);
        // The end picture, then the press-any-key bar.
        assertTrue(inKeyBar());
        press(FIRE);
        assertTrue(inMenu());
    }
}
