/*
 * Checks the options screen: the vibration and sound toggles flip, leaving the screen stores both
 * as 0, and with sound off the unlock code prints no "Sound:" line.
 */
package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionsTest extends GameHost {

    @Test
    public void togglesFlipAndAreSavedAndSoundOffPlaysNothing() throws Exception {
        // RIGHT moves to options>, the first SOFT1 opens it, and the second flips the first item,
        // vibration.
        press(RIGHT, SOFT1, SOFT1);
        assertEquals(0, MainClass.instance.vibrationOn);
        press(RIGHT, SOFT1);
        assertEquals(0, MainClass.instance.soundOn);
        press(RIGHT, SOFT1);
        int[] saved = storedInts();
        // Stored ints 4 and 5 are soundOn and vibrationOn, in the order RecordStoreTest checks.
        assertEquals(0, saved[4]);
        assertEquals(0, saved[5]);
        // The unlock code ends with a sound, which sound off silences.
        printed.reset();
        press(49, 49, 49, 51, 51, 51, 53, 55, 57);
        assertEquals(20, MainClass.instance.unlockedLevel);
        assertFalse(printed.toString().contains("Sound:"));
    }
}
