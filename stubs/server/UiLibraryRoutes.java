// Paths of the ui-library part: the campaign hand-off asks for a book of the catalogue
// (store-catalogue.tsv) and is answered with the command that shows that book.
package server;

import org.json.JSONObject;

final class UiLibraryRoutes {
	private UiLibraryRoutes() {
	}

	static void register() {
		LocalServer.route("/zybk/api/down/index", (req, p) -> {
			if (!MainScreenRoutes.signed(req)) {
				return LocalServer.json(403, "bad sign", null);
			}
			String bid = p.getOrDefault("bid", "");
			for (String[] r : ServicesRoutes.rows("store-catalogue.tsv")) {
				if (r[0].equals(bid)) {
					return LocalServer.json(0, "ok", new JSONObject().put("cmd", new JSONObject().put("Action", "openBook")
							.put("Data", new JSONObject().put("BookId", Integer.parseInt(bid)))));
				}
			}
			return LocalServer.json(404, "no such book", null);
		});
	}
}
