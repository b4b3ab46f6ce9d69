package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookHolder;

import app.bookshelf.BookShelfManager;

/**
 * Counts the shelf books with new chapters, then shows the count in the shelf footer
 * (UpdateTipRunnable) on the main thread.
 */
public class UpdateCheckRunnable implements Runnable {

    public final BookShelfFragment fragment;
    public int count;

    public UpdateCheckRunnable(BookShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int n = 0;
        for (BookHolder holder : BookShelfManager.getInstance().copyBookMap().values()) {
            if (holder.mNewChapter) {
                n++;
            }
        }
        count = n;
        APP.getCurrHandler().post(new UpdateTipRunnable(this));
    }
}
