package unnamed;

/**
 * Something that can be put on the display (the J2ME Displayable); its size is that of the host
 * view.
 */
public class ViewBase {

	protected String title;

	protected ViewBase() {
	}

	/**
	 * owner is not kept; only the title is.
	 */
	protected ViewBase(MediaSource owner, String title) {
		this.title = title;
	}

	public int getWidth() {
		// Sizes come from the host view on every call and are never cached.
		return DisplayHost.getView().getWidth();
	}

	public int getHeight() {
		return DisplayHost.getView().getHeight();
	}

	public boolean isShown() {
		return DisplayHost.getView().isShown();
	}

	/**
	 * Callback invoked on a touch; does nothing unless a subclass handles touches.
	 */
	protected void onPointerPressed(int x, int y) {
	}
}
