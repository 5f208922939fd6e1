/*
 * Checks the HiScore record's layout as written by saveHighScores. It holds five int and UTF
 * score-name pairs, then unlockedLevel, savedLevel, savedScore, speedLevel, soundOn and
 * vibrationOn as ints, and after startApp MainClass holds those same values.
 */
package skate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class RecordStoreTest extends GameHost {

    @Test
    public void savedFieldsReadBackInTheirOrder() throws Exception {
        // Every field gets a distinct value, so a field that is swapped or shifted fails the
        // check.
        int[] scores = {9, 8, 7, 6, 5};
        String[] names = {"ABC", "DEF", "GHI", "JKL", "MNO"};
        // Setting and saving on the event thread keeps the game loop from running between the
        // field writes and the save.
        onEventThread(() -> {
            MainClass game = MainClass.instance;
            for (int i = 0; i < 5; i++) {
                game.highScores[i] = scores[i];
                game.highScoreNames[i] = names[i];
            }
            game.unlockedLevel = 11;
            game.savedLevel = 12;
            game.savedScore = 13;
            game.speedLevel = 14;
            game.soundOn = 0;
            game.vibrationOn = 1;
            game.saveHighScores((byte) 0);
        });
        DataInputStream saved = record();
        for (int i = 0; i < 5; i++) {
            assertEquals(scores[i], saved.readInt());
            assertEquals(names[i], saved.readUTF());
        }
        // storedInts reads the record afresh and skips the five pairs before the ints.
        assertArrayEquals(new int[] {11, 12, 13, 14, 0, 1}, storedInts());

        // A resume after pauseApp reloads the store.
        onEventThread(() -> MainClass.instance.startApp());
        MainClass game = MainClass.instance;
        assertArrayEquals(scores, game.highScores);
        assertArrayEquals(names, game.highScoreNames);
        assertArrayEquals(new int[] {11, 12, 13, 14, 0, 1}, new int[] {game.unlockedLevel, game.savedLevel, game.savedScore, game.speedLevel, game.soundOn, game.vibrationOn});
    }
}
