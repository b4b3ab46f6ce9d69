// The online store's pages (the bookstore tab's web view loads URL_ONLINE_HOMEPAGE): made from
// the catalogue data file beside this class, store-catalogue.tsv (bid, name, author, chapters, intro).
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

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
