/*
 * Starts the game: on launch it turns the backlight on, restores saved scores and settings from a
 * record store, then loads sounds, the color palette table and two sprite sheets into static
 * fields of SkateCanvas before showing a new SkateCanvas. Saved data lives in one record of the
 * "HiScore" store, and loadGameData and saveHighScores read and write it in the same field order.
 * The static instance lets exitApp shut the MIDlet down from anywhere; the constructor sets it and
 * exitApp clears it.
 */
package skate;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainClass extends MIDlet implements GameData {

    public static MainClass instance;

    private SkateCanvas gameCanvas; // Canvas del juego

    public static RecordStore recordStore;
    /**
     * Five scores, matched to highScoreNames by index; startApp allocates both arrays before
     * loading fills them.
     */
    public int[] highScores;
    public String[] highScoreNames;

    /**
     * Kept as ints in the saved record; a new store starts both soundOn and vibrationOn at 1.
     */
    public int vibrationOn;
    public int soundOn;
    public int unlockedLevel;
    public int speedLevel;
    public int savedLevel;
    public int savedScore;
    /**
     * Not written to the saved record, so it starts at zero on each launch.
     */
    public byte difficulty;

    static {
        System.gc();
    }

    public MainClass()// Constructor
    {
        instance = this;
    }

    public void startApp() // Entrada oficial del juego
    {
        // Light 0 is the display backlight; level 100 keeps it fully on while the game runs, and
        // destroyApp sets it back to 0.
        DeviceControl.setLights(0, 100);
        // Allocated before loadGameData, which writes into these arrays.
        highScores = new int[5];
        highScoreNames = new String[5];
        System.gc();
        loadGameData();
        // Created only after loadGameData, so the sounds, palettes and sheets it uses are already
        // in place.
        gameCanvas = new SkateCanvas();// crear instancia
        Display display = Display.getDisplay(this);// crear objeto Display
        display.setCurrent(gameCanvas); // poner vista del juego
    }

    public void pauseApp() // Cuando el Canvas pierde foco
    {
    } // startApp() vuelve a ser llamado para reanudarlo

    public void destroyApp(boolean unconditional)
    {
        DeviceControl.setLights(0, 0);
    }

    public static void exitApp() {
        // destroyApp runs first to turn the backlight off, then notifyDestroyed tells the platform
        // the MIDlet is finished.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Record layout: five pairs of int score and UTF name, then unlockedLevel, savedLevel,
     * savedScore, speedLevel, soundOn, vibrationOn. loadGameData reads the same order, so
     * both must change together.
     */
    public void saveHighScores(byte reason) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
        try {
            for (int i = 0; i < 5; i++) {
                dataOutputStream.writeInt(highScores[i]);
                dataOutputStream.writeUTF(highScoreNames[i]);
            }
            dataOutputStream.writeInt(unlockedLevel);
            dataOutputStream.writeInt(savedLevel);
            dataOutputStream.writeInt(savedScore);
            dataOutputStream.writeInt(speedLevel);
            dataOutputStream.writeInt(soundOn);
            dataOutputStream.writeInt(vibrationOn);
            dataOutputStream.close();
            byte[] data = byteOutputStream.toByteArray();
            // Opened with create set to true, so a missing store is made here too.
            recordStore = RecordStore.openRecordStore("HiScore", true);
            try {
                // Reason 1 is used when the store has no records, where addRecord makes the first
                // record, which receives ID 1; any other reason overwrites record 1 in place, the
                // one loadGameData reads.
                if (reason == 1) {
                    recordStore.addRecord(data, 0, data.length);
                } else {
                    recordStore.setRecord(1, data, 0, data.length);
                }
            } finally {
                // Closed in finally so the store is released even if writing the record fails.
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    private void loadGameData() // Cargar recursos
    {
        //Cargar data inicial
        try {
            recordStore = RecordStore.openRecordStore("HiScore", true);
            // Empty store: fill defaults from defaultHighScores and write them as the first record.
            if ((recordStore.getNumRecords()) == 0) {
                for (int i = 0; i < 5; i++) {
                    highScores[i] = defaultHighScores[i];
                    highScoreNames[i] = "***";
                }
                unlockedLevel = 0;
                savedLevel = 0;
                savedScore = 0;
                speedLevel = 0;
                soundOn = 1;
                vibrationOn = 1;
                // Closed before saveHighScores, which opens and closes the store itself.
                recordStore.closeRecordStore();
                saveHighScores((byte) 1);
            } else {
                // Only record 1 is read; its bytes must follow the layout written by
                // saveHighScores, or a read throws and the catch leaves the remaining fields as
                // they were.
                byte[] data = recordStore.getRecord(1);
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < 5; i++) {
                    highScores[i] = dataInputStream.readInt();
                    highScoreNames[i] = dataInputStream.readUTF();
                }
                unlockedLevel = dataInputStream.readInt();
                savedLevel = dataInputStream.readInt();
                savedScore = dataInputStream.readInt();
                speedLevel = dataInputStream.readInt();
                soundOn = dataInputStream.readInt();
                vibrationOn = dataInputStream.readInt();
                dataInputStream.close();
                recordStore.closeRecordStore();
            }
        } catch (Exception exception) {
        }
        // Tones are cut from one resource file in consecutive fixed lengths, with a new buffer for
        // each new length; readFully fails if the file runs short, and the catch then leaves the
        // later sound fields unset.
        byte[] s = new byte[123];
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/skate/Resources/sound.bin"));
            is.readFully(s);
            SkateCanvas.titleMusic = new Sound(s, 1);
            is.readFully(s = new byte[114]);
            SkateCanvas.menuMusic = new Sound(s, 1);
            is.readFully(s = new byte[25]);
            SkateCanvas.fallSound = new Sound(s, 1);
            is.readFully(s = new byte[25]);
            SkateCanvas.hitSound = new Sound(s, 1);
            is.readFully(s = new byte[33]);
            SkateCanvas.bonusSound = new Sound(s, 1);
            is.readFully(s = new byte[26]);
            SkateCanvas.actionSound = new Sound(s, 1);
            is.readFully(s = new byte[64]);
            SkateCanvas.warningSound = new Sound(s, 1);
            is.readFully(s = new byte[60]);
            SkateCanvas.clearSound = new Sound(s, 1);
            is.readFully(s = new byte[72]);
            SkateCanvas.gameOverSound = new Sound(s, 1);
            is.close();
        } catch (IOException ioexc) {
        }
        s = null;
        DataInputStream dataInputStream;
        try {
            dataInputStream = new DataInputStream(getClass().getResourceAsStream("/skate/Resources/paletas.bin"));
            // 752 entries make 47 palettes of 16 colors; SpriteSheet indexes them by palette
            // number times 16.
            SkateCanvas.palettes = new short[752];
            for (int i = 0; i < SkateCanvas.palettes.length; i++) {
                SkateCanvas.palettes[i] = dataInputStream.readShort();
            }
            dataInputStream.close();
            dataInputStream = null;
        } catch (Exception ex) {
        }
        // Sheets are built last because image-format sheets decode colors from
        // SkateCanvas.palettes while loading. Format 6 has bits 2-4 equal to 4, so the background
        // becomes images at 4 bits per pixel, while the font's format 8 keeps packed 2-bit bytes.
        SkateCanvas.backgroundSheet = new SpriteSheet(null, "/skate/Resources/topgam_total.bin", (short) 3, (short) 0, backgroundPalettes, backgroundTransparency, (byte) 6, backgroundFrameSizes);
        SkateCanvas.fontSheet = new SpriteSheet(null, "/skate/Resources/typo.bin", (short) 91, (short) 0, fontPalette, fontTransparency, (byte) 8, fontFrameSize);
    }
}
