package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroTest {

	private static GameHarness start(String locale) {
		GameHarness game = new GameHarness(Collections.singletonMap("Locale", locale));
		game.frames(26); // the splash loads the game; the screens are made anew (statics stay)
		return game;
	}

	/** Frames until the loading screen leaves the given state. */
	private static int framesIn(GameHarness game, int state) {
		int frames = 0;
		// Capped at 100 frames so a stuck state ends the count instead of hanging the test.
		while (LoadingScreen.state == state && frames < 100) {
			game.frame();
			frames++;
		}
		return frames;
	}

	@Test
	public void languageMenuThenIntroWithKeys() {
		GameHarness game = start("multi");
		assertEquals(1, LoadingScreen.state);
		// Before a choice, the table in use answers English here.
		assertEquals("English", GameScene.audioPlayer.getString(61));
		game.key(6);
		game.key(6);
		// Key 1 goes back up one row: down, down, up lands on the second entry.
		game.key(1);
		game.key(21); // the second entry: French
		assertEquals(3, LoadingScreen.state);
		assertEquals("Activer le son ?", GameScene.audioPlayer.getString(9));
		// Client logo, then splash, each 3.6 s of frame time (70 ms a frame).
		assertEquals(52, framesIn(game, 3), 1);
		assertEquals(2, LoadingScreen.state);
		assertEquals(52, framesIn(game, 2), 1);
		assertEquals(5, LoadingScreen.state);
		game.key(27); // sound on
		assertEquals(4, LoadingScreen.state);
		assertTrue(GameScene.soundOn);
		assertEquals(10, GameCanvas.soundOption);
		// A few frames before fire is taken off the intro.
		game.frames(12);
		game.key(21);
		assertEquals(1, game.screen());
		assertEquals(0, GameMenu.currentScreen);
	}

	@Test
	public void languageMenuThenIntroWithTaps() {
		GameHarness game = start("multi");
		// 5 below the row's y puts the tap inside the row rather than on its edge.
		game.tap(160, GameScene.hitRowY[3] + 5); // German
		assertEquals("Ton einschalten?", GameScene.audioPlayer.getString(9));
		game.until(() -> LoadingScreen.state == 5, 120);
		game.frame(); // the soft keys are drawn
		game.tap(300, 400); // right soft key: sound off
		assertEquals(4, LoadingScreen.state);
		assertFalse(GameScene.soundOn);
		assertEquals(11, GameCanvas.soundOption);
		game.tap(160, 200);
		assertEquals(1, game.screen());
	}

	@Test
	public void clearKeyQuitsTheIntro() {
		GameHarness game = start("en");
		assertEquals(3, LoadingScreen.state); // one locale: no language menu
		game.until(() -> LoadingScreen.state == 5, 120);
		// 15 is the clear key; on this screen it ends the activity.
		game.key(15);
		assertTrue(game.controller.get().isFinishing());
	}
}
