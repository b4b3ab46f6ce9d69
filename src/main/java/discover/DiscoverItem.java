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

    public String name;
    public String url;
    public Info info;

    public DiscoverItem(JSONObject json) {
        name = json.optString("name", "");
        url = json.optString("url", "");
        JSONObject infoJson = json.optJSONObject("info");
        if (infoJson != null) {
            info = new Info();
            info.version = infoJson.optInt("version", 0);
            info.desc = infoJson.optString("desc", "");
        }
    }
}
