package com.torbedor.ReadComponent.ReadModule.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.graphics.RectF
import android.os.Message
import android.support.v4.util.ArrayMap
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import book.Book
import app.tts.playback.BookFileUtils
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.coolcontent.ChapterFooterView
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.read.Book.BookItem
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener
import com.torbedor.iReader.ui.window.AbsWindow
import com.torbedor.iReader.ui.window.WindowControl
import com.torbedor.iReader.ui.window.WindowReadMenu
import config.ConfigCenter
import note.NoteManager
import app.misc.DownloadOrder
import popup.PopupConfig
import progress.ReadProgress
import app.reader.PageAdListener
import app.reader.ReaderHost
import app.reader.chapend.BookReadInfo
import readstate.BookFileManager
import readstate.ReadSessionManager
import readstate.ReadStateManager
import promote.RecommendManager
import alrebex.ReadSettingsManager
import tracker.ActionTracker
import util.StringUtil

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>, GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
    PageAdListener, JNIChapterGraphKeywordCallback, ReaderHost {

    companion object {}

    constructor() : super()

    private var bookView: BookView? = null

    private var navigateTarget: Int = 0

    private var guideUI: GuideUI? = null

    private var bookOpened: Boolean = false

    private var autoRefresh: Boolean = false

    private var coverView: ReadProgress? = null

    private var systemBarTintManager: SystemBarTintManager? = null

    private var hasNoteRecord: Boolean = false

    private var activeAdImageRect: RectF? = null

    private var bookKey: String? = null

    private var hasLayout: Boolean = false

    private var toast: Toast? = null

    private var adHelper: NoteManager? = null

    private var chapterFooterView: ChapterFooterView? = null

    private var waitingResult: Boolean = false

    private var autoFlip: Boolean = false

    private var bookId: String? = null

    private var bookPath: String? = null

    private var book: Book? = null

    private var touchDisabled: Boolean = false

    private var hasBookmark: Boolean = false

    private lateinit var presenter: BookBrowserPresenter

    private var isLoading: Boolean = false

    private var isNightMode: Boolean = false

    private var isBookOpened: Boolean = false

    private var isAdShown: Boolean = false

    private var hasDeferredTask: Boolean = false

    private var isAdShown2: Boolean = false

    private var initDone: Boolean = false

    lateinit var delayedRefresh: Runnable

    private var bookOpen: Boolean = false

    private var hasPendingChapter: Boolean = false

    private var dirty: Boolean = false

    private var brightness: Float = 0f

    private var isBackPressed: Boolean = false

    private var fontScale: Float = 0f

    private var touchSlop: Int = 0

    private var isAutoScrolling: Boolean = false

    private var hasOpenError: Boolean = false

    private var isChapterChanged: Boolean = false

    private var adLoaded: Boolean = false

    private var isNightMode2: Boolean = false

    private var isLandscape2: Boolean = false

    var longPressRunnable: RefreshRunnable? = null

    private var isMenuShown: Boolean = false

    private var hasPendingAction: Boolean = false

    var chapterTitle: String? = null

    private var chapterIndex3: Int = 0

    var browserActivity: Activity_BookBrowser_TXT? = null

    private var isAdShown3: Boolean = false

    private var isBookmarkShown: Boolean = false

    private var keyListener: View.OnKeyListener? = null

    private var readDuration: ReadDuration? = null

    private var receiver: BroadcastReceiver? = null

    @JvmField
    val bookPresenter: BookBrowserPresenter = BookBrowserPresenter(this)

    @JvmField
    val bookStateHolder: BookReadInfo = BookReadInfo()

    private var autoPageTurn: Boolean = true

    /**
     * -1 means no chapter has been recorded yet.
     */
    private var lastChapterIndex: Int = -1

    @JvmField
    var margins: IntArray = intArrayOf(0, 0, 0, 0)

    private lateinit var chapterIds: List<Int>

    var chapterCount: Int = 0

    lateinit var actionReceiver: ActionObservable.ActionReceiver

    var lastPageCount: Int = 0

    inner class RefreshRunnable : Runnable {
        override fun run() {
            this@BookBrowserFragment.setReaderReady(true)
        }
    }

    inner class DownloadCancelCallback : APP.DialogCancelListener {
        override fun onCancel(obj: Any?) {
            // obj must be the String key of the setting. Any other type, or null, makes the cast
            // throw.
            val readSettingsManager: ReadSettingsManager = ReadStateManager.getInstance()
            readSettingsManager.removeSetting(obj as String)
            // Stops auto scroll and tells the core the chapter download did not finish (false).
            this@BookBrowserFragment.getLayoutCore().onStopAutoScroll()
            this@BookBrowserFragment.getLayoutCore().notifyDownLoadChapFinish(false)
        }
    }

    fun loadBook(bookId: String) {
        // Nothing loads while reading is blocked or before the presenter exists.
        if (ConfigCenter.getInstance().isReadBlocked()) {
            return
        }
        if (mPresenter == null) {
            return
        }
        // Shared state is reset before pendants and task data are requested, so those loads start
        // from a clean state.
        bookPresenter.resetState()
        (mPresenter as BookBrowserPresenter).loadPendants(bookId)
        (mPresenter as BookBrowserPresenter).loadReadTaskData(bookId)
    }

    fun getChapterFooterView(): ChapterFooterView? {
        return chapterFooterView
    }

    fun isDownloading(): Boolean {
        return isAutoScrolling
    }

    fun setPaused(z: Boolean) {
        isMenuShown = z
    }

    fun setBookSaved(z: Boolean) {
        bookOpen = z
    }

    fun setPageDialog(noteManager: NoteManager?) {
        adHelper = noteManager
    }

    /**
     * Key events are ignored here until a book is loaded, and go straight to the default handling.
     */
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        if (getBookInfo() == null) {
            return super.dispatchKeyEvent(keyEvent)
        }
        // Action 0 is ACTION_DOWN. Any key press keeps the screen awake. browserActivity must be
        // set by this point or the !! throws.
        if (keyEvent.getAction() == 0) {
            val activityBase: ActivityBase? = this.browserActivity
            activityBase!!.restScreenOn()
        }
        // Back key pressed down
        if (keyEvent.getAction() == 0 && keyEvent.getKeyCode() == 4) {
            isBackPressed = true
            // With the read menu (window 900000000) open in immersive mode and its bottom bar
            // visible, Back closes the menu and then leaves the reader. The 100 ms delay lets the
            // dismiss run before the fragment closes.
            if (this.mControl != null && this.mControl.isShowing(900000000) && isImmersive2()) {
                val abstractWindow: AbsWindow? = this.mControl.getWindow(900000000)
                if ((abstractWindow as WindowReadMenu).isBottomLayoutVisible()) {
                    this.mControl.dissmiss(900000000)
                    getHandler().postDelayed({ closeFragment(this) }, 100L)
                    return true
                }
            }
        }
        val guideUI2: GuideUI? = guideUI
        // While the guide is showing it takes every key. Back dismisses it, and any other key is
        // consumed without effect so the reader underneath never sees it.
        if (guideUI2 != null && guideUI2.isShowing()) {
            if (keyEvent.getKeyCode() == 4) {
                val guideUI3: GuideUI? = guideUI
                guideUI3!!.dismiss()
                return true
            }
            val guideUI4: GuideUI? = guideUI
            if (guideUI4 != null && guideUI4.isShowing()) {
                return true
            }
        }
        // Open windows get the key before the default handling. A window that consumes it stops it
        // here.
        if (this.mControl != null && this.mControl.dispathKey(keyEvent)) {
            return true
        }
        return super.dispatchKeyEvent(keyEvent)
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        // 0 down, 1 up, 2 move, 3 cancel
        when (motionEvent.getAction()) {
            // Down stores the start point, y in brightness and x in fontScale, as the origin for
            // the slop check on move. It also resets the move and ready flags and arms the
            // long-press check.
            0 -> {
                isNightMode = true
                brightness = motionEvent.getY()
                fontScale = motionEvent.getX()
                val activityBase: ActivityBase? = browserActivity
                activityBase!!.restScreenOn()
                isChapterChanged = false
                isNightMode2 = false
                postLongPressCheck()
            }
            // Up and cancel must both flush and cancel. Otherwise a cancelled gesture would leave
            // a delayed refresh or a layout pending.
            1 -> {
                isNightMode = false
                flushPendingLayout()
                cancelDelayedRefresh()
            }
            2 -> {
                val x: Float = motionEvent.getX() - fontScale
                val y: Float = motionEvent.getY() - brightness
                // Movement is straight-line distance from the down point. For example, dx 3 and dy
                // 4 give 5, which counts as a drag only if touchSlop is below 5. A drag cancels
                // the delayed refresh.
                if (Math.sqrt((x * x + y * y).toDouble()) > touchSlop) {
                    cancelDelayedRefresh()
                    isChapterChanged = true
                }
            }
            3 -> {
                isNightMode = false
                flushPendingLayout()
                cancelDelayedRefresh()
            }
        }
        // A refresh queued as message 8000 is held back during the gesture. On finger up it is
        // dropped and a full refresh is run once instead.
        if (motionEvent.getAction() == 1 && handler != null && handler.hasMessages(8000)) {
            handler.removeMessages(8000)
            bookPresenter.refreshBrowser(true, true)
        }
        return super.dispatchTouchEvent(motionEvent)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindTouchListeners() {
        if (bookView != null) {
            bookView!!.setOnTouchListener(View.OnTouchListener { view, motionEvent -> ignoreTouch(view, motionEvent) })
            keyListener = View.OnKeyListener { view, i, keyEvent -> ignoreKey(view, i, keyEvent) }
        }
    }

    val reloadRunnable: RefreshRunnable?
        get() = longPressRunnable

    val isSwitchingChapter: Boolean
        get() = hasNoteRecord

    fun checkTtsRewardAd(runnable: Runnable?) {
        // Requires an open book. The !! throws when none is loaded.
        val book: Book = getBookInfo()!!
        val chapterPosition: Int = book.getChapterPosition(getLayoutCore().getChapIndexCur())
        val tokenExpired: Boolean = isChapterTokenExpired(chapterPosition)
        val adAllowed: Boolean = PopupConfig.getInstance().checkAdAllowed(getBookFilePath(), getLayoutCore())
        AdUtil.judgeTtsRewardShow(
            getBookPath(),
            isSinglePageMode(),
            chapterPosition,
            tokenExpired,
            adAllowed
        ) { bundle, args -> onTtsRewardCommand(this, runnable, bundle, args) }
    }

    fun setHighlightRect(rectF: RectF?) {
        activeAdImageRect = rectF
    }

    fun setReaderReady(z: Boolean) {
        isNightMode2 = z
    }

    fun setNightMode(z: Boolean) {
        hasDeferredTask = z
    }

    fun isAdVisible(): Boolean {
        return isAdShown2
    }

    fun getLastPageIndex(): Int {
        return chapterIndex3
    }

    override fun setPresenter2(presenter: BookBrowserPresenter) {
        this.presenter = presenter
    }

    fun setTouchDisabled(z: Boolean) {
        touchDisabled = z
    }

    fun setAutoFlip(z: Boolean) {
        autoFlip = z
    }

    // Leaves the reader, first offering the exit dialog or removing a book that was only opened for a preview.
    override fun finish() {
        // With no book there is nothing to save or confirm, so the activity simply closes.
        if (getBookInfo() == null && getActivity() != null) {
            getActivity().finish()
            return
        }
        try {
            // The steps below run in order and each may stop the exit: a book still opening, a
            // pending coin-pay dialog, then a download confirmation.
            if (isReadyToRead() && !getLayoutCore().isBookOpened() && !adLoaded) {
                return
            }
            if (mPresenter.showCoinPayDialog(false, true, "", "", "")) {
                return
            }
            if (confirmExitIfDownloading()) {
                return
            }
            if (toast != null) {
                toast!!.cancel()
                toast = null
            }
            DownloadOrder.getInstance().resetCatalogId()
            val deleteOnExit: Boolean = bookOpen && getBookInfo() != null && getBookInfo()!!.hasBookContent()
            val booKfile: BookItem? = if (getBookInfo() == null) null else getBookInfo()!!.getBookItem()
            // Without a book item the instance hash is used as the key, so the in-use check runs
            // on a key that names no file.
            val str: String = if (booKfile == null) hashCode().toString() else booKfile.mFile
            val isFileInUse: Boolean = BookFileManager.getInstance().isFileInUse(str)
            // deleteOnExit is true for a book that was only opened and has content. If another
            // session is active, that session's flag is cleared instead of deleting. A file still
            // in use is left alone.
            if (deleteOnExit && !mPresenter.isCloseRequested()) {
                if (ReadSessionManager.getInstance().isActive()) {
                    ReadSessionManager.getInstance().setActive(false)
                } else if (!isFileInUse) {
                    var queryBookIDWithoutPath: BookItem? = null
                    if (booKfile != null) {
                        queryBookIDWithoutPath = DBAdapter.getInstance().queryBookIDWithoutPath(booKfile.mBookID, booKfile.mFile)
                    }
                    // A matching record found by ID and path is removed. Otherwise the exit dialog
                    // is offered, but only when no backup restore is running, TTS is off and the
                    // presenter is idle.
                    if (queryBookIDWithoutPath != null) {
                        DBAdapter.getInstance().deleteBook(queryBookIDWithoutPath.mID)
                    } else if (!ConfigMgr.getInstance().mBakDBBookOpening && !isBookmarkShown && !bookPresenter.isPresenterBusy()
                        && (TextUtils.isEmpty(bookKey) || navigateTarget >= 3)) {
                        bookPresenter.showExitConfirm()
                        return
                    }
                }
            } else if (RecommendManager.getInstance().isRecommendEnabled() && !ConfigMgr.getInstance().mBakDBBookOpening
                && !bookPresenter.isPresenterBusy() && (TextUtils.isEmpty(bookKey) || navigateTarget >= 3)) {
                bookPresenter.showExitConfirm()
                return
            }
            BookBrowserPresenter.sharedCache?.clear()
            // Read as busy || (bookKey set && navigateTarget < 3). In that case progress is saved
            // only when the footer is allowed, and the reader is left without closing the book.
            if (bookPresenter.isPresenterBusy() || !TextUtils.isEmpty(bookKey) && navigateTarget < 3) {
                if (isFooterAllowed()) {
                    bookPresenter.saveProgress()
                }
                exitReader()
                return
            }
            bookPresenter.closeBook()
        } catch (e: Exception) {
            LOG.E("TouFang.Manager", "exception " + e.message + ", " + e.cause)
            APP.clearBookStatus()
            getActivity().finish()
        }
    }

    fun getLastChapterIndex2(): Int {
        return lastChapterIndex
    }

    fun getPageFlipHelper(): BookReadInfo {
        return bookStateHolder
    }

    fun isReadingOrTtsNow(): Boolean {
        return shouldShowFreeAd() || isFreeChannelBook()
    }

    fun setPageNumbers(list: List<Int>) {
        chapterIds = list
    }

    fun setLoading2(z: Boolean) {
        hasLayout = z
    }

    fun setGuideShown(z: Boolean) {
        bookOpened = z
    }

    fun reportReadEvent(resType: String) {
        if (getBookInfo() != null && getBookInfo()!!.getBookItem() != null) {
            // The event is sent only when a book item exists, because name and ID come from it.
            val arrayMap: MutableMap<String, String> = ArrayMap()
            arrayMap["page_type"] = "reading"
            arrayMap["page_name"] = getBookInfo()!!.getBookItem().mName
            arrayMap["page_key"] = getBookInfo()!!.getBookItem().mBookID.toString()
            arrayMap["cli_res_type"] = resType
            BEvent.clickEvent(arrayMap, true, null)
        }
    }

    fun isFooterShown2(): Boolean {
        return autoRefresh
    }

    fun getRetryCount(): Int {
        return navigateTarget
    }

    // Offers to jump to the reading position synced from the cloud when it lies ahead of the current page.
    fun checkCloudProgress() {
        if (isReadyToRead() && coverView != null) {
            if (isAdShown) {
                return
            }
            if (isSpecialBook() && !isLoading) {
                return
            }
            // Set before the position checks, so the cloud prompt is considered at most once even
            // when a later check returns early.
            isAdShown = true
            val layoutCore: core = getLayoutCore()
            // A temporary chapter position cannot be compared, so no prompt is shown.
            if (layoutCore.isTempChapterPosition(coverView!!.position)) {
                return
            }
            if (!StringUtil.isEmpty(coverView!!.position) && !StringUtil.isEmpty(getLayoutCore().getPosition())) {
                val layoutCore2: core = getLayoutCore()
                if (layoutCore2.isPositionInCurPage(coverView!!.position)) {
                    return
                }
                val position: String = getLayoutCore().getPosition()
                // comparePosition of 0 or more means the current page is at or past the synced
                // position. Only a position ahead of the reader is offered.
                if (core.comparePosition(position, coverView!!.position) >= 0) {
                    return
                }
                // The prompt is shown only when the book file fails the validity check and the
                // fragment is not finishing. It is also skipped while another window is open or a
                // result is awaited.
                if (!BookFileUtils.isValidFile(getBookFilePath()) && !isFinishing()) {
                    val windowControl: WindowControl? = this.mControl
                    if (windowControl != null && windowControl.hasShowWindow() || coverView == null) {
                        return
                    }
                    if (waitingResult) {
                        return
                    }
                    val format: String = getString(
                        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
                            R.string.cloud_load_book_sys_night
                        else
                            R.string.cloud_load_book_sys
                    )
                    // Same-day syncs show the today label. Older ones show the date in yyyy-MM-dd
                    // form.
                    val date: String = if (Util.compareToday(coverView!!.lastUpdateDate, System.currentTimeMillis())) {
                        getString(R.string.today)
                    } else {
                        Util.getyyyy_MM_dd(coverView!!.lastUpdateDate)
                    }
                    if (StringUtil.isEmpty(coverView!!.position)) {
                        return
                    }
                    var chapterNameByPosition: String? = getLayoutCore().getChapterNameByPosition(coverView!!.position)
                    if (StringUtil.isEmpty(chapterNameByPosition)) {
                        chapterNameByPosition = APP.getString(R.string.chap_name_none)
                    }
                    // The format arguments go in order: date, time, device name (or a
                    // placeholder), chapter name (or a placeholder).
                    val result: String = String.format(
                        format,
                        date,
                        Util.getHH_mm(coverView!!.lastUpdateDate),
                        if (StringUtil.isEmpty(coverView!!.deviceName)) getString(R.string.device_none) else coverView!!.deviceName,
                        chapterNameByPosition
                    )
                    val fromHtml: Spanned = Html.fromHtml(result)
                    this.browserActivity!!.getAlertDialogController().setListenerResult(object : IDefaultFooterListener {
                        override fun onEvent(i: Int, obj: Any?) {
                            // Event 1 returns before the refresh and cleanup below. Event 12
                            // reports the click and also returns early. Event 11 jumps to the
                            // synced position and updates progress. Other events refresh, close
                            // window 900000003 and clear the helper.
                            if (i == 1) {
                                return
                            }
                            if (i == 12) {
                                ActionTracker.reportClick(this@BookBrowserFragment.getBookPath(), "\u53d6\u6d88")
                                return
                            }
                            if (i == 11 && this@BookBrowserFragment.isReadyToRead()
                                && this@BookBrowserFragment.getTouchHandler() != null) {
                                val core1: UICore = this@BookBrowserFragment.getLayoutCore()
                                core1.onGotoPosition(this@BookBrowserFragment.getTouchHandler()!!.position)
                                this@BookBrowserFragment.getBrowserPresenter().updateProgress(true)
                                ActionTracker.reportClick(this@BookBrowserFragment.getBookPath(), "\u8df3\u8f6c")
                            }
                            this@BookBrowserFragment.getBrowserPresenter().refreshBrowser(true, true)
                            if (mControl != null) {
                                this@BookBrowserFragment.mControl.dissmiss(900000003)
                            }
                            this@BookBrowserFragment.setInteractionHelper(null)
                        }
                    })
                    val defaultContent: ViewGroup = DefaultView.getDefaultContent("", SpannableStringBuilder(fromHtml))
                    this.browserActivity!!.getAlertDialogController().showDialog(
                        getActivity(), defaultContent,
                        APP.getString(R.string.syc_read_progress),
                        R.array.read_progress_switch, false, false
                    )
                    ActionTracker.reportPageShow(getBookPath())
                }
            }
        }
    }

    fun notifyChapterFinish() {
        getLayoutCore().notifyDownLoadChapFinish(true)
    }

    fun setTtsRunning(z: Boolean) {
        isBookmarkShown = z
    }

    fun setFirstOpen(z: Boolean) {
        autoPageTurn = z
    }

    fun updateStatusBarMode() {
        // The night theme or a visible system bar gets dark status-bar icons. Every other theme
        // gets light-mode icons.
        if ("theme_bg_yejian7".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme) || ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getCoverFragmentManager().setStatusLightMode(this, false)
        } else {
            getCoverFragmentManager().setStatusLightMode(this, true)
        }
    }

    override fun handleMessage(message: Message): Boolean {
        // The presenter gets the message first. The base class sees it only when the presenter did
        // not handle it.
        return mPresenter.handleBookMessage(message) || super.handleMessage(message)
    }

    fun closeNavigationBarIfNeeded() {
        // The navigation bar is hidden only when no window is open, so menus keep their bar.
        if (isNoWindowShowing()) {
            SystemBarUtil.closeNavigationBar(getActivity())
        }
    }

    fun getBookPath2(): String? {
        return bookKey
    }

    fun getLastSeekPage(): Int {
        return lastPageCount
    }

    fun updateSystemBar() {
        // While the menu is up the system bar is left as the menu set it.
        if (this.mControl.hasShowMenu()) {
            return
        }
        // 1024 is FLAG_FULLSCREEN, 2048 is FLAG_FORCE_NOT_FULLSCREEN
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // The opposite flag is cleared first so the window never holds both fullscreen flags
            // at once.
            getActivity().getWindow().clearFlags(2048)
            getActivity().getWindow().setFlags(1024, 1024)
            systemBarTintManager = SystemBarUtil.getReadColorSystemBar(getActivity())
            return
        }
        getActivity().getWindow().clearFlags(1024)
        getActivity().getWindow().setFlags(2048, 2048)
        SystemBarUtil.setSystemBarNoFull(getActivity())
    }

    fun setCoverShown(z: Boolean) {
        dirty = z
    }
}
