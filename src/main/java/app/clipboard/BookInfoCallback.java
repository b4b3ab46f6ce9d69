/*
 * Parses the JSON reply to the book-detail request started by ClipboardBookHelper.fetchBookInfo.
 * When the reply describes a book that is not a magazine, it posts a ShowDialogTask to the main
 * handler so the dialog is built on the main thread. The callback holds the helper, the requested
 * book id and the context, and the task later passes all three on to the helper's show method. No
 * dialog is shown when the event is not a string event, the data is empty, the code is non-zero,
 * body or bookInfo is missing, or parsing throws. A parse error is only logged.
 */
package app.clipboard;

import android.content.Context;
import android.text.TextUtils;

import app.http.HttpEvent;
import app.http.HttpEventListener;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookInfoCallback implements HttpEventListener {
    public final ClipboardBookHelper clipboardBookHelper;
    public final String bookId;
    public final Context context;

    public BookInfoCallback(ClipboardBookHelper clipboardBookHelper, String bookId, Context context) {
        this.clipboardBookHelper = clipboardBookHelper;
        this.bookId = bookId;
        this.context = context;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int what, Object object) {
        if (what == HttpEvent.EVENT_STRING) {
            String data = (String) object;
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject rootObj = new JSONObject(data);
                // optInt yields 0 when "code" is missing, so a reply without a code is treated as
                // success.
                int code = rootObj.optInt("code");
                if (code != 0) {
                    return;
                }
                JSONObject bodyObj = rootObj.optJSONObject("body");
                if (bodyObj != null) {
                    ClipboardBookHelper.BookInfo2 bookInfo = new ClipboardBookHelper.BookInfo2();
                    // The id comes from the request, not the reply, so reports use the id that was
                    // asked for.
                    bookInfo.bookId = this.bookId;
                    JSONObject bookInfoObj = bodyObj.optJSONObject("bookInfo");
                    if (bookInfoObj != null) {
                        bookInfo.bookName = bookInfoObj.optString("bookName");
                        bookInfo.author = bookInfoObj.optString("author");
                        bookInfo.desc = bookInfoObj.optString("desc");
                        bookInfo.picUrl = bookInfoObj.optString("picUrl");
                        bookInfo.wordCount = bookInfoObj.optString("wordCount");
                        // A missing magazineId reads as 0 and counts as a book; any non-zero id
                        // marks a magazine and ends handling before a task is posted.
                        int magazineId = bookInfoObj.optInt("magazineId");
                        bookInfo.isMagazine = magazineId != 0;
                        if (bookInfo.isMagazine) {
                            return;
                        }
                        JSONObject attributeObj = bookInfoObj.optJSONObject("attribute");
                        if (attributeObj != null) {
                            bookInfo.score = attributeObj.optString("star");
                        }
                    }
                    // Only the first button entry is used; when the read button is pressed, its
                    // encStr takes priority over cmd.
                    JSONArray buttonArray = bodyObj.optJSONArray("buttonInfo");
                    if (buttonArray != null && buttonArray.length() >= 1) {
                        JSONObject buttonObj = buttonArray.optJSONObject(0);
                        if (buttonObj != null) {
                            bookInfo.encStr = buttonObj.optString("encStr");
                            bookInfo.cmd = buttonObj.optString("cmd");
                        }
                    }
                    // Button data alone is not enough: without bookInfo, no dialog is shown.
                    if (bookInfoObj != null) {
                        ShowDialogTask task = new ShowDialogTask(this, bookInfo);
                        IreaderApplication.getInstance().getMainHandler().post(task);
                    }
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }
}
