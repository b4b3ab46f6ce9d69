/*
 * Posted by MoveBooksRunnable after moving books out to the shelf; passes the moved count and the
 * move's callback to showFolderBadge.
 */
package com.torbedor.iReader.bookshelf.ui;

public class ClassMoveDoneRunnable implements Runnable {

    public final MoveBooksRunnable outer;
    public final int count;

    public ClassMoveDoneRunnable(MoveBooksRunnable outer, int count) {
        this.outer = outer;
        this.count = count;
    }

    @Override
    public void run() {
        outer.bookView.showFolderBadge(count, outer.callback);
    }
}
