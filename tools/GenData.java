import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes the game's placeholder data into src/main/resources/res/raw, one file per id (see
 * ResourceLoader). Run from the project root: java tools/GenData.java
 *
 * Images are one plain shape each in its own colour, labelled with the id where it fits. The
 * glyph sets render DejaVu Sans Bold with ASCII and every other character the hand-written text
 * tables (1024..1029.txt in the same folder) use. Sheets are animations of two-tile frames. Sounds
 * are short tones.
 */
public class GenData {
	static final Path OUT = Path.of("src/main/resources/res/raw");
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
	static final int RECT = 0, OVAL = 1, LEFT = 2, RIGHT = 3, FRAME = 4, ARROWS = 5, KEYPAD = 6;
	static Font base;
	static int colours;

	public static void main(String[] args) throws Exception {
		// Set before any AWT class loads so that drawing into images needs no display.
		System.setProperty("java.awt.headless", "true");
		base = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU));
		images();
		glyphSets();
		sheets();
		sounds();
	}

	/** Each narrow id is followed by its 600-wide variant where the code has one. */
	static void images() throws IOException {
		image(38913, 240, 100, RECT); // splash logo; the glow is revealed over it from x 84 for 139 px
		image(38912, 240, 100, OVAL);
		image(29696, 200, 120, RECT); // client logo splash, also the title while loading
		image(29697, 400, 240, RECT);
		image(30720, 200, 120, OVAL); // second splash
		image(30721, 400, 240, OVAL);
		image(3074, 300, 300, RECT); // title screen
		image(3075, 300, 300, RECT);
		image(3076, 560, 700, RECT);
		image(3072, 320, 30, RECT); // title screen footer
		image(3073, 600, 56, RECT);
		image(4096, 320, 480, RECT); // menu background, a little taller than the screen
		image(4097, 320, 480, RECT);
		image(4098, 600, 1100, RECT);
		image(36864, 12, 12, RIGHT); // marker beside unlocked stages
		image(34816, 16, 16, LEFT); // ranking page arrows: left on, left off, right on, right off
		image(34817, 16, 16, LEFT);
		image(34822, 16, 16, RIGHT);
		image(34823, 16, 16, RIGHT);
		image(34818, 32, 16, ARROWS); // scroll arrows: up in the left half, down in the right
		image(37888, 210, 155, KEYPAD); // name entry keypad under the touch slots
		image(37889, 61, 55, FRAME); // key cursor
		image(18432, 20, 20, OVAL); // tries icon in the HUD
		int[][] stages = { // background, far layer, near layer, wall, ledge, rope
				{ 23552, 20480, 20482, 22530, 21504, 22528 },
				{ 26624, 27648, 27650, 13316, 13312, 13314 },
				{ 24576, 25600, 25602, 14340, 14336, 14338 } };
		for (int[] s : stages) {
			image(s[0], 320, 480, RECT);
			image(s[0] + 1, 600, 1024, RECT);
			image(s[1], 320, 200, RECT);
			image(s[1] + 1, 600, 400, RECT);
			image(s[2], 320, 100, RECT);
			image(s[2] + 1, 600, 200, RECT);
			image(s[3], 90, 240, RECT); // walls are as wide as the side margin
			image(s[3] + 1, 92, 480, RECT);
			image(s[4], 50, 30, RECT);
			image(s[4] + 1, 90, 54, RECT);
			image(s[5], 140, 8, RECT); // rope across the corridor between the walls
			image(s[5] + 1, 416, 14, RECT);
		}
		image(5123, 20, 12, OVAL); // thrown object, stages 1 and 2
		image(10240, 24, 12, LEFT); // thrown object, stage 3, flying left and right
		image(10241, 24, 12, RIGHT);
	}

	static Color nextColour() {
		// Steps the hue by the golden ratio conjugate so that neighbouring calls get far-apart
		// colours: hues 0, 0.618, 0.236, 0.854. Every image and sheet draws from one counter, so
		// reordering the calls in main changes all later colours.
		return Color.getHSBColor(colours++ * 0.618034f % 1f, 0.55f, 0.9f);
	}

	static void image(int id, int w, int h, int shape) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(nextColour());
		switch (shape) {
		case RECT -> g.fillRect(0, 0, w, h);
		case OVAL -> g.fillOval(0, 0, w, h);
		case LEFT -> g.fillPolygon(new int[] { w, 0, w }, new int[] { 0, h / 2, h }, 3);
		case RIGHT -> g.fillPolygon(new int[] { 0, w, 0 }, new int[] { 0, h / 2, h }, 3);
		case FRAME -> {
			g.setStroke(new BasicStroke(3));
			g.drawRect(1, 1, w - 3, h - 3);
		}
		case ARROWS -> {
			g.fillPolygon(new int[] { 0, w / 4, w / 2 }, new int[] { h, 0, h }, 3);
			g.fillPolygon(new int[] { w / 2, w * 3 / 4, w }, new int[] { 0, h, 0 }, 3);
		}
		case KEYPAD -> {
			String keys = "1234567890#";
			for (int k = 0; k < keys.length(); k++) {
				// Keys 0..7 form two rows of four at a 55 px pitch. Keys 8..10 fill a third row
				// shifted 28 px right; for example k 9 gives x 83, y 110. The last row ends at y
				// 155 and the widest row at x 210, which is the 210 by 155 keypad image.
				int x = k < 8 ? k % 4 * 55 : 28 + (k - 8) * 55, y = k / 4 * 55;
				g.fillRoundRect(x, y, 45, 45, 10, 10);
				label(g, keys.substring(k, k + 1), x, y, 45, 45);
			}
		}
		}
		if (shape == RECT || shape == OVAL) {
			label(g, Integer.toString(id), 0, 0, w, h);
		}
		g.dispose();
		ImageIO.write(image, "png", OUT.resolve(id + ".png").toFile());
	}

	static void label(Graphics2D g, String text, int x, int y, int w, int h) {
		// Size is two thirds of the height, capped at 16; for example h 12 gives 8 pt.
		Font font = base.deriveFont((float) Math.min(16, h * 2 / 3));
		FontMetrics metrics = g.getFontMetrics(font);
		// Skips the label when it would not fit, so small images stay unlabelled.
		if (h >= 12 && metrics.stringWidth(text) <= w && metrics.getAscent() <= h) {
			Color fill = g.getColor();
			g.setFont(font);
			g.setColor(Color.BLACK);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// Centres the text's ascent-minus-descent box vertically in the cell.
			g.drawString(text, x + (w - metrics.stringWidth(text)) / 2, y + (h + metrics.getAscent() - metrics.getDescent()) / 2);
			// Restores the fill because the keypad loop keeps filling keys with the current colour
			// after each label.
			g.setColor(fill);
		}
	}

	/** 2048/2049 plain, 2050/2051 menu items, 2052/2053 highlight and titles; narrow then 600 wide. */
	static void glyphSets() throws IOException {
		// Sorted and free of duplicates, so every strip lists the characters in the same order.
		TreeSet<Character> chars = new TreeSet<>();
		for (char c = ' '; c <= '~'; c++) {
			chars.add(c);
		}
		for (int id = 1024; id <= 1029; id++) {
			Properties texts = new Properties();
			// The text tables must already be in OUT, or the run stops here.
			try (Reader reader = Files.newBufferedReader(OUT.resolve(id + ".txt"), StandardCharsets.UTF_8)) {
				texts.load(reader);
			}
			for (String key : texts.stringPropertyNames()) {
				for (char c : texts.getProperty(key).toCharArray()) {
					// Both cases are added, so upper-casing a text never meets a missing glyph.
					if (c > '~') { // menus show their texts in upper case
						chars.add(c);
						chars.add(Character.toUpperCase(c));
						chars.add(Character.toLowerCase(c));
					}
				}
			}
		}
		// This local hides the static counter, so glyph sets do not shift the colours of later
		// sheets.
		Color[] colours = { Color.WHITE, new Color(0xA8D8FF), new Color(0xFFD84A) };
		for (int set = 0; set < 3; set++) {
			glyphs(2048 + set * 2, base.deriveFont(12f), colours[set], chars);
			glyphs(2049 + set * 2, base.deriveFont(22f), colours[set], chars);
		}
	}

	/** One glyph per frame in a strip, with a dark shadow: frameIndex is the character, frameX the advance. */
	static void glyphs(int id, Font font, Color colour, TreeSet<Character> chars) throws IOException {
		// Measured on a throwaway image because the strip's size is not known until the widths are
		// summed.
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		// One extra row for the shadow, which is drawn 1 px lower.
		int height = metrics.getAscent() + metrics.getDescent() + 1;
		int width = 0;
		for (char c : chars) {
			// Each cell takes the character width plus a 1 px advance margin and a 2 px gap. This
			// must match the loop below, or the last glyphs fall off the strip.
			width += metrics.charWidth(c) + 3;
		}
		BufferedImage strip = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = strip.createGraphics();
		g.setFont(font);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		List<int[]> records = new ArrayList<>();
		int x = 0;
		for (char c : chars) {
			int advance = metrics.charWidth(c) + 1;
			g.setColor(Color.BLACK);
			g.drawString(String.valueOf(c), x + 1, metrics.getAscent() + 1);
			g.setColor(colour);
			g.drawString(String.valueOf(c), x, metrics.getAscent());
			// Exactly 10 values, because writeFrames writes every value as one of the 10 shorts a
			// frame.
			records.add(new int[] { 0, 0, x, 0, advance, height, advance, 0, c, 0 });
			x += advance + 2; // the gap keeps overhanging strokes out of the next cell
		}
		g.dispose();
		writeFrames(id, strip, records);
	}

	/** A frame set: &lt;id&gt;.frames (a count, then 10 shorts a frame, as Sprite.readFrom reads) and &lt;id&gt;.png. */
	static void writeFrames(int id, BufferedImage image, List<int[]> records) throws IOException {
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(OUT.resolve(id + ".frames")))) {
			out.writeShort(records.size());
			for (int[] record : records) {
				for (int value : record) {
					out.writeShort(value);
				}
			}
		}
		ImageIO.write(image, "png", OUT.resolve(id + ".png").toFile());
	}

	static void sheets() throws IOException {
		// {frame width, frame height, frame count} per animation
		int[][] player = { { 48, 71, 4 }, { 48, 71, 4 }, { 48, 71, 4 } }; // on a wall, jumping, falling
		int[][] special = { { 64, 80, 6 } };
		int[][] effect = { { 40, 40, 6 } };
		// kinds 0 rope guard, 1 unused, 2 thrower, 3 diver (waits 8 or 12 frames before its end),
		// 4..6 stage 3 hit effects of kinds 0, 2, 3
		int[][] obstacles = { { 40, 40, 6 }, { 40, 40, 6 }, { 60, 70, 6 }, { 50, 50, 14 }, { 40, 40, 8 }, { 40, 40, 8 }, { 40, 40, 8 } };
		sheet(8193, 8192, player, 2);
		int[][] specials = { { 5126, 5122 }, { 11268, 11265 }, { 12291, 12288 }, { 6146, 6144 }, { 11267, 11264 },
				{ 12293, 12290 }, { 6147, 6145 }, { 11269, 11266 }, { 12292, 12289 } };
		for (int[] ids : specials) {
			sheet(ids[0], ids[1], special, 2);
		}
		sheet(5125, 5121, effect, 2);
		sheet(9217, 9216, effect, 2);
		sheet(15361, 15360, obstacles, 2);
		sheet(16386, 16384, obstacles, 2);
		sheet(16387, 16385, obstacles, 3); // 600 wide: one and a half times the size
		sheet(17409, 17408, obstacles, 2);
	}

	/**
	 * Tiles 2a and 2a+1 are the halves of animation a: the left one full height, the right one
	 * three quarters high and bobbing with the frame. Writes the tile frame set and &lt;mask&gt;.anim
	 * in the layout SpriteSheet.setSheetMask reads.
	 */
	static void sheet(int imageId, int maskId, int[][] animations, int halves) throws IOException {
		int width = 0, height = 0;
		for (int[] a : animations) {
			// The halves factor scales by half steps: 2 keeps the size and 3 gives 1.5 times, so
			// 48 becomes 72 and 71 becomes 106. Each cell also gets a 2 px gap.
			width += a[0] * halves / 2 + 2;
			height = Math.max(height, a[1] * halves / 2);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		List<int[]> tiles = new ArrayList<>();
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(OUT.resolve(maskId + ".anim")))) {
			// The animation count and each frame count are single bytes.
			out.writeByte(animations.length);
			int x = 0;
			for (int a = 0; a < animations.length; a++) {
				// The left tile gets the smaller half; an odd width gives the extra pixel to the
				// right tile.
				int w = animations[a][0] * halves / 2, h = animations[a][1] * halves / 2, left = w / 2;
				Color colour = nextColour();
				g.setColor(colour);
				g.fillRoundRect(x, 0, left, h, 8, 8);
				label(g, Integer.toString(a), x, 0, left, h);
				g.setColor(colour.darker());
				// The right tile starts 1 px after the left one and ends within the cell's 2 px
				// gap.
				g.fillOval(x + left + 1, 0, w - left, h * 3 / 4);
				// The frame index is the tile number, so animation a owns tiles 2a and 2a+1.
				tiles.add(new int[] { 0, 0, x, 0, left, h, left, 0, tiles.size(), 0 });
				tiles.add(new int[] { 0, 0, x + left + 1, 0, w - left, h * 3 / 4, w - left, 0, tiles.size(), 0 });
				x += w + 2;
				out.writeShort(w);
				out.writeShort(h);
				out.writeByte(animations[a][2]);
				for (int f = 0; f < animations[a][2]; f++) {
					out.writeByte(2);
					part(out, 2 * a, 0, 0);
					// The right half sits h/4 down, so its three-quarter height reaches the
					// bottom. It then rises 2 px a frame over a four-frame cycle; h 71 gives 17,
					// 15, 13 and 11.
					part(out, 2 * a + 1, left, h / 4 - f % 4 * 2);
				}
			}
		}
		g.dispose();
		writeFrames(imageId, image, tiles);
	}

	static void part(DataOutputStream out, int tile, int dx, int dy) throws IOException {
		out.writeShort(tile);
		out.writeShort(dx);
		out.writeShort(dy);
		out.writeBoolean(false);
	}

	static void sounds() throws IOException {
		tone(7168, 880);
		tone(7169, 523, 659, 784); // the title tune, also looped in play
		tone(7170, 660);
		tone(7171, 440, 330);
		tone(7172, 660, 990);
	}

	/** 0.15 s a note, 16-bit mono at 8 kHz, each note fading out. */
	static void tone(int id, int... notes) throws IOException {
		// 1200 samples, which is 0.15 s at 8000 Hz.
		int rate = 8000, length = rate * 3 / 20;
		byte[] pcm = new byte[notes.length * length * 2];
		for (int n = 0; n < notes.length; n++) {
			for (int i = 0; i < length; i++) {
				// Peak 9000 stays well inside 16 bits. The linear fade brings every note close to
				// zero by its last sample.
				int sample = (int) (9000 * Math.sin(2 * Math.PI * notes[n] * i / rate) * (length - i) / length);
				int at = (n * length + i) * 2;
				// Low byte first, matching the little-endian format below.
				pcm[at] = (byte) sample;
				pcm[at + 1] = (byte) (sample >> 8);
			}
		}
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		// The length is in frames, and one 16-bit mono frame is 2 bytes.
		AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2);
		AudioSystem.write(stream, AudioFileFormat.Type.WAVE, OUT.resolve(id + ".wav").toFile());
	}
}
