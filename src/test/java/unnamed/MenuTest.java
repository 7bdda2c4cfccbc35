package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private GameHarness game;

	/** Starts the game (sound on) up to the main menu; the statics a fresh process would have are reset. */
	private void start(String... props) {
		// Map.of is immutable, hence the copy before the extra properties go in.
		Map<String, String> map = new HashMap<>(Map.of("LeaderBoardEnable", "true", "Upsell-Enabled", "true"));
		// Properties come as key, value pairs; an odd count runs past the array.
		for (int i = 0; i < props.length; i += 2) {
			map.put(props[i], props[i + 1]);
		}
		// Statics outlive a single test, so an earlier test's cheat, level or unlocks would change
		// this menu.
		GameMenu.currentScreen = 0;
		GameMenu.cheatEntered = GameMenu.healthCheat = false;
		GameCanvas.level = 0;
		Arrays.fill(GameCanvas.unlocked, false);
		game = new GameHarness(map);
		// 26 frames bring the loading screen, as StartTest shows.
		game.frames(26);
		game.until(() -> LoadingScreen.state == 5, 120);
		// 27 answers the sound question with yes (sound on), and 21 then passes the title.
		game.key(27);
		game.key(21);
		assertEquals(1, game.screen());
	}

	private MenuView menu() {
		return ((GameMenu) game.screenObject(1)).screenManager;
	}

	/** Moves the cursor down to the row with keys and selects it. */
	private void select(int row) {
		// Never ends if the row cannot be selected, for example a row at or past itemCount.
		while (menu().menus[GameMenu.currentScreen].selectedIndex != row) {
			game.key(6);
		}
		game.key(21);
	}

	private void tapRow(int row) {
		// The +5 puts the tap inside the row, below its top edge.
		game.tap(160, GameScene.hitRowY[row] + 5);
	}

	private int[] pixels() {
		// The whole back buffer is compared, so any redraw counts as a change.
		Bitmap bitmap = Engine.view.getBackBuffer().getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/** Help (2) or About (3): down scrolls the text, up scrolls it back, right soft key returns. */
	private void scrollsAndReturns(int page, boolean taps) {
		assertEquals(page, GameMenu.currentScreen);
		int[] top = pixels();
		if (taps) { // on the arrows' touch slots, then the soft key
			// Slot 3 scrolls down and slot 2 scrolls up; the offsets land inside each slot.
			game.tap(GameScene.slotX[3] + 30, GameScene.slotY[3] + 20);
			assertFalse(Arrays.equals(top, pixels()));
			game.tap(GameScene.slotX[2] + 30, GameScene.slotY[2] + 20);
			assertArrayEquals(top, pixels());
			// (300, 400) is the right soft key; (20, 400) below is the left one, the same as key
			// 27.
			game.tap(300, 400);
		} else {
			game.key(6);
			assertFalse(Arrays.equals(top, pixels()));
			game.key(1);
			assertArrayEquals(top, pixels());
			game.key(29);
		}
		assertEquals(0, GameMenu.currentScreen);
	}

	/** The question, then yes opens the page. */
	private void opensMoreGames(boolean taps) throws InterruptedException {
		assertEquals(11, GameMenu.currentScreen);
		if (taps) {
			game.tap(20, 400);
		} else {
			game.key(27);
		}
		Intent intent = null;
		// Polls for about one second (100 × 10 ms), because the intent is started from another
		// thread.
		for (int i = 0; i < 100 && intent == null; i++) {
			Thread.sleep(10); // MenuWorker runs on its own thread
			intent = shadowOf(game.controller.get()).getNextStartedActivity();
		}
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost:8765/games", intent.getDataString());
		assertEquals(0, GameMenu.currentScreen);
	}

	@Test
	public void mainMenuWithKeys() throws Exception {
		start();
		assertEquals(7, menu().menus[0].itemCount);
		select(0);
		assertEquals(7, GameMenu.currentScreen);
		game.key(29);
		select(1);
		// soundOption 11 goes with sound off and 10 with sound on.
		assertEquals(11, GameCanvas.soundOption);
		assertFalse(GameScene.soundOn);
		select(1);
		assertEquals(10, GameCanvas.soundOption);
		assertTrue(GameScene.soundOn);
		select(2);
		scrollsAndReturns(2, false);
		select(3);
		opensMoreGames(false);
		select(4);
		assertEquals(8, GameMenu.currentScreen); // local or online
		game.key(21); // acts on this page's cursor, not on the main menu's row 4
		assertEquals(5, GameMenu.currentScreen);
		game.key(29);
		game.key(29);
		select(5);
		scrollsAndReturns(3, false);
		select(6);
		assertEquals(4, GameMenu.currentScreen);
		game.key(29);
		assertEquals(0, GameMenu.currentScreen);
		// From the main menu key 15 opens the exit question (4), and 27 then finishes the
		// activity.
		game.key(15);
		assertEquals(4, GameMenu.currentScreen);
		game.key(27);
		assertTrue(game.controller.get().isFinishing());
	}

	@Test
	public void mainMenuWithTaps() throws Exception {
		start();
		tapRow(1);
		assertEquals(11, GameCanvas.soundOption);
		tapRow(2);
		scrollsAndReturns(2, true);
		tapRow(3);
		opensMoreGames(true);
		tapRow(4);
		assertEquals(8, GameMenu.currentScreen);
		game.tap(300, 400);
		tapRow(5);
		scrollsAndReturns(3, true);
		tapRow(6);
		game.tap(20, 400);
		assertTrue(game.controller.get().isFinishing());
	}

	@Test
	public void withoutOfferAndLeaderboardTheMenuShrinks() {
		start("LeaderBoardEnable", "false", "Upsell-Enabled", "false");
		// Without the offer, More Games is gone (7 rows to 6), so Rankings moves up to row 3;
		// without the online board, it opens the local table directly.
		assertEquals(6, menu().menus[0].itemCount);
		select(3);
		assertEquals(5, GameMenu.currentScreen); // the local table at once
		game.key(29);
		// A key 15 pressed and released between two frames still reaches the menu, once.
		ViewDispatch.fireKeyPressed(Engine.view, 15);
		ViewDispatch.fireKeyReleased(Engine.view, 15);
		game.frame();
		assertEquals(4, GameMenu.currentScreen);
	}

	@Test
	public void playModeAndCheatWithKeys() {
		start();
		select(0);
		// 10 is '*' and 3 is '#' (see the taps below); the sequence * # # * * # enters the cheat.
		for (int key : new int[] { 10, 3, 3, 10, 10, 3 }) {
			game.key(key);
		}
		assertTrue(GameMenu.cheatEntered && GameMenu.cheatMessageShown);
		int[] levels = new int[3];
		for (int i = 0; i < 3; i++) {
			game.key(10);
			levels[i] = GameCanvas.level;
		}
		// With the cheat on, '*' cycles the level 1, 2, 1 and '#' toggles health, first on, then
		// off.
		assertArrayEquals(new int[] { 1, 2, 1 }, levels);
		game.key(3);
		assertEquals("HEALTH TRUE", GameMenu.cheatText);
		game.key(3);
		assertFalse(GameMenu.healthCheat);
		select(1);
		assertEquals(10, GameMenu.currentScreen);
		int[] allLocked = pixels();
		select(0); // locked: stays
		assertEquals(1, game.screen());
		GameCanvas.unlocked[1] = true;
		game.frame();
		assertFalse(Arrays.equals(allLocked, pixels())); // its mark is gone
		select(1);
		assertEquals(2, game.screen());
		// gameMode 1 is the single-level mode, and startStage is the row picked.
		assertEquals(1, GameCanvas.gameMode);
		assertEquals(1, GameCanvas.startStage);
	}

	@Test
	public void playModeAndCheatWithTaps() {
		start();
		tapRow(0);
		for (int[] at : new int[][] { { 50, 80 }, { 280, 80 }, { 280, 80 }, { 50, 80 }, { 50, 80 }, { 280, 80 } }) {
			game.tap(at[0], at[1]); // '*' top left, '#' top right
		}
		assertEquals("TRUE", GameMenu.cheatText);
		game.tap(50, 80);
		assertEquals(1, GameCanvas.level);
		game.tap(280, 80);
		assertTrue(GameMenu.healthCheat);
		tapRow(1);
		assertEquals(10, GameMenu.currentScreen);
		game.tap(300, 400);
		tapRow(0);
		assertEquals(2, game.screen());
		assertEquals(0, GameCanvas.gameMode);
	}

	/** Rows show the entries in the window: level marks, a selection past hidden entries, a shorter window; wrapping. */
	@Test
	public void menuRowsFollowTheirEntries() throws InterruptedException {
		// A static value, restored in finally, because the other tests expect seven rows.
		MenuView.maxVisibleItems = 2; // a short screen: two rows
		try {
			start();
			select(0);
			select(1);
			assertEquals(10, GameMenu.currentScreen);
			game.key(6);
			game.key(6);
			game.key(1); // entry 1 selected, entries 1 and 2 shown
			int[] locked = pixels();
			GameCanvas.unlocked[2] = true;
			game.frame();
			assertFalse(Arrays.equals(locked, pixels())); // the second row's mark is gone

			MenuView menu = menu();
			menu.menus[0].selectedIndex = 5;
			// The -1 ids are dropped: six ids give itemCount 4, and a selection past the new count
			// goes back to 0.
			menu.setMenu(0, new int[] { 12, -1, -1, 13, 14, 19 }, null, -1, -1, 6, -1, -1, -1, -1);
			assertEquals(4, menu.menus[0].itemCount);
			assertEquals(0, menu.menus[0].selectedIndex);
			menu.setVisibleCount(1);
			menu.menus[0].selectedIndex = 3;
			menu.menus[0].scrollOffset = 0;
			menu.updateScroll(0);
			// With a single row the window moves so that the selected entry 3 is the one shown.
			assertEquals(3, menu.visibleIndices[0]);
		} finally {
			MenuView.maxVisibleItems = 7;
		}

		// A glyph wider than the line still takes a line of its own.
		int[] lines = new int[1];
		// Runs on a daemon thread with a 5 s join, so a wrap that never ends fails the assertion
		// with 0 instead of hanging the run.
		Thread wrap = new Thread(() -> lines[0] = GameScene.worldView.wrap(GameScene.tileMap, "WW", 1));
		wrap.setDaemon(true);
		wrap.start();
		wrap.join(5000);
		assertEquals(2, lines[0]);
	}

	/** The help and about panels rest on clipping: drawing stays inside the clip. */
	@Test
	public void clipLimitsDrawing() {
		PixelImage image = PixelImage.createBlank(10, 10, Bitmap.Config.ARGB_8888);
		Graphics g = image.getPainter();
		g.setClip(0, 0, 5, 10);
		g.setColor(0xff0000);
		g.fillRect(0, 0, 10, 10);
		// Column 4 is the last one inside the clip width of 5, and column 5 is the first one
		// outside.
		assertEquals(0xffff0000, image.getBitmap().getPixel(4, 5));
		assertTrue(image.getBitmap().getPixel(5, 5) != 0xffff0000);
		image.getPainter().fillRect(0, 0, 10, 10); // a new paint starts unclipped
		// The new painter is also back to black, not the red set on the old one.
		assertEquals(0xff000000, image.getBitmap().getPixel(5, 5));
	}
}
