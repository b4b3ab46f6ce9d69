package com.torbedor.ReadComponent.ReadModule.ui

import ad.AdHelper
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import book.ChapterBook
import chapterad.ChapterAdManager
import check.ChapterCheck
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNINavigationCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.ui.IMenu
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment
import com.torbedor.iReader.free.FreeControl
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.guide.GuideUtil
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.VIPBookToastView
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView
import com.torbedor.iReader.ui.view.chaprec.ChapterEndRecommendView
import com.torbedor.iReader.ui.window.ReadMenu_Bar
import com.torbedor.iReader.ui.window.WindowReadType
import cover.CoverHolder
import feature.FeatureSwitch
import helper.ReadHelper
import app.reader.ReaderHost
import host.TokenHost
import info.BookInfo
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import layout.LayoutItem
import mode.ReadMode
import player.PlayerState
import result.OpenResult
import util.BookUtil
import vip.VipBooks

/**
 * Reader screen fragment that also serves as the native layout engine's event, token, keyword and
 * host callback, so it is handed to native code as well as to the presenter.
 */
class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, TokenHost, JNIChapterGraphKeywordCallback, ReaderHost {
    @JvmField var bookView: BookView? = null
    @JvmField var bottomBar: LinearLayout? = null
    @JvmField var trackCount = 0
    @JvmField var frameLayout: FrameLayout? = null
    @JvmField var vipToastView: VIPBookToastView? = null
    @JvmField var guideUI: GuideUI? = null
    @JvmField var bookReady = false
    @JvmField var bookType = false
    @JvmField var coverView: CoverHolder? = null
    @JvmField var guideShown2 = false
    @JvmField var systemBarTintManager: SystemBarTintManager? = null
    @JvmField var fullScreen = false
    @JvmField var bookKey: String? = null
    @JvmField var adHelper: AdHelper? = null
    @JvmField var dualPage = false
    @JvmField var loadLatch: CountDownLatch? = null
    @JvmField var pendingLoad = false
    @JvmField var menuShowing = false
    @JvmField var isStatusBarHidden = false
    @JvmField var readHelper: ReadHelper? = null
    @JvmField var bookId: String? = null
    lateinit var layoutCore: LayoutCore
    @JvmField var isPageTurning = false
    @JvmField var isAdLoaded = false
    @JvmField var bookOpened = false
    @JvmField var guideDismissed = false
    @JvmField var isLayoutPending = false
    @JvmField var hasBookmark = false
    @JvmField var initDone = false
    @JvmField var isTtsRunning = false
    @JvmField var isLandscape2 = false
    @JvmField var isBookEnd2 = false
    @JvmField var pendingRecheck = false
    @JvmField var hasOpenError = false
    @JvmField var isFullscreen = false
    @JvmField var isSwitchingBook = false
    @JvmField var readyRunnable: ReadyRunnable? = null
    @JvmField var pauseFlag = false
    @JvmField var hasTopInfo = false
    @JvmField var startTime = 0L
    @JvmField var chapterEndRecommendView: ChapterEndRecommendView? = null
    @JvmField var browserActivity: Activity_BookBrowser_TXT? = null
    @JvmField var isDrawing = false
    @JvmField var downEvent: MotionEvent? = null
    @JvmField var readingStarted = false
    @JvmField var lastMotionEvent: MotionEvent? = null
    @JvmField var adHelper2: ChapterAdManager? = null
    @JvmField var readWidget: IReadWidget? = null
    @JvmField var commonWindow: CommonWindow? = null
    @JvmField var keyListener: View.OnKeyListener? = null
    @JvmField var webWindow: WindowWebView? = null
    @JvmField var navigationCallback: JNINavigationCallback? = null
    @JvmField var receiverBroadcast: BroadcastReceiver? = null
    @JvmField var footnoteVisible = false
    @JvmField var chapterIndex = -1
    @JvmField var chapterIndex2 = -1
    @JvmField val bookInfoHolder = OpenResult()
    @JvmField var isFirstLoad = true
    @JvmField var bookName2: String = ""
    @JvmField var padding = intArrayOf(0, 0, 0, 0)
    @JvmField val edgeMarginPx = Util.dipToPixel2(6)
    /**
     * Runs during construction, before the properties declared below it are initialized, so
     * initAdShown must not read any of them.
     */
    @JvmField var isAdShown2 = initAdShown()
    @JvmField var savedTimestamp: Long
    @JvmField var readSource: String
    @JvmField val readReceiver: BroadcastReceiver
    @JvmField val systemReceiver: BroadcastReceiver
    @JvmField var bookInfo: BookInfo
    @JvmField var pageCount: Int
    @JvmField var lastPosition: Int
    @JvmField var bookPath: String
    @JvmField val actionReceiver: ActionObservable.ActionReceiver
    @JvmField var lastPageCount: Int
    @JvmField var lastTrackY: Int

    /**
     * Posted to the handler to mark the book ready. removeReadyRunnable cancels by instance, so
     * the same object must be kept in readyRunnable.
     */
    inner class ReadyRunnable : Runnable {
        override fun run() {
            this@BookBrowserFragment.updateReadyState(true)
        }
    }

    fun setGuideUI(guideUI: GuideUI?) {
        this.guideUI = guideUI
    }

    fun setChapterIndex(chapterIndex: Int) {
        this.chapterIndex = chapterIndex
    }

    fun getBrowserActivity(): Activity_BookBrowser_TXT? {
        return this.browserActivity
    }

    fun getKeyListener(): View.OnKeyListener? {
        return this.keyListener
    }

    fun getScreenDirection(): Int {
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection
    }

    fun isFreeAdMode(): Boolean {
        // True only in free mode with ads shown, and for a VIP book only when the chapter check
        // supports the book parsed from its file path.
        return FreeControl.getInstance().isFreeModeAndShowAd() && (!isVipBook() || ChapterCheck.isSupported(BookUtil.parseBook(bookFilePath())))
    }

    fun removeReadyRunnable() {
        // Does nothing if there is no handler or no runnable yet. removeCallbacks only drops
        // pending posts, not one already running.
        if (this.handler != null) {
            val runnable = this.readyRunnable
            if (runnable != null) {
                this.handler.removeCallbacks(runnable)
            }
        }
    }

    fun setGuideDismissed(guideDismissed: Boolean) {
        this.guideDismissed = guideDismissed
    }

    fun setCommonWindow(commonWindow: CommonWindow?) {
        this.commonWindow = commonWindow
    }

    fun requestBookInfo(bookId: String) {
        (this.mPresenter ?: return).requestBookInfo(bookId)
    }

    fun getBookName2(): String {
        return this.bookName2
    }

    fun getStartTime(): Long {
        return this.startTime
    }

    // Describes the state of both files, before or after a rename, for diagnostics.
    fun buildRenameInfo(resFilePath: String, newResPath: String, isOriginal: Boolean): String {
        // Paths are written only for the before-rename entry. The after-rename entry leaves them
        // empty and reports just the four flags for each file.
        val builder = StringBuilder()
        builder.append(if (isOriginal) "Rename Before, " else "Rename After, ")
        val file = File(resFilePath)
        builder.append("fileZero=")
        if (isOriginal) {
            builder.append(resFilePath)
        }
        builder.append(", isHidden=")
        builder.append(file.isHidden)
        builder.append(", exists=")
        builder.append(file.exists())
        builder.append(", canRead=")
        builder.append(file.canRead())
        builder.append(", canWrite=")
        builder.append(file.canWrite())
        val file2 = File(newResPath)
        builder.append(" \uff1b fileNew=")
        if (isOriginal) {
            builder.append(newResPath)
        }
        builder.append(", isHidden=")
        builder.append(file2.isHidden)
        builder.append(", exists=")
        builder.append(file2.exists())
        builder.append(", canRead=")
        builder.append(file2.canRead())
        builder.append(", canWrite=")
        builder.append(file2.canWrite())
        return builder.toString()
    }

    fun canUseShelfMode(): Boolean {
        // All four conditions must hold, and multi-window mode always disables shelf mode.
        return FeatureSwitch.isEnabled() && !APP.isInMultiWindowMode && ReadMode.getMode() == 2 && BookShelfFragment.shelfModeEnabled
    }

    fun reportChapAdShowEvent(adId: String) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + this.mBook + " adId: " + adId)
        if (this.mBook != null && this.mBook!!.bookItem != null) {
            val id = "" + this.mBook!!.bookItem.mBookID
            val name = this.mBook!!.bookItem.mName

            val properties = ArrayMap<String, String>()
            properties["page_type"] = "reading"
            properties["page_name"] = name
            properties["page_key"] = id
            properties["cli_res_type"] = "show"
            properties["block_type"] = "ad"
            properties["block_id"] = adId
            BEvent.showEvent(properties, true, null)
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: $id bookName: $name adId: $adId")
        }
    }

    fun setHasTopInfo(hasTopInfo: Boolean) {
        this.hasTopInfo = hasTopInfo
    }

    fun setWebWindow(webWindow: WindowWebView?) {
        this.webWindow = webWindow
    }

    fun updateIdeaEntrance(win: ReadMenu_Bar) {
        val curtPageSupportWriteIdea = this.currentLayoutCore().isCurtPageSupportWriteIdea
        // 0 and 4 are View.VISIBLE and View.INVISIBLE, so the entrance keeps its space when
        // hidden.
        win.setIdeaEntranceVisibility(if (curtPageSupportWriteIdea) 0 else 4)
        if (curtPageSupportWriteIdea && this.mBook != null && this.mBook!!.bookItem != null && this.mBook!!.bookItem.mBookID > 0) {
            // Support is checked again inside the post because the page can change before the
            // runnable runs. A GuideUI is created on first use.
            this.frameLayout!!.post(object : Runnable {
                override fun run() {
                    val availableFlag = this@BookBrowserFragment.currentLayoutCore().isCurtPageSupportWriteIdea
                    if (!availableFlag) {
                        return
                    }
                    val needShowGuide = GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)
                    if (!needShowGuide) {
                        return
                    }
                    if (this@BookBrowserFragment.currentGuide() == null) {
                        this@BookBrowserFragment.setGuideUI(GuideUI())
                    }
                    this@BookBrowserFragment.currentGuide()!!.postShow(this@BookBrowserFragment.activity, this@BookBrowserFragment.getFrameLayout(), "guide_idea_menu_bottom")
                }
            })
        }
    }

    fun getBookView(): BookView? {
        return this.bookView
    }

    fun getLoadLatch(): CountDownLatch? {
        return this.loadLatch
    }

    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the resource is missing, which gives a height of 0.
        val identifier = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (identifier > 0) {
            context.resources.getDimensionPixelSize(identifier)
        } else {
            0
        }
    }

    fun isStatusBarHidden(): Boolean {
        return this.isStatusBarHidden
    }

    fun setGuideShown2(guideShown2: Boolean) {
        this.guideShown2 = guideShown2
    }

    fun setPageCount(pageCount: Int) {
        this.pageCount = pageCount
    }

    fun getAdHelper2(): ChapterAdManager? {
        return this.adHelper2
    }

    fun getBottomBar(): LinearLayout? {
        return this.bottomBar
    }

    override fun isLayoutCoreReady(): Boolean {
        // Checks the lateinit field directly, so callers can test readiness without risking
        // UninitializedPropertyAccessException.
        return this::layoutCore.isInitialized
    }

    fun canShowChapterAd(chapter: Int): Boolean {
        // When isAdShown2 is false, only the current chapter can take an ad. mBook must be
        // non-null here because it is dereferenced with !!.
        if (!isAdShown2 && this.mBook!!.getCurrentChapter() != chapter) {
            return false
        }
        if (!isAdEnabled()) {
            return false
        }
        if (isAdBlocked()) {
            return false
        }
        if (this.mBook!!.isLocked()) {
            return false
        }
        if (!(this.mBook as ChapterBook).hasChapter(chapter)) {
            return false
        }
        if (VipBooks.isAdFree(this.mBook!!.bookItem.mBookID)) {
            return false
        }
        if (PlayerState.getInstance().isPlaying() && PlayerState.getInstance().isForeground()) {
            return false
        }
        // Checks run in order and stop at the first failure. Playback in the foreground and effect
        // mode 3 both block ads.
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
    }

    fun checkAdReload() {
        if (isFreeAdMode() && !isVipBook()) {
            val helper = this.adHelper
            // A reload happens only when a helper exists and reports it needs one.
            if (helper != null && helper.needReload()) {
                this.reloadAd()
            }
        }
    }

    fun setInitDone(initDone: Boolean) {
        this.initDone = initDone
    }

    fun setLastPosition(lastPosition: Int) {
        this.lastPosition = lastPosition
    }

    override fun getBookId(): String? {
        return this.bookId
    }

    fun getEdgeMarginPx(): Int {
        return this.edgeMarginPx
    }

    fun getReceiverBroadcast(): BroadcastReceiver? {
        return this.receiverBroadcast
    }

    fun isLandscape2(): Boolean {
        return this.isLandscape2
    }

    fun isGuideShowing(): Boolean {
        return this.guideUI != null && this.guideUI!!.isShowing
    }

    fun refreshForMultiWindow() {
        // Runs only while a window is shown. The system bar is forced on only when the config
        // hides it and a menu bar exists.
        if (this.mControl != null && this.mControl.hasShowWindow()) {
            this.mControl.resetByMultiWindow(this.isMultiWindowLayout())
            this.mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode)
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && this.getMenuBar() != null) {
                SystemBarUtil.setSystemBarEnabled(this.systemBarTintManager, true)
                this.browserActivity!!.showSystemStatusBar()
                if (!APP.isInMultiWindowMode) {
                    this.getMenuBar()!!.setBarPadding(IMenu.MENU_HEAD_HEI)
                } else {
                    this.adjustMenuBar(this.getMenuBar())
                }
            }
        }
    }

    fun setMenuShowing(menuShowing: Boolean) {
        this.menuShowing = menuShowing
    }

    fun setBookInfo(value: BookInfo) {
        this.bookInfo = value
    }

    // Records at most three distinct positions while a book key is set.
    fun recordTrack(page: Int, y: Int) {
        // A position is compared only with the last one recorded, so a repeat of it is ignored but
        // an earlier position can be counted again. Nothing is counted while bookKey is null or
        // empty.
        if (!TextUtils.isEmpty(this.bookKey) && this.trackCount < 3 && (page != this.lastPageCount || this.lastTrackY != y)) {
            this.lastPageCount = page
            this.lastTrackY = y
            this.trackCount++
        }
    }

    fun getFrameLayout(): FrameLayout? {
        return this.frameLayout
    }

    fun getDownEvent(): MotionEvent? {
        return this.downEvent
    }

    fun findLayout(file: String): LayoutItem? {
        // Returns the first layout whose file matches, or null when none does.
        for ((_, value) in ConfigMgr.getInstance().getLayouts()) {
            if (file != value.file) continue
            return value
        }

        return null
    }

    fun isBookReady(): Boolean {
        return this.bookReady
    }

    fun resetBookPosition() {
        if (this.mBook != null) {
            // Position state is cleared before the book is moved to the start, 0.0 and 0.0.
            this.clearPositionState()
            this.mBook!!.setPosition(0.0f, 0.0f)
        }
    }

    fun setChapterIndex2(chapterIndex2: Int) {
        this.chapterIndex2 = chapterIndex2
    }

    fun setReadingStarted(readingStarted: Boolean) {
        this.readingStarted = readingStarted
    }

    fun checkBeforeRun(action: Runnable?) {
        // The action either waits for the chapter check or runs now. mBook must be non-null.
        if (ChapterCheck.getInstance().needCheck(this.bookIdText(), this.mBook!!.getChapterId(this.currentLayoutCore().getChapIndexCur()), this.bookFilePath(), this.currentLayoutCore())) {
            this.runAfterCheck(action)
        } else if (action != null) {
            action.run()
        }
        // The token-load state is checked one second later on both paths, even when the action is
        // null.
        this.handler.postDelayed({
            checkTokenLoadState()
        }, 1000L)
    }

    fun getCoverView(): CoverHolder? {
        return this.coverView
    }

    fun getLastMotionEvent(): MotionEvent? {
        return this.lastMotionEvent
    }

    fun getPageViews(): ArrayList<View> {
        return (this.mPresenter as BookBrowserPresenter).getPageViews()
    }

    fun currentChapterHasNoExpiry(): Boolean {
        // The readiness test comes first so the layout core is not queried before it exists. Only
        // an expiry time of exactly -1 returns true.
        return this.isLayoutCoreReady() && this.currentLayoutCore().getTokenExpireTime(this.currentLayoutCore().getChapIndexCur()) == -1L
    }

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /**
     * Delegates with a null message and an empty detail.
     */
    fun failWithCode(code: Int) {
        this.failWithMessage(code, null)
    }

    fun isBookEnd2(): Boolean {
        return this.isBookEnd2
    }

    fun getNavigationCallback(): JNINavigationCallback? {
        return this.navigationCallback
    }

    fun isDrawing(): Boolean {
        return this.isDrawing
    }

    fun chapterHasNoExpiry(chapter: Int): Boolean {
        return this.isLayoutCoreReady() && this.currentLayoutCore().getTokenExpireTime(chapter) == -1L
    }

    fun setFootnoteVisible(showFootnote: Boolean) {
        this.footnoteVisible = showFootnote
    }

    fun failWithMessage(code: Int, message: String?) {
        this.failWithDetail(code, message, "")
    }

    fun runPendingLayout() {
        // The flag is cleared before posting, so repeated calls before the post runs queue it
        // once. postAtFrontOfQueue puts it ahead of messages already waiting.
        if (this.isLayoutPending) {
            this.isLayoutPending = false
            this.handler?.postAtFrontOfQueue { onPendingLayout(this) }
        }
    }

    fun isSwitchingBook(): Boolean {
        return this.isSwitchingBook
    }

    fun isFullscreen(): Boolean {
        return this.isFullscreen
    }

    @TargetApi(11)
    fun getTranslation(view: View?, isX: Boolean): Float {
        // view must be non-null. The translation properties need API 11.
        return if (isX) view!!.translationX else view!!.translationY
    }

    fun isAdLoaded(): Boolean {
        return this.isAdLoaded
    }

    fun setBookPath(path: String) {
        this.bookPath = path
    }

    fun setDualPage(dualPage: Boolean) {
        this.dualPage = dualPage
    }

    fun failWithDetail(code: Int, message: String?, detailMsg: String) {
        // The activity result code depends on whether a bookmark exists. The failure code and
        // message go into both the result intent and bookInfoHolder.
        val resultCode = if (this.hasBookmark) 0 else 4

        val resultIntent = Intent()
        resultIntent.putExtra("OpenFailCode", code)
        resultIntent.putExtra("OpenFailMessage", message)

        this.setResult(resultCode, resultIntent)
        this.bookInfoHolder.code = code
        this.bookInfoHolder.message = message

        // The error flag and holder are set before finishOpenFail runs, so anything it triggers
        // sees the failure recorded.
        this.hasOpenError = true
        this.finishOpenFail(detailMsg)
    }

    fun getReadHelper(): ReadHelper? {
        return this.readHelper
    }

    fun isReadingStarted(): Boolean {
        return this.readingStarted
    }

    fun getVipToastView(): VIPBookToastView? {
        return this.vipToastView
    }

    fun isSpecialWindowShowing(): Boolean {
        return this.mControl != null && this.mControl.isShowing(900000000)
    }

    fun updateScreenMenu(win: WindowReadType) {
        // Free-ad mode always counts as portrait and shows the disabled icon, so the rotate option
        // cannot be used there.
        val isScreenPortrait = this.browserActivity!!.isScreenPortrait || this.isFreeAdMode()
        val res = if (this.isFreeAdMode()) com.vellelor.iReaderFree.R.string.dialog_menu_read_screen_H else if (isScreenPortrait) com.vellelor.iReaderFree.R.string.dialog_menu_read_screen_H else com.vellelor.iReaderFree.R.string.dialog_menu_read_screen_V
        val iconResId = if (this.isFreeAdMode()) com.vellelor.iReaderFree.R.drawable.menu_screen_icon_h_disable else com.vellelor.iReaderFree.R.drawable.menu_screen_icon_h
        win.setAdjustScreenStatus(isScreenPortrait, iconResId, APP.getString(res))
        win.setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mBookEffectMode)
    }

    fun setTtsRunning(ttsRunning: Boolean) {
        this.isTtsRunning = ttsRunning
    }

    fun setPageTurning(pageTurning: Boolean) {
        this.isPageTurning = pageTurning
    }

    fun onReadAreaTapped() {
        // Acts only when no menu is showing. During auto-scroll it dismisses the float message and
        // returns without enabling the menu.
        if (this.mControl == null || !this.mControl.hasShowMenu()) {
            LOG.D("huangyuan", "mControl not  hasShowMenu...")
            if (ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll) {
                this.mPresenter!!.dismissFloatMessage()
                return
            }

            this.mPresenter!!.setMenuEnabled(true)

            // A float message is prepared only when the top info bar is enabled and
            // canShowFloatMessage allows it. Otherwise any shown message is dismissed.
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar && this.canShowFloatMessage()) {
                LOG.D("huangyuan", "checkFloatMessage ...")
                this.mPresenter!!.prepareFloatMessage()
                this.mPresenter!!.checkFloatMessage(this.bookIdText(), this.bookNameText())
            } else {
                this.mPresenter!!.dismissFloatMessage()
            }
        }
    }

    fun getChapterEndRecommendView(): ChapterEndRecommendView? {
        return this.chapterEndRecommendView
    }

    fun getSavedTimestamp(): Long {
        return this.savedTimestamp
    }

    fun postDelayedRefresh() {
        // Refreshes 250 ms later through the handler instead of right away.
        this.handler.postDelayed({
            onDelayedRefresh(this)
        }, 250L)
    }

    fun setBookOpened(bookOpened: Boolean) {
        this.bookOpened = bookOpened
    }

    fun setBookType(bookType: Boolean) {
        this.bookType = bookType
    }

    override fun setPresenter(browserPresenter: BookBrowserPresenter) {
        // The base class stores the presenter first, so bindPresenter can rely on it being set.
        super.setPresenter(browserPresenter)
        bindPresenter(browserPresenter)
    }

}
