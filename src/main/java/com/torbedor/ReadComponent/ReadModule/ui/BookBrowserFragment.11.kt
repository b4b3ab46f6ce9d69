package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.controler.PageView
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.fileDownload.FileDownloadManager
import com.torbedor.iReader.idea.ActionManager
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.BookBrowserProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView
import com.torbedor.iReader.ui.window.WindowReadFont
import com.torbedor.iReader.ui.window.WindowUIChapList
import account.AccountManager
import autobuy.AutoBuySettings
import behavior.BehaviorLogger
import book.BookReadModelExt
import book.TextBook
import app.tts.playback.BookFileUtils
import app.reader.chapend.BookReadInfo
import app.reader.chapend.ReadUtils
import app.misc.DownloadOrder
import app.reader.action.ReadLinkHandler
import note.NoteManager
import player.PlayerManager
import ui.popup.CommonWindowManager
import app.reader.PageAdListener
import app.reader.ReadStateCache
import app.reader.ReaderHost
import serial.SerialBookSource
import session.ReadSessionManager
import text.StringUtil
import tracker.ActionTracker

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(),
        GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, PageAdListener,
        JNIChapterGraphKeywordCallback, ReaderHost {

    var bottomBar: LinearLayout? = null
    var frameLayout: FrameLayout? = null
    var bookDetail: SerialBookSource? = null
    var isLandscape: Boolean = false
    var isAdShow: Boolean = false
    var adView: IAdView? = null
    var bookType: Boolean = false
    var adHelper: NoteManager? = null
    var dirty: Boolean = false
    var getPixelPadding: Boolean = false
    var chapterTitle: String? = null
    var bookPath: String? = null
    lateinit var browserPresenter: BookBrowserPresenter
    var isFirstResume: Boolean = false
    var hasLayout: Boolean = false
    var isBookOpened: Boolean = false
    var mIsBookOpening: Boolean = false
    var isPageChanged: Boolean = false
    var touchSlop: Int = 0
    var isMenuShown: Boolean = false
    var isAutoScroll: Boolean = false
    var isScreenOn: Boolean = false
    var needRefresh: Boolean = false
    var isNightMode: Boolean = false
    var isFullScreen: Boolean = false
    var hasTopInfo: Boolean = false
    var bookName: String? = null
    var chapterIndex: Int = 0
    var bookActivity: Activity_BookBrowser_TXT? = null
    var rootLayout: FrameLayout? = null
    var isGuideShown: Boolean = false
    var isChapterLoaded: Boolean = false
    var adHelper2: ReadLinkHandler? = null
    var readWidget: IReadWidget? = null
    var commonWindow: CommonWindow? = null
    var keyListener: View.OnKeyListener? = null
    var webWindow: WindowWebView? = null
    var readDuration: ReadDuration? = null
    var broadcastReceiver: BroadcastReceiver? = null

    val bookPresenter: BookBrowserPresenter = BookBrowserPresenter(this)

    val bookStateHolder: BookReadInfo = BookReadInfo()
    var bookKey2: String = ""
    var mIsAnimationing: Boolean = true
    /**
     * This value is computed once, when the fragment is constructed.
     */
    var mIsCompatibleDevice: Boolean = isAdDisabled()
    val actionReceiver: ActionObservable.ActionReceiver
    var lastPageCount: Int = 0
    val pageRects: ArrayMap<String, RectF>

    /**
     * Posted to mark the reader ready once it runs.
     */
    inner class RefreshRunnable : Runnable {
        override fun run() {
            setReaderReady(true)
        }
    }

    /**
     * Cancelling the progress dialog finishes the screen with code 2.
     */
    inner class CancelCallback : APP.ProgressCancelListener {
        override fun onCancel(`object`: Any?) {
            finishWithCode(2)
            getActivity().finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The stored TTS add-to-shelf flag is cleared at the start of each open.
        SPHelperTemp.getInstance().setString("sp_tts_isaddshelf", null)
        getPixelPadding = false
        dirty = false
        bookActivity = getActivity() as Activity_BookBrowser_TXT
        isBookOpened = false
        mIsBookOpening = false
        chapterIndex = 0
        adHelper = NoteManager()
        BehaviorLogger.getInstance().clear()
        val arguments = arguments
        bookPath = arguments.getString(Activity_BookBrowser_TXT.KEY_BOOK_PATH)

        // A null or empty path ends the screen with code 5 and no view. isOpeningBook is cleared
        // first so the next open request is not treated as still in progress.
        if (bookPath == null || bookPath == "") {
            Activity_BookBrowser_TXT.isOpeningBook = false
            finishWithCode(5)
            getActivity().finish()
            return null
        }

        initFromArguments()
        mPresenter?.loadChapterByBookId(getBookIdString())
        // The reader is always forced into landscape orientation.
        bookActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        rootLayout = View.inflate(getActivity(), R.layout.browser_txt, null) as FrameLayout
        bottomBar = rootLayout!!.findViewById(R.id.ll_main_container) as LinearLayout?
        frameLayout = rootLayout!!.findViewById(R.id.brower_txt_id) as FrameLayout?

        bookPresenter.initReadView()
        ConfigMgr.getInstance().mBakDBBookOpening = false
        if (checkSdcardFull()) {
            finish()
            return null
        }
        // The book info is required by every step below, which dereference it with !!. If it is
        // missing, the user gets a toast and the screen finishes with code 4.
        if (getBookInfo() == null) {
            APP.showToast(R.string.tip_openbook_fail)
            finishWithCode(4)
            finish()
            return null
        }
        FileDownloadManager.getInstance().removeRecommedDb(bookPath, getBookInfo()!!.bookItem.mType, getBookNumber())
        // The chapter index defaults to 0 when no read position was saved. Otherwise the core
        // derives it from the saved position string.
        var tempIndex = 0
        val recordChapterStr = getBookInfo()!!.readPosition
        if (!StringUtil.isEmpty(recordChapterStr)) {
            tempIndex = core.getPositionChapIndex(recordChapterStr)
        }
        bookKey2 = ReadUtils.getFormatName(getBookInfo()!!.bookItem.mType)
        mPresenter?.reportReadShow(getBookInfo()!!.bookItem, tempIndex, bookKey2)
        bookPresenter.setHasNewChapter(getBookInfo()!!.bookItem.mNewChapCount > 0)

        hasLayout = false

        // This applies only to Meizu devices below Android M. It hides the navigation bar on the
        // reading frame.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && !TextUtils.isEmpty(Build.BRAND)
                && "Meizu".equals(Build.BRAND, ignoreCase = true)) {
            frameLayout?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        adHelper2 = ReadLinkHandler()
        adHelper2?.bindBook(getBookInfo())
        DownloadOrder.getInstance().setCatalogId(getBookInfo()!!.bookItem.mID)
        // These statics live beyond this fragment. They are reset so the chapter list, bookmarks,
        // notes and font window start at the top for each newly opened book.
        WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX
        WindowUIChapList.gMarkLastIndex = 0
        WindowUIChapList.gMarkLastOffset = 0
        WindowUIChapList.gNotesLastIndex = 0
        WindowUIChapList.gNotesLastOffset = 0
        WindowReadFont.gLastItemIndex = 0
        GlobalObserver.getInstance().registerEpubFontSwitchObserver(this)
        bookPresenter.bindBook(getBookInfo())
        // The shared action receiver listens for idea deletion and plugin installation. It is
        // unregistered in onDestroy.
        val filter = IntentFilter("action_delete_idea")
        filter.addAction("action_plugin_install")
        ActionManager.registerBroadcastReceiver(actionReceiver, filter)
        readDuration = ReadDuration.create().setReadType("read")
        readDuration!!.setMaxChapterCount(getBookInfo()!!.bookItem.mChapterCount)
        hasTopInfo = false
        val mAdProxy = ProxyFactory.createProxy(AdProxy::class.java)
        // onDestroy calls this again with 2, so the two calls pair across the fragment's life.
        mAdProxy?.updateShowRewardVideoInterval(1)
        registerAdReceiver()
        registerOffPageReceiver()
        initVipToast()
        touchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop

        val bookId = getBookTitleOrDefault()
        bookPresenter.setBookId(bookId)
        bookPresenter.refreshChapter()
        // The ad open call is made only for a real book id: non-empty and not "0". isAdShow marks
        // that it was made.
        if (!TextUtils.isEmpty(bookId)
                && "0" != bookId) {
            isAdShow = true
            AdUtil.openBook(bookId, isSinglePageMode(), object : Callback {
                override fun onReply(bundle: Bundle?, vararg objects: Any) {
                    if (bundle == null) {
                        return
                    }
                    // A missing command ends the reply silently. Only the success command goes on,
                    // and only while the presenter still has its view attached.
                    val command: String = bundle.getString("transact_command") ?: return
                    if (command == "checkUserAndBookStatus_Success" && mPresenter != null) {
                        if (mPresenter.isViewAttached) {
                            mPresenter.onAccountChecked()
                        }
                    }
                }
            })
        }
        bookPresenter.applyBackgroundTheme()
        ReadSessionManager.getInstance().setSessionTag("")

        addToShelfIfNeeded()
        return rootLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        dirty = true
        // Each link is null-checked before the book file is released. getBookInfo() may return
        // null here when onCreateView finished early.
        if (getBookInfo() != null && getBookInfo()!!.bookItem != null && getBookInfo()!!.bookItem.mFile != null) {
            BookFileUtils.release(getBookInfo()!!.bookItem.mFile)
        }
        ActionTracker.clear()
        ProxyFactory.removeProxy(BookBrowserProxy::class.java)
        AccountManager.getInstance().release()
        CommonWindowManager.getInstance().setLinkListener(null)
        ReadStateCache.getInstance().clearFlags()
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this)
        unregisterBookmarkReceiver()

        unregisterLocalReceiver()
        bookPresenter.release()

        // The layout core is closed only when the reader reached the ready state.
        if (isReadyToRead()) {
            getLayoutCore().close()
        }
        mControl?.clear()
        bookPresenter.clear()
        bookActivity!!.setBrightnessToSystem()
        // Any exception from unregistering is swallowed so the rest of the teardown still runs.
        try {
            ActionManager.unregisterBroadcastReceiver(actionReceiver)
        } catch (e: Exception) {
        }

        AutoBuySettings.getInstance().clear()
        if (bookDetail != null) {
            bookDetail!!.release()
        }
        if (adView != null) {
            adView!!.onDestroy()
        }
        // The chapter-end ad view belongs to the book, not to the adView field. It is destroyed
        // separately.
        if (getBookInfo() is TextBook && (getBookInfo() as TextBook).chapterAd != null) {
            val adView = (getBookInfo() as TextBook).chapterAd.adView
            adView?.onDestroy()
        }
        val mAdProxy = ProxyFactory.createProxy(AdProxy::class.java)
        mAdProxy?.updateShowRewardVideoInterval(2)
        bookPresenter.unbindAds()
        //内存清理
        if (getBookInfo() != null && getBookInfo() is TextBook) {
            if ((getBookInfo() as TextBook).chapterAd != null) {
                (getBookInfo() as TextBook).chapterAd.releaseAdLinkedHashMap()
                (getBookInfo() as TextBook).releaseChapterEndSmallAd()
            }
        }
    }

    override fun onDrawPageAdItem(pageView: PageView, jniAdItem: JNIAdItem?) {
        bookPresenter.onDrawPageAdItem(pageView, jniAdItem)
    }

    /**
     * The font flag is passed to the core only when the reader is ready. The click event is logged
     * either way.
     */
    override fun onEpubFontSwitchRefresh(isSwitchOn: Boolean) {
        if (isReadyToRead()) {
            if (getBookInfo() is BookReadModelExt) {
                val isUserInstalledFontOpen = (getBookInfo() as BookReadModelExt).isUserFontOpen()
                if (isUserInstalledFontOpen) {
                    getLayoutCore().setIsMainTextUseSystemFont(isSwitchOn)
                } else {
                    getLayoutCore().setIsMainTextUseSystemFont(isSwitchOn)
                }
            } else {
                getLayoutCore().setIsMainTextUseSystemFont(isSwitchOn)
            }

        }
        val data = EventMapData()
        data.page_type = "font"
        data.cli_res_type = "font_change"
        val map = ArrayMap<String, String>()
        map["type"] = if (isSwitchOn) "open" else "close"
        data.ext = map
        Util.clickEvent(data)
    }

    /**
     * Handlers are tried in a fixed order and the first to consume the key wins. The order is:
     * presenter, web back navigation, closing the common window, presenter fallback, then
     * keyListener. While the player state is 3 the key is left unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (PlayerManager.getInstance().playState == 3) {
            return false
        }
        if (bookPresenter.handleKeyDown(keyCode, event)) {
            return true
        }

        if (webWindow != null && webWindow?.canGoBack() == true) {
            webWindow?.goBack()
            return true
        }

        if (commonWindow != null && commonWindow?.isShown == true) {
            CommonWindowManager.getInstance().removeWindow(4, commonWindow)
            return true
        }

        if (bookPresenter.handleKeyDownFallback(keyCode, event)) {
            return true
        }

        if (keyListener != null) {
            val keyCheck = keyListener!!.onKey(null, keyCode, event)
            if (keyCheck) {
                return keyCheck
            }
        }

        // Search opens the menu only when no window is showing. It does not consume the key, so
        // super still receives it.
        if (event.keyCode == KeyEvent.KEYCODE_SEARCH
                && !(mControl != null && mControl!!.hasShowWindow())) {
            mPresenter.openMenu()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Key-up follows the same presenter-then-keyListener order as key-down, without the window
     * checks.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (bookPresenter.handleKeyUp(keyCode, event)) {
            return true
        }
        if (keyListener != null) {
            val keyCheck = keyListener!!.onKey(null, keyCode, event)
            if (keyCheck) {
                return keyCheck
            }
        }
        return super.onKeyUp(keyCode, event)
    }
}
