/*
 * Starts the dictionary plugin from the fragment's activity when the dialog reports a right-button
 * event; cancel and every other event type do nothing.
 */
package app.reader.action

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Entrance.Plugin
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener

/**
 * Dialog listener that starts the dictionary plugin when the user confirms.
 */
class DictPluginListener(private val fragment: BookBrowserFragment) : IDefaultFooterListener {

    override fun onEvent(type: Int, value: Any?) {
        if (type == APP.EVENT_CANCEL) return
        if (type == APP.EVENT_BUTTON_RIGHT) {
            Plugin.startPluginDICT(fragment.activity)
        }
    }
}
