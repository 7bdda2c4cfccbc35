package unnamed;

/**
 * Screen state machine: holds the screens by id, keeps one of them active and passes paint and
 * key events to it.
 */
public class ScreenManager {

	private BaseScreen[] screens;
	private BaseScreen active;
	private int state = -1;
	private boolean dispatching;
	private int pending = -1;
	private boolean pendingFresh;

	public ScreenManager() {
		// Static, so every screen reports to the last manager created.
		BaseScreen.listener = this;
	}

	/**
	 * Makes room for the given number of screens and sets the data every screen shares.
	 */
	public void registerScreen(int capacity, Object data) {
		// Drops any screens added before; ids given to addScreen must be below capacity.
		screens = new BaseScreen[capacity];
		BaseScreen.sharedData = data;
	}

	/**
	 * Options given here replace the screen's own.
	 */
	public void addScreen(int id, BaseScreen screen, GameOptions options) {
		screens[id] = screen;
		if (options != null) {
			screen.options.copyFrom(options);
		}
	}

	/**
	 * Switches to screen id. With fresh set, the old screen releases its resources and the new one
	 * loads them from scratch; otherwise both keep what they have.
	 */
	public void setScreenActive(int id, boolean fresh) {
		// A switch asked for inside a key handler waits until the handler has returned, so the
		// handler goes on with its own screen's resources.
		if (dispatching) {
			pending = id;
			pendingFresh = fresh;
			return;
		}
		if (active != null) {
			// The old screen is hidden before the new one loads, so its resources can go first.
			// The first switch has no old screen.
			active.onVisibilityChanged(!fresh);
		}
		active = screens[id];
		state = id;
		active.onLoadResources(!fresh);
		active.onStart();
	}

	/**
	 * Returns the id of the active screen, -1 before one is set.
	 */
	public int getState() {
		return state;
	}

	/**
	 * The active screen's options; they set the frame period.
	 */
	public GameOptions getOptions() {
		return active.options;
	}

	/**
	 * Needs a screen set with setScreenActive first.
	 */
	public void dispatchPaint(Graphics g) {
		active.paint(g);
		active.onPaintOverlay(g);
	}

	public void dispatchKeyPressed(int keyCode) {
		dispatching = true;
		active.onKeyPressed(keyCode);
		dispatching = false;
		// Only the last switch asked for during the handler is made. It runs after dispatching is
		// cleared, so it is not deferred again.
		if (pending >= 0) {
			int id = pending;
			pending = -1;
			setScreenActive(id, pendingFresh);
		}
	}

	public void dispatchKeyReleased(int keyCode) {
		// Not guarded like key presses, so a switch asked for here happens at once.
		active.onKeyReleased(keyCode);
	}

	/**
	 * The application is hidden: the active screen keeps its resources.
	 */
	public void suspend() {
		active.onVisibilityChanged(true);
	}

	/**
	 * The application is shown again: the active screen picks up where it was.
	 */
	public void resume() {
		active.onLoadResources(true);
	}
}
