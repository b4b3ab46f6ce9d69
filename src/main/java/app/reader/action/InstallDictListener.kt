/*
 * Reacts to the dictionary-install dialog. A right-button event logs an "instal_dict" behaviour
 * event and then starts the dictionary plugin from the fragment's activity, while cancel and any
 * other event are ignored.
 */
package app.reader.action

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Entrance.Plugin
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener

/**
 * Dialog listener that installs the dictionary plugin when the user confirms.
 */
class InstallDictListener(private val fragment: BookBrowserFragment) : IDefaultFooterListener {

    override fun onEvent(type: Int, value: Any?) {
        if (type == APP.EVENT_CANCEL) return
        if (type == APP.EVENT_BUTTON_RIGHT) {
            BEvent.event("instal_dict")
            Plugin.startPluginDICT(fragment.activity)
        }
    }
}
