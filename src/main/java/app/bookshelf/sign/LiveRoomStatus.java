/*
 * Queries the server once for a live room's status and, when the response confirms that the same
 * room is closed, posts the change to the app's current handler so the shelf sign controller can
 * update it. A static requesting flag stops a second call from starting while one is in flight,
 * and the listener clears that flag after handling each event it receives. A nonzero code, a
 * different room id, a parse error or any status other than closed changes nothing beyond logging.
 */
package app.bookshelf.sign;

import android.os.Handler;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomStatus {
    public static final String TEXT_ENDED = "直播结束";
    public static final String TEXT_LIVE = "直播中";

    public static final String STATUS_LIVING = "living";
    public static final String STATUS_CLOSED = "closed";

    public static boolean requesting = false;

    public static void logLive(String msg) {
        LOG.E("书架直播", msg);
    }
    public static boolean setRequesting(boolean state) {
        return requesting = state;
    }

    public static void fetchRoomStatus(final String roomId) {
        // While an earlier request is pending the call is dropped outright, even when it asks
        // about a different roomId.
        if (requesting) return;
        setRequesting(true);
        HttpEventListener httpEventListener = new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                switch (eventType) {
                    case 0:
                        logLive("请求直播间状态，失败，data=" + data);
                        break;
                    case 5:
                        String response = (String) data;
                        logLive("请求直播间状态，成功，data=" + data);
                        if (!StringUtil.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    JSONObject dataObject = jsonObject.optJSONObject("data");
                                    String id = dataObject == null ? null : dataObject.optString("roomId");
                                    // roomId.equals returns false for a null id, so dataObject is
                                    // non-null inside this branch, and a response about another
                                    // room is ignored.
                                    if (roomId.equals(id)) {
                                        final String status = dataObject.optString("status");
                                        // Only a closed status is forwarded. A living status or a
                                        // missing current handler leaves the controller untouched.
                                        if (STATUS_CLOSED.equals(status) && APP.getCurrHandler() != null) {
                                            Handler handler = APP.getCurrHandler();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ShelfSignController.getInstance().updateLiveStatus(roomId, status);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // This runs for every event type, the unhandled ones included, so the flag is
                // released as soon as the listener is called.
                setRequesting(false);
            }
        };

        HttpRequest httpRequest = new HttpRequest();
        logLive("请求直播间状态, start");
        httpRequest.setOnHttpEventListener(httpEventListener);
        // The room id is appended directly to the status endpoint before the common parameters are
        // added.
        String status_url = URL.URL_LIVING_STREAMER_STATUS + roomId;
        status_url = URL.appendURLParam(status_url);
        httpRequest.request(status_url, 2, 1);

    }
}
