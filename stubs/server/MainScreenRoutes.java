// Paths of the main screen (part main-screen): on its first shelf a device that came for a book
// (main-screen-first-books.tsv: its android id and the book) is given that book as a one-time
// command key, and the key answers with the command that opens the book; a catalogue book's detail
// (store-catalogue.tsv, for the clipboard's book) carries such a key too, and its cover is a plain
// one-colour picture. The purchase state of
// the shelf's books is looked up in BOUGHT ("user:bookId"; payments answer unpaid, so only tests fill it).
package server;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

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
		LocalServer.route("/bookstore/newDetail/index", (req, p) -> {
			if (!signed(req)) {
				return LocalServer.json(403, "bad sign", null);
			}
			for (String[] r : ServicesRoutes.rows("store-catalogue.tsv")) {
				if (r[0].equals(p.get("bid"))) {
					String key = UUID.randomUUID().toString();
					KEYS.put(key, r[0]);
					return LocalServer.json(0, "ok", new JSONObject()
							.put("bookInfo", new JSONObject().put("bookName", r[1]).put("author", r[2]).put("desc", r[4]))
							.put("buttonInfo", new org.json.JSONArray().put(new JSONObject().put("encStr", key))));
				}
			}
			return LocalServer.json(404, "no such book", null);
		});
		LocalServer.route("/store/cover", (req, p) -> {
			for (String[] r : ServicesRoutes.rows("store-catalogue.tsv")) {
				if (r[0].equals(p.get("bid"))) {
					// a plain 3:4 cover in one colour taken from the book's name
					BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
					Graphics g = img.getGraphics();
					g.setColor(new Color(r[1].hashCode() & 0x7f7f7f));
					g.fillRect(0, 0, 60, 80);
					Buffer png = new Buffer();
					ImageIO.write(img, "png", png.outputStream());
					return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
				}
			}
			return new MockResponse().setResponseCode(404);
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
