/*
 * On cancel of the progress dialog, runs the base cancel handling and then finishes the host
 * unless a book is already open in it.
 */
package app.reader.browser

import app.download.fee.ChapterDownloadDispatcher
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment

public class DialogCancelFinisher(private val host: BookBrowserFragment) : ChapterDownloadDispatcher.ProgressCancelListener() {

    override fun onCancel(param: Any?) {
        super.onCancel(param)
        if (!host.isBookOpened()) {
            host.finish()
        }
    }
}
