package skate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class RecordStoreTest extends GameHost {

    @Test
    public void savedFieldsReadBackInTheirOrder() throws Exception {
        int[] scores = {9, 8, 7, 6, 5};
        String[] names = {"ABC", "DEF", "GHI", "JKL", "MNO"};
        onEventThread(() -> {
            MainClass game = MainClass.instance;
            for (int i = 0; i < 5; i++) {
                game.highScores2[i] = scores[i];
                game.highScoreNames[i] = names[i];
            }
            game.totalScore = 11;
            game.totalTime = 12;
            game.totalLevels = 13;
            game.speedLevel = 14;
            game.startStage2 = 0;
            game.currentStage = 1;
            game.saveHighScores((byte) 0);
        });
        DataInputStream saved = record();
        for (int i = 0; i < 5; i++) {
            assertEquals(scores[i], saved.readInt());
            assertEquals(names[i], saved.readUTF());
        }
        assertArrayEquals(new int[] {11, 12, 13, 14, 0, 1}, storedInts());

        // A resume after pauseApp reloads the store.
        onEventThread(() -> MainClass.instance.startApp());
        MainClass game = MainClass.instance;
        assertArrayEquals(scores, game.highScores2);
        assertArrayEquals(names, game.highScoreNames);
        assertArrayEquals(new int[] {11, 12, 13, 14, 0, 1}, new int[] {game.totalScore, game.totalTime, game.totalLevels, game.speedLevel, game.startStage2, game.currentStage});
    }
}
