/*
 * Links bookshelf actions to the download, sync and HTTP layers. observeBook queues and starts a
 * download for a book. removeBook removes a book through the sync manager when it has a sync id,
 * and otherwise asks the user before deleting it locally. requestRetainInfo sends an HTTP request,
 * and the call passed to it is kept in one cancellation set so releaseRetain can cancel every
 * tracked call at once.
 */
package app.bookshelf.sync;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.http.BookListCallback;
import app.http.CancellableCall;
import app.http.CancellationSet;
import app.http.HttpRequest2;

import java.util.Map;

import app.remote.RemoteBookHelper;

import alrebex.CloudSyncDownloadTask;

import download.DownloadManager;

import app.booksync.BookSyncManager;

public class BookShelfController {

    /**
     * Holds each non-null call passed to requestRetainInfo until releaseRetain cancels them all
     * together.
     */
    public final CancellationSet retainService = new CancellationSet();

    public void releaseRetain() {
        retainService.cancelAll();
    }


    public void observeBook(BookHolder book) {
        // The task is added to the shared download manager first, and then the download is started
        // using the same book path.
        CloudSyncDownloadTask task = new CloudSyncDownloadTask(book);
        DownloadManager.getInstance().addTask(task);
        DownloadManager.getInstance().startDownload(book.getBookPath());
    }

    public void removeBook(final BookHolder bookHolder) {
        final String id = BookSyncManager.getInstance().findBookId(bookHolder);
        // A non-empty sync id means the sync manager knows the book and removes it itself. A null
        // or empty id shows a confirmation dialog instead.
        if (!TextUtils.isEmpty(id)) {
            BookSyncManager.getInstance().removeBook(id);
        } else {
            String title = APP.getString(R.string.remove_book);
            String message = APP.getString(R.string.bookshelf_sync_unfound_book);
            APP.showDialog(title,
                    message,
                    R.array.alert_btn_d,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int eventId, Object data) {
                            // Only the right button deletes the book: the remote helper for the
                            // path is released, the database entry is deleted, and then an empty
                            // message with a fixed id is sent. Any other button leaves the book
                            // untouched.
                            if (eventId == APP.EVENT_BUTTON_RIGHT) {
                                RemoteBookHelper.release(bookHolder.getBookPath());
                                DBAdapter.getInstance().deleteBook(bookHolder.getBookPath());
                                APP.sendEmptyMessage(920024);
                            }
                        }
                    }, null);
        }
    }

    public void requestRetainInfo(@Nullable CancellableCall prev, @Nullable BookListCallback callback) {
        Map<String, String> params = HttpRequest2.newParams();
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder();
        builder.url(URL.URL_RETAIN_INFO)
                .params(params)
                .build()
                .enqueue(prev, callback);
        // The same prev call goes to enqueue and is then tracked, so releaseRetain can cancel it.
        // A null prev is not tracked here.
        if (prev != null) {
            retainService.add(prev);
        }
    }
}
