// Paths of the settings screens (part settings): the privacy switches a user keeps on the server
// ("open" or "closed"; all open until the user changes one), read and changed one at a time.
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class SettingsRoutes {
	/** Switch types the app sends and the names it reads back. */
	private static final String[] NAMES = {null, "adCache", "shuDan", "iThink", null, null, null, null, null, "line"};
	static final Map<String, Map<String, String>> PRIVACY = new ConcurrentHashMap<>();

	static void register() {
		LocalServer.route("/user/privacy/switches", (req, p) -> LocalServer.json(0, "ok", switches(p.get("usr"))));
		LocalServer.route("/user/privacy/switch/update", (req, p) -> {
			String status = p.get("status");
			int type;
			try {
				type = Integer.parseInt(p.get("type"));
			} catch (Exception e) {
				return LocalServer.json(400, "bad type", null);
			}
			if (type < 0 || type >= NAMES.length || NAMES[type] == null || !("open".equals(status) || "closed".equals(status))) {
				return LocalServer.json(400, "bad switch", null);
			}
			PRIVACY.computeIfAbsent(user(p.get("usr")), k -> new ConcurrentHashMap<>()).put(NAMES[type], status);
			return LocalServer.json(0, "ok", switches(p.get("usr")));
		});
	}

	private static String user(String usr) {
		return usr == null ? "" : usr;
	}

	private static JSONObject switches(String usr) throws Exception {
		Map<String, String> kept = PRIVACY.getOrDefault(user(usr), Map.of());
		JSONObject body = new JSONObject();
		for (String name : NAMES) {
			if (name != null) {
				body.put(name, kept.getOrDefault(name, "open"));
			}
		}
		return body;
	}
}
