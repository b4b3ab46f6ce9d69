package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.controler.MainView
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.coolcontent.ChapterFooterView
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.read.Book.BookItem
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.VIPBookToastView
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme
import util.MultiWindowUtil
import app.reader.ReaderHost
import app.reader.PageAdListener
import app.reader.chapend.BookReadInfo
import app.reader.chapend.ThemeColors
import app.download.fee.ReadRecordManager
import app.download.fee.DownloadManager
import ui.popup.OnStateChangeListener
import ui.popup.OnCommandListener
import ui.popup.OnWebEventListener
import ui.popup.CommonWindowManager
import book.Book
import layer.BookLayer
import ad.ChapterAdService
import record.ReadTimeRecorder
import bookfile.BookFileManager
import account.AccountManager

class BookBrowserFragment :
    BaseFragment<BookBrowserPresenter>(),
    GlobalObserver.EpubFontSwitchObserver,
    JNIEventCallback,
    JNITokenLoader,
    PageAdListener,
    JNIChapterGraphKeywordCallback,
    ReaderHost {
    @JvmField var bookView: BookView? = null
    @JvmField var frameLayout: FrameLayout? = null
    @JvmField var vipToastView: VIPBookToastView? = null
    @JvmField var mSourceUrl: String? = null
    @JvmField var systemBarTintManager: SystemBarTintManager? = null
    @JvmField var mRadPoint: RectF? = null
    @JvmField var toast: Toast? = null
    @JvmField var mChapterFooterView: ChapterFooterView? = null
    @JvmField var mBookId: String? = null
    @JvmField var layoutCore: LayoutCore? = null
    @JvmField var mTxtPath: String? = null
    @JvmField var book: Book? = null
    @JvmField var mHasBookMark: Boolean = false
    lateinit var browserPresenter: BookBrowserPresenter
    @JvmField var mNightMode: Boolean = false
    @JvmField var isBookOpened: Boolean = false
    @JvmField var isBookOpen: Boolean = false
    @JvmField var isDirty: Boolean = false
    @JvmField var brightness: Float = 0f
    @JvmField var isBackPressed: Boolean = false
    @JvmField var mFontScale: Float = 0f
    @JvmField var isTorbedorBook: Boolean = false
    @JvmField var isAutoScroll: Boolean = false
    @JvmField var mHasOpenError: Boolean = false
    @JvmField var mHasReceiver: Boolean = false
    @JvmField var bookLayer: BookLayer<*, *, *>? = null
    @JvmField var isFullscreen: Boolean = false
    @JvmField var isUnderDraging: Boolean = false
    @JvmField var curChapterId: String? = null
    @JvmField var activity: Activity_BookBrowser_TXT? = null
    @JvmField var lastEvent: MotionEvent? = null
    @JvmField var themeWindow: CommonWindow? = null
    @JvmField var rootLayout: FrameLayout? = null
    @JvmField var statusFlag: Boolean = false
    @JvmField var lastWindowTouchEvent: MotionEvent? = null
    @JvmField var webWindow: WindowWebView? = null
    @JvmField var divideCallback: JNIDividePageCallback? = null
    @JvmField var purchaseDialogShowTime: ReadDuration? = null
    @JvmField val stateChangeListener: OnStateChangeListener
    @JvmField val commandListener: OnCommandListener
    @JvmField val webEventListener: OnWebEventListener
    @JvmField val actionReceiver: ActionObservable.ActionReceiver
    @JvmField var lastTrackY: Int = 0

    fun refreshSystemBar() {
        val manager = systemBarTintManager
        if (manager != null) {
            // The status bar tint is refreshed on every call, whatever the system bar setting.
            manager.setStatusBarTintColor(ThemeColors.getStatusBarColor())
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // Applies only when the configuration hides the system bar. Bars stay enabled unless
            // the app is in multi-window mode and multi-window is enabled; only then are they
            // disabled.
            val enabled = !APP.isInMultiWindowMode || !MultiWindowUtil.isMultiWindowEnabled()
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, enabled)
            activity!!.showSystemStatusBar()
        }
    }

    /**
     * `url` must not be null (`url!!` throws). Each call builds a new window and replaces
     * themeWindow and webWindow. The window is added hidden (GONE) and registered with
     * CommonWindowManager, so showing it is left to later calls.
     */
    fun showCommonWindow(url: String?) {
        themeWindow = CommonWindow(getActivity())
        themeWindow!!.setWindowType(3)
        themeWindow!!.setStateChangeListener(stateChangeListener)
        themeWindow!!.setOnCloseListener { notifyCommonWindow() }

        webWindow = themeWindow!!.getWebView()
        webWindow?.setWebEventListener(webEventListener)
        webWindow?.loadUrl(url!!)
        CommonWindowManager.getInstance().setCommandListener(commandListener)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        themeWindow!!.setVisibility(View.GONE)
        getActivity().addContentView(themeWindow, lp)
        CommonWindowManager.getInstance().addWindow(4, themeWindow)
    }

    fun getToast(): Toast? {
        return toast
    }

    fun getPageIndex(): Int {
        return lastTrackY
    }

    /**
     * @return true表示有章节正在下载，已弹出退出确认框
     */
    fun confirmExitIfDownloading(): Boolean {
        val bookItem: BookItem? = getBookInfo()?.getBookItem()
        // Without a BookItem, the fragment's hashCode stands in as the file key and "0" as the
        // book id. Special books are tracked by pack key in DownloadManager, all others by file
        // key in BookFileManager.
        val recordKey: String = if (bookItem == null) hashCode().toString() else bookItem.mFile
        val bookId = ReadTimeRecorder.getPackDownloadPurchasedKey(if (bookItem == null) "0" else "" + bookItem.mBookID)
        val isDownloading = if (isSpecialBook()) {
            DownloadManager.getInstance().isDownloading(bookId)
        } else {
            BookFileManager.getInstance().isDownloading(recordKey)
        }
        // Returns true as soon as the dialog is shown. The reader only exits later, from event 12,
        // after the matching download is cancelled. Event 1 leaves reading as it is.
        if (isDownloading) {
            APP.showDialog(getString(R.string.exit_reading), APP.getString(R.string.chap_download_cache_tip),
                R.array.chap_cache_download, object : IDefaultFooterListener {
                    override fun onEvent(what: Int, msg: Any?) {
                        when (what) {
                            1 -> {}
                            12 -> cancelDownloading(recordKey, bookId)
                        }
                    }
                    private fun cancelDownloading(recordKey: String, bookId: String) {
                        if (isSpecialBook()) {
                            DownloadManager.getInstance().cancelDownload(bookId)
                        } else {
                            BookFileManager.getInstance().cancelDownload(recordKey)
                        }
                        exitReader()
                    }
                }, null)
            return true
        }
        return false
    }

    fun setScreenPadding(array: IntArray) {
        paddingArray = array
    }

    fun getScreenPadding(): IntArray {
        return paddingArray
    }

    fun setScrollEnabled(enable: Boolean) {
        isAnimating = enable
    }

    fun setPageTurning(turning: Boolean) {
        isBackPressed = turning
    }

    fun getBookPathOverride(): String? {
        return mTxtPath
    }

    fun initBookView() {
        bookView = rootLayout!!.findViewById<View>(R.id.bookview) as BookView
        // The event callback and token loader are set before createMainView. The layout core and
        // main view are only built while not yet ready to read. Font settings and the size
        // listener are applied on every call.
        if (!isReadyToRead()) {
            setLayoutCore(LayoutCore(LayoutCoreCallback()))
            getLayoutCore().setEventCallback(this)
            getLayoutCore().setTokenLoader(this)
            val mainView: MainView = getLayoutCore().createMainView(getContext())
            bookPresenter.setMainView(mainView)
            bookView!!.addView(mainView)
            mPresenter.initLayoutCore()
            initChapterGraphKeyword()
            bookPresenter.onLayoutCoreReady()
        }
        applyFontSettings()
        bookView!!.setOnSizeChangedListener { w, h -> onSurfaceSizeChanged(w, h) }
    }

    fun setFullscreen(fullscreen: Boolean) {
        isFullscreen = fullscreen
    }

    fun setFontFamilyName(fontFamilyName: String) {
        mlFontFamilyName = fontFamilyName
    }

    fun setNightMode2(nightMode: Boolean) {
        mNightMode = nightMode
    }

    override fun getBookInfo(): Book? {
        return book
    }

    fun getSourceUrl(): String? {
        return mSourceUrl
    }

    fun setBookLoaded(isBookLoaded: Boolean) {
        bookLoaded = isBookLoaded
    }

    fun setKeyListener(keyListener: View.OnKeyListener?) {
        mKeyListener = keyListener
    }

    fun setCurrentChapterId(chapId: String?) {
        curChapterId = chapId
    }

    fun setLastTouchTime(time: Long) {
        lastTime = time
    }

    fun setVipToastView(v: VIPBookToastView?) {
        vipToastView = v
    }

    fun getLastEvent(): MotionEvent? {
        return lastEvent
    }

    fun getReadDuration(): ReadDuration? {
        return purchaseDialogShowTime
    }

    fun setDrawing(drawing: Boolean) {
        bookDrawing = drawing
    }

    override fun loadChapterGraphKeyword(nChapterID: Int): List<String>? {
        // Returns null when chapter graphs are disabled, when there is no book or BookItem, when
        // the book id is not positive, or when the chapter index is negative.
        if (!AccountManager.getInstance().isChapterGraphEnabled()) {
            return null
        }
        val book: Book? = getBookInfo()
        if (book != null && book.getBookItem() != null) {
            val bookId: Int = book.getBookItem().mBookID
            if (bookId > 0 && nChapterID >= 0) {
                val bookName = book.getBookName()
                return AccountManager.getInstance().getChapterGraphKeywords("" + bookId, nChapterID, bookName)
            }
        }
        return null
    }

    /**
     * Property initializers run in declaration order. While BookBrowserPresenter's constructor
     * runs, the properties declared below this line still hold JVM defaults (paddingArray is null,
     * isAnimating is false, bookState is null).
     */
    @JvmField val bookPresenter = BookBrowserPresenter(this)

    /**
     * The token is returned synchronously. Any text collected in tempSb is handed on later through
     * the application's post, so the caller does not wait for postTempText.
     */
    override fun loadToken(bookId: Int, chapterIndex: Int): ByteArray {
        val tempSb = StringBuilder()
        val result: ByteArray = ReadRecordManager.getDrmToken(bookId, chapterIndex, tempSb)
        IreaderApplication.getInstance().post { postTempText(tempSb) }
        return result
    }

    fun getDivideCallback(): JNIDividePageCallback? {
        return divideCallback
    }

    fun getBackgroundTheme(): WindowCustomBackgroundTheme? {
        return mPresenter.getCustomBackgroundTheme()
    }

    /**
     * Registers at most once: `receiver` stays non-null afterwards, so later calls do nothing,
     * even when registration failed and only the log entry remains.
     */
    fun registerTimeReceiver() {
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val action = intent?.action
                    // Before the layout core is ready, the time goes to the static UICore setter.
                    // Afterwards it goes to the instance, so the header clock is updated in both
                    // states.
                    if (Intent.ACTION_TIME_TICK == action) {
                        getTime().setToNow()
                        if (!isReadyToRead()) {
                            UICore.setInformationTimeStatic(getTime().format("%H:%M"))
                        } else {
                            getLayoutCore().setInformationTimeParam(getTime().format("%H:%M"))
                        }
                        val readViewHelper = mPresenter.getReadViewHelper()
                        readViewHelper?.onTimeChanged()
                    } else if (Intent.ACTION_BATTERY_CHANGED == action) {
                        // Battery level is sent as a fraction, e.g. level 45 with scale 100 gives
                        // 0.45. Missing extras give 0 over 100, which is 0.
                        val level = intent!!.getIntExtra("level", 0)
                        val scale = intent.getIntExtra("scale", 100)
                        if (!isReadyToRead()) {
                            UICore.setInformationPowerStatic(level.toFloat() / scale)
                        } else {
                            getLayoutCore().setInformationPowerParam(level.toFloat() / scale)
                        }
                    } else if ("showPayCloseDialog" == action) {
                        val isBalanceEnough = intent!!.getBooleanExtra("isBalanceEnough", true)
                        val closeDialogOrderUrl = intent.getStringExtra("closeDialogOrderUrl")
                        val closeDialogPicUrl = intent.getStringExtra("closeDialogPicUrl")
                        val closeDialogWindowId = intent.getStringExtra("closeDialogWindowId")
                        mPresenter
                            .showPayCloseDialog(true, isBalanceEnough, closeDialogOrderUrl, closeDialogPicUrl, closeDialogWindowId)
                    }
                }
            }
            val timeFilter = IntentFilter().apply {
                addAction(Intent.ACTION_TIME_TICK)
                addAction(Intent.ACTION_BATTERY_CHANGED)
                addAction("showPayCloseDialog")
            }
            try {
                // From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED means the
                // custom "showPayCloseDialog" action is only accepted from this app, while system
                // broadcasts still arrive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().registerReceiver(receiver, timeFilter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    getActivity().registerReceiver(receiver, timeFilter)
                }
            } catch (e: Throwable) {
                LOG.e(e)
            }
        }
    }
    fun forwardTouchView(v: View?) {
        bookPresenter.forwardTouchView(v)
    }

    fun obtainChapterFooter(adInfo: ChapterAdService.ChapterAdInfo?, ad_index: Int): ChapterFooterView? {
        // Returns null once the fragment's view is gone. Otherwise a cache miss creates a new
        // footer, which replaces the cached one.
        if (getView() == null) return null
        // reuse the cached footer while it is detached and made for the same ad slot
        if (mChapterFooterView != null
            && mChapterFooterView!!.getParent() == null
            && mChapterFooterView!!.getAdIndex() == ad_index) {
            bindChapterFooter(mChapterFooterView!!, adInfo, ad_index)
            return mChapterFooterView
        }
        mChapterFooterView = ChapterFooterView(getContext())
        bindChapterFooter(mChapterFooterView!!, adInfo, ad_index)
        return mChapterFooterView
    }
    /**
     * Reading this before setFontFamilyName throws UninitializedPropertyAccessException.
     */
    lateinit var mlFontFamilyName: String
    @JvmField var bookDrawing: Boolean = false
    @JvmField var mKeyListener: View.OnKeyListener? = null
    @JvmField var bookLoaded: Boolean = false
    @JvmField val bookState: BookReadInfo = BookReadInfo()
    @JvmField var isAnimating: Boolean = true
    /**
     * Starts as four zeros. setScreenPadding stores the caller's array reference without copying,
     * so later changes to that array show through getScreenPadding.
     */
    @JvmField var paddingArray: IntArray = intArrayOf(0, 0, 0, 0)
    @JvmField var lastTime: Long = 0
    /**
     * Non-null from the first registerTimeReceiver call onward.
     */
    @JvmField var receiver: BroadcastReceiver? = null
}
