package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules play rests on: scoring, special moves, turn-back, tries, game over, waves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {

	/** Puts the one enemy, of the given kind, in a band over the player's box. */
	static void meet(GameScreen play, int kind) {
		Actor enemy = play.level.enemies[0];
		enemy.rows = kind;
		enemy.pressed = true;
		enemy.height = 0;
		// A full-height band, 30 wide, at the player's x, so it overlaps whatever the player's
		// height.
		enemy.bounds.set(play.player.state.boundsB.x, 0, 30, GameCanvas.screenHeight);
	}

	@Test
	public void scoringTurnBackTriesAndWaves() {
		GameHarness game = new GameHarness(Collections.emptyMap());
		game.until(() -> LoadingScreen.state == 5, 200);
		game.key(29);
		game.key(21);
		game.key(21);
		// Seeded just before the key that starts play, so the spawned obstacles repeat from run to
		// run.
		ObstacleSpawner.randomSource.setSeed(5);
		game.key(21);
		GameScreen play = (GameScreen) game.screenObject(2);
		Player player = play.player;
		assertEquals(4, GameCanvas.state);

		// An enemy met in mid-jump scores 50 and counts for its kind; the third starts its move.
		for (int hit = 1; hit <= 3; hit++) {
			// Types 0 and 3 are the two wall states; fire from either starts a jump.
			game.until(() -> player.state.type == 0 || player.state.type == 3, 40);
			game.key(21);
			meet(play, 3);
			game.frame();
			assertEquals(50 * hit, GameCanvas.roundScore);
			// The count for the kind wraps to 0 on the third meeting, the one that starts the
			// move.
			assertEquals(hit % 3, play.level.kindStats[3].value);
		}
		assertEquals(6, player.state.type);
		assertTrue(player.busy);
		// The move must be over before the next case, which needs the player back on a wall.
		game.until(() -> !player.busy, 400);

		// On a wall the same enemy knocks the player off; the fall costs a try, the score stays.
		int round = GameCanvas.roundScore;
		game.until(() -> player.state.type == 0 || player.state.type == 3, 40);
		meet(play, 3);
		game.frame();
		assertTrue(player.state.type == 2 || player.state.type == 5);
		// State 11 follows a lost try; fire takes play back to state 4.
		game.until(() -> GameCanvas.state == 11, 200);
		// Tries start at 6, as the retry below shows, so one fall leaves 5.
		assertEquals(5, player.tries);
		game.key(21);
		assertEquals(4, GameCanvas.state);
		assertEquals(round, GameCanvas.roundScore);

		// The last try: the round goes to the total, "Retry" starts the stage over from the saved
		// total, and otherwise the right soft key leads to the name entry.
		player.tries = 1;
		meet(play, 4);
		game.until(() -> GameCanvas.state == 11, 200);
		assertEquals(GameCanvas.roundScore, GameCanvas.totalScore);
		game.key(21);
		// Retry restores the total saved at the stage start, here 0, and refills the tries.
		assertEquals(0, GameCanvas.totalScore);
		assertEquals(6, player.tries);
		player.tries = 1;
		GameCanvas.roundScore = 100;
		meet(play, 4);
		game.until(() -> GameCanvas.state == 11, 200);
		// One more frame for the message to be set.
		game.frame();
		assertEquals(35, GameCanvas.pendingMessage);
		game.key(29);
		assertEquals(15, GameCanvas.state);
		// The round score is carried into the name entry.
		assertEquals(100, play.game.logic.score);

		// A single level (a stage cleared before) holds at its last wave, and its score stands
		// alone instead of adding to the total.
		game.key(29);
		assertEquals(1, game.screen());
		// Unlocks stage 1 so the single-level list offers it.
		GameCanvas.unlocked[1] = true;
		game.key(21);
		game.key(6);
		game.key(21);
		game.key(6);
		game.key(21);
		assertEquals(1, GameCanvas.gameMode);
		assertEquals(1, play.level.stage);
		// No collisions, so the waves pass without a try lost.
		GameMenu.healthCheat = true;
		for (int wave = 1; wave <= 4; wave++) {
			// Scroll one past each wave's table entry; the fourth must not raise the wave past 3.
			play.level.scrollOffset = play.level.levelTable[3 + wave][2] + 1;
			game.frame();
			assertEquals(Math.min(wave, 3), play.level.wave);
			assertEquals(4, GameCanvas.state);
		}
		GameMenu.healthCheat = false;
		GameCanvas.totalScore = 500;
		GameCanvas.roundScore = 70;
		player.tries = 1;
		game.until(() -> player.state.type == 0 || player.state.type == 3, 40);
		meet(play, 4);
		game.until(() -> GameCanvas.state == 11, 200);
		// The single level's total is its round alone; the 500 before is dropped.
		assertEquals(70, GameCanvas.totalScore);
	}
}
