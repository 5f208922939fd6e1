package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest extends GameHost {

    @Test
    public void codesKeepLivesAndUnlockEveryLevel() throws Exception {
        press(50, 50, 52, 52, 54, 54, 56, 56, 53, 53, 53);
        assertEquals(1, SkateCanvas.cheatEnabled);
        assertTrue(printed.toString().contains("26 bytes"));
        press(49, 49, 49, 51, 51, 51, 53, 55, 57);
        assertEquals(20, MainClass.instance.unlockedLevel);

        // With every level open, start> goes to the level select; its OK starts level 1.
        press(SOFT1, SOFT1);
        play();
        touchEnemy();
        awaitDeathScreen(6);
    }
}
