package unnamed;

/**
 * One slot of a MenuView's item pool: the text shown, the menu it leads to and its position.
 */
public class MenuItem {
	/** Text id; -1 is a hidden or unused slot, -2 marks a menu without items. */
	public int textId;
	/** Menu opened by this item, -1 for none (the page's own target then applies). */
	public int nextMenu;
	public int x;
	public int y;

	/**
	 * @param view the view whose item pool holds this slot
	 */
	public MenuItem(MenuView view) {
		// The view is not kept. A new slot starts hidden with no target, as after reset.
		reset();
	}

	public void reset() {
		this.textId = -1;
		this.nextMenu = -1;
		this.x = 0;
		this.y = 0;
	}
}
