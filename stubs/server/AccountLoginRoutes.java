// The account paths of the login jobs (account.login.*): SMS code, phone sign-in, password, QR and
// partner sign-in. The phone number, the code and passwords arrive encrypted under the app's public
// keys, whose private halves only the real servers hold; so a code is issued to the device that
// asked (its common query parameters) and signing in spends that device's live code. Users are kept
// per device; session checks compare user name and zysid, signatures are recomputed.
package server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class AccountLoginRoutes {
	static final long CODE_LIFE_MS = 5 * 60 * 1000L;
	static final int INTERVAL_S = 60;

	static final class User {
		String name, zysid, uid, password, pcodeSid;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	/** Device -> {code, time issued}; the "SMS" a test reads with codeSentTo. */
	private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
	private static final Map<String, User> USERS = new ConcurrentHashMap<>();
	private static final Map<String, String> QR_AUTHORIZED = new ConcurrentHashMap<>();

	private AccountLoginRoutes() {
	}

	/** The code last sent to the device of this query (null when none is live). */
	public static String codeSentTo(String deviceQuery) {
		String[] c = CODES.get(deviceQuery);
		return c == null ? null : c[0];
	}

	static boolean signedIn(String name) {
		for (User u : USERS.values()) {
			if (u.name.equals(name) && u.zysid != null) {
				return true;
			}
		}
		return false;
	}

	/** Who authorized the QR session qr_id (null when nobody did). */
	public static String qrAuthorizedBy(String qrId) {
		return QR_AUTHORIZED.get(qrId);
	}

	static void register() {
		LocalServer.route("/account/pcode", (req, p) -> {
			if (empty(p.get("phone")) || !signOk(form(req, p))) {
				return LocalServer.json(30001, "bad request", null);
			}
			String device = device(req);
			String[] last = CODES.get(device);
			long now = System.currentTimeMillis();
			if (last != null && now - Long.parseLong(last[1]) < INTERVAL_S * 1000L) {
				return LocalServer.json(30032, "too frequent", new JSONObject().put("interval", INTERVAL_S - (now - Long.parseLong(last[1])) / 1000));
			}
			CODES.put(device, new String[]{String.format("%06d", RANDOM.nextInt(1000000)), String.valueOf(now)});
			return LocalServer.json(0, "sent", new JSONObject().put("interval", INTERVAL_S).put("remains", INTERVAL_S));
		});
		LocalServer.route("/account/login/phone", (req, p) -> {
			Map<String, String> form = form(req, p);
			// the app signs a field it holds no value for (an unencryptable phone, an unknown model) as empty and leaves it out of the form
			form.putIfAbsent("phone", "");
			form.putIfAbsent("device", "");
			if (!signOk(form)) {
				return LocalServer.json(30001, "bad sign", null);
			}
			String device = device(req);
			String[] code = CODES.remove(device);
			if (code == null || System.currentTimeMillis() - Long.parseLong(code[1]) > CODE_LIFE_MS) {
				return LocalServer.json(30006, "wrong or expired code", null);
			}
			User u = USERS.computeIfAbsent(device, d -> newUser());
			u.zysid = token();
			return LocalServer.json(0, "ok", body(u).put("pcode_sid", u.pcodeSid = token()));
		});
		// the password is sealed under a fresh key per request: only the device's user with a password set signs in
		LocalServer.route("/account/login/password", (req, p) -> {
			Map<String, String> form = form(req, p);
			form.putIfAbsent("device", "");
			User u = USERS.get(device(req));
			if (!signOk(form) || empty(p.get("data")) || u == null || u.password == null) {
				return LocalServer.json(30011, "wrong account or password", null);
			}
			u.zysid = token();
			return LocalServer.json(0, "ok", body(u));
		});
		// a forgotten password is reset with the session of the code that signed in
		LocalServer.route("/account/password/reset", (req, p) -> {
			for (User u : USERS.values()) {
				if (!empty(p.get("pcode_sid")) && p.get("pcode_sid").equals(u.pcodeSid) && signOk(form(req, p)) && !empty(p.get("data"))) {
					u.pcodeSid = null;
					u.password = p.get("data");
					return LocalServer.json(0, "ok", body(u));
				}
			}
			return LocalServer.json(30006, "wrong or expired code session", null);
		});
		LocalServer.route("/account/password/change", (req, p) -> setPassword(req, p));
		LocalServer.route("/account/password/set", (req, p) -> setPassword(req, p));
		// the gate before a signed-in user's topic (LoginHelper.authorizeTopic); every account here has its phone from the code sign-in
		LocalServer.route("/account/auth", (req, p) -> signedIn(p.get("usr")) ? LocalServer.json(0, "ok", null)
				: LocalServer.json(50000, "not signed in", null));
		LocalServer.route("/account/qrlogin", (req, p) -> {
			User u = session(form(req, p));
			if (u == null || !userSignOk(form(req, p), u) || empty(p.get("qr_id"))) {
				return LocalServer.json(50000, "not signed in", null);
			}
			QR_AUTHORIZED.put(p.get("qr_id"), u.name);
			return LocalServer.json(0, "ok", null);
		});
		LocalServer.route("/account/open/token", (req, p) -> {
			User u = session(form(req, p));
			if (u == null || !userSignOk(form(req, p), u) || empty(p.get("app_id"))) {
				return LocalServer.json(50000, "not signed in", null);
			}
			return LocalServer.json(0, "ok", new JSONObject().put("open_uid", md5(p.get("app_id") + u.uid)).put("access_token", token()).put("expires_in", 7200));
		});
	}

	private static MockResponse setPassword(RecordedRequest req, Map<String, String> p) throws Exception {
		Map<String, String> form = form(req, p);
		form.putIfAbsent("device", "");
		// setting a password after a code sign-in names the user only in the common parameters
		Map<String, String> who = new TreeMap<>(form);
		who.putIfAbsent("user_name", p.get("usr"));
		User u = session(who);
		if (u == null || !signOk(form) || empty(p.get("data"))) {
			return LocalServer.json(50000, "not signed in", null);
		}
		u.password = p.get("data");
		return LocalServer.json(0, "ok", body(u));
	}

	private static User newUser() {
		User u = new User();
		u.uid = String.valueOf(100000 + USERS.size());
		u.name = "i" + u.uid;
		return u;
	}

	private static User session(Map<String, String> form) {
		for (User u : USERS.values()) {
			if (u.name.equals(form.get("user_name")) && u.zysid != null && u.zysid.equals(form.get("session_id"))) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject body(User u) throws Exception {
		return new JSONObject().put("userName", u.name).put("zysid", u.zysid).put("uid", u.uid).put("nickname", u.name);
	}

	/** The posted form alone (without the query's common parameters; a sign posted wins over the query's). */
	static Map<String, String> form(RecordedRequest req, Map<String, String> all) {
		Map<String, String> form = new TreeMap<>(all);
		String query = req.getRequestUrl().encodedQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (!pair.startsWith("sign=")) {
					form.remove(pair.split("=", 2)[0]);
				}
			}
		}
		return form;
	}

	/** AccountRequest.signParams: MD5 of every key=value, in key order, but the sign. */
	static boolean signOk(Map<String, String> form) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
			if (!e.getKey().equals("sign")) {
				s.append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return md5(s.toString()).equals(form.get("sign"));
	}

	/** Account.signRequest: MD5 of "k=v&k=v" in key order (sign left out) and the zysid. */
	private static boolean userSignOk(Map<String, String> form, User u) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
			if (!e.getKey().equals("sign")) {
				s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return md5(s + u.zysid).equals(form.get("sign"));
	}

	/** The asking device: its common query parameters but the user and the sign. */
	static String device(RecordedRequest req) {
		StringBuilder d = new StringBuilder();
		String query = req.getRequestUrl().query();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (!pair.startsWith("usr=") && !pair.startsWith("sign=")) {
				d.append(pair).append('&');
			}
		}
		return d.toString();
	}

	private static String token() {
		return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
