// The reader's paths: one chapter's text of a catalogue book (a link in a book downloads it; a chapter
// priced in store-fees.tsv only for a user who bought the book, MainScreenRoutes.BOUGHT) and the
// books of a series (same author in store-catalogue.tsv), for the series pages at a chapter's end.
package server;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;

final class ReaderRoutes {
	private ReaderRoutes() {
	}

	static void register() {
		LocalServer.route("/store/chapter/file", (req, p) -> {
			for (String[] b : OnlineStoreRoutes.catalogue()) {
				int cid = p.get("cid") == null || !p.get("cid").matches("\\d+") ? 0 : Integer.parseInt(p.get("cid"));
				if (b[0].equals(p.get("bid")) && cid >= 1 && cid <= Integer.parseInt(b[3])) {
					if (IdeasFeesRoutes.priced(b[0], String.valueOf(cid)) != null && !MainScreenRoutes.BOUGHT.contains(p.get("usr") + ":" + b[0])) {
						return LocalServer.json(402, "not bought", null);
					}
					String text = b[1] + "\n\n" + cid + "\n\n" + b[4] + "\n";
					return new MockResponse().setBody(new okio.Buffer().write(text.getBytes(StandardCharsets.UTF_8)));
				}
			}
			return new MockResponse().setResponseCode(404);
		});
		LocalServer.route("/store/book/serial", (req, p) -> {
			String author = null;
			for (String[] b : OnlineStoreRoutes.catalogue()) {
				if (b[0].equals(p.get("bid"))) {
					author = b[2];
				}
			}
			if (author == null) {
				return LocalServer.json(404, "no such book", null);
			}
			JSONArray books = new JSONArray();
			for (String[] b : OnlineStoreRoutes.catalogue()) {
				if (b[2].equals(author)) {
					books.put(new JSONObject().put("bookId", Integer.parseInt(b[0])).put("bookName", b[1])
							.put("url", com.torbedor.iReader.app.URL.URL_BASE_PHP + "/store/book/detail?bid=" + b[0]));
				}
			}
			return LocalServer.json(0, "ok", new JSONObject().put("books", books)
					.put("moreUrl", com.torbedor.iReader.app.URL.URL_BASE_PHP + "/store/home?author=" + java.net.URLEncoder.encode(author, "UTF-8")));
		});
	}
}
