// The delivery channel's exit recommendation of a book (reader tools part): the entry of
// delivery-recommend.tsv for the book, its recommended books filled from store-catalogue.tsv; an
// empty list for a book without one. A recommended book's chapter answers where its text is.
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReaderToolsRoutes {
	private ReaderToolsRoutes() {
	}

	static void register() {
		LocalServer.route("/delivery/recommend", (req, p) -> {
			JSONArray list = new JSONArray();
			for (String line : Files.readAllLines(Paths.get("stubs/server/delivery-recommend.tsv"), StandardCharsets.UTF_8)) {
				String[] e = line.split("\t", -1);
				if (line.startsWith("#") || !e[0].equals(p.get("bookId"))) {
					continue;
				}
				JSONArray books = new JSONArray();
				for (String[] b : OnlineStoreRoutes.catalogue()) {
					if (Arrays.asList(e[4].split(",")).contains(b[0])) {
						books.put(new JSONObject().put("id", Integer.parseInt(b[0])).put("name", b[1]).put("author", b[2]).put("desc", b[4])
								.put("url", "http://" + req.getHeader("Host") + "/store/book/detail?bid=" + b[0]));
					}
				}
				list.put(new JSONObject().put("view_type", Integer.parseInt(e[1])).put("title", e[2]).put("content", e[3])
						.put("recommend_book", new JSONObject().put("books", books)));
			}
			return LocalServer.json(0, "ok", new JSONObject().put("list", list));
		});
		LocalServer.route("/bookstore/chapter/content", (req, p) -> {
			for (String[] b : OnlineStoreRoutes.catalogue()) {
				String cid = p.get("cid");
				if (b[0].equals(p.get("bid")) && cid != null && cid.matches("\\d+") && Integer.parseInt(cid) >= 1 && Integer.parseInt(cid) <= Integer.parseInt(b[3])) {
					return LocalServer.json(0, "ok", new JSONObject().put("chapter_url",
							"http://" + req.getHeader("Host") + "/store/chapter/file?bid=" + b[0] + "&cid=" + cid));
				}
			}
			return LocalServer.json(404, "no such chapter", null);
		});
	}
}
