/*
 * Refreshes the fragment presenter's state when a Callback reply bundle carries the
 * checkUserAndBookStatus_Success transact command. Every other reply is ignored.
 */
package app.reader.browser

import android.os.Bundle
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.module.idriver.Callback

class BookStatusCallback(
    private val fragment: BookBrowserFragment,
) : Callback {
    override fun onReply(bundle: Bundle?, vararg obj: Any?) {
        if (bundle == null) {
            return
        }

        val command = bundle.getString("transact_command")
        if ("checkUserAndBookStatus_Success" == command) {
            // The presenter must exist and have its view attached, so a reply that arrives after
            // detaching does nothing.
            if (fragment.presenter != null && fragment.presenter.isViewAttached) {
                fragment.presenter.refreshState()
            }
        }
    }
}
