// The older portal's pages (online.activity.MainApp's tabs, /MTK/?key=...): page markup that
// online.activity.Parser reads (with fmt=json: the newer portal's JSON lists), made from store-catalogue.tsv.
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

final class OnlinePortalRoutes {
	private OnlinePortalRoutes() {
	}

	static void register() {
		LocalServer.route("/MTK/", (req, p) -> {
			String key = String.valueOf(p.get("key"));
			List<String[]> books = catalogue();
			if ("file".equals(key)) {
				for (String[] b : books) {
					if (b[0].equals(p.get("bid"))) {
						return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(b[1] + "\n" + b[2] + "\n\n" + b[4] + "\n");
					}
				}
				return new MockResponse().setResponseCode(404);
			}
			boolean json = "json".equals(p.get("fmt"));
			if ("book".equals(key)) {
				for (String[] b : books) {
					if (b[0].equals(p.get("bid"))) {
						if (json) {
							return json(new String[][] {{b[1], null}, {b[2], null}, {b[4], null}});
						}
						return page(b[1], "<abstruct><img/><layout type=\"1403\"><text style=\"1101\">" + x(b[1]) + "</text><text>" + x(b[2])
								+ "</text><text>" + x(b[4]) + "</text></layout><layout type=\"1404\"><button type=\"1006\">Collect</button>"
								+ "<button type=\"1007\">Download</button></layout><book name=\"" + x(b[1]) + "\" author=\"" + x(b[2])
								+ "\" url=\"/MTK/?key=file&amp;bid=" + b[0] + "\" file=\"" + b[0] + ".txt\" size=\"" + (b[1] + "\n" + b[2] + "\n\n" + b[4] + "\n").getBytes(StandardCharsets.UTF_8).length + "\"/></abstruct>");
					}
				}
				return new MockResponse().setResponseCode(404);
			}
			String title;
			if ("1603B1603".equals(key)) {
				title = "Top";
				books.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
			} else if ("1609B1609".equals(key)) {
				title = "Search";
				String q = p.getOrDefault("q", "").toLowerCase();
				books.removeIf(b -> q.isEmpty() || !(b[1] + " " + b[2]).toLowerCase().contains(q));
			} else if (key.matches("160[125]B160[125]")) {
				title = key.startsWith("1602") ? "Home" : key.startsWith("1601") ? "Books" : "Favourites";
			} else {
				return new MockResponse().setResponseCode(404);
			}
			if (json) {
				String[][] items = new String[books.size()][];
				for (int i = 0; i < items.length; i++) {
					items[i] = new String[] {books.get(i)[1], "/MTK/?key=book&fmt=json&bid=" + books.get(i)[0]};
				}
				return json(items);
			}
			StringBuilder list = new StringBuilder("<list type=\"1300\">");
			for (String[] b : books) {
				list.append("<item action=\"/MTK/?key=book&amp;bid=").append(b[0]).append("\"><img/><text>").append(x(b[1]))
						.append("</text><text>").append(x(b[2])).append("</text></item>");
			}
			String input = title.equals("Search") ? "<input><button type=\"1002\" action=\"/MTK/?key=1609B1609\"/></input>" : "";
			return page(title, input + list + "</list>");
		});
	}

	private static MockResponse page(String title, String body) {
		return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody("<page bg=\"#ffffff\"><titlebar bg=\"-100\"><text color=\"#ffffff\">"
				+ x(title) + "</text><button side=\"left\" type=\"1004\"/></titlebar>" + body + "</page>");
	}

	/** The newer portal's pages (online.activity.ShowJson): [{"name", "url"}]. */
	private static MockResponse json(String[][] items) {
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		for (String[] it : items) {
			com.google.gson.JsonObject o = new com.google.gson.JsonObject();
			o.addProperty("name", it[0]);
			if (it[1] != null) {
				o.addProperty("url", it[1]);
			}
			a.add(o);
		}
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(a.toString());
	}

	private static String x(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static List<String[]> catalogue() throws java.io.IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/store-catalogue.tsv"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				out.add(line.split("\t"));
			}
		}
		return out;
	}
}
