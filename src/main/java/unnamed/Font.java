package unnamed;

import java.util.Arrays;

/**
 * Bitmap font over a frame set: each frame is one glyph, its frameIndex the character it draws
 * and its frameX the advance. load maps the characters and measures the line; setFrameSet then
 * switches between sets of the same layout (the same glyphs in another colour). Characters the set
 * does not hold are skipped.
 */
public class Font {
	private Sprite[] frames;
	private short[] glyphOf;
	private int height;

	public void load(Sprite[] set) {
		int last = 0;
		for (int i = 0; i < set.length; i++) {
			// The table is sized by the largest character. For example, if 'z' (122) is the
			// highest, it has 123 entries.
			last = Math.max(last, set[i].frameIndex);
		}
		glyphOf = new short[last + 1];
		// -1 marks a character with no glyph.
		Arrays.fill(glyphOf, (short) -1);
		height = 0;
		for (int i = 0; i < set.length; i++) {
			// If two frames draw the same character, the later frame wins.
			glyphOf[set[i].frameIndex] = (short) i;
			// The line height is the lowest glyph bottom (offsetY + height) in the set.
			height = Math.max(height, set[i].offsetY + set[i].height);
		}
		frames = set;
	}

	public void setFrameSet(Sprite[] set) {
		// Keeps the character table and height from load, so the new set must hold the same glyphs
		// at the same indexes.
		frames = set;
	}

	public Sprite[] getFrames() {
		return frames;
	}

	/**
	 * True when the glyphs are alpha sprites, which take an alpha through setAlpha.
	 */
	public boolean isAlphaFont() {
		// Needs at least one frame.
		return frames[0].isAlphaSprite();
	}

	public int getHeight() {
		return height;
	}

	private int glyph(char c) {
		// Characters beyond the table count as missing: width 0, not drawn.
		return c < glyphOf.length ? glyphOf[c] : -1;
	}

	public int charWidth(char c) {
		int glyph = glyph(c);
		return glyph < 0 ? 0 : frames[glyph].frameX;
	}

	public int stringWidth(String text) {
		return substringWidth(text, 0, text.length());
	}

	private int substringWidth(String text, int start, int length) {
		int width = 0;
		for (int i = start; i < start + length; i++) {
			width += charWidth(text.charAt(i));
		}
		return width;
	}

	/**
	 * Height of the tallest glyph the text uses.
	 */
	public int stringHeight(String text) {
		int tallest = 0;
		for (int i = 0; i < text.length(); i++) {
			int glyph = glyph(text.charAt(i));
			if (glyph >= 0) {
				tallest = Math.max(tallest, frames[glyph].offsetY + frames[glyph].height);
			}
		}
		return tallest;
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		drawString(g, text, 0, text.length(), x, y, anchor);
	}

	/**
	 * Draws length characters from start; the anchor places the line box of that part.
	 */
	public void drawString(Graphics g, String text, int start, int length, int x, int y, int anchor) {
		x += Graphics.getAlignOffsetX(anchor, substringWidth(text, start, length));
		// Aligns on the font's line height, not on the height of this text.
		y += Graphics.getAlignOffsetY(anchor, height);
		for (int i = start; i < start + length; i++) {
			int glyph = glyph(text.charAt(i));
			if (glyph >= 0) {
				frames[glyph].paint(g, x, y, 0);
				// Missing characters take no space.
				x += frames[glyph].frameX;
			}
		}
	}
}
