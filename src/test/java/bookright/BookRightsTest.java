package bookright;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A whole book counts as bought only when the cloud shelf recorded it so in the book list. */
@RunWith(RobolectricTestRunner.class)
public class BookRightsTest {

    private static void shelve(int bookId, String purchased) {
        BookItem item = new BookItem("/sdcard/books/" + bookId + ".epub");
        item.mBookID = bookId;
        DBAdapter.getInstance().insertBook(item);
        SQLiteStatement st = DBAdapter.getInstance().compileStatement("UPDATE booklist SET is_purchased = ? WHERE bookid = ?");
        st.bindString(1, purchased);
        st.bindLong(2, bookId);
        st.executeUpdateDelete();
    }

    @Test
    public void onlyABookRecordedAsPurchasedIsBought() {
        shelve(9001, "true");
        shelve(9002, "false");
        assertTrue(BookRights.hasBought(9001));
        assertFalse(BookRights.hasBought(9002));
        assertFalse(BookRights.hasBought(9003));
    }
}
