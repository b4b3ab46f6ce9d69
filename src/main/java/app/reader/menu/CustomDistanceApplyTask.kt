/*
 * Applies one custom spacing or margin change once its seek bar has settled. It runs after a delay
 * and returns at once if the bar no longer shows the captured value. If the distance window has a
 * custom style, that style is applied first. Which bar posted the task decides the target:
 * paragraph spacing, line spacing, or top, bottom or side padding. If the menu window is open, its
 * style selection, an event and a page update follow.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.View.box.Line_SeekBar
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.window.WindowReadCustomDistance
import com.torbedor.iReader.ui.window.WindowReadMenu
import com.torbedor.iReader.ui.window.WindowUtil
import app.reader.style.CustomStyleSummary

class CustomDistanceApplyTask(
    private val progress: Int,
    private val bar: Line_SeekBar,
    private val distance: WindowReadCustomDistance,
    private val presenter: ReadMenuPresenterImpl,
    private val fragment: BookBrowserFragment
) : Runnable {

    override fun run() {
        // 延迟期间进度又有变化则忽略
        if (progress != bar.getProgress()) return

        // A null summary skips the style and layout step, but the spacing change below still
        // happens.
        val window: CustomStyleSummary? = distance.getCustomSummary()
        if (window != null) {
            presenter.getConfigChanger().styleTo(window.styleName)
            presenter.getConfigChanger().layoutTo(window.styleName, 0, fragment.getLayoutMode())
        }

        // Bars are matched by identity. A bar that is none of the five changes nothing but still
        // reaches the menu refresh.
        if (distance.mDuanLine_SeekBar === bar) {
            // Spacing bars hold tenths: progress 15 becomes 1.5.
            presenter.getConfigChanger().sectSpaceTo(progress.toFloat() / 10)
        } else if (distance.mLineLine_SeekBar === bar) {
            presenter.getConfigChanger().lineSpaceTo(progress.toFloat() / 10)
        } else if (distance.mUpLine_SeekBar === bar) {
            // Padding bars hold hundredths of an inch, converted to pixels; progress 25 is 0.25
            // in.
            val pix = Util.inToPixel(fragment.activity!!.applicationContext, progress.toFloat() / 100)
            presenter.getConfigChanger().paddingTopTo(pix, fragment.getLayoutMode())
        } else if (distance.mBottomLine_SeekBar === bar) {
            val pix = Util.inToPixel(fragment.activity!!.applicationContext, progress.toFloat() / 100)
            presenter.getConfigChanger().paddingBottomTo(pix, fragment.getLayoutMode())
        } else if (distance.mLRLine_SeekBar === bar) {
            val pix = Util.inToPixel(fragment.activity!!.applicationContext, progress.toFloat() / 100)
            presenter.getConfigChanger().paddingLRTo(pix, fragment.getLayoutMode())
        }

        val menu = fragment.mControl.getWindow(WindowUtil.ID_WINDOW_MENU) as WindowReadMenu?
        if (menu != null) {
            menu.changeStyleSelected(window)
            BEvent.event("bkmu0605")
            fragment.postPageUpdate(-2)
        }
    }
}
