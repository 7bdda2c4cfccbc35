package unnamed;

/**
 * The game data every screen shares (BaseScreen.sharedData): screen size and layout, the state of
 * the play screen, progress and scores, and the soft-key and panel drawers.
 */
public class GameCanvas {
	/** Image id of the scroll arrows: the up arrow in the left half, the down arrow in the right. */
	static final int ARROW_IMAGE_ID = 34818;

	// Screen size (portrait) and the layout derived from it in reset().
	public static short screenWidth;
	public static short screenHeight;
	public static int unit;
	public static int titleY;
	public static int margin;
	public static int bottomMargin;
	public static int gapLarge;
	public static int gapSmall;
	/** Height of the body font, measured at load step 6. */
	public static byte lineHeight;
	public static byte tileHeight;

	/** Splash loading step, advanced once a frame by GameScene. */
	public static int loadStep;
	/** State of the play screen (4 play, 2 menu, 15 name entry, 16 loading, ...). */
	public static byte state;
	/** Play mode: 0 campaign, 1 single level. */
	public static byte gameMode;
	/** Id of the active screen, as last set through BaseScreen.setActiveScreen. */
	public static byte activeScreen;
	/** Text id of the sound menu entry: 10 or 11. */
	public static int soundOption = 11;
	/** Cursor restored when the main menu opens. */
	public static int savedIndex;
	public static int menuChoice;
	public static int lastScreen;
	public static int transition;
	public static boolean busy;
	public static int nextPhase;
	public static int delay;
	public static int speed;
	public static int stage;
	public static byte difficulty;

	// Progress and scores.
	public static boolean[] unlocked = new boolean[3];
	/** Stage chosen for a single-level game. */
	public static byte startStage;
	/** Saved (or cheat-chosen) stage. */
	public static byte level;
	public static byte savedStage;
	public static int levelIndex;
	public static int totalScore;
	public static int roundScore;
	public static int hitCount;
	public static int missCount;

	// Loading of the play screen and the leaderboard exchange.
	public static int loadingStep;
	public static int loadingTicks;
	public static boolean needsReload;
	public static int tickCount;
	public static boolean pending;

	/** Text ids of the soft keys drawn last (left, right), -1 for none; taps test them. */
	public static int pendingAction = -1;
	public static int pendingMessage = -1;

	public static FrameTimer animator;
	public static RegionDrawer spriteSet;
	public static PixelImage arrowImage;

	public LeaderBoard leaderBoard;
	/** The high-score table and name entry. */
	public LeaderBoardScreen logic;
	/** Total score a stage falls back to when its tries run out. */
	public int savedScore;
	public int roundBonus;

	/**
	 * Load step 7: lays out from the screen size and makes the shared helpers and the
	 * leaderboard, which reads the saved progress.
	 */
	public void reset() {
		// Integer division. For example, a screen 320 high gives unit 8, margin 10, bottomMargin
		// 40, gapLarge 16 and gapSmall 10.
		unit = screenHeight / 40;
		margin = screenHeight / 32;
		titleY = margin;
		bottomMargin = screenHeight >> 3;
		gapLarge = screenHeight / 20;
		gapSmall = screenHeight / 30;
		// Copied once here; a later change to PlayerConfig is not seen until the next reset.
		difficulty = PlayerConfig.difficulty;
		animator = new FrameTimer();
		spriteSet = new RegionDrawer();
		arrowImage = ResourceLoader.getImage(ARROW_IMAGE_ID);
		// Runs after the screen size is set, since the layout above depends on it.
		this.leaderBoard = new LeaderBoard(this);
		this.logic = new LeaderBoardScreen(GameScene.instance, this);
	}

	/**
	 * Draws the soft-key labels (text ids, -1 for none) in the bottom corners and records them
	 * for the touch slots. With boxed set each label gets a black box, for screens where it lies
	 * over a picture.
	 */
	public void drawSoftKeys(int left, int right, Graphics g, boolean boxed) {
		// Recorded before drawing, so taps test the labels actually on screen.
		pendingAction = left;
		pendingMessage = right;
		// Switches back to the body font set, since other screens may have left another colour set
		// on tileMap.
		GameScene.tileMap.setFrameSet(GameScene.font);
		int y = screenHeight - margin;
		if (left != -1) {
			// 36 places the label at its bottom-left corner, and 40 at its bottom-right.
			drawSoftKey(g, GameScene.audioPlayer.getString(left), margin, y, 36, boxed);
		}
		if (right != -1) {
			drawSoftKey(g, GameScene.audioPlayer.getString(right), screenWidth - margin, y, 40, boxed);
		}
	}

	private void drawSoftKey(Graphics g, String label, int x, int y, int anchor, boolean boxed) {
		if (boxed) {
			int w = GameScene.tileMap.stringWidth(label);
			int h = GameScene.tileMap.getHeight();
			g.setColor(0);
			// Bit 8 marks a right-aligned label, so its box lies left of x. The box pads by 2 on
			// every side. For example, w 30 and h 10 at x 230 fill from 198, 34 wide.
			g.fillRect((anchor & 8) != 0 ? x - w - 2 : x - 2, y - h - 2, w + 4, h + 4);
		}
		GameScene.tileMap.drawString(g, label, x, y, anchor);
	}

	/**
	 * A box filled with the given colour and edged in white.
	 */
	public void drawPanel(Graphics g, int x, int y, int w, int h, int fillColor) {
		g.setColor(fillColor);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w - 1, h - 1);
	}
}
