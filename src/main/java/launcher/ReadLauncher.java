package launcher;

import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.activity.ToufangRecommendActivity;

import reader.BookOpener;

/** Opens a store book to read by its id. */
public class ReadLauncher {

    /**
     * A shelf book with its file opens at chapterId (its last position when empty); any other is
     * downloaded by ToufangRecommendActivity, which opens it.
     */
    public static void open(String bookId, String chapterId, boolean startShelf) {
        BookItem book = DBAdapter.getInstance().queryBookByBookId(bookId);
        if (book == null || !FILE.isExist(book.mFile)) {
            Intent intent = new Intent(APP.getAppContext(), ToufangRecommendActivity.class);
            intent.putExtra("bid", bookId);
            APP.startActivity(intent);
        } else if (TextUtils.isEmpty(chapterId)) {
            BookOpener.open(book, startShelf);
        } else {
            BookOpener.openBook(book.mFile, book.mBookID, Integer.parseInt(chapterId), false, startShelf);
        }
    }
}
