package discover;

import org.json.JSONObject;

/**
 * One entry of the discover list: its name, the page it opens and its info (version, text).
 */
public class DiscoverItem {

    public static class Info {
        public int version;
        public String desc;
    }

    public static class ItemRedPoint {
        public boolean enabled;
        public int version;
    }

    public int id;
    public final ItemRedPoint redPoint = new ItemRedPoint();
    public String name;
    public String url;
    public Info info;

    public DiscoverItem(JSONObject json) {
        id = json.optInt("id", 0);
        name = json.optString("name", "");
        JSONObject rp = json.optJSONObject("red_point");
        if (rp != null) {
            redPoint.enabled = rp.optBoolean("enabled", false);
            redPoint.version = rp.optInt("version", 0);
        }
        url = json.optString("url", "");
        JSONObject infoJson = json.optJSONObject("info");
        if (infoJson != null) {
            info = new Info();
            info.version = infoJson.optInt("version", 0);
            info.desc = infoJson.optString("desc", "");
        }
    }
}
