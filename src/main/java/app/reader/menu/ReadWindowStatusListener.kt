/*
 * Reacts to a read window opening and closing. Opening reports a catalog page view for the book.
 * Closing reloads the annotation panel's notes and resumes download tasks.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.ui.window.ListenerWindowStatus
import app.beldavik.ReadingTracker
import app.download.fee.ChapterDownloadDispatcher
import bookfile.BookFileManager

class ReadWindowStatusListener(
    private val fragment: BookBrowserFragment,
    private val presenter: ReadMenuPresenterImpl
) : ListenerWindowStatus {

    override fun onOpened(id: Int) {
        // Requires a loaded book; the book and its file info are read with non-null assertions.
        val book = fragment.getBookInfo()
        ReadingTracker.reportCatalogPage(book!!.file4Book().mBookID)
    }

    override fun onClosed(id: Int) {
        val panel = presenter.getAnnotationPanel()
        panel!!.reloadNoteList()

        // Special books resume chapter downloads keyed by the id string, falling back to "0" when
        // book or file info is missing. Other books resume book file tasks.
        if (fragment.isSpecialBook()) {
            val str = if (fragment.getBookInfo() != null) {
                if (fragment.getBookInfo()!!.file4Book() != null) {
                    fragment.getBookInfo()!!.file4Book().mBookID.toString()
                } else {
                    "0"
                }
            } else {
                "0"
            }
            ChapterDownloadDispatcher.getInstance().resumeTasks(str, null)
        } else {
            BookFileManager.getInstance().resumeTasks(null)
        }
    }
}
