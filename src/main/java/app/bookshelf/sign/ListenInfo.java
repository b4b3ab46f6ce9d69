package app.bookshelf.sign;

import org.json.JSONObject;

/**
 * 书架顶部的阅读时长：点开后的页面
 */
public class ListenInfo {
    public String id;
    public String url;

    /** {"code":0,"body":{...}}；出错或没有 body 时为 null */
    public static ListenInfo parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject body = root.getInt("code") == 0 ? root.optJSONObject("body") : null;
            if (body == null) {
                return null;
            }
            ListenInfo info = new ListenInfo();
            info.id = body.optString("id");
            info.url = body.optString("url");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
