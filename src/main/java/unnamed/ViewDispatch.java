/*
 * Forwards show, hide, key and pointer events to a GameView's protected callbacks and skips null
 * views. Because it is in GameView's package, it can reach those protected methods.
 */
package unnamed;

public class ViewDispatch {

	public static void firePointerPressed(GameView view, int x, int y) {
		if (view != null) {
			// GameView's own handler does nothing, so only subclasses that override it react to
			// the press.
			view.onPointerPressed(x,y);
		}
	}
	
	public static void fireKeyPressed(GameView view, int keyCode) {
		if (view != null) {
			view.onKeyPressed(keyCode);
		}
	}
	
	public static void fireShow(GameView view) {
		if (view != null) {
			// onShow is empty in GameView, so only overriding subclasses act on it.
			view.onShow();
		}
	}
	
	public static void fireKeyReleased(GameView view, int keyCode) {
		if (view != null) {
			view.onKeyReleased(keyCode);
		}
	}
	
	public static void firePointerReleased(GameView view, int x, int y) {
		if (view != null) {
			view.onPointerReleased(x,y);
		}		
	}
	
	public static void fireHide(GameView view) {
		if (view != null) {
			view.onHide();
		}
	}
	
	public static void firePointerDragged(GameView view, int x, int y) {
		if (view != null) {
			view.onPointerDragged(x,y);
		}
	}
	
	public static void firePointerMoved(GameView view, int x, int y) {
		if (view != null) {
			view.onPointerMoved(x,y);
		}
	}
}
