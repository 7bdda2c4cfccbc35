package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

/**
 * The Class GameView.
 */
public abstract class GameView extends ViewBase {
	
	private static boolean initialized = false;
	
	protected GameView() {

	}
	
	/**
	 * Callback invoked when the <code>GameView</code> is shown.
	 */
	protected void onShow() {

	}
	
	protected void onHide() {
		
	}
	
	/**
	 * Callback invoked on a key press.
	 * 
	 * @param keyCode the key's code
	 */
	protected void onKeyPressed(int keyCode) {
		
	}

	/**
	 * Callback invoked on a key release.
	 * 
	 * @param keyCode the key's code
	 */
	protected void onKeyReleased(int keyCode) {
		
	}

	@Override
	protected void onPointerPressed(int x, int y) {
		
	}

    protected void onPointerDragged(int x, int y)
    {

    }

	
    protected void onPointerReleased(int x, int y)
    {

    }
    
	protected void onPointerMoved(int x, int y) {

	}
	
	/**
	 * Asks the activity to repaint.
	 * @param immed If <code>false</code>, nothing is done.
	 */
	public void refresh(boolean immed) {
		if(immed) {
			try {
				// Repaint errors from the Android runtime are ignored so a refresh never throws.
				DisplayHost.getActivity().requestRepaint(); 
			} catch(AndroidRuntimeException e) {
				// ignored
			}
		}
	}
	
	@Override
	public int getHeight() {
		return DisplayHost.getView().getHeight();
	}
	
	@Override
	public int getWidth() {
		return DisplayHost.getView().getWidth();
	}
	
	@Override
	public boolean isShown() {
		View view = DisplayHost.getView();
		// A view shown with zero width or height counts as not shown.
		return view.isShown() && (view.getWidth() > 0) && (view.getHeight() > 0);
	}
}
