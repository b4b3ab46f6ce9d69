package host;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

/**
 * What the reading page gives its parts besides ReaderHost: its presenter, the open book's id,
 * number and files, and its state.
 */
public interface TokenHost {
    boolean isLayoutCoreReady();

    void setPresenter2(BookBrowserPresenter presenter);

    void onNightChanged();

    BookBrowserPresenter getBrowserPresenter();

    String getBookIdString();

    int getBookNumber();

    String getBookFilePath();

    String getFilePath();

    boolean isFooterAllowed();

    String getChapterName();

    int getViewWidth();

    int getViewHeight();

    String getBookPathOverride();

    ReadMenu_Bar getReadMenuBar();

    boolean isSpecialBook();

    boolean isLocalBook();

    boolean isNewBook();

    boolean isGuideShowing();

    boolean isDownloading();

    int[] getScreenPadding();

    int getLastChapterIndex2();

    boolean isBookEnd();

    app.reader.chapend.ChapterFooterAdManager getFooterAdManager();
}
