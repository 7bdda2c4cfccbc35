// Stand-in for the online leaderboard server (player id, score submission, score table): see the class comment.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the online leaderboard server and the player-id (MIDN) service the game's
 * LeaderBoard class talks to. Scores are kept in memory per gameid, for as long as it runs.
 *
 *   java stubs/LeaderboardServer.java <port>      (listens on localhost only, any path)
 *
 *   GET ...?ac=SubmitScore&midn=ID&gameid=G&name=N&score=S  -> "YES", or "NO" when S is not in G's top 10
 *   GET ...?ac=ScoreBoard&midn=ID&gameid=G                  -> "#name,score#name,score#" best first, at most 10
 *   GET ... (no ac)                                         -> "MIDN <id>", one id per client address
 */
public class LeaderboardServer {
    record Entry(String name, int score) {}

    static final Map<String, List<Entry>> boards = new HashMap<>();
    static final Map<String, String> ids = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        // No executor is set, so requests are handled one at a time and the maps need no locking.
        server.createContext("/", LeaderboardServer::handle);
        server.start();
        System.out.println("leaderboard stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String action = query.get("ac");
        int status = 200;
        String body;
        try {
            if (action == null) {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                body = "MIDN " + ids.computeIfAbsent(address, a -> String.valueOf(ids.size() + 1));
            } else if (action.equals("SubmitScore")) {
                Entry entry = new Entry(query.get("name"), Integer.parseInt(query.get("score")));
                List<Entry> board = boards.computeIfAbsent(query.get("gameid"), g -> new ArrayList<>());
                board.add(entry);
                // A stable sort keeps an earlier equal score ahead of the new one.
                board.sort(Comparator.comparingInt(Entry::score).reversed());
                body = board.indexOf(entry) < 10 ? "YES" : "NO";
            } else if (action.equals("ScoreBoard")) {
                StringBuilder out = new StringBuilder("#");
                for (Entry e : boards.getOrDefault(query.get("gameid"), List.of()).stream().limit(10).toList()) {
                    out.append(e.name()).append(',').append(e.score()).append('#');
                }
                body = out.toString();
            } else {
                status = 400;
                body = "unknown action";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "bad request: " + e;
        }
        System.out.println(exchange.getRequestURI() + " -> " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
