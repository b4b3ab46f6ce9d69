// Paths of the first-run book selection (part old-shell): the books of the chosen categories
// (guide-books.tsv), answered for the categories asked.
package server;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class OldShellRoutes {
	private OldShellRoutes() {
	}

	static void register() {
		LocalServer.route("/guide/category/books", (req, p) -> {
			if (!MainScreenRoutes.signed(req)) {
				return LocalServer.json(403, "bad sign", null);
			}
			String categories = p.getOrDefault("categories", "");
			List<String> asked = Arrays.asList(categories.split(","));
			JSONArray books = new JSONArray();
			JSONArray lists = new JSONArray();
			JSONArray albums = new JSONArray();
			for (String[] r : ServicesRoutes.rows("guide-books.tsv")) {
				if (!asked.contains(r[0])) {
					continue;
				}
				JSONObject o = new JSONObject().put("bk_id", Integer.parseInt(r[2]));
				if (r[1].equals("book")) {
					books.put(o.put("file_name", r[3]).put("bk_catalog", new JSONObject().put("type", Integer.parseInt(r[4]))));
				} else {
					(r[1].equals("list") ? lists : albums).put(o.put("bk_name", r[3]));
				}
			}
			return LocalServer.json(0, "ok", new JSONObject().put("categories", categories)
					.put("books", books).put("lis_books", lists).put("albums", albums));
		});
	}
}
