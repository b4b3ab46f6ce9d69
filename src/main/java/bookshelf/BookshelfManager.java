package bookshelf;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

import java.util.ArrayList;
import java.util.List;

/** The store ids of the books on the shelf. */
public class BookshelfManager {
    private static final BookshelfManager INSTANCE = new BookshelfManager();

    public static BookshelfManager getInstance() {
        return INSTANCE;
    }

    public List<Integer> getBookIds() {
        List<Integer> ids = new ArrayList<>();
        Cursor c = DBAdapter.getInstance().queryBooks("bookid > 0", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(c.getColumnIndex("bookid")));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}
