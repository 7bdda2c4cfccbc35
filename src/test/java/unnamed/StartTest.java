/*
 * Checks start-up timing. No screen is shown (-1) before any frame runs. After 26 frames screen 0
 * is up, the load step is at least 25 and LoadingScreen is in state 3. Sixty more frames bring it
 * to state 2 with a back buffer allocated.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashHandsOverToLoadingScreen() {
		GameHarness game = new GameHarness(Collections.emptyMap());
		assertEquals(-1, game.screen());
		game.frames(26);
		assertEquals(0, game.screen());
		assertTrue(GameCanvas.loadStep >= 25);
		// The client logo comes first, then the splash, each for 3.6 s of frame time.
		assertEquals(3, LoadingScreen.state);
		game.frames(60);
		assertEquals(2, LoadingScreen.state);
		assertNotNull(Engine.view.getBackBuffer());
	}
}
