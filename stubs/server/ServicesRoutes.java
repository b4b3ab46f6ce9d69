// Paths of the services part: the AB test check (groups from ab-groups.tsv beside this class, one
// per user and experiment, signed requests only); the self-update check (the newest release in
// app-update.tsv above the asking app's version code p3; "ok" when there is none); the alarm
// channel's task list (the asked tasks of alarm-tasks.tsv whose version is above the one sent);
// the statistics upload (one JSON event a line; kept, counted in the answer).
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;

public final class ServicesRoutes {
	private ServicesRoutes() {
	}

	static void register() {
		registerTasksAndStats();
		// A shelf link's command URL (ShelfSchemeHandler.fetchAndRunCommand): a catalogue book is read now, an order
		// for the chapter dispatcher of its serialized book (type 5) from chapter 1.
		LocalServer.route("/shelf/command", (req, p) -> {
			for (String[] r : rows("store-catalogue.tsv")) {
				if (r[0].equals(p.get("bid"))) {
					JSONObject data = new JSONObject().put("Charging", new JSONObject())
							.put("DownloadInfo", new JSONObject().put("bookId", Integer.parseInt(r[0])).put("bookName", r[1]).put("chapterId", 1).put("type", 5))
							.put("bookCatalog", new JSONObject().put("bookId", Integer.parseInt(r[0])));
					String cmd = new JSONObject().put("Action", "readNow").put("Data", data).toString();
					return LocalServer.json(0, "ok", new JSONArray().put(new JSONObject().put("cmd", cmd)));
				}
			}
			return LocalServer.json(404, "no such book", null);
		});
		LocalServer.route("/zyboot/ab/check", (req, p) -> {
			String ids = p.get("resourceIds"), usr = p.get("usr");
			Map<String, String> signed = new TreeMap<>();
			signed.put("resourceIds", ids);
			signed.put("timestamp", p.get("timestamp"));
			signed.put("usr", usr == null ? "" : usr);
			if (ids == null || !AccountLoginRoutes.md5(joined(signed)).equals(p.get("sign"))) {
				return LocalServer.json(403, "bad sign", null);
			}
			JSONObject result = new JSONObject();
			for (String id : ids.split(",")) {
				for (String[] g : rows("ab-groups.tsv")) {
					if (g[0].equals(id)) {
						String[] groups = g[1].split(",");
						int at = Math.floorMod(AccountLoginRoutes.md5(signed.get("usr") + id).hashCode(), groups.length);
						result.put(id, new JSONObject().put("params", new JSONObject().put("id", groups[at])));
					}
				}
			}
			return LocalServer.json(0, "ok", new JSONObject().put("result", result));
		});
		LocalServer.route("/app/update", (req, p) -> {
			int have = Integer.parseInt(p.getOrDefault("p3", "0"));
			String[] newest = null;
			for (String[] r : rows("app-update.tsv")) {
				if (Integer.parseInt(r[0]) > have && (newest == null || Integer.parseInt(r[0]) > Integer.parseInt(newest[0]))) {
					newest = r;
				}
			}
			if (newest == null) {
				return new MockResponse().setBody("ok");
			}
			String file = "ireader_" + newest[1] + ".apk";
			String url = "http://" + req.getHeader("Host") + "/app/update/file/" + file;
			return new MockResponse().setBody(new JSONObject().put("VesionId", newest[1]).put("FileName", file)
					.put("UpdateUrl", url).put("UpdateUrl64", url).put("Force", Boolean.parseBoolean(newest[2]))
					.put("Updateinfo", new JSONArray(newest[3].split("\\|"))).toString());
		});
	}

	private static final List<JSONObject> EVENTS = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The statistics events uploaded so far. */
	public static List<JSONObject> uploadedEvents() {
		return EVENTS;
	}

	private static void registerTasksAndStats() {
		LocalServer.route("/stats/upload", (req, p) -> {
			List<JSONObject> sent = new ArrayList<>();
			for (String line : req.getBody().clone().readUtf8().split("\n")) {
				if (!line.trim().isEmpty()) {
					JSONObject event = new JSONObject(line);
					if (event.optString("event").isEmpty()) {
						return LocalServer.json(400, "no event name", null);
					}
					sent.add(event);
				}
			}
			EVENTS.addAll(sent);
			return LocalServer.json(0, "ok", new JSONObject().put("count", sent.size()));
		});
		LocalServer.route("/app/tasks", (req, p) -> {
			String[] asked = p.getOrDefault("tasks", "").split(",");
			String[] versions = p.getOrDefault("versions", "").split(",");
			JSONArray body = new JSONArray();
			for (int i = 0; i < asked.length; i++) {
				for (String[] t : rows("alarm-tasks.tsv")) {
					if (t[0].equals(asked[i]) && Integer.parseInt(t[2]) > (i < versions.length && !versions[i].isEmpty() ? Integer.parseInt(versions[i]) : 0)) {
						body.put(new JSONObject().put("task", Integer.parseInt(t[0])).put("interval", Long.parseLong(t[1]))
								.put("version", t[2]).put("flag", t[3]).put("data", t[4]));
					}
				}
			}
			return LocalServer.json(0, "ok", body);
		});
	}

	private static String joined(Map<String, String> sorted) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		return s.toString();
	}

	static List<String[]> rows(String file) throws java.io.IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/" + file), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}
}
