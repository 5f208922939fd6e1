/*
 * Checks start-up as seen by GameHost's startGame: the intro and loading bar were painted before
 * the menu, with start> selected so SOFT1 loads level 1. Each sprite sheet holds its expected
 * frame count in the form its format gives, and the sine table has its peak and trough.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHost {

    @Test
    public void introLoadingThenMenuWithStartSelected() throws Exception {
        assertTrue(sawIntro);
        assertTrue(sawLoading);
        assertTrue(inMenu());
        // Some sheets come out as images, and others are kept as pixelRows or packedPixels, as
        // SpriteSheetTest shows for format bits 16 and 8.
        assertEquals(45, SkateCanvas.blockSheet.images.length);
        assertEquals(34, SkateCanvas.enemySheet.images.length);
        assertEquals(19, SkateCanvas.playerSheet.pixelRows.length);
        assertEquals(3, SkateCanvas.itemSheet.images.length);
        assertEquals(2, SkateCanvas.hudSheet.pixelRows.length);
        assertEquals(91, SkateCanvas.fontSheet.packedPixels.length);
        assertNull(SkateCanvas.backgroundSheet);
        // Entries 32 and 96 hold the sine's peak and trough, 64 steps or half a turn apart.
        assertEquals(65535, SkateCanvas.sineTable[32]);
        assertEquals(-65535, SkateCanvas.sineTable[96]);
        press(SOFT1);
        assertEquals(209, SkateCanvas.coinsLeft);
        assertTrue(inKeyBar());
    }
}
