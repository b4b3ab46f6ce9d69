package fee

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.reader.ReaderCallback
import app.reader.ReaderLifecycle
import app.reader.ReaderLifecycle.ReaderLifecycleDefaultsKt
import com.torbedor.iReader.JNI.ui.JNIHtmlItem

/**
 * The reader presenter's fee part: the fee page of a chapter, the links on it and preview mode.
 * Lifecycle callbacks it does not need are no-ops.
 */
interface FeePresenter : ReaderLifecycle {
    val currentPageIndex: Int
    val cachedGoUrl: String?

    fun reportVideoMonitor(monitorType: String?, position: String?)

    fun getPageHtml(bookId: String, chapterIndex: Int, totalChapters: Int): JNIHtmlItem?

    fun handleLinkClick(link: String, chapterIndex: Int): Boolean

    fun setPreviewMode(preview: Boolean)

    fun onPageIndexChanged(index: Int)

    override fun onCreate(savedInstanceState: Bundle?) = ReaderLifecycleDefaultsKt.onCreateDefault(this, savedInstanceState)
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) = ReaderLifecycleDefaultsKt.onViewCreatedDefault(this, view, savedInstanceState)
    override fun onStart() = ReaderLifecycleDefaultsKt.onStartDefault(this)
    override fun onResume() = ReaderLifecycleDefaultsKt.onResumeDefault(this)
    override fun onPause() = ReaderLifecycleDefaultsKt.onPauseDefault(this)
    override fun onStop() = ReaderLifecycleDefaultsKt.onStopDefault(this)
    override fun onShow2() = ReaderLifecycleDefaultsKt.onShowDefault(this)
    override fun onHide2() = ReaderLifecycleDefaultsKt.onHideDefault(this)
    override fun onDestroyView() = ReaderLifecycleDefaultsKt.onDestroyViewDefault(this)
    override fun onDestroy() = ReaderLifecycleDefaultsKt.onDestroyDefault(this)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        ReaderLifecycleDefaultsKt.onActivityResultDefault(this, requestCode, resultCode, data)
}
