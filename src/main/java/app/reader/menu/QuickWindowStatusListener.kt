/*
 * When the quick-search window closes, search highlighting is cleared and the current page is
 * redrawn. Other window ids are ignored, and opening does nothing.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.ui.window.ListenerWindowStatus
import com.torbedor.iReader.ui.window.WindowReadQuick

class QuickWindowStatusListener(private val quick: WindowReadQuick, private val fragment: BookBrowserFragment) : ListenerWindowStatus {

    override fun onClosed(windowId: Int) {
        if(quick.id == windowId) {
            fragment.layoutCore.exitSearchHighlight()
            fragment.layoutCore.onRefreshPage(false)
        }
    }

    override fun onOpened(windowId: Int) {
    }
}
