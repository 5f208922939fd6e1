/*
 * Decodes palette-indexed pixel data from a resource or a given stream into one of three forms
 * chosen by format: Image objects drawn row by row, raw packed bytes kept for later unpacking, or
 * arrays of 16-bit colors. The constructor skips leading frames, reads the requested ones with the
 * matching reader, and then rebases per-frame sizes and palettes so that index 0 is the first
 * loaded frame. unpackFrame expands a stored packed frame on demand, unpackBytes converts any
 * packed run, and loadFromResource redraws frames into images that already exist.
 */
package skate;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Frames decoded from a packed file into images, packed bytes or rows of color values. Colors come
 * from SkateCanvas.palettes, 16 entries per palette, so that table must be loaded first.
 */
public class SpriteSheet implements GameData {

    /**
     * Filled only for image formats; loadFromResource draws into these and needs them to exist.
     */
    public Image[] images;
    public byte[][] packedPixels;
    public short[][] pixelRows;
    public short[] frameSizes; // tamaño de cada frame
    public byte[] paletteRows; // {byte} paleta asignada a cada frame
    public boolean[] transparent;
    public byte format; // bits 0-1: 0=2 bits, 1=3 bits, otro=4 bits por pixel | bits 2-4: 8=bytes empaquetados, 16=filas de pixeles, otro=imágenes

    /**
     * sizes holds one width/height pair shared by all frames when it has two entries,
     * otherwise a pair per frame. paletteData and transparencyData likewise hold one shared value
     * or one per frame. startFrame frames are skipped before totalFrames are read.
     */
    public SpriteSheet(InputStream stream, String path, short totalFrames, short startFrame, byte[] paletteData, boolean[] transparencyData, byte sheetFormat, short[] sizes) {
        // The arrays are kept as given, so the sheet shares the caller's arrays unless the rebase
        // below replaces them.
        frameSizes = sizes;
        format = sheetFormat;
        paletteRows = paletteData;
        transparent = transparencyData;
        try {
            if (stream == null) {
                stream = getClass().getResourceAsStream(path);
            }
            // Skipping takes size pairs from the start of sizes, so skipped frame i uses pair i.
            skipFrames(stream, startFrame);
            // Mask 28 keeps bits 2-4 of format: format 8 gives 8 and the frames stay packed,
            // format 16 gives unpacked rows, and format 6 gives 4, which falls through to images.
            if ((format & 28) == 8) {
                readPackedRows(stream, totalFrames, startFrame);
            } else {
                if ((format & 28) == 16) {
                    readPixelRows(stream, totalFrames, startFrame);
                } else {
                    readImages(stream, totalFrames, startFrame, false);
                }
            }
            // Readers index sizes by startFrame plus frame, but unpackFrame indexes by loaded
            // frame alone, so the per-frame tables are copied down: with startFrame 2 and three
            // frames, pairs 2 to 4 become pairs 0 to 2. A single shared pair needs no copy, and
            // palette data with one entry gives entry 0 to every frame.
            if (frameSizes.length > 2 && startFrame != 0) {
                frameSizes = new short[totalFrames * 2];
                paletteRows = new byte[totalFrames];
                for (int i = 0; i < totalFrames; i++) {
                    frameSizes[i * 2] = sizes[(startFrame + i) * 2];
                    frameSizes[i * 2 + 1] = sizes[(startFrame + i) * 2 + 1];
                    paletteRows[i] = paletteData[paletteData.length > 1 ? i + startFrame : 0];
                }
            }
        } catch (Exception exception) {
        } finally {
            try {
                // The stream is closed whenever a path was given, even if the caller also passed
                // the stream; with a null path the caller's stream stays open.
                if (path != null) {
                    stream.close();
                    stream = null;
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Expands packed frame frameIndex into targetArray from index 0, so the array needs width
     * times height entries. It reads packedPixels, which only packed-byte sheets fill; pixels come
     * from the most significant bits first.
     */
    public void unpackFrame(short[] targetArray, byte frameIndex) {
        int frameWidth = frameSizes[0];
        int totalPixels = frameWidth * frameSizes[1];
        if (frameSizes.length > 2) {
            totalPixels = frameSizes[frameIndex * 2] * frameSizes[frameIndex * 2 + 1];
        }
        // Each palette spans 16 entries of SkateCanvas.palettes, so palette 3 starts at entry 48.
        int paletteOffset = paletteRows[0] * 16;
        if (paletteRows.length > 1) {
            paletteOffset = paletteRows[frameIndex] * 16;
        }
        int value;
        int i;
        int byteIndex;
        int pixel;
        if ((format & 3) == 0) {
            byteIndex = 0;
            for (pixel = 0; pixel < totalPixels; pixel += 4) {
                // The byte's sign does not matter here because each value is masked to 2 bits;
                // bits 7-6 hold the first pixel and bits 1-0 the fourth.
                i = packedPixels[frameIndex][byteIndex];
                targetArray[pixel + 3] = SkateCanvas.palettes[paletteOffset + (i & 3)];
                i >>= 2;
                targetArray[pixel + 2] = SkateCanvas.palettes[paletteOffset + (i & 3)];
                i >>= 2;
                targetArray[pixel + 1] = SkateCanvas.palettes[paletteOffset + (i & 3)];
                i >>= 2;
                targetArray[pixel + 0] = SkateCanvas.palettes[paletteOffset + (i & 3)];
                byteIndex++;
            }
        } else if ((format & 3) == 1) {
            // Three bytes hold eight 3-bit pixels. Pixel 2 straddles a byte boundary, taking its
            // upper two bits from the low bits of byte1 and its low bit from bit 7 of byte2; pixel
            // 5 likewise takes bit 0 of byte2 as its top bit and bits 7-6 of byte3 below it.
            byteIndex = 0;
            for (pixel = 0; pixel < totalPixels; pixel += 8) {
                byte byte1 = packedPixels[frameIndex][byteIndex];
                byte byte2 = packedPixels[frameIndex][byteIndex + 1];
                byte byte3 = packedPixels[frameIndex][byteIndex + 2];
                i = byte3;
                targetArray[pixel + 7] = SkateCanvas.palettes[paletteOffset + (i & 7)];
                i >>= 3;
                targetArray[pixel + 6] = SkateCanvas.palettes[paletteOffset + (i & 7)];
                i >>= 3;
                i = (i & 3) | (byte2 << 2 & 4);
                targetArray[pixel + 5] = SkateCanvas.palettes[paletteOffset + i];
                i = byte2 >> 1;
                targetArray[pixel + 4] = SkateCanvas.palettes[paletteOffset + (i & 7)];
                i >>= 3;
                targetArray[pixel + 3] = SkateCanvas.palettes[paletteOffset + (i & 7)];
                i >>= 3;
                i = (i & 1) | (byte1 << 1 & 6);
                targetArray[pixel + 2] = SkateCanvas.palettes[paletteOffset + i];
                i = byte1 >> 2;
                targetArray[pixel + 1] = SkateCanvas.palettes[paletteOffset + (i & 7)];
                i >>= 3;
                targetArray[pixel + 0] = SkateCanvas.palettes[paletteOffset + (i & 7)];
                byteIndex += 3;
            }
        } else {
            byteIndex = 0;
            for (pixel = 0; pixel < totalPixels; pixel += 2) {
                // Masking with 255 stops sign extension that would make value >> 4 negative; the
                // high nibble is the left pixel, so byte 0x3A gives palette entries 3 and 10.
                value = packedPixels[frameIndex][byteIndex] & 255;
                targetArray[pixel] = SkateCanvas.palettes[paletteOffset + (value >> 4)];
                targetArray[pixel + 1] = SkateCanvas.palettes[paletteOffset + (value & 15)];
                byteIndex++;
            }
        }
    }

    /**
     * Expands totalPixels packed pixels from sourceBytes, starting at pixel sourceOffset, into
     * targetArray at targetOffset with palette paletteIndex. Unlike unpackFrame it takes the bytes
     * and palette from the caller, which lets the readers convert one row at a time.
     */
    public void unpackBytes(byte[] sourceBytes, short[] targetArray, int paletteIndex, int totalPixels, int sourceOffset, int targetOffset) {
        int paletteOffset = paletteIndex * 16;
        int inputIndex;
        int outputIndex;
        int pixelValue;
        if ((format & 3) == 0) {
            // The pixel offset becomes a byte offset at four pixels per byte, so pixel 8 starts at
            // byte 2; offsets are expected to be whole groups.
            inputIndex = sourceOffset >> 2;
            outputIndex = 0;
            for (int i = 0; i < totalPixels; i += 4) {
                pixelValue = sourceBytes[inputIndex + outputIndex] & 255;
                targetArray[targetOffset + i + 3] = SkateCanvas.palettes[paletteOffset + (pixelValue & 3)];
                pixelValue >>= 2;
                targetArray[targetOffset + i + 2] = SkateCanvas.palettes[paletteOffset + (pixelValue & 3)];
                pixelValue >>= 2;
                targetArray[targetOffset + i + 1] = SkateCanvas.palettes[paletteOffset + (pixelValue & 3)];
                pixelValue >>= 2;
                targetArray[targetOffset + i + 0] = SkateCanvas.palettes[paletteOffset + (pixelValue & 3)];
                outputIndex++;
            }
        } else if ((format & 3) == 1) {
            // Eight pixels take three bytes, so pixel 16 starts at byte 6.
            inputIndex = (sourceOffset >> 3) * 3;
            outputIndex = 0;
            for (int i = 0; i < totalPixels; i += 8) {
                int byte1 = sourceBytes[inputIndex + outputIndex] & 255;
                int byte2 = sourceBytes[inputIndex + outputIndex + 1] & 255;
                int byte3 = sourceBytes[inputIndex + outputIndex + 2] & 255;
                pixelValue = byte3;
                targetArray[targetOffset + i + 7] = SkateCanvas.palettes[paletteOffset + (pixelValue & 7)];
                pixelValue >>= 3;
                targetArray[targetOffset + i + 6] = SkateCanvas.palettes[paletteOffset + (pixelValue & 7)];
                pixelValue >>= 3;
                pixelValue = (pixelValue & 3) | (byte2 << 2 & 4);
                targetArray[targetOffset + i + 5] = SkateCanvas.palettes[paletteOffset + pixelValue];
                pixelValue = byte2 >> 1;
                targetArray[targetOffset + i + 4] = SkateCanvas.palettes[paletteOffset + (pixelValue & 7)];
                pixelValue >>= 3;
                targetArray[targetOffset + i + 3] = SkateCanvas.palettes[paletteOffset + (pixelValue & 7)];
                pixelValue >>= 3;
                pixelValue = (pixelValue & 1) | (byte1 << 1 & 6);
                targetArray[targetOffset + i + 2] = SkateCanvas.palettes[paletteOffset + pixelValue];
                pixelValue = byte1 >> 2;
                targetArray[targetOffset + i + 1] = SkateCanvas.palettes[paletteOffset + (pixelValue & 7)];
                pixelValue >>= 3;
                targetArray[targetOffset + i + 0] = SkateCanvas.palettes[paletteOffset + (pixelValue & 7)];
                outputIndex += 3;
            }
        } else {
            // Two pixels per byte, so pixel 10 starts at byte 5; here pixelValue counts pixels and
            // outputIndex holds the current byte.
            inputIndex = sourceOffset >> 1;
            for (pixelValue = 0; pixelValue < totalPixels; pixelValue += 2) {
                outputIndex = sourceBytes[inputIndex + pixelValue / 2] & 255;
                targetArray[targetOffset + pixelValue] = SkateCanvas.palettes[paletteOffset + ((outputIndex & 255) >> 4)];
                targetArray[targetOffset + pixelValue + 1] = SkateCanvas.palettes[paletteOffset + (outputIndex & 15)];
            }
        }
    }

    /**
     * Redraws frameCount frames into existing images starting at images[startFrame], after
     * skipping skippedFrames frames of data in targetPath; the images must already exist from an
     * image-format constructor call.
     */
    public void loadFromResource(String targetPath, short frameCount, short startFrame, short skippedFrames) {
        InputStream inputStream = null;
        try {
            inputStream = getClass().getResourceAsStream(targetPath);
            skipFrames(inputStream, skippedFrames);
            readImages(inputStream, frameCount, startFrame, true);
        } catch (Exception exception) {
        } finally {
            try {
                inputStream.close();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Keeps each frame as its raw bytes, sized from its width and height; per-frame sizes are
     * indexed from startFrame because frameSizes has not been rebased yet.
     */
    private void readPackedRows(InputStream stream, short totalFrames, short startFrame) throws Exception {
        packedPixels = new byte[totalFrames][];
        // groupShift is the shift that turns pixels into groups and groupBytes the bytes per
        // group: 2 bits per pixel is 4 pixels per byte, 3 bits is 8 pixels in 3 bytes, 4 bits is 2
        // pixels per byte. For 16 pixels that gives 4, 6 and 8 bytes. Pixel counts must be
        // multiples of the group size, since the shift truncates.
        int groupShift = 1;
        int groupBytes = 1;
        if ((format & 3) == 1) {
            groupShift = 3;
            groupBytes = 3;
        } else if ((format & 3) == 0) {
            groupShift = 2;
            groupBytes = 1;
        }
        int bytesNeeded;
        int totalPixels;
        for (int frameIndex = 0; frameIndex < totalFrames; frameIndex++) {
            totalPixels = frameSizes[0] * frameSizes[1];
            if (frameSizes.length > 2) {
                totalPixels = frameSizes[(frameIndex + startFrame) * 2] * frameSizes[(frameIndex + startFrame) * 2 + 1];
            }
            bytesNeeded = (totalPixels >> groupShift) * groupBytes;
            packedPixels[frameIndex] = new byte[bytesNeeded];
            // Wrapped only for readFully, which keeps reading until the buffer is full instead of
            // accepting a short read.
            new DataInputStream(stream).readFully(packedPixels[frameIndex]);
        }
    }

    /**
     * Decodes each frame row by row into colors, so each row must be whole groups: widths are
     * expected to be multiples of 4, 8 or 2 pixels at 2, 3 or 4 bits per pixel.
     */
    private void readPixelRows(InputStream stream, short totalFrames, short startFrame) throws Exception {
        pixelRows = new short[totalFrames][];
        int groupShift = 1;
        int groupBytes = 1;
        if ((format & 3) == 1) {
            groupShift = 3;
            groupBytes = 3;
        } else if ((format & 3) == 0) {
            groupShift = 2;
            groupBytes = 1;
        }
        short frameWidth;
        short frameHeight;
        byte paletteIndex;
        int bytesPerRow;
        byte[] chunkBuffer;
        for (int frameIndex = 0; frameIndex < totalFrames; frameIndex++) {
            frameWidth = frameSizes[0];
            frameHeight = frameSizes[1];
            if (frameSizes.length > 2) {
                frameWidth = frameSizes[(frameIndex + startFrame) * 2];
                frameHeight = frameSizes[(frameIndex + startFrame) * 2 + 1];
            }
            pixelRows[frameIndex] = new short[frameWidth * frameHeight];
            paletteIndex = paletteRows[0];
            if (paletteRows.length > 1) {
                paletteIndex = paletteRows[frameIndex + startFrame];
            }
            // A 16-wide row at 4 bits per pixel is (16 >> 1) * 1 = 8 bytes.
            bytesPerRow = (frameWidth >> groupShift) * groupBytes;
            chunkBuffer = new byte[bytesPerRow];
            for (int row = 0; row < frameHeight; row++) {
                new DataInputStream(stream).readFully(chunkBuffer);
                // Each row lands at row times width, building the frame in row-major order.
                unpackBytes(chunkBuffer, pixelRows[frameIndex], paletteIndex, frameWidth, 0, row * frameWidth);
            }
            chunkBuffer = null;
        }
        chunkBuffer = null;
    }

    /**
     * With append false a new image array is made and each frame gets a new image; with append
     * true, frames are drawn into images[frameIndex + frameOffset], which must already exist.
     */
    private void readImages(InputStream stream, short totalFrames, short frameOffset, boolean append) throws Exception {
        if (append == false) {
            images = new Image[totalFrames];
        }
        int groupShift = 1;
        int groupBytes = 1;
        if ((format & 3) == 1) {
            groupShift = 3;
            groupBytes = 3;
        } else if ((format & 3) == 0) {
            groupShift = 2;
            groupBytes = 1;
        }
        DirectGraphics directGraphics;
        short frameWidth;
        short frameHeight;
        byte paletteIndex;
        boolean transparencyFlag;
        int bytesNeeded;
        byte[] chunkBuffer;
        short[] rowPixels;
        for (int frameIndex = 0; frameIndex < totalFrames; frameIndex++) {
            frameWidth = frameSizes[0];
            frameHeight = frameSizes[1];
            if (frameSizes.length > 2) {
                frameWidth = frameSizes[(frameIndex + frameOffset) * 2];
                frameHeight = frameSizes[(frameIndex + frameOffset) * 2 + 1];
            }
            if (append == false) {
                // A fill color of 0 starts the image fully transparent.
                images[frameIndex] = DirectUtils.createImage(frameWidth, frameHeight, 0);
                directGraphics = DirectUtils.getDirectGraphics(images[frameIndex].getGraphics());
            } else {
                directGraphics = DirectUtils.getDirectGraphics(images[frameIndex + frameOffset].getGraphics());
            }
            paletteIndex = paletteRows[0];
            if (paletteRows.length > 1) {
                paletteIndex = paletteRows[frameIndex + frameOffset];
            }
            // A single flag applies to every frame; otherwise each frame has its own.
            transparencyFlag = transparent[0];
            if (transparent.length > 1) {
                transparencyFlag = transparent[frameIndex + frameOffset];
            }
            bytesNeeded = (frameWidth >> groupShift) * groupBytes;
            chunkBuffer = new byte[bytesNeeded];
            rowPixels = new short[frameWidth];
            for (int row = 0; row < frameHeight; row++) {
                new DataInputStream(stream).readFully(chunkBuffer);
                unpackBytes(chunkBuffer, rowPixels, paletteIndex, frameWidth, 0, 0);
                // 4444 selects 16-bit ARGB 4444 pixels, the form of the palette entries; each call
                // draws one row of height 1 at y equal to row, with scan length frameWidth.
                directGraphics.drawPixels(rowPixels, transparencyFlag, 0, frameWidth, 0, row, frameWidth, 1, 0, 4444);
            }
            chunkBuffer = null;
            rowPixels = null;
        }
        rowPixels = null;
    }

    /**
     * Moves past frameCount frames by computing each frame's packed size the same way the readers
     * do, taking sizes from pair i counted from the start of frameSizes.
     */
    private void skipFrames(InputStream stream, short frameCount) throws Exception {
        int groupShift = 1;
        int groupBytes = 1;
        if ((format & 3) == 1) {
            groupShift = 3;
            groupBytes = 3;
        } else if ((format & 3) == 0) {
            groupShift = 2;
            groupBytes = 1;
        }
        int totalPixels;
        int totalBytes;
        for (int i = 0; i < frameCount; i++) {
            totalPixels = frameSizes[0] * frameSizes[1];
            if (frameSizes.length > 2) {
                totalPixels = frameSizes[i * 2] * frameSizes[i * 2 + 1];
            }
            totalBytes = (totalPixels >> groupShift) * groupBytes;
            stream.skip(totalBytes);
        }
    }
}
