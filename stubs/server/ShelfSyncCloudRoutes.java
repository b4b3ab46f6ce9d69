// The cloud shelf paths (part shelf-sync-cloud): the per-user cloud shelf with its version and
// storage (BookShelfCloudFetcher, BookShelfCloudManager), book file uploads and downloads, the
// whole-shelf backup and its download (BookshelfSyncManager). State is kept in memory.
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShelfSyncCloudRoutes {

	/** Cloud space of each user (bytes). */
	public static final long QUOTA = 1L << 30;

	/** One user's cloud: its shelf records by book_id, the shelf version and the last backup. */
	public static final class Cloud {
		public final Map<String, JSONObject> books = new LinkedHashMap<>();
		public int version;
		public byte[] backup;
		/** Notes by book key, then kind ("bookmarks", "booknotes", "bookScaleNotes"), then uniquecheck. */
		public final Map<String, Map<String, Map<String, JSONObject>>> notes = new HashMap<>();
		/** Book files by their MD5 (file id), as uploaded from the user's devices. */
		public final Map<String, byte[]> files = new HashMap<>();

		long used() {
			long n = 0;
			for (JSONObject b : books.values()) {
				n += b.optLong("book_file_size") + b.optLong("cover_file_size");
			}
			return n;
		}
	}

	static final Map<String, Cloud> CLOUDS = new HashMap<>();

	private ShelfSyncCloudRoutes() {
	}

	public static synchronized Cloud cloud(String user) {
		Cloud c = CLOUDS.get(user);
		if (c == null) {
			CLOUDS.put(user, c = new Cloud());
		}
		return c;
	}

	static String user(Map<String, String> p) {
		String u = p.get("user_name");
		return u == null || u.isEmpty() ? p.get("usr") : u;
	}

	static final String[] NOTE_KINDS = {"bookmarks", "booknotes", "bookScaleNotes"};

	public static void register() {
		// The notes' versions of the books asked (bookids=k1,k2): each kept note's uniquecheck and
		// marktime, in the app's byte format.
		LocalServer.route("/cloud/notes/version", (req, p) -> {
			JSONArray res = new JSONArray();
			synchronized (ShelfSyncCloudRoutes.class) {
				Cloud c = cloud(String.valueOf(user(p)));
				for (String key : String.valueOf(p.get("bookids")).split(",")) {
					JSONObject book = new JSONObject().put("bookid", key);
					for (String kind : NOTE_KINDS) {
						JSONArray versions = new JSONArray();
						Map<String, JSONObject> kept = c.notes.containsKey(key) ? c.notes.get(key).get(kind) : null;
						for (JSONObject n : kept == null ? new java.util.ArrayList<JSONObject>() : kept.values()) {
							versions.put(new JSONObject().put("uniquecheck", n.optString("uniquecheck")).put("marktime", n.optLong("marktime")));
						}
						book.put(kind + "VerList", versions);
					}
					res.put(book);
				}
			}
			byte[] body = new JSONObject().put("status", "0").put("res", res).toString().getBytes(StandardCharsets.UTF_8);
			return new MockResponse().setBody(new Buffer().write(app.util.BytesDecoder.encode(body)));
		});
		// Uploaded notes ({"usr","books":[{"bookbase":{"bookid"},"bookmarks":[],…}]}, in the app's
		// byte format) are kept by uniquecheck.
		LocalServer.route("/cloud/notes/upload", (req, p) -> {
			JSONObject json = new JSONObject(new String(app.util.BytesDecoder.decode(req.getBody().clone().readByteArray()), StandardCharsets.UTF_8));
			String user = json.optString("usr");
			JSONArray books = json.optJSONArray("books");
			if (user.isEmpty() || books == null) {
				return new MockResponse().setBody("{\"status\":\"1\",\"msg\":\"no user or books\"}");
			}
			synchronized (ShelfSyncCloudRoutes.class) {
				Cloud c = cloud(user);
				for (int i = 0; i < books.length(); i++) {
					JSONObject b = books.getJSONObject(i);
					String key = b.getJSONObject("bookbase").optString("bookid");
					if (!c.notes.containsKey(key)) {
						c.notes.put(key, new HashMap<String, Map<String, JSONObject>>());
					}
					for (String kind : NOTE_KINDS) {
						JSONArray list = b.optJSONArray(kind);
						if (!c.notes.get(key).containsKey(kind)) {
							c.notes.get(key).put(kind, new LinkedHashMap<String, JSONObject>());
						}
						Map<String, JSONObject> kept = c.notes.get(key).get(kind);
						for (int j = 0; list != null && j < list.length(); j++) {
							JSONObject n = list.getJSONObject(j);
							kept.put(n.optString("uniquecheck"), n);
						}
					}
				}
			}
			return new MockResponse().setBody("{\"status\":\"0\"}");
		});
		LocalServer.route("/cloud/info", (req, p) -> {
			String user = user(p);
			if (user == null || user.isEmpty()) {
				return LocalServer.json(50000, "not signed in", null);
			}
			synchronized (ShelfSyncCloudRoutes.class) {
				Cloud c = cloud(user);
				return LocalServer.json(0, "", new JSONObject().put("current_storage", c.used())
						.put("total_storage", QUOTA).put("book_count", c.books.size()));
			}
		});
		LocalServer.route("/cloud/shelf", (req, p) -> {
			String user = user(p);
			if (user == null || user.isEmpty()) {
				return LocalServer.json(50000, "not signed in", null);
			}
			synchronized (ShelfSyncCloudRoutes.class) {
				Cloud c = cloud(user);
				return LocalServer.json(0, "", new JSONObject().put("current_version", String.valueOf(c.version))
						.put("data", new JSONArray(c.books.values())).put("current_storage", c.used())
						.put("total_storage", QUOTA));
			}
		});
		LocalServer.route("/cloud/file/upload", ShelfSyncCloudRoutes::applyActions);
		// A download address for a book file the user's cloud keeps (file_id: its MD5).
		LocalServer.route("/cloud/file/download_sign", (req, p) -> {
			String user = user(p), id = p.get("file_id");
			synchronized (ShelfSyncCloudRoutes.class) {
				if (user == null || id == null || !cloud(user).files.containsKey(id)) {
					return LocalServer.json(20404, "no such file", null);
				}
			}
			return LocalServer.json(0, "", new JSONObject().put("type", 1).put("sign_url",
					System.getProperty("ireader.server", "http://127.0.0.1:18080") + "/cloud/file/get?usr="
							+ java.net.URLEncoder.encode(user, "UTF-8") + "&file_id=" + id));
		});
		// A signed address on this server for uploading a book file (file_id: its MD5); 200004 when
		// the user's cloud has the file, 100005 when it does not fit.
		LocalServer.route("/cloud/file/upload_sign", (req, p) -> {
			String user = p.get("user_name"), id = p.get("file_id");
			if (user == null || user.isEmpty() || id == null || id.isEmpty()) {
				return LocalServer.json(50000, "not signed in", null);
			}
			synchronized (ShelfSyncCloudRoutes.class) {
				Cloud c = cloud(user);
				if (c.files.containsKey(id)) {
					return LocalServer.json(200004, "file exists", null);
				}
				if (c.used() + Long.parseLong(p.get("file_size")) > QUOTA) {
					return LocalServer.json(100005, "no space left", null);
				}
			}
			Base64.Encoder b64 = Base64.getEncoder();
			return LocalServer.json(0, "", new JSONObject().put("type", 2)
					.put("sign_url", System.getProperty("ireader.server", "http://127.0.0.1:18080") + "/cloud/file/put")
					.put("callback", b64.encodeToString("{\"callbackBody\":\"usr=${x:usr}&file_id=${x:file_id}\"}".getBytes(StandardCharsets.UTF_8)))
					.put("callback_var", b64.encodeToString(new JSONObject().put("x:usr", user).put("x:file_id", id).toString().getBytes(StandardCharsets.UTF_8))));
		});
		// A signed upload: a body matching its Content-MD5 is kept under the callback variables'
		// user and file id; the ETag is the body's MD5.
		LocalServer.route("/cloud/file/put", (req, p) -> {
			byte[] body = req.getBody().clone().readByteArray();
			JSONObject var = new JSONObject(new String(Base64.getDecoder().decode(req.getHeader("X-Oss-Callback-Var")), StandardCharsets.UTF_8));
			if (!Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body)).equals(req.getHeader("Content-MD5"))) {
				return new MockResponse().setResponseCode(400);
			}
			synchronized (ShelfSyncCloudRoutes.class) {
				cloud(var.getString("x:usr")).files.put(var.getString("x:file_id"), body);
			}
			return new MockResponse().setHeader("ETag", "\"" + md5(body).toUpperCase() + "\"");
		});
		LocalServer.route("/cloud/file/get", (req, p) -> {
			byte[] b;
			synchronized (ShelfSyncCloudRoutes.class) {
				b = cloud(user(p)).files.get(p.get("file_id"));
			}
			return b == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(b));
		});
		LocalServer.route("/shelf/upload", (req, p) -> {
			Map<String, byte[]> form = multipart(req);
			String user = text(form.get("usr"));
			byte[] file = form.get("file");
			if (user.isEmpty() || file == null) {
				return LocalServer.json(1, "no user or file", null);
			}
			if (!md5(file).equalsIgnoreCase(text(form.get("fileSign")))) {
				return LocalServer.json(2, "file sign mismatch", null);
			}
			synchronized (ShelfSyncCloudRoutes.class) {
				cloud(user).backup = file;
			}
			return LocalServer.json(0, "", null);
		});
		LocalServer.route("/shelf/download", (req, p) -> {
			String user = user(p);
			synchronized (ShelfSyncCloudRoutes.class) {
				if (user == null || user.isEmpty() || cloud(user).backup == null) {
					return LocalServer.json(20711, "no backup", null);
				}
			}
			return LocalServer.json(0, "", System.getProperty("ireader.server", "http://127.0.0.1:18080")
					+ "/shelf/backup?usr=" + java.net.URLEncoder.encode(user, "UTF-8"));
		});
		LocalServer.route("/shelf/backup", (req, p) -> {
			byte[] b;
			synchronized (ShelfSyncCloudRoutes.class) {
				b = cloud(user(p)).backup;
			}
			return b == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(b));
		});
	}

	/**
	 * Applies an uploaded set of shelf actions ({"add":[…],"del":[…],"update":[…]} gzipped in the
	 * part "file") when its digest and version match, and answers a code per book and the new
	 * version. 100004: digest wrong; 100003: not gzip; 100006: version behind; 100011: no actions;
	 * 100005: no space left.
	 */
	static MockResponse applyActions(RecordedRequest req, Map<String, String> p) throws Exception {
		Map<String, byte[]> form = multipart(req);
		String user = text(form.get("user_name"));
		byte[] file = form.get("file");
		if (user.isEmpty() || file == null || !md5(file).equalsIgnoreCase(text(form.get("file_md5")))) {
			return LocalServer.json(100004, "sign check failed", null);
		}
		JSONObject ops;
		try {
			ops = new JSONObject(new String(gunzip(file), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return LocalServer.json(100003, "cannot unpack", null);
		}
		synchronized (ShelfSyncCloudRoutes.class) {
			Cloud c = cloud(user);
			if (!String.valueOf(c.version).equals(text(form.get("current_version")))) {
				return LocalServer.json(100006, "version changed", new JSONObject());
			}
			JSONArray add = ops.optJSONArray("add"), del = ops.optJSONArray("del"), upd = ops.optJSONArray("update");
			int n = (add == null ? 0 : add.length()) + (del == null ? 0 : del.length()) + (upd == null ? 0 : upd.length());
			if (n == 0) {
				return LocalServer.json(100011, "nothing to do", new JSONObject());
			}
			if (c.used() >= QUOTA) {
				return LocalServer.json(100005, "no space left", new JSONObject());
			}
			JSONObject addRes = new JSONObject(), delRes = new JSONObject(), updRes = new JSONObject();
			for (int i = 0; add != null && i < add.length(); i++) {
				JSONObject b = add.getJSONObject(i);
				String id = b.optString("book_id");
				boolean fits = c.used() + b.optLong("book_file_size") <= QUOTA;
				if (fits) {
					c.books.put(id, b);
				}
				addRes.put(id, fits ? 0 : 3);
			}
			for (int i = 0; del != null && i < del.length(); i++) {
				String id = del.getJSONObject(i).optString("book_id");
				delRes.put(id, c.books.remove(id) != null ? 0 : 1);
			}
			for (int i = 0; upd != null && i < upd.length(); i++) {
				JSONObject b = upd.getJSONObject(i);
				String id = b.optString("book_id");
				JSONObject old = c.books.get(id);
				if (old != null) {
					for (Iterator<String> k = b.keys(); k.hasNext(); ) {
						String key = k.next();
						old.put(key, b.get(key));
					}
				}
				updRes.put(id, old != null ? 0 : 1);
			}
			c.version++;
			return LocalServer.json(0, "", new JSONObject().put("add", addRes).put("del", delRes).put("update", updRes)
					.put("current_version", String.valueOf(c.version)).put("current_storage", c.used())
					.put("total_storage", QUOTA));
		}
	}

	static String text(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	public static String md5(byte[] b) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	static byte[] gunzip(byte[] b) throws Exception {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(RecordedRequest req) {
		Map<String, byte[]> out = new HashMap<>();
		String type = req.getHeader("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return out;
		}
		String body = new String(req.getBody().clone().readByteArray(), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + type.substring(at + 9))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			out.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return out;
	}
}
