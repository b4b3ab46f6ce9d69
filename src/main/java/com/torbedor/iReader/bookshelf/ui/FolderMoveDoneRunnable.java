/*
 * Posted by MoveBooksRunnable after moving books into a named folder; passes the moved count and
 * the move's callback to showFolderBadge.
 */
package com.torbedor.iReader.bookshelf.ui;

public class FolderMoveDoneRunnable implements Runnable {

    public final MoveBooksRunnable outer;
    public final int count;

    public FolderMoveDoneRunnable(MoveBooksRunnable outer, int count) {
        this.outer = outer;
        this.count = count;
    }

    @Override
    public void run() {
        outer.bookView.showFolderBadge(count, outer.callback);
    }
}
