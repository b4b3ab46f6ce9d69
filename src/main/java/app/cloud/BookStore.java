package app.cloud;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

import java.util.ArrayList;
import java.util.List;

import bookdata.BookInfo2;
import bookdata.PagedListCallback;

/** The shelf's store books (those with a store id, audio books aside), most recently read first, by pages from 1. */
public final class BookStore {
    public static final int PAGE_SIZE = 20;
    private static final BookStore instance = new BookStore();

    public static BookStore getInstance() {
        return instance;
    }

    public void loadBooks(PagedListCallback<BookInfo2> callback, int page) {
        List<BookInfo2> all = new ArrayList<>();
        try (Cursor c = DBAdapter.getInstance().queryBooks("type != 26 and bookid != 0", "readlasttime desc")) {
            while (c.moveToNext()) {
                BookInfo2 b = new BookInfo2();
                b.bookId = c.getString(c.getColumnIndex("bookid"));
                b.name = c.getString(c.getColumnIndex("name"));
                b.author = c.getString(c.getColumnIndex("author"));
                all.add(b);
            }
        } catch (RuntimeException e) {
            callback.onError(String.valueOf(e.getMessage()));
            return;
        }
        int start = Math.max(0, (page - 1) * PAGE_SIZE);
        List<BookInfo2> data = start >= all.size() ? new ArrayList<BookInfo2>()
                : new ArrayList<>(all.subList(start, Math.min(all.size(), start + PAGE_SIZE)));
        callback.onResult(all.size(), data, start, PAGE_SIZE);
    }
}
