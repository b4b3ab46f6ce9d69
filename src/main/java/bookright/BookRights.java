package bookright;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * What the user owns of a book, as the cloud shelf recorded it in the book list.
 */
public class BookRights {

    /** The whole book is bought: its book-list row says is_purchased "true". */
    public static boolean hasBought(int bookId) {
        if (bookId <= 0) {
            return false;
        }
        try (Cursor c = DBAdapter.getInstance().rawQuery("SELECT is_purchased FROM booklist WHERE bookid = ?",
                new String[]{String.valueOf(bookId)})) {
            while (c.moveToNext()) {
                if (Boolean.parseBoolean(c.getString(0))) {
                    return true;
                }
            }
        }
        return false;
    }
}
