/*
 * Connects the reading screen's menu actions to the book fragment, its layout engine, the read
 * configuration and the event loggers. Most handlers forward to `fragment.layoutCore`, to
 * `configChanger` (a `ConfigChanger` wrapped around that layout core), or to `curtView`, the menu
 * listener set by `attachListener`. Many handlers also record a `BEvent` or `BookReadLogger`
 * entry. Four fields hold shared state: the changer, a night flag, a vertical-layout flag and the
 * update-notification flag. `attachListener` must run before any handler touches `curtView`, and
 * `initReadView` or `applyReadConfig` must run before any handler that dereferences
 * `configChanger`. `updateNotify` is filled from local storage or from the server, and only
 * changes when a server reply is parsed or local data is reloaded.
 */
package app.reader.menu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView

import com.vellelor.iReaderFree.R
import com.google.gson.Gson
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.BID
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.Platform.Share.Share
import com.torbedor.iReader.Platform.Share.ShareUtil
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.app.ui.IMenu
import com.torbedor.iReader.bookshelf.ui.BookSHUtil
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.module.proxy.BookBrowserProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigChanger
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.read.Config.Config_Read
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.window.ListenerMenuBar
import com.torbedor.iReader.ui.window.ListenerWindowStatus
import com.torbedor.iReader.ui.window.WindowBase
import com.torbedor.iReader.ui.window.WindowReadFlipMode
import com.torbedor.iReader.ui.window.WindowReadFontList
import com.torbedor.iReader.ui.window.WindowUtil


import app.reader.style.CustomStyleSummary

import app.playback.TtsUtil

import app.bookshelf.sync.BookshelfSyncManager

import view.ViewUtil

import org.json.JSONException
import org.json.JSONObject

import app.core.ChapterStatTracker

import account.AccountManager

import app.util.DeviceUtil
import util.StringUtil

import app.reader.ReaderCallback
import app.reader.ReaderHost

import app.reader.chapend.BookReadLogger

import app.tts.playback.BookFileUtils
import app.tts.playback.TtsPlaybackController

import com.torbedor.iReader.tools.FILE

import book.Book

import app.beldavik.ReadingTracker
import app.beldavik.Contents

import router.PluginRouter

import update.BookUpdateStore

import config.ConfigCenter

import local.LocalReadConfig

import app.bookshelf.NotificationSwitchHelper

import privacy.PrivacyDialogs

import web.WebOpener

import autobuy.AutoBuySettings

/**
 * Besides the fragment, the controller keeps only the four fields below. Everything else it reads
 * or changes lives in the fragment, its layout core or process-wide singletons such as ConfigMgr,
 * SPHelper and BookFileUtils.
 */
class ReadBrowserController(val fragment: BookBrowserFragment) : ReaderEventListener, ReaderHost {
    /**
     * Declared lateinit, so reading it before attachListener has run throws
     * UninitializedPropertyAccessException. Menu, search, font-list and current-window calls all
     * go through it.
     */
    lateinit var curtView: ReadMenuListener
    /**
     * Null until initReadView or applyReadConfig creates one, and null again after release(). Most
     * handlers use it with !!, so calling them outside that window throws a NullPointerException.
     */
    private var configChanger: ConfigChanger? = null
    /**
     * Local night flag returned by isNightMode(). It is written only by setNightModeFlag, which
     * toggleNightThemeOnly and onChapterChanged call. It is not reloaded from ConfigMgr on its
     * own.
     */
    private var nightMode = false
    /**
     * Cached vertical-layout flag returned by isVerticalLayout(). initReadView, applyReadConfig
     * and reloadLayoutConfig recompute it from the book's fixed layout or the read config.
     * changeHVLayout sets it directly.
     */
    private var verticalLayout = false
    /**
     * Whether chapter-update notifications are on for this book. loadSerialNotify, the
     * checkUpdateNotify reply and the toggleUpdateNotify reply write it. onMenuBarClick,
     * isBookLocked and the next toggle request read it.
     */
    private var updateNotify = false

    /**
     * isLocked true turns automatic brightness on and makes the window follow the system
     * brightness. false turns it off and restores the configured level. The read config's night
     * mode picks which of the two auto-brightness settings changes.
     */
    override fun switchSys(isLocked: Boolean) {
        val readConfig = ConfigMgr.getInstance().getReadConfig()
        if (readConfig.isNightMode()) {
            configChanger!!.enableNeightAutoBrightness(isLocked)
        } else {
            configChanger!!.enableAutoBrightness(isLocked)
        }
        if (isLocked) {
            fragment.bookActivity!!.setBrightnessToSystem()
            val hashMap = ArrayMap<String, String>()
            hashMap["tg"] = "1"
            BEvent.event("bkmu0703", hashMap)
        } else {
            fragment.bookActivity!!.setBrightnessToConfig()
            val hashMap = ArrayMap<String, String>()
            hashMap["tg"] = "0"
            BEvent.event("bkmu0703", hashMap)
        }
    }

    override fun closeNavigationBar() {
        SystemBarUtil.closeNavigationBar(fragment.activity)
    }

    /**
     * Each call replaces the previous listener, so every later curtView call reaches only the most
     * recently attached one.
     */
    override fun attachListener(attachListener: ReaderCallback) {
        // attachListener accepts only a ReadMenuListener. Any other type fails the cast.
        curtView = attachListener as ReadMenuListener
    }

    /**
     * The book's local flag goes along with the new night state, so bookInfo must be non-null. The
     * nightMode field is left unchanged here.
     */
    override fun switchNight(status: Boolean) {
        configChanger!!.enableNightMode(status, fragment.bookInfo!!.isLocal())
        val arrayMap = ArrayMap<String, String>()
        arrayMap["tg"] = if (status) "1" else "0"
        BEvent.event("bkmu0701", arrayMap)
    }

    /**
     * Applies the chosen family and size through the changer, then lets the menu bar refresh its
     * font label if a bar exists. showFontWindowDelayed registers this method as the font list's
     * change callback.
     */
    override fun showToast(fontFamily: String, fontSize: Int) {
        configChanger!!.fontFamilyTo(fontFamily, fontSize)
        if (fragment.getReadMenuBar() != null) {
            fragment.getReadMenuBar()!!.onFontFamilyChanged()
        }
    }

    /**
     * Only the inherited default runs; the controller adds nothing when shown.
     */
    override fun onShow2() {
        super.onShow2()
    }

    /**
     * The fragment's file path is passed as the "bookid" argument of the book-detail plugin page.
     * Nothing opens and nothing is logged when the path is empty.
     */
    override fun openBookDetail() {
        if (!TextUtils.isEmpty(fragment.filePath)) {
            val bundle = Bundle()
            bundle.putString("bookid", fragment.filePath.toString())
            PluginRouter.openUrl(fragment.activity, "plugin://pluginwebdiff_bookdetail/BookDetailFragment", bundle, 25, true)
            BookReadLogger.logBookDetail(fragment.bookIdString, fragment.getBookName2())
        }
    }

    /**
     * Closes the window identified by hideWay, then asks the fragment to open its send-gift flow
     * and logs a menu-close event.
     */
    override fun setTextSize(hideWay: Int) {
        fragment.mControl.dissmiss(hideWay)
        fragment.openSendGift()
        BookReadLogger.logCloseMenu(fragment.bookIdString, fragment.getBookName2())
    }

    /**
     * Does nothing until the fragment reports it is ready. It then reloads the config from storage
     * and pushes the page-turn effect and layout direction into the layout core. Last, it creates
     * a fresh ConfigChanger, so configChanger calls are valid from here on.
     */
    override fun initReadView() {
        if (!fragment.isReadyToRead()) {
            return
        }
        val configMgr: ConfigMgr = ConfigMgr.getInstance()
        configMgr.load()
        val config_Read = configMgr.getReadConfig()
        fragment.layoutCore.setConfigEffectMode(config_Read.mBookEffectMode)
        // A fixed-layout book uses its own direction and ignores the user setting. For example, a
        // fixed vertical book is laid out vertically even when mIsVLayout is false.
        val isVLayout: Boolean = if (fragment.bookInfo != null && fragment.bookInfo!!.isLayoutFixed()) {
            fragment.bookInfo!!.isVerticalLayout()
        } else {
            config_Read.mIsVLayout
        }
        setVerticalLayout(isVLayout)
        // isVerticalLayout() returns the vertical-layout flag set on the line above, so this order
        // must stay.
        fragment.layoutCore.setConfigIsVerticalLayout(isVerticalLayout())
        // Any earlier changer is discarded. Unlike applyReadConfig, no theme-change listener is
        // attached to this one.
        setConfigChanger(ConfigChanger(fragment.layoutCore))
        // Before a chapter has loaded, the guide is marked dismissed. After 200 ms the activity is
        // forced to orientation 1, which is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, and the
        // alert-dialog controller is asked for its view.
        if (!fragment.isChapterLoaded) {
            fragment.setGuideDismissed(true)
            fragment.bookView!!.postDelayed({
                fragment.bookActivity!!.requestedOrientation = 1
                fragment.bookActivity!!.alertDialogController.requestView()
            }, 200L)
        }
        fragment.onReadConfigLoaded()
        fragment.refreshPageTheme()
    }

    /**
     * Returns the cached flag only; it does not consult the config or the book.
     */
    override fun isVerticalLayout(): Boolean {
        return verticalLayout
    }

    override fun showMenu() {
        curtView.showMenuOnTap()
    }

    override fun hideMenu() {
        fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_MENU)
    }

    override fun onSearchShown() {
        curtView.showSearchWindow()
    }

    override fun onAutoScrollEnd() {
        fragment.layoutCore.onStopAutoScroll()
    }

    override fun onSettingsOpened() {
        curtView.onReadSettingClick()
    }

    override fun onFontChanged() {
        fragment.getReadMenuBar()?.onFontFamilyChanged()
    }

    /**
     * The integer is treated as a percentage in hundredths and never as a page number. The jump
     * title passed on is null.
     */
    override fun setProgress(progress: Int) {
        updateProgress(progress.toFloat(), false, null)
    }

    /**
     * After this, every handler that uses configChanger!! throws until initReadView or
     * applyReadConfig builds a new changer.
     */
    override fun release() {
        setConfigChanger(null)
    }

    /**
     * Drops the menu's current window reference and clears any search state in one step.
     */
    override fun clearMenuState() {
        curtView.setCurrentWindow(null)
        curtView.clearSearch()
    }

    override fun onMenuOpened() {
        curtView.onMenuShown()
    }

    override fun onMenuClosed() {
        curtView.onMenuHidden()
    }

    override fun refreshMenu() {
        curtView.refreshMenu()
    }

    override fun onNoteChanged() {
        curtView.getAnnotationPanel()?.reloadNoteList()
    }

    /**
     * A page flip only asks the menu to refresh, the same as refreshMenu().
     */
    override fun onPageFlip() {
        curtView.refreshMenu()
    }

    override fun onProgressChanged(progress: Int) {
        // Without a menu bar the new progress is dropped. Otherwise the bar keeps its current max
        // and min and only the position moves.
        val bar = fragment.getReadMenuBar() ?: return
        bar.setProgress(bar.mMaxValue, bar.mMinValue, progress)
    }

    override fun onReadingPause() {
        // readDuration may be null, in which case nothing is paused.
        fragment.readDuration?.pause()
    }

    override fun onShareClick() {
        Share.getInstance().shareBook(fragment.activity, fragment.bookIdString, fragment.getBookName2(), ShareUtil.getPosReadingMenu(), null)
    }

    override fun onTtsStop() {
        fragment.layoutCore.stopTTS()
    }

    /** theme: the place of the theme in ConfigMgr.getThemes(). */
    override fun setTheme(theme: Int) {
        // The index is applied through onChapterChanged, which performs the theme switch. For
        // example, theme 2 picks the third value in the map's iteration order.
        val themes = ArrayList(ConfigMgr.getInstance().getThemes().values)
        // A negative or too-large index is ignored silently.
        if (theme in themes.indices) {
            onChapterChanged(themes[theme])
        }
    }

    override fun onBrightnessBarShown() {
        BookReadLogger.logBrightMenu(fragment.bookIdString, fragment.getBookName2())
    }

    override fun showCommentsMenu() {
        BEvent.event("bkmu02")
        fragment.openBookForum()
        BookReadLogger.logComments(fragment.bookIdString, fragment.getBookName2())
    }

    override fun addMenuView(menuView: View) {
        // Example: outside simple mode with a circle count of 0, a book id of 123, and an account
        // that is supported and not used, the inner test is false, so the view is shown.
        val isMainType = ConfigCenter.getInstance().isSimpleMode()
        // && binds tighter than ||. The view is hidden in simple mode. Otherwise it is hidden when
        // the circle count is 0 or less and either the book id is 0 or less, or the account
        // is not both supported and unused.
        if (isMainType || ReadMoreMenuController.getRecentCircleCount(fragment.getBookNumber()) <= 0 && (fragment.getBookNumber() <= 0 || !(AccountManager.getInstance().isSupported() && !AccountManager.getInstance().isUsed()))) {
            menuView.visibility = View.GONE
        } else {
            menuView.visibility = View.VISIBLE
        }
    }

    override fun isNightMode(): Boolean {
        return nightMode
    }

    /**
     * Does nothing when there is no book or the book has no stored read position.
     */
    override fun gotoSavedPosition() {
        val book = fragment.bookInfo
        if (book != null) {
            val position = book.getReadPosition()
            if (position != null) {
                fragment.layoutCore.onGotoPosition(position)
            }
        }
    }

    /**
     * Scrolling is turned off before the jump, and title is stored as the book's jump position
     * even when null. With isPageNum true the value is truncated to a page number, so 12.7 goes to
     * page 12.
     */
    override fun updateProgress(progress: Float, isPageNum: Boolean, title: String?) {
        fragment.browserPresenter.setScrollEnabled(false)
        fragment.bookInfo!!.setJumpPosition(title)
        if (isPageNum) {
            fragment.layoutCore.onGotoPage(progress.toInt())
        } else {
            // progress is in hundredths of a percent. 2500 becomes 0.25.
            fragment.layoutCore.onGotoPercent(progress / 10000.0f)
        }
        BEvent.event("bkmu1002")
    }

    override fun openRewardPage() {
        val paramsMap = ArrayMap<String, String>()
        // The position field carries the ordinal of the bookview_top_menu enum value, written as
        // text.
        paramsMap["pos"] = BID.Position.bookview_top_menu.ordinal.toString()
        paramsMap["bid"] = fragment.bookInfo!!.bookItem.mBookID.toString()
        // Chapter ids are sent 1-based: chapter index 0 is reported as "1".
        paramsMap["cid"] = (fragment.layoutCore.chapIndexCur + 1).toString()
        paramsMap["type"] = "book"
        BEvent.event("bkReward", paramsMap)
        val udid = StringBuilder()
        // The reward URL is the base address followed directly by the book id and then the fixed
        // query suffix. The base must therefore already end with the book-id parameter name.
        udid.append(URL.URL_BOOK_REWARD).append(fragment.bookInfo!!.bookItem.mBookID).append("&pk=client_reReward&type=book")
        WebOpener.open(fragment.activity, udid.toString(), false, false)
        BookReadLogger.logReward(fragment.bookIdString, fragment.getBookName2())
    }

    override fun openIdeaPage() {
        // The page-opening lambda is handed to Util.checkLoginOrExecute, which decides whether and
        // when it runs.
        Util.checkLoginOrExecute(fragment.activity) {
            PluginRouter.openUrl(fragment.activity, "plugin://pluginwebdiff_social/DriftBottleListFragment", null, -1, true)
        }
    }

    /**
     * Turns the idea switch off in preferences and schedules a page refresh. onIdeaShow is the
     * counterpart, logging the same event name with tg "1".
     */
    override fun hideIdeaSwitch() {
        SPHelper.getInstance().setIdeaSwitch(false)
        fragment.scheduleRefresh()
        val hashMap = ArrayMap<String, String>()
        hashMap["tg"] = "0"
        BEvent.event("bkmu_hide", hashMap)
    }

    /**
     * Returns false without changing anything in three cases, checked in order: the book forbids
     * layout changes and vertical is requested; a footer ad is showing; the book has a nonzero
     * layout lock. On success the changer, the cached flag and the highlighter all switch
     * together.
     */
    override fun changeHVLayout(status: Boolean): Boolean {
        if (fragment.bookInfo != null && !fragment.bookInfo!!.canChangeLayout() && status) {
            APP.showToast(fragment.resources.getString(R.string.book_forbiden_layout_type_change))
            return false
        }
        // With no footer ad manager the footer counts as not showing.
        val isFreeFooter = if (fragment.getFooterAdManager() != null) fragment.getFooterAdManager()!!.isAdShowing() else false
        if (isFreeFooter) {
            return false
        }
        if (fragment.bookInfo != null && fragment.bookInfo!!.getLayoutLock() != 0) {
            APP.showToast(R.string.book_forbiden_layout_type_change)
            return false
        }
        val hashMap = ArrayMap<String, String>()
        // The logged value is inverted: switching to vertical logs "0", horizontal logs "1".
        hashMap["tg"] = (if (status) 0 else 1).toString()
        BEvent.event("verTyp", hashMap)
        configChanger!!.changeHVLayout(status)
        setVerticalLayout(status)
        val highLighter = fragment.browserPresenter.getHighLighter()
        highLighter?.setIsVertical(isVerticalLayout())
        // Effect mode 3, the value setFlipMode pairs with ReadMode.Scroll, is re-sent to the
        // layout core and its turn effect reloaded after the direction change.
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            fragment.layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode)
            fragment.layoutCore.reloadTurnEffect()
        }
        // Search state is reset after the layout changes, as in changeLanguage.
        curtView.getSearcher()?.reset()
        return true
    }

    /**
     * Marks the book as really added to the shelf in the database and on the in-memory item. It
     * then tells the footer ad manager and updates the cached shelf recommendations. A toast
     * appears only while the fragment reports it is animating.
     */
    override fun addToBookshelf() {
        fragment.setTtsRunning(true)
        if (fragment.isAnimating) {
            APP.showToast(APP.getString(R.string.toast_add_bookshelf_success))
        }
        // Stored as "<bookId>-<footerAllowed>", for example "1024-true". startTtsPlay writes the
        // same key in the same format.
        SPHelperTemp.getInstance().setString("sp_tts_isaddshelf", "${fragment.bookInfo!!.bookItem.mBookID}-${fragment.isFooterAllowed()}")
        DBAdapter.getInstance().updateRealAddShelf(fragment.bookInfo!!.bookItem.mBookID, true, true)
        if (fragment.bookInfo != null && fragment.bookInfo!!.bookItem != null) {
            fragment.bookInfo!!.bookItem.isRealAddShelf = 0
        }
        val paramsMap = ArrayMap<String, String>()
        paramsMap["page_type"] = "reading"
        paramsMap["page_key"] = fragment.bookInfo!!.bookItem.mBookID.toString()
        paramsMap["cli_res_type"] = "fn_join_bookshelf"
        PluginRely.clickEvent(paramsMap, true, null)
        BookReadLogger.logAddShelf(fragment.bookIdString, fragment.getBookName2())
        if (fragment.getFooterAdManager() != null) {
            fragment.getFooterAdManager()!!.onAddShelf()
        }
        // Recommendation ids are strings, so the numeric book id is compared in its toString form.
        // Every matching entry is flagged as on the shelf and shown.
        for (recommend in BookshelfSyncManager.getInstance().recommendBeans) {
            if (recommend.bookId == fragment.bookInfo!!.bookItem.mBookID.toString()) {
                recommend.setOnBookShelf(true)
                recommend.setShow(true)
            }
        }
        // The whole recommendation list is serialised with Gson and overwrites the
        // "shelfRecommend" preference, so the stored copy mirrors the in-memory list.
        SPHelper.getInstance().setString("shelfRecommend", Gson().toJson(BookshelfSyncManager.getInstance().recommendBeans))
        ReadingTracker.reportReadContentClick("顶部按钮", fragment.bookIdString, arrayListOf(
            Contents("加入书架", null, null, "button")))
    }

    /**
     * Only the local flag changes; the config and the screen are left untouched.
     */
    override fun setNightModeFlag(enabled: Boolean) {
        nightMode = enabled
    }

    /**
     * The parameter is the new font size despite its name, and it is also logged as the event
     * value. Afterwards the current chapter's id, whether it is the last chapter, and its page
     * percent range are reported to the presenter again.
     */
    override fun changeFontSize(pageTurn: Int) {
        configChanger!!.sizeTo(pageTurn)
        val hashMap = ArrayMap<String, String>()
        hashMap["val"] = pageTurn.toString()
        BEvent.event("bkmu0501", hashMap)
        val updatePosition = fragment.bookInfo!!.getChapterId(fragment.layoutCore.chapIndexCur)
        fragment.browserPresenter.onPageTurn(updatePosition, 0, !fragment.layoutCore.hasNextChap(), fragment.layoutCore.getPageMinPercentInChapter(), fragment.layoutCore.getPageMaxPercentInChapter())
    }

    /**
     * Despite its name, this jumps to the next chapter, logging tg "1". On the last chapter a
     * toast is shown instead. setChapterName is the previous-chapter counterpart with tg "0".
     */
    override fun showChapterTitle(chapterTitle: String?) {
        fragment.browserPresenter.setScrollEnabled(false)
        val hashMap = ArrayMap<String, String>()
        hashMap["tg"] = "1"
        hashMap["cid"] = fragment.bookInfo!!.bookItem.mBookID.toString()
        BEvent.event("bkmu1001", hashMap)
        fragment.bookInfo!!.setJumpPosition(chapterTitle)
        AutoBuySettings.getInstance().onClickEvent("CLI_bkmu1001", "ReadMenu")
        if (!fragment.layoutCore.hasNextChap()) {
            APP.showToast(R.string.read_next_Chap_last)
        } else {
            LOG.D("new_charge", "mCore.onNextChap()点击下一章")
            fragment.layoutCore.onNextChap()
        }
    }

    override fun openGraphKeywordMode() {
        // The mode is switched first, so the following line reads the new keyword-mode state into
        // the layout core.
        AccountManager.getInstance().switchMode(fragment.activity)
        fragment.layoutCore.setOpenGraphKeywordMode(AccountManager.getInstance().isKeywordMode())
        fragment.scheduleRefresh()
        BookReadLogger.logOpenGraph(fragment.bookIdString, fragment.getBookName2())
    }

    override fun startTtsListen() {
        BookReadLogger.logTtsListen(fragment.bookIdString, fragment.getBookName2(), TtsPlaybackController.getTtsConfig(), TtsPlaybackController.getPluginVersion())
        startTtsFromMenu(fragment)
    }

    /**
     * Without a network, a net type of -1, the flag comes from local storage instead. Otherwise
     * the server reply sets it. Only message type 5 with code 0 and a body changes the flag. A
     * missing "state" reads as false, and a parse error is logged with the flag left as it was.
     */
    fun checkUpdateNotify() {
        if (Device.getNetType() == -1) {
            loadSerialNotify()
            return
        }
        val strUrl = StringBuilder()
        strUrl.append(URL.URL_GET_UPDATE_NOTIFY).append("&bookId=").append(fragment.filePath)
        PluginRely.getUrlString(false, PluginRely.appendURLParam(strUrl.toString()), object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(msgType: Int, original: Any?, vararg objects: Any) {
                // A null original becomes the text "null", which JSONObject rejects. The exception
                // is caught and logged.
                val result = original.toString()
                if (msgType == 5 && result != null) {
                    try {
                        val resultObj = JSONObject(result)
                        if (resultObj.optInt("code") == 0) {
                            val bodyObj = resultObj.optJSONObject("body")
                            if (bodyObj != null) {
                                updateNotify = bodyObj.optBoolean("state")
                            }
                        }
                    } catch (e: JSONException) {
                        LOG.e(e)
                    }
                }
            }
        }, null)
    }

    override fun onMenuBarClick(menuBar: ListenerMenuBar, way: Int) {
        BEvent.event("func_more")
        // Screens at density 1.5 or lower get a 170 dp menu height cap, denser ones 150 dp.
        val maxHeight = Util.dipToPixel(APP.getAppContext(), if (fragment.resources.displayMetrics.density <= 1.5) 170 else 150)
        val moreMenuController = ReadMoreMenuController(fragment.bookInfo)
        val hideMarks = !SPHelper.getInstance().isIdeaSwitchOn()
        // The first flag is true only for a non-local, not-finished book with a nonzero id. The
        // bookmark flag is false when there is no highlighter. hideMarks is the inverse of the
        // idea switch.
        moreMenuController.showMoreMenu(fragment.activity, fragment.mControl, menuBar, fragment.bookInfo != null && !fragment.bookInfo!!.isLocal() && fragment.bookInfo!!.bookItem.mBookOverStatus == 0 && fragment.bookInfo!!.bookItem.mBookID != 0, updateNotify, true, true, way, maxHeight, fragment.browserPresenter.getHighLighter()?.currPageIsHasBookMark() == true, true, fragment.bookInfo!!.bookItem.mBookID != 0, fragment.bookInfo!!.bookItem.mBookID != 0, fragment.bookInfo, hideMarks)
        BookReadLogger.logMenuBarClick(fragment.bookIdString, fragment.getBookName2())
    }

    /**
     * Returns false when the book forbids language changes. Otherwise it logs the choice with an
     * inverted tg, switches the language through the changer and resets search state.
     */
    override fun changeLanguage(status: Boolean): Boolean {
        if (fragment.bookInfo != null && !fragment.bookInfo!!.canChangeLanguage()) {
            return false
        }
        val hashMap = ArrayMap<String, String>()
        hashMap["bid"] = fragment.bookInfo!!.bookItem.mBookID.toString()
        hashMap["tg"] = (if (status) 0 else 1).toString()
        BEvent.event("bkmu060302", hashMap)
        configChanger!!.changeLauguage(status)
        curtView.getSearcher()?.reset()
        return true
    }

    override fun getConfigChanger(): ConfigChanger? {
        return configChanger
    }

    /**
     * "serialNotify" holds a comma-separated list of hash codes. The flag is true when the list
     * contains the hash of the file path joined with the user name. An empty list sets it false.
     * With an empty user name or file path, the flag keeps its previous value.
     */
    fun loadSerialNotify() {
        val update = SPHelperTemp.getInstance().getString("serialNotify", "")
        if (StringUtil.isEmpty(update)) {
            updateNotify = false
            return
        }

        val types = update.split(",").toTypedArray()
        if (types.isEmpty()) {
            updateNotify = false
            return
        }

        val user_name = Account.getInstance().getUserName()
        if (!StringUtil.isEmpty(user_name) && !StringUtil.isEmpty(fragment.filePath)) {
            // String.hashCode can be negative, so stored entries may look like "-184223". They are
            // compared as text, for example "12,-184223" matches a hash of -184223.
            val `in` = (fragment.filePath + user_name).hashCode()
            for (s in types) {
                if (s == `in`.toString()) {
                    updateNotify = true
                    return
                }
            }

            updateNotify = false
        }
    }

    /**
     * Reloads the read config and copies every render setting into the layout core: colours,
     * fonts, spacing, margins, padding, infobar size, direction, language and modes. It then
     * builds a new ConfigChanger with a theme listener and places the idea rectangle. Settings
     * that the progress mode and ad state decide are applied last.
     */
    override fun applyReadConfig() {
        val configMgr: ConfigMgr = ConfigMgr.getInstance()
        configMgr.load()
        val rs = configMgr.getReadConfig().buildRenderConfig()
        fragment.layoutCore.setHighlighterTurnPageCountLimit(4)
        // The minimum drag distance is 1.5 times the system touch slop, truncated. A slop of 16 px
        // gives 24 px, and 15 px gives 22.
        fragment.layoutCore.setTouchMinMoveDistance((ViewConfiguration.get(fragment.activity!!).scaledTouchSlop * 1.5).toInt())
        fragment.layoutCore.setConfigEffectMode(configMgr.getReadConfig().mBookEffectMode)
        fragment.layoutCore.setConfigEnableFlag(configMgr.getReadConfig().getEnableFlag())
        fragment.layoutCore.setConfigBg(rs.bgColor, rs.bgImgPath, rs.isUseBgImgPath)
        fragment.layoutCore.setConfigFontColor(rs.fontColor)
        // Inner line spacing is half the configured line space, for example 0.6 gives 0.3. Section
        // spacing uses the same value for both settings.
        fragment.layoutCore.setConfigLineSpaceInnerPer(configMgr.getReadConfig().mRead_Style.mLineSpace * 0.5f)
        fragment.layoutCore.setConfigLineSpacePer(configMgr.getReadConfig().mRead_Style.mLineSpace)
        fragment.layoutCore.setConfigSectSpaceInnerPer(configMgr.getReadConfig().mRead_Style.mSectSpace)
        fragment.layoutCore.setConfigSectSpacePer(configMgr.getReadConfig().mRead_Style.mSectSpace)
        fragment.layoutCore.setConfigScrollMode(configMgr.getReadConfig().mAutoScrollMode)
        fragment.layoutCore.setConfigScrollSpeed(configMgr.getReadConfig().mAutoScrollSpeed)
        fragment.layoutCore.setConfigFontFamily(configMgr.getReadConfig().mFontFamily)
        // When the English font setting equals the marker string "跟随中文", the Chinese font family
        // is used for English text too.
        fragment.layoutCore.setConfigFontEnFamily(if ("跟随中文" == configMgr.getReadConfig().mFontEnFamily) configMgr.getReadConfig().mFontFamily else configMgr.getReadConfig().mFontEnFamily)
        fragment.layoutCore.setConfigDefFontSize(rs.defFontSize)
        ChapterStatTracker.getInstance().defFontSize = rs.defFontSize
        fragment.layoutCore.setConfigFontSize(rs.fontSize)
        ChapterStatTracker.getInstance().fontSize = rs.fontSize
        fragment.layoutCore.setConfigInfobarFontSize(rs.infobarFontSize)
        fragment.layoutCore.setConfigActiveImageBorder(3.0f)
        fragment.layoutCore.setConfigMargin(rs.marginLeft, rs.marginTop, rs.marginRight, rs.marginBottom)
        // Orientation defaults to the book activity's value. When the activity is an ActivityBase,
        // the app-wide value replaces it and the activity reports whether the phone has a
        // navigation bar.
        var isPort = fragment.bookActivity!!.isScreenPortrait
        var isShowBottomBar = false
        if (fragment.activity is ActivityBase) {
            isShowBottomBar = (fragment.activity as ActivityBase).phoneHasNav()
            isPort = APP.isScreenPortrait
        }
        // Because && binds tighter than ||, the last term reads: portrait, or in multi-window mode
        // and not the bottom window.
        val isShowTopBar = DeviceUtil.hasNotch && !configMgr.getReadConfig().mEnableShowTopInfobar && !configMgr.getReadConfig().mEnableShowSysBar && !fragment.isSinglePageMode()
                && (isPort || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom)
        val isShowBottom = DeviceUtil.hasNotch && !configMgr.getReadConfig().mEnableShowBottomInfobar && !isShowBottomBar && !fragment.isSinglePageMode() && isPort
        val isSqareWin = DeviceUtil.hasNotch && !isShowBottomBar && !isPort
        // With a notch in landscape, left padding is at least 1.2 times the screen's left padding.
        // For example 40 against 100 gives 120. Top and bottom become the notch height when those
        // bars are replaced. In the square-window case the right side is at least two thirds of
        // the notch height, so a notch of 90 gives 60 over a padding of 30.
        fragment.layoutCore.setConfigPadding(if (DeviceUtil.hasNotch && !isPort) Math.max(rs.paddingLeft.toDouble(), fragment.screenPadding[0] * 1.2).toInt() else rs.paddingLeft, // left
                if (isShowTopBar) DeviceUtil.notchHeight else rs.paddingTop, // top
                if (isSqareWin) Math.max((DeviceUtil.notchHeight * 2).div(3), rs.paddingRight) else rs.paddingRight, // right
                if (isShowBottom) DeviceUtil.notchHeight else rs.paddingBottom) // bottom
        fragment.layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), configMgr.getReadConfig().mMiddleRidgeWidth))
        fragment.layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(fragment.activity))
        // On a notched Vivo phone in portrait without a navigation bar, the bottom infobar height
        // gains the fragment's edge margin.
        if (DeviceUtil.hasNotch && Util.isVivoPhone() && isPort && !isShowBottomBar) {
            fragment.layoutCore.setConfigInfobarH(rs.infoBarTopHeight, rs.infoBarHeight + fragment.getEdgeMarginPx())
        } else {
            fragment.layoutCore.setConfigInfobarH(rs.infoBarTopHeight, rs.infoBarHeight)
        }
        // Same rule as in initReadView: a fixed-layout book's own direction overrides the user
        // setting.
        val isVLayout: Boolean = when (fragment.bookInfo != null && fragment.bookInfo!!.isLayoutFixed()) {
            true -> fragment.bookInfo!!.isVerticalLayout()
            false -> configMgr.getReadConfig().mIsVLayout
        }
        setVerticalLayout(isVLayout)
        fragment.layoutCore.setConfigIsVerticalLayout(isVerticalLayout())
        val highLighter = fragment.browserPresenter.getHighLighter()
        highLighter?.setIsVertical(isVerticalLayout())
        val highlighter = fragment.browserPresenter.getHighLighter()
        highlighter?.setCurrentWidth(fragment.viewWidth, fragment.viewHeight)
        // The changer is rebuilt after all settings are pushed. Its theme listener calls
        // notifyThemeChanged, so footer ads and the proxy learn of theme changes made through this
        // changer.
        setConfigChanger(ConfigChanger(fragment.layoutCore))
        fragment.browserPresenter.onConfigChanged()
        configChanger!!.setOnThemeChangeListener { notifyThemeChanged(fragment) }
        // integer halving, as the idea area is centred on whole pixels
        val startX = (((if (fragment.viewWidth <= 0) DeviceInfor.DisplayWidth(fragment.activity) else fragment.viewWidth) - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2).toFloat()
        // Worked example: the view width 1080 and a 200 px txt_idea_bottom_width give startX
        // 440 and endX 640. When the view width is 0 or less, the display width is used instead.
        val endX = startX + APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)
        // With no view height, the bottom edge is the display height minus the status bar when
        // the system bar is shown. The rect is one infoBarHeight tall, ending at endY.
        val endY = (if (fragment.viewHeight <= 0) DeviceInfor.DisplayHeight(fragment.activity) - (if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) Util.getStatusBarHeight() else 0) else fragment.viewHeight).toFloat()
        // The idea rectangle is one infobar tall and ends at the bottom edge. For example, endY
        // 1920 with a 60 px infobar gives startY 1860.
        val startY = endY - rs.infoBarHeight
        fragment.layoutCore.setInformationIdeaRectParam(RectF(startX, startY, endX, endY))
        // Full serial progress is enabled only when the custom progress mode is 0.
        fragment.layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0)
        LOG.D("mBook", "${if (fragment.bookInfo != null && fragment.bookInfo!!.bookItem != null) fragment.bookInfo!!.bookItem.mBookID.toString() else "null"}|${fragment.bookIdString}")
        // && binds tighter than ||: ad mode is enabled for a free-ad book whose id is not "0", or
        // whenever progress is shown as a percent.
        if (fragment.shouldShowFreeAd && "0" != fragment.bookIdString || IMenu.isSetReadProgPercent()) {
            fragment.layoutCore.setEnableBgDivide(false)
            fragment.layoutCore.setEnableAdMode(true)
        }
        if (fragment.shouldShowFreeAd && !fragment.isLocalBook()) {
            ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage = false
        }
        // This runs after the two ad checks above, so page-number progress wins. Background
        // division is re-enabled and position-by-page forced back on.
        if (IMenu.isSetReadProgPage()) {
            fragment.layoutCore.setEnableBgDivide(true)
            ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage = true
        }
        fragment.layoutCore.setEnablePageTurnScrollAction(true)
        fragment.layoutCore.setUseNewHighLighterStyle(true)
        fragment.layoutCore.setHighlighterTurnPageTime(650)
        // The boolean language setting maps to 1 for true and 0 for false.
        fragment.layoutCore.setConfigLanguage(if (configMgr.getReadConfig().mLanguage) 1 else 0)
        fragment.layoutCore.setEnableFlingInTTSMode(true)
    }

    /**
     * Sends the book id and name, the chapter id and name, and the current page text, when there
     * is any, as a sorted form body. The report page opens in a new activity, and a click event
     * plus a report log are recorded first.
     */
    override fun reportBook() {
        val realTitle = fragment.bookName2
        val chapName = fragment.getChapterName()
        val pageText = fragment.layoutCore.pageContent
        val params = HashMap<String, String>()
        params["bid"] = fragment.bookIdString
        params["bname"] = realTitle
        params["btype"] = "1"
        params["cid"] = fragment.getCurChapterId().toString()
        params["cname"] = chapName
        if (pageText != null) {
            params["content"] = pageText
        }
        val bundle = Bundle()
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT))
        bundle.putString("postData", Util.getSortedParamStr(params))
        bundle.putBoolean("newActivity", true)
        val eventMapData = EventMapData()
        eventMapData.page_type = "reading"
        eventMapData.page_name = realTitle
        eventMapData.page_key = fragment.bookIdString
        eventMapData.cli_res_type = "report"
        eventMapData.cli_res_name = "举报"
        eventMapData.block_id = "window"
        eventMapData.block_pos = "查看更多弹窗"
        Util.clickEvent(eventMapData)
        BookReadLogger.logReport(fragment.bookIdString, realTitle)
        PluginRouter.openUrl(true, fragment.activity, URL.URL_BOOK_REPORT, bundle, -1, true)
    }

    /**
     * windowBase is the window the returned runnable will close. On a paid HTML page auto-scroll
     * is refused with a toast. Otherwise the runnable is handed to fragment.checkBeforeRun.
     */
    override fun onWindowShown(windowBase: WindowBase) {
        val windowCloseRunnable = buildCloseRunnable(windowBase)
        BookReadLogger.logWindowShown(fragment.bookIdString, fragment.getBookName2())
        if (fragment.layoutCore.isHtmlFeePageCur) {
            APP.showToast(R.string.book_pre_read_auto_scroll)
            return
        }
        fragment.checkBeforeRun(windowCloseRunnable)
    }

    override fun addBookmark() {
        // Bookmarks are refused on paid HTML pages, patch-only chapters, temporary chapters and
        // patch pages.
        if (fragment.layoutCore.isHtmlFeePageCur || fragment.layoutCore.isOnlyContainChapterPatchCur || fragment.layoutCore.isTempChapterCur || fragment.layoutCore.isPatchPageCur) {
            APP.showToast(R.string.book_pre_read_book_mark)
            return
        }
        BEvent.event("bkmu03")
        // An existing mark and a failed add show the same failure toast. Only a successful add
        // pushes the book's mark list to the highlighter.
        if (fragment.bookInfo!!.hasBookMark(null, 0.0f, 0.0f)) {
            APP.showToast(fragment.resources.getString(R.string.toast_read_add_mark_fail))
        } else if (fragment.bookInfo!!.addBookMark(null, 0.0f, 0.0f)) {
            val highLighter = fragment.browserPresenter.getHighLighter()
            highLighter?.setBookMarks(fragment.bookInfo!!.bookMarks)
            // The page is redrawn unless effect mode is 3 on a single-page layout.
            if (fragment.layoutCore.getcurrentEffectMode() != 3 || fragment.layoutCore.isTwoPage) {
                fragment.layoutCore.onRefreshPage(false)
            }
        } else {
            APP.showToast(fragment.resources.getString(R.string.toast_read_add_mark_fail))
        }
        SystemBarUtil.closeNavigationBar(fragment.activity)
        BookReadLogger.logBookmark(fragment.bookIdString, fragment.getBookName2())
    }

    /**
     * brightness is a 0–100 value scaled to 0–1, so 75 becomes 0.75. Setting it by hand turns
     * automatic brightness off for the active day or night mode. The raw float is logged as text
     * such as "75.0".
     */
    override fun changeBright(brightness: Float) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            configChanger!!.neightBrightnessTo(brightness / 100.0f)
            configChanger!!.enableNeightAutoBrightness(false)
        } else {
            configChanger!!.brightnessTo(brightness / 100.0f)
            configChanger!!.enableAutoBrightness(false)
        }
        val hashMap = ArrayMap<String, String>()
        hashMap["val"] = brightness.toString()
        BEvent.event("bkmu0702", hashMap)
        fragment.bookActivity!!.setBrightnessToConfig()
    }

    fun setConfigChanger(configChanger: ConfigChanger?) {
        this.configChanger = configChanger
    }

    /**
     * Only caches the flag. initReadView, applyReadConfig and reloadLayoutConfig push the cached
     * value to the layout core right after calling this.
     */
    fun setVerticalLayout(verticalLayout: Boolean) {
        this.verticalLayout = verticalLayout
    }

    /**
     * Despite its name, this opens the page-flip mode window as the menu's current window. The
     * menu bar's bottom layout is hidden while the window shows and made visible again through the
     * compat status listener. The selector is set after the window is shown.
     */
    override fun toggleNightTheme() {
        BookReadLogger.logNightTheme(fragment.bookIdString, fragment.getBookName2())
        val flip = WindowReadFlipMode(fragment.activity, fragment.bookInfo, fragment.shouldShowFreeAd)
        curtView.setCurrentWindow(flip)
        flip.isImmersive = fragment.isImmersive()
        flip.setListenerWindowStatus(object : ListenerWindowStatus {
            override fun onOpened(childType: Int) {}
            override fun onClosed(childType: Int) {}
        })
        flip.setListenerWindowStatusCompat { if (fragment.getReadMenuBar() != null) fragment.getReadMenuBar()!!.showBottomLayout(View.VISIBLE) }
        // Each item click goes through setFlipMode with the clicked view and this window.
        flip.setOnReadTypeClickListener { v -> setFlipMode(v, flip) }
        fragment.mControl.show(WindowUtil.ID_WINDOW_SECOND, flip)
        flip.setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mBookEffectMode)
        if (fragment.getReadMenuBar() != null) fragment.getReadMenuBar()!!.showBottomLayout(View.GONE)
    }

    /**
     * Posts the leave-page event with the current position percent before the menu closes. The
     * fragment finishes 100 ms later on its handler.
     */
    override fun exitReader(way: Int) {
        BEvent.event("bkmu01")
        BookReadLogger.logExit(fragment.bookIdString, fragment.getBookName2())
        BEvent.postLeaveReadPage(fragment.readArguments, fragment.bookInfo!!.bookItem, fragment.getChapterName(), fragment.getCurChapterId(), fragment.layoutCore.positionPercent)
        fragment.mControl.dissmiss(way)
        fragment.handler.postDelayed({ fragment.finish() }, 100)
    }

    /**
     * Listening is allowed only off paid HTML pages and when the book permits TTS, or no book info
     * is loaded. A refusal shows one toast when the presenter has a listen entry and another when
     * it does not. If the privacy terms are not yet agreed, BookFileUtils.prepareTts runs first
     * and receives the start step as its callback.
     */
    fun startTtsFromMenu(fragment: BookBrowserFragment) {
        val tipToListen = !fragment.layoutCore.isHtmlFeePageCur && (fragment.bookInfo == null || fragment.bookInfo!!.isTtsEnabled())
        if (!tipToListen) {
            if (fragment.browserPresenter.hasListenEntry()) {
                APP.showToast(R.string.book_forbiden_tts_tolisten)
            } else {
                APP.showToast(R.string.book_forbiden_tts)
            }
            return
        }
        if (!PrivacyDialogs.isPrivacyAgreed()) {
            BookFileUtils.prepareTts(fragment.activity, Runnable {
                fragment.checkBeforeRun({ startTtsPlay(fragment) })
            })
        } else {
            fragment.checkBeforeRun({ startTtsPlay(fragment) })
        }
    }

    /**
     * Stops other playback, then builds a save bean from the book id, file, position, chapter
     * index, chapter name and cover. Playback starts with that bean unless something is already
     * playing.
     */
    private fun startTtsPlay(fragment: BookBrowserFragment) {
        fragment.presenter.stopOtherPlay()
        var mCoverPath = fragment.bookInfo!!.bookItem.mCoverPath
        // A missing or absent cover file falls back to the store cover address.
        if (TextUtils.isEmpty(mCoverPath) || !FILE.isExist(mCoverPath)) {
            mCoverPath = BookshelfSyncManager.getCoverUrl(fragment.bookInfo!!.bookItem.mType, fragment.bookInfo!!.bookItem.mBookID)
        }
        // A null current chapter name is replaced with the fixed label "版权信息".
        val chapterName = if (fragment.layoutCore.chapterNameCur == null) "版权信息" else fragment.layoutCore.chapterNameCur
        val bean: TTSSaveBean = TtsUtil.createSaveBean(
            fragment.bookInfo!!.bookItem.mBookID,
            fragment.bookInfo!!.bookItem.mFile,
            fragment.bookInfo!!.getPosition(),
            fragment.bookInfo!!.getCurChapterIndex(),
            chapterName,
            !fragment.bookInfo!!.isTtsEnabled() || fragment.layoutCore.isHtmlFeePageCur,
            mCoverPath
        )
        // The shelf marker is stored as "<bookId>-true" when the footer is allowed and cleared
        // with null otherwise.
        if (fragment.isFooterAllowed()) {
            SPHelperTemp.getInstance().setString("sp_tts_isaddshelf", "${fragment.bookInfo!!.bookItem.mBookID}-${fragment.isFooterAllowed()}")
        } else {
            SPHelperTemp.getInstance().setString("sp_tts_isaddshelf", null)
        }
        // The reading position is saved for this book file only when no playing book matches its
        // path. This step runs even if playback is already active, before the early return.
        if (BookFileUtils.getPlayingBook(fragment.getBookFilePath()) == null) {
            BookFileUtils.setPosition(fragment.bookInfo!!.bookItem.mFile, fragment.browserPresenter.readingPosition)
        }
        if (BookFileUtils.isPlaying()) {
            return
        }
        BookFileUtils.startPlay(bean, true, true)
    }

    /**
     * The runnable closes the window without animation, then refuses auto-scroll on two-page
     * layouts and vertical books with a toast. Otherwise it logs the speed, reminds the user about
     * auto-scroll, prepares the presenter and asks the layout core to start. The event is wrapped
     * in try so a logging failure does not block the start.
     */
    fun buildCloseRunnable(windowReadFont: WindowBase): Runnable {
        return Runnable {
            windowReadFont.closeWithoutAnimation()
            if (fragment.layoutCore.isTwoPage) {
                APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading))
            } else if (fragment.bookInfo!!.isVerticalLayout()) {
                APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading))
            } else {
                try {
                    val hashMap = ArrayMap<String, String>()
                    hashMap["val"] = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed.toString()
                    BEvent.event("auto_flip", hashMap)
                } catch (ignore: Exception) {
                }
                WindowUtil.remindAutoScroll()
                fragment.browserPresenter.prepareAutoScroll(false)
                fragment.layoutCore.onTryStartAutoScroll()
            }
        }
    }

    /**
     * Clears any highlight by passing null to the presenter, after logging the event.
     */
    override fun checkIssues(reportType: Int) {
        BEvent.event("check_issues")
        fragment.browserPresenter.showHighLight(null)
    }

    override fun toggleNightThemeOnly() {
        // The whole switch runs inside runThemeChangeAnim, so the snapshots of the old theme cover
        // the page while the change happens.
        runThemeChangeAnim(fragment, Runnable {
            // The flag is flipped first. Every later isNightMode() call in this block reads the
            // new value.
            setNightModeFlag(!isNightMode())
            fragment.browserPresenter.getHighLighter()?.setNightMode(isNightMode())
            getConfigChanger()?.enableNightMode(isNightMode(), fragment.bookInfo!!.isLocal())
            // The night checkbox follows the general config's mEnableNight, not the local flag.
            fragment.getReadMenuBar()?.setNightCheck(ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
            fragment.getReadMenuBar()?.setReadTheme()
            fragment.getReadMenuBar()?.refreshWhenNightChanged()
            if (fragment.presenter != null) {
                // Requires a changer, through !!. The cool-content night mode is updated only when
                // the changer has a render config.
                if (getConfigChanger()!!.renderConfig != null) {
                    fragment.presenter!!.setCoolContentNightMode(isNightMode())
                }
            }
            fragment.refreshSystemBar()
            fragment.updateStatusBarMode()
            fragment.bookActivity!!.setBrightnessToConfig()
            val hashMap = ArrayMap<String, String>()
            hashMap["tg"] = if (isNightMode()) "1" else "0"
            BEvent.event("bkmu0701", hashMap)
            val clickMap: MutableMap<String, String> = ArrayMap()
            clickMap["bar"] = "mutil"
            clickMap["page_type"] = "reading"
            clickMap["cli_res_type"] = "switch_day_and_night"
            // The logged mode is read from the read config's night state, not the local flag. A
            // null bookKey2 is sent as an empty string.
            clickMap["mode"] = if (ConfigMgr.getInstance().getReadConfig().isNightMode()) "night_mode" else "day_mode"
            clickMap["book_type"] = fragment.bookKey2 ?: ""
            BEvent.clickEvent(clickMap, true, null)
            fragment.postPageUpdate(-2)
            fragment.layoutCore.reloadChapterPatchItem(false)
            fragment.scheduleRefresh()
            fragment.browserPresenter.refreshFloatMessage()
            val mControl = fragment.mControl
            // The float view theme is refreshed only while the main menu window is showing and a
            // menu bar exists.
            if (mControl != null && mControl.isShowing(WindowUtil.ID_WINDOW_MENU) && fragment.getReadMenuBar() != null) {
                fragment.getReadMenuBar()!!.refreshFloatViewTheme()
            }
        })
    }

    /**
     * Reloads the layout direction, then may show first-run guides. When getBookPath2 is empty and
     * either guide flag is unset, the guide dialog and centre or listen guide are shown.
     * Otherwise, for a local book with its guide enabled and not yet seen, the local-read guide is
     * shown. Either guide path marks init done. Online books that are not finished and have a
     * nonzero id then check their update-notify state with the server.
     */
    override fun onHide2() {
        reloadLayoutConfig()
        if (TextUtils.isEmpty(fragment.getBookPath2()) && (!SPHelperTemp.getInstance().getBoolean("guideNew12", false) || !SPHelperTemp.getInstance().getBoolean("guideNew12Ting", false))) {
            if (fragment.getGuideUI() == null) {
                fragment.setGuideUI(GuideUI())
            }
            // The guide dialog appears when guideNew12 is unseen, or outside simple mode.
            if (!SPHelperTemp.getInstance().getBoolean("guideNew12", false) || !ConfigCenter.getInstance().isSimpleMode()) {
                fragment.presenter.showGuideDialog()
            }
            // An unseen guideNew12 shows the reader-centre guide. If it was seen, non-simple mode
            // shows the listen guide 1500 ms later instead.
            if (!SPHelperTemp.getInstance().getBoolean("guideNew12", false)) {
                fragment.getGuideUI()!!.showGuideReaderCenter(fragment.activity, "guideNew12")
            } else if (!ConfigCenter.getInstance().isSimpleMode()) {
                fragment.rootLayout!!.postDelayed({
                    val view = ViewUtil.getLayout(fragment.activity, R.layout.guide_read_center_remind)
                    fragment.getGuideUI()!!.showTingGuideView(fragment.activity, view, false)
                }, 1500)
            }
            fragment.setInitDone(true)
        } else if (TextUtils.isEmpty(fragment.getBookPath2()) && !SPHelperTemp.getInstance().getBoolean("guidelocalread", false) && fragment.isLocalBook() && LocalReadConfig.isGuideEnabled()) {
            if (fragment.getGuideUI() == null) {
                fragment.setGuideUI(GuideUI())
            }
            fragment.getGuideUI()!!.showGuideLocalRead(fragment.activity, "guidelocalread")
            fragment.setInitDone(true)
        }
        val book = fragment.bookInfo
        if (book != null && book.bookItem != null && !book.isLocal() && book.bookItem.mBookID != 0 && book.bookItem.mBookOverStatus == 0) {
            checkUpdateNotify()
        }
        refreshDownloadState()
        curtView.ensureSearcher()
    }

    /**
     * Same direction rule as initReadView. It finishes with applyConfigChange, so the layout core
     * re-lays the book with the new direction.
     */
    private fun reloadLayoutConfig() {
        val configMgr: ConfigMgr = ConfigMgr.getInstance()
        configMgr.load()
        val book = fragment.bookInfo
        val isVLayout: Boolean = if (book != null && book.isLayoutFixed()) {
            fragment.bookInfo!!.isVerticalLayout()
        } else {
            configMgr.getReadConfig().mIsVLayout
        }
        setVerticalLayout(isVLayout)
        fragment.layoutCore.setConfigIsVerticalLayout(isVerticalLayout())
        fragment.layoutCore.applyConfigChange()
    }

    /**
     * Not logged in leads to login. Notifications disabled while updates are off leads to the
     * push-permission dialog. Otherwise the update setting is toggled. onActivityResult toggles it
     * as well when request 36866 returns -1, Activity.RESULT_OK.
     */
    override fun isBookLocked() {
        BookReadLogger.logLoginCheck(fragment.bookIdString, fragment.getBookName2())
        if (!PluginRely.isLoginSuccess()) {
            PluginRely.login(fragment.activity)
        } else if (!NotificationSwitchHelper.areNotificationsEnabled() && !updateNotify) {
            fragment.showPushPermissionDialog()
        } else {
            toggleUpdateNotify()
        }
    }

    /**
     * Requests the opposite of the current flag: set=1 when off, set=0 when on. The server's
     * reply, not the request, decides the new value. That value is stored in BookUpdateStore and,
     * when the book item is known, through saveUpdateNotify. Nothing is sent when the file path is
     * empty.
     */
    private fun toggleUpdateNotify() {
        if (StringUtil.isEmpty(fragment.filePath)) {
            return
        }
        val strUrl = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + fragment.filePath + "&set=" + (if (!updateNotify) 1 else 0)
        val listener = object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(msgType: Int, original: Any?, vararg objects: Any) {
                val result = original.toString()
                // Message type 0 shows the no-network toast, type 5 is parsed, and other types are
                // ignored. Every toast is posted to the application handler.
                if (msgType != 0) {
                    if (msgType == 5 && result != null) {
                        try {
                            val resultObj = JSONObject(result)
                            if (resultObj.optInt("code") == 0) {
                                val bodyObj = resultObj.optJSONObject("body")
                                if (bodyObj != null) {
                                    updateNotify = bodyObj.optBoolean("state")
                                    BookUpdateStore.setUpdateNotify(fragment.filePath, updateNotify)
                                    if (fragment.bookInfo != null && fragment.bookInfo!!.bookItem != null) {
                                        BookBrowserFragment.saveUpdateNotify(fragment.filePath, fragment.bookInfo!!.bookItem.mName, updateNotify)
                                    }
                                }
                                IreaderApplication.getInstance().getHandler().post {
                                    APP.showToast(if (updateNotify) R.string.toast_update_notify_on else R.string.toast_update_notify_off)
                                }
                            } else {
                                IreaderApplication.getInstance().getHandler().post { APP.showToast(R.string.toast_update_notify_failed) }
                            }
                        } catch (e: JSONException) {
                            LOG.e(e)
                            IreaderApplication.getInstance().getHandler().post { APP.showToast(R.string.toast_update_notify_failed) }
                        }
                    }
                } else {
                    IreaderApplication.getInstance().getHandler().post { APP.showToast(R.string.open_book_drm_no_net) }
                }
            }
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(strUrl), listener, null)
    }

    /**
     * Closes the second-level window, then 300 ms later builds a new font list window and shows it
     * in that slot. Font choices are routed to showToast, and the menu bar's bottom layout is
     * hidden until the window reports it closed.
     */
    override fun showFontWindowDelayed() {
        fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_SECOND)
        fragment.handler.postDelayed({
            BEvent.event("more_fonts", 2)
            curtView.setFontList(WindowReadFontList(fragment.context))
            val list = curtView.getFontList()
            if (list != null) {
                list.setOnFontFamilyChangedListener { fontFamily, fontSize -> showToast(fontFamily, fontSize) }
                list.setListenerWindowStatus(object : ListenerWindowStatus {
                    override fun onOpened(childType: Int) {}
                    override fun onClosed(childType: Int) {}
                })
                list.setListenerWindowStatusCompat {
                    if (fragment.getReadMenuBar() != null) fragment.getReadMenuBar()!!
                        .showBottomLayout(View.VISIBLE)
                }
                fragment.mControl.show(WindowUtil.ID_WINDOW_SECOND, list)
            }
            if (fragment.getReadMenuBar() != null) fragment.getReadMenuBar()!!.showBottomLayout(View.GONE)
            BookReadLogger.logMoreFonts(fragment.bookIdString, fragment.getBookName2())
        }, 300L)
    }

    /**
     * Turns the idea switch on and shows ideas for the chapter after the last chapter index, with
     * the presenter's current idea state. It logs the same event name as hideIdeaSwitch with tg
     * "1".
     */
    override fun onIdeaShow() {
        SPHelper.getInstance().setIdeaSwitch(true)
        val presenter = fragment.browserPresenter.getIdeaManager()
        presenter?.showIdeas(fragment.getLastChapterIndex2() + 1, fragment.browserPresenter.getIdeaState())
        fragment.scheduleRefresh()
        val paramsMap = ArrayMap<String, String>()
        paramsMap["tg"] = "1"
        BEvent.event("bkmu_hide", paramsMap)
        BookReadLogger.logIdeaHide(fragment.bookIdString, fragment.getBookName2())
    }

    override fun onActivityResult(requestCode: Int, hideWay: Int, data: Intent?) {
        // hideWay carries the result code here; -1 is Activity.RESULT_OK.
        if (requestCode == 36866 && -1 == hideWay) {
            toggleUpdateNotify()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Reloads the update flag from local storage on each resume. Unlike the other lifecycle
     * methods, it does not call super.
     */
    override fun onResume() {
        loadSerialNotify()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun refreshPresenter() {
        fragment.presenter.refreshState()
    }

    /**
     * Closes the window given by hideWay, opens the cart through the presenter, and records both a
     * log entry and a read-content click.
     */
    override fun openShoppingCart(hideWay: Int) {
        fragment.mControl.dissmiss(hideWay)
        fragment.presenter!!.openShoppingCart()
        BookReadLogger.logShoppingCart(fragment.bookIdString, fragment.getBookName2())
        ReadingTracker.reportReadContentClick("顶部按钮", fragment.bookIdString, arrayListOf(
            Contents("购物车", null, null, "button")))
    }

    /**
     * Collects the highlighter's bookmarks that fall on the current page and deletes them from the
     * book. On success they are removed from the highlighter and synced. On failure the
     * highlighter reloads the book's list. With no marks on the page, only the navigation bar is
     * closed.
     */
    override fun removeBookmarksInPage() {
        BEvent.event("bkmu03")
        val bookMarks = ArrayList<BookMark>()
        if (fragment.browserPresenter.getHighLighter() != null) {
            for (bookMark in fragment.browserPresenter.getHighLighter()!!.bookMarks) {
                if (fragment.layoutCore.isPositionInCurPage(bookMark.mPositon)) bookMarks.add(bookMark)
            }
        }
        if (bookMarks.size > 0) {
            if (fragment.bookInfo!!.deleteBookMarks(bookMarks)) {
                val highLighter = fragment.browserPresenter.getHighLighter()
                highLighter?.bookMarks?.removeAll(bookMarks)
                fragment.syncBookMarks(bookMarks)
            } else {
                val highLighter = fragment.browserPresenter.getHighLighter()
                highLighter?.setBookMarks(fragment.bookInfo?.bookMarks)
            }
            // The same redraw rule as addBookmark: skipped only for effect mode 3 on a single
            // page.
            if (fragment.layoutCore.getcurrentEffectMode() != 3 || fragment.layoutCore.isTwoPage) {
                fragment.layoutCore.onRefreshPage(false)
            }
        }
        SystemBarUtil.closeNavigationBar(fragment.activity)
    }

    override fun onBookChanged(themeStyle: CustomStyleSummary) {
        // Themes whose file starts with "theme_user" open the custom background instead of applying a style. Other
        // themes apply both the style and its matching layout. findLayoutConfig must return one,
        // or the !! fails.
        if (themeStyle.file.startsWith("theme_user", true)) {
            curtView.onPageChanged(themeStyle)
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = "书籍阅读页"
            data.page_key = fragment.bookIdString
            data.cli_res_type = "distance"
            Util.clickEvent(data)
        } else {
            // The style and its layout are applied through the changer, so configChanger must
            // exist. The page update is posted after both.
            configChanger!!.styleTo(themeStyle.file)
            val layoutSummary = fragment.findLayout(themeStyle.file)
            configChanger!!.layoutTo(layoutSummary!!.file, 0, fragment.isSinglePageMode())
            val hashMap = ArrayMap<String, String>()
            hashMap["val"] = themeStyle.file
            BEvent.event("bkmu0604", hashMap)
            fragment.postPageUpdate(-2)
        }
    }

    fun refreshDownloadState() {
        fragment.downloadHelper.refresh(fragment.filePath)
    }

    /**
     * The clicked view's tag must be an Int holding the flip type. In landscape with two-page mode
     * on, only type 1 is accepted. Type 3 is refused for vertical books and paid HTML pages.
     * Accepted changes run through fragment.checkBeforeRun.
     */
    override fun setFlipMode(v: View, win: WindowReadFlipMode) {
        val type = v.tag as Int
        val wholeEffect_choose = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage
        val con = fragment.resources.configuration
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
        val isH = con != null && con.orientation == 2
        if (type != 1 && isH && wholeEffect_choose) {
            APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page))
            return
        }

        if (type == 3 && fragment.bookInfo!!.isVerticalLayout()) {
            APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading))
            return
        }

        if (type == 3 && fragment.layoutCore.isHtmlFeePageCur) {
            APP.showToast(APP.getString(R.string.book_pre_read_scroll_page))
            return
        }

        fragment.checkBeforeRun {
            win.setPageItemSelector(v)
            val hashMap = ArrayMap<String, String>()
            hashMap["set"] = type.toString()
            BEvent.event("mu050804", hashMap)
            configChanger!!.turnBookEffectTo(type)
            // Type 3 switches the read mode to Scroll; every other type uses Read.
            if (type == 3) configChanger!!.readModeTo(Config_Read.ReadMode.Scroll) else configChanger!!.readModeTo(Config_Read.ReadMode.Read)
            if (fragment.getReadMenuBar() != null) {
                fragment.getReadMenuBar()!!.setFlipChanged()
            }
            BookReadLogger.logFlipMode(fragment.bookIdString, fragment.getBookName2(), type)
        }
    }

    /**
     * Runs inside the theme animation. Files starting with "theme_user" open the background theme
     * window. Other files apply the theme and set night mode by whether the name contains
     * "theme_bg_yejian". They then refresh the system bar, page and float message.
     */
    override fun onChapterChanged(themeStyle: CustomStyleSummary) {
        runThemeChangeAnim(fragment, Runnable {
            if (themeStyle.file.startsWith("theme_user", true)) {
                curtView.showBackgroundThemeWindow()
                val data = EventMapData()
                data.page_type = "reading"
                data.page_name = "书籍阅读页"
                data.page_key = fragment.bookIdString
                data.cli_res_type = "background"
                Util.clickEvent(data)
            } else {
                configChanger!!.themeTo(themeStyle.file)
                val fileName = themeStyle.file
                if (fileName.contains("theme_bg_yejian")) {
                    ConfigMgr.getInstance().getReadConfig().changeReadNight(themeStyle.file)
                    ConfigMgr.getInstance().getGeneralConfig().changeNight(true)
                } else {
                    // A day theme is recorded as the current read style and turns night off in the
                    // general config.
                    ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme)
                    ConfigMgr.getInstance().getGeneralConfig().changeNight(false)
                }
                // The local night flag and menu-bar night state are synced only when a menu bar
                // exists.
                if (fragment.getReadMenuBar() != null) {
                    setNightModeFlag(ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
                    fragment.getReadMenuBar()!!.setNightCheck(isNightMode())
                    fragment.getReadMenuBar()!!.refreshWhenNightChanged()
                    fragment.getReadMenuBar()!!.setReadTheme()
                }

                fragment.refreshSystemBar()
                fragment.updateStatusBarMode()
                val hashMap = ArrayMap<String, String>()
                hashMap["val"] = themeStyle.file
                BEvent.event("bkmu0601", hashMap)
                fragment.postPageUpdate(-2)
                fragment.layoutCore.reloadChapterPatchItem(false)
                fragment.scheduleRefresh()
                fragment.browserPresenter.refreshFloatMessage()
            }
        })
    }

    // Covers the page with snapshots of the old theme, applies the change, then fades the snapshots out.
    private fun runThemeChangeAnim(fragment: BookBrowserFragment, runnable: Runnable?) {
        // When either bitmap is missing, the change runs at once with no animation. Otherwise two
        // snapshot views go just above bookView: the background at full size and the text layer at
        // its bitmap height. After 100 ms the change runs under them, then both fade out over 250
        // ms.
        val bgBitmap = fragment.layoutCore.bgBitmap
        val fontBitmap = fragment.layoutCore.fontBitmap
        if (bgBitmap != null && fontBitmap != null) {
            val maskView = ImageView(fragment.activity)
            val maskContentView = ImageView(fragment.activity)
            maskView.scaleType = ImageView.ScaleType.FIT_XY
            maskContentView.scaleType = ImageView.ScaleType.FIT_XY
            maskView.setImageBitmap(bgBitmap)
            maskContentView.setImageBitmap(fontBitmap)
            val indexOfChild = fragment.rootLayout!!.indexOfChild(fragment.bookView)
            fragment.rootLayout!!.addView(maskView, indexOfChild + 1, FrameLayout.LayoutParams(-1, -1))
            fragment.rootLayout!!.addView(maskContentView, indexOfChild + 2, FrameLayout.LayoutParams(-1, fontBitmap.height))
            fragment.handler.postDelayed({
                runnable?.run()
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.addUpdateListener { animation ->
                    maskView.alpha = 1 - (animation.animatedValue as Float)
                    maskContentView.alpha = 1 - (animation.animatedValue as Float)
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The masks are removed in a handler post after the fade ends.
                        fragment.handler.post {
                            BookSHUtil.removeFromParent(maskView)
                            BookSHUtil.removeFromParent(maskContentView)
                        }
                    }
                })
                animator.duration = 250L
                animator.start()
            }, 100L)
            return
        }
        runnable?.run()
    }

    /**
     * Tells the footer ad manager first, then the proxy. Any Throwable from creating or calling
     * the proxy is logged so the theme change goes on.
     */
    private fun notifyThemeChanged(fragment: BookBrowserFragment) {
        if (fragment.getFooterAdManager() != null) {
            fragment.getFooterAdManager()!!.refreshTheme()
        }
        try {
            val proxy = ProxyFactory.createProxy(BookBrowserProxy::class.java)
            proxy?.onThemeChange()
        } catch (e: Throwable) {
            LOG.e(e)
        }
    }

    /**
     * Jumps to the previous chapter, logging tg "0". && binds tighter than ||, so an opened book
     * with no previous chapter, or an opened special book on chapter 0, shows the first-chapter
     * toast. Otherwise an opened book moves back. An unopened book does nothing.
     */
    override fun setChapterName(title: String?) {
        fragment.browserPresenter.setScrollEnabled(false)
        val hashMap = ArrayMap<String, String>()
        hashMap["tg"] = "0"
        hashMap["cid"] = fragment.bookInfo!!.bookItem.mBookID.toString()
        BEvent.event("bkmu1001", hashMap)
        fragment.bookInfo!!.setJumpPosition(title)
        if (fragment.isBookOpened() && !fragment.layoutCore.hasPrevChap() || fragment.isSpecialBook && fragment.isBookOpened() && fragment.layoutCore.chapIndexCur == 0) APP.showToast(R.string.read_pre_Chap_frist) else if (fragment.isBookOpened()) fragment.layoutCore.onPrevChap()
    }

    /**
     * Only for a positive book id, the per-book key is reset to 0, for example
     * "circle_recent_count1024". A delayed refresh is posted in every case.
     */
    override fun clearRecentCount() {
        if (fragment.bookInfo != null && fragment.bookInfo!!.bookItem != null && fragment.bookInfo!!.bookItem.mBookID > 0) {
            val sp = SPHelper.getInstance()
            sp.setInt("circle_recent_count" + fragment.bookInfo!!.bookItem.mBookID, 0)
        }
        fragment.postDelayedRefresh()
    }

    /**
     * The catalog log is written at once, while the event and the catalog opening run 200 ms
     * later.
     */
    override fun openCatalogDelayed() {
        SystemBarUtil.closeNavigationBar(fragment.activity)
        fragment.handler.postDelayed({
            BEvent.event("bkmu_catalog")
            fragment.presenter.openCatalog()
        }, 200)
        BookReadLogger.logCatalogOpen(fragment.bookIdString, fragment.getBookName2())
    }

    override fun getLayoutCore(): LayoutCore = fragment.layoutCore

    override fun getPresenter(): BookBrowserPresenter = fragment.bookPresenter

    /**
     * Readiness here means the fragment reports its book as opened.
     */
    override fun isReadyToRead(): Boolean {
        return fragment.isBookOpened
    }

    override fun getBookPath(): String? = fragment.filePath

    override fun getBookInfo(): Book? = fragment.bookInfo
}
