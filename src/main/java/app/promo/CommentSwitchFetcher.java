/*
 * Fetches a book's comment switch value and passes it to a listener. buildUrl signs the book id
 * and user name and adds the shared URL parameters. loadCommentSwitch logs the URL, sends the
 * request and reads body.comment_switch from the JSON response. An error event, a non-zero code or
 * malformed JSON calls onLoadFail. With code 0 and a usable value, onCommentSwitch receives it.
 */
package app.promo;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import java.util.Map;

import account.login.AccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍评论开关
 */
public class CommentSwitchFetcher {
    /**
     * Log tag for the request URL written before each call.
     */
    public static final String TAG = "compliance_info";

    /**
     * May be null; each callback checks it before use.
     */
    public CommentSwitchListener listener;

    public interface CommentSwitchListener {
        void onCommentSwitch(int comment_switch);
        void onLoadFail();
    }

    public CommentSwitchFetcher(CommentSwitchListener listener) {
        this.listener = listener;
    }

    public static final String COMMENT_SWITCH_URL = URL.URL_BASE_PHP + "/bookstore/read/comment_switch?";

    /**
     * Parameters are signed before serialization. The signed query is then joined to the endpoint,
     * which already ends in "?", and the shared parameters are added.
     */
    private String buildUrl(String bookId) {
        Map<String, String> params = new ArrayMap();
        params.put("bid", bookId);
        params.put("usr", Account.getInstance().getUserName());
        AccountRequest.signParams(params);
        String param = URL.appendURLParam(COMMENT_SWITCH_URL + Util.getUrledParamStr(params, ""));
        return param;
    }

    public void loadCommentSwitch(String bookId) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object msgObj) {
                switch (msgId) {
                    // 请求失败
                    case HttpEvent.EVENT_ERROR:
                        if (listener != null) {
                            listener.onLoadFail();
                        }
                        break;
                    // 请求完成
                    case HttpEvent.EVENT_STRING:
                        String json = (String) msgObj;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code", -1);
                            // With code 0, a missing "body" object or a missing comment_switch
                            // calls neither onCommentSwitch nor onLoadFail.
                            if (code == 0) {
                                JSONObject bodyObj = jsonObject.optJSONObject("body");
                                if (bodyObj != null) {
                                    // -1 is the marker for an absent field, so a server value of
                                    // -1 is never delivered.
                                    int comment_switch = bodyObj.optInt("comment_switch", -1);
                                    if (listener != null && comment_switch != -1) {
                                        listener.onCommentSwitch(comment_switch);
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onLoadFail();
                                }
                            }
                        } catch (JSONException e) {
                            LOG.e(e);
                            if (listener != null) {
                                listener.onLoadFail();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // buildUrl runs once here for the log and again for the request, so signParams is called
        // twice.
        LOG.D(TAG, "请求url=\n " + buildUrl(bookId));
        request.getUrlString(buildUrl(bookId), 2, 1);
    }
}
