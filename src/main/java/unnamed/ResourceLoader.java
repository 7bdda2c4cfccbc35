package unnamed;

import com.javaground.android.AndroidBridgeActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Loads the game data from the class path, one file per id (group * 1024 + index) under
 * /res/raw: &lt;id&gt;.png images, &lt;id&gt;.frames frame records over the &lt;id&gt;.png strip,
 * &lt;id&gt;.anim sheet animations, &lt;id&gt;.txt text tables and &lt;id&gt;.wav sounds. Images and
 * frame sets loaded in one batch (up to finishLoading or clearCache) are shared by id.
 */
public class ResourceLoader {
	/**
	 * Images and frame sets share one key space, so one id asked for as both kinds in a batch
	 * fails the cast.
	 */
	private static final Hashtable<Integer, Object> cache = new Hashtable<Integer, Object>();

	public static DataInputStream open(int id, String extension) throws IOException {
		String path = "/res/raw/" + id + extension;
		InputStream stream = ResourceLoader.class.getResourceAsStream(path);
		if (stream == null) {
			// Callers wrap this in a RuntimeException, so a missing file ends the load unchecked.
			throw new IOException("Resource not found: " + path);
		}
		return new DataInputStream(stream);
	}

	public static PixelImage getImage(int id) {
		PixelImage image = (PixelImage) cache.get(id);
		if (image == null) {
			try {
				image = PixelImage.createImage(id + ".png");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			cache.put(id, image);
		}
		return image;
	}

	/**
	 * The id names the resource the bytes were read from.
	 */
	public static PixelImage loadImageFromBytes(int id, byte[] data) {
		return PixelImage.createImage(data, 0, data.length);
	}

	/**
	 * A count, then that many records of 10 shorts (see Sprite.readFrom); all frames share the
	 * image of the same id.
	 */
	public static Sprite[] loadFrameSet(int id) {
		Sprite[] sprites = (Sprite[]) cache.get(id);
		if (sprites != null) {
			return sprites;
		}
		// Both streams close here even on failure. records reaches loadImages still open,
		// positioned after the frame records.
		try (DataInputStream records = open(id, ".frames"); DataInputStream png = open(id, ".png")) {
			sprites = new Sprite[records.readShort()];
			// One buffer is refilled for every frame record.
			short[] record = new short[10];
			for (int i = 0; i < sprites.length; i++) {
				for (int j = 0; j < record.length; j++) {
					record[j] = records.readShort();
				}
				sprites[i] = new Sprite();
				sprites[i].readFrom(record);
			}
			Sprite.loadImages(sprites, id, AndroidBridgeActivity.readBytes(png), records);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Cached only after a complete load; a failed load throws and caches nothing.
		cache.put(id, sprites);
		return sprites;
	}

	/**
	 * The bytes of a sound (&lt;id&gt;.wav).
	 */
	public static byte[] getData(int id) {
		// Sounds are not cached, so each call reads the file again.
		try (DataInputStream in = open(id, ".wav")) {
			return AndroidBridgeActivity.readBytes(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The table is a UTF-8 properties file keyed by text id.
	 */
	public static TextTable loadTexts(int id) {
		Properties texts = new Properties();
		// Read as UTF-8 through a Reader; Properties.load on a raw stream would decode ISO-8859-1.
		try (InputStreamReader reader = new InputStreamReader(open(id, ".txt"), "UTF-8")) {
			texts.load(reader);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return new TextTable(texts);
	}

	/**
	 * Ends a loading batch: what the callers keep stays with them, the rest can be reclaimed.
	 */
	public static void finishLoading() {
		clearCache();
		flush();
	}

	public static void clearCache() {
		cache.clear();
	}

	/**
	 * Reclaims memory before a large allocation.
	 */
	public static void flush() {
		// Only a request; the runtime may not collect at once.
		System.gc();
	}
}
