package discover;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover list as the server answers it: {"code":0,"msg":"..","body":[items]}.
 */
public class DiscoverData {
    public final List<DiscoverItem> items = new ArrayList<DiscoverItem>();

    public DiscoverData() {
    }

    /** A code other than 0 is thrown as JSONCodeException with the server's message. */
    public DiscoverData(String json) throws JSONException, JSONCodeException {
        JSONObject root = new JSONObject(json);
        int code = root.getInt("code");
        if (code != 0) {
            throw new JSONCodeException(code, root.optString("msg", ""));
        }
        JSONArray body = root.optJSONArray("body");
        if (body == null) {
            return;
        }
        for (int i = 0; i < body.length(); i++) {
            JSONObject item = body.optJSONObject(i);
            if (item != null) {
                items.add(new DiscoverItem(item));
            }
        }
    }
}
