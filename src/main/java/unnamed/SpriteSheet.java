package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Animated sprite built from tiles: setSheetImage loads the tiles (a frame set) into cells[0],
 * setSheetMask the animations, whose frames place tiles by index and offset.
 */
public class SpriteSheet {
	public Animation[] animations;
	/**
	 * A single slot: setSheetImage fills it, release empties it, and draw and getFrameAt read it.
	 */
	public Sprite[][] cells = new Sprite[1][];

	public void setSheetImage(int id) {
		cells[0] = ResourceLoader.loadFrameSet(id);
	}

	/**
	 * Reads &lt;id&gt;.anim: an animation count; per animation its frame width and height (shorts)
	 * and frame count (byte); per frame a part count (byte); per part tile index, dx, dy (shorts)
	 * and a mirror flag.
	 */
	public void setSheetMask(int id) {
		try (DataInputStream in = ResourceLoader.open(id, ".anim")) {
			// Every count is read as a signed byte, so at most 127 animations, frames or parts.
			animations = new Animation[in.readByte()];
			for (int a = 0; a < animations.length; a++) {
				Animation animation = new Animation();
				animation.frameWidth = in.readShort();
				animation.frameHeight = in.readShort();
				animation.frameCount = in.readByte();
				animation.frames = new SpriteFrame[animation.frameCount];
				for (int f = 0; f < animation.frameCount; f++) {
					SpriteFrame frame = new SpriteFrame();
					frame.index = f;
					// Each frame takes its animation's size; its source position stays 0.
					frame.srcWidth = animation.frameWidth;
					frame.srcHeight = animation.frameHeight;
					frame.parts = new FrameData[in.readByte()];
					for (int p = 0; p < frame.parts.length; p++) {
						FrameData part = new FrameData();
						part.tileId = in.readShort();
						part.dx = in.readShort();
						part.dy = in.readShort();
						part.flip = in.readBoolean();
						frame.parts[p] = part;
					}
					animation.frames[f] = frame;
				}
				animations[a] = animation;
			}
		} catch (IOException e) {
			// A read failure, including a file cut short, is rethrown unchecked; animations may
			// then hold null entries.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Draws frame f of animation a with its top left at (x, y). A flipped frame is mirrored
	 * within its width: a part at dx goes to width - dx - tile width. The anchor goes to the
	 * drawer with every tile.
	 */
	public void draw(Graphics g, RegionDrawer transformer, boolean flip, int anim, int frame, int x, int y, int anchor) {
		SpriteFrame drawn = animations[anim].frames[frame];
		for (int p = 0; p < drawn.parts.length; p++) {
			FrameData part = drawn.parts[p];
			Sprite tile = cells[0][part.tileId];
			// Example: frame width 40, dx 4, tile 10 wide; unflipped at x + 4, flipped at x + 26.
			int tileX = flip ? x + drawn.srcWidth - part.dx - tile.width : x + part.dx;
			// Transform 2 is passed when exactly one of the frame flip and the part's flag is set;
			// both set cancel to 0.
			int transform = flip != part.flip ? 2 : 0;
			transformer.draw(g, tile.image, tileX, y + part.dy, tile.sourceX, tile.sourceY, tile.width, tile.height, transform, anchor);
		}
	}

	/**
	 * The tile of part p of frame f in animation a.
	 */
	public Sprite getFrameAt(int a, int f, int p) {
		return cells[0][animations[a].frames[f].parts[p].tileId];
	}

	/**
	 * Afterwards draw and getFrameAt need setSheetImage and setSheetMask again.
	 */
	public void release() {
		animations = null;
		cells[0] = null;
	}
}
