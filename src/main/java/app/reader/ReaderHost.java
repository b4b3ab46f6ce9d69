/*
 * Lets reader parts query their host for layout core, presenter, read readiness and the current
 * book. The book and its path may be null.
 */
package app.reader;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import book.Book;

public interface ReaderHost {

    @NotNull
    LayoutCore getLayoutCore();

    @NotNull
    BookBrowserPresenter getPresenter();

    boolean isReadyToRead();

    @Nullable
    Book getBookInfo();

    @Nullable
    String getBookPath();
}
