package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.FrameLayout;

import app.misc.ReadRecordStore;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf rebuilt from the book list, its folders as the move-to-folder grid shows them, and the read record. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRebuildTest {

    static long book(String name, String cls, int type, long readTime) {
        BookItem b = new BookItem("/books/" + name + ".txt");
        b.mName = name;
        b.mClass = cls;
        b.mType = type;
        b.mReadTime = readTime;
        return DBAdapter.getInstance().insertBook(b);
    }

    /** The item's shelf rows as "type,order,order in folder,class;". */
    static String rows(long id) {
        Cursor c = DBAdapter.getInstance().rawQuery("SELECT shelfItemType, shelfItemOrder, shelfItemOrderInFolder, shelfItemClass FROM shelfitem WHERE shelfItemId = ?",
                new String[] { String.valueOf(id) });
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getInt(0)).append(',').append(c.getInt(1)).append(',').append(c.getInt(2)).append(',').append(c.getString(3)).append(';');
        }
        c.close();
        return sb.toString();
    }

    /**
     * Loose books take shelf places in reading order (latest first), a type-13 book the fixed
     * place, a class one folder row at the next place and its books places in it.
     */
    @Test
    public void rebuildPutsEachClassInAFolder() {
        ActivityBookShelf shelf = StartExample.startApp();
        DBAdapter db = DBAdapter.getInstance();
        db.clearBookShelfTable();
        long a = book("a", null, 1, 400);
        long b = book("b", "sf", 1, 300);
        long c = book("c", "sf", 1, 200);
        long d = book("d", "书架", 13, 100);
        db.execSQL("DELETE FROM shelfitem");

        new ShelfDbMigrator().rebuildShelfItems();

        assertEquals("1,1000001,-1,书架;", rows(a));
        assertEquals("3,-1,1000000,sf;", rows(b));
        assertEquals("3,-1,1000001,sf;", rows(c));
        assertEquals("5,100000000,-1,书架;", rows(d));
        Cursor folders = db.rawQuery("SELECT * FROM shelfitem WHERE shelfItemType = ?", new String[] { "2" });
        assertEquals(1, folders.getCount());

        // the move-to-folder grid: first the books outside folders, then the folder with its two books
        BookFolderAdapter adapter = new BookFolderAdapter(shelf, null, folders, true);
        FrameLayout parent = new FrameLayout(shelf);
        assertEquals(2, adapter.getCount());
        BookImageView loose = (BookImageView) adapter.getView(0, null, parent);
        assertEquals(1, loose.bookCount);
        BookImageView folder = (BookImageView) adapter.getView(1, null, parent);
        assertEquals("sf", folder.title);
        assertEquals(2, folder.bookCount);
        assertEquals("b", folder.getHolder(0).mBookName);
        folders.close();
    }

    /** The read record keeps the last ten ids it saved, for the signed-in user. */
    @Test
    public void readRecordKeepsTheLastTen() {
        StartExample.startApp();
        ReadRecordStore store = new ReadRecordStore();
        for (int id = 1; id <= 12; id++) {
            store.add(id);
        }
        store.save();
        ReadRecordStore again = new ReadRecordStore();
        assertFalse(again.contains(2));
        assertTrue(again.contains(3) && again.contains(12));
        assertEquals(10, again.records.size());
    }
}
