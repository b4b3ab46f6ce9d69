package app.reader.browser

import app.download.fee.ChapterDownloadDispatcher
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment

public class AutoScrollCancelListener(private val host: BookBrowserFragment, private val eventHandler: BookBrowserEventHandler) : ChapterDownloadDispatcher.ProgressCancelListener() {
    override fun onCancel(o: Any?) {
        // The refresh is flagged before the base cancel runs. Then auto-scroll stops, the chapter
        // download is reported as failed, and chapIndex resets to -1.
        host.setNeedRefresh(true)
        super.onCancel(o)
        host.layoutCore.onStopAutoScroll()
        host.layoutCore.notifyDownLoadChapFinish(false)
        eventHandler.chapIndex = -1
    }
}
