package com.torbedor.iReader.online.core;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONObject;

/** 书的连载状态的答复 {"code":0,"body":{"overStatus":n}}：记入书架上的这本书 */
class BookStatusListener implements OnHttpEventListener {
    private final BookStatusManager mManager;
    private final BookItem mItem;

    BookStatusListener(BookStatusManager manager, BookItem item) {
        mManager = manager;
        mItem = item;
    }

    public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
        if (event != HttpChannel.EVENT_STRING) {
            return;
        }
        try {
            JSONObject answer = new JSONObject((String) msg);
            JSONObject body = answer.optJSONObject("body");
            if (answer.optInt("code", -1) == 0 && body != null) {
                synchronized (mManager) {
                    mItem.mBookOverStatus = body.optInt("overStatus", mItem.mBookOverStatus);
                    DBAdapter.getInstance().updateBook(mItem);
                }
            }
        } catch (Exception e) {
            // 答复读不了时状态不变
        }
    }
}
