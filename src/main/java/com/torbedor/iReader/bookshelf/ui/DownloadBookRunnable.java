/*
 * Starts downloading one book through its existing download task. With no network it shows a toast
 * and stops, and an empty id or a missing task stops it silently. Only a task in status 2 on a
 * network type other than 3 is gated by the mobile-traffic settings, which either start the
 * download or open a dialog whose answer goes to DownloadConfirmCallback.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import cloudsync.BookshelfCloudSync;

import alrebex.DownloadTask;

import download.DownloadManager;

/**
 * Runnable that starts a book download.
 */
public class DownloadBookRunnable implements Runnable {

    public final BookShelfFragment fragment;
    public final String bookId;

    public DownloadBookRunnable(BookShelfFragment fragment, String bookId) {
        this.fragment = fragment;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        int netType = PluginRely.getNetType();
        // Type -1 is handled as no connection: the user gets a toast and nothing starts, even
        // before the id is checked.
        if (netType == -1) {
            APP.showToast("当前网络不给力，请稍后重试");
            return;
        }
        if (TextUtils.isEmpty(bookId)) return;

        final DownloadTask downloadTask = DownloadManager.getInstance().getDownloadTask(bookId);
        if (downloadTask == null) return;

        if (downloadTask.mDownloadInfo.status == 2) {
            if (netType == 3) {
                DownloadManager.getInstance().startDownload(bookId);
            } else {
                // Check if mobile traffic sync is allowed
                if (BookshelfCloudSync.isMobileTrafficSyncAllowed()
                        || (BookshelfCloudSync.shouldAskMobileTraffic()
                                && BookshelfCloudSync.mobileTrafficAllowedOnce)) {
                    DownloadManager.getInstance().startDownload(bookId);
                } else {
                    BookshelfCloudSync.showTrafficSyncDialog(
                            APP.getCurrActivity(),
                            new DownloadConfirmCallback(this));
                }
            }
        } else {
            DownloadManager.getInstance().startDownload(bookId);
        }
    }
}
