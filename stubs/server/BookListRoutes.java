// Book lists: what a user creates is kept (name, description, books) and paged back; books are
// added to or removed from a kept list.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class BookListRoutes {
	private static final Map<String, List<JSONObject>> LISTS = new LinkedHashMap<>();

	private BookListRoutes() {
	}

	static void register() {
		LocalServer.route("/zyus/booklist/add", (req, p) -> {
			String name = p.get("name");
			if (name == null || name.trim().isEmpty()) {
				return LocalServer.json(31201, "A book list needs a name", null);
			}
			List<JSONObject> books = new ArrayList<>();
			JSONArray add = new JSONArray(p.getOrDefault("addBooks", "[]"));
			for (int i = 0; i < add.length(); i++) {
				books.add(add.getJSONObject(i));
			}
			String id;
			synchronized (LISTS) {
				id = String.valueOf(LISTS.size() + 1);
				LISTS.put(id, books);
			}
			return LocalServer.json(0, "Success", new JSONObject().put("bookListId", id).put("name", name));
		});
		LocalServer.route("/zyus/booklist/book/operate", (req, p) -> {
			synchronized (LISTS) {
				List<JSONObject> books = LISTS.get(p.get("bookListId"));
				if (books == null) {
					return LocalServer.json(31204, "No such book list", null);
				}
				String bookId = p.get("bookId");
				boolean had = books.stream().anyMatch(b -> bookId.equals(b.optString("id")));
				if ("add".equals(p.get("operate"))) {
					if (had) {
						return LocalServer.json(31206, "Already in the book list", null);
					}
					books.add(new JSONObject().put("id", bookId));
				} else if (!books.removeIf(b -> bookId.equals(b.optString("id")))) {
					return LocalServer.json(31205, "Not in the book list", null);
				}
				return LocalServer.json(0, "Success", new JSONObject().put("count", books.size()));
			}
		});
		LocalServer.route("/booklist/page", (req, p) -> {
			int page = Integer.parseInt(p.getOrDefault("page", "1"));
			int size = Integer.parseInt(p.getOrDefault("size", "20"));
			JSONArray datas = new JSONArray();
			synchronized (LISTS) {
				List<JSONObject> books = LISTS.get(p.get("bookListId"));
				if (books == null) {
					return LocalServer.json(31204, "No such book list", null);
				}
				for (int i = (page - 1) * size; i >= 0 && i < Math.min(books.size(), page * size); i++) {
					JSONObject b = books.get(i);
					datas.put(new JSONObject().put("data_info", new JSONObject().put("bookId", b.optString("id"))
							.put("bookName", b.optString("title")).put("bookAuthor", b.optString("author"))
							.put("picUrl", b.optString("cover"))));
				}
			}
			return LocalServer.json(0, "Success", new JSONObject().put("book", new JSONObject().put("datas", datas)));
		});
	}
}
