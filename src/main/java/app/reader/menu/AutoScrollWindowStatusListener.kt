/*
 * When the auto-scroll window closes, auto-scroll resumes. The presenter's auto-scroll window
 * reference is cleared on every close, whatever the window id.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.ui.window.ListenerWindowStatus
import com.torbedor.iReader.ui.window.WindowAutoScroll

class AutoScrollWindowStatusListener(private val scroll: WindowAutoScroll, private val fragment: BookBrowserFragment, private val presenter: ReadMenuPresenterImpl) : ListenerWindowStatus {

    override fun onClosed(windowId: Int) {
        if(scroll.id == windowId) {
            fragment.layoutCore.onResumeAutoScroll()
        }
        presenter.setAutoScrollWindow(null)
    }

    override fun onOpened(windowId: Int) {
    }
}
