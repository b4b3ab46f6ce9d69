/*
 * Reader touch is disabled while the idea window is open. On close the listener schedules a
 * refresh, tells ideaManager whether the idea is public, clears the controller's window and
 * bottom-window state, and re-enables touch.
 */
package idea.ui

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.ui.window.ListenerWindowStatus

/**
 * 想法弹窗打开、关闭事件的处理
 */
class IdeaWindowCloseListener(
    private val fragment: BookBrowserFragment,
    private val isPrivate: Boolean,
    private val popupController: IdeaPopupController
) : ListenerWindowStatus {
    override fun onOpened(status: Int) {
        fragment.browserPresenter.setTouchEnabled(false)
    }

    override fun onClosed(status: Int) {
        fragment.scheduleRefresh()
        fragment.browserPresenter.ideaManager?.onWindowClosed(!isPrivate)
        popupController.setWindow(null)
        popupController.setBottomWindow(false)
        fragment.browserPresenter.setTouchEnabled(true)
    }
}
