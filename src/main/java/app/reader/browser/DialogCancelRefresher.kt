/*
 * On cancel, flags the host for a refresh before the base cancel handling runs, so the flag is
 * already set while that handling executes.
 */
package app.reader.browser

import app.download.fee.ChapterDownloadDispatcher
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment

public class DialogCancelRefresher(
        private val host: BookBrowserFragment
) : ChapterDownloadDispatcher.ProgressCancelListener() {

    override fun onCancel(param: Any?) {
        host.setNeedRefresh(true)
        super.onCancel(param)
    }

}
