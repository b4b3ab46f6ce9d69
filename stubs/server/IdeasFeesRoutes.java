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
	}
}
