package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.graphics.RectF
import android.os.Handler
import android.os.SystemClock
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNINavigationCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.free.FreeControl
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import app.playback.TtsPluginManager
import java.util.concurrent.CountDownLatch
import app.reader.action.ReadLinkHandler
import app.core.StateRecover
import app.reader.ReaderHost
import app.reader.PageAdListener
import app.tts.playback.BookFileUtils
import ve.BookOpener
import promote.RecommendManager
import lk.FileTypeChecker
import pc.ReadStateManager
import app.beldavik.ReadingTracker
import sc.Book
import sc.BookReadModelExt
import sc.TextBook
import app.reader.chapend.BookReadInfo
import analytics.StatsReporter
import cf.ActionTracker
import cd.SerialBookSource
import th.ReadProgress
import lj.BookLayer

class BookBrowserFragment :
        BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, PageAdListener,
        JNIChapterGraphKeywordCallback, ReaderHost {
    companion object {
        const val KEY_DICT: String = "dict"
    }

    lateinit var mCore: LayoutCore
    var mDetail: SerialBookSource? = null
    var bookName: String? = null
    var bookView: BookView? = null
    var coverView: ReadProgress? = null
    var hasLayout: Boolean = false
    var hasNoteRecord: Boolean = false
    var bookId: String? = null
    var bookKey: String? = null
    var activeAdImageRect: RectF? = null
    var bookHash: String? = null
    var rootLayout: FrameLayout? = null
    var mAdHelper2 : ReadLinkHandler? = null

    /**
     * Marks the reader as ready when run.
     */
    inner class RefreshRunnable : Runnable {
        override fun run() {
            setReaderReady(true)
        }
    }

    /**
     * Passes key events to the layout core after converting them to its codes and actions.
     */
    inner class BookBrowserKeyListener : View.OnKeyListener {
        override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
            val isWindowShown = mControl != null && mControl!!.hasShowWindow()
            // Volume keys are left to the system while a window is shown or for such files
            if ((isWindowShown || BookFileUtils.isSpecialFile(getFilePath())) && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                // Returning false leaves the volume key unconsumed, so the system handles it.
                return false
            }

            var jniKeyEventCode = Util.getJNIKeyEventCode(event)
            var jniKeyEventAction = Util.getJNIKeyEventAction(event)

            // Throws if the layout core is null.
            return getLayoutCore()!!.onKey(jniKeyEventCode, jniKeyEventAction)
        }
    }

    var mGestureDetector: GestureDetector? = null

    var lastMotionEvent: MotionEvent? = null
    var mLastEvent: MotionEvent? = null
    var isBookmarkShown: Boolean = false
    var hasOpenError = false

    var receiver: BroadcastReceiver? = null
    var isMenuVisible = false
    var isAutoScrolling = false
    var registerReceiver1 = false
    var mBookLayer: BookLayer<*, *, *>? = null
    var frameLayout: FrameLayout? = null

    var book: Book? = null
    var mBookOpened = false
    var hasBookmark = false
    var isAdShown = false
    var mActivity : Activity_BookBrowser_TXT ?= null
    var isOpen = false
    var isDirty = false
    var isFirstLayout = false
    var isNumCountLoaded = false
    var isLandscape2 = false
    var isPortraitMode = false
    var isAdVisible = false
    var isBookEnd = false

    var savedTimestamp: Long = 0L

    var downEvent: MotionEvent? = null

    var hasReportedBookInfo = false
    var readDuration: ReadDuration? = null
    var readWidget : IReadWidget?= null

    var navigationCallback : JNINavigationCallback?= null
    lateinit var browserPresenter: BookBrowserPresenter
    val bookPresenter = BookBrowserPresenter(this)
    var lastChapterIndex = -1
    val readInfo = BookReadInfo()
    var currentTag: String = ""
    var chapterNumber = -1
    var pageIndex = 0
    var isFirstShow = true
    var insets: IntArray = intArrayOf(0, 0, 0, 0)
    val spacingPx = Util.dipToPixel2(6)
    var initialFlag = readInitialFlag()
    val broadcastReceiver: BroadcastReceiver
    lateinit var actionId: String
    val actionReceiver: ActionObservable.ActionReceiver

    /**
     * Cancelling the open progress ends the reader with result code 2 and then closes the
     * activity.
     */
    inner class CancelCallback : APP.ProgressCancelListener {
        override fun onCancel(`object`: Any?) {
            finishWithCode(2)
            activity!!.finish()
        }
    }

    /**
     * Cancelling a chapter download stops the download for the given key and stops auto scroll. It
     * then tells the core the download did not finish.
     */
    inner class DownloadCancelCallback : APP.ProgressCancelListener {
        override fun onCancel(`object`: Any?) {
            // The cancel object must be a non-null String key; anything else throws here.
            var key = `object` as String
            ReadStateManager.getDownloader().cancel(key)
            getLayoutCore()!!.onStopAutoScroll()
            getLayoutCore()!!.notifyDownLoadChapFinish(false)
        }
    }

    object ArgKeys {
        const val CALLBACK_KEY: String = "callback"
        const val DATA_KEY: String = "data"
        const val BEFORE_CLOSE_KEY: String = "before_close"
        const val LOCATION_KEY: String = "location"
    }

    /**
     * Runs once the book is open. Every step below the isLocal check runs only for local books,
     * because a non-local book reports failure and returns early.
     */
    fun onBookReady() {

        if (getBookInfo() != null) {
            mActivity!!.onBookLoaded()
        }
        // The coupon popup is shown only when both saved values are not "-1" and the saved
        // "actid-bid" equals this book's path.
        actionId = PluginRely.getSPString("actid", "-1")
        if (!actionId.equals("-1", ignoreCase = true)) {
            PluginRely.getSPString("actid-bid", "-1")
                ?.takeIf { it != "-1" }
                ?.takeIf { PluginRely.getSPString("actid-bid", "-1").equals(getBookPath()) }
                ?.let { getBookInfo() }
                ?.let { b ->
                    val bfragment = BookBrowserFragment@this
                    // Handler() binds to the calling thread's looper, so this must run on a looper
                    // thread. The popup appears 500 ms later.
                    Handler().postDelayed({
                        showNewUserCouponPopup(
                            b,
                            bfragment
                        )
                    }, 500)
                }
        }
        isLandscape2 = false
        registerReceiver1 = false
        // uptimeMillis does not advance during deep sleep, so later differences measure awake time
        // only.
        savedTimestamp = SystemClock.uptimeMillis()

        if (isSpecialBook()) {
            // For these books the catalog status follows the completed flag and is mirrored into
            // mBookOverStatus as 1 or 0.
            if (getBookInfo()!!.canUpdateOnline() && mPresenter.canUpdateCatalog()) {
                getLayoutCore()!!.setCatalogStatus((getBookInfo() as BookReadModelExt).isCompleted())
                if (getBookInfo()!!.bookItem != null) {
                    getBookInfo()!!.bookItem.mBookOverStatus = if ((getBookInfo() as BookReadModelExt).isCompleted()) 1 else 0
                }
            }
        } else {
            // Here the status is only ever set to true, when mBookOverStatus is 1. It is never
            // cleared.
            if (getBookInfo()!!.bookItem != null) {
                if (getBookInfo()!!.bookItem.mBookOverStatus == 1) {
                    getLayoutCore()!!.setCatalogStatus(true)
                }
            }
        }

        if (getBookInfo() is TextBook) {
            var book: TextBook =
                    (getBookInfo() as TextBook)
            if (book.getController() != null) {
                book.getController().attach(this@BookBrowserFragment, getBookInfo())
            }
        }

        getLayoutCore()!!.setAdItemCallback(bookPresenter.getAdCallback())

        bookPresenter.setBookKey(bookKey)

        if (bookPresenter.isManageDetailPage()) {
            bookPresenter.getAdCallback().onManageDetailPage()
        }

        if (BookOpener.needHighlight && !TextUtils.isEmpty(BookOpener.highlightStart)
                && !TextUtils.isEmpty(
                        BookOpener.highlightEnd
                )) {
            getBookInfo()!!.setJumpPosition(BookOpener.highlightStart)
        }
        // If both flags are set, jumpPosition overrides highlightStart as the jump target.
        if (BookOpener.needJump && !TextUtils.isEmpty(BookOpener.jumpPosition)) {
            getBookInfo()!!.setJumpPosition(BookOpener.jumpPosition)
        }


        var isLocal = getBookInfo()!!.isLocal()
        // The highlight and jump flags are cleared only for local books. A non-local book leaves
        // them set.
        if (isLocal && BookOpener.needHighlight) {
            getLayoutCore()!!.highlightSelectBetween(BookOpener.highlightStart,
                    BookOpener.highlightEnd
            )
            BookOpener.needHighlight = false
        }

        if (isLocal && BookOpener.needJump) {
            BookOpener.needJump = false
        }
        if (!isLocal) {
            bookPresenter.onBookOpenFailed()
            return
        }
        // openTime is reset to 0 after reporting, so a later call does not report the same open
        // again.
        if (getBookInfo() != null && getBookInfo()!!.bookItem != null && ActionTracker.openTime >0L) {
            StatsReporter.reportOpenTime(getBookInfo()!!.bookItem.mBookID.toString(),getBookInfo()!!.bookItem.mType.toString(),System.currentTimeMillis() - ActionTracker.openTime,ActionTracker.openFrom,false)
            ActionTracker.openTime =0L
        }
        // The core's chapter index is zero-based. Index 0 gives chapterNumber 1.
        chapterNumber = 1 + getLayoutCore()!!.getChapIndexCur()
        initChapterState()
        initReadState()
        hasLayout = true
        TtsPluginManager.getInstanceLazy().setReading(true)
        if (bookView != null) {
            bookView!!.setOpened(true)
        }
        // readDuration must already be assigned; the non-null assertion throws otherwise.
        readDuration!!.setBookId(getBookPath())
        readDuration!!.setBookHash(getBookPath(), bookHash)
        readDuration!!.appendChapter(getBookInfo()!!.getChapterIndex().toString())
        var data= EventMapData()
                      data.page_type = "reading"
                      data.page_key = getBookPath()
                      data.page_name = getBookInfo()!!.bookItem.mName
                      data.cli_res_type = "show"
                var map: MutableMap<String?, String?> = ArrayMap()
                map.put("cid", getBookInfo()!!.getChapterId().toString())
                map.put("tg", getBookInfo()!!.bookItem.mType.toString())
                data.ext = map
             Util.showEvent(data)
        // A new-chapter count is passed as the net max chapter index only when it is positive.
        if (getBookInfo() != null && getBookInfo()!!.bookItem != null && getBookInfo()!!.bookItem.mNewChapCount > 0) {
            getLayoutCore()!!.setNetMaxChapterIndex(getBookInfo()!!.bookItem.mNewChapCount)
        }
        bookPresenter.onBookOpened()

        showDeleteChapterDialog()
        updateReadState()
        showVipBookToast(getBookIdString())
        loadBook(getBookIdString())
        loadBook2(getBookIdString())


        if (!FreeControl.getInstance().isCurrentLiteMode()
                && getBookInfo() != null
                && getBookInfo()!!.bookItem != null
                && getBookInfo()!!.bookItem.mBookID != 0) {
            // An existing mDetail is reused, so repeated calls configure and request on the same
            // instance.
            if ( mDetail == null) mDetail = SerialBookSource()
            mDetail!!.setRenderConfig(mPresenter.getConfigChanger()!!.getRenderConfig())
            mDetail!!.setup(this, getBookInfo(), getLayoutCore(), getBookInfo()!!.bookItem.mBookID)
            mDetail!!.request(getBookInfo()!!.bookItem.mBookID)
        }

        // A direction of 1 applies landscape; any other value applies portrait. Either change is
        // posted 200 ms later on frameLayout.
        if (getScreenDirection() == 1) {
            frameLayout!!.postDelayed({
                setLandscapeOrientation(
                        this@BookBrowserFragment
                )
            }, 200)
        } else {
            isPortraitMode = true
            frameLayout!!.postDelayed({
                restorePortraitOrientation(
                        this@BookBrowserFragment
                )
            }, 200)
        }


        bookPresenter.onReadStarted()

        if (mPresenter != null) {
            // A failure in updateTitle is only logged, so loadBookInfo and loadBookExtra still
            // run.
            try {
                (mPresenter as BookBrowserPresenter).updateTitle(getBookTitleOrDefault(), getBookName2())
            } catch (t: Throwable) {
                LOG.e(t)
            }
            mPresenter!!.loadBookInfo(getBookIdString(), false)
            mPresenter!!.loadBookExtra(getBookIdString())
        }

        if (PluginRely.isCurrentFreeMode() && isLocalBook()) {
            var currentWifiState = Device.getNetType()
            // The reward-video dialog needs all of: free mode, a local book, a net type of -1, and
            // a local file type.
            if (currentWifiState == -1 && FileTypeChecker.isLocalType(BookFileUtils.getFileType(getFilePath()))) AdUtil.showLocalBookRewardVideoWithNetDialog()
        }
        // Unless the recover state is 2, state 13 is recorded together with the book's mID and the
        // current time.
        if (StateRecover.getState() != 2) {
            StateRecover.setState(13)
            if (getBookInfo() != null && getBookInfo()!!.bookItem != null) {
                SPHelperTemp.getInstance().setLong("state_recover_key_id", getBookInfo()!!.bookItem.mID)
            }
            SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis())
        }

        if (RecommendManager.getInstance() .shouldShow(getBookIdString())) {
            RecommendManager.getInstance().show(getBookIdString())
        }

        // Reported at most once per fragment. The flag is set at the end of every branch, before
        // the background count has finished.
        if (!hasReportedBookInfo) {
            if (this.getLayoutCore() != null && this.getBookInfo() != null && this.getBookInfo()!!.bookItem != null) {
                // Only a book number of 0 triggers the background count. Other numbers report the
                // name with empty fields.
                if (this.getBookNumber() == 0) {
                    // The background task writes both counts and onPostExecute reads
                    // mChapterCount, so they live outside the task object.
                    var mWordCount = 0
                    var mChapterCount = 0
                    ReadingTracker.recordOpen(getBookNumber(),getBookName2())
                    // Counts chapters and words in the background, then saves and reports the book info
                    var b = object : BookLayer<Any, Any, Int>() {
                        override fun doInBackground(vararg objects: Any): Int {
                            if (this@BookBrowserFragment.mPresenter != null && (this@BookBrowserFragment.mPresenter as BookBrowserPresenter).isViewAttached()) {
                                if (this@BookBrowserFragment.getLayoutCore() != null && this@BookBrowserFragment.getBookInfo() != null && this@BookBrowserFragment.getBookInfo()!!.bookItem != null) {
                                    // When the stored counts are both positive they are reused and
                                    // the catalog is not walked. The write-back in onPostExecute
                                    // makes this the path on later opens.
                                    if (this@BookBrowserFragment.getBookInfo()!!.bookItem.mChapterCount > 0 && this@BookBrowserFragment.getBookInfo()!!.bookItem.mWordCount > 0) {
                                        mChapterCount = this@BookBrowserFragment.getBookInfo()!!.bookItem.mChapterCount
                                        mWordCount = this@BookBrowserFragment.getBookInfo()!!.bookItem.mWordCount
                                        return this@BookBrowserFragment.getBookInfo()!!.bookItem.mWordCount
                                    } else {
                                        var result = 0
                                        try {
                                            mChapterCount =
                                                    this@BookBrowserFragment.getLayoutCore()!!.getCatalogCount()
                                            var i = 0
                                            while (i < mChapterCount) {
                                                try {
                                                    // Stops when the book is closed or the view is
                                                    // detached mid-count. The latch is counted down
                                                    // first so a thread waiting on it is not left
                                                    // blocked. Returning 0 makes the word count report
                                                    // as "none".
                                                    if (this@BookBrowserFragment.isBookClosed()
                                                            || this@BookBrowserFragment.mPresenter == null
                                                            || !(this@BookBrowserFragment.mPresenter as BookBrowserPresenter).isViewAttached()
                                                            || this@BookBrowserFragment.getLayoutCore() == null) {
                                                        if (this@BookBrowserFragment.getWordCountLatch() != null) {
                                                            this@BookBrowserFragment.getWordCountLatch()?.countDown()
                                                        }
                                                        return 0
                                                    }
                                                    // The latch is created lazily with a count of 1. It
                                                    // is released either on early exit or after the full
                                                    // loop.
                                                    if (this@BookBrowserFragment.getWordCountLatch() == null) {
                                                        this@BookBrowserFragment.setWordCountLatch(CountDownLatch(1))
                                                    }
                                                    mWordCount += this@BookBrowserFragment.getLayoutCore()!!.getChapterWordCount(
                                                            i
                                                    )
                                                }catch (e: Throwable) {
                                                    LOG.E("BookBrowserFragment:", e.message)
                                                }
                                                i++
                                            }
                                            if (this@BookBrowserFragment.getWordCountLatch() != null) {
                                                this@BookBrowserFragment.getWordCountLatch()?.countDown()
                                            }
                                            result = mWordCount
                                        } catch (e: Throwable) {
                                            LOG.E("BookBrowserFragment:", e.message)
                                        }
                                        // Stays 0 if getCatalogCount itself throws.
                                        return result
                                    }
                                }
                            }
                            return 0
                        }

                        // Runs on the main thread after doInBackground, with its returned word
                        // count.
                        override fun onPostExecute(wordCount: Int) {
                            super.onPostExecute(wordCount)
                            // Checked again because the fragment may have detached while the count
                            // ran in the background.
                            if (this@BookBrowserFragment.mPresenter != null && (this@BookBrowserFragment.mPresenter as BookBrowserPresenter).isViewAttached()) {
                                if (this@BookBrowserFragment.getLayoutCore() != null && this@BookBrowserFragment.getBookInfo() != null && this@BookBrowserFragment.getBookInfo()!!.bookItem != null) {
                                    val bookName =
                                            if (TextUtils.isEmpty(this@BookBrowserFragment.getBookInfo()!!.bookItem.mName)) "none" else this@BookBrowserFragment.getBookInfo()!!.bookItem.mName.toString()
                                    val bookAuthor =
                                            if (TextUtils.isEmpty(this@BookBrowserFragment.getBookInfo()!!.bookItem.mAuthor)) "none" else this@BookBrowserFragment.getBookInfo()!!.bookItem.mAuthor.toString()
                                    val bookId =
                                            if (TextUtils.isEmpty(
                                                            this@BookBrowserFragment.getLayoutCore()!!.bookInfo.mIdentifier
                                                    )
                                            ) "none" else this@BookBrowserFragment.getLayoutCore()!!.bookInfo.mIdentifier
                                    val fileSize =
                                            FILE.getFileSizeForLong(this@BookBrowserFragment.getBookInfo()!!.bookItem.mFile)
                                                    .toString()
                                    val bookFormat =
                                            FILE.getExt(this@BookBrowserFragment.getBookInfo()!!.bookItem.mFile)
                                    // Zero or a negative result, such as an aborted count, is
                                    // reported as "none".
                                    val bookWordCount =
                                            if (wordCount > 0) java.lang.Int.toString(wordCount) else "none"
                                    val bookChapterCount =
                                            if (mChapterCount > 0) java.lang.Int.toString(mChapterCount) else "none"
                                    // A null mFrom is reported with a fixed import-type label.
                                    val bookImportType =
                                            if (this@BookBrowserFragment.getBookInfo()!!.bookItem.mFrom == null) "三方导入" else this@BookBrowserFragment.getBookInfo()!!.bookItem.mFrom
                                    // Stores the counts on the book item and persists it, so the
                                    // next open can skip the per-chapter walk.
                                    this@BookBrowserFragment.getBookInfo()!!.bookItem.mChapterCount =
                                            mChapterCount
                                    this@BookBrowserFragment.getBookInfo()!!.bookItem.mWordCount = wordCount
                                    DBAdapter.getInstance()
                                            .queryBook(this@BookBrowserFragment.getBookInfo()!!.bookItem.mFile)
                                    DBAdapter.getInstance()
                                            .updateBook(this@BookBrowserFragment.getBookInfo()!!.bookItem)
                                    ReadingTracker.recordBookInfo(
                                            this@BookBrowserFragment.getBookNumber(),
                                            bookName,
                                            bookAuthor,
                                            bookId,
                                            fileSize,
                                            bookFormat,
                                            bookWordCount,
                                            bookChapterCount,
                                            bookImportType
                                    )
                                }
                            }
                        }
                    }
                    mBookLayer = b
                    // The task is kept in mBookLayer so the fragment holds a reference to it while
                    // it runs.
                    b.execute()
                } else {
                    ReadingTracker.recordOpen(getBookNumber(), getBookName2())
                    ReadingTracker.recordBookInfo(getBookNumber(), getBookName2(), "",
                        "", "", "", "", "", "")
                }
            } else {
                ReadingTracker.recordOpen(getBookNumber(), getBookName2())
                ReadingTracker.recordBookInfo(getBookNumber(), getBookName2(), "",
                    "", "", "", "", "", "")
            }
            hasReportedBookInfo = true
        }
    }
}
