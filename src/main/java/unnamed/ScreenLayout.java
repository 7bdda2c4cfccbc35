/*
 * Holds static layout numbers for the menu panels. Constructing an instance overwrites them from
 * the screen size when apacChange is set; otherwise it only derives GameScene.hitHeight.
 */
package unnamed;

import main.GameMIDlet;

public class ScreenLayout {

	public static int panelHeight = 210, bottomY = 270, centerX = 217,
			margin = 0x6, offsetY = 0x0, lineSpacing = 0x5, textAnchor = 0x11,
			labelPadding = 0x12, itemHeight = 0x17;

	public ScreenLayout() {
		// In the other case, hitHeight is itemHeight plus a quarter: with the initial 23 that
		// gives 23 + 5 = 28.
		if (GameMIDlet.apacChange) {
			panelHeight = 185;
			bottomY = (GameCanvas.screenHeight - panelHeight);
			centerX = GameCanvas.screenWidth >> 1;
			margin = 0x6;
			offsetY = 0x0;
			textAnchor = 0x12;
			labelPadding = 0x14;
			itemHeight = 0x23;
			lineSpacing = 0x7;
			margin = 0x9;
		} else
			GameScene.hitHeight = itemHeight + (itemHeight >> 2);
	}

}
