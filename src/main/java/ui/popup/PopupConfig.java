package ui.popup;

import org.json.JSONObject;

/** A cached popup's settings: its id, the channel it is for and when it may show (ms). */
public class PopupConfig {
    public int id;
    public String channel;
    public long startTime;
    public long endTime;

    public void parse(JSONObject json) {
        id = json.optInt("id");
        channel = json.optString("channel");
        startTime = json.optLong("startTime");
        endTime = json.optLong("endTime");
    }
}
