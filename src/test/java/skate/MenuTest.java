/*
 * Checks that the main menu selection wraps at both ends and that SOFT1 on exit> ends the MIDlet,
 * which clears MainClass.instance.
 */
package skate;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameHost {

    @Test
    public void selectionWrapsBothWaysAndExitEndsTheMidlet() throws Exception {
        // start> (2) → options> → exit> → hiscore> (wraps) → exit> (wraps back).
        press(RIGHT, RIGHT, RIGHT, LEFT);
        // Clearing the log here means the "lights 0 to 0" line can only come from the exit.
        printed.reset();
        // Only the key press is sent, because press() would then queue frames through
        // Display.getDisplay(MainClass.instance) after the instance is gone.
        display().keyPressed(SOFT1);
        waitUntil("the exit", () -> MainClass.instance == null);
        assertNull(MainClass.instance);
        assertTrue(printed.toString().contains("lights 0 to 0"));
    }
}
