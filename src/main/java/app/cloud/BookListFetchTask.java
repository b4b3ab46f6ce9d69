/*
 * Fetches one page of the user's cloud book list and hands it to a PagedListCallback. start()
 * installs a listener on the inherited httpRequest and requests url. A byte response is decoded by
 * BytesDecoder, parsed as JSON, turned into sorted AlreBex items and delivered with onLoaded. An
 * HTTP error or any parsing failure ends in onError instead.
 */
package app.cloud;

import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.model.AlreBex;
import app.model.PagedListCallback;
import app.util.BytesDecoder;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 向服务器分页获取云端书籍列表
 */
public class BookListFetchTask extends BaseRequest {

    /**
     * The page number is passed back unchanged in onLoaded, so the caller can tell which page
     * arrived.
     */
    public int page;
    public PagedListCallback callback;
    /**
     * Set from res.totalPages of the last parsed response.
     */
    public int totalPages;

    public BookListFetchTask(PagedListCallback listener, int pageNo, String deviceId, String platForm, String userKey) {
        super(null, deviceId, platForm, userKey);
        page = pageNo;
        callback = listener;
    }

    @Override
    public void start() {
        httpRequest.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                switch (eventType) {
                    case HttpEvent.EVENT_BYTES :
                        onListResponse(BookListFetchTask.this, (byte[]) param);
                        break;
                    case HttpEvent.EVENT_ERROR :
                        // HTTP errors report an empty message, while parse failures carry a text.
                        if (callback != null) {
                            callback.onError("");
                        }
                        break;
                    default :
                        break;
                }
            }
        });
        httpRequest.requestBytes(url);
    }

    private void parseBookList(byte[] result) {
        if (!isValid()) {
            return;
        }
        ArrayList<AlreBex> list = new ArrayList<AlreBex>();
        // A null or empty body skips parsing and goes straight to onError.
        boolean valid = result != null && result.length > 0;
        if (valid) {
            try {
                byte[] in = BytesDecoder.decode(result);
                String json = new String(in, "UTF-8");
                LOG.I("Cloud", json);
                JSONObject obj = new JSONObject(json);
                // 获取res对象
                JSONObject jsonRootObject = obj.optJSONObject("res");
                // getInt and getJSONArray throw when their key is missing, and a missing res
                // object leaves jsonRootObject null. Each of these cases lands in the catch and
                // then in onError.
                totalPages = jsonRootObject.getInt("totalPages");
                int mTotalSize = jsonRootObject.getInt("total");
                JSONArray jsonArray = jsonRootObject.getJSONArray("bookList");

                int size = jsonArray == null ? 0 : jsonArray.length();
                LOG.I("LOG", "size:" + size);
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Entries that BookFileUtil.parseBook returns as null are dropped.
                        AlreBex book = BookFileUtil.parseBook(object);
                        if (book != null) {
                            list.add(book);
                        }
                    }

                    if (list.size() > 1) {
                        Collections.sort(list, BookFileUtil.getBookComparator());
                    }
                }
                if (callback != null) {
                    callback.onLoaded(page, list, totalPages, mTotalSize);
                }
                // The return keeps a success from falling through to onError. An exception thrown
                // inside onLoaded itself is also caught, and onError follows it.
                return;
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        if (callback != null) {
            callback.onError("云端书籍列表获取失败");
        }

    }

    /**
     * Replaces the callback. The HTTP listener reads the field when the event fires, so a change
     * made before the response arrives takes effect.
     */
    public void setCallback(PagedListCallback cb) {
        callback = cb;
    }

    public static void onListResponse(BookListFetchTask obj, byte[] result) {
        obj.parseBookList(result);
    }

    public static PagedListCallback getCallback(BookListFetchTask obj) {
        return obj.callback;
    }

}
