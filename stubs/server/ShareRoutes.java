// Paths of sharing (part share): a note's idea is checked before it goes on a share card (signed;
// it passes unless it holds a word of share-blocked.txt), every share is recorded (what, where,
// from which book) so that /share/records answers how often a book was shared, and the Weibo open
// APIs of the older share: authorization gives a token, a post needs one.
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ShareRoutes {
	static final List<Map<String, String>> RECORDS = new CopyOnWriteArrayList<>();

	/** Tokens the Weibo authorization pages gave out (token -> user), and what was posted with them. */
	static final Map<String, String> TOKENS = new java.util.concurrent.ConcurrentHashMap<>();
	static final List<String[]> POSTS = new CopyOnWriteArrayList<>();

	static void register() {
		// the user agrees on the authorization page: the page sends the browser back to the app's
		// address with a token for one hour
		for (String path : new String[] {"/oauth2/authorize", "/cgi-bin/oauth2/authorize"}) {
			LocalServer.route(path, (req, p) -> {
				String client = p.get("client_id"), back = p.get("redirect_uri");
				if (client == null || back == null) {
					return LocalServer.json(400, "client_id and redirect_uri needed", null);
				}
				String token = java.util.UUID.randomUUID().toString();
				String user = "u" + Math.abs(client.hashCode() % 100000);
				TOKENS.put(token, user);
				return new okhttp3.mockwebserver.MockResponse().setResponseCode(302).setHeader("Location",
						back + "#access_token=" + token + "&expires_in=3600&uid=" + user + "&name=" + user);
			});
		}
		for (String[] post : new String[][] {{"/2/statuses/update.json", "status"}, {"/t/add", "content"}}) {
			LocalServer.route(post[0], (req, p) -> {
				String user = p.get("access_token") == null ? null : TOKENS.get(p.get("access_token"));
				if (user == null) {
					return LocalServer.json(401, "invalid token", null).setResponseCode(401);
				}
				String text = p.get(post[1]);
				if (text == null || text.trim().isEmpty() || text.length() > 140) {
					return LocalServer.json(400, "text of 1 to 140 characters needed", null).setResponseCode(400);
				}
				POSTS.add(new String[] {user, text});
				return LocalServer.json(0, "ok", new org.json.JSONObject().put("user", user).put("text", text));
			});
		}
		LocalServer.route("/2/statuses/user_timeline.json", (req, p) -> {
			String user = TOKENS.get(String.valueOf(p.get("access_token")));
			org.json.JSONArray texts = new org.json.JSONArray();
			for (String[] post : POSTS) {
				if (post[0].equals(user)) {
					texts.put(post[1]);
				}
			}
			return LocalServer.json(0, "ok", texts);
		});
		LocalServer.route("/share/note/check", (req, p) -> {
			String content = p.get("content");
			if (content == null || !sign(body(req)).equals(p.get("sign"))) {
				return LocalServer.json(403, "bad sign", null);
			}
			for (String word : blocked()) {
				if (content.contains(word)) {
					return LocalServer.json(0, "ok", 0);
				}
			}
			return LocalServer.json(0, "ok", 1);
		});
		LocalServer.route("/share/record", (req, p) -> {
			if (p.get("bid") == null || p.get("way") == null) {
				return LocalServer.json(400, "bid and way needed", null);
			}
			RECORDS.add(new TreeMap<>(p));
			return LocalServer.json(0, "ok", null);
		});
		LocalServer.route("/share/records", (req, p) -> {
			int n = 0;
			for (Map<String, String> r : RECORDS) {
				if (r.get("bid").equals(p.get("bid"))) {
					n++;
				}
			}
			return LocalServer.json(0, "ok", n);
		});
	}

	/** The posted form fields (the query holds the app's common parameters, which are not signed). */
	static Map<String, String> body(okhttp3.mockwebserver.RecordedRequest req) throws Exception {
		Map<String, String> out = new TreeMap<>();
		for (String pair : req.getBody().clone().readUtf8().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return out;
	}

	/** The MD5 of every key=value but sign, in key order (the app's AccountRequest.signParams). */
	static String sign(Map<String, String> p) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
			if (!"sign".equals(e.getKey())) {
				s.append(e.getKey()).append('=').append(e.getValue());
			}
		}
		byte[] d = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	private static List<String> blocked() throws Exception {
		List<String> words = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/share-blocked.txt"), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				words.add(line.trim());
			}
		}
		return words;
	}
}
