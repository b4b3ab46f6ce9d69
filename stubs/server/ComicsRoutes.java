// The comic reader's on-screen comments (danmu): what is published is kept and served back, per
// book, chapter and page; the counts are made from what is kept.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class ComicsRoutes {
	private static final List<JSONObject> DANMU = new ArrayList<>();

	private ComicsRoutes() {
	}

	static void register() {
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
