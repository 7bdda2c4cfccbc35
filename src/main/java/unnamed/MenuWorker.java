package unnamed;

import main.GameMIDlet;

/**
 * Opens the more-games page off the game thread, since starting the browser can take a while.
 */
public class MenuWorker implements Runnable {

	/**
	 * @param menu the menu whose prompt asked for the page
	 */
	public MenuWorker(GameMenu menu) {
	}

	@Override
	public void run() {
		// Nothing from the menu is kept; this only asks the MIDlet to open the upsellUrl page.
		GameMIDlet.instance.openUrl(GameMIDlet.upsellUrl);
	}
}
