/*
 * Checks SpriteSheet's pixel decoding without the emulator, building sheets from literal bytes.
 * Format bits 0 to 2 pick 2, 3 or 4 bits a pixel. With bit 8 the data stays packed for
 * unpackFrame, and with bit 16 it is expanded into pixelRows. Both paths map each pixel through a
 * palette row.
 */
package skate;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Packed pixels decoded through palette 1 of a palette whose entries equal their index. */
public class SpriteSheetTest {

    @BeforeClass
    public static void palette() {
        // 64 entries are four palette rows of 16, as showText's index 3 * 16 also uses.
        SkateCanvas.palettes = new short[64];
        for (int i = 0; i < 64; i++) {
            // Each entry equals its index, so a decoded value is palette row times 16 plus the
            // packed pixel, for example row 1 and pixel 2 give 18.
            SkateCanvas.palettes[i] = (short) i;
        }
    }

    /**
     * start is the first source frame kept and total how many are kept. sizes holds a width and
     * height pair for each source frame.
     */
    static SpriteSheet sheet(int format, short[] sizes, byte[] palettes, int start, int total, int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return new SpriteSheet(new ByteArrayInputStream(data), null, (short) total, (short) start, palettes, new boolean[] {false}, (byte) format, sizes);
    }

    static short[] unpack(SpriteSheet sheet, int frame, int pixels) {
        // Eight shorts hold the largest frame used here, and copyOf trims the result to the
        // frame's pixels.
        short[] target = new short[8];
        sheet.unpackFrame(target, (byte) frame);
        return Arrays.copyOf(target, pixels);
    }

    /** The same bytes as packed frames (format bits 8) and as pixel rows (16) give the same pixels. */
    static void assertDecodes(int depth, short[] sizes, short[] expected, int... bytes) {
        byte[] palette = {1};
        // One frame drawn with palette row 1 is decoded by both paths, which must agree with
        // expected.
        assertArrayEquals(expected, unpack(sheet(8 | depth, sizes, palette, 0, 1, bytes), 0, expected.length));
        assertArrayEquals(expected, sheet(16 | depth, sizes, palette, 0, 1, bytes).pixelRows[0]);
    }

    @Test
    public void twoBitPixelsFirstInTheTopBits() {
        // 0x1b is 00 01 10 11 and 0xe4 is 11 10 01 00, so the pixels are 0 to 3 then 3 to 0, each
        // plus 16.
        assertDecodes(0, new short[] {4, 2}, new short[] {16, 17, 18, 19, 19, 18, 17, 16}, 0x1b, 0xe4);
    }

    @Test
    public void threeBitPixelsSpanByteBoundaries() {
        // 0x29 0xcb 0xb8 in bits is 001 010 011 100 101 110 111 000, giving 1 to 7 then 0, each
        // plus 16.
        assertDecodes(1, new short[] {8, 1}, new short[] {17, 18, 19, 20, 21, 22, 23, 16}, 0x29, 0xcb, 0xb8);
    }

    @Test
    public void fourBitPixelsHighNibbleFirst() {
        // The nibbles f, 1, 2 and e give 15, 1, 2 and 14, each plus 16.
        assertDecodes(2, new short[] {4, 1}, new short[] {31, 17, 18, 30}, 0xf1, 0x2e);
    }

    @Test
    public void skippedFramesAreRebasedToIndexZero() {
        // In 4-bit packed format 10, byte 0xaa is the skipped 2-pixel frame 0. 0x12 0x34 is the
        // 4-pixel frame 1, and 0x56 is the 2-pixel frame 2.
        SpriteSheet sheet = sheet(10, new short[] {2, 1, 4, 1, 2, 1}, new byte[] {0, 1, 2}, 1, 2, 0xaa, 0x12, 0x34, 0x56);
        assertArrayEquals(new short[] {4, 1, 2, 1}, sheet.frameSizes);
        // Frame 0's palette entry is dropped along with it, so frame 1 uses row 1 and frame 2 uses
        // row 2.
        assertArrayEquals(new byte[] {1, 2}, sheet.paletteRows);
        assertArrayEquals(new short[] {17, 18, 19, 20}, unpack(sheet, 0, 4));
        // Pixels 5 and 6 through palette row 2 give 32 + 5 and 32 + 6.
        assertArrayEquals(new short[] {37, 38}, unpack(sheet, 1, 2));
        // One palette shared by all frames stays with every rebased frame.
        sheet = sheet(10, new short[] {2, 1, 4, 1, 2, 1}, new byte[] {1}, 1, 2, 0xaa, 0x12, 0x34, 0x56);
        assertArrayEquals(new short[] {4, 1, 2, 1}, sheet.frameSizes);
        assertArrayEquals(new short[] {17, 18, 19, 20}, unpack(sheet, 0, 4));
        // With the single shared row 1, the same pixels give 16 + 5 and 16 + 6.
        assertArrayEquals(new short[] {21, 22}, unpack(sheet, 1, 2));
    }
}
