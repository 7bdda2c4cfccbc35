/*
 * Checks the data readers and drawing under Robolectric with native graphics. It checks that
 * RpChunk.readChunk picks the chunk class by id, that PngDecoder matches Android's own decoder on
 * a shipped image, and that it reads grey, indexed, 16-bit and colour-keyed PNGs built in memory.
 * It also checks that a glyph is drawn filled. The decode helper writes a whole PNG stream and
 * returns the decoded pixels, which assertColours compares channel by channel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.javaground.android.AndroidBridgeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest {

	/**
	 * Writes three big-endian ints (the id, the content length, then 1) followed by the content,
	 * and wraps the bytes for reading.
	 */
	private static DataInputStream chunk(int id, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(id);
		out.writeInt(content.length);
		out.writeInt(1);
		out.write(content);
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void chunksAreReadByIdAndAnUnknownIdIsRejected() throws IOException {
		DataInputStream in = chunk(RpChunk.VFSO_CHUNK_ID, new byte[] {1, 2, 3});
		assertTrue(RpChunk.readChunk(in) instanceof VfsoChunk);
		// Nothing is left once the VFSO chunk is read, so readChunk takes the header and exactly
		// the three content bytes.
		assertEquals(0, in.available());
		assertEquals(RpChunk.class, RpChunk.readChunk(chunk(RpChunk.PLAIN_CHUNK_ID, new byte[0])).getClass());
		try {
			// An id with no chunk class must raise IOException instead of giving back a chunk.
			RpChunk.readChunk(chunk(RpChunk.fourCC('X', 'X', 'X', 'X'), new byte[0]));
			fail("unknown chunk id accepted");
		} catch (IOException expected) {
		}
	}

	@Test
	public void pngDecoderReadsTheShippedImagesAsAndroidDoes() throws IOException {
		byte[] png = AndroidBridgeActivity.readBytes(ResourceLoader.open(29696, ".png"));
		assertTrue(PngDecoder.hasSignature(png, 0, png.length));
		Bitmap own = new PngDecoder(png, 0, png.length).toImage().getBitmap();
		Bitmap android = PixelImage.createImage(png, 0, png.length).getBitmap();
		assertEquals(android.getWidth(), own.getWidth());
		assertEquals(android.getHeight(), own.getHeight());
		// Only every seventh pixel in each direction is compared, which keeps the loop short on a
		// large image.
		for (int y = 0; y < own.getHeight(); y += 7) {
			for (int x = 0; x < own.getWidth(); x += 7) {
				// An opaque image is kept as RGB 565: each channel within 8 of the source.
				int a = android.getPixel(x, y), b = own.getPixel(x, y);
				// Shifts 0, 8 and 16 pick blue, green and red from the ARGB ints; alpha is not
				// compared here.
				for (int shift = 0; shift < 24; shift += 8) {
					assertTrue(Math.abs((a >> shift & 255) - (b >> shift & 255)) < 8);
				}
			}
		}
	}

	private static void pngChunk(DataOutputStream out, String type, byte[] data) throws IOException {
		// The CRC covers the chunk type and its data but not the length, as PNG requires.
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** A PNG of the given header whose IDAT holds the rows (each with its filter byte), plus one chunk before it. */
	private static int[] decode(int width, int height, int depth, int colorType, int[] rows, String extraType, int... extra) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The standard eight-byte PNG signature, which must come first.
		out.writeLong(0x89504e470d0a1a0aL);
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		// Bit depth and colour type, then compression, filter and interlace methods all 0:
		// deflate, adaptive filtering, no interlace.
		h.write(new byte[] {(byte) depth, (byte) colorType, 0, 0, 0});
		pngChunk(out, "IHDR", header.toByteArray());
		byte[] extraData = new byte[extra.length];
		for (int i = 0; i < extra.length; i++) extraData[i] = (byte) extra[i];
		// The extra chunk goes after IHDR and before IDAT, where PLTE and tRNS must sit.
		if (extraType != null) pngChunk(out, extraType, extraData);
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		for (int b : rows) z.write(b);
		z.close();
		pngChunk(out, "IDAT", idat.toByteArray());
		pngChunk(out, "IEND", new byte[0]);
		byte[] png = bytes.toByteArray();
		Bitmap bitmap = new PngDecoder(png, 0, png.length).toImage().getBitmap();
		int[] pixels = new int[width * height];
		// The stride equals the width, so pixel i is at row i / width and column i % width.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	private static void assertColours(int[] pixels, int... expected) {
		assertEquals(expected.length, pixels.length);
		for (int i = 0; i < pixels.length; i++) {
			// Here the shifts reach 24, so alpha is compared too, and the unsigned shift keeps
			// that top byte in 0 to 255; a transparent pixel is expected as 0.
			for (int shift = 0; shift < 32; shift += 8) {
				// Opaque images are kept as RGB 565: each channel within 8 of the source.
				assertTrue("pixel " + i + " is " + Integer.toHexString(pixels[i]), Math.abs((expected[i] >>> shift & 255) - (pixels[i] >>> shift & 255)) < 8);
			}
		}
	}

	@Test
	public void pngDecoderReadsGreyFilteredIndexedSixteenBitAndColourKeyedImages() throws IOException {
		// Grey, 8 bits: no palette chunk
		assertColours(decode(2, 1, 8, 0, new int[] {0, 0x00, 0xff}, null), 0xff000000, 0xffffffff);
		// Indexed: a Sub row, then an Up row, both giving indices 0, 1, 2
		assertColours(decode(3, 2, 8, 3, new int[] {1, 0, 1, 1, 2, 0, 0, 0}, "PLTE", 255, 0, 0, 0, 255, 0, 0, 0, 255),
				0xffff0000, 0xff00ff00, 0xff0000ff, 0xffff0000, 0xff00ff00, 0xff0000ff);
		// Sixteen bits a sample: grey, then RGB
		assertColours(decode(1, 1, 16, 0, new int[] {0, 0x80, 0x11}, null), 0xff808080);
		// Each 16-bit sample is written high byte first, and the expected colour is built from the
		// high bytes 0x12, 0xab and 0xf0.
		assertColours(decode(1, 1, 16, 2, new int[] {0, 0x12, 0x34, 0xab, 0xcd, 0xf0, 0x00}, null), 0xff12abf0);
		// RGB with a tRNS colour key: that colour is transparent, the other opaque
		assertColours(decode(2, 1, 8, 2, new int[] {0, 1, 2, 3, 40, 50, 60}, "tRNS", 0, 1, 0, 2, 0, 3), 0, 0xff28323c);
	}

	@Test
	public void textIsDrawnFilled() {
		PixelImage image = PixelImage.createBlank(120, 120, Bitmap.Config.ARGB_8888);
		Graphics g = image.getPainter();
		g.getFont().getPaint().setTextSize(100);
		// Anchor 20 is TOP | LEFT, so the glyph box starts at (20, 0); text size 100 makes the
		// stem several pixels wide.
		g.drawChars("I".toCharArray(), 0, 1, 20, 0, 20);
		Bitmap bitmap = image.getBitmap();
		int left = 120, right = -1, top = 120, bottom = -1;
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) {
				// A pixel with a blue channel under 128 counts as ink, and the box tracks the
				// outermost ink pixels.
				if ((bitmap.getPixel(x, y) & 0xff) < 128) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		// With right above left, ink was found in at least two columns.
		assertTrue("nothing drawn", right > left);
		// The middle of the glyph is ink, not the inside of an outline.
		assertEquals(0xff000000, bitmap.getPixel((left + right) / 2, (top + bottom) / 2));
	}
}
