// Paths of ideas and fees (part ideas-notes, fees-payment-ads): liking an idea (signed) turns the
// like of that topic on or off and answers whether it is liked now.
package server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
	}
}
