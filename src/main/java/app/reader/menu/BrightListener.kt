/*
 * Passes brightness changes and the system-brightness and night-mode switches from the brightness
 * window straight to the read-menu presenter.
 */
package app.reader.menu

import com.torbedor.iReader.ui.window.ListenerBright

class BrightListener(private val presenter: ReadMenuPresenterImpl) : ListenerBright {

    override fun onChangeBright(bright: Float) {
        presenter.changeBright(bright)
    }

    override fun onSwitchSys(enabled: Boolean) {
        presenter.switchSys(enabled)
    }

    override fun onSwitchNight(enabled: Boolean) {
        presenter.switchNight(enabled)
    }
}
