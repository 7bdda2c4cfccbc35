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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.javaground.android.AndroidBridgeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest {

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
		assertEquals(0, in.available());
		assertEquals(RpChunk.class, RpChunk.readChunk(chunk(RpChunk.PLAIN_CHUNK_ID, new byte[0])).getClass());
		try {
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
		for (int y = 0; y < own.getHeight(); y += 7) {
			for (int x = 0; x < own.getWidth(); x += 7) {
				// An opaque image is kept as RGB 565: each channel within 8 of the source.
				int a = android.getPixel(x, y), b = own.getPixel(x, y);
				for (int shift = 0; shift < 24; shift += 8) {
					assertTrue(Math.abs((a >> shift & 255) - (b >> shift & 255)) < 8);
				}
			}
		}
	}
}
