package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The pause menu in play: opened by key 27 or 8 or by the app going to the background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseTest {

	@Test
	public void pauseMenuResumesTogglesSoundHelpsAndQuits() {
		GameHarness game = new GameHarness(Collections.emptyMap());
		game.until(() -> LoadingScreen.state == 5, 200);
		// 29 turns sound off; the three 21s pass the title and pick Play, then Campaign.
		game.key(29);
		game.key(21);
		game.key(21);
		game.key(21);
		assertEquals(4, GameCanvas.state);

		// Key 27 pauses: resume, sound, help, quit. The sound item switches sound on.
		game.key(27);
		assertEquals(2, GameCanvas.state);
		assertEquals(0, GameScreen.currentMenu);
		game.key(6);
		game.key(21);
		// Sound was turned off at the start, so this item switches it on.
		assertTrue(GameScene.soundOn);
		assertEquals(10, GameCanvas.soundOption);
		// Help opens its page and the right soft key goes back.
		game.key(6);
		game.key(21);
		assertEquals(2, GameScreen.currentMenu);
		game.key(29);
		assertEquals(0, GameScreen.currentMenu);
		// Quit asks; "no" goes back to the menu.
		game.key(6);
		game.key(21);
		assertEquals(3, GameScreen.currentMenu);
		game.key(29);
		assertEquals(0, GameScreen.currentMenu);
		// Resume.
		game.key(1);
		game.key(1);
		game.key(1);
		game.key(21);
		assertEquals(4, GameCanvas.state);

		// Key 8 pauses too, and clear resumes.
		game.key(8);
		assertEquals(2, GameCanvas.state);
		game.key(15);
		assertEquals(4, GameCanvas.state);

		// The app going to the background and back opens the pause menu.
		game.controller.pause();
		// Coming back alone does not resume play: after a frame the state is still 2.
		game.controller.resume();
		game.frame();
		assertEquals(2, GameCanvas.state);
		assertEquals(0, GameScreen.currentMenu);

		// Quit, yes: back to the main menu.
		game.key(6);
		game.key(6);
		game.key(6);
		game.key(21);
		game.key(27);
		assertEquals(1, game.screen());
	}
}
