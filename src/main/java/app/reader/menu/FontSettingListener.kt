/*
 * Connects the font window to the read-menu presenter. Language, orientation layout, font size and
 * delayed font loading pass straight through. The two boolean switches return the presenter's
 * result.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.ui.window.ListenerFont
import com.torbedor.iReader.ui.window.WindowUtil

class FontSettingListener(
    private val presenter: ReadMenuPresenterImpl,
    private val fragment: BookBrowserFragment
) : ListenerFont {

    override fun changeLanguage(enabled: Boolean): Boolean {
        return presenter.changeLanguage(enabled)
    }

    override fun gotoSettings() {
        // The secondary window is dismissed before the presenter opens the reading settings.
        fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_SECOND)
        presenter.onReadSettingClick()
    }

    override fun changeHVLayout(enabled: Boolean): Boolean {
        return presenter.changeHVLayout(enabled)
    }

    override fun onChangeFont(fontName: String) {
        // The family change goes through the config changer with 0 as second argument, then the
        // font name is logged.
        presenter.getConfigChanger().fontFamilyTo(fontName, 0)
        BEvent.event("bkmu0502", fontName)
    }

    override fun tryLoadFont() {
        presenter.showFontWindowDelayed()
    }

    override fun onChangeFontSize(size: Int) {
        presenter.changeFontSize(size)
    }
}
