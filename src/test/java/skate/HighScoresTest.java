/*
 * Checks the high-score screen reached with LEFT, LEFT, SOFT1: every row draws a name and a score,
 * and SOFT1 on that screen resets the table to defaultHighScores with "***" names. The reset is
 * written to the HiScore record.
 */
package skate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class HighScoresTest extends GameHost {

    @Test
    public void tableShowsStoredEntriesAndClearResetsIt() throws Exception {
        // Setting the fifth score to 7 gives one row a one-digit score, so the width check below
        // can tell the rows apart.
        onEventThread(() -> MainClass.instance.highScores[4] = 7);
        showText();
        press(LEFT, LEFT, SOFT1);
        assertTrue(inMenuFrame());
        // Each row shows a name at x 20 and a score at x 60; "7" ends well before "300000" does.
        for (int row = 0; row < 5; row++) {
            assertEquals(TEXT, pixel(22, 40 + row * 13));
            assertEquals(TEXT, pixel(62, 40 + row * 13));
        }
        // x 80 lies inside the top row's six digits but past the fifth row's single digit.
        assertEquals(TEXT, pixel(80, 40));
        assertTrue(pixel(80, 40 + 4 * 13) != TEXT);

        press(SOFT1);
        assertArrayEquals(defaultHighScores, MainClass.instance.highScores);
        // The record is read back to show that the reset was saved, not only kept in memory.
        DataInputStream saved = record();
        for (int i = 0; i < 5; i++) {
            assertEquals(defaultHighScores[i], saved.readInt());
            assertEquals("***", saved.readUTF());
        }
        press(SOFT2);
        assertTrue(inMenu());
    }
}
