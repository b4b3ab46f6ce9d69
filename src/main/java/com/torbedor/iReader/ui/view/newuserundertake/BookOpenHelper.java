package com.torbedor.iReader.ui.view.newuserundertake;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import reader.BookOpener;
import router.PluginRouter;

public class BookOpenHelper {

    /** A book on the shelf with its file opens in the reader; any other opens its detail page. */
    public static void openBook(String bookId, BaseFragment fragment, boolean startShelf) {
        BookItem book = DBAdapter.getInstance().queryBookByBookId(bookId);
        if (book != null && FILE.isExist(book.mFile)) {
            BookOpener.open(book, startShelf);
        } else if (fragment != null && fragment.getActivity() != null) {
            PluginRouter.openUrl(fragment.getActivity(), URL.URL_BOOK_ONLINE_DETAIL0 + bookId, null);
        }
    }
}
