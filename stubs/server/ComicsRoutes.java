// The comic reader's on-screen comments (danmu): what is published is kept and served back, per
// book, chapter and page; the counts are made from what is kept. A catalogue book's circle (its
// name and intro); the new-chapter notice switch a reader sets per book.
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

final class ComicsRoutes {
	private static final List<JSONObject> DANMU = new ArrayList<>();
	private static final Map<String, Boolean> NOTIFY = new java.util.concurrent.ConcurrentHashMap<>();

	private ComicsRoutes() {
	}

	static void register() {
		LocalServer.route("/circle/info", (req, p) -> {
			for (String line : Files.readAllLines(Paths.get("stubs/server/store-catalogue.tsv"), StandardCharsets.UTF_8)) {
				String[] book = line.split("\t");
				if (!line.startsWith("#") && book[0].equals(p.get("bid"))) {
					return LocalServer.json(0, "Success", new JSONObject().put("icon", "").put("title", book[1]).put("desc", book[4])
							.put("url", "http://" + req.getHeader("Host") + "/circle/page?bid=" + book[0]));
				}
			}
			return LocalServer.json(1, "No circle", null);
		});
		LocalServer.route("/book/update/notify", (req, p) -> {
			NOTIFY.put(p.get("bookId"), "1".equals(p.get("set")));
			return LocalServer.json(0, "Success", new JSONObject().put("state", NOTIFY.get(p.get("bookId"))));
		});
		LocalServer.route("/cartoon/danmu/publish", (req, p) -> {
			String content = p.get("content");
			if (content == null || content.trim().isEmpty()) {
				return LocalServer.json(1, "Nothing to publish", null);
			}
			JSONObject d = new JSONObject();
			synchronized (DANMU) {
				d.put("bulletId", String.valueOf(DANMU.size() + 1)).put("bookId", p.get("bookId"))
						.put("chapterId", p.get("chapterId")).put("bookPage", p.get("bookPage"))
						.put("content", content).put("userNick", p.get("usr")).put("type", 3);
				DANMU.add(d);
			}
			return LocalServer.json(0, "Success", new JSONObject().put("bulletData", d));
		});
		LocalServer.route("/cartoon/danmu/list", (req, p) -> {
			JSONArray data = new JSONArray();
			synchronized (DANMU) {
				for (JSONObject d : DANMU) {
					if (d.optString("bookId").equals(p.get("bookId")) && d.optString("chapterId").equals(p.get("chapterId"))
							&& d.optString("bookPage").equals(p.get("page"))) {
						data.put(d);
					}
				}
			}
			return LocalServer.json(0, "Success", new JSONObject().put("data", data));
		});
		LocalServer.route("/cartoon/danmu/count", (req, p) -> {
			int start = Integer.parseInt(p.getOrDefault("startChapterId", "0"));
			Map<String, Map<String, Integer>> counts = new TreeMap<>();
			synchronized (DANMU) {
				for (JSONObject d : DANMU) {
					int chapter = d.optInt("chapterId");
					if (d.optString("bookId").equals(p.get("bookId")) && chapter >= start) {
						counts.computeIfAbsent(String.valueOf(chapter), k -> new TreeMap<>()).merge(d.optString("bookPage"), 1, Integer::sum);
					}
				}
			}
			return LocalServer.json(0, "Success", new JSONObject().put("chapter_counts", new JSONObject(counts)));
		});
	}
}
