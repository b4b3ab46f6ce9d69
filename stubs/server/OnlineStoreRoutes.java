// The online store's pages (the bookstore tab's web view loads URL_ONLINE_HOMEPAGE): made from
// the catalogue data file beside this class, store-catalogue.tsv (bid, name, author, chapters, intro).
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;

final class OnlineStoreRoutes {
	private OnlineStoreRoutes() {
	}

	static void register() {
		LocalServer.route("/store/home", (req, p) -> {
			StringBuilder list = new StringBuilder();
			for (String[] b : catalogue()) {
				list.append("<li><a href=\"/store/book/detail?bid=").append(b[0]).append("\">").append(html(b[1]))
						.append("</a> ").append(html(b[2])).append("</li>");
			}
			return page("Book store", "<ul>" + list + "</ul>");
		});
		LocalServer.route("/store/book/detail", (req, p) -> {
			for (String[] b : catalogue()) {
				if (b[0].equals(p.get("bid"))) {
					return page(b[1], "<p>" + html(b[2]) + "</p><p>" + b[3] + " chapters</p><p>" + html(b[4]) + "</p>");
				}
			}
			return page("Not found", "<p>No such book</p>").setResponseCode(404);
		});
		registerJsCommands();
		registerOnlinePages();
	}

	/**
	 * The older store pages (online.activity.OnlineAcivity's tabs): book.php lists the catalogue by
	 * tab key (4B4 all, 1K1 most chapters first, 1P1 newest first), search.php filters it by q,
	 * user.php and login.php carry the form whose button sends the JS bridge's login command.
	 */
	private static void registerOnlinePages() {
		LocalServer.route("/store/u/p/book.php", (req, p) -> {
			List<String[]> books = catalogue();
			if ("1K1".equals(p.get("key"))) {
				books.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
			} else if ("1P1".equals(p.get("key"))) {
				books.sort((a, b) -> b[0].compareTo(a[0]));
			} else if (!"4B4".equals(p.get("key"))) {
				return page("Not found", "<p>No such list</p>").setResponseCode(404);
			}
			return page("Books", list(books));
		});
		LocalServer.route("/store/u/p/search.php", (req, p) -> {
			String q = p.getOrDefault("q", "").toLowerCase();
			List<String[]> found = new ArrayList<>();
			for (String[] b : catalogue()) {
				if ((b[1] + " " + b[2]).toLowerCase().contains(q)) {
					found.add(b);
				}
			}
			return page("Search", "<form><input name=\"q\"/></form>" + list(found));
		});
		LocalServer.Route user = (req, p) -> page("Account", "<input id=\"u\"/><input id=\"p\" type=\"password\"/>"
				+ "<button onclick=\"TorbeDorJS.do_command(JSON.stringify({Action:'login',Data:JSON.stringify("
				+ "{UserName:u.value,Password:p.value})}))\">Log in</button>");
		LocalServer.route("/store/u/p/user.php", user);
		LocalServer.route("/store/u/p/login.php", user);
		LocalServer.route("/book/u/p/user.php", user);
	}

	private static String list(List<String[]> books) {
		StringBuilder list = new StringBuilder();
		for (String[] b : books) {
			list.append("<li><a href=\"/store/book/detail?bid=").append(b[0]).append("\">").append(html(b[1]))
					.append("</a> ").append(html(b[2])).append("</li>");
		}
		return "<ul>" + list + "</ul>";
	}

	/** The store pages' accounts (name -> password), codes sent to find a password, collections. */
	private static final Map<String, String> USERS = new HashMap<>();
	private static final Map<String, String> CODES = new HashMap<>();
	private static final Map<String, Set<String>> COLLECTED = new HashMap<>();

	/** The commands the store pages send through the JS bridge (online.js.*Action): a JSON body. */
	private static void registerJsCommands() {
		LocalServer.route("/store/book/file", (req, p) -> {
			for (String[] b : catalogue()) {
				if (b[0].equals(p.get("bid"))) {
					// A "Range: bytes=N-" request (a resumed download) gets the rest from N as 206.
					byte[] text = (b[1] + "\n" + b[2] + "\n\n" + b[4] + "\n").getBytes(StandardCharsets.UTF_8);
					String range = req.getHeader("Range");
					int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
					if (from > text.length) {
						return new MockResponse().setResponseCode(416);
					}
					return new MockResponse().setResponseCode(from > 0 ? 206 : 200)
							.setBody(new okio.Buffer().write(text, from, text.length - from));
				}
			}
			return new MockResponse().setResponseCode(404);
		});
		LocalServer.route("/online/register", (req, p) -> {
			JSONObject in = body(req);
			String name = in.optString("UserName");
			synchronized (USERS) {
				if (name.isEmpty() || in.optString("Password").length() < 6 || USERS.containsKey(name)) {
					return LocalServer.json(1, "name taken, or password shorter than 6", null);
				}
				USERS.put(name, in.optString("Password"));
			}
			return LocalServer.json(0, "registered", new JSONObject().put("UserName", name));
		});
		LocalServer.route("/online/autoRegister", (req, p) -> {
			synchronized (USERS) {
				String name = "reader" + (USERS.size() + 1);
				String pass = Long.toString(Double.doubleToLongBits(Math.random()) & 0xffffffffL, 36) + "00000";
				USERS.put(name, pass);
				return LocalServer.json(0, "registered", new JSONObject().put("UserName", name).put("Password", pass));
			}
		});
		LocalServer.route("/online/login", (req, p) -> {
			JSONObject in = body(req);
			String name = in.optString("UserName");
			synchronized (USERS) {
				boolean ok = USERS.containsKey(name) && USERS.get(name).equals(in.optString("Password"));
				return ok ? LocalServer.json(0, "welcome", new JSONObject().put("UserName", name))
						: LocalServer.json(1, "wrong name or password", null);
			}
		});
		LocalServer.route("/online/findPassword", (req, p) -> {
			String name = body(req).optString("UserName");
			synchronized (USERS) {
				if (!USERS.containsKey(name)) {
					return LocalServer.json(1, "no such user", null);
				}
				CODES.put(name, String.valueOf(100000 + (int) (Math.random() * 900000)));
			}
			return LocalServer.json(0, "code sent", null);
		});
		LocalServer.route("/online/checkCode", (req, p) -> {
			JSONObject in = body(req);
			String name = in.optString("UserName");
			synchronized (USERS) {
				String code = CODES.get(name);
				if (code == null || !code.equals(in.optString("Code")) || in.optString("Password").length() < 6) {
					return LocalServer.json(1, "wrong code", null);
				}
				CODES.remove(name);
				USERS.put(name, in.optString("Password"));
			}
			return LocalServer.json(0, "password set", new JSONObject().put("UserName", name));
		});
		LocalServer.route("/online/userInfo", (req, p) -> {
			JSONObject in = body(req);
			String name = in.optString("UserName");
			synchronized (USERS) {
				if (!USERS.containsKey(name) || !USERS.get(name).equals(in.optString("Password"))) {
					return LocalServer.json(1, "wrong password", null);
				}
				if (in.has("NewPassword")) {
					if (in.optString("NewPassword").length() < 6) {
						return LocalServer.json(1, "password shorter than 6", null);
					}
					USERS.put(name, in.optString("NewPassword"));
				}
			}
			return LocalServer.json(0, "saved", null);
		});
		LocalServer.route("/online/collect", (req, p) -> {
			JSONObject in = body(req);
			String name = in.optString("UserName");
			boolean known = false;
			for (String[] b : catalogue()) {
				known |= b[0].equals(in.optString("BookId"));
			}
			synchronized (USERS) {
				if (!USERS.containsKey(name) || !known) {
					return LocalServer.json(1, "no such user or book", null);
				}
				Set<String> books = COLLECTED.computeIfAbsent(name, k -> new LinkedHashSet<>());
				books.add(in.optString("BookId"));
				return LocalServer.json(0, "collected", new JSONObject().put("Count", books.size()));
			}
		});
	}

	private static JSONObject body(okhttp3.mockwebserver.RecordedRequest req) throws Exception {
		String text = req.getBody().clone().readUtf8();
		return text.isEmpty() ? new JSONObject() : new JSONObject(text);
	}

	static List<String[]> catalogue() throws IOException {
		List<String[]> books = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/store-catalogue.tsv"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				books.add(line.split("\t", 5));
			}
		}
		return books;
	}

	private static MockResponse page(String title, String body) {
		return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
				.setBody("<html><head><title>" + html(title) + "</title></head><body>" + body + "</body></html>");
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
