package base;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import book.Book;

/**
 * The reading page's presenter as its parts reach it: the core, the book and the presenter.
 */
public interface IBookBrowserPresenter {
    LayoutCore getLayoutCore();

    BookBrowserPresenter getBookBrowserPresenter();

    boolean hasLayoutCore();

    String getCurrentBookId();

    Book getBook();
}
