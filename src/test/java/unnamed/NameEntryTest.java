package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Name entry after a game, then the local table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameEntryTest {

	/** Starts the game and goes from the menu into a campaign game (state 4). */
	static GameHarness startCampaign(Map<String, String> props) {
		GameHarness game = new GameHarness(props);
		game.until(() -> LoadingScreen.state == 5, 400);
		// 29 answers the sound question with no; the title takes a key only after the following
		// frames.
		game.key(29); // no sound
		game.frames(20);
		game.key(21); // past the title
		game.until(() -> game.screen() == 1, 50);
		playCampaign(game);
		return game;
	}

	/** From the main menu: Play, Campaign; play starts (4) or the continue prompt shows (12). */
	static void playCampaign(GameHarness game) {
		game.frames(5);
		game.key(21);
		game.frames(5);
		game.key(21);
		// State 12 appears instead of 4 when a saved game exists (see SaveSlotTest).
		game.until(() -> GameCanvas.state == 4 || GameCanvas.state == 12, 100);
	}

	/** Loses the last try with the given round score; the right soft key opens name entry. */
	static void loseLastTry(GameHarness game, int roundScore) {
		((GameScreen) game.screenObject(2)).player.tries = 1;
		// Set just before the last try is lost, so this is the score that name entry records.
		GameCanvas.roundScore = roundScore;
		// State 11 follows the lost try; the fall needs up to 600 frames.
		game.until(() -> GameCanvas.state == 11, 600);
		game.frames(2);
		game.key(29);
		assertEquals(15, GameCanvas.state);
	}

	static TextValue[][] table(LeaderBoardScreen screen) throws ReflectiveOperationException {
		// scores is private; its rows are indexed by game mode.
		java.lang.reflect.Field field = LeaderBoardScreen.class.getDeclaredField("scores");
		field.setAccessible(true);
		return (TextValue[][]) field.get(screen);
	}

	@Test
	public void nameEntryByKeysAndKeypadAddsToLocalTable() throws Exception {
		GameHarness game = startCampaign(Collections.singletonMap("LeaderBoardEnable", "false"));
		loseLastTry(game, 120);
		LeaderBoardScreen entry = game.data().logic;
		// The right soft key leaves for the menu; nothing is added.
		game.key(18);
		game.key(29);
		game.frames(2);
		assertEquals(1, game.screen());
		assertEquals(0, GameMenu.currentScreen);
		assertNull(table(entry)[0][0]);

		playCampaign(game);
		loseLastTry(game, 120);
		// The name is still empty, so the state stays 15 and the game screen (2) remains.
		game.key(27); // an empty name is refused
		game.frames(2);
		assertEquals(15, GameCanvas.state);
		assertEquals(2, game.screen());
		// 2, 2 (multi-tap: B), 3 (D), 4 (G), '#' deletes G, then the keypad's 2 (A).
		for (int key : new int[] {18, 18, 19, 20, 3}) {
			game.key(key);
		}
		assertEquals("BD", entry.name);
		// The BUTTON_7 slot is the on-screen keypad's 2, which starts a new letter A after the
		// delete.
		game.tap(GameScene.slotX[GameScene.BUTTON_7] + 5, GameScene.slotY[GameScene.BUTTON_7] + 5);
		game.frames(1);
		assertEquals("BDA", entry.name);
		game.key(27);
		game.frames(2);
		// The local campaign table is shown in the menu's rankings.
		assertEquals(1, game.screen());
		assertEquals(5, GameMenu.currentScreen);
		assertEquals("BDA", table(entry)[0][0].text);
		assertEquals(120, table(entry)[0][0].number);
		// Key 2 is left on this page.
		game.key(2); // left: the single level table
		assertEquals(1, GameCanvas.gameMode);
		game.key(29);
		assertEquals(0, GameMenu.currentScreen);
	}
}
