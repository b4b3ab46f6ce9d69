/*
 * Sends the ids of the most recently read local books to the purchase endpoint, then writes the
 * returned purchase flags back into the book database. syncPurchaseState builds a form-style body
 * with buildPurchaseParams and posts it through JsonRequest. The callback's handleResponse passes
 * the parsed JSONObject to applyPurchaseData. That method updates the reader, ting and
 * readingGroup sections in turn, then asks BookshelfSyncManager to mark a reload. includeTingBooks
 * must be set before a sync to change which ids are sent, and each build also adds to
 * downloadedBookIds.
 */
package app.bookshelf;

import android.database.Cursor;
import android.text.TextUtils;

import comic.ComicNavigator;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import app.bookshelf.sync.BookshelfSyncManager;

import java.util.ArrayList;
import java.util.Iterator;

import app.idea.JsonRequest;
import app.idea.JsonCallback;
import app.idea.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseSyncManager {

    /**
     * Created lazily under the class lock in getInstance.
     */
    public static PurchaseSyncManager instance;

    public boolean includeTingBooks = true;
    /**
     * Each build adds every non-empty id whose downtotalsize ComicNavigator.isDownloadComplete
     * accepts; nothing here clears the list, so repeated builds add the same ids again.
     */
    public ArrayList<String> downloadedBookIds = new ArrayList<>();

    public static PurchaseSyncManager getInstance() {
        synchronized (PurchaseSyncManager.class) {
            if (instance == null) {
                instance = new PurchaseSyncManager();
            }
            return instance;
        }
    }

    private String buildPurchaseParams() {

        StringBuilder sbBookIds = new StringBuilder();
        StringBuilder sbTingBookIds = new StringBuilder();
        StringBuilder sbAlbumIds = new StringBuilder();
        try {
            String tempSQLStr = "bookid > 0";
            // Rows come newest-read first, so the 50-id limit below keeps the most recently read
            // books.
            Cursor cursor = DBAdapter.getInstance().queryBooks(tempSQLStr, "readlasttime desc", null);
            int order = 0;
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(cursor.getColumnIndex("bookid"));
                int bookStatus = cursor.getInt(cursor.getColumnIndex("bookstatus"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int downtotalsize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
                if (!TextUtils.isEmpty(bookId)) {
                    // Download state is checked for every row, regardless of the 50-book limit.
                    if (ComicNavigator.isDownloadComplete(downtotalsize)) {
                        downloadedBookIds.add(bookId);
                    }
                    // 最多取前50本
                    if (order < 50) {
                        if (type == 26) {
                            if (includeTingBooks) {
                                sbTingBookIds.append(bookId + ",");
                            }
                        } else if (type == 27) {
                            sbAlbumIds.append(bookId + ",");
                        } else {
                            sbBookIds.append(bookId + ",");
                        }
                        order++;
                    }
                }
            }
            cursor.close();
            // Strips the trailing comma left by the append loop.
            if (!TextUtils.isEmpty(sbBookIds)) {
                sbBookIds.deleteCharAt(sbBookIds.length() - 1);
            }
            if (!TextUtils.isEmpty(sbTingBookIds)) {
                sbTingBookIds.deleteCharAt(sbTingBookIds.length() - 1);
            }
            if (!TextUtils.isEmpty(sbAlbumIds)) {
                sbAlbumIds.deleteCharAt(sbAlbumIds.length() - 1);
            }
            String bookIds = sbBookIds.toString();
            String tingBookIds = sbTingBookIds.toString();
            String albumIds = sbAlbumIds.toString();
            // With no ids at all the result is an empty string, which syncPurchaseState treats as
            // nothing to send.
            if (TextUtils.isEmpty(bookIds) && TextUtils.isEmpty(tingBookIds) && TextUtils.isEmpty(sbAlbumIds)) {
                return "";
            }
            // For example, ids 12 (type 1), 30 (type 26) and 45 (type 27) give
            // bookIds=12&tingBookIds=30&albumIds=45; an & is added before each later section that
            // is present.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(bookIds)) {
                sb.append("bookIds=");
                sb.append(bookIds);
            }
            if (!TextUtils.isEmpty(tingBookIds)) {
                sb.append("&");
                sb.append("tingBookIds=");
                sb.append(tingBookIds);
            }
            if (!TextUtils.isEmpty(albumIds)) {
                sb.append("&");
                sb.append("albumIds=");
                sb.append(albumIds);
            }
            return sb.toString();

        } catch (Throwable e) {
            LOG.E("", e.toString());
        }
        // Reached only after an exception; it returns the raw book-id text gathered so far.
        return sbBookIds.toString();
    }

    private void updateReaderPurchase(JSONObject json) {
        try {
            // Each key is a book id and each value must be a JSON boolean, stored as the string
            // "true" or "false". A missing section, a non-boolean value or a non-numeric key ends
            // this loop there, and earlier updates stay in place.
            JSONObject reader = json.getJSONObject("reader");
            Iterator<String> iter = reader.keys();
            while (iter.hasNext()) {
                String bookIdStr = iter.next();
                boolean purchase = (Boolean) reader.get(bookIdStr);
                BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookIdStr));
                if (book != null) {
                    book.isPurchased = String.valueOf(purchase);
                    DBAdapter.getInstance().updateBook(book);
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
        }
    }

    private void updateTingPurchase(JSONObject json) {
        try {
            // Same handling as the reader section, applied to the ting section.
            JSONObject ting = json.getJSONObject("ting");
            Iterator<String> iter = ting.keys();
            while (iter.hasNext()) {
                String bookIdStr = iter.next();
                boolean purchase = (Boolean) ting.get(bookIdStr);
                BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookIdStr));
                if (book != null) {
                    book.isPurchased = String.valueOf(purchase);
                    DBAdapter.getInstance().updateBook(book);
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
        }
    }

    private void updateReadingGroupPurchase(JSONObject json) {
        try {
            // Same handling as the reader section, applied to the readingGroup section.
            JSONObject readingGroup = json.getJSONObject("readingGroup");
            Iterator<String> iter = readingGroup.keys();
            while (iter.hasNext()) {
                String bookIdStr = iter.next();
                boolean purchase = (Boolean) readingGroup.get(bookIdStr);
                BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookIdStr));
                if (book != null) {
                    book.isPurchased = String.valueOf(purchase);
                    DBAdapter.getInstance().updateBook(book);
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
        }
    }

    private void applyPurchaseData(JSONObject data) {
        try {
            // Each update catches its own errors, so one failing section does not stop the others,
            // and the reload is marked after all three.
            updateReaderPurchase(data);
            updateTingPurchase(data);
            updateReadingGroupPurchase(data);
            // 标记需要刷新
            BookshelfSyncManager.getInstance().markNeedReload();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void requestPurchaseInfo(String url, byte[] postData) {
        JsonRequest<JSONObject> request = new JsonRequest<JSONObject>() {
            @Override
            public JSONObject parseData(String response) throws JSONException {
                // Parses the whole response body as one JSON object.
                return new JSONObject(response);
            }
        };
        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {
            @Override
            public JsonResponse handleResponse(JsonResponse<JSONObject> response) {
                // Purchase data is applied here, before the base handling, so the empty onSuccess
                // and onFail add nothing further.
                applyPurchaseData(response.data);
                return super.handleResponse(response);
            }

            @Override
            public void onFail(int responseCode, String responseData) {
            }

            @Override
            public void onSuccess(JsonResponse<JSONObject> response) {

            }
        };
        request.setCallback(callback);
        request.post(url, postData);
    }

    public void syncPurchaseState() {
        String purchaseParams = buildPurchaseParams();
        // An empty body means no local book has an id, so no request is made.
        if (TextUtils.isEmpty(purchaseParams)) return;
        try {
            String url = URL.appendURLParam(URL.URL_BOOK_PURCHASE);
            // The body is the UTF-8 bytes of the form string; any encoding or request setup error
            // is printed and this sync is dropped.
            requestPurchaseInfo(url, purchaseParams.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIncludeTingBooks(boolean includeTingBooks) {
        // buildPurchaseParams reads this value, so a change takes effect on the next sync.
        this.includeTingBooks = includeTingBooks;
    }

}
