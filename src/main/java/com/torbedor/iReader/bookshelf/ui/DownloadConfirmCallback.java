/*
 * Receives the answer from the mobile-traffic dialog and starts the book's download only for
 * button index 1; any other index leaves it unstarted.
 */
package com.torbedor.iReader.bookshelf.ui;

import callback.DownloadSelectCallback;

import download.DownloadManager;

public class DownloadConfirmCallback implements DownloadSelectCallback {

    public final DownloadBookRunnable outer;

    public DownloadConfirmCallback(DownloadBookRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onSelect(int btnSelectIndex) {
        if (btnSelectIndex == 1) {
            DownloadManager.getInstance().startDownload(outer.bookId);
        }
    }
}
