/*
 * Checks name entry: a game ending with a record score leads to a three-letter editor driven by
 * UP, DOWN and RIGHT. SOFT2 stores the name and score in memory and in the HiScore record.
 */
package skate;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class NameEntryTest extends GameHost {

    @Test
    public void aRecordScoreTakesThreeLettersAndItsPlace() throws Exception {
        press(SOFT1);
        play();
        onEventThread(() -> {
            // 260000 lies between 300000 and 250000, so it should take second place. One life left
            // makes the touch end the game.
            SkateCanvas.score = 260000;
            SkateCanvas.lives = 1;
        });
        touchEnemy();
        awaitDeathScreen(0);
        // The first FIRE passes the death screen, and the second passes the result screen into
        // name entry.
        press(FIRE, FIRE);
        // A→B, next, A→Z (wraps), next, A→C.
        press(DOWN, RIGHT, UP, RIGHT, DOWN, DOWN, SOFT2);
        // The new entry sits second, and the entries that were below it each move down one place.
        int[] scores = {300000, 260000, 250000, 200000, 100000};
        String[] names = {"***", "BZC", "***", "***", "***"};
        DataInputStream saved = record();
        for (int i = 0; i < 5; i++) {
            assertEquals(scores[i], MainClass.instance.highScores[i]);
            assertEquals(names[i], MainClass.instance.highScoreNames[i]);
            assertEquals(scores[i], saved.readInt());
            assertEquals(names[i], saved.readUTF());
        }
    }
}
