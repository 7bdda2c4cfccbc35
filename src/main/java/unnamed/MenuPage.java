package unnamed;

/**
 * One menu of a MenuView: its texts, soft keys, selection, scroll position and target menus.
 */
public class MenuPage {
	/**
	 * Text ids of the title and hint, -1 after reset.
	 */
	public int titleId;
	public int hintId;
	/** Text ids of the left and right soft keys, -1 for none. */
	public int frameA;
	public int frameB;
	/** Index of the selected entry among the shown ones. */
	public int selectedIndex;
	public int itemCount;
	/** Index of the first entry in the visible window. */
	public int scrollOffset;
	/** Menu opened on confirm, -1 for none. */
	public int nextMenu;
	/** Menu opened by the right soft key, -1 for none. */
	public int altMenu;

	/**
	 * @param view the view that holds this menu
	 */
	public MenuPage(MenuView view) {
		reset();
	}

	/**
	 * Back to an empty menu: every id and soft key at -1, no entries, and the first entry selected
	 * and at the top.
	 */
	public void reset() {
		this.titleId = -1;
		this.hintId = -1;
		this.frameA = -1;
		this.frameB = -1;
		this.selectedIndex = 0;
		this.itemCount = 0;
		this.scrollOffset = 0;
		this.nextMenu = -1;
		this.altMenu = -1;
	}
}
