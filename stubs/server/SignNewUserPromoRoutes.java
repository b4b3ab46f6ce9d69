// Paths of the shelf's sign entry, the welfare draw, the mine tab and the VIP tab tip (part
// sign-newuser-promo): a user is signed for the day once they opened the sign page; a draw is
// signed by the user, counts once per user and activity; the mine tab answers what the user has
// drawn; the tip names the cheapest plan of vip-plans.tsv; a priced store book opens with a VIP tip.
package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

final class SignNewUserPromoRoutes {
	private static final Map<String, Set<String>> DRAWN = new ConcurrentHashMap<>();
	private static final Set<String> SIGNED = ConcurrentHashMap.newKeySet();

	static void register() {
		// The shelf's sign entry: signed once the user opened today's sign page.
		LocalServer.route("/shelf/sign/entry", (req, p) -> {
			String usr = p.get("usr");
			if (usr == null) {
				return LocalServer.json(403, "no user", null);
			}
			String page = "http://" + req.getHeader("Host") + "/zycl/newsign/index";
			return LocalServer.json(0, "ok", new org.json.JSONObject().put("sign", new org.json.JSONObject()
					.put("url", page).put("status", SIGNED.contains(usr + "@" + java.time.LocalDate.now()))));
		});
		LocalServer.route("/zycl/newsign/index", (req, p) -> {
			String usr = p.get("usr");
			if (usr == null || usr.isEmpty()) {
				return new MockResponse().setResponseCode(403);
			}
			SIGNED.add(usr + "@" + java.time.LocalDate.now());
			return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body>signed</body></html>");
		});
		LocalServer.route("/welfare/push/draw", (req, p) -> {
			String usr = p.get("usr"), act = p.get("act_id");
			if (usr == null || act == null || !md5("act_id=" + act + "&usr=" + usr).equals(p.get("sign"))) {
				return LocalServer.json(403, "bad sign", null);
			}
			boolean first = DRAWN.computeIfAbsent(usr, k -> ConcurrentHashMap.newKeySet()).add(act);
			return first ? LocalServer.json(0, "ok", null) : LocalServer.json(1001, "drawn already", null);
		});
		LocalServer.route("/zyapi/bookstore/user/mytab", (req, p) -> {
			String usr = p.get("usr"), ts = p.get("timestamp");
			if (usr == null || ts == null || !md5("timestamp=" + ts + "usr=" + usr).equals(p.get("sign"))) {
				return LocalServer.json(403, "bad sign", null);
			}
			Set<String> acts = DRAWN.get(usr);
			return LocalServer.json(0, "ok", new org.json.JSONObject().put("usr", usr).put("drawn", acts == null ? 0 : acts.size()));
		});
		// The VIP tab's tip: the cheapest plan of vip-plans.tsv.
		LocalServer.route("/bookstore/channel/min_price", (req, p) -> {
			String usr = p.get("usr"), ts = p.get("timestamp");
			if (usr == null || ts == null || !md5("timestamp=" + ts + "&usr=" + usr).equals(p.get("sign"))) {
				return LocalServer.json(403, "bad sign", null);
			}
			String[] min = cheapestPlan();
			return LocalServer.json(0, "ok", new org.json.JSONObject().put("title", min[0]).put("amount", min[1] + "元起"));
		});
		// A store book's opening tip: one whose later chapters cost (store-fees.tsv) reads on with VIP.
		LocalServer.route("/zybk/api/book/init", (req, p) -> {
			String bid = p.get("bookId");
			if (bid == null || !MainScreenRoutes.signed(req)) {
				return LocalServer.json(403, "bad sign", null);
			}
			// The reader reads the whole answer as the book-init result: the tip stands beside the code.
			org.json.JSONObject answer = new org.json.JSONObject().put("code", 0).put("msg", "ok");
			for (String[] r : ServicesRoutes.rows("store-fees.tsv")) {
				if (r[0].equals(bid) && Integer.parseInt(r[2]) > 0) {
					answer.put("tip", new org.json.JSONObject().put("text", "第" + (Integer.parseInt(r[1]) + 1) + "章起VIP会员免费读")
							.put("subText", cheapestPlan()[1] + "元起"));
				}
			}
			return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
		});
	}

	private static String[] cheapestPlan() throws java.io.IOException {
		String[] min = null;
		for (String[] r : ServicesRoutes.rows("vip-plans.tsv")) {
			if (min == null || Integer.parseInt(r[1]) < Integer.parseInt(min[1])) {
				min = r;
			}
		}
		return min;
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}
}
