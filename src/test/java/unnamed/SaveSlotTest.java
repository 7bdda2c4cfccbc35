package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The save slot written after name entry and read back on the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSlotTest {

	@Test
	public void savedStageScoreAndTablesAreReadBackOnRestart() throws Exception {
		GameHarness game = NameEntryTest.startCampaign(Collections.singletonMap("LeaderBoardEnable", "false"));
		GameScreen play = (GameScreen) game.screenObject(2);
		// Stage 0 ends the way the game's wave check ends it: past the last wave, with 300.
		play.level.wave = 2;
		// One past the scroll value that levelTable[2][2] gives for wave 2 ends the stage.
		play.level.scrollOffset = play.level.levelTable[2][2] + 1;
		GameCanvas.roundScore = 300;
		// State 22 is the cleared stage; 21 then leads into stage 1.
		game.until(() -> GameCanvas.state == 22, 5);
		game.frames(2);
		game.key(21);
		game.until(() -> GameCanvas.state == 4 && play.level.stage == 1, 100);
		NameEntryTest.loseLastTry(game, 50);
		game.key(18);
		game.key(27);
		game.frames(2);
		assertEquals(5, GameMenu.currentScreen);

		// A restart: the statics are cleared and a new screen reads the same slot.
		GameCanvas.level = 0;
		GameCanvas.levelIndex = 0;
		GameCanvas.unlocked[0] = false;
		// Built anew after the statics are cleared, so the values it shows can only come from the
		// save slot.
		LeaderBoardScreen restarted = new LeaderBoardScreen(GameScene.instance, game.data());
		assertEquals("A", NameEntryTest.table(restarted)[0][0].text);
		// 350 = 300 carried from stage 0 + 50 scored in stage 1.
		assertEquals(350, NameEntryTest.table(restarted)[0][0].number);
		assertEquals(1, GameCanvas.level);
		// levelIndex holds the saved score of 300.
		assertEquals(300, GameCanvas.levelIndex);
		assertTrue(GameCanvas.unlocked[0]);
		assertTrue(restarted.hasScores());

		// The campaign now asks to continue; yes resumes stage 1 with the saved score.
		game.key(29);
		NameEntryTest.playCampaign(game);
		assertEquals(12, GameCanvas.state);
		// 27 answers the continue question with yes.
		game.key(27);
		assertEquals(4, GameCanvas.state);
		assertEquals(1, play.level.stage);
		assertEquals(300, GameCanvas.totalScore);
	}
}
