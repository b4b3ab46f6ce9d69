/*
 * Downloads a cloud-synced book by requesting its catalog JSON and passing the reply's command to
 * CloudSyncManager, rather than streaming file bytes itself. The constructor builds a
 * DownloadInfo2 for the holder's book path with status 2. start() sets status 1, sends the
 * request, and on a string reply tags the command and its bookCatalog with the sync flag and the
 * book path before processing them. A network error fails the task, and a reply that cannot be
 * parsed or processed also offers to remove the book. Both finish() and pause() post runNextTask
 * to the main handler so the download queue keeps moving.
 */
package alrebex;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import download.DownloadManager;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.webdownload.CloudSyncManager;

import org.json.JSONObject;

/**
 * 下载云书籍的task
 */
public class CloudSyncDownloadTask extends DownloadTask {

    public BookHolder bookHolder;
    public String downloadUrl;

    /**
     * Key under which the holder's book path is placed in the JSON handed to CloudSyncManager; it
     * is set on the command and, when present, on its bookCatalog.
     */
    public static final String KEY_CLOUD_BOOK_PATH_TMP = "alreBexPathTmp";

    public CloudSyncDownloadTask(BookHolder holder) {
        super();
        bookHolder = holder;
        mIsDownloadSyncBook = true;
        // The book id is concatenated directly onto the base download URL before the common
        // parameters are appended.
        downloadUrl = URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD_BOOK + bookHolder.mBookId);

        // With resumable and useTempFile both false, DownloadInfo2 sets tempPath to the book path
        // itself and calls FILE.delete on that path while it is being constructed.
        mDownloadInfo = new DownloadInfo2(holder.getBookPath(), downloadUrl, 0, false, false);
        // Set after construction, so it replaces the status 0 that DownloadInfo2 assigns; start()
        // later changes it to 1.
        mDownloadInfo.status = 2;
    }

    @Override
    public void start() {
        mDownloadInfo.status = 1;
        mHttpRequest = new HttpRequest();
        mHttpRequest.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgType, Object result) {
                switch (msgType) {
                    case HttpEvent.EVENT_ERROR:
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        onDownloadFail();
                        break;
                    case HttpEvent.EVENT_STRING:
                        try {
                            if (result != null) {
                                // The reply must contain command.Data, or getJSONObject throws and
                                // the catch branch below runs. bookCatalog is optional and is
                                // tagged only when present.
                                JSONObject json = new JSONObject((String) result);
                                JSONObject command = json.getJSONObject("command");
                                JSONObject body = command.getJSONObject("Data");
                                JSONObject bookJson = body.optJSONObject("bookCatalog");
                                if (bookJson != null) {
                                    bookJson.put("isCloudSync", true);
                                    bookJson.put("curCoverPath", bookHolder.mCoverPath);
                                    bookJson.put(KEY_CLOUD_BOOK_PATH_TMP, bookHolder.getBookPath());
                                }
                                command.put("isCloudSync", true);
                                command.put(KEY_CLOUD_BOOK_PATH_TMP, bookHolder.getBookPath());
                                // The command carries the sync flag and the book path, even when
                                // it has no bookCatalog.
                                CloudSyncManager.INSTANCE.processCommand(command, false, false, true);
                            }
                        } catch (Exception e) {
                            LOG.e(e);
                            // Any exception from parsing or processing opens a dialog; only the
                            // right button deletes the book's database record and sends message
                            // 124.
                            APP.showDialog(APP.getString(R.string.remove_book),
                                    APP.getString(R.string.bookshelf_sync_unfound_book),
                                    R.array.alert_btn_d, new IDefaultFooterListener() {
                                        @Override
                                        public void onEvent(int key, Object msg) {
                                            switch (key) {
                                                case APP.EVENT_BUTTON_RIGHT:
                                                    DBAdapter.getInstance().deleteBook(bookHolder.getBookPath());
                                                    APP.sendEmptyMessage(124);
                                                    break;
                                            }
                                        }
                                    }, null);
                            // The task fails whichever button is chosen, and even if the dialog is
                            // never answered.
                            onDownloadFail();
                        }
                        break;

                }
            }
        });
        mHttpRequest.getUrlString(downloadUrl);
    }

    @Override
    public void reStart() {
        // Reuses the request object and listener that start() created, so it must only be called
        // after start().
        mHttpRequest.getUrlString(downloadUrl);
    }

    @Override
    public void setDownloadStatus(int status) {
        if (mDownloadInfo != null) {
            mDownloadInfo.status = status;
        }
    }

    @Override
    public void finish() {
        // The saved path identifies this task to the manager. The book's database row is then
        // looked up by the holder's mID, and its mDownStatus is reset to 0.
        DownloadManager.getInstance().finishTask(mDownloadInfo.savePath);
        BookItem book = DBAdapter.getInstance().queryBook(bookHolder.mID);
        if (book != null) {
            book.mDownStatus = 0;
            DBAdapter.getInstance().updateBook(book);
        }
        // runNextTask is posted rather than called directly, so it runs on the main thread after
        // finish returns.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().runNextTask();
            }
        });
    }

    @Override
    public void onDownloadFail() {
        // pause() already schedules the next task; messages 124 and 120 then carry the saved path
        // to listeners.
        pause();
        APP.sendMessage(124, mDownloadInfo.savePath);
        APP.sendMessage(120, mDownloadInfo.savePath);
    }

    @Override
    public void pause() {
        super.pause();
        // Queuing the next task here means a paused or failed sync task never holds up the
        // download queue.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().runNextTask();
            }
        });
    }

    public static BookHolder getBookHolder(CloudSyncDownloadTask task) {
        return task.bookHolder;
    }
}
