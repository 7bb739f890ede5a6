/*
 * Stand-in for the game's score server, which is not part of this project: a plain HTTP server
 * on this machine that keeps the submitted scores in memory while it runs. The game reaches it
 * through the JVM's http.proxyHost/http.proxyPort setting (see README).
 *
 * Run: java stubs/ScoreServer.java PORT
 *
 * /backend/scoresubmission.asp?game=G&name=N&score=S&...  stores N and S for game G
 * /backend/globalhighscore.asp?game=G&top=T               answers G's scores, highest first, as
 *                                                          T rows of name~~score~~ (rows past the
 *                                                          stored ones are named null)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

	/** Per game: the submitted entries, in the order they came. */
	static final Map<String, List<Entry>> scores = new HashMap<>();

	static class Entry {
		final String name;
		final int score;

		Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/backend/scoresubmission.asp", exchange -> {
			Map<String, String> query = query(exchange);
			Entry entry = new Entry(query.get("name"), Integer.parseInt(query.get("score")));
			synchronized (scores) {
				scores.computeIfAbsent(query.get("game"), game -> new ArrayList<>()).add(entry);
			}
			reply(exchange, "OK");
		});
		server.createContext("/backend/globalhighscore.asp", exchange -> {
			Map<String, String> query = query(exchange);
			StringBuilder body = new StringBuilder();
			synchronized (scores) {
				List<Entry> list = new ArrayList<>(scores.getOrDefault(query.get("game"), new ArrayList<>()));
				list.sort((a, b) -> b.score - a.score);
				for (int row = 0; row < Integer.parseInt(query.get("top")); row++) {
					Entry entry = row < list.size() ? list.get(row) : new Entry("null", 0);
					body.append(entry.name).append("~~").append(entry.score).append("~~");
				}
			}
			reply(exchange, body.toString());
		});
		server.start();
		System.out.println("score server stand-in on port " + args[0]);
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
