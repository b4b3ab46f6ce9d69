/*
 * On any charge-task finish, successful or not, hides the global progress dialog and calls
 * onBookReady if the book has not been opened yet.
 */
package app.reader.browser

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.app.APP
import task.ChargeResult
import task.TaskObserver

public class DataLoadObserver(private val host: BookBrowserFragment) : TaskObserver {
    override fun onTaskFinished(observable: ChargeResult, isSuc: Boolean, tag: Any) {
        APP.hideProgressDialog()
        if (!host.isBookOpened()) {
            host.onBookReady()
        }
    }
}
