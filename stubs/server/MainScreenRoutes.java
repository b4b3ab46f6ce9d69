// Paths of the main screen (part main-screen): on its first shelf a device that came for a book
// (main-screen-first-books.tsv: its android id and the book) is given that book as a one-time
// command key, and the key answers with the command that opens the book. The purchase state of
// the shelf's books is looked up in BOUGHT ("user:bookId"; payments answer unpaid, so only tests fill it).
package server;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import okhttp3.mockwebserver.RecordedRequest;

public final class MainScreenRoutes {
	/** Command keys given out (key -> book id); a key is good once. */
	static final Map<String, String> KEYS = new ConcurrentHashMap<>();

	public static final Set<String> BOUGHT = ConcurrentHashMap.newKeySet();

	private MainScreenRoutes() {
	}

	static void register() {
		LocalServer.route("/zybk/api/extension/toutiao", (req, p) -> {
			if (!signed(req)) {
				return LocalServer.json(403, "bad sign", null);
			}
			String device = java.net.URLDecoder.decode(p.getOrDefault("aId", ""), "UTF-8");
			for (String[] r : ServicesRoutes.rows("main-screen-first-books.tsv")) {
				if (r[0].equals(device)) {
					String key = UUID.randomUUID().toString();
					KEYS.put(key, r[1]);
					return LocalServer.json(0, "ok", new JSONObject().put("bookId", Integer.parseInt(r[1])).put("encStr", key));
				}
			}
			return LocalServer.json(0, "ok", new JSONObject().put("bookId", 0));
		});
		LocalServer.route("/book/purchase", (req, p) -> {
			if (!signed(req)) {
				return LocalServer.json(403, "bad sign", null);
			}
			JSONObject body = new JSONObject();
			String[][] kinds = { { "reader", "bookIds" }, { "ting", "tingBookIds" }, { "readingGroup", "albumIds" } };
			for (String[] k : kinds) {
				JSONObject state = new JSONObject();
				for (String id : p.getOrDefault(k[1], "").split(",")) {
					if (!id.isEmpty()) {
						state.put(id, BOUGHT.contains(p.get("usr") + ":" + id));
					}
				}
				body.put(k[0], state);
			}
			return LocalServer.json(0, "ok", body);
		});
		LocalServer.route("/webintf/api/cmd", (req, p) -> {
			String book = p.get("dk") == null ? null : KEYS.remove(p.get("dk"));
			if (book == null) {
				return LocalServer.json(404, "unknown command key", null);
			}
			return LocalServer.json(0, "ok", new JSONObject().put("Action", "openBook")
					.put("Data", new JSONObject().put("BookId", Integer.parseInt(book))));
		});
	}

	/** The query's last sign is the md5 of all that comes before it (URL.appendURLParam). */
	static boolean signed(RecordedRequest req) throws Exception {
		String q = req.getRequestUrl().encodedQuery();
		int at = q == null ? -1 : q.lastIndexOf("&sign=");
		return at > 0 && AccountLoginRoutes.md5(q.substring(0, at)).equals(q.substring(at + 6));
	}
}
