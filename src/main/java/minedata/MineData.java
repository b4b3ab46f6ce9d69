package minedata;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mine tab's answer: code 0 with its body; any other code is the server's refusal.
 */
public class MineData {
    public final JSONObject body;

    public MineData(String json) throws JSONException, JSONCodeException {
        JSONObject o = new JSONObject(json);
        int code = o.getInt("code");
        if (code != 0) {
            throw new JSONCodeException(code, o.optString("msg"));
        }
        body = o.optJSONObject("body");
    }
}
