/*
 * Deletes a reserved book on the cloud by posting bookId and isbn to URL_CLOUD_DELRESERVE.
 * ReserveDeleteCallback.onResult receives 0 for an empty bookId or an HTTP error and 5 for a
 * string response, each time with bookId and tag.
 */
package app.cloud;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

public class ReserveDeleteTask {

    public String bookId;
    public String isbn;
    public String tag;
    public ReserveDeleteCallback listener;
    public HttpRequest request;

    /**
     * The arguments map as bid to bookId, id to isbn and t to tag.
     */
    public ReserveDeleteTask(String bid, String id, String t) {
        bookId = bid;
        isbn = id;
        tag = t;
    }

    /**
     * Cancels and forgets the pending request; a null request is skipped.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    public interface ReserveDeleteCallback {
        public void onResult(int resultcode, String mBookIds, String tag);
    }

    public void delete(ReserveDeleteCallback listener) {
        this.listener = listener;
        LOG.I("tryDelete", "tryDelete mBookIds:" + bookId);
        // Only bookId is checked. An empty isbn still produces a request, and a null isbn is
        // written as the text null by string concatenation.
        boolean dontRequest = bookId == null || bookId.length() == 0;
        if (dontRequest) {
            if (this.listener != null) {
                this.listener.onResult(0, bookId, tag);
            }
            return;
        }
        request = new HttpRequest();
        request.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                switch (eventType) {
                    case HttpEvent.EVENT_ERROR :
                        // listener, bookId and tag are read through the static getters when the
                        // event fires, so values set after delete() are the ones reported.
                        if (getListener(ReserveDeleteTask.this) != null) {
                            getListener(ReserveDeleteTask.this).onResult(0, getBookId(ReserveDeleteTask.this), getTag(ReserveDeleteTask.this));
                        }
                        break;
                    case HttpEvent.EVENT_STRING :
                        if (getListener(ReserveDeleteTask.this) != null) {
                            getListener(ReserveDeleteTask.this).onResult(5, getBookId(ReserveDeleteTask.this), getTag(ReserveDeleteTask.this));
                        }
                        break;
                    default :
                        break;
                }
            }
        });
        // For example, bookId 7 and isbn 978 give bookId=7&isbn=978, UTF-8 encoded. An exception
        // while posting is logged, and the listener is not called.
        StringBuffer mReserveParam = new StringBuffer();
        mReserveParam.append("bookId=" + bookId);
        mReserveParam.append("&isbn=" + isbn);
        try {
            String url = URL.appendURLParam(URL.URL_CLOUD_DELRESERVE);
            byte[] bytes = mReserveParam.toString().getBytes("UTF-8");
            request.post(url, bytes);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static ReserveDeleteCallback getListener(ReserveDeleteTask obj) {
        return obj.listener;
    }

    public static String getBookId(ReserveDeleteTask obj) {
        return obj.bookId;
    }

    public static String getTag(ReserveDeleteTask obj) {
        return obj.tag;
    }
}
