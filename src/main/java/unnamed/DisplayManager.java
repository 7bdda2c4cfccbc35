package unnamed;

/**
 * The display of the application: holds the view being shown and tells views when they are shown
 * or hidden.
 */
public class DisplayManager {

	private static DisplayManager instance;

	private GameView current;

	/**
	 * Returns the one manager; an application has a single display.
	 */
	public static DisplayManager get(MidletApp app) {
		// The app argument is not used; every caller gets the same instance.
		if (instance == null) {
			instance = new DisplayManager();
		}
		return instance;
	}

	/**
	 * Makes the view current: the old one is hidden first, then the new one shown.
	 */
	public void setCurrent(GameView view) {
		GameView old = current;
		// current is set before the callbacks, so the views being hidden and shown already see the
		// new current view.
		current = view;
		ViewDispatch.fireHide(old);
		ViewDispatch.fireShow(view);
	}

	public GameView getCurrent() {
		return current;
	}
}
