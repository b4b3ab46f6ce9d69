/*
 * Toggles the reader's main menu window. If the window controller says the menu can close, the
 * task closes it. Otherwise it builds a fresh ReadMenu_Bar, stores it in the presenter and shows
 * it. The new bar keeps the old bar's progress range and is loaded with font, brightness, theme
 * and book state from ConfigMgr, ConfigCenter and the fragment. Its listeners send menu, item,
 * idea and invite clicks to ReadMenuPresenterImpl or the fragment's browser presenter. The
 * presenter holds the bar between runs, and a GiftGuideTask is posted 200 ms after the window is
 * shown.
 */
package app.reader.menu

import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.ui.IMenu
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.extension.pop.item.MenuItem
import com.torbedor.iReader.ui.window.IWindowMenu
import com.torbedor.iReader.ui.window.ListenerMenuBar
import com.torbedor.iReader.ui.window.ListenerWindowStatus
import com.torbedor.iReader.ui.window.ReadMenu_Bar
import com.torbedor.iReader.ui.window.WindowUtil
import app.idea.IdeaDialog
import bookapi.AudioBean as VoicePlayInfo
import app.reader.chapend.BookReadLogger
import book.TextBook
import config.ConfigCenter

/**
 * Holds the fragment and presenter it configures; isImmersive is copied onto each bar this task
 * builds.
 */
class MenuShowTask(
    private val fragment: BookBrowserFragment,
    private val presenter: ReadMenuPresenterImpl,
    private val isImmersive: Boolean
) : Runnable {
    override fun run() {
        // The close check comes first, so running the task while the menu is open acts as a toggle
        // and returns without building a new bar.
        if (fragment.mControl.canCloseMenu()) {
            fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_MENU)
            return
        }
        // When the menu cannot open, the task continues only if the font ad window is showing:
        // that window is dismissed and the menu opens in its place; in every other case nothing
        // happens.
        if (!fragment.mControl.canOpenMenu()) {
            if (!fragment.mControl.isShowing(WindowUtil.ID_WINDOW_FONT_AD)) {
                return
            }
            fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_FONT_AD)
        }

        val bookInfo = fragment.getBookInfo();
        var extraEnabled = false
        // Only a TextBook can turn the extra flag on; a null extra info or any other book type
        // leaves it false.
        if (bookInfo is TextBook) {
            val extra = bookInfo.getExtraInfo()
            extraEnabled = if (extra?.isEnabled() == true) true else false
        }
        // Progress values are read from the old bar before it is replaced, so a reopened menu
        // keeps the slider range; on the first run all three stay 0.
        var maxValue = 0
        var minValue = 0
        var progress = 0
        val readMenuBar = presenter.getReadMenuBar()
        if (readMenuBar != null) {
            maxValue = readMenuBar.mMaxValue
            minValue = readMenuBar.mMinValue
            progress = readMenuBar.mCurProgress
        }
        // A new bar is created on every open, and book info must be present here because it is
        // force-unwrapped.
        presenter.setReadMenuBar(
            ReadMenu_Bar(
                fragment.getActivity(),
                fragment.getBookInfo()!!.getBookItem().mBookID,
                fragment.getLayoutCore().isCurtPageSupportWriteIdea,
                extraEnabled
            )
        )
        // Later steps fetch the bar from the presenter again; each fetch returns the object stored
        // just above.
        val menuBar = presenter.getReadMenuBar()!!
        menuBar.setProgress(maxValue, minValue, progress)
        menuBar.setBook(fragment.getBookInfo())
        menuBar.setPresenter(fragment.getPresenter())
        menuBar.setShowAdFreeMode(fragment.shouldShowFreeAd)
        // 临界色
        menuBar.setShowCircle(
            presenter.getFragment().readerCircle.tag,
            presenter.getFragment().readerCircle.getUrl(),
            presenter.getFragment().readerCircle.getTip()
        )
        presenter.getReadMenuBar()!!.isImmersive = isImmersive
        presenter.getReadMenuBar()!!
            .setAddBkVisible(!fragment.isDialogSuppressed() && fragment.needAddToBookshelf())

        // The night flag comes from whether the current theme name contains the night theme key,
        // and the same flag is pushed into the bar on the next line.
        presenter.setNightModeFlag(
            ConfigMgr.getInstance().readConfig.mUseTheme.contains("theme_bg_yejian")
        )
        // 通用设置
        presenter.getReadMenuBar()!!.setNightCheck(presenter.isNightMode())
        presenter.getReadMenuBar()!!.setTeenagersMode(ConfigCenter.getInstance().isTeenagersMode())
        var mType = presenter.getConfigChanger().renderConfig.fontFamily
        // A null or empty font family is shown as a fixed default label instead of a blank.
        if (mType == null || mType == "") {
            mType = "系统默认"
        }
        presenter.getReadMenuBar()!!.setListenerFont(
            presenter.getConfigChanger().renderConfig.fontSize,
            FontSettingListener(presenter, fragment),
            mType
        )
        // 排版
        presenter.getReadMenuBar()!!.setListenerStyleItem(ChapterActionListener(presenter))
        // 亮度
        var autoBrightness: Boolean
        var brightness: Float
        // Day and night keep separate brightness settings, chosen by readConfig.isNightMode rather
        // than the flag set on the presenter above.
        if (ConfigMgr.getInstance().readConfig.isNightMode) {
            autoBrightness = ConfigMgr.getInstance().readConfig.mEnableAutoBrightnessForNight
            brightness = ConfigMgr.getInstance().readConfig.mBrightnessForNight
        } else {
            autoBrightness = ConfigMgr.getInstance().readConfig.mEnableAutoBrightness
            brightness = ConfigMgr.getInstance().readConfig.mBrightness
        }
        // Brightness is stored as a fraction and scaled to a whole percent; for example, 0.456
        // becomes 45 because toInt truncates.
        val value = (brightness * 100).toInt()
        presenter.getReadMenuBar()!!.initBright(value, autoBrightness)
        presenter.getReadMenuBar()!!.setListenerBright(BrightListener(presenter))

        presenter.getReadMenuBar()!!.setMenuOpenCloseListener(object : ReadMenu_Bar.MenuOpenCloseListener {
            // Each menu open reports an exposure event for the read-aloud button with read_listen
            // set to "0", plus a listen exposure log keyed by book id and name.
            override fun menuOpen(type: Int) {
                val map = EventMapData()
                map.page_type = "reading"
                map.page_key = fragment.getFilePath()
                map.cli_res_type = "expose"
                map.block_type = "button"
                map.block_name = "朗读按钮"
                val ext: MutableMap<String?, String?> = HashMap()
                ext["read_listen"] = "0"
                map.ext = ext
                Util.showEvent(map)
                BookReadLogger.logListenExpose(fragment.getBookIdString(), fragment.getBookName2())
            }

            // Closing notifies the browser presenter and removes any floating view the bar added.
            override fun menuClose(type: Int) {
                fragment.getBrowserPresenter().onMenuClosed()
                presenter.getReadMenuBar()!!.removeFloatView()
            }
        })
        // Red point clicks reach the presenter only for menu id 4; see onRedPointClick.
        presenter.getReadMenuBar()!!.setIRedPointListener { menuId, view ->
            onRedPointClick(
                presenter,
                menuId,
                view
            )
        }
        presenter.initReadProgressBar(fragment, presenter.getReadMenuBar()!!)
        // When the system bar is normally hidden while reading, it is shown while the menu is open
        // and hidden again in onClosed below. Padding uses the fixed header height, except in
        // multi-window mode, where the fragment works it out.
        if (!ConfigMgr.getInstance().readConfig.mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(fragment.systemBarTintManager, true)
            fragment.bookActivity!!.showSystemStatusBar()
            if (!APP.isInMultiWindowMode) {
                presenter.getReadMenuBar()!!.setBarPadding(IMenu.MENU_HEAD_HEI)
            } else {
                fragment.updateMenuBarPadding(presenter.getReadMenuBar())
            }
        }
        presenter.getReadMenuBar()!!.setMenus(IMenu.initReadMenuPortrait())
        // Page content is captured once when the menu is built, so the idea dialog quotes the page
        // visible at that moment even if the click comes later.
        val str = fragment.getLayoutCore().getPageContent()
        presenter.getReadMenuBar()!!.setIdeaOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // On a fee HTML page the idea dialog does not open; a toast is shown instead.
                if (fragment.getLayoutCore().isHtmlFeePageCur) {
                    APP.showToast(R.string.book_pre_read_idea)
                    return
                }
                var cite = str
                val selfVisible =
                    ConfigMgr.getInstance().readConfig.mEnableSendIdeaOnlyForself
                // The book id counts only when it is above 0; a missing book or item gives 0 and
                // so false.
                val btl = (fragment.getBookInfo()?.getBookItem()?.mBookID ?: 0) > 0
                val args = IdeaDialog.createBaseArgs(cite, "", selfVisible, btl)
                // The browser presenter adds its own entries to the args before the dialog is
                // built.
                fragment.browserPresenter.fillBundle(args)
                val ideaDialog = IdeaDialog(
                    fragment.getActivity(),
                    object : IdeaDialog.SubmitCallback {
                        override fun onSubmit(
                            content: String,
                            summary: String,
                            selfVisible: Boolean
                        ) {
                            // The presenter gets the content even when it is empty. Empty content
                            // then returns without publishing.
                            fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_THREE)
                            fragment.browserPresenter.updateIdeaContent(content)
                            if (TextUtils.isEmpty(content)) {
                                return
                            }
                            fragment.browserPresenter.addIdea(content, summary, selfVisible)
                        }
                    },
                    args
                )
                // The dialog is kept in the browser presenter as its highlight style and shown
                // through it; a null return skips show.
                fragment.browserPresenter.setHighlightStyle(ideaDialog)
                fragment.browserPresenter.getHighlightStyle()?.show()
                val arrayMap = ArrayMap<String, String>()
                arrayMap["way"] = "0"
                BEvent.event("bkmu_idea", arrayMap)
                // The menu closes after the dialog opens, but only if the controller still allows
                // closing.
                if (fragment.mControl.canCloseMenu()) {
                    fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_MENU)
                }
            }
        })
        val listenerWindowStatus: ListenerWindowStatus = object : ListenerWindowStatus {
            override fun onClosed(lastStatus: Int) {
                // This undoes the opening step: the system bar is disabled and the status bar
                // hidden again when the menu closes.
                if (!ConfigMgr.getInstance().readConfig.mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(fragment.systemBarTintManager, false)
                    fragment.bookActivity!!.hideSystemStatusBar()
                }
                // The navigation bar is closed only when no second window is showing and the
                // activity exists and is not finishing.
                if (!fragment.mControl.isShowing(WindowUtil.ID_WINDOW_SECOND) && fragment.getActivity() != null && !fragment.getActivity()!!
                        .isFinishing()
                ) {
                    SystemBarUtil.closeNavigationBar(fragment.getActivity())
                }
                // The top right layout is hidden while the menu is open and shown again on close;
                // both calls are skipped when the fragment presenter is null.
                if (fragment.getPresenter() != null) {
                    fragment.getPresenter().showRightTopLayout(
                    )
                }
            }

            override fun onOpened(lastStatus: Int) {
                if (fragment.getPresenter() != null) {
                    fragment.getPresenter().hideRightTopLayout(
                    )
                }
            }
        }
        presenter.getReadMenuBar()!!.setListenerWindowStatus(listenerWindowStatus)
        // When footers are not allowed, the database entry for the book number is updated through
        // updateRealAddShelf, and the in-memory item's isRealAddShelf is set to 0; a null book or
        // item skips that assignment.
        if (!fragment.isFooterAllowed) {
            DBAdapter.getInstance().updateRealAddShelf(fragment.getBookNumber(), true, false)
            fragment.getBookInfo()?.getBookItem()?.isRealAddShelf = 0
        }
        presenter.getReadMenuBar()!!.setListenerMenuBar(object : ListenerMenuBar {
            override fun onMenuBar(eventTag: Int, menuId: Int, x: Int, y: Int) {
                // Bar ids map straight to presenter actions. Ids 4 and 16 share one handler, which
                // receives this listener and the touch y, and any id not listed is ignored.
                when (menuId) {
                    1 -> presenter.openCatalogDelayed()
                    2 -> presenter.addBookmark()
                    3 -> presenter.toggleNightThemeOnly()
                    4 -> presenter.onMenuBarClick(this, y)
                    6 -> presenter.openShoppingCart(eventTag)
                    8 -> presenter.showCommentsMenu()
                    9 -> presenter.showSearchWindow()
                    10 -> presenter.showFontWindowDelayed()
                    11 -> presenter.startAutoScroll()
                    12 -> presenter.openDownload()
                    14 -> presenter.onShareClick()
                    15 -> presenter.startTtsListen()
                    16 -> presenter.onMenuBarClick(this, y)
                    18 -> presenter.openBookDetail()
                    21 -> presenter.layoutCore.onPrevChap()
                    22 -> presenter.layoutCore.onNextChap()
                    42 -> presenter.openRewardPage()
                    38 -> presenter.showBrightnessPanel(eventTag)
                    43 -> presenter.setTextSize(eventTag)
                    44 -> presenter.reportBook()
                }
            }
        })
        presenter.getReadMenuBar()!!.setIWindowMenu(object : IWindowMenu {
            override fun onClickItem(item: MenuItem, view: View) {
                // The item id is narrowed to a byte before matching, so only its low 8 bits count:
                // an id of 261 would land in the 5 branch.
                val id = item.mId.toByte()
                when (id.toInt()) {
                    5 -> presenter.openCatalogDelayed()
                    14 -> presenter.toggleNightThemeOnly()
                    4 -> presenter.onWindowShown(presenter.getReadMenuBar()!!)
                    7 -> presenter.onReadSettingClick()
                    9 -> presenter.toggleScreenOrientation()
                    // Item id 38 calls toggleNightTheme, while bar id 3 above calls
                    // toggleNightThemeOnly.
                    38 -> presenter.toggleNightTheme()
                }
            }

            override fun onLongClickItem(item: MenuItem, view: View) {}
        })
        presenter.getReadMenuBar()!!.setAudioShowClickListener(PlayTrendsEventListener(fragment))
        // The window is shown before the magazine flag and pack order calls, so those change a bar
        // that is already on screen; resource type 1 is what sets the magazine flag.
        fragment.mControl.show(WindowUtil.ID_WINDOW_MENU, presenter.getReadMenuBar())
        presenter.getReadMenuBar()!!
            .isMagazine(fragment.getBookInfo()!!.getBookItem().mResourceType == 1)
        val book = fragment.getBookInfo()!!
        // The pack order entry becomes visible only for book types 10 or 24, and only when free ad
        // mode and teenager mode are both off.
        if ((book.getBookItem().mType == 10 || book.getBookItem().mType == 24) && !fragment.shouldShowFreeAd && !ConfigCenter.getInstance()
                .isTeenagersMode()
        ) {
            presenter.getReadMenuBar()!!.VISIBLEPackOrder()
        }
        // The gift guide runs 200 ms later through the root layout's message queue, which requires
        // rootLayout to be non-null.
        fragment.rootLayout!!.postDelayed(
            GiftGuideTask(
                fragment,
                presenter
            ), 200
        )

        val audioBean =
            fragment.getPresenter().audioBean
        // The invite text and click handler are set only when the audio data and its invite both
        // exist; the handler keeps this audioBean.
        if (audioBean != null && audioBean.invite != null && presenter.getReadMenuBar() != null) {
            presenter.getReadMenuBar()!!.setTvInvite(audioBean.invite.text)
            presenter.getReadMenuBar()!!
                .setOnClickInviteListener(ReadMenu_Bar.OnClickInviteListener { onInviteClick(audioBean, fragment, it) })
        }
    }

    companion object {
        /**
         * Only menu id 4 reaches handleRedPoint; other ids are dropped.
         */
        private fun onRedPointClick(presenter: ReadMenuPresenterImpl, menuId: Int, view: View) {
            if (menuId == 4) {
                presenter.handleRedPoint(view)
            }
        }

        private fun onInviteClick(
            audioBean: VoicePlayInfo,
            fragment: BookBrowserFragment,
            v: View?
        ) {
            // An empty invite url makes the click do nothing; otherwise the url is opened through
            // PluginRely with request code -1.
            if (!TextUtils.isEmpty(audioBean.invite.url)) {
                PluginRely.startActivityOrFragmentForResult(
                    fragment.getActivity(), audioBean.invite.url,
                    null, -1, true
                )
            }
        }
    }
}
