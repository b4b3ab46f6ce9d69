/*
 * Deletes albums on the cloud. delete() posts the book ids and types to the album-delete URL and
 * reports the outcome through AlbumDeleteCallback.onResult: code 0 for empty input or an HTTP
 * error, and 5 for a string response. The URL's query carries the user name and a timestamp, which
 * pass through AccountRequest.signParams first. The HTTP listener reads listener, bookIds and tag
 * through the static getters when the event arrives, so it sees the field values at that moment
 * rather than at call time.
 */
package app.cloud;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import account.login.AccountRequest;

import java.nio.charset.Charset;
import java.util.HashMap;

public class AlbumDeleteTask {

    public String bookIds;
    public String tag;
    public String types;
    public AlbumDeleteCallback listener;
    public HttpRequest request;

    public AlbumDeleteTask(String bis, String id, String t) {
        bookIds = bis;
        tag = id;
        types = t;
    }

    /**
     * Cancels any pending request and drops the reference. A second call, or a call before
     * delete(), only skips the null request.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    /** 组拼URL */
    public String buildUrl() {
        HashMap<String, String> paramMap = new HashMap<String, String>();

        // Both parameters are put into the map before signParams runs, so the signing call sees
        // the whole map.
        paramMap.put("usr", Account.getInstance().getUserName());
        paramMap.put("timestamp", System.currentTimeMillis() + "");
        AccountRequest.signParams(paramMap);

        String urlWithoutParamusr = URL.URL_CLOUD_DEL_ALBUM + Util.getUrledParamStr(paramMap, "usr");

        return urlWithoutParamusr;
    }

    public interface AlbumDeleteCallback {
        public void onResult(int resultcode, String mBookIds, String tag);
    }

    public void delete(AlbumDeleteCallback listener) {
        this.listener = listener;
        // A null or empty id list never reaches the network: the callback fires synchronously with
        // code 0 and the request field keeps its old value.
        boolean dontRequest = bookIds == null || bookIds.length() == 0;
        if (dontRequest) {
            if (this.listener != null) {
                this.listener.onResult(0, bookIds, tag);
            }
            return;
        }
        request = new HttpRequest();
        request.setListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                switch (eventType) {
                    case HttpEvent.EVENT_ERROR :
                        if (getListener(AlbumDeleteTask.this) != null) {
                            getListener(AlbumDeleteTask.this).onResult(0, getBookIds(AlbumDeleteTask.this), getTag(AlbumDeleteTask.this));
                        }
                        break;
                    case HttpEvent.EVENT_STRING :
                        if (getListener(AlbumDeleteTask.this) != null) {
                            getListener(AlbumDeleteTask.this).onResult(5, getBookIds(AlbumDeleteTask.this), getTag(AlbumDeleteTask.this));
                        }
                        break;
                    default :
                        break;
                }
            }
        });
        try {
            String url = URL.appendURLParam(buildUrl());
            // The body is form-style text. For example, bookIds "1,2" and types "a" give
            // bookIds=1,2&types=a, sent as UTF-8 bytes. An exception while building the URL or
            // posting is only logged, and the callback is not called then.
            String requestJson = "bookIds=" + bookIds + "&types=" + types;
            byte[] bytes = requestJson.getBytes(Charset.forName("UTF-8"));

            request.post(url, bytes);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static AlbumDeleteCallback getListener(AlbumDeleteTask obj) {
        return obj.listener;
    }

    public static String getBookIds(AlbumDeleteTask obj) {
        return obj.bookIds;
    }

    public static String getTag(AlbumDeleteTask obj) {
        return obj.tag;
    }
}
