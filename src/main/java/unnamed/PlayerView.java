package unnamed;

/**
 * Scrolling text panel of the help and credits pages: the text is wrapped to the panel width and
 * a window of rows is shown, moved one line at a time.
 */
public class PlayerView {
	/** Left edge of the text; the page title is drawn from here too. */
	public int labelOffsetX;
	private final TextWrapper wrapper;
	private int rows;
	private int firstRow;

	public PlayerView(GameScene scene) {
		this.wrapper = new TextWrapper(scene);
		this.labelOffsetX = GameCanvas.margin;
	}

	/**
	 * Wraps the text in the body font, leaving room at the right for the scroll arrows, and shows
	 * it from its first line in a window of the given number of rows.
	 */
	public void showText(String text, int rows) {
		GameScene.tileMap.setFrameSet(GameScene.font);
		// One arrow's width stays free at the right: a 480 screen, margin 10 and a 40-wide arrow
		// image wrap lines at 480 - 20 - 20 = 440.
		int width = GameCanvas.screenWidth - (this.labelOffsetX << 1) - (GameCanvas.arrowImage.getWidth() >> 1);
		this.wrapper.wrap(GameScene.tileMap, text, width);
		this.rows = rows;
		this.firstRow = 0;
	}

	/**
	 * Scrolls one line up (true) or down (false), stopping at either end of the text.
	 */
	public void scroll(boolean up) {
		// Scrolling down stops once the last line sits in the bottom row, so text shorter than the
		// window never scrolls.
		if (up) {
			if (this.firstRow > 0) {
				this.firstRow--;
			}
		} else if (this.firstRow + this.rows < this.wrapper.getLineCount()) {
			this.firstRow++;
		}
	}

	/**
	 * Draws the visible rows from y down. With arrows set it also draws the scroll arrows at the
	 * right edge, each only while there is more text that way, and puts the up and down touch
	 * slots on them.
	 */
	public void drawPanel(Graphics g, int y, boolean arrows) {
		int lineHeight = this.wrapper.getLineHeight();
		int height = this.rows * lineHeight;
		GameScene.tileMap.setFrameSet(GameScene.font);
		g.setClip(0, y, GameCanvas.screenWidth, height);
		// Drawing starts firstRow lines above y, and the clip hides everything outside the window.
		this.wrapper.draw(g, this.labelOffsetX, y - this.firstRow * lineHeight, 20);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (arrows) {
			PixelImage arrow = GameCanvas.arrowImage;
			int half = arrow.getWidth() >> 1;
			int x = GameCanvas.screenWidth - this.labelOffsetX - half;
			int downY = y + height - arrow.getHeight();
			// The up arrow is the left half of the image, the down arrow its right half.
			if (this.firstRow > 0) {
				g.setClip(x, y, half, arrow.getHeight());
				g.drawImage(arrow, x, y, 20);
			}
			if (this.firstRow + this.rows < this.wrapper.getLineCount()) {
				g.setClip(x, downY, half, arrow.getHeight());
				// Shifted left by half so the image's right half lands in the clipped slot.
				g.drawImage(arrow, x - half, downY, 20);
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// The touch slots are centred on the arrows.
			int slotX = x + (half - GameScene.buttonW >> 1);
			int slotOffsetY = arrow.getHeight() - GameScene.buttonH >> 1;
			GameScene.slotX[GameScene.BUTTON_2] = slotX;
			GameScene.slotY[GameScene.BUTTON_2] = y + slotOffsetY;
			GameScene.slotX[GameScene.BUTTON_3] = slotX;
			GameScene.slotY[GameScene.BUTTON_3] = downY + slotOffsetY;
		}
	}
}
