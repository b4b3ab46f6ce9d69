/*
 * Drives the reading page's menu and the pop-up windows it opens: background theme, search, quick
 * lookup, auto scroll, spacing and catalogue. It keeps a nullable reference to each window so
 * callers can collect their views. Each show method builds a window, wires listeners that point
 * back to this presenter or the fragment, and hands it to the fragment's mControl under a
 * WindowUtil slot id. Windows that cover the menu hide the menu bar's bottom layout and show it
 * again when they start closing. ReaderEventListener calls not overridden here go to
 * menuPresenter, which gets this object as its listener at construction. Companion helpers do the
 * work behind listener callbacks, such as starting activities, rotating the screen and jumping to
 * a search hit.
 */
package app.reader.menu

import android.content.Intent
import android.os.Message
import android.support.v4.util.ArrayMap
import android.view.View
import android.widget.AdapterView

import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.guide.GuideUtil
import com.torbedor.iReader.local.ui.ActivityLocalImage
import com.torbedor.iReader.read.Config.ConfigChanger
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.read.Search.SearchItem
import com.torbedor.iReader.read.Search.Searcher
import com.torbedor.iReader.setting.ui.ActivityReaderSetting
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.window.AbsWindow
import com.torbedor.iReader.ui.window.ListenerWindowStatusCompat
import com.torbedor.iReader.ui.window.ReadMenu_Bar
import com.torbedor.iReader.ui.window.WindowAutoScroll
import com.torbedor.iReader.ui.window.WindowBase
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme
import com.torbedor.iReader.ui.window.WindowReadCustomDistance
import com.torbedor.iReader.ui.window.WindowReadFontList
import app.core.FontManager
import com.torbedor.iReader.ui.window.WindowReadQuick
import com.torbedor.iReader.ui.window.WindowReadSearch
import com.torbedor.iReader.ui.window.WindowUtil

import com.torbedor.iReader.read.Config.Config_Read_Style as BookRecommendData
import app.reader.style.CustomStyleSummary
import com.torbedor.iReader.read.Config.Config_Read_Layout as PageLayoutConfig

import book.Book
import app.reader.ReaderCallback
import app.reader.ReaderHost
import app.reader.chapend.BookReadLogger
import app.reader.chapter.ChapterListPanel

import kotlin.math.round

/**
 * 阅读页菜单及其弹出窗口的控制
 */
class ReadMenuPresenterImpl(
    private val fragment: BookBrowserFragment,
    private val menuPresenter: ReaderEventListener
) : ReadMenuListener, ReaderEventListener by menuPresenter, ReaderHost {

    /**
     * Menu bar set from outside through setReadMenuBar; every method that touches the bar checks
     * it for null first, so a missing bar only skips those steps.
     */
    private var menuBar: ReadMenu_Bar? = null
    /**
     * Set by showBackgroundThemeWindow; nothing shown here clears it when that window closes, so
     * it can still point to a closed window.
     */
    private var themeWindow: WindowCustomBackgroundTheme? = null
    private var fontListWindow: WindowReadFontList? = null
    /**
     * Backs getCurrentWindow and setCurrentWindow; getBottomViews also reads it through the
     * currentWindow property.
     */
    private var topWindow: WindowBase? = null//当前window
    /**
     * Only read in getBottomViews; nothing shown in this class assigns it.
     */
    private var bottomWindow: WindowBase? = null
    /**
     * Assigned by startAutoScroll or setAutoScrollWindow and read by getBottomViews.
     */
    private var autoScrollWindow: AbsWindow? = null
    private var extraWindow: AbsWindow? = null
    private var distanceWindow: AbsWindow? = null
    /**
     * Read by getBottomViews; showQuickWindow does not store its window here.
     */
    private var quickWindow: AbsWindow? = null
    /**
     * Null until ensureSearcher or setSearcher runs; showSearchWindow does nothing while it is
     * null.
     */
    private var searcher: Searcher? = null
    /**
     * Catalogue panel, created once by initLayoutCore and then reused on every later call.
     */
    private var layoutCoreHelper: ChapterListPanel? = null

    init {
        // Registers this presenter with the delegate at construction, so menu events the delegate
        // raises reach this object's overrides.
        menuPresenter.attachListener(this)
    }

    override fun getCurrentWindow(): WindowBase? = topWindow

    fun getFragment() = fragment

    override fun setCurrentWindow(window: WindowBase?) {
        topWindow = window
    }

    override fun getAnnotationPanel(): ChapterListPanel? {
        return layoutCoreHelper
    }

    fun setSearcher(value: Searcher?) {
        searcher = value
    }

    /**
     * Returns only the menu bar's top view; the list is empty when there is no bar or the bar has
     * no top view.
     */
    override fun getMenuViews(): ArrayList<View> {
        val list = ArrayList<View>()

        if (getReadMenuBar() != null && getReadMenuBar()!!.topView != null) {
            list.add(getReadMenuBar()!!.topView)
        }

        return list
    }

    override fun getReadMenuBar(): ReadMenu_Bar? {
        return menuBar
    }

    override fun showBackgroundThemeWindow() {
        val browser = fragment
        // When the guide check passes, a message with a fixed what code is posted through APP
        // before the window is built; the theme and spacing windows do the same check.
        if (GuideUtil.needShowGuide("guideOld19", 1001)) {
            val msg15 = Message.obtain()
            msg15.what = 910034
            APP.sendMessage(msg15)
        }
        val backgroundTheme = WindowCustomBackgroundTheme(browser.activity!!.applicationContext)
        // Stored before it is shown, so getBackgroundTheme and getBottomViews can see it while it
        // is open.
        setBackgroundTheme(backgroundTheme)
        backgroundTheme.setOnViewClickListener(ThemeViewClickListener(browser, this))
        backgroundTheme.setListenerWindowStatus(EmptyWindowStatusListener2())
        // When the theme window closes, the menu's bottom layout hidden below is shown again.
        backgroundTheme.setListenerWindowStatusCompat {
            if (getReadMenuBar() != null) {
                getReadMenuBar()!!.showBottomLayout(View.VISIBLE)
            }
        }
        backgroundTheme.setWindowInfo(
            APP.isScreenPortrait, browser.isImmersive(), browser.viewWidth, browser.viewHeight
        )

        // Shown in the second window slot, the same slot used by the auto scroll and spacing
        // windows.
        browser.mControl.show(WindowUtil.ID_WINDOW_SECOND, backgroundTheme)
        if (getReadMenuBar() != null) {
            //隐藏菜单底栏
            getReadMenuBar()!!.showBottomLayout(View.GONE)
        }
    }

    override fun showSearchWindow() {
        val browser = fragment
        val s = searcher
        // The search window needs an existing Searcher; callers must run ensureSearcher (or
        // setSearcher) first, or this returns without showing anything.
        if (s == null) {
            return
        }
        val win = WindowReadSearch(browser.activity, getSearcher())
        win.isImmersive = browser.isImmersive()
        win.mIsScreenPortrait = browser.bookActivity != null && APP.isScreenPortrait
        win.setListenerWindowStatus(SearchWindowStatusListener(browser, win, this))
        browser.mControl.show(WindowUtil.ID_WINDOW_SERACH, win)
        // In immersive mode the content is padded by the navigation bar height so results are not
        // hidden behind it; otherwise the padding is 0. This runs after show.
        win.setContentPadding(if (win.isImmersive) DeviceInfor.getNavigationBarHeight(browser.activity) else 0)
        win.loadSearchRecord()
        win.setOnItemClickListener { parent, view, position, id ->
            onSearchItemClick(win, browser, this, parent, view, position, id)
        }
    }

    override fun getSearcher(): Searcher? {
        return searcher
    }

    override fun clearSearch() {
        searcher?.reset()
    }

    override fun onSearchStart() {
        // A new ReaderSearchListener around the fragment is made for each call rather than kept in
        // a field.
        ReaderSearchListener(fragment).onSearchStart()
    }

    override fun onSearchEnd() {
        // Passes true when there is no searcher, no item list, or an empty list, so the search
        // window can show its no-result state.
        ReaderSearchListener(fragment).getSearchWindow()?.onSearchEnd(searcher?.items.isNullOrEmpty())
    }

    override fun reloadFonts() {
        // The font directory is rescanned before the bar is told, so the bar reads the new font
        // list.
        FontManager.getInstance().scanFontDir()
        getReadMenuBar()?.onFontFamilyChanged()
    }

    override fun onMenuShown() {
        // Auto scroll is paused while the menu is open and resumed by onMenuHidden.
        fragment.layoutCore.onSuspendAutoScroll()
    }

    override fun onMenuHidden() {
        fragment.layoutCore.onResumeAutoScroll()
    }

    override fun onTextSizeChanged() {
        // Rebuilds the progress bar and its listeners through initReadProgressBar, which takes a
        // new snapshot of the layout core's position.
        getReadMenuBar()?.let { initReadProgressBar(fragment, it) }
    }

    override fun refreshMenu() {
        getReadMenuBar()?.refreshChapUI()
    }

    fun showQuickWindow(fragment:BookBrowserFragment) {
        val win = WindowReadQuick(fragment.activity!!.applicationContext)
        win.setListenerWindowStatus(QuickWindowStatusListener(win, fragment))
        win.setSearchRectListener(QuickSearchClickListener(win, this))
        // Shown in the third window slot, so it can sit on top of a window in the second slot.
        fragment.mControl.show(WindowUtil.ID_WINDOW_THREE, win)
        // Posted to the fragment's handler, so the navigation bar is closed on a later pass of the
        // message loop, after show has run.
        fragment.handler.post(Runnable { closeNavigationBar(fragment) })
    }

    override fun getBackgroundTheme(): WindowCustomBackgroundTheme? {
        return themeWindow
    }

    override fun setBackgroundTheme(theme: WindowCustomBackgroundTheme?) {
        this.themeWindow = theme
    }

    /**
     * Collects the bottom view of each tracked window that exists and has one, in a fixed order:
     * menu bar, bottomWindow, auto scroll, extraWindow, theme, spacing, quick, current window,
     * font list. It returns an empty list when none qualifies.
     */
    override fun getBottomViews(): ArrayList<View> {
        val list = ArrayList<View>()

        if (getReadMenuBar() != null && getReadMenuBar()!!.bottomView != null) {
            list.add(getReadMenuBar()!!.bottomView)
        }
        if (bottomWindow != null && bottomWindow!!.bottomView != null) {
            list.add(bottomWindow!!.bottomView)
        }
        if (autoScrollWindow != null && autoScrollWindow!!.bottomView != null) {
            list.add(autoScrollWindow!!.bottomView)
        }
        if (extraWindow != null && extraWindow!!.bottomView != null) {
            list.add(extraWindow!!.bottomView)
        }
        if (getBackgroundTheme() != null && getBackgroundTheme()!!.bottomView != null) {
            list.add(getBackgroundTheme()!!.bottomView)
        }
        if (distanceWindow != null && distanceWindow!!.bottomView != null) {
            list.add(distanceWindow!!.bottomView)
        }
        if (quickWindow != null && quickWindow!!.bottomView != null) {
            list.add(quickWindow!!.bottomView)
        }
        if (currentWindow != null && currentWindow!!.bottomView != null) {
            list.add(currentWindow!!.bottomView)
        }
        if (getFontList() != null && getFontList()!!.bottomView != null) {
            list.add(getFontList()!!.bottomView)
        }

        return list
    }

    fun setLayoutCoreHelper(helper: ChapterListPanel?) {
        layoutCoreHelper = helper
    }

    fun setAutoScrollWindow(window: AbsWindow?) {
        autoScrollWindow = window
    }

    /** The more menu's download item: the catalogue panel downloads the book's chapters. */
    fun openDownload() {
        layoutCoreHelper?.download()
    }

    /** The more menu's brightness item opens the reading menu's brightness panel. */
    fun showBrightnessPanel(id: Int) {
        getReadMenuBar()?.showBrightness()
    }

    /** The red point on the "more" button was tapped: the recent circle count is cleared and the point follows it. */
    fun handleRedPoint(view: View) {
        clearRecentCount()
        addMenuView(view)
    }

    override fun onReadSettingClick() {
        val browser = fragment
        // The click is logged twice, as a behaviour event and through BookReadLogger, before the
        // settings screen opens.
        BEvent.event("bkmu12")
        BookReadLogger.logSettingMenu(browser.getBookIdString(), browser.getBookName2())
        // The settings activity starts 300 ms after the click instead of right away.
        browser.handler.postDelayed({ openReaderSetting(browser) }, 300)
    }

    override fun ensureSearcher() {
        val browser = fragment
        // The searcher is made only once and gets its listener only here; a searcher passed to
        // setSearcher is not bound by this method.
        if (searcher == null) {
            searcher = Searcher(browser.layoutCore)
            bindSearchListener()
        }
    }

    override fun setFontList(fontList: WindowReadFontList?) {
        this.fontListWindow = fontList
    }

    override fun getFontList(): WindowReadFontList? {
        return fontListWindow
    }

    override fun toggleScreenOrientation() {
        val browser = fragment
        // Rotation is refused in multi-window mode with a toast, before the orientation is read.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_read_screendir_limit_m)
            return
        }
        //获取当前的旋转方向
        val currentDirection = browser.bookActivity!!.requestedOrientation
        //免费看模式下提醒用户
        if (browser.footerAdManager?.isFreeMode() == true) {
            APP.showToast(
                browser.resources.getString(
                    R.string.free_mode_not_support,
                    "横屏阅读"
                )
            )
            return
        }
        // Rotation runs through checkBeforeRun with the orientation read before the check, so
        // setScreenOrientation turns away from the orientation in effect at the time of the tap.
        browser.checkBeforeRun { setScreenOrientation(browser, currentDirection) }
    }

    override fun setReadMenuBar(bar: ReadMenu_Bar?) {
        menuBar = bar
    }

    override fun showMenuOnTap() {
        val browser = fragment
        //必须是打开书籍后才弹出菜单
        if (!browser.isLayoutReady || !browser.layoutCore.isBookOpened) {
            return
        }
        //当前正在展示引导图时，不抢focus
        if (browser.guideUI?.isShowing() == true) {
            return
        }
        // If the browser presenter already has a window open, the tap is ignored.
        if (browser.browserPresenter.getWindow() != null) {
            return
        }
        // The idea guide task runs 200 ms later, and onMenuOpened runs before the close check, so
        // both also happen on a tap that closes the menu.
        browser.rootLayout!!.postDelayed(IdeaGuideTask(browser), 200)
        browser.browserPresenter.onMenuOpened()
        // A tap while the menu can be closed dismisses it, so taps toggle the menu.
        if (browser.mControl.canCloseMenu()) {
            browser.mControl.dissmiss(WindowUtil.ID_WINDOW_MENU)
            return
        }
        // When the menu cannot open, the tap goes on only if the font ad window is showing; that
        // window is dismissed first and the menu then opens.
        if (!browser.mControl.canOpenMenu()) {
            if (!browser.mControl.isShowing(WindowUtil.ID_WINDOW_FONT_AD)) {
                return
            }
            browser.mControl.dissmiss(WindowUtil.ID_WINDOW_FONT_AD)
        }
        SystemBarUtil.openNavigationBarForShowMenu(browser.activity)
        browser.updateStatusBarMode()
        val isImmersive = browser.isImmersive()
        // In immersive mode the menu appears 100 ms after the navigation bar is opened; otherwise
        // the delay is 0.
        browser.handler.postDelayed(MenuShowTask(browser, this, isImmersive), if (isImmersive) 100L else 0L)
    }

    override fun startAutoScroll() {
        val browser = fragment
        // Auto scroll is paused while its control window is open.
        browser.layoutCore.onSuspendAutoScroll()
        val autoScroll = WindowAutoScroll(browser.activity!!.applicationContext)
        autoScrollWindow = autoScroll
        browser.setPageTurning(false)

        // The third argument turns the speed setting around: a speed of 30 gives 101 - 30 = 71,
        // and the setting's top value of 100 gives 1.
        autoScroll.init(100, 1, 101 - ConfigMgr.getInstance().readConfig.mAutoScrollSpeed)
        autoScroll.setListenerAutoScroll(AutoScrollListener(browser, this, autoScroll))
        autoScroll.setListenerWindowStatus(AutoScrollWindowStatusListener(autoScroll, browser, this))
        val sharedPreferences = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode())
        // Mode choices are written to the "ReadSetting" preferences; the saved "AutoScrollMode"
        // (default 0) sets the window's text after show.
        autoScroll.setAutoScrollListener(AutoScrollModeClickListener(sharedPreferences, browser, this, autoScroll))
        browser.mControl.show(WindowUtil.ID_WINDOW_SECOND, autoScroll)
        autoScroll.setAotoScrollText(sharedPreferences.getInt("AutoScrollMode", 0))
    }

    override fun initLayoutCore() {
        val browser = fragment
        // The panel is made and stored only on the first call; the note controller is attached
        // only then. Later calls reuse the stored panel.
        val chapterListPanel = getAnnotationPanel() ?: ChapterListPanel(browser.activity).also { v ->
            setLayoutCoreHelper(v)
            v.setNoteController(browser.browserPresenter.getIdeaManager())
        }
        // Listeners and setup run on every call, so the panel reflects the current book, layout
        // core, render config and view size.
        chapterListPanel.setWindowStatusListener(ReadWindowStatusListener(browser, this))
        chapterListPanel.setItemListener(CatalogSelectListener(browser, this))
        chapterListPanel.setup(
            browser.mControl,
            browser.bookInfo,
            browser.layoutCore,
            browser.presenter.configChanger!!.renderConfig,
            if (browser.bookView != null) browser.bookView!!.width else 0,
            if (browser.bookView != null) browser.bookView!!.height else 0,
            browser.isNewBook
        )
        chapterListPanel.setSelectedChapters(browser.chapterIds)
        browser.presenter?.loadChapterAssets()
    }

    /** Opens the catalogue window, set up again for the page as it is now. */
    override fun openCatalog() {
        initLayoutCore()
        getAnnotationPanel()?.show()
    }

    override fun onPageChanged(summary: CustomStyleSummary) {
        val browser = fragment
        if (GuideUtil.needShowGuide("guideOld19", 1001)) {
            val msg15 = Message.obtain()
            msg15.what = 910034
            APP.sendMessage(msg15)
        }
        // Builds the spacing window and fills its five sliders from the style and layout configs
        // in use.
        val distance = WindowReadCustomDistance(browser.activity!!.applicationContext)
        distanceWindow = distance
        distance.isImmersive = browser.isImmersive()
        distance.setCustomSummary(summary)
        distance.setListenerSeek(DistanceSeekListener(distance, this, browser))
        distance.setListenerWindowStatus(EmptyWindowStatusListener())
        distance.setListenerWindowStatusCompat(object : ListenerWindowStatusCompat {
            override fun onStartClose(type: Int) {
                // On close, the field is cleared and the menu's bottom layout is shown again.
                distanceWindow = null
                if (getReadMenuBar() != null) {
                    getReadMenuBar()!!.showBottomLayout(View.VISIBLE)
                }
            }
        })
        // Reset goes to onDistanceReset with this window, which restores the style and layout
        // named by the window's summary.
        distance.setOnResetListener { onDistanceReset(distance, this, browser) }

        browser.mControl.show(WindowUtil.ID_WINDOW_SECOND, distance)
        if (getReadMenuBar() != null) {
            getReadMenuBar()!!.showBottomLayout(View.GONE)
        }
        val styleData = BookRecommendData.load(ConfigMgr.getInstance().readConfig.mUseStyle)
        val layoutData = PageLayoutConfig.load(ConfigMgr.getInstance().readConfig.mUseLayout, 0)
        // Page paddings are scaled by 100 and rounded; a padding_Top of 0.05 becomes 5.
        val upDistance = round(layoutData.padding_Top * 100f).toInt()
        val bottomDistance = round(layoutData.padding_Bottom * 100f).toInt()
        // One slider covers both sides and is fed from padding_Left only.
        val rightAndLeftDistance = round(layoutData.padding_Left * 100f).toInt()
        // Line and section spacing are scaled by 10 and rounded; a line space of 1.5 becomes 15.
        val lineDistance = round(styleData.mLineSpace * 10f).toInt()
        val duanDistance = round(styleData.mSectSpace * 10f).toInt()
        // The maximum uses the same scale as the current value but is truncated by toInt instead
        // of rounded; the next two arguments are 0 and 1, then the current value.
        distance.setLRDistance(
            (PageLayoutConfig.mMaxPaddingLR * 100f).toInt(),
            0, 1, rightAndLeftDistance
        )
        distance.setUpDistance(
            (PageLayoutConfig.mMaxPaddingTB * 100f).toInt(),
            0, 1, upDistance
        )
        distance.setBottomDistance(
            (PageLayoutConfig.mMaxPaddingTB * 100f).toInt(),
            0, 1, bottomDistance
        )
        distance.setLineDistance(
            (BookRecommendData.mMaxLineSpace * 10f).toInt(),
            0, 1, lineDistance
        )
        distance.setDuanDistance(
            (BookRecommendData.mMaxSectSpace * 10f).toInt(),
            0, 1, duanDistance
        )
        // Marked initialised only after all five sliders have their values.
        distance.setInited(true)
    }

    override fun getLayoutCore(): LayoutCore = fragment.layoutCore

    override fun attachListener(view: ReaderCallback) {
        menuPresenter.attachListener(view)
    }

    override fun getPresenter(): BookBrowserPresenter = fragment.presenter

    override fun isReadyToRead(): Boolean = fragment.isLayoutReady

    override fun getBookInfo(): Book? = fragment.bookInfo

    override fun getBookPath(): String? = fragment.getFilePath()

    /**
     * Comes from the delegate, not from the fragment's presenter, which initLayoutCore and
     * setScreenOrientation use.
     */
    override fun getConfigChanger(): ConfigChanger = menuPresenter.configChanger

    fun initReadProgressBar(fragment:BookBrowserFragment, bar: ReadMenu_Bar) {
        // Page mode picks the position style for the bar and decides below whether a divide
        // callback is set.
        val pageMode = ConfigMgr.getInstance().readConfig.mEnableShowPositionByPage
        bar.initWindowReadProgress(
            fragment.layoutCore, pageMode, 0, if (fragment.layoutCore.isTwoPage) 2 else 1
        )
        // The position is read once here; the seek, button and previous/next listeners all keep
        // this snapshot until this method runs again.
        val pos = fragment.layoutCore.position
        bar.setListenerChangeSeek { seek, percent -> onSeekChanged(this, pageMode, pos, seek, percent.toFloat()) }
        bar.setListenerSeekBtnClick(PageSeekClickListener(fragment, pos, pageMode))
        bar.setPreNextClickListener { view -> onPreNextClicked(this, fragment, bar, pos, view) }
        // Outside page mode the divide callback is cleared to null rather than left from an
        // earlier call.
        fragment.divideCallback = (
            if (pageMode)
                DividePageStatusCallback(bar) else null)
        fragment.navigationCallback = NavigationStatusCallback(bar)
    }

    fun bindSearchListener() {
        val browser = fragment
        if (searcher != null) {
            // Binds a fresh ReaderSearchListener around the fragment; it does nothing while no
            // searcher exists.
            searcher!!.setListener(ReaderSearchListener(browser))
        }
    }

    fun createUpdateImageTask(fragment:BookBrowserFragment): Runnable {
        // Only wraps the call; the caller decides when the runnable runs.
        return Runnable { openLocalImage(fragment) }
    }

    //region static method
    companion object {
        private fun openLocalImage(fragment:BookBrowserFragment) {
            val intent = Intent(fragment.activity, ActivityLocalImage::class.java)
            // The result returns to the fragment under request code 9.
            intent.putExtra("BookPath", "")
            fragment.startActivityForResult(intent, 9)
            Util.overridePendingTransition(fragment.activity, R.anim.push_left_in, R.anim.push_left_out)
        }

        private fun onPreNextClicked(
            impl: ReadMenuPresenterImpl, fragment: BookBrowserFragment, bar: ReadMenu_Bar,
            pos: String?, view: View
        ) {
            // The tag must be a String; a null or non-string tag throws. Matching ignores case,
            // and any other tag does nothing.
            val viewTag = view.tag as String
            when {
                viewTag.equals("Reset", ignoreCase = true) -> {
                    // Each branch runs one delegated call and then refreshes the bar's idea
                    // entrance.
                    impl.gotoSavedPosition()
                    fragment.updateIdeaEntrance(bar)
                }
                viewTag.equals("Pre", ignoreCase = true) -> {
                    impl.setChapterName(pos)
                    fragment.updateIdeaEntrance(bar)
                }
                viewTag.equals("Next", ignoreCase = true) -> {
                    impl.showChapterTitle(pos)
                    fragment.updateIdeaEntrance(bar)
                }
            }
        }

        private fun closeNavigationBar(fragment:BookBrowserFragment) {
            SystemBarUtil.closeNavigationBar(fragment.activity)
        }

        private fun onSeekChanged(
            impl: ReadMenuPresenterImpl,
            pageMode: Boolean,
            position: String?,
            seek: View,
            percent: Float
        ) {
            // Forwards the percentage with the page mode and the position snapshot taken in
            // initReadProgressBar.
            impl.updateProgress(percent, pageMode, position)
        }

        private fun setScreenOrientation(fragment:BookBrowserFragment, direction: Int) {
            val changer: ConfigChanger = fragment.presenter.configChanger!!
            // The config changer is told first; the event below reads mScreenDirection after this
            // call.
            changer.screenDirectionTo(direction)
            val bookActivity: Activity_BookBrowser_TXT = fragment.bookActivity!!
            // direction is the activity's current orientation; the screen turns to the other one
            // (0 landscape, 1 portrait).
            bookActivity.requestedOrientation = if (direction == 0) 1 else 0
            val mapData = ArrayMap<String, String>()
            mapData["tg"] = ConfigMgr.getInstance().readConfig.mScreenDirection.toString()
            BEvent.event("bkmu_Screen_Rotation", mapData)

        }

        private fun openReaderSetting(fragment:BookBrowserFragment) {
            val intent = Intent(fragment.activity, ActivityReaderSetting::class.java)
            intent.putExtra("free_type", fragment.shouldShowFreeAd)
            intent.putExtra("setting_type", "default")
            intent.putExtra("setting_from", "from_read_page")
            val hasBookItem = fragment.bookInfo != null && fragment.bookInfo!!.getBookItem() != null
            // A book ID of 0 marks the book as local; with no book item the flag is false.
            val isLocal = if (hasBookItem) fragment.bookInfo!!.getBookItem().mBookID == 0 else false
            intent.putExtra("setting_local_book", isLocal)
            // The book ID and name are added only when a book item exists.
            if (hasBookItem) {
                intent.putExtra("setting_book_id", "" + fragment.bookInfo!!.getBookItem().mBookID)
                intent.putExtra("setting_book_name", fragment.bookInfo!!.getBookItem().mName)
            }
            // Opened with request code 17.
            fragment.startActivityForResult(intent, 17)
            Util.overridePendingTransition(fragment.activity, R.anim.push_left_in, R.anim.push_left_out)
        }

        private fun onSearchItemClick(
            win: WindowReadSearch,
            fragment: BookBrowserFragment,
            impl: ReadMenuPresenterImpl,
            parent: AdapterView<*>,
            itemView: View,
            index: Int,
            id: Long
        ) {
            // The search UI is closed fully before any jump: input hidden, navigation bar closed,
            // searcher exited, window dismissed.
            win.hideInput()
            SystemBarUtil.closeNavigationBar(fragment.activity)
            if (impl.getSearcher() != null) {
                impl.getSearcher()!!.exit()
            }
            fragment.mControl.dissmiss(win.id)
            // If the adapter gives no item, nothing more happens after the window closes.
            val item = win.mSearchBaseAdapter.getItem(index) as SearchItem?
            if (item != null) {
                fragment.browserPresenter.setIdeaVisible(false)
                // Needs a searcher here; a null searcher throws at this point.
                impl.getSearcher()!!.setSelectPosition(index)
                // Highlighting is set up before the jump, so the target page is drawn with the
                // keywords marked.
                fragment.layoutCore.enterSearchHighlight(impl.getSearcher()!!.searchKeywords)
                fragment.layoutCore.onGotoPosition(item.mSearchPositionS)

                //进入快速查词
                impl.showQuickWindow(fragment)
            }
        }

        private fun onDistanceReset(win: WindowReadCustomDistance, impl: ReadMenuPresenterImpl, fragment:BookBrowserFragment) {
            val summary: CustomStyleSummary? = win.getCustomSummary()
            if (summary != null) {
                // The style is switched to the summary's file, then the layout found under the
                // same file name is applied.
                impl.configChanger!!.styleTo(summary.file)
                val styleFile: String = summary.file
                // findLayout must find a layout for the style file, or this throws.
                val layoutSummary: CustomStyleSummary = fragment.findLayout(styleFile)!!
                impl.configChanger!!.layoutTo(layoutSummary.file, 0, fragment.isSinglePageMode())
            }

            // The click is logged whether or not the window had a summary.
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = "书籍阅读页"
            data.page_key = fragment.getBookIdString()
            data.cli_res_type = "recovery"
            data.block_type = "distance"
            data.block_name = "自定义间距"
            Util.clickEvent(data)

        }
    }
    //endregion
}
