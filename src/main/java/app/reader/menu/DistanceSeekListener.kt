/*
 * Turns settled adjustments in the custom distance window into delayed apply tasks; live onSeek
 * movement is ignored.
 */
package app.reader.menu

import android.view.View
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.View.box.Line_SeekBar
import com.torbedor.iReader.View.box.listener.ListenerSeek
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.ui.window.WindowReadCustomDistance

class DistanceSeekListener(
    private val distance: WindowReadCustomDistance,
    private val presenter: ReadMenuPresenterImpl,
    private val fragment: BookBrowserFragment
) : ListenerSeek {

    override fun onSeek(view: View?, progress: Int, max: Int) {
    }

    override fun adjust(view: View, progress: Int, max: Int) {
        // The view must be a Line_SeekBar, since the task compares it by identity with the
        // window's bars.
        val bar = view as Line_SeekBar
        val app = IreaderApplication.getInstance()
        // Every adjust posts a new task 200 ms later. None is cancelled; each task drops itself if
        // the bar has moved.
        app.mainHandler.postDelayed(
            CustomDistanceApplyTask(progress, bar, distance, presenter, fragment),
            200L
        )
    }
}
