/*
 * Connects the auto-scroll window's callbacks to the reader. Stopping ends auto-scroll in the
 * layout core, re-enables page turning, closes the window, logs the saved speed and reloads
 * pendants for the book. A speed change turns a level into a speed value, resumes scrolling, and
 * writes that value both to the saved config and to the layout core.
 */
package app.reader.menu

import android.support.v4.util.ArrayMap
import analytics.EventLogger
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.ui.window.ListenerAutoScroll
import com.torbedor.iReader.ui.window.WindowAutoScroll

/**
 * 自动翻页
 */
class AutoScrollListener(private val fragment: BookBrowserFragment, private val presenter: ReadMenuPresenterImpl, private val scroll: WindowAutoScroll) : ListenerAutoScroll {

    /**
     * The close argument is not read, so every call stops auto-scroll. Analytics failures are
     * swallowed so that the pendant reload still runs.
     */
    override fun changeScrollStatus(close: Boolean) {
        fragment.layoutCore.onStopAutoScroll()
        fragment.setPageTurning(true)
        scroll.close()
        try {
            BEvent.event("bkmu0802")
            val data = ArrayMap<String, String>()
            data["tg"] = "0"
            data["val"] = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed.toString()
            BEvent.event("bkmu08", data)
        } catch (ignored: Exception) {
        }

        fragment.getPresenter().loadPendants(fragment.getBookIdString())
    }


    override fun changeSpeed(level: Int, step: Int) {
        //档位越高, 速度值越小
        val speed = 101 - level
        fragment.layoutCore.onResumeAutoScroll()
        presenter.configChanger.autoScrollSpeedTo(speed)
        fragment.layoutCore.setConfigScrollSpeed(speed)
        val bookInfo = fragment.bookInfo
        // Only single steps of +1 or -1 are logged as clicks. Other step values change the speed
        // without a log.
        if (step == 1 || step == -1) {
            if (bookInfo != null && bookInfo.bookItem != null) {
                EventLogger.logClick("reading", bookInfo.bookItem.mName, "${bookInfo.bookItem.mBookID}",
                        if (step == 1) "add" else "reduce", if (step == 1) "加速" else "减速", "window", "自动翻页弹窗", null
                )
            }
        }
    }

}
