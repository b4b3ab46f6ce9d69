/*
 * On cancel, runs the base handling and then finishes the host if no book has been opened, leaving
 * an open book's screen in place.
 */
package app.reader.browser

import app.download.fee.ChapterDownloadDispatcher
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment

public class DialogCancelNotifier(private val host: BookBrowserFragment) : ChapterDownloadDispatcher.ProgressCancelListener() {

    override fun onCancel(param: Any) {
        super.onCancel(param)
        if (!host.isBookOpened()) {
            host.finish()
        }
    }
}
