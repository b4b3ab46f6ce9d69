// Paths of ideas and fees (part ideas-notes, fees-payment-ads): liking an idea (signed) turns the
// like of that topic on or off and answers whether it is liked now; buying a chapter, its offer and recharge, the order
// page's retention offer; setting the free mode.
package server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torbedor.iReader.app.URL;

final class IdeasFeesRoutes {
	static final Set<String> LIKED = ConcurrentHashMap.newKeySet();

	static void register() {
		LocalServer.route("/idea/praise", (req, p) -> {
			Map<String, String> form = ShareRoutes.body(req);
			String circle = form.get("circleId"), topic = form.get("topicId");
			if (!ShareRoutes.sign(form).equals(form.get("sign"))) {
				return LocalServer.json(403, "bad sign", null);
			}
			if (circle == null || circle.isEmpty() || topic == null || topic.isEmpty()) {
				return LocalServer.json(400, "circleId and topicId needed", null);
			}
			String key = circle + "/" + topic;
			boolean liked = LIKED.add(key) || !LIKED.remove(key);
			return LocalServer.json(0, "ok", new org.json.JSONObject().put("liked", liked));
		});
		// Buying a chapter (the fee page's buy link): sign-in first; no account holds a balance, so a priced chapter is refused.
		LocalServer.route("/store/chapter/buy", (req, p) -> {
			if (!AccountLoginRoutes.signedIn(p.get("usr"))) {
				return LocalServer.json(50000, "sign in first", null);
			}
			for (String[] fee : ServicesRoutes.rows("store-fees.tsv")) {
				if (fee[0].equals(p.get("bid")) && String.valueOf(p.get("cp")).matches("\\d+")) {
					boolean free = Integer.parseInt(p.get("cp")) <= Integer.parseInt(fee[1]) || "0".equals(fee[2]);
					return free ? LocalServer.json(0, "ok", null) : LocalServer.json(40002, "balance too low", null);
				}
			}
			return LocalServer.json(404, "no such chapter", null);
		});
		// The fee page's recharge link: no account holds a balance, so a priced chapter's answer is the recharge
		// command, whose page is the chapter's order page.
		LocalServer.route("/store/chapter/recharge", (req, p) -> {
			if (!AccountLoginRoutes.signedIn(p.get("usr"))) {
				return LocalServer.json(50000, "sign in first", null);
			}
			String[] fee = priced(p.get("bid"), p.get("cp"));
			if (fee == null) {
				return LocalServer.json(404, "nothing to pay", null);
			}
			String order = orderPage(fee[0], p.get("cp"));
			JSONObject recharge = new JSONObject().put("Action", "recharge").put("Data", new JSONObject().put("url", order));
			return LocalServer.json(0, "ok", new JSONObject().put("goUrl", order).put("command", recharge.toString()));
		});
		// The fee page's offer link: a priced chapter's recharge offer (its price as the gift line, Alipay the one pay
		// type), whose button asks the recharge path above.
		LocalServer.route("/store/chapter/offer", (req, p) -> {
			String[] fee = priced(p.get("bid"), p.get("cp"));
			if (fee == null) {
				return LocalServer.json(404, "no offer", null);
			}
			JSONObject info = new JSONObject().put("typeId", 1).put("id", Integer.parseInt(fee[0])).put("name", "Recharge")
					.put("gifts", new JSONArray().put(new JSONObject().put("giftDesc", fee[2] + " a chapter").put("limitDesc", "from chapter " + p.get("cp"))));
			return LocalServer.json(0, "ok", new JSONObject().put("activityInfo", info)
					.put("apiUrl", URL.URL_BASE_PHP + "/store/chapter/recharge?bid=" + fee[0] + "&cp=" + p.get("cp"))
					.put("rechargeList", new JSONArray().put(new JSONObject().put("recharge_key", "alipay").put("show_name", "Alipay"))));
		});
		// The offer when an order page closes unpaid: a book with priced chapters offers its first one, once per book.
		LocalServer.route("/welfare/popup/order_close", (req, p) -> {
			for (String[] fee : ServicesRoutes.rows("store-fees.tsv")) {
				if (fee[0].equals(p.get("bid")) && !"0".equals(fee[2])) {
					return LocalServer.json(0, "ok", new JSONObject().put("pop_url", orderPage(fee[0], String.valueOf(Integer.parseInt(fee[1]) + 1)))
							.put("frequency", 3).put("marketing_type", 1).put("id", "close-" + fee[0]));
				}
			}
			return LocalServer.json(404, "no offer", null);
		});
		// The main screen's free-mode offer: a signed request sets the reader's mode (0, 2-5: FreeControl's modes)
		// and is answered with that mode and the page that explains it.
		LocalServer.route("/free/mode/set", (req, p) -> {
			Map<String, String> form = AccountLoginRoutes.form(req, p);
			form.putIfAbsent("usr", p.get("usr"));
			String mode = p.get("mode");
			if (!AccountLoginRoutes.signOk(form) || mode == null || !mode.matches("[02-5]")) {
				return LocalServer.json(400, "bad request", null);
			}
			return LocalServer.json(0, "ok", new JSONObject().put("mode", Integer.parseInt(mode))
					.put("detailUrl", URL.URL_BASE_PHP + "/free/mode/detail?mode=" + mode));
		});
	}

	/** The store-fees.tsv row when bid and chapter cp name a priced chapter (null: a free or unknown one). */
	static String[] priced(String bid, String cp) throws Exception {
		for (String[] fee : ServicesRoutes.rows("store-fees.tsv")) {
			if (fee[0].equals(bid) && String.valueOf(cp).matches("\\d+") && !"0".equals(fee[2])
					&& Integer.parseInt(cp) > Integer.parseInt(fee[1])) {
				return fee;
			}
		}
		return null;
	}

	private static String orderPage(String bid, String cp) {
		return URL.URL_BASE_PHP + "/zybook/u/p/order.php?bid=" + bid + "&cp=" + cp;
	}
}
