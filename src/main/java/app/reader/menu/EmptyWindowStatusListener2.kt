/*
 * Implements both window-status callbacks as no-ops, for windows that need no reaction.
 */
package app.reader.menu

import com.torbedor.iReader.ui.window.ListenerWindowStatus

/**
 * 空实现
 */
class EmptyWindowStatusListener2 : ListenerWindowStatus {

    override fun onClosed(windowId: Int) {
    }

    override fun onOpened(windowId: Int) {
    }
}
