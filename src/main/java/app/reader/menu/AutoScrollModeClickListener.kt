/*
 * Switches the auto-scroll effect between full-page mode (0) and scroll mode (1), reading the
 * current mode from the "AutoScrollMode" preference. A click on the button of the mode that is
 * already active does nothing. Otherwise it suspends auto-scroll and logs the switch. It then
 * saves the new mode through the config changer, applies and reloads it in the layout core,
 * updates the window text and dismisses the window.
 */
package app.reader.menu

import android.content.SharedPreferences
import android.support.v4.util.ArrayMap
import android.view.View
import app.reader.chapend.BookReadLogger
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.ui.window.WindowAutoScroll

class AutoScrollModeClickListener(private val preferences: SharedPreferences, private val fragment: BookBrowserFragment, private val presenter: ReadMenuPresenterImpl, private val scroll: WindowAutoScroll) : View.OnClickListener {

    override fun onClick(v: View) {
        // tv_scroll is ignored when the mode is already 1, and tv_full is ignored when it is
        // already 0. Any other view id falls through and flips the mode.
        if (v.id == R.id.tv_scroll) {
            if (preferences.getInt("AutoScrollMode", 0) == 1) return
        } else {
            if (v.id == R.id.tv_full && preferences.getInt("AutoScrollMode", 0) == 0) return
        }
        fragment.layoutCore.onSuspendAutoScroll()
        val mode = if (preferences.getInt("AutoScrollMode", 0) == 0) 1 else 0

        val data = ArrayMap<String, String>()
        data.put("set", if (mode == 0) "2" else "1")
        BEvent.event("autoflipMode", data)

        when (mode) {
            0 -> { //整页翻页
                BookReadLogger.logFullPageMode(fragment.getBookIdString(), fragment.getBookName2())
            }
            1 -> { //滚动翻页
                BookReadLogger.logScrollMode(fragment.getBookIdString(), fragment.getBookName2())
            }
        }
        presenter.configChanger.autoScrollEffectTo(mode)
        fragment.layoutCore.setConfigScrollMode(mode)
        fragment.layoutCore.reloadScrollEffect()
        scroll.setAotoScrollText(mode)
        fragment.mControl.dissmiss(scroll.id)
    }
}
