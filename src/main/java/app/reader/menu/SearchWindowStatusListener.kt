/*
 * Ties the full search window to the reading session. Opening hides the progress display and
 * pauses reading-duration tracking. Closing this window exits the searcher and hides its input.
 * After any close, the navigation bar is hidden, the read menu is closed and duration tracking
 * restarts.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.window.ListenerWindowStatus
import com.torbedor.iReader.ui.window.WindowReadSearch

class SearchWindowStatusListener(private val fragment: BookBrowserFragment, private val search: WindowReadSearch, private val presenter: ReadMenuPresenterImpl) : ListenerWindowStatus {
    override fun onClosed(windowId: Int) {
        if (windowId == search.id) {
            // Failures are only logged, so the bar, menu and duration steps below still run.
            try {
                presenter.getSearcher()?.exit()
                search.hideInput()
            } catch (e: Exception) {
                LOG.e(e)
            }
        }
        SystemBarUtil.closeNavigationBar(fragment.activity)
        fragment.browserPresenter.closeReadMenu()
        fragment.readDuration!!.start()
    }

    override fun onOpened(windowId: Int) {
        fragment.browserPresenter.hideProgress()
        fragment.readDuration!!.pause()
    }
}
