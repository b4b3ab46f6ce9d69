package app.reader.browser

import android.graphics.Rect
import android.os.Bundle
import android.os.Message
import android.support.v4.util.ArrayMap
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Book
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Book_TEXT
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem
import com.torbedor.iReader.JNI.reflect.TypefaceManager
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import tracing.BehaviorLogger
import tracing.BookFileChecker
import reporting.EventReporter
import app.idea.IdeaManager
import reportkeys.OpenBookEvent
import tasks.TaskRunner
import chapters.ReadStateManager
import app.beldavik.ReadingTracker
import app.beldavik.Contents
import app.core.UiStrings
import app.download.fee.ChapterDownloadDispatcher
import app.download.fee.DownloadManager
import app.download.fee.ReadRecordManager
import app.reader.ReaderHost
import video.VideoEventTracker
import app.tts.playback.BookFileUtils

class BookBrowserEventHandler(
        @JvmField val fragment: BookBrowserFragment,
        private var pageState: BookBrowserView?
) : BookBrowserEngine, ReaderHost {

    @JvmField var chapterIndex = 0
    @JvmField var chapCacheId = 0
    @JvmField var autoOrderEnabled = false
    @JvmField var chapIndex = 0
    @JvmField var feeChecked = false
    @JvmField var feeRequired = false
    @JvmField var drmDialogShown = false
    @JvmField var isDrmBlocked = false
    private var endIndex = 0
    private var lastSubPage = 0
    @JvmField var lastOpenedChapter = 0
    @JvmField var awaitingLogin = false
    @JvmField var chapterLoading = false
    private val clipRect = Rect()
    private var lastMessage: String? = null

    private fun setClipRect(left: Int, top: Int, right: Int, bottom: Int) {
        clipRect.left = left
        clipRect.top = top
        clipRect.right = right
        clipRect.bottom = bottom
    }

    private fun refreshPresenter(presenter: BookBrowserPresenter) {
        presenter.reset()
        presenter.invalidate()
        presenter.setRefreshable(true)
    }

    private fun keepScreenOn(fragment: BookBrowserFragment) {
        fragment.getBookActivity()!!.mForceScreenOn = true
        // The pending off-screen runnable is removed so it cannot turn the screen off after it is
        // forced on.
        if (fragment.getHandler() != null) {
            fragment.getHandler().removeCallbacks(
                fragment.getBookActivity()!!.mOffScreenRunnable)
        }
        fragment.getBookActivity()!!.setScreenOn()
        val book = fragment.bookInfo!!
        if (BookFileUtils.isTtsBook(book.getBookData().mFile)) {
            BookFileUtils.startTts()
        }
        fragment.getBookPresenter().setRefreshable(true)
        fragment.getBookPresenter().reset()
    }

    private fun resumeDrmChapter(fragment: BookBrowserFragment) {
        if (fragment.isSpecialBook()) {
            if (!fragment.isBookEnd()) {
                fragment.onBookReady()
            } else {
                // The logger is flushed before the resume entry is written.
                BehaviorLogger.getInstance().flush()
                BehaviorLogger.getInstance().log(
                    "chapFee,resumeDrm,bookId=" + fragment.getBookNumber() + ",chapter=" + chapterIndex)
                openChapterWithDrm(fragment, fragment.getBookNumber(), chapterIndex, true)
            }
        } else {
            // Non-serialized books resume by message 410 instead of opening a chapter here.
            fragment.getHandler().sendEmptyMessage(410)
        }
    }

    private fun quitAutoRead(fragment: BookBrowserFragment) {
        fragment.getBookPresenter().setAutoScrollPaused(true)
        fragment.getLayoutCore().mIsAutoScrolling = false
        fragment.getBookActivity()!!.mForceScreenOn = false
        fragment.getBookActivity()!!.restScreenOn()
        APP.showToast(R.string.quit_auto_read_toast)
        fragment.mControl.dissmiss(900000001)
        fragment.getBookActivity()!!.offScreenOn()
        try {
            val map = ArrayMap<String, String>()
            map["tg"] = "0"
            // The speed is reported inverted: a speed of 1 is sent as "100" and a speed of 100 as
            // "1".
            map["val"] = (101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed).toString()
            BEvent.event("bkmu08", map)
        } catch (ex: Exception) { }
        // Closing the navigation bar is delayed 300 ms instead of run at once.
        fragment.getHandler().postDelayed({
            SystemBarUtil.closeNavigationBar(fragment.getActivity())
        }, 300L)
        val book = fragment.bookInfo!!
        if (BookFileUtils.isTtsRunning(book.getBookData().mFile)) {
            BookFileUtils.stopTts()
        }
    }

    private fun showParagraphIdeas(fragment: BookBrowserFragment, book: Book) {
        try {
            if (fragment.getLayoutCore().isPatchPage(0) ||
                endIndex == fragment.getLayoutCore().getChapSubPageIndexCur()) {
                return
            }
            // endIndex is updated before the loop, so a sub-page is handled once even if the loop
            // throws; patch pages never update it.
            endIndex = fragment.getLayoutCore().getChapSubPageIndexCur()
            for (paraId in book.getParagraphIds()) {
                // With no idea manager every paragraph is skipped and nothing is reported.
                val ideaManager = fragment.getBookPresenter().getIdeaManager() ?: continue
                // countIdeas gets the catalog index plus one, so catalog chapter 0 is queried as
                // 1.
                if (ideaManager.countIdeas(
                        fragment.getLayoutCore().getCatalogChapterIndex(
                            book.getChapterIndex()) + 1, paraId, null) > 0) {
                    ReadingTracker.reportEvent("正文想法", fragment.getFilePath(),
                        arrayListOf(Contents("正文想法", null, null, "button")),
                        ParagraphIdSetter(paraId))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun openChapter(fragment: BookBrowserFragment, bookId: Int, chapterId: Int) {
        // Always asks for the progress to be cancelled.
        openChapterWithDrm(fragment, bookId, chapterId, true)
    }

    private fun startSerializedEpubOrder(
        fragment: BookBrowserFragment,
        isFirstChapter: Boolean,
        chapterId: Int
    ) {
        if (!fragment.isSpecialBook()) {
            return
        }
        // The pending order is cleared before the request starts, so a second call before the
        // callback returns at this check.
        if (!ChapterDownloadDispatcher.getInstance().isOrderPending()) {
            return
        }
        setFeeCurrent(true)
        ChapterDownloadDispatcher.getInstance().clearPendingOrder()
        APP.showProgressDialog(fragment.getActivity(), UiStrings.openingTip,
            ChapterDownloadDispatcher.ProgressCancelListener())
        DownloadManager.getInstance().requestSerialized { result, success, token ->
            APP.hideProgressDialog()
            if (success) {
                if (!fragment.isBookEnd()) {
                    fragment.onBookReady()
                } else if (isFirstChapter &&
                    fragment.getBookInfo() != null &&
                    fragment.getBookInfo()!!.getBookData() != null) {
                    BehaviorLogger.getInstance().flush()
                    BehaviorLogger.getInstance().log(
                        "chapFee,tryStartSerializedEpubOrderTask,bookId=" +
                            fragment.getBookInfo()!!.getBookData().mBookID + ",chapter=" + chapterId)
                    openChapterWithDrm(fragment,
                        fragment.getBookInfo()!!.getBookData().mBookID, chapterId, true)
                } else {
                    setSearchKeyword("tryStartSerializedEpubOrderTask")
                    fragment.notifyChapterFinish()
                    fragment.postPageUpdate(-1)
                }
            } else {
                // On failure auto-scroll stops and the layout is told the chapter download failed.
                fragment.getLayoutCore().onStopAutoScroll()
                fragment.getLayoutCore().notifyDownLoadChapFinish(false)
            }
        }
    }

    private fun loadChapterList(fragment: BookBrowserFragment, bookId: Int) {
        // A bookId of 0 keeps the ID already on the book data.
        if (bookId != 0) {
            fragment.getBookInfo()!!.getBookData().mBookID = bookId
        }
        TaskRunner.execute {
            // Checked when the task runs, since the fragment may have closed or lost its book in
            // the meantime.
            if (fragment.getBookInfo() != null && !fragment.isFinishing()) {
                fragment.getBookInfo()!!.getCatalog(false)
            }
        }
    }

    private fun openChapterWithDrm(
        fragment: BookBrowserFragment,
        bookId: Int,
        chapterId: Int,
        needCancelProgress: Boolean
    ) {
        // The opening progress dialog is shown only when isBookEnd() is true; both failure
        // branches below hide it again before returning.
        if (fragment.isBookEnd()) {
            fragment.setNeedsRefresh(false)
            fragment.showProgressDialog(
                fragment.getResources().getString(R.string.opening_tip),
                DialogCancelRefresher(fragment), null)
        }
        fragment.bookInfo!!.getBookData().mBookID = bookId
        // The book ID is stored before the network check, so the offline branch below also leaves
        // it recorded on the book data.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            fragment.hideProgressDialog()
            fragment.jumpToPage(6)
            val msg = Message()
            msg.what = 405
            msg.arg1 = chapterId
            fragment.getHandler().sendMessage(msg)
            if (fragment.getPresenter() != null) {
                (fragment.getPresenter() as BookBrowserPresenter).updateCoinViewState(false)
            }
            return
        }

        // A repeated request for the same chapter is given up instead of asking for a new token
        val shouldFail = if (fragment.isSpecialBook()) {
            lastOpenedChapter == chapterId
        } else {
            drmDialogShown
        }

        if (shouldFail) {
            fragment.hideProgressDialog()
            fragment.jumpToPage(8)
            val msg = Message()
            msg.what = 405
            msg.arg1 = chapterId
            fragment.getHandler().sendMessage(msg)
            // Reporting happens only when the book path passes the checker; the failure page and
            // the 405 message are sent either way.
            if (BookFileChecker.check(fragment.getBookPathOverride())) {
                val dataMap = ArrayMap<String, String>()
                dataMap["book_id"] = bookId.toString()
                dataMap["bookPath"] = fragment.getBookPathOverride()
                val error = if (fragment.isSpecialBook()) {
                    val lastError = fragment.getLayoutCore().getLastError()
                    dataMap["serialized_epub_mark"] = "1"
                    dataMap["chapter_id"] = chapterId.toString()
                    lastError
                } else {
                    fragment.getLayoutCore().getOpenError()
                }
                if (error != null) {
                    dataMap["scene_reason_code"] = error.code.toString()
                    var errorMsg = error.toString()
                    if (fragment.isSpecialBook()) {
                        // For serialized books the message joins the last error, the open error
                        // (empty when null) and the page title, separated by " ; ".
                        errorMsg = ("getLastError=" + errorMsg + " ; " +
                            "getOpenError=" + (if (fragment.getLayoutCore().getOpenError() == null) "" else fragment.getLayoutCore().getOpenError().toString())
                            + " ; " + getPageTitle())
                    }
                    dataMap["error_msg"] = errorMsg
                }
                dataMap["scene_reason"] = "3"
                dataMap["isOpenBook"] = if (fragment.isBookEnd()) "0" else "1"
                // While isBookEnd() is true the data is only logged locally; otherwise it is
                // reported as an open-book event, matching isOpenBook "0" or "1".
                if (fragment.isBookEnd()) {
                    BehaviorLogger.getInstance().logMap(dataMap)
                } else {
                    EventReporter.report(OpenBookEvent.OPEN_BOOK, dataMap)
                }
            }
            return
        }

        BehaviorLogger.getInstance().log(
            "chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapterId)
        val record = ReadRecordManager(bookId, chapterId, needCancelProgress)
        DownloadManager.getInstance().request(record,
            DrmTokenObserver(fragment, this, chapterId, bookId))
    }

    private fun notifyPageChanged(fragment: BookBrowserFragment, position: Int) {
        if (fragment.getDividePageCallback() != null) {
            fragment.getDividePageCallback()!!.onChange(position)
        }
    }

    private fun onLayoutFinished(fragment: BookBrowserFragment) {
        fragment.getLayoutCore().onRefreshInfobar()
        // Font names are fixed before logging and before checkLostFonts; a null list is passed
        // through unchanged.
        if (fragment.getBookInfo()!!.hasLostFonts()) {
            val fonts = fragment.getLayoutCore().getUnSupportFonts()
            TypefaceManager.getInstance().fixZYFontName(fonts)
            fonts?.forEach { font ->
                LOG.E("LOG", "unsp font:$font")
            }
            fragment.checkLostFonts(fonts)
        }
        // onEnd runs whether or not fonts were missing.
        if (fragment.getDividePageCallback() != null) {
            fragment.getDividePageCallback()!!.onEnd()
        }
    }

    private fun buildCatalog(fragment: BookBrowserFragment): Boolean {
        if (!fragment.isLayoutReady()) {
            return false
        }
        val catalog = fragment.getBookInfo()!!.getCatalog(false)
        // Returns false when the layout is not ready or the catalog is null or empty; the layout's
        // list is left as it was.
        if (catalog == null || catalog.size <= 0) {
            return false
        }
        fragment.getLayoutCore().clearCatalogList()
        fragment.getLayoutCore().addCatalogStart(
            fragment.getBookInfo()!!.getCatalogId(),
            fragment.getBookInfo()!!.getCatalogName())
        // Only EBK3ChapterItem entries reach the layout; other items are skipped without error.
        for (item in catalog) {
            if (item is EBK3ChapterItem) {
                fragment.getLayoutCore().addCatalogItem(
                    item.mName, item.mWordCount, item.getChapIndex(),
                    item.getEditVersion(), item.isDeleted())
            }
        }
        // addCatalogStart and addCatalogOver bracket the items after the old list is cleared.
        fragment.getLayoutCore().addCatalogOver()
        return true
    }

    private fun notifyPageStart(fragment: BookBrowserFragment) {
        if (fragment.getDividePageCallback() != null) {
            fragment.getDividePageCallback()!!.onStart()
        }
    }

    private fun downloadChapter(fragment: BookBrowserFragment, bookId: Int, chapterId: Int) {
        // Serialized books use their own request and never read or write the chapter file path
        // here.
        if (fragment.isSpecialBook()) {
            requestSerializedChapter(fragment, bookId, chapterId)
            return
        }
        val chapPath = PATH.getChapPathName(bookId, chapterId)
        if (FILE.isExist(chapPath)) {
            val error = ZLError()
            val hasChapter = fragment.getLayoutCore().appendChap(chapPath,
                fragment.getBookInfo()!!.getBookData().mType, error)
            // The layout is told the result whether or not the append succeeded.
            fragment.getLayoutCore().notifyDownLoadChapFinish(hasChapter)
            if (BookFileChecker.check(fragment.getBookPathOverride()) &&
                !hasChapter && error.code != 205) {
                val dataMap = ArrayMap<String, String>()
                dataMap["book_id"] = bookId.toString()
                dataMap["bookPath"] = fragment.getBookPathOverride()
                // Report the ".error" copy of the chapter file when one exists
                val chapPathReport = if (FILE.isExist(chapPath + ".error"))
                    chapPath + ".error" else chapPath
                dataMap["chapPath"] = chapPathReport
                dataMap["scene_reason_code"] = error.code.toString()
                dataMap["error_msg"] = "on onJNIEventDownChapByScroll::$error"
                dataMap["scene_reason"] = "4"
                EventReporter.report(OpenBookEvent.OPEN_BOOK, dataMap)
            }
            return
        }
        // Offline, auto-scroll stops and the layout is told the download failed.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.chapter_accept_fail)
            fragment.getLayoutCore().onStopAutoScroll()
            fragment.getLayoutCore().notifyDownLoadChapFinish(false)
            return
        }
        // chapIndex records the chapter before the download starts, at download state 1.
        chapIndex = chapterId
        ReadStateManager.getInstance().setDownloadState(bookId, 1)
        ReadStateManager.getInstance().setChapPath(chapPath)
        val params = ReadStateManager.getInstance().buildDownloadString(
            bookId, chapterId, 0)
        fragment.showProgressDialog(
            APP.getString(R.string.tip_book_chap_loading),
            fragment.ProgressDismissListener(), params)
    }

    companion object {

        @JvmStatic
        fun resetTextFlag(fragment: BookBrowserFragment) {
            val book = fragment.bookInfo
            // Only text books are touched; other book types and null text data are left as they
            // are.
            if (book is Book_TEXT) {
                val textData = book.getTextData()
                if (textData != null) {
                    textData.cursorIndex = Int.MIN_VALUE
                }
            }
        }

        @JvmStatic
        fun reloadChapterPatchOnResume(fragment: BookBrowserFragment) {
            val activity = fragment.getActivity()
            // Skipped when the fragment is not attached; reload failures are swallowed.
            if (activity == null) return
            try {
                fragment.getLayoutCore().reloadChapterPatchItem(false)
                fragment.requestBookViewLayout()
            } catch (ignored: Exception) { }
        }

        @JvmStatic
        fun onRewardVideoResult(
            handler: BookBrowserEventHandler,
            fragment: BookBrowserFragment,
            info: Bundle,
            extra: Array<Any?>
        ) {
            // A missing key counts as failure, and nothing happens then.
            val success = info.getBoolean("reward_video_success", false)
            if (success) {
                handler.setPageMode(fragment.getBookInfo()!!.getChapterIndex())
                // The reload is posted to the main handler and runs after setPageMode; the
                // activity is checked again when it runs, as the fragment may detach first.
                IreaderApplication.getInstance().getMainHandler().post {
                    val activity = fragment.getActivity()
                    if (activity == null) return@post
                    try {
                        fragment.getLayoutCore().reloadChapterPatchItem(false)
                        fragment.requestBookViewLayout()
                    } catch (ignored: Exception) { }
                }
            }
        }

        @JvmStatic
        fun onVideoAdClosed(
            handler: BookBrowserEventHandler,
            fragment: BookBrowserFragment,
            scene: Int,
            extra: Any?
        ) {
            // Only scene 11 is reported; page mode is reset for every scene.
            if (11 == scene) {
                VideoEventTracker.getInstance().report("localBookVideo", "close")
            }
            handler.setPageMode(fragment.getBookInfo()!!.getChapterIndex())
            IreaderApplication.getInstance().getMainHandler().post {
                val activity = fragment.getActivity()
                if (activity == null) return@post
                try {
                    fragment.getLayoutCore().reloadChapterPatchItem(false)
                    fragment.requestBookViewLayout()
                } catch (ignored: Exception) { }
            }
        }
    }
}
