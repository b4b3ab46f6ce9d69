/*
 * Window status listener that ignores both open and close notifications.
 */
package app.reader.menu

import com.torbedor.iReader.ui.window.ListenerWindowStatus

class EmptyWindowStatusListener : ListenerWindowStatus {
    override fun onOpened(id: Int) {
    }

    override fun onClosed(id: Int) {
    }
}
