package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The online rankings and the score submission against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineRankingsTest {
	private Process server;

	/** Starts stubs/LeaderboardServer.java on a free port and waits until it accepts. */
	private int startStandIn() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// The path is relative, so the test must run with the project root as its working
		// directory; the output is discarded so the child never blocks on a full pipe.
		server = new ProcessBuilder(java, "stubs/LeaderboardServer.java", "" + port)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// 300 tries of 100 ms give about 30 s for the source file to compile and start listening.
		for (int i = 0; i < 300; i++) {
			try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
				return port;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("the stand-in did not start");
	}

	@After
	public void stopStandIn() {
		if (server != null) {
			// Ends the child so that no server outlives the test.
			server.destroy();
		}
	}

	/** Online picked in the rankings menu; the loading dots show while the task runs. */
	private static void openOnlineRankings(GameHarness game, GameMenu menu, boolean askDots) {
		game.key(21);
		assertEquals(6, GameMenu.currentScreen);
		// The dots are checked only when asked for, as a fast failure can finish before the key's
		// frames end.
		assertTrue(!askDots || !menu.menuPanel.finished);
		// Waits for both the flag and the thread's end, so resultMessage is final before it is
		// read.
		game.until(() -> menu.menuPanel.finished && !menu.menuPanel.thread.isAlive(), 20000);
	}

	@Test
	public void submitsAScoreAndShowsTheOnlineTable() throws Exception {
		int port = startStandIn();
		Map<String, String> props = new HashMap<>();
		props.put("LeaderBoardUrl", "http://localhost:" + port + "/scores");
		props.put("MidnUrl", "http://localhost:" + port + "/midn");
		GameHarness game = NameEntryTest.startCampaign(props);
		NameEntryTest.loseLastTry(game, 120);
		// One press of 2 gives the name "A", and 27 confirms it.
		game.key(18);
		game.key(27);
		game.frames(2);
		assertEquals(19, GameCanvas.state); // send the score online?
		game.key(27);
		assertEquals(20, GameCanvas.state);
		// State 20 lasts while the score is sent; 17 shows the table once the fetch has answered
		// "YES".
		game.until(() -> GameCanvas.state == 17 && "YES".equals(LeaderBoard.resultMessage), 20000);
		LeaderBoard board = game.data().leaderBoard;
		assertEquals(1, board.entryCount);
		assertEquals("A", board.entries[0].text);
		assertEquals(120, board.entries[0].number);
		game.key(29);
		assertEquals(1, game.screen());

		// Rankings, online: the table the stand-in keeps.
		GameMenu menu = (GameMenu) game.screenObject(1);
		game.frames(5);
		// Four downs reach Rankings (row 4), 21 selects it, and one down moves to Online.
		for (int key : new int[] {6, 6, 6, 6, 21, 6}) {
			game.key(key); // down to Rankings, then to Online
		}
		openOnlineRankings(game, menu, true);
		assertEquals("YES", LeaderBoard.resultMessage);
		assertEquals("A", board.entries[0].text);

		// With the stand-in stopped: the error shows, and Back leads to the menu.
		server.destroy();
		// waitFor makes sure the port is closed before the next request.
		server.waitFor();
		game.key(29); // back to the rankings menu, Online still picked
		assertEquals(8, GameMenu.currentScreen);
		// (a refused connection may end within the key's two frames: the dots are not asked for)
		openOnlineRankings(game, menu, false);
		assertEquals("Connection Error.", LeaderBoard.resultMessage);
		game.key(29);
		assertEquals(8, GameMenu.currentScreen);
		assertTrue(game.screen() == 1);
	}
}
