/*
 * Runs on the main handler after BookInfoCallback has parsed a book. It shows the clipboard dialog
 * only when the current activity is the bookshelf and its top cover fragment is the main tab;
 * otherwise the book is dropped with no retry. It reuses the helper and context stored in the
 * callback.
 */
package app.clipboard;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

public class ShowDialogTask implements Runnable {
    public final BookInfoCallback bookInfoCallback;
    public final ClipboardBookHelper.BookInfo2 bookInfo;

    public ShowDialogTask(BookInfoCallback bookInfoCallback, ClipboardBookHelper.BookInfo2 bookInfo) {
        this.bookInfoCallback = bookInfoCallback;
        this.bookInfo = bookInfo;
    }

    @Override
    public void run() {
        if (PluginRely.getCurrActivity() instanceof ActivityBookShelf&& ((ActivityBookShelf)
                PluginRely.getCurrActivity()).getCoverFragmentManager() != null&& ((ActivityBookShelf)
                PluginRely.getCurrActivity()).getCoverFragmentManager().getTopFragment() instanceof MainTabFragment) {
            ClipboardBookHelper.show(this.bookInfoCallback.clipboardBookHelper,
                    this.bookInfoCallback.context, this.bookInfo);
        }
    }
}
