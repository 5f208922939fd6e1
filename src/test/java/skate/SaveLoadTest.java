/*
 * Checks saving progress: winning level 1 and going on stores savedLevel 1 and the current score.
 * Once that game is quit, start> offers load>, which restores that level and score.
 */
package skate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveLoadTest extends GameHost {

    @Test
    public void savedLevelAndScoreAreOfferedAsLoad() throws Exception {
        press(SOFT1);
        play();
        winLevel();
        // FIRE leaves the bonus screen, and SOFT1 goes on from level 2's start screen.
        press(FIRE, SOFT1);
        int score = SkateCanvas.score;
        int[] saved = storedInts();
        assertEquals(1, saved[1]);
        assertEquals(score, saved[2]);

        play();
        // Pausing and choosing the second pause item quits to the menu, which resets the score to
        // 0.
        press(SOFT1, DOWN, SOFT1);
        assertEquals(0, SkateCanvas.score);
        // start> now opens the load menu with load> selected.
        press(SOFT1, SOFT1);
        assertEquals(1, SkateCanvas.levelIndex);
        assertEquals(score, SkateCanvas.score);
        assertEquals(209, SkateCanvas.coinsLeft);
    }
}
