package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the local tables (LeaderBoardScreen.addScore): one per mode, best first, ten. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalTableTest {

	private static int[] numbers(TextValue[] row) {
		int[] out = new int[row.length];
		for (int i = 0; i < row.length; i++) {
			// -1 marks an empty slot, so a row compares as a plain int array.
			out[i] = row[i] == null ? -1 : row[i].number;
		}
		return out;
	}

	@Test
	public void tablesKeepTheTenBestPerMode() throws Exception {
		GameHarness game = new GameHarness(Collections.emptyMap());
		game.until(() -> game.screen() == 0, 100);
		LeaderBoardScreen screen = game.data().logic;
		TextValue[][] table = NameEntryTest.table(screen);
		screen.startEntry(0);

		// Inserted in any order, kept best first.
		for (int score : new int[] {30, 50, 10}) {
			// The last argument is the mode, which is also the row of the table: 1 here, 0 for the
			// campaign below.
			screen.addScore("S" + score, score, 1);
		}
		assertArrayEquals(new int[] {50, 30, 10, -1, -1, -1, -1, -1, -1, -1}, numbers(table[1]));
		assertEquals("S50", table[1][0].text);

		// A full table: a score below the last does not enter, a better one drops the last.
		for (int score : new int[] {20, 40, 60, 70, 80, 90, 100}) {
			screen.addScore("S" + score, score, 1);
		}
		screen.addScore("LOW", 5, 1);
		assertArrayEquals(new int[] {100, 90, 80, 70, 60, 50, 40, 30, 20, 10}, numbers(table[1]));
		// 55 lands between 60 and 50 at index 5, and 10 drops off the end.
		screen.addScore("MID", 55, 1);
		assertArrayEquals(new int[] {100, 90, 80, 70, 60, 55, 50, 40, 30, 20}, numbers(table[1]));
		assertEquals("MID", table[1][5].text);

		// The campaign table is apart; with the online board on, a campaign score asks to send it.
		screen.addScore("CAMP", 7, 0);
		assertEquals(7, table[0][0].number);
		assertEquals(-1, numbers(table[0])[1]);
		assertEquals(100, table[1][0].number);
		// An empty property map leaves the online board on, so state 19 (send the score online?)
		// follows a campaign score.
		assertEquals(19, GameCanvas.state);
	}
}
