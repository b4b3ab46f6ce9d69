package idea.ui2;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import book.Book;

/**
 * The open book's bookmarks between the reader and elsewhere (the catalogue's bookmark page, the
 * cloud): sync sends them when they changed since the last sync, resume shows the current ones on
 * the page.
 */
public class BookmarkManager {
    private final BookBrowserFragment fragment;
    private Set<Long> synced;

    public BookmarkManager(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    private ArrayList<BookMark> marks() {
        Book book = fragment.getBookInfo();
        return book == null ? null : book.getBookMarks();
    }

    private static Set<Long> idsOf(ArrayList<BookMark> marks) {
        Set<Long> ids = new HashSet<>();
        for (BookMark mark : marks) {
            ids.add(mark.mID);
        }
        return ids;
    }

    /** The bookmarks differ from those last synced (or were never synced). */
    public boolean getPendingSync() {
        ArrayList<BookMark> marks = marks();
        return marks != null && (synced == null || !synced.equals(idsOf(marks)));
    }

    public void sync() {
        ArrayList<BookMark> marks = marks();
        if (marks != null) {
            fragment.syncBookMarks(marks);
            synced = idsOf(marks);
        }
    }

    /** Back in the reader: the page's bookmark flags follow the book's bookmarks. */
    public void resume() {
        ArrayList<BookMark> marks = marks();
        if (marks != null && fragment.getBrowserPresenter().getHighLighter() != null) {
            fragment.getBrowserPresenter().getHighLighter().setBookMarks(marks);
        }
    }
}
