package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.text.format.Time
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import annotation.Annotation
import book.Book
import idea.ui2.BookmarkManager
import app.reader.chapend.BookReadInfo
import circle.CircleHelper
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNINavigationCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.chapFooterAd.ChapterFooterTextLinkView
import com.torbedor.iReader.coolcontent.ChapterFooterView
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.VIPBookToastView
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView
import com.torbedor.iReader.ui.view.chaprec.ChapterEndRecommendView
import idea.IdeaStore
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import layer.BookLayer
import note.NoteManager
import org.json.JSONObject
import progress.ReadProgress
import app.reader.PageAdListener
import app.reader.ReaderHost
import app.reader.action.ReadLinkHandler
import recommend.RecommendHolder
import serial.SerialBookSource
import service.DownloadService
import app.tts.playback.BookFileUtils
import ui.popup.OnCommandListener
import ui.popup.OnLinkClickListener
import ui.popup.OnStateChangeListener
import ui.popup.OnWebEventListener

/**
 * BookBrowserFragment — 书籍阅读主页面
 *
 * 核心阅读 Fragment，承载 JNI 引擎渲染。
 */
class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver,
    JNIEventCallback, JNITokenLoader, PageAdListener, JNIChapterGraphKeywordCallback, ReaderHost {
    var gestureDetector: GestureDetector? = null
    var bookView: BookView? = null
    var bottomBar: LinearLayout? = null
    var navigateTarget: Int = 0
    var frameLayout: FrameLayout? = null
    var vipToastView: VIPBookToastView? = null
    var guideUI: GuideUI? = null
    var bookDetail: SerialBookSource? = null
    @JvmField
    var bookName: String? = null
    var chapterFooterShown = false
    var bookOpened = false
    var bookType = false
    var autoRefresh = false
    var coverView: ReadProgress? = null
    var guideDismissed = false
    var systemBarTintManager: SystemBarTintManager? = null
    @JvmField
    var isClosing: Boolean = false
    var activeAdImageRect: RectF? = null
    var fullScreen: Boolean = false
    var bookKey: String? = null
    var adView: IAdView? = null
    var hasLayout: Boolean = false
    var toast: Toast? = null
    var topAdView: IAdView? = null
    @JvmField
    var openFlags: Int = 0
    @JvmField
    var adHelper: NoteManager? = null
    var chapterFooterView: ChapterFooterView? = null
    var chapterFooterLinkView: ChapterFooterTextLinkView? = null
    var launchArgs: Bundle? = null
    var dualPage: Boolean = false
    var loadLatch: CountDownLatch? = null
    var getPixelPadding: Boolean = false
    var getRootLayout: Boolean = false
    var getCoverView: Boolean = false
    @JvmField
    var recommendCache: RecommendHolder? = null
    var bookId: String? = null
    var bookArgument: String? = null
    lateinit var layoutEngine: LayoutCore
    var bookKey2: String? = null
    var book: Book? = null
    @JvmField
    var isPaused = false
    var hasBookmark = false
    lateinit var readerPresenter: BookBrowserPresenter
    var isLoading = false
    var isNightMode = false
    var bookOpened2: Boolean = false
    var isAdShown = false
    var hasDeferredTask = false
    var isAdShown2 = false
    @JvmField
    var initDone: Boolean = false
    var bookOpen: Boolean = false
    var hasPendingChapter = false
    var dirty = false
    var brightness: Float = 0f
    var isBackPressed: Boolean = false
    var fontScale: Float = 0f
    var isBookEnd2: Boolean = false
    @JvmField
    var touchSlop: Int = 0
    var isAutoScrolling: Boolean = false
    var hasOpenError: Boolean = false
    var isChapterChanged: Boolean = false
    var hasRegisteredReceiver: Boolean = false
    var adLoaded: Boolean = false
    var isNightMode2: Boolean = false
    @JvmField
    var bookLayer: BookLayer<*, *, *>? = null
    var isLandscape2: Boolean = false
    var longPressRunnable: RefreshRunnable? = null
    var isMenuShown: Boolean = false
    var hasTopInfo: Boolean = false
    var lastTime: Long = 0
    var chapterTitle: String? = null
    var chapterIndex3: Int = 0
    var isBookLoaded: Boolean = false
    var chapterEndRecommendView: ChapterEndRecommendView? = null
    @JvmField
    var activity: Activity_BookBrowser_TXT? = null
    var isDrawing: Boolean = false
    @JvmField
    var lastMotionEvent: MotionEvent? = null
    var rootLayout: FrameLayout? = null
    var isAdShown3: Boolean = false
    var lastEvent: MotionEvent? = null
    var isBookmarkShown = false
    var pendingMotionEvent: MotionEvent? = null
    var adHelper2: ReadLinkHandler? = null
    var readWidget: IReadWidget? = null
    @JvmField
    var commonWindow: CommonWindow? = null
    var keyListener: View.OnKeyListener? = null
    @JvmField
    var webWindow: WindowWebView? = null
    var divideCallback: JNIDividePageCallback? = null
    var navigationCallback: JNINavigationCallback? = null
    var readDuration: ReadDuration? = null
    var receiver: BroadcastReceiver? = null
    var footnoteVisible: Boolean = false

    @JvmField
    val bookPresenter: BookBrowserPresenter = BookBrowserPresenter(this)
    /**
     * -1 means no chapter index is known yet. The same applies to chapterIndex2, lastChapterIndex
     * and the saved positions.
     */
    var chapterIndex: Int = -1
    var chapterIndex2: Int = -1
    val time: Time = Time()
    @JvmField
    val bookStateHolder: BookReadInfo = BookReadInfo()
    @JvmField
    var hasNoteRecord = true
    var bookKeyUnused: String = ""
    val chapterUrlMap: ArrayMap<String, String> = ArrayMap()
    var lastChapterIndex = -1
    var autoPageTurn = true
    @JvmField
    var margins: IntArray = IntArray(4)
    /**
     * The 6 dp edge margin converted to pixels for the current screen density.
     */
    val edgeMarginPx = Util.dipToPixel2(6)
    var adDisabled: Boolean = isAdDisabled()

    @JvmField
    val isDrawingAllowed: Boolean = true
    var chapterIds: MutableList<Int> = ArrayList()
    @JvmField
    var getBookActivity: Long = SystemClock.uptimeMillis()
    @JvmField
    var bookName2 = "none"

    // Back-to-shelf broadcast: optionally removes the book from the shelf, then reports progress
    @JvmField
    val isBookEnd: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != null) {
                if ("read_off_page_back_book_shelf" == intent.action) {
                    val needRemoveBookShelf: Boolean =
                        intent.getBooleanExtra("needRemoveBookShelf", false)
                    // Local books are never removed from the shelf. Reading progress is reported
                    // in every case. A missing extra counts as false.
                    if (!isLocalBook() && needRemoveBookShelf) {
                        getBrowserPresenter()
                            .removeFromShelf()
                    }
                    reportReadingProgress()
                }
            }
        }
    }

    // Free-ad and ad-gift broadcasts: drops the current patch page and reloads the chapter patch items
    @JvmField
    val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || intent.action == null) {
                return
            }
            // The action was checked for null just above.
            val action: String = intent.action!!
            if ("com.torbedor.iReader.free.FreeAdBroadCast" == action) {
                if ("FROM_AD_WORD_LINK" == intent.getStringExtra("com.torbedor.iReader.free.AdBroadCast.from")) {
                    // The reload runs 200 ms later, so the immediate removeCurtPatchPage below
                    // always happens before the patch items are reloaded.
                    IreaderApplication.getInstance().mainHandler
                        .postDelayed({ reloadAfterFreeAd(this@BookBrowserFragment) }, 200)
                }
                // getLayoutCore is only touched once reading is ready. Before that the patch page
                // is not removed, but the delayed reload is still scheduled.
                if (isReadyToRead()) {
                    getLayoutCore().removeCurtPatchPage()
                }
            } else if ("action_no_ad_gift" == action) {
                if (isReadyToRead()) {
                    getLayoutCore().removeCurtPatchPage()
                }
                // Same order as the free-ad branch: the current patch page is removed first, and
                // the reload follows 200 ms later.
                IreaderApplication.getInstance().mainHandler
                    .postDelayed({ reloadAfterAdGift(this@BookBrowserFragment) }, 200)
            }
        }
    }

    var bookmarkManager: BookmarkManager = BookmarkManager(this)
    var savedChapterIndex: Int = -1
    var savedPageIndex: Int = -1
    val delayedRefresh = Runnable { refreshPageAndTheme(this@BookBrowserFragment) }
    var actionId = "-1"
    val readerConfig: CircleHelper = CircleHelper()

    /**
     * A missing "url" key becomes an empty string. If the JSON fails to parse, it is logged and
     * neither the pending id nor the flags change.
     */
    val actionRecorder = OnLinkClickListener { jsonStr ->
        try {
            val jobj: JSONObject = JSONObject(jsonStr)
            setPendingBookId(jobj.optString("url", ""))
            // With no source URL, the first-open and paused flags are both cleared. Otherwise
            // reading stays paused.
            if (TextUtils.isEmpty(getSourceUrl())) {
                setFirstOpen(false)
                setPaused(false)
            } else {
                setPaused(true)
            }
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    /**
     * States: 1 shows the window aligned to the web window top, 2 and 3 set the mask background,
     * and 4 removes the window. Every state is ignored while there is no common window.
     */
    val eventCallback = OnStateChangeListener { switchState ->
        if (getCommonWindow() == null) {
            return@OnStateChangeListener
        } else {
            when (switchState) {
                1 -> {
                    getCommonWindow()!!.setVisibility(View.VISIBLE)
                    getCommonWindow()!!.setShowing(true)
                    getCommonWindow()!!.setWebTop(getWebWindow()!!.getTop())
                }

                3 -> if (getCommonWindow() != null) {
                    if (getCommonWindow()!!
                            .isMaskMode()
                    ) {
                        getCommonWindow()!!
                            .setBackgroundColor(APP.getResources().getColor(R.color.transparent))
                    }
                }

                // Removal is posted to the main handler, so the window is removed only after this
                // callback has returned.
                4 -> IreaderApplication.getInstance()
                    .mainHandler
                    .post { runRemoveCommonWindow(this@BookBrowserFragment) }

                // A half-transparent background is set only in mask mode. State 3 resets it to
                // transparent.
                2 -> if (getCommonWindow()!!
                        .isMaskMode()
                ) {
                    getCommonWindow()!!.setBackgroundColor(
                        APP.getResources()
                            .getColor(R.color.search_harf_transparent_bg)
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Commands that arrive with no current activity are dropped. Otherwise they run on that
     * activity's UI thread.
     */
    val noteStore = OnCommandListener { jsonStr ->
        if (APP.getCurrActivity() == null) {
            return@OnCommandListener
        }
        APP.getCurrActivity().runOnUiThread(JsCallbackRunnable(this@BookBrowserFragment, jsonStr))
    }
    val actionListener = OnWebEventListener { view, action, arg3 ->
        onWebViewMessage(this, view, action, arg3)
    }

    /**
     * Removes a deleted idea of the open book and refreshes the page.
     */
    val actionReceiver = object : ActionObservable.ActionReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            if ("action_delete_idea" == intent.action) {
                val bd = intent.extras
                if (bd == null) {
                    return
                }
                val bookId = bd.getInt("bookid")
                // Deleted ideas of other books return here, before abortBroadcastImp is called.
                if (bookId != getBookInfo()!!.getBookItem().mBookID) {
                    return
                }
                abortBroadcastImp()
                val uniquecheck = bd.getString("uniquechek")
                val ishighlight = bd.getBoolean("type")
                // The lookup and deletion are posted to the fragment handler instead of running
                // inside onReceive.
                getHandler().post { addIdeaFromBroadcast(uniquecheck, this@BookBrowserFragment, ishighlight, bookId) }
            }
        }
    }
    /**
     * Int.MIN_VALUE marks that no page count or track position has been recorded yet.
     */
    var lastPageCount = Int.MIN_VALUE
    var lastTrackY = Int.MIN_VALUE
    val extraParams = ArrayMap<String, String>()
    val pageRects = ArrayMap<String, RectF>()

    companion object {
        const val DICT_FOLDER: String = "dict"
        const val DICT_FILE_NAME: String = "dict.utf8.xdb"
        var sSkipAnimation: Boolean = false

        // -1 means no position has been stored.
        var sLastPosition: Long = -1L

        @JvmStatic
        fun reportVipDialogCancel(f: BookBrowserFragment) {
            val eventData = EventMapData()
            eventData.page_type = "reading"
            eventData.page_name = f.getBookName2()
            eventData.page_key = f.getBookIdString()
            eventData.cli_res_type = "cancel"
            eventData.block_type = "window"
            eventData.block_name = "vip购买书籍弹窗"
            Util.clickEvent(eventData)
        }

        @JvmStatic
        fun closeNavigationBarLater(f: BookBrowserFragment) {
            SystemBarUtil.closeNavigationBar(f.getActivity())
        }

        @JvmStatic
        fun reloadPatchItemIfActive(f: BookBrowserFragment) {
            if (f.getActivity() != null) {
                f.getLayoutCore().reloadChapterPatchItem(false)
            }
        }

        // r is posted only after initChapters and the layout request both complete. Any exception
        // drops r silently. A detached fragment does nothing.
        @JvmStatic
        fun initThenRun(f: BookBrowserFragment, r: Runnable?) {
            if (f.getActivity() != null) {
                try {
                    f.bookPresenter.initChapters()
                    f.requestBookViewLayout()
                    if (r != null) {
                        f.postDelayedTask(r)
                    }
                } catch (_: Exception) {
                }
            }
        }

        @JvmStatic
        fun onUnshowCheckClick(
            checkBox: CheckBox,
            fragment: BookBrowserFragment,
            v: View?
        ) {
            // The CheckBox has already flipped when this runs, so "unshow" is reported for a click
            // that leaves it checked.
            if (checkBox.isChecked) {
                fragment.reportReadEvent("unshow")
            }
        }

        @JvmStatic
        fun onToggleCheckClick(
            checkBox: CheckBox,
            fragment: BookBrowserFragment,
            v: View?
        ) {
            // Here the state is flipped by hand after the check. "unshow" is reported when an
            // unchecked box is about to become checked.
            if (!checkBox.isChecked) {
                fragment.reportReadEvent("unshow")
            }
            checkBox.isChecked = !checkBox.isChecked
        }

        // This is a no-op once the fragment has no activity. Engine exceptions during the reload
        // are swallowed, so the layout request is skipped with them.
        @JvmStatic
        private fun reloadAfterFreeAd(f: BookBrowserFragment) {
            if (f.getActivity() != null) {
                try {
                    f.getLayoutCore().reloadChapterPatchItem(false)
                    f.requestBookViewLayout()
                } catch (_: Exception) {
                }
            }
        }

        @JvmStatic
        private fun reloadAfterAdGift(f: BookBrowserFragment) {
            if (f.getActivity() != null) {
                try {
                    f.getLayoutCore().reloadChapterPatchItem(false)
                    f.requestBookViewLayout()
                } catch (_: Exception) {
                }
            }
        }

        @JvmStatic
        private fun runRemoveCommonWindow(f: BookBrowserFragment) {
            f.removeCommonWindow()
        }

        @JvmStatic
        private fun addIdeaFromBroadcast(
            uniquecheck: String?,
            f: BookBrowserFragment,
            isHighLight: Boolean,
            bookId: Int
        ) {
            // A null unique key skips the lookup, but the page is still refreshed.
            if (uniquecheck != null) {
                // Highlights are looked up in DBAdapter, other ideas in IdeaStore. If neither
                // finds a match, nothing is deleted.
                val note = if (isHighLight) {
                    DBAdapter.getInstance().queryHighLightByUnique(bookId, uniquecheck)
                } else {
                    IdeaStore.getInstance().queryByUnique(uniquecheck)
                }
                if (note != null) {
                    f.getBookInfo()!!.deleteHighlight(note)
                }
            }
            f.scheduleRefresh()
        }
    }

    inner class RefreshRunnable : Runnable {
        override fun run() {
            setReaderReady(true)
        }
    }

    // Volume keys are not handed to the layout engine while a window is shown or BookFileUtils reports the book as playing
    inner class BookBrowserKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (mControl?.hasShowWindow() == true || BookFileUtils.isVoicePlaying(getBookFilePath())) {
                // Key codes 24 and 25 are KeyEvent.KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN.
                // Returning false leaves them to the system, so they change the volume instead of
                // turning the page.
                if (keyCode == 24 || keyCode == 25) {
                    return false
                }
            }
            return getLayoutCore().onKey(
                Util.getJNIKeyEventCode(event), Util.getJNIKeyEventAction(event)
            )
        }
    }

    /**
     * The result code 2 is passed before the activity is finished.
     */
    inner class ExitOnCancelListener : APP.OnDialogCancelListener {
        override fun onCancel(data: Any?) {
            finishWithCode(2)
            getActivity()!!.finish()
        }
    }

    inner class DownloadCancelListener : APP.OnDialogCancelListener {
        /**
         * data must be a String. Anything else throws ClassCastException before auto scroll is
         * stopped or the engine is told.
         */
        override fun onCancel(data: Any?) {
            val downloader = DownloadService.getChapterDownloader()
            downloader.cancel(data as String)
            getLayoutCore().onStopAutoScroll()
            // false tells the engine the chapter download did not finish.
            getLayoutCore().notifyDownLoadChapFinish(false)
        }
    }

    private fun addToShelfIfNeeded() {
        // The shelf flag is written only for a positive book number. The in-memory book item is
        // updated after the database so both agree for the rest of the session.
        if (isFooterAllowed() && (getBookNumber() > 0)) {
            DBAdapter.getInstance().updateRealAddShelf(getBookNumber(), false, false)
            if (getBookInfo() != null && getBookInfo()!!.getBookItem() != null) {
                getBookInfo()!!.getBookItem().isRealAddShelf = 1
            }
        }
    }

    private fun isTtsAddShelfPending(): Boolean {
        // While the bookmark is shown, no TTS add-to-shelf prompt is pending, whatever the stored
        // value says.
        if (isBookmarkShown) {
            return false
        }
        try {
            val value = SPHelperTemp.getInstance()
                .getString("sp_tts_isaddshelf", null)
            if (TextUtils.isEmpty(value) || getBookInfo() == null) {
                return false
            }
            if (value != null) {
                // The stored value has the form "<bookId>-<boolean>". For example, "123-false"
                // with the open book 123 returns true. A value without a dash throws on result[1],
                // which is caught, logged and returns false.
                val result: Array<String> = value.split("-").toTypedArray()
                if (getBookInfo()!!.getBookItem().mBookID.toString() == result[0]) {
                    // Any text other than "true" (case-insensitive) parses to false and so counts
                    // as still pending.
                    val isAddShelf = (result[1].toBoolean())
                    return !isAddShelf
                }
            }
        } catch (e: Exception) {
            LOG.e(e)
        }
        return false
    }

    /**
     * Passes chapter keyword requests to the fragment without holding it strongly.
     */
    class KeywordCallbackWrapper(fragment: BookBrowserFragment) : JNIChapterGraphKeywordCallback {
        val fragmentRef: WeakReference<BookBrowserFragment?>

        init {
            this.fragmentRef = WeakReference(fragment)
        }

        override fun loadChapterGraphKeyword(chapterIndex: Int): List<String>? {
            val fragment: BookBrowserFragment? = fragmentRef.get()
            return fragment?.loadChapterGraphKeyword(chapterIndex)
        }
    }

    interface ChapterListCallback {
        fun onChaptersLoaded(listView: ListView?, items: ArrayList<Annotation?>?)

        fun onReset()
    }
}
