/*
 * Deletes books from the cloud. delete() posts the ids as a bookIds form body to URL_CLOUD_DELBOOK
 * and reports through BookDeleteCallback.onResult: 0 for empty input or an HTTP error, and 5 for a
 * string response. The listener, ids and tag are read through the static getters when the HTTP
 * event arrives.
 */
package app.cloud;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

public class BookDeleteTask {

    public String mBookIds;
    public String tag;
    public BookDeleteCallback listener;
    public HttpRequest request;

    public BookDeleteTask(String bookIds, String tag) {
        mBookIds = bookIds;
        this.tag = tag;
    }

    /**
     * Cancels the pending request, if any, and clears the field, so a later cancel() does nothing.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    public interface BookDeleteCallback {
        public void onResult(int resultcode, String mBookIds, String tag);
    }

    public void delete(BookDeleteCallback listener) {
        this.listener = listener;
        LOG.I("tryDelete", "tryDelete mBookIds:" + mBookIds);
        // For null or empty ids, the callback gets 0 at once and no request is created.
        boolean dontRequest = mBookIds == null || mBookIds.length() == 0;
        if (dontRequest) {
            if (this.listener != null) {
                this.listener.onResult(0, mBookIds, tag);
            }
            return;
        }
        request = new HttpRequest();
        request.setListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                switch (eventType) {
                    case HttpEvent.EVENT_ERROR :
                        // A later delete() call that sets a new listener also redirects this
                        // request's result, since the field is read at event time.
                        if (getListener(BookDeleteTask.this) != null) {
                            getListener(BookDeleteTask.this).onResult(0, getBookIds(BookDeleteTask.this), getTag(BookDeleteTask.this));
                        }
                        break;
                    case HttpEvent.EVENT_STRING :
                        if (getListener(BookDeleteTask.this) != null) {
                            getListener(BookDeleteTask.this).onResult(5, getBookIds(BookDeleteTask.this), getTag(BookDeleteTask.this));
                        }
                        break;
                    default :
                        break;
                }
            }
        });
        try {
            // Only appendURLParam is applied to the URL; unlike the album task, no signed user
            // parameters are added.
            String url = URL.appendURLParam(URL.URL_CLOUD_DELBOOK);
            String requestJson = "bookIds=" + mBookIds;
            // getBytes("UTF-8") declares UnsupportedEncodingException. That and any posting
            // failure are logged, and the callback is not called then.
            byte[] bytes = requestJson.getBytes("UTF-8");
            request.post(url, bytes);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static BookDeleteCallback getListener(BookDeleteTask obj) {
        return obj.listener;
    }

    public static String getBookIds(BookDeleteTask obj) {
        return obj.mBookIds;
    }

    public static String getTag(BookDeleteTask obj) {
        return obj.tag;
    }
}
