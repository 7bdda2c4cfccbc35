package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.javaground.android.AndroidBridgeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** LeaderBoard's rules: the parse of the server's table, the answers when nothing listens, and a server's answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderBoardTest {

	@Test
	public void parsesTheTableAndReportsConnectionErrors() throws Exception {
		int port;
		// Bound to port 0 and closed at once, the socket yields a port that is free now and has no
		// listener, so every request below fails to connect.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Map<String, String> props = new HashMap<>();
		props.put("LeaderBoardUrl", "http://localhost:" + port + "/scores");
		props.put("MidnUrl", "localhost:" + port + "/midn");
		new GameHarness(props);
		LeaderBoard board = new LeaderBoard(null);

		// Each '#'-separated field becomes one entry name; "#" alone gives an empty table, while
		// "" is refused.
		assertEquals("YES", board.parseScores("#AL,300#BOB,120#"));
		assertEquals(2, board.entryCount);
		assertEquals("AL,300", board.entryNames[0]);
		assertEquals("BOB,120", board.entryNames[1]);
		// The slot after the last entry stays null, so the array is longer than entryCount.
		assertNull(board.entryNames[2]);
		assertEquals("YES", board.parseScores("#"));
		assertEquals(0, board.entryCount);
		assertEquals("NO", board.parseScores(""));

		// Nothing listens on the port (a URL without the scheme gets http:// first).
		board.fetchMidn();
		assertEquals("Connection Error.", LeaderBoard.resultMessage);
		// resultMessage is static, so it is cleared to make the next assertion see the
		// submission's own message.
		LeaderBoard.resultMessage = "";
		board.submitScore("A", "10");
		assertEquals("Connection failed. Please try again later.", LeaderBoard.resultMessage);
		board.fetchScores();
		assertEquals("Connection Error.", LeaderBoard.resultMessage);

		// A server that answers: the table body is set below, a query is kept.
		String[] answer = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The raw query is kept so the encoding of the submitted name can be checked after the
			// call.
			answer[1] = exchange.getRequestURI().getRawQuery();
			// No query means the MIDN request, ac=ScoreBoard returns answer[0], and anything else
			// (the submission) gets "YES".
			byte[] body = (answer[1] == null ? "MIDN 7" : answer[1].startsWith("ac=ScoreBoard") ? answer[0] : "YES").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort();
			AndroidBridgeActivity.getAppProperties().put("LeaderBoardUrl", url + "/scores");
			AndroidBridgeActivity.getAppProperties().put("MidnUrl", url + "/midn");
			board.fetchMidn();
			assertEquals("7", LeaderBoard.playerId);

			// A name with a space and a separator reaches the server whole.
			board.submitScore("A B&C", "10");
			assertEquals("You are among the top 10 Scoreres.", LeaderBoard.resultMessage);
			Map<String, String> query = new HashMap<>();
			for (String pair : answer[1].split("&")) {
				// Splitting on '&' before decoding only gives "A B&C" back if the client
				// percent-encoded the '&' inside the name.
				query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			}
			assertEquals("A B&C", query.get("name"));
			assertEquals("10", query.get("score"));

			// Ten long names (past 256 bytes), one holding a comma.
			StringBuilder table = new StringBuilder("#");
			for (int i = 0; i < 10; i++) {
				// Ten entries of about 30 bytes each pass 256 bytes; entry 3 scores 100 - 3 = 97.
				table.append(i == 3 ? "SMITH, JR" : "PLAYER WITH A LONGER NAME " + i).append(',').append(100 - i).append('#');
			}
			answer[0] = table.toString();
			board.fetchScores();
			assertEquals("YES", LeaderBoard.resultMessage);
			assertEquals(10, board.entryCount);
			assertEquals("SMITH, JR", board.entries[3].text);
			assertEquals(97, board.entries[3].number);
			assertEquals("PLAYER WITH A LONGER NAME 9", board.entries[9].text);

			// An entry that is no name and score is a bad answer, not a crash.
			answer[0] = "#AL,300#BOB#";
			board.fetchScores();
			// A malformed answer gives the same message as an unreachable server.
			assertEquals("Connection Error.", LeaderBoard.resultMessage);
		} finally {
			server.stop(0);
		}
	}
}
