/*
 * Checks a paged text screen opened from the menu with LEFT and SOFT1: the more-above and
 * more-below marks follow the page, UP on the first page and DOWN past the last change nothing,
 * and SOFT2 goes back to the menu.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControlsTest extends GameHost {

    /** The "^" (more above) and "_" (more below) marks under the page. */
    static void assertMarks(boolean up, boolean down) {
        assertEquals(up, pixel(64, 110) == TEXT);
        assertEquals(down, pixel(64, 126) == TEXT);
    }

    @Test
    public void pagesTurnAndStopAtBothEnds() throws Exception {
        showText();
        press(LEFT, SOFT1);
        assertTrue(inMenuFrame());
        assertMarks(false, true);
        press(UP, DOWN);
        assertMarks(true, true);
        // Nine more DOWN presses reach or pass the last page, where the below mark goes out.
        for (int i = 0; i < 9; i++) {
            press(DOWN);
        }
        assertMarks(true, false);
        press(UP);
        assertMarks(true, true);
        press(SOFT2);
        assertTrue(inMenu());
    }
}
