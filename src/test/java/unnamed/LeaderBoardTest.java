package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** LeaderBoard's rules: the parse of the server's table, and the answers when nothing listens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderBoardTest {

	@Test
	public void parsesTheTableAndReportsConnectionErrors() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Map<String, String> props = new HashMap<>();
		props.put("LeaderBoardUrl", "http://localhost:" + port + "/scores");
		props.put("MidnUrl", "localhost:" + port + "/midn");
		new GameHarness(props);
		LeaderBoard board = new LeaderBoard(null);

		assertEquals("YES", board.parseScores("#AL,300#BOB,120#"));
		assertEquals(2, board.entryCount);
		assertEquals("AL,300", board.entryNames[0]);
		assertEquals("BOB,120", board.entryNames[1]);
		assertNull(board.entryNames[2]);
		assertEquals("YES", board.parseScores("#"));
		assertEquals(0, board.entryCount);
		assertEquals("NO", board.parseScores(""));

		// Nothing listens on the port (a URL without the scheme gets http:// first).
		board.fetchMidn();
		assertEquals("Connection Error.", LeaderBoard.resultMessage);
		LeaderBoard.resultMessage = "";
		board.submitScore("A", "10");
		assertEquals("Connection failed. Please try again later.", LeaderBoard.resultMessage);
		board.fetchScores();
		assertEquals("Connection Error.", LeaderBoard.resultMessage);
	}
}
