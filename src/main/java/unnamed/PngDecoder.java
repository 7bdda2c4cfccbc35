package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Parses a PNG in the constructor, and toImage converts it to ARGB pixels. All reading goes
 * through the static Engine buffer and offset, so only one decode may run at a time. Each entry
 * point saves both and restores them.
 */
public class PngDecoder {

    /** Image metadata */
    public int width, height;
    private byte bitDepth;
    private byte colorType;
    private byte compressionMethod;
    private byte filterMethod;
    private byte interlaceMethod;

    private byte bytesPerPixel;        // Channels per pixel
    private byte sampleBytes;          // Bytes per channel sample: 2 for 16-bit images
    private int pixelsPerByte;
    private boolean hasAlpha;

    /** Decoded pixel data */
    public byte[] scanlineData;        // Raw filtered scanline data
    public byte[] paletteData;         // PLTE chunk data
    private int[] palette;             // Decoded color palette
    private byte[] transparentKey;     // tRNS colour of a grey or RGB image, as its sample bytes

    /**
     * Validates PNG signature.
     *
     * @param data   buffer containing PNG data
     * @param offset start offset in buffer
     * @param length maximum length to check
     * @return true if valid PNG signature found
     */
    public static boolean hasSignature(byte[] data, int offset, int length) {
        byte[] savedBuffer = getBytes();
        int savedOffset = getOffset();

        setBuffer(data);
        setOffset(offset);

        // Needs more than eight bytes. The first eight, read as one long, must equal the PNG
        // signature.
        boolean isValid = length > 8 && readLong() == -8552249625308161526L;

        setBuffer(savedBuffer);
        setOffset(savedOffset);

        return isValid;
    }

    /**
     * Constructs and parses a PNG image.
     *
     * @param data   buffer containing PNG data
     * @param offset start offset in buffer
     * @param length length of PNG data
     * @throws RuntimeException if the PNG data can't be parsed
     */
    public PngDecoder(byte[] data, int offset, int length) {
        byte[] savedBuffer = getBytes();
        int savedOffset = getOffset();
        int pngStart = 0;

        setBuffer(data);
        setOffset(offset);

        try {
            // Skip PNG signature (8 bytes)
            readLong();
            // Both passes restart here, just after the signature.
            pngStart = getOffset();

            // Initialize state tracking variables
            int chunkCount = 0;      // Number of IDAT chunks
            int dataOffset = 0;      // Current offset in combined data
            int totalIdatSize = 0;   // Total size of all IDAT chunks
            byte[] combinedIdat = null;  // Buffer for combined IDAT data

            // Process PNG in two passes
            for (int pass = 1; pass <= 2; pass++) {
                int endPos = offset + length;
                setOffset(pngStart);
                boolean done = false;

                while (!done && getOffset() < endPos) {
                    int chunkLength = readInt();    // Length of chunk data
                    int chunkType = readInt();      // Chunk type as integer

                    // The length must fit in the bytes that remain, so a bad length fails here
                    // before any copy or allocation.
                    if (chunkLength < 0 || chunkLength > endPos - getOffset()) {
                        throw new RuntimeException("invalid chunk length:" + chunkLength);
                    }

                    // Pass 1: Examine metadata chunks
                    if (pass == 1) {
                        // Handle different chunk types
                        switch (chunkType) {
                            case 0x49484452: // IHDR - Image Header
                                readHeader(chunkLength);
                                break;

                            case 0x504c5445: // PLTE - Palette
                                // The offset is absolute within data, since data is the current
                                // buffer.
                                paletteData = new byte[chunkLength];
                                System.arraycopy(data, getOffset(),
                                                 paletteData, 0, chunkLength);
                                break;

                            case 0x49444154: // IDAT - Image Data
                                chunkCount++;
                                totalIdatSize += chunkLength;
                                break;

                            case 0x74524e53: // tRNS - Transparency
                                applyTransparency(chunkLength);
                                break;

                            case 0x49454e44: // IEND - Image End
                                done = true;
                                break;
                        }
                    }
                    // Pass 2: Process image data
                    else if (pass == 2) {
                        if (chunkType == 0x49444154) // IDAT chunk
                        {
                            // A single chunk is inflated straight from the input, without copying.
                            if (chunkCount == 1) {
                                // Single IDAT chunk - decode directly
                                inflateData(chunkLength);
                            } else {
                                // Multiple IDAT chunks - combine them
                                if (combinedIdat == null) {
                                    combinedIdat = new byte[totalIdatSize];
                                }
                                System.arraycopy(getBytes(), getOffset(),
                                                 combinedIdat, dataOffset, chunkLength);
                                dataOffset += chunkLength;
                            }
                        } else if (chunkType == 0x49454e44) // IEND chunk
                        {
                            done = true;
                        }
                    }

                    // Skip chunk data
                    skipBytes(chunkLength);
                    readInt(); // Read CRC
                }
            }

            // Process combined IDAT data if needed
            if (combinedIdat != null) {
                // The combined data becomes the buffer for inflating. The finally block restores
                // the caller's buffer.
                setBuffer(combinedIdat);
                setOffset(0);
                inflateData(totalIdatSize);
            }
        } catch (Exception e) {
            // Only the text of the cause is kept.
            throw new RuntimeException(e.toString());
        } finally {
            // Restore original buffer state
            setBuffer(savedBuffer);
            setOffset(savedOffset);
        }
    }

    /**
     * Turns the inflated scanlines into ARGB ints, one per pixel, row by row. Scanline and palette
     * data are dropped at the end, so toImage works only once per decoder.
     */
    private int[] decodePixels() {
        int[] pixels = new int[width * height];

        // Handle palette-based images (bitDepth <= 8)
        if (bitDepth <= 8) {
            // Grey images have no palette chunk: entry i is grey level i of the bit depth
            if (paletteData == null) {
                paletteData = new byte[0];
                for (int i = 0; i < palette.length; i++) {
                    // For 2-bit grey, the four entries get levels 0, 85, 170 and 255, and 0x010101
                    // copies each level into red, green and blue. The OR keeps the alpha already
                    // set.
                    palette[i] |= i * 255 / (palette.length - 1) * 0x010101;
                }
            }

            // Decode RGB palette colors
            int numColors = paletteData.length / 3;
            for (int colorIndex = 0, dataIndex = 0; colorIndex < numColors; colorIndex++) {
                int r = paletteData[dataIndex];
                int g = paletteData[dataIndex + 1];
                int b = paletteData[dataIndex + 2];
                // ORed in so that the alpha set by the header and by tRNS stays.
                palette[colorIndex] |= (r & 0xff) << 16 |
                        (g & 0xff) << 8 |
                        (b & 0xff);
                dataIndex += 3;
            }

            // Clean up temporary data
            paletteData = null;
            ResourceLoader.flush();

            // Undo each row's filter in place; packed rows are filtered byte by byte
            int rowBytes = (width * bitDepth + 7) / 8;
            byte[] previous = new byte[rowBytes];
            // Each row is a filter byte followed by rowBytes of data. start points just past the
            // filter byte.
            for (int y = 0, start = 1; y < height; y++, start += rowBytes + 1) {
                byte[] thisline = new byte[rowBytes];
                System.arraycopy(scanlineData, start, thisline, 0, rowBytes);
                // Filter 0, and any unknown filter byte, leave the row as it is.
                switch (scanlineData[start - 1]) {
                    case 0x01: unfilterSub(thisline, rowBytes, 1); break;
                    case 0x02: unfilterUp(thisline, previous, rowBytes); break;
                    case 0x03: unfilterAverage(thisline, previous, rowBytes, 1); break;
                    case 0x04: unfilterPaeth(thisline, previous, rowBytes, 1); break;
                }
                System.arraycopy(thisline, 0, scanlineData, start, rowBytes);
                previous = thisline;
            }

            int pixelIndex = 0;
            int dataIndex = 0;

            // Handle 8-bit palette indices
            if (bitDepth == 8) {
                for (int y = 0; y < height; y++) {
                    // Steps over the row's filter byte.
                    dataIndex++;
                    for (int x = 0; x < width; x++, pixelIndex++, dataIndex++) {
                        pixels[pixelIndex] = palette[scanlineData[dataIndex] & 0xff];
                    }
                }
            }
            // Handle sub-byte palette indices
            else {
                // The first pixel sits in the high bits. For 2 bits the shifts are 6, 4, 2 and 0,
                // with mask 3. The mask also drops the sign bits that shifting a byte brings in.
                int shiftStart = 8 - bitDepth;
                int pixelMask = (1 << bitDepth) - 1;

                for (int y = 0; y < height; y++) {
                    dataIndex++;
                    for (int x = 0; x < width; ) {
                        byte currentByte = scanlineData[dataIndex];

                        // Extract packed pixel indices
                        for (int shift = shiftStart; shift >= 0; shift -= bitDepth) {
                            int paletteIndex = (currentByte >> shift) & pixelMask;
                            pixels[pixelIndex++] = palette[paletteIndex];
                            // Padding bits after a row's last pixel are ignored, and the next row
                            // starts at the next byte.
                            if (++x >= width) {
                                break;
                            }
                        }
                        dataIndex++;
                    }
                }
            }
        } else {
            // Handle direct color formats
            unfilterRows(pixels, 0, 0);
        }

        scanlineData = null;
        return pixels;
    }

    private static void setBuffer(byte[] data) {
        Engine.buffer = data;
    }

    /**
     * Applies up filtering to a scanline.
     * Combines each byte with the corresponding byte from the previous scanline.
     *
     * @param current  the current scanline to unfilter
     * @param previous the previous (already unfiltered) scanline
     * @param size     number of bytes to process
     */
    private static void unfilterUp(byte[] current, byte[] previous, int size) {
        for (int i = 0; i < size; i++) {
            current[i] = (byte) ((current[i] & 0xff) + (previous[i] & 0xff));
        }
    }

    /**
     * Applies average filtering to a scanline.
     * Combines each byte with the average of the pixel to its left and
     * the pixel above it.
     *
     * @param current  the current scanline to unfilter
     * @param previous the previous (already unfiltered) scanline
     * @param size     number of bytes to process
     * @param bpp      bytes per pixel
     */
    private static void unfilterAverage(byte[] current, byte[] previous, int size, int bpp) {
        // Handle first pixel (no left neighbor)
        for (int i = 0; i < bpp; i++) {
            // The left neighbour is zero here. Compound assignment to a byte wraps modulo 256,
            // which every unfilter step relies on.
            current[i] += (previous[i] & 0xff) / 2;
        }

        // Process remaining pixels
        for (int i = bpp; i < size; i++) {
            // Calculate average of left and up pixels
            int average = ((current[i - bpp] & 0xff) + (previous[i] & 0xff)) / 2;
            current[i] += average;
        }
    }

    /**
     * Applies sub filtering to a scanline.
     * Combines each byte with the corresponding byte of the pixel to its left.
     *
     * @param current the current scanline to unfilter
     * @param size    number of bytes to process
     * @param bpp     bytes per pixel
     */
    private static void unfilterSub(byte[] current, int size, int bpp) {
        for (int i = bpp; i < size; i++) {
            // The first bpp bytes have no left neighbour and stay as they are.
            current[i] += current[i - bpp];
        }
    }

    /**
     * Applies Paeth filtering to a scanline.
     * Uses the Paeth predictor to combine pixel data from left, up,
     * and up-left neighbors.
     *
     * @param current  the current scanline to unfilter
     * @param previous the previous (already unfiltered) scanline
     * @param size     number of bytes to process
     * @param bpp      bytes per pixel
     */
    private static void unfilterPaeth(byte[] current, byte[] previous, int size, int bpp) {
        // Handle first pixel (no left/up-left neighbors)
        for (int i = 0; i < bpp; i++) {
            // With no left neighbours the predictor always picks the byte above, so this plain add
            // gives the same result.
            current[i] += previous[i];
        }

        // Process remaining pixels
        for (int i = bpp; i < size; i++) {
            int a = (current[i - bpp] & 0xff);  // Left pixel
            int b = (previous[i] & 0xff);       // Up pixel
            int c = (previous[i - bpp] & 0xff); // Up-left pixel
            current[i] += paethPredictor(a, b, c);
        }
    }

    /**
     * Calculates the Paeth predictor value.
     * Used in Paeth filtering to predict the value of a pixel based on
     * its left (a), up (b), and up-left (c) neighbors.
     *
     * @param a left pixel value
     * @param b up pixel value
     * @param c up-left pixel value
     * @return predicted pixel value
     */
    private static int paethPredictor(int a, int b, int c) {
        // Initial estimate
        int p = a + b - c;

        int pa = Math.abs(p - a);
        int pb = Math.abs(p - b);
        int pc = Math.abs(p - c);

        // Return closest value to p
        return pa <= pb && pa <= pc ? a : (pb <= pc ? b : c);
    }

    /**
     * The index is relative to the current offset, and the offset does not move.
     */
    private static byte getByte(int index) {
        return Engine.buffer[Engine.offset + index];
    }

    private static byte[] getBytes() {
        return Engine.buffer;
    }

    private static int getOffset() {
        return Engine.offset;
    }

    private static byte readByte() {
        return Engine.readByte();
    }

    private static int readInt() {
        return Engine.readInt();
    }

    private static long readLong() {
        return Engine.readLong();
    }

    private static void setOffset(int offset) {
        Engine.offset = offset;
    }

    /**
     * Applies transparency to palette colors.
     *
     * @param length length of transparency data in bytes
     */
    private void applyTransparency(int length) {
        // Colour images and 16-bit grey have no palette, and a grey palette of at most 8 bits
        // holds only grey levels. Both cases therefore take a key colour instead of per-entry
        // alpha.
        if (palette == null || colorType == 0) {
            // Grey and RGB images name one colour, in 16-bit samples, that is fully transparent;
            // images with an alpha channel carry no tRNS chunk
            if (!hasAlpha) {
                // tRNS stores two bytes per sample. 16-bit images compare both, and smaller depths
                // keep only the low byte. For 8-bit RGB, for example, the key is bytes 1, 3 and 5.
                transparentKey = new byte[bytesPerPixel * sampleBytes];
                for (int k = 0; k < transparentKey.length; k++) {
                    transparentKey[k] = getByte(sampleBytes == 2 ? k : 2 * k + 1);
                }
                if (palette != null) {
                    // The key's grey value is the palette index. The mask works because the
                    // palette length is a power of two. Clearing the top byte makes that one level
                    // fully transparent.
                    palette[transparentKey[0] & (palette.length - 1)] &= 0xffffff;
                }
                // Images with an alpha channel already have hasAlpha set, so a tRNS chunk for them
                // is ignored.
                hasAlpha = true;
            }
            return;
        }
        // Entries past length stay opaque, as readHeader set them.
        for (int i = 0; i < length; i++) {
            // Read alpha value for current palette entry
            int alpha = getByte(i) & 0xff;

            // Apply alpha to existing RGB value
            palette[i] = (alpha << 24) | (palette[i] & 0xffffff);

            // Check if any color is partially transparent
            if (alpha != 255) {
                // hasAlpha is set only when some entry is not fully opaque.
                hasAlpha = true;
            }
        }
    }

    /**
     * Reads and processes the IHDR (Image Header) chunk from a PNG file.
     * This chunk contains essential information about the image including
     * dimensions, color format, and other properties.
     *
     * @param length the length of the IHDR chunk in bytes
     */
    private void readHeader(int length) {
        // Read image dimensions
        width = readInt();
        height = readInt();

        // Read image format information
        bitDepth = readByte();          // Number of bits per pixel/channel
        colorType = readByte();         // Color type (grayscale, RGB, etc.)
        compressionMethod = readByte(); // Compression method
        filterMethod = readByte();      // Filter method
        interlaceMethod = readByte();   // Interlacing method

        if (width <= 0 || height <= 0) {
            throw new RuntimeException("invalid size:" + width + "x" + height);
        }

        if (bitDepth < 1 || bitDepth > 16) {
            throw new RuntimeException("invalid bit depth:" + bitDepth);
        }

        // Only non-interlaced images are decoded, with rows read straight in order.
        if (interlaceMethod != 0) {
            throw new RuntimeException("unsupported interlace method:" + interlaceMethod);
        }

        // Sixteen-bit samples take two bytes; the decoded pixels keep the high byte
        sampleBytes = (byte) (bitDepth == 16 ? 2 : 1);

        // Calculate bytes per pixel based on color type
        bytesPerPixel = (byte) ((colorType == 4)  // Grayscale with alpha
                ? 2
                : (colorType == 2)  // RGB
                ? 3
                : (colorType == 6)  // RGBA
                ? 4
                // Default to grayscale/palette
                : 1);

        // Handle color type specific setup
        if (bytesPerPixel == 1 && bitDepth <= 8) {
            // Setup color palette
            palette = new int[1 << bitDepth];

            // Initialize alpha to fully opaque
            for (int i = 0; i < palette.length; i++) {
                palette[i] |= 0xff000000;
            }

            // Calculate pixels per byte for packed pixel types
            pixelsPerByte = 8 / bitDepth;
        } else {
            // Set alpha flag for color types that support it
            hasAlpha = (bytesPerPixel == 4 || bytesPerPixel == 2);
            // Adjust bit depth to include all channels
            bitDepth *= bytesPerPixel;
        }

        // Rewind the 13 header bytes read above; the chunk loop skips the whole chunk:
        // - Width (4) + Height (4) + BitDepth (1) + ColorType (1)
        // - Compression (1) + Filter (1) + Interlace (1)
        skipBytes(-13);

        // Calculate buffer size needed for processed image data
        long bytesPerScanline;
        if (bytesPerPixel > 0) {
            // Color formats: multiply by bytes per pixel
            bytesPerScanline = (long) width * bytesPerPixel * sampleBytes;
        } else {
            // Palette formats: account for packed pixels
            bytesPerScanline = ((long) width + pixelsPerByte - 1) / pixelsPerByte;
        }

        // Add 1 byte per scanline for filter type storage
        bytesPerScanline += 1;

        // Allocate buffer for all scanlines
        long size = bytesPerScanline * height;
        // Both the scanline buffer and the later pixel array of width times height ints must fit
        // in an int length.
        if (size > Integer.MAX_VALUE || (long) width * height > Integer.MAX_VALUE) {
            throw new RuntimeException("invalid size:" + width + "x" + height);
        }
        scanlineData = new byte[(int) size];
    }

    private static void skipBytes(int count) {
        Engine.offset += count;
    }

    public PixelImage toImage() {
        int[] pixels = this.decodePixels();
        return Engine.createImage(pixels, width, height, hasAlpha);
    }

    /**
     * Inflates from the current offset into scanlineData until it is full or the stream ends. A
     * short stream leaves the rest zero. The offset is not moved, so the chunk loop can still skip
     * the chunk.
     */
    public void inflateData(int length) {
        ResourceLoader.flush();
        InputStream inputStream =
                new ByteArrayInputStream(getBytes(), getOffset(), length);
        Inflater inflater = new Inflater();
        InputStream inputStream2 =
                new InflaterInputStream(inputStream, inflater);

        try {
            int offset = 0;

            for (int remaining = this.scanlineData.length; remaining > 0; ) {
                int read = inputStream2.read(scanlineData, offset, remaining);
                if (read == -1) {
                    break;
                }
                offset = offset + read;
                remaining = remaining - read;

            }

            inputStream2.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            // close() ends only an inflater the stream made itself
            inflater.end();
        }
    }

    /**
     * Compares raw sample bytes with the tRNS key, so the line must already be unfiltered. With no
     * key, nothing is transparent.
     */
    private boolean isTransparent(byte[] line, int start) {
        if (transparentKey == null) {
            return false;
        }
        for (int k = 0; k < transparentKey.length; k++) {
            if (line[start + k] != transparentKey[k]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes multi-channel images and 16-bit grey. Filters step by whole pixels in bytes, for
     * example 8 for 16-bit RGBA.
     */
    private void unfilterRows(int[] out, int readIndex, int writeIndex) {
        int pixelBytes = bytesPerPixel * sampleBytes;
        int bytesPerScanline = width * pixelBytes;
        byte[] previous = new byte[bytesPerScanline];
        byte[] thisline = new byte[bytesPerScanline];

        for (int y = 0; y < height; y++) {
            byte filterType = scanlineData[readIndex++];

            switch (filterType) {
                case 0x00:
                case 0x01:
                case 0x02:
                case 0x03:
                case 0x04:
                    System.arraycopy(scanlineData, readIndex, thisline, 0, bytesPerScanline);

                    switch (filterType) {
                        case 0x01:
                            unfilterSub(thisline, bytesPerScanline, pixelBytes);
                            break;

                        case 0x02:
                            unfilterUp(thisline, previous, bytesPerScanline);
                            break;

                        case 0x03:
                            unfilterAverage(thisline, previous, bytesPerScanline, pixelBytes);
                            break;

                        case 0x04:
                            unfilterPaeth(thisline, previous, bytesPerScanline, pixelBytes);
                            break;

                    }

                    if (bytesPerPixel == 1) {
                        // Sixteen-bit grayscale: the high byte of each sample
                        for (int i = 0, x = 0; x < width; x++) {
                            int gray = 0xff & thisline[i];
                            out[writeIndex++] = (isTransparent(thisline, i) ? 0 : 0xff000000) | gray * 0x010101;
                            i += pixelBytes;
                        }
                    } else if (bytesPerPixel == 2) {
                        // Convert grayscale + alpha to ARGB
                        for (int i = 0, x = 0; x < width; x++) {
                            // Alpha is the sample after grey. With 16-bit samples only its high
                            // byte is kept.
                            int alpha = 0xff & thisline[i + sampleBytes];
                            int gray = 0xff & thisline[i];

                            // Create ARGB pixel with same value in RGB channels
                            out[writeIndex++] = (alpha << 24) | (gray << 16) | (gray << 8) | gray;
                            i += pixelBytes;
                        }
                    } else if (bytesPerPixel == 3) {
                        // Convert RGB without an alpha channel
                        for (int i = 0, x = 0; x < width; x++) {
                            int r = 0xff & thisline[i];
                            int g = 0xff & thisline[i + sampleBytes];
                            int b = 0xff & thisline[i + 2 * sampleBytes];

                            // Pack RGB values; the tRNS colour is fully transparent
                            out[writeIndex++] = (isTransparent(thisline, i) ? 0 : 0xff000000) | (r << 16) | (g << 8) | b;
                            i += pixelBytes;
                        }
                    } else {
                        // RGBA to ARGB
                        for (int i = 0, x = 0; x < width; x++) {
                            int r = 0xff & thisline[i];
                            int g = 0xff & thisline[i + sampleBytes];
                            int b = 0xff & thisline[i + 2 * sampleBytes];
                            int a = 0xff & thisline[i + 3 * sampleBytes];

                            // Repack in ARGB format
                            out[writeIndex++] = (a << 24) | (r << 16) | (g << 8) | b;
                            i += pixelBytes;
                        }
                    }

                    // Swapping keeps the unfiltered row as previous for the next row. The first
                    // row sees a zeroed previous row. thisline is overwritten by the next copy.
                    readIndex += bytesPerScanline;
                    byte[] temp = previous;
                    previous = thisline;
                    thisline = temp;
                    break;

                default:
                    // Filter bytes above 4 stop the decode here, unlike on the palette path.
                    throw new RuntimeException("invalid filter:" + filterType);
            }
        }
    }
}
