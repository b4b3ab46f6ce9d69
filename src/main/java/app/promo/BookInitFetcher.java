/*
 * Asks the server for a book's initial result and hands it to a listener. buildUrl adds the user
 * name, book id and resource type, signs them, then adds the shared URL parameters. loadBookInit
 * sends the request. Its callback accepts only a response whose "code" is 0. It parses that
 * response into a BookInitResult and otherwise calls onLoadFail.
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

import app.util.JsonUtil;
import vipinfo.BookInitResult;

public class BookInitFetcher {
    /**
     * The resource type that loadBookInit passes to buildUrl; the query itself always sends the
     * string "1".
     */
    public static final int RES_TYPE = 1;

    /**
     * Set only by the constructor and may be null; each callback path checks it before use, so
     * with null the request still runs and its result is dropped.
     */
    public BookInitListener listener;

    public interface BookInitListener {
        void onBookInit(BookInitResult bookInit);

        void onLoadFail();
    }

    public BookInitFetcher(BookInitListener listener) {
        this.listener = listener;
    }

    public static final String INIT_URL = URL.URL_BASE_PHP + "/zybk/api/book/init?";

    /**
     * Signing comes after every parameter is in the map, so the signature covers usr, bookId and
     * resType; anything put into the map after signParams would not be signed.
     */
    private String buildUrl(String bookId, int resType) {
        Map<String, String> params = new ArrayMap();
        params.put("usr", Account.getInstance().getUserName());
        params.put("bookId", bookId);
        params.put("resType", "1");
        AccountRequest.signParams(params);
        String originParam = INIT_URL + Util.getUrledParamStr(params, "");
        return URL.appendURLParam(originParam);
    }

    /**
     * Returns null instead of throwing on any parse error, and the caller treats null as a failed
     * load.
     */
    private BookInitResult parseBookInit(String json) {
        BookInitResult body = null;
        try {
            body = JsonUtil.parseObject(json, BookInitResult.class);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return body;
    }

    /**
     * Asynchronous, with no return value; the result arrives through the listener as exactly one
     * onBookInit or onLoadFail per string or error event.
     */
    public void loadBookInit(String bookId) {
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
                            // A missing "code" becomes -1, so a response without it is reported as
                            // a failure.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                // The full response text is parsed a second time, now into the
                                // typed result; the JSONObject above is used only for the code
                                // check.
                                BookInitResult body = parseBookInit((String) msgObj);
                                if (listener != null && body != null) {
                                    listener.onBookInit(body);
                                } else {
                                    if (listener != null) {
                                        listener.onLoadFail();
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
        request.getUrlString(buildUrl(bookId, RES_TYPE));
    }

}
