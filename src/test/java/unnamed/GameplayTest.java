package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The play jobs from the main menu: campaign, waves and stages, continue, single level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayTest {

	GameHarness game;

	/** From the main menu: Play, then the mode's row. */
	void play(int modeRow) {
		// Fire opens Play, each key 6 goes one row down, and fire picks the row.
		game.key(21);
		for (int i = 0; i < modeRow; i++) {
			game.key(6);
		}
		game.key(21);
	}

	/** Pause menu, down to Quit, and yes. */
	void quit() {
		// 27 opens the pause menu, three downs reach Quit, fire picks it and 27 answers yes.
		game.key(27);
		game.key(6);
		game.key(6);
		game.key(6);
		game.key(21);
		game.key(27);
		assertEquals(1, game.screen());
	}

	@Test
	public void campaignWavesContinueAndSingleLevel() {
		game = new GameHarness(Collections.emptyMap());
		game.until(() -> LoadingScreen.state == 5, 200);
		game.key(29);
		game.key(21);
		// Seeded before play starts so the obstacles repeat from run to run.
		ObstacleSpawner.randomSource.setSeed(3);
		play(0);
		GameScreen play = (GameScreen) game.screenObject(2);
		Player player = play.player;

		// Campaign: stage 0, the player on the left wall; fire and a tap jump to the other wall.
		assertEquals(2, game.screen());
		assertEquals(4, GameCanvas.state);
		assertEquals(0, play.level.stage);
		assertNotNull(play.background);
		assertEquals(0, player.state.type);
		game.key(21);
		assertEquals(1, player.state.type);
		game.until(() -> player.state.type == 3, 20);
		// A tap does what fire does here and jumps back to the first wall.
		game.tap(160, 200);
		assertEquals(4, player.state.type);
		game.until(() -> player.state.type == 0, 20);

		// Standing still, an enemy comes down and knocks the player off: a try is gone.
		game.until(() -> GameCanvas.state == 11, 600);
		assertEquals(5, player.tries);
		game.key(21);
		assertEquals(4, GameCanvas.state);

		// Three waves, then the stage screen; the next stage starts on fire (the game's own
		// no-collision switch gets there; menu actions turn it off).
		GameMenu.healthCheat = true;
		game.until(() -> play.level.wave == 1, 600);
		assertTrue(play.level.scrollOffset > 8000);
		game.until(() -> GameCanvas.state == 22, 1200);
		assertEquals(1, play.level.stage);
		assertTrue(GameCanvas.unlocked[0]);
		game.key(21);
		assertEquals(4, GameCanvas.state);
		// The new stage scrolls from its start again.
		assertTrue(play.level.scrollOffset < 100);
		int total = GameCanvas.totalScore;

		// Continue: the campaign asks; yes resumes the saved stage and score.
		quit();
		play(0);
		// State 12 is the continue question; 27 answers yes and 29 no.
		assertEquals(12, GameCanvas.state);
		game.key(27);
		assertEquals(4, GameCanvas.state);
		assertEquals(1, play.level.stage);
		assertEquals(total, GameCanvas.totalScore);

		// No starts a new game from stage 0, which plays through all stages to the end screen.
		quit();
		play(0);
		assertEquals(12, GameCanvas.state);
		game.key(29);
		assertEquals(4, GameCanvas.state);
		assertEquals(0, play.level.stage);
		assertEquals(0, GameCanvas.totalScore);
		GameMenu.healthCheat = true;
		for (int stage = 1; stage < 3; stage++) {
			// At most 1700 frames for each stage to be cleared.
			game.until(() -> GameCanvas.state == 22, 1700);
			game.key(21);
		}
		game.until(() -> GameCanvas.state == 10, 1700);
		assertEquals(0, GameCanvas.savedStage);
		assertTrue(GameCanvas.unlocked[2]);
		game.key(21);
		assertEquals(1, game.screen());

		// Single level: the stage picked in the list plays alone, with its own score.
		play(1);
		// Two downs pick stage 2, unlocked by the campaign just finished.
		game.key(6);
		game.key(6);
		game.key(21);
		assertEquals(2, game.screen());
		assertEquals(1, GameCanvas.gameMode);
		assertEquals(2, play.level.stage);
		assertEquals(4, GameCanvas.state);
		assertEquals(0, GameCanvas.totalScore);
	}
}
