/*
 * Represents one frame of a sprite sheet. readFrom unpacks ten shorts into the frame's offsets,
 * source rectangle and frame data, and loadImages points a batch of frames at one decoded image.
 * paint draws that source region at the offset, placed according to the transform's low two bits,
 * and replaceWithClones swaps plain frames for AlphaSprite copies.
 */
package unnamed;

import java.io.DataInputStream;

public class Sprite extends Renderable {
	private static int seedValue = 55524;

	PixelImage image;

	public short width;

	public short height;

	public short offsetX;

	public short offsetY;

	public short frameX;

	public short frameY;

	public short frameIndex;

	public short frameCount;

	public byte mirror;

	short sourceX;

	short sourceY;

	Sprite() {
	}

	/**
	 * Only the first element is checked: if its isAlphaSprite is false, every element is replaced
	 * by its copy(). An empty array returns at once.
	 */
	public static void replaceWithClones(Sprite[] sprites) {
		int i;
		boolean composite;
		if (sprites.length <= 0) {
			return;
		}
		composite = sprites[0].isAlphaSprite();
		if (composite == false) {
			i = 0;
			do {
				if (i >= sprites.length) {
					break;
				}
				sprites[i] = sprites[i].copy();
				i++;
			} while (true);
		}
		return;
	}

	/**
	 * All sprites share the single image decoded from the bytes; the stream is not read.
	 */
	static void loadImages(Sprite[] sprites, int resourceId, byte[] data, DataInputStream stream) {
		PixelImage loaded;
		int i;
		loaded = ResourceLoader.loadImageFromBytes(resourceId, data);
		i = 0;
		do {
			if (i >= sprites.length) {
				break;
			}
			sprites[i].image = loaded;
			i++;
		} while (true);
		return;
	}

	/**
	 * Bit 2 of transform places the region left of x: x 100, offsetX 4 and width 10 give 86
	 * instead of 104. Bit 1 does the same vertically, and a width or height of zero or less draws
	 * nothing.
	 */
	public void paint(Graphics graphics, int x, int y, int transform) {
		int drawX;
		int drawY;
		short regionWidth;
		short regionHeight;
		short regionX;
		short regionY;
		if ((transform & 2) == 0) {
			drawX = x;
			drawX += this.offsetX;
		} else {
			drawX = x;
			drawX -= this.offsetX;
			drawX -= this.width;
		}
		if ((transform & 1) == 0) {
			drawY = y;
			drawY += this.offsetY;
		} else {
			drawY = y;
			drawY -= this.offsetY;
			drawY -= this.height;
		}
		regionWidth = this.width;
		regionHeight = this.height;
		regionX = this.sourceX;
		regionY = this.sourceY;
		if (regionWidth > 0) {
			if (regionHeight <= 0) {
				return;
			}
			graphics.drawRegion(this.image, regionX, regionY, regionWidth, regionHeight, transform, drawX, drawY, 20);
		}
		return;
	}

	/**
	 * Copies geometry and frame data but not the source position or image, which copySource and
	 * copyImage handle separately.
	 */
	void copyTo(Sprite target) {
		target.offsetX = this.offsetX;
		target.offsetY = this.offsetY;
		target.width = this.width;
		target.height = this.height;
		target.frameX = this.frameX;
		target.frameY = this.frameY;
		target.frameIndex = this.frameIndex;
		target.frameCount = this.frameCount;
		target.mirror = this.mirror;
		return;
	}

	/**
	 * data must hold at least ten shorts. For data[8] = 0x8005 read as a short, frameIndex is 5
	 * and mirror is 1.
	 */
	void readFrom(short[] data) {
		this.offsetX = data[0];
		this.offsetY = data[1];
		this.sourceX = data[2];
		this.sourceY = data[3];
		this.width = data[4];
		this.height = data[5];
		this.frameX = data[6];
		this.frameY = data[7];
		// Low 15 bits hold the frame index, the top bit goes to mirror
		this.frameIndex = (short) (data[8] & 0x7FFF);
		this.frameCount = data[9];
		// Masking with 0xFFFF drops the sign extension, so the shift yields only 0 or 1.
		this.mirror = (byte) ((data[8] & 0xFFFF) >>> 15);
		return;
	}

	public boolean isAlphaSprite() {
		return false;
	}

	/**
	 * Returns the same offset paint applies: offset 4 and width 10 with bit 2 set give -14.
	 */
	public int getX(int transform) {
		if ((transform & 2) == 0) {
			return this.offsetX;
		}
		return -(this.offsetX + this.width);
	}

	public int getY(int transform) {
		if ((transform & 1) == 0) {
			return this.offsetY;
		}
		return -(this.offsetY + this.height);
	}

	public void setAlpha(int alpha) {
		return;
	}

	/**
	 * Flushes ResourceLoader before wrapping this frame in a new AlphaSprite.
	 */
	public Sprite copy() {
		ResourceLoader.flush();
		return new AlphaSprite(this);
	}

	void copySource(Sprite target) {
		target.sourceX = this.sourceX;
		target.sourceY = this.sourceY;
		return;
	}

	void copyImage(Sprite target) {
		target.image = this.image;
		return;
	}

}
