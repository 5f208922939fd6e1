package skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game in MicroEmulator's headless host, as the phone does, and drives it through the
 * host: keys go in through the display, results come out of the game's public fields, the record
 * store and the display image. Each test class gets a fresh JVM (surefire reuseForks false).
 */
public abstract class GameHost implements GameData {

    static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = 53;
    static final int GRAY = 0x555555, ORANGE = 0xff7f00, PURPLE = 0x9d3eb9, TEXT = 0x00ff00;
    /** What the game and the stand-ins printed. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static boolean sawIntro, sawLoading;

    interface Task {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startGame() throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
        Thread host = new Thread(() -> Headless.main(new String[] {"--resizableDevice", "128", "128", "--rms", "memory", "--appclassloader", "system", "skate.MainClass"}));
        host.setDaemon(true);
        host.start();
        waitUntil("the main menu", () -> {
            if (MainClass.instance == null || DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() == null) {
                return false;
            }
            // The intro's green lines, then the loading bar's red.
            sawIntro |= pixel(0, 0) == 0x99aa00;
            sawLoading |= pixel(48, 117) == 0xff0000;
            return SkateCanvas.enemySheet != null && inMenu();
        });
        frames(6);
    }

    static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Runs the task on the host's event thread, between two frames of the game loop. */
    static void onEventThread(final Task task) throws Exception {
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MainClass.instance).callSerially(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failure[0] = e;
            }
            done.countDown();
        });
        assertTrue("event thread stuck", done.await(30, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Waits for at least n frames of the game loop, which queues itself on the event thread. */
    static void frames(int n) throws Exception {
        for (int i = 0; i <= n; i++) {
            onEventThread(() -> { });
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key, then lets the game run past a new screen's first frames. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            frames(6);
        }
    }

    static void hold(int key, int frameCount) throws Exception {
        display().keyPressed(key);
        frames(frameCount);
        display().keyReleased(key);
        frames(1);
    }

    /** A pixel of the display, read between two frames, since the game paints during one. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        try {
            onEventThread(() -> rgb[0] = ((BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage()).getRGB(x, y));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return rgb[0] & 0xffffff;
    }

    /** The menu strip: grey between the two black soft-key boxes. */
    static boolean inMenu() {
        return pixel(24, 120) == GRAY && pixel(19, 120) == 0 && pixel(109, 120) == 0;
    }

    /** The grey press-any-key bar of the level start and result screens. */
    static boolean inKeyBar() {
        return pixel(10, 120) == GRAY && pixel(120, 120) == GRAY;
    }

    /** The orange title bar of the boxed menu screens. */
    static boolean inMenuFrame() {
        return pixel(12, 12) == ORANGE;
    }

    /** The placeholder font is blank; this gives its palette 3 an opaque green, so text drawn in it shows as blocks. */
    static void showText() throws Exception {
        onEventThread(() -> SkateCanvas.palettes[3 * 16] = (short) 0xf0f0);
    }

    /** From a level's start screen into play, with the level's enemies taken away. */
    static void play() throws Exception {
        press(FIRE);
        frames(21);
        onEventThread(() -> {
            for (Enemy enemy : SkateCanvas.actors) {
                enemy.active = false;
            }
        });
    }

    /** Puts the player on the centre of a cell, with the view scrolled to it. */
    static void place(int col, int row) throws Exception {
        onEventThread(() -> {
            SkateCanvas.playerX = (short) (col * 20 + 10);
            SkateCanvas.playerY = (short) (row * 18 + 9);
            SkateCanvas.scrollX = (short) Math.max(0, Math.min(560, col * 20 - 54));
        });
        frames(2);
    }

    /** Spawns the first enemy (script 3: speed 1, plain) on a cell, with its spawn countdown over. */
    static Enemy enemy(int col, int row) throws Exception {
        Enemy enemy = SkateCanvas.actors[0];
        onEventThread(() -> {
            enemy.spawn(new byte[] {(byte) col, (byte) row, 3, 3});
            enemy.flashTimer = 0;
        });
        return enemy;
    }

    /** Spawns an enemy on the player's cell, which starts the player's death. */
    static void touchEnemy() throws Exception {
        enemy(SkateCanvas.playerX / 20, SkateCanvas.playerY / 18);
        frames(2);
        assertEquals(8, SkateCanvas.playerState);
    }

    /** Waits for the death screen and lets it pass its first frames. */
    static void awaitDeathScreen(int livesLeft) throws Exception {
        waitUntil("the death screen", () -> SkateCanvas.lives == livesLeft && inKeyBar());
        frames(6);
    }

    /** Paints every cell but the one at column 30 of row 0, then sends the player onto it. */
    static void paintLastCell() throws Exception {
        onEventThread(() -> {
            for (int i = 0; i < 238; i++) {
                short tile = SkateCanvas.tileGrid[i];
                if (tileKinds[tile & 0xff] == 2) {
                    SkateCanvas.tileGrid[i] = (short) (tile & 0xff | (i == 30 ? 0 : 0x100));
                }
            }
            SkateCanvas.coinsLeft = 1;
        });
        place(30, 0);
    }

    /** Wins the level in play and waits for the bonus screen. */
    static void winLevel() throws Exception {
        int next = SkateCanvas.levelIndex + 1;
        paintLastCell();
        waitUntil("the level bonus", () -> SkateCanvas.levelIndex == next && pixel(64, 5) == PURPLE);
        frames(6);
    }

    /** The saved record: five score and name pairs, then six ints. */
    static DataInputStream record() throws Exception {
        byte[][] data = new byte[1][];
        onEventThread(() -> {
            RecordStore store = RecordStore.openRecordStore("HiScore", false);
            data[0] = store.getRecord(1);
            store.closeRecordStore();
        });
        return new DataInputStream(new ByteArrayInputStream(data[0]));
    }

    /** The six ints after the score table in the saved record. */
    static int[] storedInts() throws Exception {
        DataInputStream in = record();
        for (int i = 0; i < 5; i++) {
            in.readInt();
            in.readUTF();
        }
        int[] ints = new int[6];
        for (int i = 0; i < 6; i++) {
            ints[i] = in.readInt();
        }
        return ints;
    }
}
