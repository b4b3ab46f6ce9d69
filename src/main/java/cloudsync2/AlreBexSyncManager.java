/*
 * Downloads cloud-synced local books one at a time on a lowest-priority handler thread.
 * addCloudBooks fills the pendingBooks queue and sends MSG_SYNC_NEXT; downloadNextPending passes
 * the head book through downloadLocalBookIfMissing and requestBookDownload for a signed URL, and
 * startDownloadTask hands that to DownloadManager. In the queue path, each finished, failed or
 * skipped book sends MSG_SYNC_NEXT again, so the queue advances one book per step. requestDownload
 * handles a single book through activeBooks and MSG_DOWNLOAD_BEGIN, which checks the network
 * first. activeBooks is locked on itself; pendingBooks has no lock and is changed mostly through
 * handler messages and posts.
 */
package cloudsync2;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import bookshelf.BookShelfCloudFetcher;
import downloadcallback.DownloadCompleteListener;
import downloadcallback.DownloadResultListener;
import callback.DownloadSelectCallback;
import alrebex.DownloadTask;
import cloudsync.BookshelfCloudSync;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import downloadresult.DownloadUrlResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import account.login.LoginEntrySource;
import account.login.LoginHelper;
import bookdownload.BookDownloadTask;
import download.DownloadManager;

public class AlreBexSyncManager {
    /**
     * Makes the handler look at the head of pendingBooks; the paths that finish or drop a queued
     * book send it again after 100 ms.
     */
    public static final int MSG_SYNC_NEXT = 1;
    /**
     * Carries a localBookId in its data bundle; requestDownload sends it to start a single book.
     */
    public static final int MSG_DOWNLOAD_BEGIN = 2;
    public static AlreBexSyncManager instance;
    public final Handler handler;

    /**
     * Books asked for one by one through requestDownload; locked on itself because requestDownload
     * may add from any thread while the handler reads it.
     */
    public final List<BookHolder> activeBooks = new ArrayList<>();
    /**
     * Bulk queue, created lazily by addPendingBooks and processed head first by
     * downloadNextPending. A book whose download was requested stays at the head until its
     * completion callback removes it.
     */
    public List<BookHolder> pendingBooks;

    public final BookShelfCloudFetcher downloader = new BookShelfCloudFetcher();

    public AlreBexSyncManager() {
        // downloadThread is a field initializer, so it already exists when this constructor body
        // runs, even though it is declared further down.
        downloadThread.start();

        // HandlerThread.getLooper waits until the started thread has prepared its looper, so every
        // message below is handled on the download thread.
        handler = new Handler(downloadThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                LOG.D("CLOUD_SYNC",
                        "消息： " + msg.what + " " + " 线程： " + Thread.currentThread().getName());
                switch (msg.what) {
                    case MSG_SYNC_NEXT:
                        downloadNextPending();
                        break;
                    case MSG_DOWNLOAD_BEGIN:
                        // Only the first active book with the id that is also marked cloud-synced
                        // is handled; removeActiveBook then drops every active entry with that id.
                        synchronized (activeBooks) {
                            if (activeBooks.size() > 0) {
                                // The default keeps id non-null when the key is missing, so the
                                // equals call below is safe to make.
                                String id = msg.getData().getString("localBookId", "");
                                for (BookHolder activeBook : activeBooks) {
                                    if (id.equals(activeBook.mLocalBookId) && activeBook.mIsCloudSynced) {
                                        // Drops the matching pending entry first so the bulk queue
                                        // does not fetch the same book again.
                                        removePendingBookHolder(activeBook);
                                        checkNetworkAndDownload(activeBook);
                                        removeActiveBook(activeBook);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        };
    }


    /**
     * Lazily creates the single instance under the class lock; the first call also starts the
     * download thread through the constructor.
     */
    public static AlreBexSyncManager getInstance() {
        if (instance == null) {
            synchronized (AlreBexSyncManager.class) {
                if (instance == null) {
                    instance = new AlreBexSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes every active entry whose non-empty local id equals the book's; empty ids never
     * match.
     */
    private void removeActiveBook(BookHolder book) {
        synchronized (activeBooks) {
            if (activeBooks.size() <= 0 || book == null) {
                return;
            }
            Iterator<BookHolder> iterator = activeBooks.iterator();
            while (iterator.hasNext()) {
                BookHolder activeBook = iterator.next();
                if (activeBook != null
                        && !TextUtils.isEmpty(book.mLocalBookId)
                        && !TextUtils.isEmpty(activeBook.mLocalBookId)
                ) {
                    if (TextUtils.equals(book.mLocalBookId, activeBook.mLocalBookId)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Same matching as removeActiveBook but on pendingBooks and without a lock; every entry with
     * the book's local id is removed, whatever its mID.
     */
    private void removePendingBookById(BookHolder book) {
        if (pendingBooks == null || pendingBooks.size() <= 0 || book == null) {
            return;
        }
        Iterator<BookHolder> iterator = pendingBooks.iterator();
        while (iterator.hasNext()) {
            BookHolder activeBook = iterator.next();
            if (activeBook != null
                    && !TextUtils.isEmpty(book.mLocalBookId)
                    && !TextUtils.isEmpty(activeBook.mLocalBookId)
            ) {
                if (TextUtils.equals(book.mLocalBookId, activeBook.mLocalBookId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Stricter than removePendingBookById: an entry must share both mID and the local id, and only
     * the first such entry is removed.
     */
    private void removePendingBookHolder(BookHolder book) {
        if (pendingBooks == null || pendingBooks.size() <= 0 || book == null) {
            return;
        }
        Iterator<BookHolder> iterator = pendingBooks.iterator();
        while (iterator.hasNext()) {
            BookHolder activeBook = iterator.next();
            if (activeBook != null
                    && book.mID == activeBook.mID
                    && !TextUtils.isEmpty(book.mLocalBookId)
                    && !TextUtils.isEmpty(activeBook.mLocalBookId)
            ) {
                if (TextUtils.equals(book.mLocalBookId, activeBook.mLocalBookId)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Appends only local books with a non-empty local id that no local book in the queue already
     * holds. With queue ids {a} and incoming books a and b, only b is appended.
     */
    private void addPendingBooks(List<BookHolder> bookHolders) {
        if (bookHolders != null && bookHolders.size() > 0) {
            if (pendingBooks == null) {
                pendingBooks = new ArrayList<>();
            }
            List<String> innerBookIds = new ArrayList<>();
            for (BookHolder pendingBook : pendingBooks) {
                if (pendingBook.isLocalBook()) {
                    innerBookIds.add(pendingBook.mLocalBookId);
                }
            }
            for (BookHolder bookHolder : bookHolders) {
                if (bookHolder.isLocalBook()
                        && !TextUtils.isEmpty(bookHolder.mLocalBookId)
                        && !innerBookIds.contains(bookHolder.mLocalBookId)
                ) {
                    pendingBooks.add(bookHolder);
                }

            }
        }
    }

    /**
     * Does nothing and returns false without both a local id and a file MD5. On an error or an
     * empty URL the book is dropped and the queue moves on. On success the queue moves on only
     * once the download finishes.
     */
    private boolean requestBookDownload(BookHolder book, String serviceToken) {
        if (book != null
                && !TextUtils.isEmpty(book.mLocalBookId)
                && !TextUtils.isEmpty(book.mLocalBookFileMd5)) {
            // On failure the removal and the next message are posted to the handler, so those
            // pendingBooks changes run on its thread.
            downloader.fetchFileDownloadSign(book.mLocalBookId, book.mLocalBookFileMd5,
                    serviceToken, new DownloadResultListener() {
                        @Override
                        public void onFail(int errorCode, String erroMsg) {
                            APP.showToast(book.mBookName + "下载失败，请稍后重试！");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removePendingBookById(book);
                                    handler.sendEmptyMessageDelayed(MSG_SYNC_NEXT, 100);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(DownloadUrlResult result) {
                            if (result != null && !TextUtils.isEmpty(result.signUrl)) {
                                // startDownloadTask runs directly inside this callback, not
                                // through the handler.
                                startDownloadTask(result.signUrl, book);
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removePendingBookById(book);
                                    handler.sendEmptyMessageDelayed(MSG_SYNC_NEXT, 100);
                                }
                            });
                        }
                    });
            // True means only that the URL request was sent, not that the download worked.
            return true;
        }
        return false;
    }

    /**
     * Single-book path: a net type of -1 only shows a toast, 3 downloads right away, and any other
     * value needs mobile traffic to be allowed.
     */
    private void checkNetworkAndDownload(BookHolder book) {
        if (book != null) {
            int netType = PluginRely.getNetType();
            switch (netType) {
                case -1:
                    APP.showToast("当前网络不给力，请稍后重试");
                    break;
                case 3:
                    downloadLocalBookIfMissing(book);
                    break;
                default:
                    // && binds tighter than ||, so this reads: mobile-traffic sync allowed, or
                    // (asking is on and it was allowed once).
                    if (BookshelfCloudSync.isMobileTrafficSyncAllowed()
                            || BookshelfCloudSync.shouldAskMobileTraffic() && BookshelfCloudSync.mobileTrafficAllowedOnce) {
                        downloadLocalBookIfMissing(book);
                    } else {
                        // Without permission a dialog is shown, and only a choice of 1 starts the
                        // download; any other choice does nothing.
                        BookshelfCloudSync.showTrafficSyncDialog(APP.getCurrActivity(), new DownloadSelectCallback() {
                            @Override
                            public void onSelect(int downloadType) {
                                if (downloadType == 1) {
                                    downloadLocalBookIfMissing(book);
                                }
                            }
                        });
                    }
            }
        }
    }

    private void startDownloadTask(String downloadUrl, BookHolder book) {
        if (!TextUtils.isEmpty(downloadUrl) && book != null) {
            // The completion listener moves its work onto the handler, so the MD5 check and the
            // queue changes run on the download thread.
            DownloadTask downloadTask = new BookDownloadTask(downloadUrl, book, new DownloadCompleteListener() {
                @Override
                public void onComplete() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LOG.D("CLOUD_SYNC", "书籍：" + book.mBookName + " 下载完成");
                                if (!TextUtils.isEmpty(book.getBookPath())) {
                                    String path = book.getBookPath();
                                    if (FILE.isExist(path)) {
                                        // Compares the downloaded file's MD5 with
                                        // mLocalBookFileMd5; on a match the book leaves the queue.
                                        String md5 = core.getFileMD5(path);
                                        String bookMd5 = book.mLocalBookFileMd5;
                                        if (TextUtils.equals(md5, bookMd5)) {
                                            removePendingBookById(book);
                                        } else {
                                            // 校验失败则删除（重新下载）
                                            removePendingBookById(book);
                                            FILE.delete(path);
                                            // Removal comes before re-adding because
                                            // addPendingBooks skips ids already queued; the
                                            // reverse order would drop the book instead of moving
                                            // it to the end of the queue.
                                            List<BookHolder> reDownloadBooks = new ArrayList<>();
                                            reDownloadBooks.add(book);
                                            addPendingBooks(reDownloadBooks);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LOG.E("CLOUD_SYNC", book.mBookName + " 下载回调异常：" + e.getMessage());
                            } finally {
                                // Sent in finally so the queue advances after an exception too. If
                                // the path is empty or no file exists, the book is not removed and
                                // the next message looks at it again.
                                handler.sendEmptyMessageDelayed(MSG_SYNC_NEXT, 100);
                            }
                        }
                    });
                }
            });
            downloadTask.mDownloadInfo.status = 2;
            DownloadManager.getInstance().addTask(downloadTask);
            // The download is started by the book's path, the same path the completion check
            // reads.
            DownloadManager.getInstance().startDownload(book.getBookPath());
            // After starting, the task's download info is sent to the app in a bundle under
            // message code 183.
            Message msg = new Message();
            msg.what = 183;
            Bundle bundle = new Bundle();
            bundle.putSerializable("downloadInfo", downloadTask.mDownloadInfo);
            msg.setData(bundle);
            APP.sendMessage(msg);
        }
    }

    /**
     * Runs on each MSG_SYNC_NEXT; while logged out the queue is emptied, so nothing further is
     * fetched.
     */
    public void downloadNextPending() {
        if (!BookshelfCloudSync.isAccountLoggedIn()) {
            if (pendingBooks != null) {
                pendingBooks.clear();
            }
        }
        if (pendingBooks != null && pendingBooks.size() > 0) {
            BookHolder nextToDownload = pendingBooks.get(0);
            if (!nextToDownload.isLocalBook() || !BookshelfCloudSync.isAutoSyncLocalBook()) {
                // this book isn't a local book or the user doesn't allow cloud sync
                removePendingBookById(nextToDownload);
                handler.sendEmptyMessageDelayed(MSG_SYNC_NEXT, 100);
            } else if (!downloadLocalBookIfMissing(nextToDownload)) {
                removePendingBookById(nextToDownload);
                handler.sendEmptyMessageDelayed(MSG_SYNC_NEXT, 100);
            }
        }
    }

    /**
     * Downloads only books that have a database record and are local. The file must also be
     * missing or no bigger than mCloudLocalBookSize. With a size of 1000, a 1000-byte file is
     * fetched again and a 1001-byte file is not. Returns whether a download was asked for.
     */
    public boolean downloadLocalBookIfMissing(BookHolder book) {
        if (book != null) {
            boolean isBookInDataBase = DBAdapter.getInstance().queryBook(book.mBookPath) != null;
            if (isBookInDataBase && book.isLocalBook()) {
                if (!TextUtils.isEmpty(book.mBookPath)) {
                    if (!new File(book.mBookPath).exists()
                            || new File(book.mBookPath).length() <= book.mCloudLocalBookSize
                    ) {
                        return requestBookDownload(book, "1");
                    }
                }
            }
        }
        return false;
    }

    /**
     * 单独添加下载
     */
    public void requestDownload(BookHolder mBookInfo) {
        BookHolder holder = mBookInfo;
        // Only books marked cloud-synced are handled.
        if (holder != null && mBookInfo.mIsCloudSynced) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (activeBooks) {
                        // The book must be in activeBooks before MSG_DOWNLOAD_BEGIN is handled,
                        // since the handler looks it up there by id.
                        activeBooks.add(holder);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DOWNLOAD_BEGIN;
                    Bundle bundle = new Bundle();
                    bundle.putString("localBookId", holder.mLocalBookId);
                    msg.setData(bundle);
                    handler.sendMessageDelayed(msg, 100);
                }
            };
            // Without login the runnable goes to LoginHelper, and only when a current activity
            // exists; otherwise the request is dropped.
            if (!BookshelfCloudSync.isAccountLoggedIn()) {
                if (APP.getCurrActivity() != null) {
                    LoginHelper.requireLoginThen(APP.getCurrActivity(), runnable, 500, 0, true, LoginEntrySource.LocalDownLoad);
                }
            } else {
                runnable.run();
            }
        }
    }

    /**
     * 添加下载，全部
     *
     * @param downloadBooks 待下载书籍
     */
    public void addCloudBooks(List<BookHolder> downloadBooks) {
        if (downloadBooks != null && downloadBooks.size() > 0) {
            // Copied so later changes to the caller's list do not reach the handler thread.
            final List<BookHolder> books = new ArrayList<>(downloadBooks);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addPendingBooks(books);
                }
            });
            // The add is posted with no delay and this message 100 ms later on the same looper, so
            // the queue is filled before downloadNextPending reads it.
            handler.sendEmptyMessageDelayed(MSG_SYNC_NEXT, 100);
        }
    }

    public final HandlerThread downloadThread = new HandlerThread("book_download_thread") {
        @Override
        public void run() {
            // Priority is set inside run, on the new thread itself, before super.run starts the
            // looper.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            super.run();
        }
    };
}
