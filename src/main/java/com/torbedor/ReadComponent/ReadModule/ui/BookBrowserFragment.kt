/*
 * Runs the reading screen: a fragment that makes a LayoutCore, hands it the open Book and answers
 * the core's layout, ad, fee-page, token and keyword callbacks, passing most work to a
 * BookBrowserPresenter. onCreateView turns the launch arguments into a Book and registers
 * receivers; initBookView makes the core once, bindBook attaches the book and onBookReady restores
 * and reports it. Touches go from dispatchTouchEvent through the book view's listener and
 * ReaderGestureDetector to the core. mCore is lateinit, so callers test isLayoutCoreReady first.
 * Leaving runs finish, which may stop at a confirm dialog, then exitReader, which saves progress
 * and sets the result.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import abtest.FeeAbTest
import account.AccountManager
import account.login.AccountRequest
import app.ad.chapter.ChapterAdService
import chapter.ChapterAssets
import analytics.StatsReporter
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.RectF
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.app.KeyguardManager
import android.support.v4.util.ArrayMap
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.format.Time
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import oi.Annotation
import app.ad.AdManager
import app.beldavik.Contents
import app.beldavik.ReadingTracker.Companion as ReadingTracker
import app.cloud.BookStore
import app.http.HttpEvent
import app.core.ChapterStatTracker
import app.core.StateRecover
import download.DownloadManager
import app.download.fee.ReadRecordManager
import app.download.fee.DrmTokenTask
import app.misc.DownloadOrder
import app.playback.TtsPluginManager
import app.reader.PageAdListener
import app.reader.ReadStateCache
import app.reader.ReaderHost
import app.reader.action.ReadLinkHandler
import app.reader.chapend.BookReadInfo
import app.reader.chapend.ReadTrackHelper
import app.reader.chapend.ChapterFooterAdManager
import app.reader.chapend.ReadUtils
import app.reader.chapend.ThemeColors
import app.tts.playback.BookFileUtils
import autobuy.AutoBuySettings
import logging.BehaviorLogger
import app.stat.BookFileChecker
import router.PluginRouter
import book.Book
import book.BookReadModelExt
import book.TextBook
import bookfile.BookFileManager
import layer.BookLayer
import reader.BookOpener
import session.ReadSessionManager
import bookshelf.BookOpenRecorder
import bookshelf.BookProgressManager
import app.promo.ChapterApi
import serial.SerialBookSource
import tracker.ActionTracker
import readerbase.ChapterLoader
import fee.ChapterFeeLogger
import check.ChapterCheck
import circle.CircleHelper
import cleaner.ReaderCleaner
import cloudsync2.CloudSyncManager
import app.cloud.BookFileUtil
import com.alibaba.fastjson.JSON
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.Entrance.Plugin
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.controler.MainView
import com.torbedor.iReader.JNI.controler.PageView
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.JNI.parser.ChapterItem
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNIHtmlItem
import com.torbedor.iReader.JNI.ui.JNINavigationCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.BID
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.app.ui.IMenu
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment
import com.torbedor.iReader.chapFooterAd.ChapFooterCPSAdData
import com.torbedor.iReader.chapFooterAd.ChapterFooterTextLinkView
import com.torbedor.iReader.chaprec.ChapterRec
import com.torbedor.iReader.coolcontent.ChapterFooterView
import com.torbedor.iReader.fileDownload.FileDownloadManager
import com.torbedor.iReader.free.FreeControl
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.guide.GuideUtil
import com.torbedor.iReader.idea.ActionManager
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.BookBrowserProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.online.ui.ActivityFee
import com.torbedor.iReader.plugin.PluginManager
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Book.BookItem
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.read.Config.Config_Read_Layout
import com.torbedor.iReader.setting.ui.ActivityMySetting
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.BASE64
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.MD5
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.VIPBookToastView
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView
import com.torbedor.iReader.ui.view.chaprec.ChapterEndRecommendView
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener
import com.torbedor.iReader.ui.window.AbsWindow
import com.torbedor.iReader.ui.window.ReadMenu_Bar
import com.torbedor.iReader.ui.window.WindowControl
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme
import com.torbedor.iReader.ui.window.WindowGravity
import com.torbedor.iReader.ui.window.WindowMenu_Bar
import com.torbedor.iReader.ui.window.WindowReadFontList
import com.torbedor.iReader.ui.window.WindowReadMenu
import com.torbedor.iReader.ui.window.WindowReadFlipMode
import com.torbedor.iReader.ui.window.WindowTouFangBackConfirm
import com.torbedor.iReader.ui.window.WindowTouFangBenefits
import com.torbedor.iReader.ui.window.WindowTouFangPush
import com.torbedor.iReader.ui.window.WindowTouFangRecommend
import com.torbedor.iReader.ui.window.WindowUIChapList
import com.torbedor.iReader.ui.window.WindowVipContinueBuy
import com.vellelor.iReaderFree.R
import config.ConfigCenter
import freemode.PopupConfig
import event.OpenBookEvent
import report.EventReporter
import feature.FeatureSwitch
import helper.ReadHelper
import host.TokenHost
import store.IdeaStore
import idea.ui2.BookmarkManager
import idea.ui2.IdeaListPanel
import com.vellelor.iReader.book.BookInfo
import java.io.File
import java.io.FileFilter
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import app.reader.style.CustomStyleSummary
import lh.GiftStats
import listen.ListenManager
import lk.FileTypeChecker
import mode.ReadMode
import recommend.RecommendHolder
import note.NoteManager
import org.json.JSONObject
import pc.ReadStateManager
import player.PlayerManager
import player.PlayerState
import policy.AnnotationPolicy
import position.DuiPosition
import prefs.PreferenceManager2
import th.ReadProgress
import promote.ClickReporter
import promote.RecommendManager
import reader.BrowserEventCallbacks
import readstate.ReadState
import record.ReadTimeRecorder
import result.OpenResult
import sentence.GoldSentence
import shelfmsg.BookShelfMessage
import storage.SPStorage
import task.TaskRunner
import util.StringUtil
import ui.popup.CommonWindowManager
import ui.popup.OnCommandListener
import ui.popup.OnLinkClickListener
import ui.popup.OnStateChangeListener
import ui.popup.OnWebEventListener
import util.BookUtil
import util.MultiWindowUtil
import util.ScreenUtil
import vipapi.VipBookRequest
import vipinfo.BookInitResult
import web.WebOpener

/**
 * BookBrowserFragment — 书籍阅读主页面
 *
 * 核心阅读 Fragment，承载 JNI 引擎渲染。
 */
class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, PageAdListener, JNIChapterGraphKeywordCallback, ReaderHost, TokenHost, BrowserEventCallbacks {
    /**
     * Replaced with a new ReaderGestureDetector each time setupTouchListener runs. The book view's
     * touch listener feeds it every one-finger event, and a two-finger press the core accepts
     * sends it a cancel so it drops the gesture in progress.
     */
    var gestureDetector: GestureDetector? = null
    /**
     * The page container found by id R.id.bookview. initBookView looks it up on every call, but
     * the core's main view is added to it only once, when the core is first made; size changes on
     * it reach onSurfaceSizeChanged.
     */
    @JvmField var bookView: BookView? = null
    @JvmField var bottomBar: LinearLayout? = null
    /**
     * finish compares this with 3: while a book key is set and the value is below 3, the reader
     * leaves at once through exitReader instead of offering the exit confirm. getRetryCount
     * returns it.
     */
    var navigateTarget: Int = 0
    @JvmField var frameLayout: FrameLayout? = null
    @JvmField var vipToastView: VIPBookToastView? = null
    @JvmField var guideUI: GuideUI? = null
    /**
     * Read-only view of mDetail, the serial source onBookReady makes for store books outside lite
     * mode; it stays null for local books and in lite mode, and onDestroy releases it when set.
     */
    val bookDetail: SerialBookSource? get() = mDetail
    @JvmField
    var bookName: String? = null
    var chapterFooterShown = false
    /**
     * Written by both setBookOpened and setGuideShown; isBookOpened returns it. The background
     * word count in onBookReady stops and returns 0 as soon as it reads false.
     */
    @JvmField var bookOpened = false
    /**
     * When true, saveSerialReadProgress records the book as read to its end whatever page the core
     * is on.
     */
    @JvmField var bookType = false
    /**
     * Set when showDeleteChapterDialog first shows its dialog, so the dialog appears at most once
     * for this fragment; isFooterShown2 returns it.
     */
    var autoRefresh = false
    /**
     * The reading position synced from the cloud that checkCloudProgress may offer to jump to. The
     * dialog's choice sets it back to null, so the same position is not offered twice.
     */
    @JvmField var coverView: ReadProgress? = null
    @JvmField var guideDismissed = false
    /**
     * Created by updateSystemBar when the read config hides the system bar; refreshSystemBar tints
     * it with the theme background and updateMenuBarPadding turns tinting off when the status bar
     * is hidden.
     */
    var systemBarTintManager: SystemBarTintManager? = null
    @JvmField
    var isClosing: Boolean = false
    /**
     * The ad image rectangle last reported by the core. onAdRectChanged stores a copy, while
     * setHighlightRect stores the given RectF object itself.
     */
    var activeAdImageRect: RectF? = null
    @JvmField var fullScreen: Boolean = false
    /**
     * KEY_BOOK_KEY from the launch arguments, "" when absent. When non-empty, recordTrack records
     * positions and finish may skip the exit confirm (see navigateTarget); it also goes to the
     * presenter as the page-ad tag.
     */
    var bookKey: String? = null
    /**
     * The page ad view; onDestroy calls its onDestroy when one was set through setAdView.
     */
    @JvmField var adView: IAdView? = null
    /**
     * Set true once onBookReady has run and false by onCreateView. The touch listener keeps it
     * true while the presenter intercepts a one-finger gesture that has not yet ended, and
     * setLoading2 writes it directly.
     */
    var hasLayout: Boolean = false
    @JvmField var toast: Toast? = null
    var topAdView: IAdView? = null
    @JvmField
    var openFlags: Int = 0
    @JvmField
    var adLayoutTracker: NoteManager? = null
    @JvmField var chapterFooterView: ChapterFooterView? = null
    @JvmField var chapterFooterLinkView: ChapterFooterTextLinkView? = null
    /**
     * Page info handed to PluginRely.setPageInfo on every resume. It is filled once, on the first
     * resume, and is the arguments bundle itself, so the page fields are written into the
     * fragment's arguments.
     */
    var launchArgs: Bundle? = null
    /**
     * isSinglePageMode is its negation and getLayoutMode picks the two-page mode from it.
     * exitReader sets it true while tearing down.
     */
    @JvmField var dualPage: Boolean = false
    /**
     * Counted down by the background word count in onBookReady when its loop ends or stops.
     * exitReader waits on it for at most 200 ms before closing the core, so a count in progress
     * has a moment to finish.
     */
    @JvmField var loadLatch: CountDownLatch? = null
    var getPixelPadding: Boolean = false
    var getRootLayout: Boolean = false
    var getCoverView: Boolean = false
    @JvmField
    var recommendCache: RecommendHolder? = null
    /**
     * KEY_BOOK_ID from the arguments; when that is empty, initFromArguments replaces it with the
     * book item's id as text and records the open. getRealBookId falls back to it.
     */
    var bookId: String? = null
    var bookArgument: String? = null
    lateinit var layoutEngine: LayoutCore
    /**
     * The book's format name from ReadUtils.getFormatName, sent with the open report in
     * onCreateView and set as the book type of readDuration on resume.
     */
    var bookKey2: String? = null
    /**
     * The Book being read. mBook, getBookInfo, getCurrentBook and setBookInfo all read or write
     * this one field.
     */
    var book: Book? = null
    @JvmField
    var isPaused = false
    /**
     * Set by onPause. failWithDetail then reports result code 0 instead of 4.
     */
    var hasBookmark = false
    lateinit var readerPresenter: BookBrowserPresenter
    /**
     * checkCloudProgress skips special books while this is false, without marking the check done.
     */
    var isLoading = false
    @JvmField var isTouchDown = false
    var bookOpened2: Boolean = false
    /**
     * Marks that checkCloudProgress has made its comparison, so the cloud prompt is considered at
     * most once per fragment.
     */
    var cloudProgressChecked = false
    /**
     * Set on resume when a TTS add-to-shelf mark for this book is pending; setDeferredTaskFlag
     * writes it too.
     */
    var hasDeferredTask = false
    /**
     * When true, canShowChapterAd no longer requires the chapter to be the current one, and
     * exitReader takes the similar-book result branch; the other branch of exitReader clears it.
     */
    var isAdShown2 = false
    @JvmField
    var initDone: Boolean = false
    var bookOpen: Boolean = false
    var hasPendingChapter = false
    /**
     * Guard used by scheduleRefresh: true from a scheduled refresh until refreshPageTheme clears
     * it, so at most one delayed refresh is queued. onDestroy sets it so no refresh is scheduled
     * afterwards.
     */
    var dirty = false
    var downY: Float = 0f
    var isBackPressed: Boolean = false
    var downX: Float = 0f
    /**
     * Whether the reader has reached the book's end (updateBookEnd). onResume then opens the
     * book-end page once, exitReader asks the core whether a next chapter exists, and open errors
     * are logged rather than reported.
     */
    @JvmField var isBookEnd2: Boolean = false
    @JvmField
    var touchSlop: Int = 0
    var isAutoScrolling: Boolean = false
    /**
     * Set by failWithDetail when an open fails; exitReader then builds its result as after an ad.
     */
    var hasOpenError: Boolean = false
    var isDragging: Boolean = false
    /**
     * While false, open-failure codes 1 and 9 may report the core's own error details in
     * showOpenError.
     */
    var hasRegisteredReceiver: Boolean = false
    /**
     * finish does nothing while the core exists, has no open book and this is false.
     */
    var adLoaded: Boolean = false
    @JvmField var isLongPressed: Boolean = false
    @JvmField
    var bookLayer: BookLayer<*, *, *>? = null
    @JvmField var isLandscape2: Boolean = false
    /**
     * The runnable postLongPressCheck posts on each down. It is kept and reused because
     * removeCallbacks in cancelDelayedRefresh only finds the same instance.
     */
    var longPressRunnable: LongPressRunnable? = null
    /**
     * onResume reports the book details at the book end only while this is false, then sets it.
     * onActivityResult and the link listener set it, and onPause clears it.
     */
    var openTracked: Boolean = false
    @JvmField var hasTopInfo: Boolean = false
    var lastTime: Long = 0
    /**
     * Sent as the ad id in the report made for result code 8449 in onActivityResult.
     */
    var chapterTitle: String? = null
    var chapterIndex3: Int = 0
    @JvmField var isBookLoaded: Boolean = false
    @JvmField var chapterEndRecommendView: ChapterEndRecommendView? = null
    /**
     * The hosting reader activity. onCreateView sets activity, bookActivity, browserActivity and
     * mActivity to the same object, and many methods use it with !!, so they need onCreateView to
     * have run.
     */
    @JvmField
    var activity: Activity_BookBrowser_TXT? = null
    @JvmField var isDrawing: Boolean = false
    @JvmField
    var lastMotionEvent: MotionEvent? = null
    var rootLayout: FrameLayout? = null
    @JvmField var isAdShown3: Boolean = false
    /**
     * A copy made with MotionEvent.obtain of the last one-finger down event that reached the
     * gesture path; getLastEvent returns it.
     */
    @JvmField var lastEvent: MotionEvent? = null
    /**
     * When set, no TTS add-to-shelf is treated as pending, and finish does not offer the exit
     * confirm for a book that was only opened for preview.
     */
    var isBookmarkShown = false
    var pendingMotionEvent: MotionEvent? = null
    /**
     * Link handler made in onCreateView for the opened book; getReadLinkHandler returns it when
     * readLinkHandler is not set.
     */
    @JvmField var linkHandler: ReadLinkHandler? = null
    /**
     * The reading widget: its menu closes on each down, it hears configuration and multi-window
     * changes, and exitReader finishes it.
     */
    @JvmField var readWidget: IReadWidget? = null
    /**
     * The web overlay window made by showCommonWindow. closeCommonWindow clears it, and the back
     * key removes it while it is shown.
     */
    @JvmField
    var commonWindow: CommonWindow? = null
    /**
     * Key listener that onKeyDown and onKeyUp consult after the presenter. initKeyListener sets a
     * BookBrowserKeyListener; bindTouchListeners sets one that swallows keys while touch is
     * disabled.
     */
    @JvmField var keyListener: View.OnKeyListener? = null
    @JvmField
    var webWindow: WindowWebView? = null
    @JvmField var divideCallback: JNIDividePageCallback? = null
    @JvmField var navigationCallback: JNINavigationCallback? = null
    /**
     * Reading-time record made in onCreateView with the chapter count. onBookReady, onPause,
     * onResume and startActivityForResult use it with !!, so it must exist by then.
     */
    @JvmField var readDuration: ReadDuration? = null
    /**
     * The time, battery and pay-close receiver. registerTimeReceiver registers only while it is
     * null, and unregisterReceiver sets it back to null so a later call can register again.
     */
    var receiver: BroadcastReceiver? = null
    @JvmField var footnoteVisible: Boolean = false

    /**
     * Made with the fragment itself when the fragment is constructed; the init block below
     * registers it, so mPresenter and bookPresenter are the same object unless setPresenter is
     * called again.
     */
    @JvmField
    val bookPresenter: BookBrowserPresenter = BookBrowserPresenter(this)

    init {
        // Property initialisers and init blocks run in the order written, so bookPresenter already
        // exists here.
        setPresenter(bookPresenter)
    }
    /**
     * Last surface width passed to the core by onSurfaceSizeChanged (also written by
     * setChapterIndex). It starts at -1 so the first real size always differs, and onCreateView
     * sets it to 0.
     */
    @JvmField var chapterIndex: Int = -1
    /**
     * Last surface height, kept with chapterIndex. updateFullscreenLayout divides it by
     * chapterIndex to get the screen's aspect ratio.
     */
    @JvmField var chapterIndex2: Int = -1
    /**
     * Reused by the time-tick receiver, which sets it to now and formats it as "%H:%M".
     */
    val time: Time = Time()
    @JvmField
    val bookStateHolder: BookReadInfo = BookReadInfo()
    /**
     * Starts true; isSwitchingChapter returns it.
     */
    @JvmField
    var hasNoteRecord = true
    var bookKeyUnused: String = ""
    val chapterUrlMap: ArrayMap<String, String> = ArrayMap()
    /**
     * The 1-based chapter number recorded when the book opens (initChapterState);
     * saveReadMoreBookInfo stores it as chapterID. -1 until a book has opened.
     */
    @JvmField var lastChapterIndex = -1
    /**
     * Written by setFirstOpen; the link listener clears it when a link carries no URL.
     */
    var autoPageTurn = true
    @JvmField
    var margins: IntArray = IntArray(4)
    /**
     * 6 dp in pixels, computed once; getEdgeMarginPx returns it.
     */
    @JvmField val edgeMarginPx = Util.dipToPixel2(6)
    /**
     * Read once when the fragment is made: true when RecommendManager is not enabled.
     * canShowChapterAd refuses every chapter while it is true.
     */
    var adDisabled: Boolean = isAdDisabled()

    @JvmField
    val isDrawingAllowed: Boolean = true
    var chapterIds: List<Int> = ArrayList()
    /**
     * Uptime in ms when the fragment was constructed.
     */
    @JvmField
    var getBookActivity: Long = SystemClock.uptimeMillis()
    /**
     * Book name used in reports and in the exit result extras; getBookName2 returns it. Starts as
     * "none".
     */
    @JvmField
    var bookName2 = "none"

    // Back-to-shelf broadcast: optionally removes the book from the shelf, then reports progress
    @JvmField
    val bookEndReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != null) {
                if ("read_off_page_back_book_shelf" == intent.action) {
                    val needRemoveBookShelf: Boolean =
                        intent.getBooleanExtra("needRemoveBookShelf", false)
                    // A local book (id "0") is never removed from the shelf; the serial progress
                    // is saved in either case.
                    if (!isLocalBook() && needRemoveBookShelf) {
                        getBrowserPresenter()
                            .removeFromShelf()
                    }
                    saveSerialReadProgress()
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
            val action: String = intent.action!!
            // The free-ad broadcast drops the current patch page at once; when it came from an ad
            // word link it also reloads the patch items and relays out 200 ms later.
            if ("com.torbedor.iReader.free.FreeAdBroadCast" == action) {
                if ("FROM_AD_WORD_LINK" == intent.getStringExtra("com.torbedor.iReader.free.AdBroadCast.from")) {
                    IreaderApplication.getInstance().mainHandler
                        .postDelayed({ reloadAfterFreeAd(this@BookBrowserFragment) }, 200)
                }
                // isReadyToRead guards getLayoutCore, whose lateinit core throws when read before
                // initBookView.
                if (isReadyToRead()) {
                    getLayoutCore().removeCurtPatchPage()
                }
            } else if ("action_no_ad_gift" == action) {
                if (isReadyToRead()) {
                    getLayoutCore().removeCurtPatchPage()
                }
                IreaderApplication.getInstance().mainHandler
                    .postDelayed({ reloadAfterAdGift(this@BookBrowserFragment) }, 200)
            }
        }
    }

    /**
     * Bookmark sync helper; onResume syncs it when it has a pending sync and then resumes it.
     */
    var bookmarkManager: BookmarkManager = BookmarkManager(this)
    /** The sheet of a paragraph's ideas (IdeaPopupController.showIdeaMenu). */
    val chapterLoader = IdeaListPanel()
    /**
     * Saved chapter and page indexes; clearPositionState sets both back to -1.
     */
    var savedChapterIndex: Int = -1
    var savedPageIndex: Int = -1
    /**
     * Posted by scheduleRefresh. A single instance is kept so removeCallbacks can find and replace
     * a pending post.
     */
    val delayedRefresh = Runnable { refreshPageTheme() }
    /**
     * The "actid" activity id read from preferences in onBookReady; "-1" means there is none.
     * requestNewUserActivity sends it.
     */
    var actionId = "-1"
    val readerCircle: CircleHelper = CircleHelper()

    /**
     * Link listener openBuyChapter installs on the common-window manager. It reads the "url" field
     * of the JSON string into mSourceUrl; a string that does not parse is logged and changes
     * nothing, since the parse fails before the assignment.
     */
    val actionRecorder = OnLinkClickListener { jsonStr ->
        try {
            val jobj: JSONObject = JSONObject(jsonStr)
            mSourceUrl = jobj.optString("url", "")
            // With no source URL, the first-open and open-tracked flags are both cleared. Otherwise
            // the open counts as tracked.
            if (TextUtils.isEmpty(getSourceUrl())) {
                setFirstOpen(false)
                setOpenTrackedFlag(false)
            } else {
                setOpenTrackedFlag(true)
            }
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    /**
     * Listener for the common window's state. Any state is ignored while no window is set; states
     * other than 1 to 4 are ignored too.
     */
    val eventCallback = OnStateChangeListener { switchState ->
        if (getCommonWindow() == null) {
            return@OnStateChangeListener
        } else {
            when (switchState) {
                1 -> {
                    // State 1 shows the window and aligns it with the web view's top; it needs
                    // webWindow, which showCommonWindow sets together with the window.
                    getCommonWindow()!!.setVisibility(View.VISIBLE)
                    getCommonWindow()!!.setShowing(true)
                    getCommonWindow()!!.setWebTop(getWebWindow()!!.getTop())
                }

                // State 3 clears a mask-mode window's background to transparent; state 2 below
                // gives it the half-transparent search background instead.
                3 -> if (getCommonWindow() != null) {
                    if (getCommonWindow()!!
                            .isMaskMode()
                    ) {
                        getCommonWindow()!!
                            .setBackgroundColor(APP.getResources().getColor(R.color.transparent))
                    }
                }

                // State 4 removes the window through the main handler, so the removal happens
                // after this callback has returned.
                4 -> IreaderApplication.getInstance()
                    .mainHandler
                    .post { runRemoveCommonWindow(this@BookBrowserFragment) }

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
     * Command listener showCommonWindow installs: each JSON command is run on the UI thread of the
     * current activity by a JsCallbackRunnable. A command that arrives with no current activity is
     * dropped.
     */
    val noteStore = OnCommandListener { jsonStr ->
        if (APP.getCurrActivity() == null) {
            return@OnCommandListener
        }
        APP.getCurrActivity().runOnUiThread(JsCallbackRunnable(this@BookBrowserFragment, jsonStr))
    }
    /**
     * Web event listener of the common window's web view; it forwards every event to
     * onWindowEvent, which acts only on type 2.
     */
    val actionListener = OnWebEventListener { view, action, arg3 ->
        onWindowEvent(view, action, arg3)
    }

    /**
     * Removes a deleted idea of the open book and refreshes the page.
     */
    val actionReceiver = object : ActionObservable.ActionReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            // Only deletions for this book's id are taken. The broadcast is then aborted, and the
            // removal runs on the fragment's handler.
            if ("action_delete_idea" == intent.action) {
                val bd = intent.extras
                if (bd == null) {
                    return
                }
                val bookId = bd.getInt("bookid")
                // getBookInfo()!! requires a book to be set whenever this receiver is registered.
                if (bookId != getBookInfo()!!.getBookItem().mBookID) {
                    return
                }
                abortBroadcastImp()
                val uniquecheck = bd.getString("uniquechek")
                val ishighlight = bd.getBoolean("type")
                getHandler().post { addIdeaFromBroadcast(uniquecheck, this@BookBrowserFragment, ishighlight, bookId) }
            }
        }
    }
    /**
     * Last page and y recorded by recordTrack. Int.MIN_VALUE makes the first call always count as
     * a new position; getLastSeekPage and getPageIndex return them.
     */
    var lastPageCount = Int.MIN_VALUE
    var lastTrackY = Int.MIN_VALUE
    val extraParams = ArrayMap<String, String>()
    val pageRects = ArrayMap<String, RectF>()

    /**
     * Posted for the system long-press timeout on each down. If no move, up or cancel removes it
     * first, it marks the touch as a long press.
     */
    inner class LongPressRunnable : Runnable {
        override fun run() {
            setLongPressed(true)
        }
    }

    // Volume keys are not handed to the layout engine while a window is shown or BookFileUtils reports the book as playing
    inner class BookBrowserKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (mControl?.hasShowWindow() == true || BookFileUtils.isVoicePlaying(getBookFilePath())) {
                // Returning false leaves them to the system, so they change the volume instead of
                // turning the page.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return false
                }
            }
            // Other keys go to the core, converted to the engine's key code and action; the core's
            // answer says whether the key was used.
            return getLayoutCore().onKey(
                Util.getJNIKeyEventCode(event), Util.getJNIKeyEventAction(event)
            )
        }
    }

    /**
     * Cancel listener for a dialog: it sets the activity result to 2 and finishes the activity,
     * which must still be attached.
     */
    inner class ExitOnCancelListener : APP.DialogCancelListener {
        override fun onCancel(data: Any?) {
            finishWithCode(2)
            getActivity()!!.finish()
        }
    }

    /**
     * Cancel listener for a chapter download dialog: the dialog's data must be the download's
     * String key. It cancels that download, stops auto-scroll and tells the core the chapter did
     * not arrive.
     */
    inner class DownloadCancelListener : APP.DialogCancelListener {
        override fun onCancel(data: Any?) {
            val downloader = ReadStateManager.getInstance()
            downloader.cancelDownload(data as String)
            getLayoutCore().onStopAutoScroll()
            getLayoutCore().notifyDownLoadChapFinish(false)
        }
    }

    /**
     * Runs at the end of onCreateView. For a book opened with KEY_BOOK_OPEN and a positive id, it
     * passes the id to updateRealAddShelf and sets isRealAddShelf to 1 on the item; exitReader
     * later sets it back to 0.
     */
    private fun addToShelfIfNeeded() {
        if (bookOpen && (getBookNumber() > 0)) {
            DBAdapter.getInstance().updateRealAddShelf(getBookNumber(), false, false)
            if (getBookInfo() != null && getBookInfo()!!.getBookItem() != null) {
                getBookInfo()!!.getBookItem().isRealAddShelf = 1
            }
        }
    }

    /**
     * Reads the "sp_tts_isaddshelf" value, a "bookId-flag" string. E.g. "123-false" for book 123
     * returns true and "123-true" returns false; another id returns false. A value without "-"
     * throws on result[1], which the catch turns into false. onCreateView clears the key, so only
     * a value written during this reading counts.
     */
    private fun isTtsAddShelfPending(): Boolean {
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
                val result: Array<String> = value.split("-").toTypedArray()
                if (getBookInfo()!!.getBookItem().mBookID.toString() == result[0]) {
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
        /**
         * Weak, so the core's reference does not keep a closed fragment alive; once it is
         * collected the core gets null keywords.
         */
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
        fun onChaptersLoaded(listView: ListView?, items: ArrayList<Annotation>?)

        fun onReset()
    }

    /**
     * Requests chapter-end recommendations for a local book by title (typekey "book_name_") or a
     * store book by id, then caches them and updates recommendCache. The cache key is the MD5 of
     * type plus value, the same key loadLocalRecommend reads.
     */
    private fun loadRecommendBooks(typekey: String, value: String) {
        try {
            // 拼接url
            val proKey = MD5.md5(typekey + value)

            val recUrl = URL.URL_REC_BOOK
            val urlParamMap = ArrayMap<String, String>()

            val usr = Account.getInstance().getUserName()
            urlParamMap.put("usr", usr)
            urlParamMap.put("p2", Device.p2)
            if ("book_name_" == typekey) {
                urlParamMap.put("type", "local")    // 本地书
            } else {
                urlParamMap.put("type", "store")    // 商店书
            }
            AccountRequest.addAccountParams(urlParamMap)
            if ("book_name_" == typekey) {
                urlParamMap.put("bookTitle", value)
            } else {
                urlParamMap.put("bookId", value)                // 商店书id
            }

            val sign_url = Util.getUrledParamStr(urlParamMap, "")

            // The response is used only when its code is "0" and it has body.localBookRecommend;
            // any parse error is logged and the cache is left alone.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(recUrl), object : PluginRely.IPluginHttpListener {
                override fun <T> onHttpEvent(event: Int, obj: Any, vararg pArgs: Any) {
                    if (event == HttpEvent.EVENT_STRING) {
                        try {
                            // 解析推荐书,正常情况下，此处可以执行成功
                            val result = obj as String
                            val objData = JSONObject(result)
                            LOG.D("recommend", objData.toString())
                            val code = objData.getString("code")
                            if ("0" != code) {
                                return
                            }
                            val recommendBody = objData.optJSONObject("body") ?: return
                            val localRecommendObj = recommendBody.optJSONObject("localBookRecommend") ?: return
                            val chapterRec = JSON.parseObject(recommendBody.toString(), ChapterRec::class.java)
                            // The local recommendation is tagged with this book's id, both in the
                            // JSON written to the cache and in the parsed object.
                            localRecommendObj.put("bookId", getBookInfo()!!.getBookItem().mBookID)
                            chapterRec.getLocalBookRecommend().setBookId(getBookInfo()!!.getBookItem().mBookID)
                            // 保存推荐书本地缓存
                            // 保存最后一次读取推荐数据的时间
                            val curTime = System.currentTimeMillis() / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000) - TimeZone.getDefault().rawOffset
                            SPStorage.getInstance().putLong(proKey, curTime)
                            // 保存版本号
                            val iReader_version = PluginRely.getAPIVersion()
                            // The API version is stored only when it grows, so loadLocalRecommend
                            // can tell when the app is newer than the cached list.
                            if (iReader_version > SPStorage.getInstance().getInt("iReader_version", 0)) {
                                SPStorage.getInstance().putInt("iReader_version", iReader_version)
                            }
                            // 保存推荐书
                            val localRecommendStr = localRecommendObj.toString()
                            val content = localRecommendStr.toByteArray(Charsets.UTF_8)
                            RecommendHolder.writeCache(content, RecommendHolder.getCachePath(proKey))

                            // 更新最新的推荐数据至当前的 RecommendHolder
                            getRecommendHolder()!!.localBookRecommend = chapterRec.getLocalBookRecommend()
                            getRecommendHolder()!!.setChapIndex(getLayoutCore().getChapIndexCur())
                        } catch (e: Exception) {
                            LOG.E("rec_book", e.toString())
                        }
                    }
                }
            }, null, sign_url)
        } catch (e: UnsupportedEncodingException) {
            LOG.e(e.toString())
        }
    }

    /**
     * Posts the long-press runnable after the system long-press timeout; nothing is posted without
     * a handler. The runnable is made once and kept so cancelDelayedRefresh can remove it.
     */
    private fun postLongPressCheck() {
        val handler = getHandler() ?: return
        if (longPressRunnable == null) {
            longPressRunnable = LongPressRunnable()
        }
        handler.postDelayed(longPressRunnable!!, ViewConfiguration.getLongPressTimeout().toLong())
    }

    object ArgKeys {
        const val CALLBACK_KEY = "callback"
        const val DATA_KEY = "data"
        const val BEFORE_CLOSE_KEY = "before_close"
        const val LOCATION_KEY = "location"
    }

    /**
     * Set true in initFromArguments when the launch arguments ask for a chapter above 0.
     */
    @JvmField var isFullScreen = false

    // 书籍ID
    var mBookId : String? = null

    lateinit var mLayoutCore: LayoutCore

    // 书籍路径
    @JvmField var bookPath : String? = null

    /**
     * Cleared in onCreateView, on resume when a download order is pending, and by exitReader.
     */
    @JvmField var isBookOpened: Boolean = false

    /**
     * Set true once a real surface size has been passed to the core.
     */
    var isSingleClickMode: Boolean = false

    // -2: 刷新全部；-1: 刷新当前章；其他: 刷新指定章（从1开始）
    /** Lays a chapter's inserted and fee pages out again: chapter (from 1), or the one shown when 0. */
    fun reloadChapter(chapter: Int = 0, redraw: Boolean = true) {
        // Does nothing before the core exists. E.g. chapter 3 reloads the fee page of chapter
        // index 2; 0 or less passes -1, the current chapter.
        if (!isLayoutCoreReady()) {
            return
        }
        mCore.reloadChapterPatchItem(redraw)
        reloadFeePages(if (chapter > 0) chapter else -1)
    }

    /** The page is drawn again with its highlights, keywords and idea marks. */
    fun updateDecor() {
        if (isLayoutCoreReady()) {
            mCore.onRefreshPage(true)
        }
    }

    /** A store book can buy and download its chapters as one pack. */
    val isChapPackEnabled: Boolean get() = mBook != null && mBook!!.isOnline()

    /**
     * index is -2 for every chapter, -1 for the current one, otherwise a 1-based chapter. The core
     * rebuilds the fee HTML for those 0-based indexes (null meaning all), then message 920038
     * carries the 1-based chapter in arg1. E.g. -1 with current index 4 reloads [4] and sends 5;
     * -2 reloads all and also sends 5; 7 reloads [6] and sends 7.
     */
    fun reloadFeePages(index: Int) {
        var chapter = index
        LOG.D("new_charge", "refreshFeeHtml()\u5237\u65b0\u6a21\u7248\u9875:" + chapter)
        val chapters: IntArray?
        if (chapter != -2) {
            if (chapter != -1) {
                chapters = intArrayOf(chapter - 1)
            } else {
                chapters = IntArray(1)
                // getBookInfo()!! requires a book for -1 and -2.
                chapters[0] = getBookInfo()!!.getCurChapterIndex()
                chapter = getBookInfo()!!.getCurChapterIndex() + 1
            }
        } else {
            chapters = null
            chapter = getBookInfo()!!.getCurChapterIndex() + 1
        }
        getLayoutCore().reloadFeeHtml(chapters)
        if (getHandler() != null) {
            val message = Message()
            message.what = 920038
            message.arg1 = chapter
            getHandler().sendMessage(message)
        }
    }

    /**
     * Saves progress only for a book BookProgressManager holds and whose type is a serial type.
     * Read to the end means the core is on a chapter's tail page of the last catalog item with a
     * position above 0, or bookType is set; e.g. that last page at 1.0 counts, the same page at
     * 0.0 does not. Starts with getBookInfo()!!, so a book must be set.
     */
    private fun saveSerialReadProgress() {
        if (getBookInfo()!!.getBookItem() != null) {
            if (BookProgressManager.getInstance().containsBook(getBookInfo()!!.getBookItem().mFile)) {
                if (BookProgressManager.getInstance().isSerialType(getBookInfo()!!.getBookItem().mType)) {
                    // A custom progress mode other than 0 switches the core to full-book serial
                    // progress before the percent is read.
                    if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0) {
                        getLayoutCore().setEnableSerialFullProgress(true)
                    }
                    val progressManager = BookProgressManager.getInstance()
                    val mBookID = getBookInfo()!!.getBookItem().mBookID
                    val mName = getBookInfo()!!.getBookItem().mName
                    val mFile = getBookInfo()!!.getBookItem().mFile
                    val chapterCount = getBookInfo()!!.getChapterCount()
                    val chapterId = getBookInfo()!!.getChapterId(getLayoutCore().getChapIndexCur())
                    val positionPercent = getLayoutCore().getPositionPercent()
                    val isReadToEnd = getLayoutCore().isChapTailPageCur() && isLastCatalog() && getLayoutCore().getPositionPercent() > 0.0f || bookType
                    val singlePage = isSinglePageMode()
                    progressManager.saveReadProgress(mBookID, mName, mFile, chapterCount, chapterId, positionPercent,
                        isReadToEnd, singlePage, getBookInfo()!!.getBookItem().isEnd())
                }
            }
        }
    }

    fun applyPopupConfig() {
        PopupConfig.getInstance().refresh()
    }

    /**
     * Stores a JSON summary of the open store book (id, name, position, path, cover URL, chapter
     * name and lastChapterIndex) under the "mReadMoreBookInfo" preference. The chapter name is the
     * core's current chapter, else the chapter of the saved position. When the core has no open
     * book but the id is positive, the preference is left as it was.
     */
    private fun saveReadMoreBookInfo() {
        if (getBookInfo() != null) {
            if (getBookInfo()!!.getCore() != null) {
                if (getBookInfo()!!.getCore().isBookOpened()) {
                    if (getBookInfo()!!.getBookItem() != null) {
                        if (getBookInfo()!!.getBookItem().mBookID > 0) {
                            val bookInfoJson = com.alibaba.fastjson.JSONObject()
                            if (getBookInfo()!!.getBookItem() != null) {
                                bookInfoJson.put("bookId", getBookInfo()!!.getBookItem().mBookID)
                                bookInfoJson.put("bookName", getBookInfo()!!.getBookItem().mName)
                                bookInfoJson.put("readPosition", getBookInfo()!!.getBookItem().mReadPosition)
                                bookInfoJson.put("filePath", getBookInfo()!!.getBookItem().mFile)
                                val coverUrl = URL.URL_COVER_DOWNLOAD
                                bookInfoJson.put("bookPic", URL.appendURLParam(coverUrl + getBookInfo()!!.getBookItem().mBookID))
                            }
                            if (getBookInfo()!!.getCore() != null) {
                                if (!getBookInfo()!!.getCore().getChapterNameCur().isBlank()) {
                                    bookInfoJson.put("chapterName", getBookInfo()!!.getCore().getChapterNameCur())
                                } else {
                                    if (getBookInfo()!!.getBookItem() != null) {
                                        if (!getBookInfo()!!.getBookItem().mReadPosition.isBlank()) {
                                            val bookCore: core = getBookInfo()!!.getCore()
                                            bookInfoJson.put("chapterName",
                                                bookCore.getChapterNameByPosition(getBookInfo()!!.getBookItem().mReadPosition))
                                        }
                                    }
                                }
                            }
                            bookInfoJson.put("chapterID", lastChapterIndex)
                            // Saved only when the JSON has a non-blank chapterName; otherwise the
                            // preference is set to an empty string.
                            if (!JSON.toJSONString(bookInfoJson).isBlank() && !bookInfoJson.getString("chapterName").isNullOrBlank()) {
                                PluginRely.setSPString("mReadMoreBookInfo", JSON.toJSONString(bookInfoJson))
                                return
                            }
                            PluginRely.setSPString("mReadMoreBookInfo", "")
                            return
                        }
                    }
                }
            }
        }
        // Reached when a check above failed. A book with an id of 0 or less clears the preference;
        // getBookInfo()!! needs a book here.
        if (getBookInfo()!!.getBookItem() != null) {
            if (getBookInfo()!!.getBookItem().mBookID <= 0) {
                PluginRely.setSPString("mReadMoreBookInfo", "")
            }
        }
    }

    fun notifyPresenterReady() {
        bookPresenter.setActive(true)
    }

    /**
     * Hands the text the DRM token task collected to the presenter; loadToken posts this call
     * through the application after it returns.
     */
    fun sendSelectedText(tempSb: StringBuilder) {
        mPresenter.handleText(tempSb.toString())
    }

    /**
     * Reports "bkmu14" with the top-menu position, book id and 1-based chapter index, then opens
     * the forum page with the book id, getCurChapterId (1-based, -1 without a chapter item) and a
     * client key.
     */
    fun openBookForum() {
        val map = ArrayMap<String, String>()
        map.put("pos", BID.Position.bookview_top_menu.ordinal.toString())
        map.put("bid", getBookInfo()!!.getBookItem().mBookID.toString())
        map.put("cid", (getLayoutCore().getChapIndexCur() + 1).toString())
        BEvent.event("bkmu14", map)
        val chapterNumber = getCurChapterId()
        val forumUrl = URL.URL_BOOK_BBS
        val url = forumUrl + getBookInfo()!!.getBookItem().mBookID + "&cid=" + chapterNumber + "&pk=client_readMenu"
        WebOpener.open(getActivity(), url, false, false)
    }

    /**
     * Only event type 2 is used: its data is posted to the activity's UI thread and passed on as
     * the common window's result. getActivity()!! needs the fragment to be attached.
     */
    fun onWindowEvent(view: WindowWebView?, type: Int, data: Any?) {
        if (type == 2) {
            getActivity()!!.runOnUiThread { showWindowResult(data) }
        }
    }

    /**
     * data must be a String, as the cast requires; nothing happens while no common window exists.
     */
    fun showWindowResult(data: Any?) {
        val window = commonWindow
        if (window != null) {
            window.notifyResult(true, data as String)
        }
    }

    /**
     * Receives AdUtil's verdict for the TTS reward. When the bundle asks for the video, a monitor
     * event is reported and the video dialog shown, and the action runs only after a successful
     * video (onTtsRewardResult); otherwise the action goes through checkBeforeRun now. A null
     * bundle runs nothing.
     */
    fun onTtsRewardCheck(runnable: Runnable?, bundle: Bundle?, args: Array<Any>?) {
        if (bundle != null) {
            if (bundle.getBoolean("COMMAND_tts_reward_show")) {
                if (mPresenter != null) {
                    bookPresenter.reportVideoMonitor("1", "TTS_UNLOCK_VIDEO")
                }
                AdUtil.showTtsBookRewardVideoDialog { resultBundle, resultArgs -> onTtsRewardResult(runnable, resultBundle, resultArgs) }
            } else {
                checkBeforeRun(runnable)
            }
        }
    }

    /**
     * Redraws the page through the core, clears dirty so scheduleRefresh may queue again, and
     * reapplies the read theme to the menu bar when there is one. Needs the core.
     */
    fun refreshPageTheme() {
        getLayoutCore().onRefreshPage(true)
        dirty = false
        val bar: ReadMenu_Bar? = getReadMenuBar()
        if (bar != null) {
            bar.setReadTheme()
        }
    }

    /**
     * Only a bundle with "reward_video_success" true lets the action run, still through
     * checkBeforeRun.
     */
    fun onTtsRewardResult(runnable: Runnable?, bundle: Bundle?, args: Array<Any>?) {
        if (bundle != null && bundle.getBoolean("reward_video_success", false)) {
            checkBeforeRun(runnable)
        }
    }

    var bookEndModel: com.torbedor.iReader.module.idriver.ad.BookEndModel? = null

    // The book-end model laid its page out: the inserted pages are laid out again and drawn.
    fun refreshPageLayout() = bookPresenter.refreshBrowser(true, true)

    fun refreshPresenterState() {
        bookPresenter.refreshState()
    }

    /**
     * For a fine book the main text uses the system font only when the EPUB font-change setting is
     * on; every other book always uses it. Without a book or core it does nothing;
     * onReadConfigLoaded calls it again.
     */
    private fun applyFontSettings() {
        if (getBookInfo() != null && isReadyToRead()) {
            val readerCore = getLayoutCore()
            readerCore.setFineBook(getBookInfo()!!.isFineBook())
            if (getBookInfo()!!.isFineBook()) {
                getLayoutCore().setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont)
            } else {
                getLayoutCore().setIsMainTextUseSystemFont(true)
            }
        }
    }

    /**
     * Builds the Book from the launch arguments, only while none is set, so a recreated view keeps
     * the first book. KEY_SKIP_POSITION, or a cleared sApplyChapterIndex, keeps the book's saved
     * position instead of the chapter argument.
     */
    private fun initFromArguments() {
        if (getBookInfo() == null) {
            val arguments: Bundle = getArguments()!!
            bookPath = arguments.getString(Activity_BookBrowser_TXT.KEY_FILE_PATH)
            bookId = arguments.getString(Activity_BookBrowser_TXT.KEY_BOOK_ID, "")
            var chapter = arguments.getInt(Activity_BookBrowser_TXT.KEY_CHAP_ID, -1)
            if (chapter > 0) {
                isFullScreen = true
            }
            val skipPosition = arguments.getBoolean(Activity_BookBrowser_TXT.KEY_SKIP_POSITION, false)
            val hideFromShelf = arguments.getBoolean(Activity_BookBrowser_TXT.KEY_HIDE_FROM_SHELF, false)
            bookOpen = arguments.getBoolean(Activity_BookBrowser_TXT.KEY_BOOK_OPEN, false)
            openFlags = arguments.getInt(Activity_BookBrowser_TXT.KEY_OPEN_FLAGS, 0)
            bookArgument = arguments.getString(Activity_BookBrowser_TXT.KEY_BOOK_ARGUMENT, null)
            bookKey = arguments.getString(Activity_BookBrowser_TXT.KEY_BOOK_KEY, "")
            setBookInfo(Book.create(bookPath))
            if (getBookInfo() != null) {
                getBookInfo()!!.setBookOpen(bookOpen)
                // With no book id in the arguments, the item's id is used and the open is recorded
                // by id.
                if (getBookInfo()!!.getBookItem() != null && TextUtils.isEmpty(bookId)) {
                    bookId = getBookInfo()!!.getBookItem().mBookID.toString()
                    BookOpenRecorder.getInstance().record(getBookInfo()!!.getBookItem().mBookID)
                }
            }
            // The chapter argument becomes the start position. bookKey was read with default "",
            // so it is null only if the bundle holds an explicit null; a chapter of 0 therefore
            // normally becomes createPosition(100000, 0, true), and e.g. chapter 5 becomes
            // createPosition(5, 0, false).
            if (getBookInfo() != null && chapter >= 0 && !skipPosition && Activity_BookBrowser_TXT.sApplyChapterIndex) {
                val fromStart: Boolean
                if (bookKey != null && chapter == 0) {
                    chapter = 100000
                    fromStart = true
                } else {
                    fromStart = false
                }
                val position = core.createPosition(chapter, 0, fromStart)
                if (position != null) {
                    getBookInfo()!!.setReadPosition(position)
                }
            }
            if (getBookInfo() != null) {
                if (getBookInfo()!!.getBookItem() != null && hideFromShelf) {
                    getBookInfo()!!.getBookItem().mShelfHide = 1
                }
            }
            // The static flag is cleared after one use, so only the first fragment after it was
            // set applies the chapter argument.
            Activity_BookBrowser_TXT.sApplyChapterIndex = false
            if (getBookInfo() != null) {
                if (getBookInfo()!!.getBookItem() != null) {
                    ReadState.currentBookType = getBookInfo()!!.getBookItem().mType
                }
            }
        }
    }

    fun removeCommonWindow() {
        CommonWindowManager.getInstance().close(4, commonWindow)
    }

    /**
     * Reapplies the fullscreen background choice from the surface ratio and rebuilds the touch
     * listener; onConfigurationChanged posts it 500 ms late.
     */
    fun refreshLayout() {
        updateFullscreenLayout()
        setupTouchListener()
    }

    fun finishReading() {
        finish()
    }

    /**
     * Every size change updates the presenter's surface state; only a positive size that differs
     * from the last one reaches the core. Then the right-top layout is hidden and shown around
     * storing the size, a new key listener is made and isSingleClickMode is set. E.g. 1080×1920
     * reported twice reaches the core once; 0×0 never does.
     */
    fun onSurfaceSizeChanged(width: Int, height: Int) {
        bookPresenter.updateSurfaceState(false, false)
        if ((chapterIndex != width || chapterIndex2 != height) && width > 0 && height > 0) {
            mPresenter.hideRightTopLayout()
            bookPresenter.setPageAdTag(bookKey)
            chapterIndex = width
            chapterIndex2 = height
            mPresenter.showRightTopLayout()
            initKeyListener()
            getLayoutCore().onSurfaceChange(width, height)
            isSingleClickMode = true
        }
    }
    /**
     * Set by openOrderDialog and cleared by resetFeeState; checkShowOrderDialog shows the order
     * dialog only while it is false.
     */
    var isOrderDialogShown = false

    /**
     * The layout core. It is lateinit: isLayoutCoreReady (this::mCore.isInitialized) must be true
     * before reading it, and initBookView sets it once per fragment.
     */
    lateinit var mCore: LayoutCore
    var isLandscape = false
    /**
     * Chapter count passed to ReadingTracker's end-chapter and leave-page reports in
     * syncBookPosition.
     */
    var chapterCount = 0

    var bookActivity: Activity_BookBrowser_TXT? = null

    /**
     * Cleared on resume when a pending TTS add-to-shelf is performed through the menu bar;
     * setScrollEnabled writes it.
     */
    var isAnimating = true
    /**
     * Read once: true when RecommendManager is not enabled. While it is false, onLoadFeeHtml
     * builds a fee page only for the current chapter.
     */
    var isCompatibleDevice = isAdDisabled()

    var pageTag: String = ""

    /**
     * Same as DownloadCancelListener but using mCore directly, so the core must exist.
     */
    inner class DownloadCancelCallback : APP.DialogCancelListener {
        override fun onCancel(data: Any?) {
            ReadStateManager.getInstance().cancelDownload(data as String)
            mCore.onStopAutoScroll()
            mCore.notifyDownLoadChapFinish(false)
        }
    }

    /** A chapter was bought: the order dialog may show again for the next fee page. */
    fun resetFeeState() {
        isOrderDialogShown = false
    }

    /**
     * Shows the order dialog only for the chapter being read and only once until resetFeeState.
     * The dialog is posted 20 ms later through the handler; nothing is posted without a handler.
     */
    private fun checkShowOrderDialog(chapId: Int) {
        LOG.D("show_order_dialog", "chapId: " + chapId + " curChapIndex: " + mBook!!.getCurChapterIndex())
        if (chapId == mBook!!.getCurChapterIndex() && !isOrderDialogShown) {
            val runnable = Runnable { openOrderDialog(this, chapId) }
            if (handler != null) {
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 20L)
            }
        }
    }

    /**
     * Keys the cache by title for a local book (id 0) or by id for a store book; e.g. book 12345
     * uses md5("book_id_12345"). The cached list is read in the background through TaskRunner,
     * otherwise the list is fetched.
     */
    private fun loadLocalRecommend() {
        if (recommendCache == null) {
            recommendCache = RecommendHolder()
        }
        val name: String
        val type: String
        if (mBook!!.bookItem.mBookID == 0) {
            name = mBook!!.bookItem.mName
            type = "book_name_"
        } else {
            name = mBook!!.bookItem.mBookID.toString()
            type = "book_id_"
        }
        val key = MD5.md5(type + name)
        val saveTime = SPStorage.getInstance().getLong(key, 0L)
        val apiVersion = PluginRely.getAPIVersion()
        val savedVersion = SPStorage.getInstance().getInt("iReader_version", 0)
        // The cached list is reused for one day, as long as the app version has not grown since it was saved.
        if (saveTime != 0L && System.currentTimeMillis() - saveTime <= 86400000L && apiVersion <= savedVersion) {
            TaskRunner.execute(Runnable { loadCachedRecommend(key, this, type, name) })
        } else {
            loadRecommendBooks(type, name)
        }
    }

    override fun onAdRectChanged(rect: RectF?) {
        LOG.E("activeAdImageRect: ", "activeAdImageRect")
        // A copy is kept, so later changes to the core's RectF do not move the stored one; null
        // clears it.
        activeAdImageRect = if (rect != null) RectF(rect) else null
    }

    /**
     * A new view is made when there is none, when the old one is attached to a parent, or when it
     * was bound to another chapter; otherwise the detached view for this chapter is rebound. A
     * null book returns null and changes nothing.
     */
    fun showChapterEndRecommend(book: ChapterRec.LocalBookRecommendBean.BooksBean?, chapterIndex: Int): ChapterEndRecommendView? {
        if (book == null) {
            return null
        }
        if ((chapterEndRecommendView != null && chapterEndRecommendView!!.parent != null) || chapterEndRecommendView == null || chapterEndRecommendView!!.position != chapterIndex) {
            chapterEndRecommendView = ChapterEndRecommendView(activity)
        }
        chapterEndRecommendView!!.bindBook(book)
        chapterEndRecommendView!!.position = chapterIndex
        return chapterEndRecommendView
    }

    /**
     * True only for a non-empty string starting with "JsonParam:"; parseJsonParam decodes such
     * strings.
     */
    fun isJsonParamString(base64String: String): Boolean {
        return !TextUtils.isEmpty(base64String) && base64String.startsWith("JsonParam:")
    }

    /**
     * Picks the exit dialog by RecommendManager's view type: the recommended-books window exits
     * when chosen, the benefits window exits only when it reports an activity, and otherwise the
     * back-confirm window exits on its back button. The window-type label is set only for the
     * read-task and chapter-preview types and goes into the default window's report. The
     * navigation bar is closed on the next handler turn.
     */
    fun showExitDialog(requestExitDialog: Int, curChapterIndex: String) {
        var windowType = ""
        val contents = ArrayList<Contents>()
        if (RecommendManager.ViewType.VIEW_TYPE_READ_TASK == RecommendManager.getInstance().getViewType()) {
            windowType = "阅读领优惠券"
        } else if (RecommendManager.ViewType.VIEW_TYPE_CHAP_PREVIEW == RecommendManager.getInstance().getViewType()) {
            windowType = "章节预告"
        }
        when (RecommendManager.getInstance().getViewType()) {
            RecommendManager.ViewType.VIEW_TYPE_RECOMMEND_BOOKS->{
                val withdraw = WindowTouFangRecommend(activity!!, { window ->
                    window.close()
                    exitReader()
                }) {
                }
                mControl.show(900000014, withdraw)
                ClickReporter.report("退出阅读器推单本书")
            }

            RecommendManager.ViewType.VIEW_TYPE_BENEFITS->{
                val benefits = WindowTouFangBenefits(activity!!, { window, hasActivity ->
                    window.close()
                    if (hasActivity) {
                        exitReader()
                    }
                })
                mControl.show(900000016, benefits)
                ClickReporter.report("退出阅读器引导福利页")
            }

            else->{
                val withdraw = WindowTouFangBackConfirm(activity)
                withdraw.setContentView(activity, requestExitDialog, curChapterIndex)
                withdraw.setOnBottomBtnClickListener(object : WindowTouFangBackConfirm.OnBottomBtnClickListener {
                    override fun onBottomBtnClick(v: View?, backBtn: Boolean) {
                        withdraw.close()
                        if (backBtn) {
                            exitReader()
                        }
                    }
                })
                mControl.show(900000013, withdraw)
                ReadingTracker.reportWindowShow(curChapterIndex, "投放退出挽留弹窗", windowType, contents)
            }
        }
        handler.post {
            closeNavigationBarLater(this)
        }
    }
    /**
     * Made by initVipBookToast and added hidden to the reading frame; showVipBookToast and the VIP
     * banner methods show text in it.
     */
    var vipBookToastView: VIPBookToastView? = null
    var serialBookSource: SerialBookSource? = null
    var hasShownGuide = false
    /**
     * Set by reportBrowseEvent; isEndPageShowing reads it so onResume opens the book-end page only
     * once.
     */
    var isChapterEndShown = false
    var isPageAdPending = false
    var isBookOpenFailed = false
    var keywordRect: RectF? = null
    var isInEnd = false
    var fromSource: String? = null
    @JvmField var isGuideShown = false
    @JvmField var recommendHolder: RecommendHolder? = null
    /**
     * getRealBookId returns bookId when this is "0" and this value otherwise, null included.
     */
    var sourceBookId: String? = null
    /**
     * Throws when read before setLayoutCore; see isLayoutCoreReady.
     */
    override fun getLayoutCore(): LayoutCore = mCore
    fun setLayoutCore(core: LayoutCore) {
        mCore = core
    }
    var mBook: Book?
        get() = book
        set(value) {
            book = value
        }
    val bookBrowserPresenter: BookBrowserPresenter get() = mPresenter
    override fun getPresenter(): BookBrowserPresenter = mPresenter
    override fun isReadyToRead(): Boolean = isLayoutCoreReady()
    val isLayoutReady: Boolean get() = isLayoutCoreReady()
    override fun getBookPath(): String? = bookPath
    fun getCommonWindow(): CommonWindow? = commonWindow
    override fun getFilePath(): String? = getBookFilePath()
    fun getGuideUI(): GuideUI? = guideUI
    fun getBookPresenter(): BookBrowserPresenter = mPresenter
    fun getReadWidget(): IReadWidget? = readWidget
    /** Chapter-end content may be shown: set from the open arguments (KEY_BOOK_OPEN). */
    override fun isFooterAllowed(): Boolean = bookOpen
    /** The name of the chapter shown now. */
    override fun getChapterName(): String = getCurChapterName()
    /** Size of the page view, 0 before it is laid out. */
    override fun getViewWidth(): Int = bookView?.width ?: 0
    override fun getViewHeight(): Int = bookView?.height ?: 0
    fun getOpenFlags(): Int = openFlags
    /** Ads pay for this book in free mode (see isFreeAdMode). */
    val shouldShowFreeAd: Boolean get() = isFreeAdMode()

    /** The chapter's token has an expiry time that has passed (-1: it never expires). */
    fun isChapterTokenExpired(chapter: Int): Boolean {
        // A chapter whose expiry is -1 is never expired; e.g. 1000 against a core timestamp of
        // 1500 is expired.
        val expire = mCore.getTokenExpireTime(chapter)
        return expire != -1L && expire < core.getTimeStamp()
    }
    /** The token of the chapter on the page now has expired. */
    val isTokenExpired: Boolean get() = isChapterTokenExpired(mCore.chapIndexCur)
    /** The position shown now, null before the book is in the core. */
    fun getCurrentPosition(): String? = if (isReadyToRead()) mCore.position else null
    fun getWebWindow(): WindowWebView? = webWindow
    /**
     * The host ActivityBase's window control. The cast throws when getActivity() is null or the
     * host is not an ActivityBase.
     */
    val mControl get() = (getActivity() as ActivityBase).getWindowControl()

    /** Extra key/value pairs the engine hands the reader (message 90062). */
    val extraInfo = HashMap<String, String>()
    /** The DRM dialog shows only its positive button (status 3). */
    private var drmSingleButton = false

    fun setDrmSingleButton(single: Boolean) {
        drmSingleButton = single
    }

    fun isDrmSingleButton(): Boolean = drmSingleButton

    /**
     * Only sets the activity result; callers finish the activity themselves.
     */
    fun finishWithCode(code: Int) {
        getActivity()?.setResult(code)
    }

    fun setResult(code: Int, data: Intent?) {
        getActivity()?.setResult(code, data)
    }

    /** Closes the reader with a result code; reason says why, for the log. */
    fun finishWithResult(code: Int, data: Intent?, reason: String?) {
        // Logs the code and reason, sets the result with its data and finishes the activity when
        // attached.
        LOG.D("BookBrowserFragment", "finish " + code + ": " + reason)
        setResult(code, data)
        getActivity()?.finish()
    }

    /** Lays the book out in the layout core (made first when there is none), shows it and hands the open on to onBookReady. */
    fun openBook() {
        // Shows the presenter's open state before the core is made, then initBookView, bindBook
        // and onBookReady run in that order; onBookReady needs the core and the attached book.
        bookPresenter.onShow2()
        initBookView()
        bindBook()
        onBookReady()
    }

    fun isBookOpened2(): Boolean = bookOpened2

    /** The book is open in the layout core. */
    fun isBookOpened3(): Boolean = isLayoutCoreReady() && mCore.isBookOpened()

    /**
     * Does nothing when the host is not an ActivityBase; hideProgressDialog below behaves the
     * same.
     */
    fun showProgressDialog(message: String?, listener: APP.OnDialogEventListener?, param: Any?) {
        (getActivity() as? ActivityBase)?.showProgressDialog(message, listener, param)
    }

    fun hideProgressDialog() {
        (getActivity() as? ActivityBase)?.hideProgressDialog()
    }
    var needCheckShelf = false
    var isDraggingProgress = false
    var isAudioReading = false
    var pausedForReload = false
    var isReadMenuShown = false
    var refreshRunnable: LongPressRunnable? = null
    var isBottomOsdVisible = false
    var windowWebView: WindowWebView? = null
    /**
     * Read once when the fragment is made; later config changes do not update it.
     */
    var pageEffectEnabled: Boolean = loadPageEffectEnabled()
    @JvmField var pageCount = 0
    /**
     * Aliases of the listeners above; showCommonWindow and openBuyChapter install them on the
     * window and its manager.
     */
    val circleHelper: CircleHelper = readerCircle
    val linkClickListener: OnLinkClickListener = actionRecorder
    val commandListener: OnCommandListener = noteStore
    @JvmField val webEventListener: OnWebEventListener = actionListener
    var scrollTick = 0
    var scrollSpeed = 0

    // True when the opened book is not yet on the shelf and may be offered for adding.
    fun needAddToBookshelf(): Boolean {
        // Needs a book opened with KEY_BOOK_OPEN that can be added, that the database does not
        // already hold by id and file, and no exit in progress.
        var item: BookItem? = null
        val shelfItem: BookItem? = if (mBook != null && mBook!!.bookItem != null) {
            DBAdapter.getInstance().queryBookIDWithoutPath(mBook!!.bookItem.mBookID, mBook!!.bookItem.mFile)
        } else {
            null
        }
        val canAdd = bookOpen && mBook != null && mBook!!.canAddToShelf()
        if (canAdd && !isExiting && shelfItem == null) {
            if (mBook != null) {
                item = mBook!!.bookItem
            }
            // Without an item the fragment's hash code is the key passed to isOpening.
            val file = if (item == null) hashCode().toString() else item.mFile
            val isOpening = BookFileManager.getInstance().isOpening(file)
            // Even then the answer is false while the read session is busy, the file is being
            // opened, or the backup database flag is set.
            return !(ReadSessionManager.getInstance().isBusy() || isOpening || ConfigMgr.getInstance().mBakDBBookOpening)
        }
        return false
    }

    /**
     * Skipped in restricted mode or without a presenter or handler. On success, after 500 ms and
     * only while the view exists, the tip text is shown when both its text and subText are
     * non-empty; a failure shows nothing.
     */
    fun showVipBookToast(bookId: String) {
        if (ConfigCenter.getInstance().isRestrictedMode()) {
            return
        }
        if (mPresenter != null && handler != null) {
            mPresenter!!.requestVipBookInfo(bookId, object : VipBookRequest.Callback {
                override fun onLoadSuccess(result: BookInitResult?) {
                    handler.postDelayed({
                        if (!isViewDestroyed()) {
                            IreaderApplication.getInstance().runOnUiThread {
                                if (result != null) {
                                    val tip = result.tip
                                    if (tip != null && !TextUtils.isEmpty(tip.text) && !TextUtils.isEmpty(result.tip.subText)) {
                                        vipBookToastView!!.show(result.tip.text)
                                    }
                                }
                            }
                        }
                    }, 500L)
                }

                override fun onLoadFail() {}
            })
        }
    }

    /**
     * Name of catalog item index; "" when the index is out of range or the item is not a
     * ChapterItem. Needs the core.
     */
    fun getChapterName(index: Int): String {
        var name = ""
        if (index >= 0 && index < layoutCore.catalogCount) {
            val obj = layoutCore.getCatalogItemByPositon(index)
            if (obj != null && obj is ChapterItem) {
                name = obj.name
            }
        }
        return name
    }

    fun isImmersive(): Boolean {
        return ConfigMgr.getInstance().readConfig.isImmersive()
    }

    /**
     * Detaches the window from its parent view and clears all three references, including the
     * manager's, so a new window can be made later.
     */
    fun closeCommonWindow() {
        if (commonWindow != null) {
            (commonWindow!!.parent as ViewGroup).removeView(commonWindow)
        }
        commonWindow = null
        windowWebView = null
        CommonWindowManager.getInstance().setWindow(null)
    }

    /**
     * Sends each bookmark's unique key (the file's unique key plus the mark position) to cloud
     * sync type 1. Book types 3 and 4 and books with no file unique key send nothing; a null list
     * sends an empty one.
     */
    fun syncBookMarks(marks: ArrayList<BookMark>?) {
        if (mBook!!.bookItem.mType != 3 && mBook!!.bookItem.mType != 4) {
            val unique = BookFileUtil.getFileUnique(mBook!!.bookItem)
            if (StringUtil.isEmpty(unique)) {
                return
            }
            val list = ArrayList<String>()
            val size = marks?.size ?: 0
            for (i in 0 until size) {
                val mark = marks!![i]
                list.add(BookFileUtil.getMarkUnique(unique, mark.mPositon))
            }
            CloudSyncManager.getInstance().update(1, unique, list)
        }
    }

    fun requestBookViewLayout() {
        bookView!!.requestLayout()
    }

    /**
     * Any failure, such as a receiver never registered, is logged; receiver is cleared in every
     * case so registerTimeReceiver can register anew.
     */
    fun unregisterReceiver() {
        try {
            activity!!.unregisterReceiver(receiver)
        } catch (e: Throwable) {
            LOG.e(e)
        } finally {
            receiver = null
        }
    }

    // Strips the "JsonParam:" prefix and parses the Base64-encoded JSON that follows.
    fun parseJsonParam(base64String: String): com.alibaba.fastjson.JSONObject? {
        // Every "JsonParam:" in the string is removed and the rest trimmed. Returns null when
        // nothing is left or Base64 decoding gives no bytes; e.g. "JsonParam: e30=" decodes to
        // "{}".
        val content = base64String.replace("JsonParam:", "").trim { it <= ' ' }
        if (!TextUtils.isEmpty(content)) {
            val bytes = BASE64.decode(content)
            if (bytes != null) {
                val protocolContentStr = String(bytes, Charsets.UTF_8)
                return JSON.parseObject(protocolContentStr)
            }
        }
        return null
    }

    /**
     * A book with a fixed layout decides for itself; any other book follows the read config's
     * vertical-layout flag.
     */
    fun isVerticalLayout(): Boolean {
        if (mBook != null && mBook!!.isLayoutFixed()) {
            return mBook!!.isVerticalLayout()
        }
        return ConfigMgr.getInstance().readConfig.mIsVLayout
    }

    /**
     * Resets the presenter's chapter index to the book's current chapter, posts the runnable on
     * the main handler and invalidates the book view 300 ms later.
     */
    fun reloadBook(runnable: Runnable?) {
        bookPresenter.setChapterIndex(mBook!!.getCurChapterIndex())
        IreaderApplication.getInstance().mainHandler.postDelayed({ bookView?.invalidate() }, 300L)
        IreaderApplication.getInstance().mainHandler.post { runnable?.run() }
    }

    fun unregisterBookEndReceiver() {
        PluginRely.unregisterReceiverLocalBroadCast(bookEndReceiver)
    }

    fun getRealBookId(): String? {
        val id = sourceBookId
        return if ("0" == id) bookId else id
    }

    fun isSerializedBook(): Boolean {
        return mBook != null && mBook!!.isSerializedBook()
    }

    fun unregisterNetworkReceiver() {
        PluginRely.unregisterReceiverLocalBroadCast(networkReceiver)
    }

    /**
     * 1-based id of the current catalog item, -1 when it is not a ChapterItem; e.g. id 0 gives 1.
     * Needs the core.
     */
    fun getCurChapterId(): Int {
        val obj = layoutCore.catalogItemCur
        return if (obj != null && obj is ChapterItem) obj.id + 1 else -1
    }

    override fun getReadMenuBar(): ReadMenu_Bar? {
        return mPresenter.getReadMenuBar()
    }

    /**
     * True only on the first page of chapter 0 when the core has no previous page.
     */
    fun isFirstPage(): Boolean {
        return layoutCore.chapIndexCur <= 0 && layoutCore.pageIndexCur <= 0 && !layoutCore.hasPrevPage()
    }

    fun bindChapterFooter(chapterFooterView: ChapterFooterView, adInfo: ChapterAdService.ChapterAdInfo?, index: Int) {
        chapterFooterView.setAdInfo(adInfo)
        chapterFooterView.bind(mPresenter!!.getChapterFooterData(), index)
    }

    fun getCurChapterName(): String {
        val obj = layoutCore.catalogItemCur
        return if (obj != null && obj is ChapterItem) obj.name else ""
    }

    fun isFreeChannelBook(): Boolean {
        return AdUtil.isFreeChannelBook(getRealBookId())
    }

    /**
     * Broadcasts the current GoldSentence book, chapter and range so listeners can refresh the
     * card.
     */
    fun refreshGoldSentenceCard() {
        val intent = Intent("ACTION_REFRESH_GOLD_SENTENCE_CARD")
        intent.putExtra("bookId", GoldSentence.bookId)
        intent.putExtra("chapterId", GoldSentence.chapterId)
        intent.putExtra("chapterStart", GoldSentence.chapterStart)
        intent.putExtra("chapterEnd", GoldSentence.chapterEnd)
        ActionManager.sendBroadcast(intent)
    }

    /**
     * Tags the view with its chapter index. It is shown with the ad text only when that text has
     * content; otherwise it is hidden.
     */
    fun bindChapterFooterTextLink(view: ChapterFooterTextLinkView?, chapFooterCPSAdData: ChapFooterCPSAdData?, index: Int) {
        if (view == null) {
            return
        }
        view.setTag(R.id.id_chapter_index, index)
        if (chapFooterCPSAdData != null && chapFooterCPSAdData.chapterAdText != null
            && !TextUtils.isEmpty(chapFooterCPSAdData.chapterAdText.content)) {
            val chapterAdText = chapFooterCPSAdData.chapterAdText
            view.visibility = View.VISIBLE
            val chapterName = getChapterName(index)
            view.setData(activity, chapterAdText, bookId, index.toString(), chapterName)
            return
        }
        view.visibility = View.GONE
    }

    fun getBookChapterIndex(): Int {
        return if (mBook != null) mBook!!.getCurChapterIndex() else 0
    }

    fun isListening(): Boolean {
        return ListenManager.getInstance().isPlaying()
    }

    fun setChapterLoadListener(listener: ChapterLoader.Listener?) {
        mPresenter.getChapterController()?.setListener(listener)
    }

    /**
     * If ReadingTracker is in a reading session, ends the chapter and reports leaving with
     * chapterCount; otherwise it only marks reading as started.
     */
    fun syncBookPosition() {
        if (ReadingTracker.isReading()) {
            ReadingTracker.endChapter(mBook!!.bookItem.mBookID, chapterCount)
            ReadingTracker.reportLeaveReadPage("None", mBook!!.bookItem.mBookID, chapterCount)
        } else {
            ReadingTracker.setReading(true)
        }
    }

    /**
     * With the status bar hidden the bar gets no top padding and tinting is turned off; otherwise
     * it is padded by the status bar height.
     */
    fun updateMenuBarPadding(bar: ReadMenu_Bar?) {
        if (bar == null) {
            return
        }
        if (ScreenUtil.isStatusBarHidden()) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false)
            bar.setBarPadding(0)
        } else {
            bar.setBarPadding(getStatusBarHeight(activity!!))
        }
    }

    fun isPatchPage(): Boolean {
        if (isLayoutReady) {
            return layoutCore.isPatchPageCur
        }
        return false
    }

    fun updateChapterIds(chapterIds: List<Int>) {
        this.chapterIds = chapterIds
        mPresenter.getChapterController()?.setChapterIds(chapterIds)
    }
    val commissionActivity: RecommendHolder? get() = recommendCache

    /**
     * Coalesces refresh requests: the first call sets dirty and posts refreshPageTheme in 200 ms,
     * and later calls do nothing until that runs and clears dirty.
     */
    fun scheduleRefresh() {
        if (dirty) return
        dirty = true
        handler.removeCallbacks(delayedRefresh)
        handler.postDelayed(delayedRefresh, 200)
    }

    var slideStartX: Float = 0.toFloat()
    var slideStartY: Float = 0.toFloat()

    var getEndRecommend: Int = 0

    var label: String = ""

    val paramMap = ArrayMap<String, String>()

    var selectedIndex = -1

    var allowTouch = true

    var padding: IntArray = intArrayOf(0, 0, 0, 0)

    val fixedMode: Boolean = false

    lateinit var indexList: List<Int>

    lateinit var sourceType: String

    val chapterParams: ArrayMap<String, String> = extraParams

    val rectMap: ArrayMap<String, RectF> = pageRects

    /**
     * Opens the book-end page: reports "bkov01", marks the end page as shown, and builds the
     * more-books URL from the book name. Store books, or any book once the bookstore plugin is
     * version 49 or newer, go to its chapter-tail page; others open the URL. bookOpen is cleared
     * here, its old value becoming needRemoveBookShelf.
     */
    fun reportBrowseEvent() {
        try {
            val map = ArrayMap<String, String>()
            map.put("bid", mBook!!.getBookItem().mBookID.toString() + "")
            map.put("cid", core.getPositionChapIndex(layoutCore.position).toString() + "")
            BEvent.event("bkov01", map)
        } catch (e: Exception) {
        }
        isChapterEndShown = true

        try {
            var encode = URL.URL_MORE_BOOK_NEW
            encode = URL.appendURLParam(encode + "&" + "recType=local" + "&bookName=" + URLEncoder.encode(mBook!!.getBookItem().mName, "UTF-8"))
            if ((commissionActivity != null && commissionActivity!!.recData != null && commissionActivity!!.recData.books != null && commissionActivity!!.recData.books.size > 0)) {
                val books = commissionActivity!!.recData.books
                val leg = books.size

                val recPace = commissionActivity!!.recData.chapterInterval
                val cur = mBook!!.getCurChapterIndex()

                // Every recPace-th chapter adds a recommended book, rotating through the list.
                // E.g. recPace 5, three books, current chapter 9: 9 % 5 == 4, so books[9 / 5 % 3]
                // = books[1].
                if (recPace > 0 && cur % recPace == recPace - 1) {
                    val id = books[cur / recPace % leg].getId()
                    encode = "$encode&bookId=$id"
                }
            }
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = ""
            // The URL is kept for later navigation only for a book opened with KEY_BOOK_OPEN.
            if (bookOpen) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = encode
            }
            val bEndAdStatus = bookOpen
            bookOpen = false
            var bookStoreplugin = false
            if (PluginManager.getPluginVersion("pluginwebdiff_bookstore2") >= 49) {
                bookStoreplugin = true
            }
            if ((mBook != null) && (mBook!!.getBookItem() != null) && ((mBook!!.getBookItem().mBookID != 0) || bookStoreplugin)) {
                val bundle = Bundle()
                bundle.putString("id", mBook!!.getBookItem().mBookID.toString() + "")
                bundle.putInt("chapterId", mBook!!.getChapterId())
                bundle.putInt("fromType", 2)
                bundle.putString("name", mBook!!.getBookItem().mName)
                // overStatus is 1 for a completed book and for any local book; a store book gives
                // 0 when mBookOverStatus is 0, else 1.
                if (mBook!!.isCompleted()) {
                    bundle.putInt("overStatus", 1)
                } else {
                    if (mBook!!.getBookItem().mBookID > 0) {
                        if (mBook!!.getBookItem().mBookOverStatus == 0) {
                            bundle.putInt("overStatus", 0)
                        } else {
                            bundle.putInt("overStatus", 1)
                        }
                    } else {
                        bundle.putInt("overStatus", 1)
                    }
                }
                bundle.putBoolean("needRemoveBookShelf", bEndAdStatus)
                // With an order pending the tail page is not opened and a toast is shown instead.
                if (activity != null && !bookPresenter.isOrderPending()) {
                    URL.URL_NAVI_BOOKBROWSER_2_ONLINE = ""
                    saveSerialReadProgress()
                    PluginRouter.openUrl(true, activity, PluginRouter.getPluginPath("pluginwebdiff_bookstore2") + "/ChapterTailFragment", bundle, -1, true)
                } else {
                    if (bookPresenter.isOrderPending()) PluginRely.showToast("全书已读完")
                }
            } else {
                WebOpener.openUrl(encode, "")
            }
        } catch (e: UnsupportedEncodingException) {
            LOG.e(e)
        }
    }

    /**
     * Posts reloadFeePages(index) through the handler unless there is no book or it is completed.
     */
    fun postPageUpdate(index: Int) {
        if (mBook == null) {
            return
        }

        if (mBook!!.isCompleted()) {
            return
        }

        getHandler().post { reloadFeePages(index) }
    }

    /**
     * Replaces any pending post of the same runnable, so repeated calls within 200 ms run it once.
     */
    fun postDelayedOnce(runnable: Runnable) {
        getHandler().removeCallbacks(runnable)
        getHandler().postDelayed(runnable, 200L)
    }

    /**
     * For a book outside the sandbox, Util.toastSdcard reports a full card; the reader then
     * finishes and true is returned. Sandbox books skip the check.
     */
    fun checkSdcardFull(): Boolean {
        var sdcardFull = false
        val isInternalBook = if (mBook != null) PATH.isSandBox(mBook!!.getBookItem().mFile) else false
        if (!isInternalBook && Util.toastSdcard()) {
            sdcardFull = true
            finish()
        }
        return sdcardFull
    }

    /**
     * Copies the cached auto-order flag into the book item as 1 or 0 and saves the book only when
     * the value changed.
     */
    fun syncAutoOrder() {
        val book: Book? = mBook
        if (book != null) {
            val chapter = book.getBookItem()
            if (chapter != null) {
                if (ReadStateCache.getInstance().hasFlag(chapter.mBookID)) {
                    val autoOrder = if (ReadStateCache.getInstance().getFlag(chapter.mBookID)) 1 else 0
                    if (autoOrder != chapter.mAutoOrder) {
                        chapter.mAutoOrder = autoOrder
                        book.save(0f, 0f)
                    }
                }
            }
        }
    }

    fun isAdDisabled(): Boolean {
        return (!RecommendManager.getInstance().isEnabled())
    }

    /**
     * Books of type 24. Catalog status, fee pages, download checks, buy URLs and open-error
     * reports branch on it.
     */
    override fun isSpecialBook(): Boolean {
        val book = mBook
        var isSpecialBook = false
        if (book != null) {
            if (book.getBookItem() != null) {
                if (book.getBookItem().mType == 24) {
                    isSpecialBook = true
                }
            }
        }
        return isSpecialBook
    }

    /**
     * onLoadPageAdItem also uses this to decide whether the page-end item is made.
     */
    fun canAutoScroll(): Boolean {
        var canAutoScroll = false
        if (!layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0 && !FreeControl.getInstance().isCurrentLiteMode) {
            canAutoScroll = true
        }
        return canAutoScroll
    }

    /**
     * Free mode gives the free video type and an online book the video type. For an offline book,
     * id "0" gives the local type and any other id the video type; e.g. offline id "7" gives
     * "VIDEO_CHAPTEREND".
     */
    fun getChapterEndAdType(): String {
        val currentFreeMode = FreeControl.getInstance().isCurrentFreeMode
        var adType = "VIDEO_CHAPTEREND"
        if (currentFreeMode) {
            adType = "VIDEO_CHAPTEREND_FREE"
        } else if (!isOnlineBook()) {
            if (!getBookIdString().isBlank()) {
                if ("0" == getBookIdString()) {
                    adType = "LOCALBOOK_CHAPTEREND"
                }
            } else {
                adType = ""
            }
        }
        return adType
    }

    /**
     * True when there is no book or item, when the book is completed, when its over status is 1,
     * or when its id is 0. exitReader uses it for the similar-book and over-status result extras.
     */
    override fun isNewBook(): Boolean {
        return !(mBook != null && mBook!!.getBookItem() != null && !mBook!!.isCompleted() && mBook!!.getBookItem().mBookOverStatus != 1 && (mBook!!.getBookItem().mBookID != 0))
    }

    fun isLastCatalog(): Boolean {
        return layoutCore.catalogIndexCur >= layoutCore.catalogCount - 1
    }

    // The book file's download (the menu head's download item).
    val downloadHelper: download.DownloadManager
        get() = download.DownloadManager.getInstance()

    // The book's chapter limit (the core's chapter count); none before the core is attached.
    val chapterLimit: Int
        get() = getBookInfo()?.getChapterLimit() ?: Int.MAX_VALUE

    /**
     * Without a book chapterLimit is Int.MAX_VALUE, so the answer is true. Needs the core.
     */
    fun isCatalogWithinLimit(): Boolean {
        return layoutCore.catalogCount <= chapterLimit
    }

    /**
     * The id string is "0" both for a local book and when no book is set.
     */
    override fun isLocalBook(): Boolean {
        return "0" == getBookIdString()
    }

    fun refreshEyeProtect() {
        val menuWindows: AbsWindow? = mControl.getMenuWindows()
        if (menuWindows != null && menuWindows is ReadMenu_Bar) {
            menuWindows.refreshEyeProtectImage()
        }
    }

    fun appendReadChapter(chapterIndex: Int) {
        readDuration?.appendChapter(chapterIndex.toString())
    }

    /**
     * Dismisses the read menu when shown and always closes the navigation bar.
     */
    fun closeMenu() {
        if (mControl.isShowing(WindowControl.ID_MENU)) {
            mControl.dissmiss(WindowControl.ID_MENU)
        }
        SystemBarUtil.closeNavigationBar(activity)
    }

    /**
     * E.g. 3 and 7 give "3#7".
     */
    fun buildPositionKey(first: Int, second: Int): String {
        return "$first#$second"
    }

    /**
     * Registered in onCreateView and again on a resume after a pause, since onPause unregisters
     * it.
     */
    fun registerAdReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.torbedor.iReader.free.FreeAdBroadCast")
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction("action_no_ad_gift")
        PluginRely.registerReceiverLocalBroadCast(networkReceiver, filter)
    }

    fun registerOffPageReceiver() {
        val filter = IntentFilter()
        filter.addAction("read_off_page_back_book_shelf")
        PluginRely.registerReceiverLocalBroadCast(bookEndReceiver, filter)
    }

    /**
     * The annotation policy decides for this file and core; isAdBlocked is its negation and
     * canShowChapterAd refuses when it is false.
     */
    fun canShowAnnotation(): Boolean {
        return AnnotationPolicy.getInstance().canShow(getBookFilePath(), layoutCore)
    }

    /**
     * Same as ExitOnCancelListener: result 2, then the activity finishes.
     */
    inner class CancelCallback : APP.DialogCancelListener {
        override fun onCancel(payload: Any?) {
            finishWithCode(2)
            activity!!.finish()
        }
    }

    /**
     * Shown at most once per fragment (autoRefresh), only when the "chapter_content_delete_dialog"
     * preference for this book is true, the host is an ActivityBase and the book is an unfinished
     * BookReadModelExt. Confirm finishes the reader, deletes the files in the book's serialized
     * EPUB directory and removes the preference; cancel removes it only when the check box is
     * ticked.
     */
    fun showDeleteChapterDialog() {
        if (autoRefresh) return
        if (!PreferenceManager2.getInstance().getBoolean("chapter_content_delete_dialog" + getBookNumber(), false)) {
            return
        }

        if ((activity != null) && (activity is ActivityBase)) {
            val info = mBook
            if (info is BookReadModelExt && !info.isCompleted()) {
                autoRefresh = true
                val controller = (activity as ActivityBase).getAlertDialogController()
                val root = View.inflate(activity, R.layout.delete_content_check, null) as ViewGroup
                Util.applyAlertDialogCenterMargin(root)
                (root.findViewById<View>(R.id.delete_content_show) as TextView).setText(R.string.read_chap_error_delete_content)
                val checkBox = root.findViewById<View>(R.id.delete_source_checkbox) as CheckBox
                // Clicking the box itself reports "unshow" when it ends up ticked; clicking its
                // container reports it when about to tick, then flips the box.
                checkBox.setOnClickListener { onUnshowCheckClick(checkBox, this, it) }
                root.findViewById<View>(R.id.checkbox_container)!!.setOnClickListener { onToggleCheckClick(checkBox, this, it) }
                controller.setListenerResult(object : IDefaultFooterListener {
                    override fun onEvent(event: Int, obj: Any?) {
                        if (event == APP.EVENT_CANCEL) {
                            return
                        }
                        if (event == APP.EVENT_BUTTON_RIGHT) {
                            finish()
                            val fDir = File(PATH.getSerializedEpubBookDir(getBookNumber()))
                            if (fDir.isDirectory()) {
                                for (file in fDir.listFiles(object : FileFilter {
                                    override fun accept(pathname: File): Boolean {
                                        return pathname.isFile
                                    }
                                })) {
                                    file.delete()
                                    if (fDir.isFile() && fDir.exists()) {
                                        fDir.delete()
                                    }
                                }
                            }
                            PreferenceManager2.getInstance().remove("chapter_content_delete_dialog" + getBookNumber())
                            reportReadEvent("confirm")
                        } else {
                            if (checkBox.isChecked()) {
                                PreferenceManager2.getInstance().remove("chapter_content_delete_dialog" + getBookNumber())
                            }
                            reportReadEvent("cancel")
                        }
                    }
                })
                controller.showDialogSingle(activity, root, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel), "", APP.getString(R.string.btn_ok), false, true)
            }
        }
    }

    /**
     * Number of positions recordTrack has taken, capped at 3.
     */
    @JvmField var trackCount = 0
    @JvmField var bookReady = false
    @JvmField var guideShown2 = false
    @JvmField var pendingLoad = false
    @JvmField var menuShowing = false
    @JvmField var isStatusBarHidden = false
    @JvmField var readHelper: ReadHelper? = null
    @JvmField var isPageTurning = false
    @JvmField var isAdLoaded = false
    @JvmField var isLayoutPending = false
    @JvmField var isTtsRunning = false
    @JvmField var pendingRecheck = false
    @JvmField var isFullscreen = false
    @JvmField var isSwitchingBook = false
    /**
     * Runnable removeReadyRunnable cancels; it must be the same instance that was posted.
     */
    @JvmField var readyRunnable: ReadyRunnable? = null
    @JvmField var pauseFlag = false
    @JvmField var startTime = 0L
    @JvmField var browserActivity: Activity_BookBrowser_TXT? = null
    /**
     * Copies made with MotionEvent.obtain when the core accepts a two-finger press; both get the
     * pointer-down action.
     */
    @JvmField var downEvent: MotionEvent? = null
    @JvmField var upEvent: MotionEvent? = null
    @JvmField var readingStarted = false
    @JvmField var receiverBroadcast: BroadcastReceiver? = null
    /**
     * Code and message of the last open failure, set by failWithDetail and showOpenError(code) and
     * read by showOpenError(message).
     */
    @JvmField val bookInfoHolder = OpenResult()
    @JvmField var isFirstLoad = true
    /**
     * Uptime in ms when onBookReady ran.
     */
    @JvmField var savedTimestamp: Long = 0L
    @JvmField var readSource: String = ""
    @JvmField var lastPosition: Int = 0

    /**
     * Posted to the handler to set the long-press flag. removeReadyRunnable cancels by instance, so
     * the same object must be kept in readyRunnable.
     */
    inner class ReadyRunnable : Runnable {
        override fun run() {
            this@BookBrowserFragment.setLongPressed(true)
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

    /**
     * Free mode with ads, and either a non-VIP book or a VIP book whose parsed file ChapterCheck
     * supports.
     */
    fun isFreeAdMode(): Boolean {
        return FreeControl.getInstance().isFreeModeAndShowAd() && (!vipBook || ChapterCheck.isSupported(BookUtil.parseBook(getBookFilePath())))
    }

    /**
     * Only the instance held in readyRunnable is removed; nothing happens without a handler or
     * runnable.
     */
    fun removeReadyRunnable() {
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

    /**
     * Nothing happens when there is no presenter.
     */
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
        // Paths appear only in the "before" text; e.g. the before form starts "Rename Before,
        // fileZero=/a, isHidden=false, exists=true", while the after form starts "Rename After,
        // fileZero=, isHidden=".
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
        return FeatureSwitch.isEnabled() && !APP.isInMultiWindowMode && ReadMode.getMode() == 2 && BookShelfFragment.shelfModeEnabled
    }

    /**
     * Reports an ad show event on the reading page with the book name and id and the ad id;
     * nothing without a book item.
     */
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

    /**
     * The entrance is visible (0) when the current page accepts ideas, else invisible (4). For a
     * store book it checks again on the frame's next post and shows the "guide_idea_menu_bottom"
     * guide when GuideUtil says it is due.
     */
    fun updateIdeaEntrance(win: ReadMenu_Bar) {
        val curtPageSupportWriteIdea = this.getLayoutCore().isCurtPageSupportWriteIdea
        win.setIdeaEntranceVisibility(if (curtPageSupportWriteIdea) 0 else 4)
        if (curtPageSupportWriteIdea && this.mBook != null && this.mBook!!.bookItem != null && this.mBook!!.bookItem.mBookID > 0) {
            this.frameLayout!!.post(object : Runnable {
                override fun run() {
                    val availableFlag = this@BookBrowserFragment.getLayoutCore().isCurtPageSupportWriteIdea
                    if (!availableFlag) {
                        return
                    }
                    val needShowGuide = GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)
                    if (!needShowGuide) {
                        return
                    }
                    if (this@BookBrowserFragment.guideUI == null) {
                        this@BookBrowserFragment.setGuideUI(GuideUI())
                    }
                    this@BookBrowserFragment.guideUI!!.postShow(this@BookBrowserFragment.activity, this@BookBrowserFragment.getFrameLayout(), "guide_idea_menu_bottom")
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

    /**
     * 0 when the platform's status_bar_height dimen is missing.
     */
    fun getStatusBarHeight(context: Context): Int {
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

    fun getLinkHandler(): ReadLinkHandler? {
        return this.linkHandler
    }

    fun getBottomBar(): LinearLayout? {
        return this.bottomBar
    }

    /**
     * Every direct use of mCore depends on this; it is false until initBookView runs
     * setLayoutCore.
     */
    override fun isLayoutCoreReady(): Boolean {
        return this::mCore.isInitialized
    }

    /**
     * Refuses, in this order: another chapter unless isAdShown2, ads disabled, the ad policy
     * blocking, a fixed layout, an unloaded chapter, a VIP book, audio playing in the foreground,
     * and scroll effect 3. The BookReadModelExt cast throws for other book kinds.
     */
    fun canShowChapterAd(chapter: Int): Boolean {
        if (!isAdShown2 && this.mBook!!.getCurChapterIndex() != chapter) {
            return false
        }
        if (adDisabled) {
            return false
        }
        if (isAdBlocked()) {
            return false
        }
        if (this.mBook!!.isLayoutFixed()) {
            return false
        }
        if (!(this.mBook as BookReadModelExt).isChapterLoaded(chapter)) {
            return false
        }
        if (vipBook) {
            return false
        }
        if (PlayerState.getInstance().isPlaying() && PlayerState.getInstance().isForeground()) {
            return false
        }
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
    }

    /**
     * Only in free-ad mode for non-VIP books: reloads the patch items while attached when the
     * tracker asks for it.
     */
    fun checkAdReload() {
        if (isFreeAdMode() && !vipBook) {
            val helper = this.adLayoutTracker
            if (helper != null && helper.needReload()) {
                reloadPatchItemIfActive(this)
            }
        }
    }

    fun setInitDone(initDone: Boolean) {
        this.initDone = initDone
    }

    fun setLastPosition(lastPosition: Int) {
        this.lastPosition = lastPosition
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

    override fun isGuideShowing(): Boolean {
        return this.guideUI != null && this.guideUI!!.isShowing
    }

    /**
     * Acts only with a window showing: windows are reset for the mode, and when the system bar is
     * normally hidden it is shown, the menu padded by the menu head height outside multi-window or
     * by the status bar inside it.
     */
    fun refreshForMultiWindow() {
        if (this.mControl != null && this.mControl.hasShowWindow()) {
            this.mControl.resetByMultiWindow(APP.isInMultiWindowMode)
            this.mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode)
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && this.getReadMenuBar() != null) {
                SystemBarUtil.setSystemBarEnabled(this.systemBarTintManager, true)
                this.browserActivity!!.showSystemStatusBar()
                if (!APP.isInMultiWindowMode) {
                    this.getReadMenuBar()!!.setBarPadding(IMenu.MENU_HEAD_HEI)
                } else {
                    this.updateMenuBarPadding(this.getReadMenuBar())
                }
            }
        }
    }

    fun setMenuShowing(menuShowing: Boolean) {
        this.menuShowing = menuShowing
    }

    fun setBookInfo(value: Book?) {
        this.book = value
    }

    // Records at most three distinct positions while a book key is set.
    fun recordTrack(page: Int, y: Int) {
        // The same (page, y) twice in a row counts once; e.g. (1,10), (1,10), (2,5), (3,0), (4,0)
        // records three positions and ignores the last.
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

    /**
     * The first configured layout whose file equals file, or null.
     */
    fun findLayout(file: String): CustomStyleSummary? {
        for ((_, value) in ConfigMgr.getInstance().getLayouts()) {
            if (file != value.file) continue
            return value
        }

        return null
    }

    fun isBookReady(): Boolean {
        return this.bookReady
    }

    /**
     * Clears the saved chapter and page indexes and sets the book's position to the start.
     */
    fun resetBookPosition() {
        if (this.mBook != null) {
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

    /**
     * When ChapterCheck needs the current chapter checked, the action waits in runAfterCheck;
     * otherwise it runs now. Either way checkTokenLoadState runs after 1 s and runs a waiting
     * action only if the token has stopped being expired.
     */
    fun checkBeforeRun(action: Runnable?) {
        if (ChapterCheck.getInstance().needCheck(this.getBookIdString(), this.mBook!!.getChapterId(this.getLayoutCore().getChapIndexCur()), this.getBookFilePath(), this.getLayoutCore())) {
            this.runAfterCheck(action)
        } else if (action != null) {
            action.run()
        }
        this.handler.postDelayed({
            checkTokenLoadState()
        }, 1000L)
    }

    fun getCoverView(): ReadProgress? {
        return this.coverView
    }

    fun getLastMotionEvent(): MotionEvent? {
        return this.lastMotionEvent
    }

    fun getPageViews(): ArrayList<View> {
        return this.mPresenter.getAdViewList()
    }

    /**
     * -1 is the core's token time for a chapter that never expires.
     */
    fun currentChapterHasNoExpiry(): Boolean {
        return this.isLayoutCoreReady() && this.getLayoutCore().getTokenExpireTime(this.getLayoutCore().getChapIndexCur()) == -1L
    }

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /**
     * Fails with no message; see failWithDetail.
     */
    fun failWithCode(code: Int) {
        this.failWithMessage(code, null)
    }

    fun isBookEnd2(): Boolean {
        return this.isBookEnd2
    }

    override fun isBookEnd(): Boolean = isBookEnd2

    fun getNavigationCallback(): JNINavigationCallback? {
        return this.navigationCallback
    }

    fun isDrawing(): Boolean {
        return this.isDrawing
    }

    fun chapterHasNoExpiry(chapter: Int): Boolean {
        return this.isLayoutCoreReady() && this.getLayoutCore().getTokenExpireTime(chapter) == -1L
    }

    fun setFootnoteVisible(showFootnote: Boolean) {
        this.footnoteVisible = showFootnote
    }

    fun failWithMessage(code: Int, message: String?) {
        this.failWithDetail(code, message, "")
    }

    /**
     * Runs on touch up or cancel: a layout flagged by isLayoutPending is requested at the front of
     * the handler's queue, and the flag is cleared first so it runs once.
     */
    fun runPendingLayout() {
        if (this.isLayoutPending) {
            this.isLayoutPending = false
            this.handler?.postAtFrontOfQueue { requestBookViewLayout() }
        }
    }

    fun isSwitchingBook(): Boolean {
        return this.isSwitchingBook
    }

    fun isFullscreen(): Boolean {
        return this.isFullscreen
    }

    /**
     * The view's translation on x or on y; ReaderGestureDetector adds it to touch positions. The
     * view must not be null.
     */
    @TargetApi(11)
    fun getTranslation(view: View?, isX: Boolean): Float {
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

    /**
     * Sets result code 4, or 0 once onPause has set hasBookmark, with the code and message in the
     * result; stores them in bookInfoHolder, marks the open error, then shows it and finishes.
     * E.g. failWithCode(4) shows the not-supported text.
     */
    fun failWithDetail(code: Int, message: String?, detailMsg: String) {
        val resultCode = if (this.hasBookmark) 0 else 4

        val resultIntent = Intent()
        resultIntent.putExtra("OpenFailCode", code)
        resultIntent.putExtra("OpenFailMessage", message)

        this.setResult(resultCode, resultIntent)
        this.bookInfoHolder.code = code
        this.bookInfoHolder.message = message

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
        return this.mControl != null && this.mControl.isShowing(WindowControl.ID_MENU)
    }

    /**
     * In free-ad mode the screen item always shows the horizontal text with a disabled icon and
     * counts as portrait; otherwise the text follows the activity's orientation.
     */
    fun updateScreenMenu(win: WindowReadFlipMode) {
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

    /**
     * With no menu showing: in auto-scroll mode only the float message is cleared; otherwise the
     * menu is enabled and the top info float is checked when that bar is on and no window is open.
     */
    fun onReadAreaTapped() {
        if (this.mControl == null || !this.mControl.hasShowMenu()) {
            LOG.D("huangyuan", "mControl not  hasShowMenu...")
            if (ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll) {
                this.mPresenter!!.clearFloatMessage()
                return
            }

            this.mPresenter!!.setMenuEnabled(true)

            if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar && this.isNoWindowShowing()) {
                LOG.D("huangyuan", "checkFloatMessage ...")
                this.mPresenter!!.prepareFloatMessage()
                this.mPresenter!!.checkFloatMessage(this.getBookIdString(), this.getBookName())
            } else {
                this.mPresenter!!.clearFloatMessage()
            }
        }
    }

    fun getChapterEndRecommendView(): ChapterEndRecommendView? {
        return this.chapterEndRecommendView
    }

    fun getSavedTimestamp(): Long {
        return this.savedTimestamp
    }

    /**
     * Unlike scheduleRefresh it does not coalesce; each call posts its own refresh.
     */
    fun postDelayedRefresh() {
        this.handler.postDelayed({
            refreshPageTheme()
        }, 250L)
    }

    fun setBookOpened(bookOpened: Boolean) {
        this.bookOpened = bookOpened
    }

    fun setBookType(bookType: Boolean) {
        this.bookType = bookType
    }

    /**
     * Keeps mPresenter in step with the base class's presenter.
     */
    override fun setPresenter(browserPresenter: BookBrowserPresenter) {
        super.setPresenter(browserPresenter)
        setPresenter2(browserPresenter)
    }


    /**
     * checkCloudProgress shows nothing while this is set.
     */
    private var waitingResult: Boolean = false

    private var autoFlip: Boolean = false

    /**
     * ignoreTouch and ignoreKey return it, so input is swallowed while it is set.
     */
    private var touchDisabled: Boolean = false

    private var hasPendingAction: Boolean = false

    /**
     * Skipped while reading is blocked or without a presenter; otherwise book relations are reset
     * and the pendants and read tasks for the id are loaded.
     */
    fun loadBook(bookId: String) {
        if (ConfigCenter.getInstance().isReadBlocked()) {
            return
        }
        if (mPresenter == null) {
            return
        }
        bookPresenter.resetBookRelation()
        mPresenter.loadPendants(bookId)
        mPresenter.loadReadTasks(bookId)
    }

    fun getChapterFooterView(): ChapterFooterView? {
        return chapterFooterView
    }

    /**
     * Footer manager for the current TextBook; getFooterAdManager replaces it when the book
     * changes.
     */
    private var chapterFooterAdManager: ChapterFooterAdManager? = null

    /** The chapter-end footers of the open text book, made for it when first asked. */
    override fun getFooterAdManager(): ChapterFooterAdManager? {
        val book = mBook
        if (book !is TextBook) {
            return null
        }
        // A different book object releases the old manager and binds a new one; the core is handed
        // over only when it exists.
        if (chapterFooterAdManager?.readContext !== book) {
            chapterFooterAdManager?.release()
            chapterFooterAdManager = ChapterFooterAdManager()
            chapterFooterAdManager!!.bind(this, book)
            if (isLayoutCoreReady()) {
                chapterFooterAdManager!!.setLayoutCore(mCore)
            }
        }
        return chapterFooterAdManager
    }

    override fun isDownloading(): Boolean {
        return isAutoScrolling
    }

    fun setOpenTrackedFlag(z: Boolean) {
        openTracked = z
    }

    fun setBookSaved(z: Boolean) {
        bookOpen = z
    }

    fun setAdLayoutTracker(noteManager: NoteManager?) {
        adLayoutTracker = noteManager
    }

    /**
     * Without a book, keys go straight to the base class.
     */
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        if (getBookInfo() == null) {
            return super.dispatchKeyEvent(keyEvent)
        }
        // Any key press keeps the screen awake. browserActivity must be
        // set by this point or the !! throws.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            this.browserActivity!!.restScreenOn()
        }
        // Back key pressed down
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            isBackPressed = true
            // In immersive mode, back with the menu's bottom layout visible closes the menu,
            // finishes 100 ms later and consumes the key.
            if (this.mControl != null && this.mControl.isShowing(WindowControl.ID_MENU) && isImmersive()) {
                val abstractWindow: AbsWindow? = this.mControl.getWindow(WindowControl.ID_MENU)
                if ((abstractWindow as WindowReadMenu).isBottomLayoutVisible()) {
                    this.mControl.dissmiss(WindowControl.ID_MENU)
                    getHandler().postDelayed({ finish() }, 100L)
                    return true
                }
            }
        }
        // While a guide shows, back dismisses it and every other key is swallowed.
        val guideUI2: GuideUI? = guideUI
        if (guideUI2 != null && guideUI2.isShowing()) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                guideUI!!.dismiss()
                return true
            }
            val guideUI4: GuideUI? = guideUI
            if (guideUI4 != null && guideUI4.isShowing()) {
                return true
            }
        }
        // Otherwise the window control gets the key before the base class.
        if (this.mControl != null && this.mControl.dispathKey(keyEvent)) {
            return true
        }
        return super.dispatchKeyEvent(keyEvent)
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.getAction()) {
            // Down stores the start point, y in downY and x in downX, as the origin for
            // the slop check on move. It also resets the move and ready flags and arms the
            // long-press check.
            MotionEvent.ACTION_DOWN -> {
                isTouchDown = true
                downY = motionEvent.getY()
                downX = motionEvent.getX()
                browserActivity!!.restScreenOn()
                isDragging = false
                isLongPressed = false
                postLongPressCheck()
            }
            MotionEvent.ACTION_UP -> {
                isTouchDown = false
                runPendingLayout()
                cancelDelayedRefresh()
            }
            MotionEvent.ACTION_MOVE -> {
                val x: Float = motionEvent.getX() - downX
                val y: Float = motionEvent.getY() - downY
                // The distance from the down point; e.g. a move of 3 and 4 px is 5 px and counts
                // as a drag only when touchSlop is below 5.
                if (Math.sqrt((x * x + y * y).toDouble()) > touchSlop) {
                    cancelDelayedRefresh()
                    isDragging = true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                isTouchDown = false
                runPendingLayout()
                cancelDelayedRefresh()
            }
        }
        // On up, a pending message 8000 is removed and the browser refreshed now instead.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && handler != null && handler.hasMessages(8000)) {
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

    val reloadRunnable: LongPressRunnable?
        get() = longPressRunnable

    val isSwitchingChapter: Boolean
        get() = hasNoteRecord

    /**
     * Asks AdUtil whether the TTS reward video must show for the current chapter, given the token
     * expiry and whether ads may show; the answer returns through onTtsRewardCheck.
     */
    fun checkTtsRewardAd(runnable: Runnable?) {
        val book: Book = getBookInfo()!!
        val chapterPosition: Int = book.getChapterId(getLayoutCore().getChapIndexCur())
        val tokenExpired: Boolean = isChapterTokenExpired(chapterPosition)
        val adAllowed: Boolean = canShowAnnotation()
        AdUtil.judgeTtsRewardShow(
            getBookPath(),
            isSinglePageMode(),
            chapterPosition,
            tokenExpired,
            adAllowed
        ) { bundle, args -> onTtsRewardCheck(runnable, bundle, args) }
    }

    fun setHighlightRect(rectF: RectF?) {
        activeAdImageRect = rectF
    }

    fun setLongPressed(longPressed: Boolean) {
        isLongPressed = longPressed
    }

    fun setDeferredTaskFlag(z: Boolean) {
        hasDeferredTask = z
    }

    fun isAdVisible(): Boolean {
        return isAdShown2
    }

    fun getLastPageIndex(): Int {
        return chapterIndex3
    }

    override fun setPresenter2(presenter: BookBrowserPresenter) {
        mPresenter = presenter
    }

    fun setTouchDisabled(disabled: Boolean) {
        touchDisabled = disabled
    }

    fun setAutoFlip(enabled: Boolean) {
        autoFlip = enabled
    }

    // Leaves the reader, first offering the exit dialog or removing a book that was only opened for a preview.
    override fun finish() {
        // Without a book the activity just finishes.
        if (getBookInfo() == null && getActivity() != null) {
            getActivity()!!.finish()
            return
        }
        try {
            // While the core exists but the book has not opened and no ad has loaded, finish does
            // nothing.
            if (isReadyToRead() && !getLayoutCore().isBookOpened() && !adLoaded) {
                return
            }
            // A pay-close confirm or the download confirm stops the exit here; the dialog then
            // decides.
            if (mPresenter.showPayCloseConfirm(false, true, "", "", "")) {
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
            // A book opened with KEY_BOOK_OPEN that has content is a preview. When no other part
            // uses its file, a matching database row is deleted, or with no row the exit confirm
            // is offered unless suppressed.
            val deleteOnExit: Boolean = bookOpen && getBookInfo() != null && getBookInfo()!!.hasBookContent()
            val booKfile: BookItem? = if (getBookInfo() == null) null else getBookInfo()!!.getBookItem()
            val str: String = if (booKfile == null) hashCode().toString() else booKfile.mFile
            val isFileInUse: Boolean = BookFileManager.getInstance().isFileInUse(str)
            if (deleteOnExit && !mPresenter.isCloseRequested()) {
                // An active read session is only deactivated and the exit continues.
                if (ReadSessionManager.getInstance().isActive()) {
                    ReadSessionManager.getInstance().setActive(false)
                } else if (!isFileInUse) {
                    var queryBookIDWithoutPath: BookItem? = null
                    if (booKfile != null) {
                        queryBookIDWithoutPath = DBAdapter.getInstance().queryBookIDWithoutPath(booKfile.mBookID, booKfile.mFile)
                    }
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
            BookBrowserPresenter.readOrders.clear()
            // A busy presenter, or a book key with navigateTarget below 3, exits at once, saving
            // progress for a KEY_BOOK_OPEN book; otherwise the presenter closes the book.
            if (bookPresenter.isPresenterBusy() || !TextUtils.isEmpty(bookKey) && navigateTarget < 3) {
                if (bookOpen) {
                    bookPresenter.saveProgress()
                }
                exitReader()
                return
            }
            bookPresenter.closeBook()
        } catch (e: Exception) {
            LOG.E("TouFang.Manager", "exception " + e.message + ", " + e.cause)
            APP.clearBookStatus()
            getActivity()!!.finish()
        }
    }

    override fun getLastChapterIndex2(): Int {
        return lastChapterIndex
    }

    fun getPageFlipHelper(): BookReadInfo {
        return bookStateHolder
    }

    /**
     * True in free-ad mode or for a free-channel book; fee pages and the patch reload on resume
     * are skipped then.
     */
    fun isReadingOrTtsNow(): Boolean {
        return shouldShowFreeAd || isFreeChannelBook()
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

    /**
     * Click event on the reading page with the given result type; nothing without a book item.
     */
    fun reportReadEvent(resType: String) {
        if (getBookInfo() != null && getBookInfo()!!.getBookItem() != null) {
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
            // Checks that return before cloudProgressChecked is set leave the check open for a
            // later call.
            if (cloudProgressChecked) {
                return
            }
            if (isSpecialBook() && !isLoading) {
                return
            }
            cloudProgressChecked = true
            val layoutCore: LayoutCore = getLayoutCore()
            // A temporary-chapter position is never offered.
            if (layoutCore.isTempChapterPosition(coverView!!.position)) {
                return
            }
            if (!StringUtil.isEmpty(coverView!!.position) && !StringUtil.isEmpty(getLayoutCore().getPosition())) {
                val layoutCore2: LayoutCore = getLayoutCore()
                if (layoutCore2.isPositionInCurPage(coverView!!.position)) {
                    return
                }
                val position: String = getLayoutCore().getPosition()
                // Returns when comparePosition(current, cloud) is 0 or more, so only a cloud
                // position the core ranks after the current one is offered.
                if (core.comparePosition(position, coverView!!.position) >= 0) {
                    return
                }
                // The prompt is shown only when the book is not being listened to and the
                // fragment is not finishing. It is also skipped while another window is open or a
                // result is awaited.
                if (!BookFileUtils.isTtsBook(getBookFilePath()) && !isFinishing()) {
                    val windowControl: WindowControl? = this.mControl
                    if (windowControl != null && windowControl.hasShowWindow() || coverView == null) {
                        return
                    }
                    if (waitingResult) {
                        return
                    }
                    // The message gives the date (today, or yyyy-MM-dd), the time, the device and
                    // the chapter; the night string is used in night mode.
                    val format: String = getString(
                        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
                            R.string.cloud_load_book_sys_night
                        else
                            R.string.cloud_load_book_sys
                    )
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
                    val result: String = String.format(
                        format,
                        date,
                        Util.getHH_mm(coverView!!.lastUpdateDate),
                        if (StringUtil.isEmpty(coverView!!.deviceName)) getString(R.string.device_none) else coverView!!.deviceName,
                        chapterNameByPosition
                    )
                    val fromHtml: Spanned = Html.fromHtml(result)
                    this.browserActivity!!.getAlertDialogController().setListenerResult(object : IDefaultFooterListener {
                        // Cancel does nothing and left only reports. Right jumps to the cloud
                        // position; after it, and after any other event, the browser refreshes,
                        // the dialog window closes and coverView is dropped so the prompt does not
                        // return.
                        override fun onEvent(i: Int, obj: Any?) {
                            if (i == APP.EVENT_CANCEL) {
                                return
                            }
                            if (i == APP.EVENT_BUTTON_LEFT) {
                                ActionTracker.reportClick(this@BookBrowserFragment.getBookPath(), "\u53d6\u6d88")
                                return
                            }
                            if (i == APP.EVENT_BUTTON_RIGHT && this@BookBrowserFragment.isReadyToRead()
                                && this@BookBrowserFragment.coverView != null) {
                                val core1: LayoutCore = this@BookBrowserFragment.getLayoutCore()
                                core1.onGotoPosition(this@BookBrowserFragment.coverView!!.position)
                                this@BookBrowserFragment.getBrowserPresenter().refreshMenu()
                                ActionTracker.reportClick(this@BookBrowserFragment.getBookPath(), "\u8df3\u8f6c")
                            }
                            this@BookBrowserFragment.getBrowserPresenter().refreshBrowser(true, true)
                            if (mControl != null) {
                                this@BookBrowserFragment.mControl.dissmiss(900000003)
                            }
                            this@BookBrowserFragment.coverView = null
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

    fun setFirstOpen(z: Boolean) {
        autoPageTurn = z
    }

    /**
     * Light status-bar mode is turned off for the yejian7 theme or when the system bar shows, and
     * on otherwise.
     */
    fun updateStatusBarMode() {
        if ("theme_bg_yejian7".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme) || ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getCoverFragmentManager().setStatusLightMode(this, false)
        } else {
            getCoverFragmentManager().setStatusLightMode(this, true)
        }
    }

    /**
     * The presenter sees each message first; the base class handles only those it refuses.
     */
    override fun handleMessage(message: Message): Boolean {
        return mPresenter.handleMessage(message) || super.handleMessage(message)
    }

    fun closeNavigationBarIfNeeded() {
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

    /**
     * Skipped while a menu shows. A hidden system bar sets the fullscreen flag and makes a tint
     * manager; a shown one sets force-not-fullscreen instead.
     */
    fun updateSystemBar() {
        if (this.mControl.hasShowMenu()) {
            return
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getActivity()!!.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            getActivity()!!.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            systemBarTintManager = SystemBarUtil.getReadColorSystemBar(getActivity())
            return
        }
        getActivity()!!.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        getActivity()!!.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        SystemBarUtil.setSystemBarNoFull(getActivity())
    }

    fun setCoverShown(z: Boolean) {
        dirty = z
    }
    /**
     * Set from the "url" of the link listener's JSON.
     */
    @JvmField var mSourceUrl: String? = null
    @JvmField var mRadPoint: RectF? = null
    /**
     * Footer view reused by obtainChapterFooter while it is detached and for the same ad slot.
     */
    @JvmField var mChapterFooterView: ChapterFooterView? = null
    val mTxtPath: String? get() = bookPath
    @JvmField var mHasBookMark: Boolean = false
    @JvmField var mNightMode: Boolean = false
    @JvmField var isBookOpen: Boolean = false
    @JvmField var isDirty: Boolean = false
    @JvmField var mFontScale: Float = 0f
    @JvmField var isTorbedorBook: Boolean = false
    @JvmField var isAutoScroll: Boolean = false
    @JvmField var mHasOpenError: Boolean = false
    @JvmField var mHasReceiver: Boolean = false
    @JvmField var isUnderDraging: Boolean = false
    @JvmField var curChapterId: String? = null
    var themeWindow: CommonWindow?
        get() = commonWindow
        set(value) {
            commonWindow = value
        }
    @JvmField var statusFlag: Boolean = false
    @JvmField var lastWindowTouchEvent: MotionEvent? = null
    /**
     * getReadDuration returns this field, not readDuration.
     */
    @JvmField var purchaseDialogShowTime: ReadDuration? = null
    @JvmField val stateChangeListener: OnStateChangeListener = eventCallback

    /**
     * Tints the status bar with the theme background; when the system bar is normally hidden it is
     * shown, with tinting off only in multi-window mode with multi-window enabled.
     */
    fun refreshSystemBar() {
        val manager = systemBarTintManager
        if (manager != null) {
            manager.setStatusBarTintColor(ThemeColors.getBgColor())
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            val enabled = !APP.isInMultiWindowMode || !MultiWindowUtil.isMultiWindowEnabled()
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, enabled)
            activity!!.showSystemStatusBar()
        }
    }

    /**
     * Builds a type-3 overlay, loads url (which must not be null) in its web view, wires the
     * state, web and command listeners, adds it hidden over the activity content and registers it
     * as window 4. State 1 from the window makes it visible later.
     */
    fun showCommonWindow(url: String?) {
        themeWindow = CommonWindow(getActivity())
        themeWindow!!.setWindowType(3)
        themeWindow!!.setStateChangeListener(stateChangeListener)
        themeWindow!!.setOnCloseListener { closeCommonWindow() }

        webWindow = themeWindow!!.getWebView()
        webWindow?.setWebEventListener(webEventListener)
        webWindow?.loadUrl(url!!)
        CommonWindowManager.getInstance().setActionListener(commandListener)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        themeWindow!!.setVisibility(View.GONE)
        getActivity()!!.addContentView(themeWindow, lp)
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
        // Special books check the pack download under its purchased key, others the file download.
        // The left button cancels that download and exits; cancel keeps reading.
        val bookItem: BookItem? = getBookInfo()?.getBookItem()
        val recordKey: String = if (bookItem == null) hashCode().toString() else bookItem.mFile
        val bookId = ReadTimeRecorder.getPackDownloadPurchasedKey(if (bookItem == null) "0" else "" + bookItem.mBookID)
        val isDownloading = if (isSpecialBook()) {
            DownloadManager.getInstance().isDownloading(bookId)
        } else {
            BookFileManager.getInstance().isDownloading(recordKey)
        }
        if (isDownloading) {
            APP.showDialog(getString(R.string.exit_reading), APP.getString(R.string.chap_download_cache_tip),
                R.array.chap_cache_download, object : IDefaultFooterListener {
                    override fun onEvent(what: Int, msg: Any?) {
                        when (what) {
                            APP.EVENT_CANCEL -> {}
                            APP.EVENT_BUTTON_LEFT -> cancelDownloading(recordKey, bookId)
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

    override fun getScreenPadding(): IntArray {
        return paddingArray
    }

    fun setScrollEnabled(enable: Boolean) {
        isAnimating = enable
    }

    override fun getBookPathOverride(): String? {
        return mTxtPath
    }

    /**
     * Looks up the book view on every call but creates the core only once, with this fragment as
     * its event callback and token loader, its main view and the keyword setup. Font settings and
     * the size listener are applied on every call; rootLayout must be set by onCreateView first.
     */
    fun initBookView() {
        bookView = rootLayout!!.findViewById<View>(R.id.bookview) as BookView
        if (!isReadyToRead()) {
            setLayoutCore(LayoutCore(CurrentHandler()))
            getLayoutCore().setEventCallback(this)
            getLayoutCore().setTokenLoader(this)
            bookPresenter.initReadView()
            val mainView: MainView = getLayoutCore().createMainView(getContext())
            bookPresenter.attachMainView(mainView)
            bookView!!.addView(mainView)
            mPresenter.initLayoutCore()
            initChapterGraphKeyword()
            bookPresenter.hideHighlightMenu()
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

    /**
     * Keywords for a store book's chapter while chapter graphs are on; null for a local book (id
     * 0), a negative chapter or no book.
     */
    override fun loadChapterGraphKeyword(nChapterID: Int): List<String>? {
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
     * The token is returned synchronously. Any text collected in tempSb is handed on later through
     * the application's post, so the caller does not wait for sendSelectedText.
     */
    override fun loadToken(bookId: Int, chapterIndex: Int): ByteArray {
        // The token task appends any text it collects to tempSb.
        val tempSb = StringBuilder()
        val result: ByteArray = DrmTokenTask.getDrmToken(bookId, chapterIndex, tempSb)
        IreaderApplication.getInstance().post { sendSelectedText(tempSb) }
        return result
    }

    fun getDivideCallback(): JNIDividePageCallback? {
        return divideCallback
    }

    fun getBackgroundTheme(): WindowCustomBackgroundTheme? {
        return mPresenter.getBackgroundTheme()
    }

    /**
     * Registers once, while receiver is null, for time ticks, battery changes and the pay-close
     * broadcast; from API 33 it is registered not exported. A failure is logged and receiver stays
     * set.
     */
    fun registerTimeReceiver() {
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val action = intent?.action
                    if (Intent.ACTION_TIME_TICK == action) {
                        // The clock goes to the core once it exists, otherwise to the static UI
                        // value.
                        time.setToNow()
                        if (!isReadyToRead()) {
                            UICore.setInformationTimeStatic(time.format("%H:%M"))
                        } else {
                            getLayoutCore().setInformationTimeParam(time.format("%H:%M"))
                        }
                        val readViewHelper = mPresenter.getReadViewHelper()
                        readViewHelper?.onTimeChanged()
                    } else if (Intent.ACTION_BATTERY_CHANGED == action) {
                        // Battery level as a fraction of scale; e.g. level 45 of scale 100 gives
                        // 0.45.
                        val level = intent!!.getIntExtra("level", 0)
                        val scale = intent.getIntExtra("scale", 100)
                        if (!isReadyToRead()) {
                            UICore.setInformationPowerStatic(level.toFloat() / scale)
                        } else {
                            getLayoutCore().setInformationPowerParam(level.toFloat() / scale)
                        }
                    } else if ("showPayCloseDialog" == action) {
                        // The pay-close broadcast opens the presenter's close confirm with the
                        // order URL, picture URL and window id it carries.
                        val isBalanceEnough = intent!!.getBooleanExtra("isBalanceEnough", true)
                        val closeDialogOrderUrl = intent.getStringExtra("closeDialogOrderUrl")
                        val closeDialogPicUrl = intent.getStringExtra("closeDialogPicUrl")
                        val closeDialogWindowId = intent.getStringExtra("closeDialogWindowId")
                        mPresenter
                            .showPayCloseConfirm(true, isBalanceEnough, closeDialogOrderUrl, closeDialogPicUrl, closeDialogWindowId)
                    }
                }
            }
            val timeFilter = IntentFilter().apply {
                addAction(Intent.ACTION_TIME_TICK)
                addAction(Intent.ACTION_BATTERY_CHANGED)
                addAction("showPayCloseDialog")
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity()!!.registerReceiver(receiver, timeFilter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    getActivity()!!.registerReceiver(receiver, timeFilter)
                }
            } catch (e: Throwable) {
                LOG.e(e)
            }
        }
    }
    fun forwardTouchView(v: View?) {
        bookPresenter.forwardTouchView(v)
    }

    /**
     * Null once the fragment view is gone; otherwise the cached footer or a new one, bound to the
     * ad.
     */
    fun obtainChapterFooter(adInfo: ChapterAdService.ChapterAdInfo?, ad_index: Int): ChapterFooterView? {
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
    lateinit var mlFontFamilyName: String
    @JvmField var bookDrawing: Boolean = false
    @JvmField var mKeyListener: View.OnKeyListener? = null
    @JvmField var bookLoaded: Boolean = false
    @JvmField val bookState: BookReadInfo = BookReadInfo()
    @JvmField var paddingArray: IntArray = intArrayOf(0, 0, 0, 0)
    /**
     * Serial source made in onBookReady for store books outside lite mode; onDestroy releases it.
     */
    var mDetail: SerialBookSource? = null
    /**
     * Given to readDuration with the book path when the book opens.
     */
    var bookHash: String? = null
    var mAdHelper2 : ReadLinkHandler? = null

    var mGestureDetector: GestureDetector? = null
    var mLastEvent: MotionEvent? = null
    var registerReceiver1 = false
    /**
     * Holds the background word-count task onBookReady starts for a local book.
     */
    var mBookLayer: BookLayer<*, *, *>? = null
    var mBookOpened = false
    var mActivity : Activity_BookBrowser_TXT ?= null
    var isOpen = false
    var isFirstLayout = false
    var isNumCountLoaded = false
    var isPortraitMode = false
    @JvmField var isAdVisible = false

    /**
     * onBookReady reports the book details only once per fragment.
     */
    var hasReportedBookInfo = false
    val readInfo = BookReadInfo()
    var currentTag: String = ""
    /**
     * The 1-based chapter the book opened at; initChapterState copies it into lastChapterIndex.
     */
    var chapterNumber = -1
    @JvmField var pageIndex = 0
    var isFirstShow = true
    var insets: IntArray = intArrayOf(0, 0, 0, 0)
    val spacingPx = Util.dipToPixel2(6)
    /**
     * The companion's static flag at the time the fragment is made.
     */
    var initialFlag = getSavedFlag()

    /**
     * Runs once the core has tried to open the book. Every step below the isLocal check runs only
     * for a book the core opened; a failed open is reported and returns early.
     */
    fun onBookReady() {

        // mActivity!! needs onCreateView to have run.
        if (getBookInfo() != null) {
            mActivity!!.onBookLoaded()
        }
        // The coupon popup is shown only when both saved values are not "-1" and the saved
        // "actid-bid" equals this book's id.
        actionId = PluginRely.getSPString("actid", "-1")
        if (!actionId.equals("-1", ignoreCase = true)) {
            PluginRely.getSPString("actid-bid", "-1")
                ?.takeIf { it != "-1" }
                ?.takeIf { PluginRely.getSPString("actid-bid", "-1").equals(getBookIdString()) }
                ?.let { getBookInfo() }
                ?.let { b ->
                    val bfragment = BookBrowserFragment@this
                    // The coupon request runs 500 ms later on a new Handler.
                    Handler().postDelayed({
                        requestNewUserActivity(
                            b,
                            bfragment
                        )
                    }, 500)
                }
        }
        isLandscape2 = false
        registerReceiver1 = false
        savedTimestamp = SystemClock.uptimeMillis()

        // A special online book whose catalog may update takes the core's catalog completion and
        // the item's over status from isCompleted; other books set the core's status only when
        // already marked over.
        if (isSpecialBook()) {
            if (getBookInfo()!!.isOnline() && mPresenter.canUpdateCatalog()) {
                getLayoutCore()!!.setCatalogStatus((getBookInfo() as BookReadModelExt).isCompleted())
                if (getBookInfo()!!.bookItem != null) {
                    getBookInfo()!!.bookItem.mBookOverStatus = if ((getBookInfo() as BookReadModelExt).isCompleted()) 1 else 0
                }
            }
        } else {
            if (getBookInfo()!!.bookItem != null) {
                if (getBookInfo()!!.bookItem.mBookOverStatus == 1) {
                    getLayoutCore()!!.setCatalogStatus(true)
                }
            }
        }

        // A TextBook's controller is attached to this fragment.
        if (getBookInfo() is TextBook) {
            var book: TextBook =
                    (getBookInfo() as TextBook)
            if (book.getController() != null) {
                book.getController().attach(this@BookBrowserFragment, getBookInfo())
            }
        }

        getLayoutCore()!!.setAdItemCallback(bookPresenter.getAdItemCallback())

        bookPresenter.setPageAdTag(bookKey)

        if (bookPresenter.isAdLoaded()) {
            bookPresenter.getAdItemCallback().onManageDetailPage()
        }

        // A pending highlight start or jump position becomes the book's jump position; the jump
        // wins when both are set, as it is set last.
        if (BookOpener.needHighlight && !TextUtils.isEmpty(BookOpener.highlightStart)
                && !TextUtils.isEmpty(
                        BookOpener.highlightEnd
                )) {
            getBookInfo()!!.setJumpPosition(BookOpener.highlightStart)
        }
        if (BookOpener.needJump && !TextUtils.isEmpty(BookOpener.jumpPosition)) {
            getBookInfo()!!.setJumpPosition(BookOpener.jumpPosition)
        }

        var isLocal = getBookInfo()!!.hasBookContent()
        // The highlight and jump flags are cleared only for an opened book. A failed open leaves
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
        // From here on the core opened the book.
        if (!isLocal) {
            bookPresenter.onBookOpenFail()
            return
        }
        // The open time is reported once and then cleared.
        if (getBookInfo() != null && getBookInfo()!!.bookItem != null && ActionTracker.openTime >0L) {
            StatsReporter.reportOpenTime(getBookInfo()!!.bookItem.mBookID.toString(),getBookInfo()!!.bookItem.mType.toString(),System.currentTimeMillis() - ActionTracker.openTime,ActionTracker.source,false)
            ActionTracker.openTime =0L
        }
        chapterNumber = 1 + getLayoutCore()!!.getChapIndexCur()
        initChapterState()
        notifyPresenterReady()
        hasLayout = true
        TtsPluginManager.instance.setReading(true)
        if (bookView != null) {
            bookView!!.setOpened(true)
        }
        // readDuration was made in onCreateView; the !! needs that.
        readDuration!!.setBookId(getBookPath())
        readDuration!!.setBookHash(getBookPath(), bookHash)
        readDuration!!.appendChapter(getBookInfo()!!.getCurChapterIndex().toString())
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
        if (getBookInfo() != null && getBookInfo()!!.bookItem != null && getBookInfo()!!.bookItem.mNewChapCount > 0) {
            getLayoutCore()!!.setNetMaxChapterIndex(getBookInfo()!!.bookItem.mNewChapCount)
        }
        bookPresenter.onBookOpened()
        bookPresenter.onHide2()

        showDeleteChapterDialog()
        updateReadState()
        showVipBookToast(getBookIdString())
        loadBook(getBookIdString())
        requestBookInfo(getBookIdString())

        if (!FreeControl.getInstance().isCurrentLiteMode()
                && getBookInfo() != null
                && getBookInfo()!!.bookItem != null
                && getBookInfo()!!.bookItem.mBookID != 0) {
            // For store books outside lite mode the serial source is made once, set up with the
            // core and asked for the book's details.
            if ( mDetail == null) mDetail = SerialBookSource()
            mDetail!!.setRenderConfig(mPresenter.getConfigChanger()!!.getRenderConfig())
            mDetail!!.setup(this, getBookInfo(), getLayoutCore(), getBookInfo()!!.bookItem.mBookID)
            mDetail!!.request(getBookInfo()!!.bookItem.mBookID)
        }

        // Orientation is set 200 ms later: landscape for screen direction 1, portrait otherwise.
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

        bookPresenter.showChapterEnd()

        if (mPresenter != null) {
            try {
                mPresenter.showBookTitle(getBookName2())
            } catch (t: Throwable) {
                LOG.e(t)
            }
            mPresenter!!.loadRelatedAudio(getBookIdString(), false)
            mPresenter!!.loadPendants(getBookIdString())
        }

        if (PluginRely.isCurrentFreeMode() && isLocalBook()) {
            var currentWifiState = Device.getNetType()
            if (currentWifiState == -1 && FileTypeChecker.isLocalType(BookFileUtils.getFileType(getBookFilePath()))) AdUtil.showLocalBookRewardVideoWithNetDialog()
        }
        // Unless the recover state is 2, state 13 is stored with the book's row id and the time.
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

        // Book details are reported once. A local book (id 0) counts words and chapters in the
        // background; store books report with empty fields.
        if (!hasReportedBookInfo) {
            if (this.getLayoutCore() != null && this.getBookInfo() != null && this.getBookInfo()!!.bookItem != null) {
                if (this.getBookNumber() == 0) {
                    var mWordCount = 0
                    var mChapterCount = 0
                    ReadingTracker.reportEnterReadPage(getBookNumber(),getBookName2())
                    // Counts chapters and words in the background, then saves and reports the book info
                    var b = object : BookLayer<Any, Any, Int>() {
                        // Uses the stored counts when both are positive; otherwise sums each
                        // chapter's word count from the core, returning 0 if the book closes or
                        // the view detaches while counting.
                        override fun doInBackground(vararg objects: Any): Int {
                            if (this@BookBrowserFragment.mPresenter != null && this@BookBrowserFragment.mPresenter.isViewAttached()) {
                                if (this@BookBrowserFragment.getLayoutCore() != null && this@BookBrowserFragment.getBookInfo() != null && this@BookBrowserFragment.getBookInfo()!!.bookItem != null) {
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
                                                    if (!this@BookBrowserFragment.isBookOpened()
                                                            || this@BookBrowserFragment.mPresenter == null
                                                            || !this@BookBrowserFragment.mPresenter.isViewAttached()
                                                            || this@BookBrowserFragment.getLayoutCore() == null) {
                                                        if (this@BookBrowserFragment.loadLatch != null) {
                                                            this@BookBrowserFragment.loadLatch?.countDown()
                                                        }
                                                        return 0
                                                    }
                                                    // The latch is made on the first chapter so
                                                    // exitReader can wait for the count; it is counted
                                                    // down when the loop ends or stops.
                                                    if (this@BookBrowserFragment.loadLatch == null) {
                                                        this@BookBrowserFragment.loadLatch = CountDownLatch(1)
                                                    }
                                                    mWordCount += this@BookBrowserFragment.getLayoutCore()!!.getChapterWordCount(
                                                            i
                                                    )
                                                }catch (e: Throwable) {
                                                    LOG.E("BookBrowserFragment:", e.message)
                                                }
                                                i++
                                            }
                                            if (this@BookBrowserFragment.loadLatch != null) {
                                                this@BookBrowserFragment.loadLatch?.countDown()
                                            }
                                            result = mWordCount
                                        } catch (e: Throwable) {
                                            LOG.E("BookBrowserFragment:", e.message)
                                        }
                                        return result
                                    }
                                }
                            }
                            return 0
                        }

                        // Saves the counts to the book row and reports the details, using "none"
                        // for missing values; the import type is a fixed label when mFrom is null.
                        override fun onPostExecute(wordCount: Int) {
                            super.onPostExecute(wordCount)
                            if (this@BookBrowserFragment.mPresenter != null && this@BookBrowserFragment.mPresenter.isViewAttached()) {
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
                                    val bookWordCount =
                                            if (wordCount > 0) java.lang.Integer.toString(wordCount) else "none"
                                    val bookChapterCount =
                                            if (mChapterCount > 0) java.lang.Integer.toString(mChapterCount) else "none"
                                    val bookImportType =
                                            if (this@BookBrowserFragment.getBookInfo()!!.bookItem.mFrom == null) "三方导入" else this@BookBrowserFragment.getBookInfo()!!.bookItem.mFrom
                                    this@BookBrowserFragment.getBookInfo()!!.bookItem.mChapterCount =
                                            mChapterCount
                                    this@BookBrowserFragment.getBookInfo()!!.bookItem.mWordCount = wordCount
                                    DBAdapter.getInstance()
                                            .queryBook(this@BookBrowserFragment.getBookInfo()!!.bookItem.mFile)
                                    DBAdapter.getInstance()
                                            .updateBook(this@BookBrowserFragment.getBookInfo()!!.bookItem)
                                    ReadingTracker.reportBookDetail(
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
                    b.execute()
                } else {
                    ReadingTracker.reportEnterReadPage(getBookNumber(), getBookName2())
                    ReadingTracker.reportBookDetail(getBookNumber(), getBookName2(), "",
                        "", "", "", "", "", "")
                }
            } else {
                ReadingTracker.reportEnterReadPage(getBookNumber(), getBookName2())
                ReadingTracker.reportBookDetail(getBookNumber(), getBookName2(), "",
                    "", "", "", "", "", "")
            }
            hasReportedBookInfo = true
        }
    }

    val readArguments: Bundle? get() = arguments

    /**
     * The presenter sees every result before the per-request handling below. All paths end with
     * the system bar update and reloadFeePages(-2), except the early return for request 37683.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        openTracked = true
        mPresenter!!.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Request 9 reapplies the read config, resets the menu's theme selection and attaches
            // the book again.
            9 -> {
                mPresenter!!.applyReadConfig()
                checkAdReload()
                if (getBackgroundTheme() != null) {
                    getBackgroundTheme()!!.resetCurrentTheme()
                    (mControl!!.getWindow(WindowControl.ID_MENU) as WindowReadMenu).changeThemeSelected(getBackgroundTheme()!!.getCustomSummary())
                }
                bindBook()
            }

            // 8451 stops auto-scroll and, on OK, clears the presenter's book relations.
            8451 -> {
                getLayoutCore().onStopAutoScroll()
                if (Activity.RESULT_OK == resultCode) {
                    clearPresenterState()
                }
            }

            9001 -> {
                exitReader()
            }

            12289 -> {
                bookPresenter.handleRequestResult(resultCode, data)
            }

            12291 -> {
                PluginRely.hideProgressDialog()
                PluginRely.pauseBookClub()
            }

            12294 -> {
                if (data?.getStringExtra(DuiPosition.EXTRA_POSITION) != null) getLayoutCore().onGotoPosition(data.getStringExtra(DuiPosition.EXTRA_POSITION))
            }

            // On OK, a highlight dialog that is submitting finishes its submit before the book
            // relations are cleared.
            28672 -> if (resultCode == Activity.RESULT_OK) {
                val dialog = bookPresenter.getHighlightStyle()
                val showing = dialog != null && dialog.isShowing
                if (showing && bookPresenter.getHighlightStyle()!!.submitting) {
                    bookPresenter.getHighlightStyle()!!.handleSubmit()
                }
                clearPresenterState()
            }

            31745 -> {
                bookPresenter.handleExtraResult(resultCode, data)
            }

            37683 -> {
                // The view refreshes only when the cached recommendation has a positive chapter
                // interval and a non-empty book list. Otherwise the method returns here, skipping
                // the ad report, updateSystemBar and reloadFeePages.
                if (recommendCache != null && recommendCache!!.info != null
                    && recommendCache!!.info.getChapterInterval() > 0
                    && recommendCache!!.info.getBooks() != null
                    && recommendCache!!.info.getBooks().size != 0
                ) {
                    chapterEndRecommendView?.refreshShelfState()
                } else {
                    return
                }
            }

            // Read-setting results reapply the config to the core and relay out. For 17 the screen
            // direction, language and layout are compared with the values saved before leaving,
            // and changes are applied; a direction change resumes the presenter after 1 s.
            25, 17, 18 -> {
                mPresenter!!.applyReadConfig()
                getLayoutCore().applyConfigChange()
                closeNavigationBarIfNeeded()
                checkAdReload()
                bookView!!.requestLayout()
                bindBook()
                if (17 == requestCode) {
                    val sharedPreferences =
                        APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode())
                    val screenDirection = sharedPreferences.getInt("ScreenDirection", 0)
                    val hvLayout = sharedPreferences.getBoolean("KEY_HVLAYOUT", false)
                    if (screenDirection != SPHelperTemp.getInstance().getInt("ScreenDirectionChangeOnActivityResult", 0)) {
                        handler.postDelayed(Runnable { resumePresenter() }, 1000L)
                    }
                    if (SPHelperTemp.getInstance().getBoolean("FanTiChangeOnActivityResult", false) != ConfigMgr.getInstance()
                            .getReadConfig().mLanguage
                    ) {
                        mPresenter!!.changeLanguage(ConfigMgr.getInstance().getReadConfig().mLanguage)
                    }
                    if (hvLayout != SPHelperTemp.getInstance().getBoolean("isVLayoutChangeOnActivityResult", false)) {
                        mPresenter!!.changeHVLayout(hvLayout)
                    }
                }
            }
        }

        // Result code 8449, from any request, sends an ad log with the chapter title and book
        // position.
        if (resultCode == 8449) {
            // 获取书籍信息,看书页面广告
            var hashMap = DeviceInfor.getBaseParams(getActivity())
            hashMap["p1"] = Account.getInstance().getUid()
            hashMap["user"] = Account.getInstance().getUserName()
            hashMap["type"] = "1"
            hashMap["adid"] = chapterTitle
            hashMap["posid"] = getBookInfo()!!.getBookItem().mBookID.toString() + "_pos_" + getBookInfo()!!.getPosition()
            AdManager.getInstance().reportLog(getActivity(), 4, hashMap)
        }

        updateSystemBar()
        reloadFeePages(-2)
    }

    fun setAdView(iAdView: IAdView?) {
        adView = iAdView
    }

    fun setLatch(latch: CountDownLatch?) {
        this.loadLatch = latch
    }

    // True when a window control exists and none of the read menu windows or popups is showing
    fun isNoWindowShowing(): Boolean {
        val mControl = this.mControl
        return mControl != null && !mControl.isShowing(900000001) && !mControl.isShowing(WindowControl.ID_MENU)
                && !mControl.isShowing(800000000) && !mControl.isShowing(900000004) && CommonWindowManager.getInstance().isEmpty()
    }

    // The book-end page (reportBrowseEvent) opens once; coming back does not open it again.
    fun isEndPageShowing(): Boolean = isChapterEndShown

    // The opened book is the one being read (cleared by the presenter's onExit).
    fun updateReadState() = bookPresenter.setActive(true)

    // The shelf shows the promoted video on return (isShowTouFangVideo in exitReader's result).
    fun isEligibleForShelfAd(): Boolean = !TextUtils.isEmpty(RecommendManager.getInstance().getVideoUrl()) && RecommendManager.getInstance().hasVideo(getBookIdString())

    // Auto-buy met a chapter that takes vouchers: the book's pay type says so.
    fun onSupportMeCoinChapterPaymentListener(chapterIndex: Int) = ChapterFeeLogger.savePayType(getBookInfo()!!.bookItem.mBookID, true)

    // Page reading again (scrolling ends).
    fun resetReadMode() {
        // Switches the config back to the page-reading mode when a config changer exists.
        bookPresenter.getConfigChanger()?.readModeTo(com.torbedor.iReader.read.Config.Config_Read.ReadMode.Read)
    }

    fun doResetReadMode() {
        LOG.E("750_read_tool_unlock", " >>>>>>>>> doResetReadMode <<<<<<<< ")
        resetReadMode()
    }

    fun isDeviceCompatible(): Boolean {
        return isCompatibleDevice
    }

    /**
     * Posts the leave-page event with chapter name, id and percent, then runs finish; back is
     * always consumed. With a book set, the core must exist.
     */
    override fun onBackPress(): Boolean {
        if (getBookInfo() != null) {
            BEvent.postLeaveReadPage(
                this.readArguments,
                getBookInfo()!!.getBookItem(), getCurChapterName(),
                getCurChapterId(), getLayoutCore().getPositionPercent()
            )
        }
        finish()
        return true
    }

    val zoomScale: Float
        get() = downX

    /**
     * Switches the presenter's window mode, refreshes now and schedules message 910038 in 100 ms,
     * a book reload in 200 ms and refreshLayout in 500 ms; the current chapter's fee pages are
     * rebuilt.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (!browserActivity!!.isInMultiWindow) {
            bookPresenter.onSingleWindow()
        } else {
            bookPresenter.onMultiWindow()
            bookPresenter.refreshMultiWindowLayout()
        }
        checkAdReload()
        handler.sendEmptyMessageDelayed(910038, 100)
        handler.postDelayed(Runnable { refreshLayout() }, 500)
        bookPresenter.updateLayoutState(0)
        bookPresenter.refreshBrowser(true, true)
        readWidget?.onConfigurationChanged(newConfig)
        IreaderApplication.getInstance().getMainHandler().postDelayed(Runnable { reloadBook(null) }, 200L)
        if (APP.isInMultiWindowMode && mPresenter.getMultiWindowController() != null) {
            mPresenter.getMultiWindowController()!!.onConfigurationChanged(newConfig)
        }

        reloadFeePages(-1)
        mPresenter?.onConfigChanged()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Needs a book and view. Multi-touch goes to the presenter while flipping or locked;
     * one-finger touches the presenter intercepts are consumed when it handles them; the rest
     * reach the gesture detector unless the presenter is speaking.
     */
    fun setupTouchListener() {
        gestureDetector = ReaderGestureDetector(BrowserGestureListener())
        if (getBookInfo() != null && bookView != null) {
            bookView!!.isLongClickable = true
            bookView!!.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    val result: Boolean
                    val res: Boolean
                    val action = event.action and MotionEvent.ACTION_MASK
                    if (action == MotionEvent.ACTION_DOWN && readWidget != null) readWidget!!.closeMenu()
                    val pointCount = event.pointerCount

                    if (pointCount >1) {
                        if (getBrowserPresenter().isPageFlipping()) {
                            result = getBrowserPresenter().onViewTouch(view, event, action)
                            return result
                        } else  if (getBrowserPresenter().isLocked()) {
                            result = getBrowserPresenter().onTouchGesture(event)
                            return result
                        }else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                            if (pointCount == 2) {
                                run {
                                    if (getLayoutCore().onTwoFingerPress(
                                            event.getX(0).toInt(),
                                            event.getY(0).toInt(),
                                            event.getX(1).toInt(),
                                            event.getY(1).toInt()
                                        )
                                    ) {
                                        if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                            // The event becomes a cancel so the detector drops its
                                            // single-finger gesture, then the copies are kept.
                                            event.action = MotionEvent.ACTION_CANCEL
                                            gestureDetector!!.onTouchEvent(event)
                                        }
                                        downEvent = MotionEvent.obtain(event)
                                        downEvent?.action = MotionEvent.ACTION_POINTER_DOWN
                                        upEvent = MotionEvent.obtain(event)
                                        upEvent?.action = MotionEvent.ACTION_POINTER_DOWN
                                        return true
                                    }
                                }
                            }

                        }
                    }
                    if (pointCount == 1) {
                        if (getBrowserPresenter().interceptTouchEvent(event)) {
                            val backRes = getBrowserPresenter().onTouchEvent(event)
                            //设置拦截东东，设置了这个false会继续后续操作，true为拦截不向下走
                            if (backRes == true) {
                                run {
                                    // hasLayout stays true while an intercepted gesture is still
                                    // in progress.
                                    hasLayout =
                                        !(event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_OUTSIDE)
                                    return true
                                }
                            }
                        } else {
                            hasLayout = false
                        }

                        if (action == MotionEvent.ACTION_DOWN && pointCount == 1) {
                            lastEvent = MotionEvent.obtain(event)
                            lastEvent?.action = MotionEvent.ACTION_DOWN
                        }

                    }

                    res = if (getBrowserPresenter().isSpeaking()) {
                        false
                    } else {
                        gestureDetector!!.onTouchEvent(event)
                    }
                    return res
                }
            })
        }
    }

    fun setLayoutPending(layoutPending: Boolean) {
        this.getPixelPadding = layoutPending
    }

    fun setBottomBar(linearLayout: LinearLayout?) {
        this.bottomBar = linearLayout
    }

    /**
     * Shows the "guideOld19" guide over the frame when GuideUtil says it is due.
     */
    fun showReadGuide() {
        if (!GuideUtil.needShowGuide("guideOld19", 1001)) {
            return
        }
        if (guideUI == null) {
            guideUI = GuideUI()
        }
        guideUI!!.postShow(getActivity(), frameLayout, "guideOld19")
    }

    var isAdShow: Boolean = false
    var isFirstResume: Boolean = false
    var mIsBookOpening: Boolean = false
    var isPageChanged: Boolean = false
    var isScreenOn: Boolean = false
    @JvmField var needRefresh: Boolean = false
    var isChapterLoaded: Boolean = false
    var mIsAnimationing: Boolean = true
    var mIsCompatibleDevice: Boolean = isAdDisabled()

    /**
     * Aborts with result 5 when no file path is given, and with 4 after a toast when no Book can
     * be made. Otherwise resets the static list positions of the chapter and font windows,
     * registers the idea, ad and off-page receivers, makes readDuration and the VIP toast, and
     * asks AdUtil to check a store book.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the TTS add-shelf mark, so only one written during this reading counts.
        SPHelperTemp.getInstance().setString("sp_tts_isaddshelf", null)
        getPixelPadding = false
        dirty = false
        bookActivity = getActivity() as Activity_BookBrowser_TXT
        activity = bookActivity; browserActivity = bookActivity; mActivity = bookActivity
        isBookOpened = false
        mIsBookOpening = false
        chapterIndex = 0
        adLayoutTracker = NoteManager()
        BehaviorLogger.getInstance().clear()
        bookPath = arguments!!.getString(Activity_BookBrowser_TXT.KEY_FILE_PATH)

        if (bookPath == null || bookPath == "") {
            Activity_BookBrowser_TXT.isOpening = false
            finishWithCode(5)
            getActivity()!!.finish()
            return null
        }

        initFromArguments()
        mPresenter?.loadCoolChapters(getBookIdString())
        // The activity is put in landscape here; onBookReady later sets the orientation from the
        // screen-direction setting.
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
        if (getBookInfo() == null) {
            APP.showToast(R.string.tip_openbook_fail)
            finishWithCode(4)
            finish()
            return null
        }
        FileDownloadManager.getInstance().removeRecommedDb(bookPath, getBookInfo()!!.bookItem.mType, getBookNumber())
        // The 0-based chapter of the saved position, 0 without one, goes into the open report.
        var tempIndex = 0
        val recordChapterStr = getBookInfo()!!.readPosition
        if (!StringUtil.isEmpty(recordChapterStr)) {
            tempIndex = core.getPositionChapIndex(recordChapterStr)
        }
        bookKey2 = ReadUtils.getFormatName(getBookInfo()!!.bookItem.mType)
        mPresenter?.reportBookEvent(getBookInfo()!!.bookItem, tempIndex, bookKey2)
        bookPresenter.setHasNewChapter(getBookInfo()!!.bookItem.mNewChapCount > 0)

        hasLayout = false

        // On one device brand below API 23 the navigation bar is hidden through the frame's UI
        // flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && !TextUtils.isEmpty(Build.BRAND)
                && "Meizu".equals(Build.BRAND, ignoreCase = true)) {
            frameLayout?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        linkHandler = ReadLinkHandler()
        linkHandler?.setBook(getBookInfo())
        DownloadOrder.getInstance().setCatalogId(getBookInfo()!!.bookItem.mID)
        WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX
        WindowUIChapList.gMarkLastIndex = 0
        WindowUIChapList.gMarkLastOffset = 0
        WindowUIChapList.gNotesLastIndex = 0
        WindowUIChapList.gNotesLastOffset = 0
        WindowReadFontList.gLastItemIndex = 0
        GlobalObserver.getInstance().registerEpubFontSwitchObserver(this)
        bookPresenter.bindBook(getBookInfo())
        val filter = IntentFilter("action_delete_idea")
        filter.addAction("action_plugin_install")
        ActionManager.registerBroadcastReceiver(actionReceiver, filter)
        readDuration = ReadDuration.create().setReadType("read")
        readDuration!!.setMaxChapterCount(getBookInfo()!!.bookItem.mChapterCount)
        hasTopInfo = false
        val mAdProxy = ProxyFactory.createProxy(AdProxy::class.java)
        mAdProxy?.updateShowRewardVideoInterval(1)
        registerAdReceiver()
        registerOffPageReceiver()
        initVipBookToast()
        touchSlop = ViewConfiguration.get(getContext()!!).scaledTouchSlop

        val bookId = getBookIdString()
        bookPresenter.setBookId(bookId)
        bookPresenter.loadChapterAssets()
        // Store books (id not "0") check the user and book status; a success refreshes the
        // presenter while its view is attached.
        if (!TextUtils.isEmpty(bookId)
                && "0" != bookId) {
            isAdShow = true
            AdUtil.openBook(bookId, isSinglePageMode(), object : Callback {
                override fun onReply(bundle: Bundle?, vararg objects: Any) {
                    if (bundle == null) {
                        return
                    }
                    val command: String = bundle.getString("transact_command") ?: return
                    if (command == "checkUserAndBookStatus_Success" && mPresenter != null) {
                        if (mPresenter.isViewAttached) {
                            mPresenter.refreshState()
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

    /**
     * Closes the read session, unregisters observers and receivers, closes the core when it
     * exists, dismisses windows, restores system brightness and destroys the ad views and the
     * footer manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        dirty = true
        if (getBookInfo() != null && getBookInfo()!!.bookItem != null && getBookInfo()!!.bookItem.mFile != null) {
            ReadSessionManager.getInstance().close(getBookInfo()!!.bookItem.mFile)
        }
        ActionTracker.clear()
        ProxyFactory.removeProxy(BookBrowserProxy::class.java)
        AccountManager.getInstance().release()
        CommonWindowManager.getInstance().setLinkListener(null)
        ReadStateCache.getInstance().clearFlags()
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this)
        unregisterBookEndReceiver()

        unregisterNetworkReceiver()
        bookPresenter.release()

        if (isReadyToRead()) {
            getLayoutCore().close()
        }
        mControl?.dismissAll()
        bookPresenter.clear()
        bookActivity!!.setBrightnessToSystem()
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
        // getFooterAdManager may create a manager for the book here; it is released below.
        if (getBookInfo() is TextBook && getFooterAdManager() != null) {
            val adView = getFooterAdManager()!!.adView
            adView?.onDestroy()
        }
        val mAdProxy = ProxyFactory.createProxy(AdProxy::class.java)
        mAdProxy?.updateShowRewardVideoInterval(2)
        bookPresenter.clearAd()
        //内存清理
        if (getBookInfo() != null && getBookInfo() is TextBook) {
            if (getFooterAdManager() != null) {
                getFooterAdManager()!!.clearViewCache()
                getFooterAdManager()!!.release()
            }
        }
    }

    override fun onDrawPageAdItem(pageView: PageView, jniAdItem: JNIAdItem?) {
        bookPresenter.onDrawPageAdItem(pageView, jniAdItem)
    }

    /**
     * Every branch sets the same system-font flag on the core; a font-switch click event is sent
     * even without a core.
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
     * Order: player state 3 refuses the key, then the presenter, web back navigation, closing the
     * common window, the presenter's long press, the key listener, and search opening the menu
     * when no window shows.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (PlayerManager.getInstance().playState == 3) {
            return false
        }
        if (bookPresenter.onKeyDown(keyCode, event)) {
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

        if (bookPresenter.onKeyLongPress(keyCode, event)) {
            return true
        }

        if (keyListener != null) {
            val keyCheck = keyListener!!.onKey(null, keyCode, event)
            if (keyCheck) {
                return keyCheck
            }
        }

        if (event.keyCode == KeyEvent.KEYCODE_SEARCH
                && !(mControl != null && mControl!!.hasShowWindow())) {
            mPresenter.showMenu()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The presenter, then the key listener, then the base class.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (bookPresenter.onKeyUp(keyCode, event)) {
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
  /**
   * Cleared by each page event from the core.
   */
  var pendingPageEvent: Boolean = false
  /**
   * Passed to RecommendManager.onBookOpened on each resume.
   */
  var fromRecommend: Boolean = false

  /**
   * 阅读器排版时，各广告位触发回调
   */
  override fun onLoadPageAdItem(chapterIndex: Int, catalogIndex: Int, pageIndex: Int, pageCount: Int, pageRect: RectF, layoutRect: RectF, pos: Int, insertedAd: Boolean): JNIAdItem? {
    // Only the page-end slot on chapter 0, page 0, catalog -1, while auto-scroll is possible, gets
    // an item that does not forbid its own page; every other call returns null.
    if (pos == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value && canAutoScroll()) {
      if (catalogIndex == -1 && pageIndex == 0
          && chapterIndex == 0) {
        val item = JNIAdItem()
        item.adType = pos
        item.adForbidSelfPage = false
        return item
      }
    }
    return null
  }

  /**
   * 页面插广告接口回调
   */
  override fun onLoadPagePatchAdItem(chapterIndex: Int, catalogIndex: Int, pageIndex: Int, pageCount: Int, isChapterLastPage: Boolean, isNextFlip: Boolean): Array<JNIAdItem>? {
    return bookPresenter.getAdItems(chapterIndex, catalogIndex, pageIndex, pageCount, isChapterLastPage, isNextFlip)
  }

  override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
    super.onMultiWindowModeChanged(isInMultiWindowMode)

    bookPresenter.releaseResources()
    bookPresenter.resetLayoutState()
    refreshForMultiWindow()
    if (readWidget != null) {
      readWidget!!.onCustomMultiWindowChanged(isInMultiWindowMode)
    }

    val dialog = bookPresenter.getHighlightStyle()
    if (null != dialog && dialog.isShowing()) {
      bookPresenter.getHighlightStyle()!!.setMultiWindowMode(isInMultiWindowMode)
    }
  }

  /**
   * 引擎排版回调
   */
  override fun onPageEventChange(eventTypeOrdinal: Int, chapterIndex: Int, catalogIndex: Int, pageIndex: Int, pageCount: Int) {
    // The presenter handles the engine's page event.
    pendingPageEvent = false
    bookPresenter.onPageEventChange(eventTypeOrdinal, chapterIndex, catalogIndex, pageIndex, pageCount)
  }

  /**
   * Ends the chapter timing, suspends auto-scroll, leaves highlight mode, saves the book and
   * progress, pauses readDuration and unregisters the ad receiver, which resume registers again.
   */
  override fun onPause() {
    super.onPause()
    syncBookPosition()
    val ViewID_ReadDialog = 900000003
    isPaused = true
    hasBookmark = true
    bookPresenter.releaseResources()
    if (isReadyToRead()) {
      getLayoutCore().onSuspendAutoScroll()
      getLayoutCore().exitHighlight()
    }
    mControl?.dissmiss(ViewID_ReadDialog)
    if (getBookInfo() != null) {
      getBookInfo()!!.save(0f, 0f)
    }
    unregisterNetworkReceiver()
    readDuration!!.pause()
    val dialog = bookPresenter.getHighlightStyle()
    if (dialog == null || !dialog.isShowing()) {

    } else {
      bookPresenter.getHighlightStyle()!!.pauseEditor()
    }
    AccountManager.getInstance().refresh()
    readDuration!!.event(false)
    bookPresenter.saveProgress()
    if (mPresenter != null) mPresenter.notifyCoinView(3, null)

    SPHelperTemp.getInstance().setLong("state_recover_close_book_time", System.currentTimeMillis())
    bookPresenter.setReaderVisible(false)
    openTracked = false
  }

  /**
   * Returns early when finishing, when the card is full, or when a pending download order is
   * invalid, in which case the book is closed and the reader finished.
   */
  override fun onResume() {
    super.onResume()
    LOG.D("BookFragment", "onResume")
    if (isFinishing) {
      return
    }
    if (bookmarkManager.pendingSync) {
      bookmarkManager.sync()
    }
    ReadingTracker.startChapter()

    this.bookPresenter.refreshUserState()

    // launchArgs is the arguments bundle itself, so the page fields are added to the fragment's
    // arguments.
    if (launchArgs == null) {
      launchArgs = arguments
      launchArgs?.putString("page", "阅读器")
      launchArgs?.putString("page_type", "reading")
      launchArgs?.putString("page_key", if (getBookInfo() == null || getBookInfo()!!.bookItem == null) "none" else getBookInfo()!!.bookItem.mBookID.toString())
    }
    PluginRely.setPageInfo(launchArgs)
    if (isPaused) {
      registerAdReceiver()
    }
    isPaused = false
    refreshPresenterState()

    this.bookPresenter.refreshFloatMessage()
    if (checkSdcardFull()) {
      return
    }

    if (isTtsAddShelfPending()) {
      if (mControl != null && getReadMenuBar() != null && mControl.isShowing(WindowControl.ID_MENU)) {
        isAnimating = false
        getReadMenuBar()!!.performAddShelf()
      }
      hasDeferredTask = true
    }
    if (DownloadOrder.getInstance().hasPendingOrder()) {
      isBookOpened = false
      if (!DownloadOrder.getInstance().isOrderValid()) {
        Book.closeBook(getBookInfo()!!.bookItem)
        finish()
        DownloadOrder.getInstance().clearOrder()
        return
      }
    }
    refreshEyeProtect()
    updateSystemBar()
    this.bookPresenter.applyReadConfig()

    this.bookPresenter.refreshChapterTail()

    registerTimeReceiver()
    bookView!!.isEnabled = true
    closeNavigationBarIfNeeded()
    bookActivity!!.setBrightnessToConfig()
    this.bookPresenter.refreshListenEntrance()

    this.bookPresenter.setActive(true)
    val ViewID_AutoScroll: Int = 900000001
    // Auto-scroll resumes unless its window (900000001) shows.
    if (isReadyToRead()) {
      if (mControl != null && !mControl.isShowing(ViewID_AutoScroll)) {
        getLayoutCore().onResumeAutoScroll()
      }
    }

    // The record's book id is the path, or the book id when the path is empty.
    var bookPath = if (TextUtils.isEmpty(getBookPath())) getBookInfo()!!.bookItem.mBookID.toString()
    else getBookPath()!!
    readDuration!!.setBookId(bookPath).setBookType(bookKey2).setBookSrc(getBookInfo()!!.bookItem.mBookSrc)
    readDuration!!.start()
    val dialog = bookPresenter.getHighlightStyle()
    if (dialog != null && dialog.isShowing()) {
      bookPresenter.getHighlightStyle()!!.resumeEditor()
    }
    if (getReadMenuBar() != null && getReadMenuBar()!!.isShown()) {
      getReadMenuBar()!!.refreshChapUI()
    }
    AccountManager.getInstance().refresh()
    // Outside free-ad mode the patch items are reloaded and the view laid out; errors are ignored.
    if (!isReadingOrTtsNow()) {
      try {
        getLayoutCore().reloadChapterPatchItem(false)
        requestBookViewLayout()
      } catch (e: Exception) {
        // 异常不处理
      }

    }

    // A changed serial source on a temporary chapter refreshes that chapter once.
    if (bookDetail != null && isReadyToRead()) {
      val isCacheChapter = bookDetail!!.isChanged()
      val isTempChapter = getLayoutCore().isTempChapterCur()
      if (isCacheChapter && isTempChapter) {
        bookDetail!!.setChanged(false)
        bookDetail!!.refreshChapter()
      }
    }
    this.bookPresenter.refreshAd()
    this.bookPresenter.setReaderVisible(true)
    // Reaching the book end before this resume opens the end page once.
    if (isBookEnd2 && !isEndPageShowing()) {
      reportBrowseEvent()
    }

    this.bookPresenter.checkReadTask()

    this.bookmarkManager.resume()

    if (mControl != null && !mControl.isShowing(900000013)) {
      if (activity != null) {
        if (handler != null) {
          handler.post { closeNavigationBarLater(this@BookBrowserFragment) }
        }
      }
    }
    // At the book end the details are reported once until the next pause; a local book reports
    // from its database row.
    if (!openTracked && isBookEnd2) {
      if (getBookNumber() == 0) {
        if (mPresenter == null || !mPresenter.isViewAttached() || getBookInfo() == null || getBookInfo()!!.bookItem == null) {
          return
        }
        val bookItem = DBAdapter.getInstance().queryBook(getBookInfo()!!.bookItem!!.mFile)
        if (bookItem != null) {
          val fileSize = FILE.getFileSizeForLong(getBookInfo()!!.bookItem!!.mFile).toString()
          val extension = FILE.getExt(getBookInfo()!!.bookItem!!.mFile)
          ReadingTracker.reportEnterReadPage(getBookNumber(), getBookName2())
          ReadingTracker.reportBookDetail(
              getBookNumber(), getBookName2(),
              if (bookItem.mAuthor != null && !TextUtils.isEmpty(bookItem.mAuthor)) bookItem.mAuthor else "none",
              if (bookItem.mISBN != null && !TextUtils.isEmpty(bookItem.mISBN)) bookItem.mISBN else "none",
              fileSize, extension,
              if (bookItem.mWordCount > 0) bookItem.mWordCount.toString() else "none",
              if (bookItem.mChapterCount > 0) bookItem.mChapterCount.toString() else "none",
              if (bookItem.mFrom != null && !TextUtils.isEmpty(bookItem.mFrom)) bookItem.mFrom else "none")
        }
      } else {
        ReadingTracker.reportEnterReadPage(getBookNumber(), getBookName2())
        ReadingTracker.reportBookDetail(
            getBookNumber(), getBookName2(),
            "", "", "", "", "", "", "")
      }

      openTracked = true
    }

    RecommendManager.getInstance().onBookOpened(bookPath, fromRecommend)
  }

  /**
   * Any failure while building the view or reader finishes the activity.
   */
  override fun onStart() {
    LOG.D("BookFragment", "onStart")
    super.onStart()
    try {
      initBookView()
      if (readDuration != null) {
        readDuration!!.setmCore(getLayoutCore())
      }
      bookPresenter.initReader()
      bookPresenter.registerActivityCallback()
    } catch (t: Throwable) {
      getActivity()!!.finish()
    }

  }

  override fun onStop() {
    super.onStop()

  }

  /**
   * 引擎请求付费章节模板
   */
  override fun onLoadFeeHtml(chapterIndex: Int): JNIHtmlItem? {
    LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248\uff1a$chapterIndex")
    // Null (no fee page) unless the device is compatible or it is the current chapter, the book is
    // special and not in free-ad mode, and the chapter is paid in a non-free book.
    if (!isCompatibleDevice && getBookInfo()!!.getCurChapterIndex() != chapterIndex) {
      return null
    }
    if (!isSpecialBook() || isReadingOrTtsNow()) {
      return null
    }
    if (getBookInfo()!!.isFreeBook() || !isFeeChapter(chapterIndex)) {
      return null
    }
    // With auto-buy on, the next chapter's voucher support decides. The map is keyed by the
    // 1-based chapter, e.g. index 4 looks up 5. Unknown support starts a request that calls this
    // method again, whose result does not return to the core.
    if (AutoBuySettings.isAutoBuy(getBookInfo()!!.bookItem.mBookID)) {
      if (!ChapterFeeLogger.supportVoucherTypeMap().containsKey(chapterIndex + 1)) {
        LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248,supportVoucherTypeMap \u9a8c\u8bc1\u4e0d\u901a\u8fc7\uff1a$chapterIndex+1")
        // 已加载的章节数覆盖到下一章时，再去查询代金券支持情况
        if ((getBookInfo()?.getChapterCount() ?: Int.MAX_VALUE) >= chapterIndex + 1) {
          ChapterFeeLogger.requestVoucherSupport(getBookPath(), (chapterIndex + 1).toString()) { _, _ ->
            PluginRely.runOnUiThread {
              onLoadFeeHtml(chapterIndex)
              LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248,supportVoucherTypeMap \u9a8c\u8bc1\u4e0d\u901a\u8fc7\uff1a" + chapterIndex + "+1 \u91cd\u65b0\u8c03\u7528onLoadFeeHtml")
            }
          }
        }
      } else if (ChapterFeeLogger.supportVoucherTypeMap()[chapterIndex + 1] === ChapterFeeLogger.VoucherState.SupportVoucher) {
        LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248,\u5df2\u5f00\u542f\u81ea\u52a8\u8d2d\u4e70\uff0c\u5e76\u4e14\u652f\u6301\u4ee3\u91d1\u5238\u652f\u4ed8\uff1a$chapterIndex+1")
        if (!FeeAbTest.INSTANCE.isFeePage()) {
          return null
        }
        onSupportMeCoinChapterPaymentListener(chapterIndex)
      } else if (ChapterFeeLogger.supportVoucherTypeMap()[chapterIndex + 1] === ChapterFeeLogger.VoucherState.NotSupportVoucher) {
        if (ChapterFeeLogger.autoBuyState(getBookPath()!!) != "None") {
          return null
        }
        LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248,\u5df2\u5f00\u542f\u81ea\u52a8\u8d2d\u4e70\uff0c\u4e0d\u652f\u6301\u4ee3\u91d1\u5238\u652f\u4ed8\uff0c\u6ca1\u6709\u5c55\u793a\u6539\u53d8\u8d2d\u4e70\u72b6\u6001\uff1a$chapterIndex+1")
        ChapterFeeLogger.setShowBuyState(getBookInfo()!!.bookItem.mBookID, false)
      } else {
        return null
      }

    }
    // No fee page while recommendations are on with data, or with scroll effect 3; otherwise only
    // under FeeAbTest.isFeePage.
    if (RecommendManager.getInstance().isRecommendOn() && RecommendManager.getInstance().hasRecommendData()) return null
    if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) return null
    if (FeeAbTest.INSTANCE.isFeePage()) {
      return bookPresenter.getPageHtml(getBookInfo()!!.bookItem.mBookID.toString(), chapterIndex, getBookInfo()!!.getCurChapterIndex())
    }

    return null
  }

  override fun onLoadInformationIdeaCountEvent(minChapIndex: Int, minPercent: Float, maxChapIndex: Int, maxPercent: Float): String {
    return bookPresenter.countIdeas(minChapIndex, minPercent, maxChapIndex, maxPercent)
  }
    var rect: RectF? = null
    var bookTitle: String? = null

    /**
     * Final teardown: waits up to 200 ms for a word count, resets open state, reports "bk01",
     * saves progress to the shelf sync and serial store, closes the core, sets the result, updates
     * the store and shelf and finishes with a slide-out. Errors in the save block are logged and
     * teardown continues.
     */
    fun exitReader() {
        dualPage = true
        ChapterFeeLogger.clear()
        try {
            // Give a pending load a short moment to finish before tearing down
            loadLatch?.await(200, TimeUnit.MILLISECONDS)
        } catch (throwable: Throwable) {
            throwable.message
        }
        PluginRely.setSPString("popBookId", "-1")
        isBookOpened = false
        ReadTrackHelper.isTracking = false
        bookPresenter.onExit()
        bookPresenter.flushReadStat()
        BookOpener.reset()
        BookOpener.close()
        ChapterStatTracker.getInstance().report(null)
        val mPresenter2 = mPresenter
        mPresenter2?.notifyCoinView(4, null)
        APP.clearBookStatus()
        try {
            val arrayMap = ArrayMap<String, String>()
            val bookIdValue = book!!.bookItem.mBookID.toString()
            // A resource-type-1 item reports its resource id as bid and the book id as cid.
            if (book!!.bookItem.mResourceType == 1) {
                arrayMap["bid"] = book!!.bookItem.mResourceId.toString()
                arrayMap["cid"] = bookIdValue
            } else {
                arrayMap["bid"] = bookIdValue
                arrayMap["cid"] = core.getPositionChapIndex(layoutCore.getPosition()).toString()
            }
            BEvent.event("bk01", arrayMap)
            bookOpen = false
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = ""
            var hasNextChap = true
            if (book != null) {
                if (isBookEnd2) {
                    hasNextChap = layoutCore.hasNextChap()
                }
                book!!.save(0f, 0f)
                app.bookshelf.sync.BookshelfSyncManager.getInstance().saveReadStatus(book!!.bookItem.mBookID, book!!.bookItem.mFile, book!!.bookItem.mFile, layoutCore.getChapterCount(), layoutCore.getChapIndexCur(), layoutCore.getPositionPercent(), !hasNextChap, false, false)
                layoutCore.cancelOpen()
                saveSerialReadProgress()
            }
            saveReadMoreBookInfo()
            bookPresenter.stopTimer()
            if (isReadyToRead()) {
                layoutCore.close()
            }
            // After an ad or open error the result is 20 with the similar-book float only for a
            // store book with no next chapter; otherwise 4 with isOverStatus, the float flag and
            // the promoted-video flag.
            if (isAdShown2 || hasOpenError) {
                if (getBookNumber() > 0 && !hasNextChap && isNewBook()) {
                    val intent = Intent()
                    intent.putExtra("isShowSimilarityFloat", true)
                    intent.putExtra("bookId", getBookNumber())
                    intent.putExtra("bookName", bookName2)
                    setResult(20, intent)
                    activity!!.setResult(20, intent)
                }
            } else {
                val intent2 = Intent()
                intent2.putExtra("isOverStatus", isNewBook())
                if (getBookNumber() > 0 && isNewBook()) {
                    intent2.putExtra("isShowSimilarityFloat", !hasNextChap)
                    intent2.putExtra("bookId", getBookNumber())
                    intent2.putExtra("bookName", bookName2)
                }
                if (!TextUtils.isEmpty(RecommendManager.getInstance().getVideoUrl()) && RecommendManager.getInstance().hasVideo(getBookIdString())) {
                    intent2.putExtra("isShowTouFangVideo", true)
                }
                setResult(4, intent2)
                activity!!.setResult(4, intent2)
                isAdShown2 = false
            }
            val bookItem = book!!.bookItem
            BookStore.getInstance().update(bookItem.mID, "${DeviceInfor.mBrand}${DeviceInfor.mModelNumber}", bookItem)
            BookFileManager.getInstance().remove(bookItem.mFile)
            bookPresenter.refreshMenu()
            if (APP.mBookShelfHandler != null) {
                val bookShelfMessage = BookShelfMessage()
                bookShelfMessage.resourceType = bookItem.mResourceType
                bookShelfMessage.file = bookItem.mFile
                bookShelfMessage.coverPath = bookItem.mCoverPath
                bookShelfMessage.type = bookItem.mType
                bookShelfMessage.name = bookItem.mName
                bookShelfMessage.bookId = bookItem.mBookID
                bookShelfMessage.isFolder = DBAdapter.isFolderTypeBookShelf(bookItem.mClass)
                // The shelf handler gets message 1111115 carrying the book's shelf fields.
                val message = Message.obtain()
                message.what = 1111115
                message.obj = bookShelfMessage
                APP.mBookShelfHandler.sendMessage(message)
            }
            readWidget?.finish()
        } catch (e: Exception) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===")
        }
        ReaderCleaner.clean()
        bookPresenter.release()
        ReadTimeRecorder.record(getBookNumber())
        ReadRecordManager.flush()
        if (!TextUtils.isEmpty(RecommendManager.getInstance().getVideoUrl()) && RecommendManager.getInstance().hasVideo(getBookIdString())) {
            BookShelfFragment.sShowGuide = false
            val videoUrl = RecommendManager.getInstance().getVideoUrl()
            RecommendManager.getInstance().openVideoPage(activity, videoUrl, getBookIdString())
        }
        DBAdapter.getInstance().updateRealAddShelf(book!!.bookItem.mBookID, true, false)
        val book2 = book
        if (book2 != null) {
            val bookItem2 = book2.bookItem
            if (bookItem2 != null) {
                bookItem2.isRealAddShelf = 0
            }
        }
        LOG.D("CloseOrder", "finish act=$activity")
        activity!!.finish()
        Util.overridePendingTransition(activity, 0, if (isEligibleForShelfAd()) R.anim.anim_book_read_out_noalpha else R.anim.anim_book_read_out)
    }

    /**
     * Portrait with height over width below 1.89 keeps the background out of the layout; landscape
     * or a taller ratio forces it. E.g. 1080×1920 gives 1.78 and false; 1080×2340 gives 2.17 and
     * true.
     */
    fun updateFullscreenLayout() {
        if (bookActivity!!.isScreenPortrait() && !(this.chapterIndex2.toFloat() * 1.0f / this.chapterIndex >= 1.89f)) {
            layoutCore.setForceFullscreenBgContainLayout(false)
        } else {
            layoutCore.setForceFullscreenBgContainLayout(true)
        }
    }

    /**
     * Shows the download-fonts window at most once a day when any name is non-empty and no window
     * is open; the date is saved when it shows.
     */
    fun checkLostFonts(fontNames: Array<String?>?) {
        if (fontNames == null) {
            return
        }
        if (bookPresenter.isFontCheckDisabled) {
            return
        }
        if (Util.isToday(SPHelperTemp.getInstance().getInt("showLostFonts", 0))) {
            return
        }
        var hasLostFont = false
        for (fontName in fontNames) {
            if (!TextUtils.isEmpty(fontName)) {
                hasLostFont = true
                break
            }
        }
        if (hasLostFont) {
            val windowControl = mControl
            if (windowControl != null && !windowControl.hasShowWindow()) {
                SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate())
                val windowGravity = WindowGravity(activity!!.applicationContext)
                val view = LayoutInflater.from(activity!!.applicationContext).inflate(R.layout.read_fonts_download, null)
                windowGravity.setBodyView(view)
                windowGravity.setBodyGravity(Gravity.BOTTOM)
                view.setOnClickListener { onSwitchFontClick(this, it) }
                windowGravity.setButtomBackground(R.drawable.bg_bar_buttom)
                windowControl.show(900000004, windowGravity)
            }
        }
    }

    fun initKeyListener() {
        keyListener = BookBrowserKeyListener()
    }

    /**
     * The callback is wrapped so the core holds the fragment weakly.
     */
    fun initChapterGraphKeyword() {
        layoutCore.setOpenGraphKeywordMode(AccountManager.getInstance().isGraphKeywordOpen())
        layoutCore.setChapterGraphKeywordCallback(KeywordCallbackWrapper(this))
    }

    /**
     * Attaches the book to the core; an unprepared book is prepared, a ready one gets the touch
     * and key listeners. A TextBook's text engine is bound to the core too.
     */
    fun bindBook() {
        val book = this.book
        if (book != null) {
            book.attach(layoutCore)
            if (!book.isReady) {
                book.prepare()
            } else {
                setupTouchListener()
                initKeyListener()
            }
        }
        val textBook = this.book as? TextBook
        textBook?.textEngine?.bindLayout(layoutCore)
    }

    fun getCurrentBook(): Book? {
        return book
    }

    fun clearPresenterState() {
        bookPresenter.resetBookRelation()
    }

    /** The open failed with this code: its text is shown as by showOpenError(message). */
    fun showOpenError(code: Int) {
        // A null message makes the code alone choose the text.
        bookInfoHolder.code = code
        bookInfoHolder.message = null
        showOpenError(null as String?)
    }

    /**
     * bookInfoHolder.code (set by failWithDetail) is the error code here. A code of 0 means no
     * toast and no event.
     */
    fun showOpenError(message: String?) {
        val detailMessage = message
        if (bookInfoHolder != null) {
            val bookId = bookInfoHolder.code
            if (bookId != 0) {
                var string: String? = bookInfoHolder.message
                // Each code picks a string resource; 20704 keeps a given message, 20706 always
                // keeps it.
                when (bookId) {
                    2, 3 -> string = getString(R.string.tip_openbook_fail)
                    4 -> string = getString(R.string.tip_openbook_fail_nosupport)
                    20704 -> if (TextUtils.isEmpty(string)) {
                        string = getString(R.string.tip_openbook_fail_drm_expired)
                    }
                    600002 -> string = getString(R.string.tip_openbook_copyright_fail)
                    20706 -> {
                        // keeps the message delivered with the open result
                    }
                    20707 -> string = getString(R.string.tip_openbook_fail_drm_usr_invalid)
                    6 -> string = getString(R.string.tip_openbook_fail_drm_net_invalid)
                    7 -> string = getString(R.string.tip_openbook_fail_drm_no_timestamp)
                    8 -> string = getString(R.string.tip_openbook_fail_drm_invalid)
                    10 -> string = getString(R.string.tip_net_error)
                    1, 9 -> {
                        string = if (Device.getNetType() == -1) {
                            getString(R.string.refresh_tip_error)
                        } else {
                            getString(R.string.tip_openbook_fail)
                        }
                        // Report the engine error details for this failure
                        if (!hasRegisteredReceiver && BookFileChecker.check(bookPath)) {
                            val arrayMap = ArrayMap<String, String?>()
                            arrayMap["book_id"] = bookIdString
                            arrayMap["bookPath"] = bookPath
                            val lastError: ZLError?
                            if (isSpecialBook()) {
                                lastError = layoutCore.getLastError()
                                arrayMap["serialized_epub_mark"] = "1"
                                arrayMap["chapter_id"] = (core.getPositionChapIndex(layoutCore.getPosition()) + 1).toString()
                            } else {
                                lastError = layoutCore.getOpenError()
                            }
                            if (!(lastError == null || lastError.code <= 0)) {
                                if (lastError.code == 408) {
                                    APP.setReDownloadBookItem(book!!.bookItem)
                                } else {
                                    arrayMap["scene_reason_code"] = lastError.code.toString()
                                    var lastError2 = lastError.toString()
                                    if (isSpecialBook()) {
                                        val sb = StringBuilder()
                                        sb.append("getLastError=")
                                        sb.append(lastError2)
                                        sb.append(" ; getOpenError=")
                                        sb.append(if (layoutCore.getOpenError() == null) "" else layoutCore.getOpenError().toString())
                                        lastError2 = sb.toString()
                                    }
                                    val sb2 = StringBuilder()
                                    sb2.append(detailMessage ?: "")
                                    sb2.append(lastError2)
                                    arrayMap["error_msg"] = sb2.toString()
                                    arrayMap["scene_reason"] = if (bookId == 1) "6" else "7"
                                    arrayMap["isOpenBook"] = if (isBookEnd2) "0" else "1"
                                    if (isBookEnd2) {
                                        BehaviorLogger.getInstance().log(arrayMap)
                                    } else {
                                        EventReporter.report(OpenBookEvent.OPEN_BOOK, arrayMap)
                                    }
                                }
                            }
                        }
                    }
                    else -> string = if (isSpecialBook() && isBookEnd2) {
                        getString(R.string.chapter_accept_fail)
                    } else {
                        getString(R.string.tip_openbook_fail)
                    }
                }
                // Every non-zero code sends "open_error"; a non-empty message shows as a toast.
                val arrayMap2 = ArrayMap<String, String?>()
                arrayMap2["reason"] = bookId.toString()
                arrayMap2["bookid"] = getBookIdString()
                arrayMap2["bookname"] = bookPath
                BEvent.event("open_error", arrayMap2)
                if (!TextUtils.isEmpty(string)) {
                    APP.showToast(string)
                }
            }
        }
    }

    override fun startActivity(intent: Intent) {
        // In landscape the launched screen is told to
        // skip its exit animation.
        val isLandscape = this.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        intent.putExtra("disable_exit_anim", isLandscape)
        super.startActivity(intent)
    }

    /**
     * Same flag as startActivity; it also records a reading event on readDuration, which must
     * exist.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        val isLandscape = this.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        intent.putExtra("disable_exit_anim", isLandscape)
        super.startActivityForResult(intent, requestCode)
        readDuration!!.event(false)
    }

    /**
     * 0 without a book; local books also have 0.
     */
    override fun getBookNumber(): Int {
        if (book != null && book!!.bookItem != null) {
            return book!!.bookItem.mBookID
        }
        return 0
    }
    @JvmField
    var pendingIndex = 0
    @JvmField
    var bookContainer: FrameLayout? = null
    var readProgress: ReadProgress?
        get() = coverView
        set(value) {
            coverView = value
        }
    @JvmField
    var firstLoad = false
    @JvmField
    var chapterEnd = false
    @JvmField
    var pageTurning = false
    @JvmField
    var hasReadRecord = false
    @JvmField
    var toolbarShown = false
    @JvmField
    var chapterLoading = false
    @JvmField
    var autoBuy = false
    @JvmField
    var guideShown = false
    /**
     * Set by setVipBook; VIP books get no chapter ads and limit free-ad mode.
     */
    @JvmField
    var vipBook = false
    @JvmField
    var fromShelf = false
    @JvmField
    var localBook = false
    @JvmField
    var onlineBook = false
    @JvmField
    var destroyed = false
    @JvmField
    var readPaused = false
    @JvmField
    var bottomOffset = 0
    val toastContainer: FrameLayout? get() = frameLayout
    /**
     * TTS running suppresses the book dialog.
     */
    val dialogSuppressed: Boolean get() = isTtsRunning
    @JvmField
    var readLinkHandler: ReadLinkHandler? = null
    @JvmField
    var brightnessSet = false
    val mBookBrowserPresenter: BookBrowserPresenter get() = bookPresenter
    @JvmField
    var firstResume = true
    @JvmField
    var displayInsets = intArrayOf(0, 0, 0, 0)
    @JvmField
    val edgePadding = Util.dipToPixel2(6)
    val landscapeLocked: Boolean
        get() = getActivity()?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    @JvmField
    var lastClickTime = 0L

    /**
     * Left reports cancel; right opens settings for request 36866 and reports it; an expose event
     * is sent when shown.
     */
    fun showPushPermissionDialog() {
        val mAlertDialogController = AlertDialogController()
        val listener = object : IDefaultFooterListener {
            override fun onEvent(messageId: Int, message: Any?) {
                if (messageId == APP.EVENT_BUTTON_LEFT) {
                    getBookInfo()?.let {
                        if (it.bookItem != null) {
                            val params = ArrayMap<String, String>()
                            params.put("page_type", "reading")
                            params.put("page_name", getBookInfo()!!.bookItem.mName)
                            params.put("page_key", getBookInfo()!!.bookItem.mBookID.toString())
                            params.put("cli_res_type", "cancel")
                            params.put("block_type", "window")
                            params.put("block_name", "\u7981\u7528\u63d0\u793a\u5f39\u7a97")
                            params.put("block_id", "")
                            params.put("block_pos", "")
                            PluginRely.clickEvent(params, true, null)
                        }
                    }
                    return
                }
                if (activity == null) {
                    return
                }
                if (messageId == APP.EVENT_BUTTON_RIGHT) {
                    val intent = Intent(activity, ActivityMySetting::class.java)
                    activity!!.startActivityForResult(intent, 36866)
                    PluginRely.overridePendingTransition()
                    // 埋点
                    getBookInfo()?.let {
                        if (it.bookItem != null) {
                            val params = ArrayMap<String, String>()
                            params.put("page_type", "reading")
                            params.put("page_name", getBookInfo()!!.bookItem.mName)
                            params.put("page_key", getBookInfo()!!.bookItem.mBookID.toString())
                            params.put("cli_res_type", "set")
                            params.put("block_type", "window")
                            params.put("block_name", "\u7981\u7528\u63d0\u793a\u5f39\u7a97")
                            params.put("block_id", "")
                            params.put("block_pos", "")
                            PluginRely.clickEvent(params, true, null)
                        }
                    }
                }
            }
        }
        mAlertDialogController.setListenerResult(listener)
        val title = getString(R.string.warn_push_permission)
        mAlertDialogController.showDialog(activity, title, "", getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true)

        getBookInfo()?.let {
            if (it.bookItem != null) {
                val params = ArrayMap<String, String>()
                params.put("page_type", "reading")
                params.put("page_name", getBookInfo()!!.bookItem.mName)
                params.put("page_key", getBookInfo()!!.bookItem.mBookID.toString())
                params.put("cli_res_type", "expose")
                params.put("block_type", "window")
                params.put("block_name", "\u7981\u7528\u63d0\u793a\u5f39\u7a97")
                params.put("block_id", "")
                params.put("block_pos", "")
                BEvent.showEvent(params, true, null)
            }
        }
    }

    /**
     * The id as text, "0" without a book item.
     */
    override fun getBookIdString(): String {
        getBookInfo()?.let {
            if (it.bookItem != null) {
                return getBookInfo()!!.bookItem.mBookID.toString()
            }
        }
        return "0"
    }

    val isEpubFooterEnable: Boolean
        get() = hasTopInfo

    val epubFooterTextLinkManager: SerialBookSource?
        get() = bookDetail

    /**
     * @param data 广告数据
     */
    fun obtainFooterTextLink(data: ChapFooterCPSAdData?, totalPage: Int): ChapterFooterTextLinkView? {
        // Null once the fragment view is gone; otherwise the cached view while detached, else a
        // new one.
        if (view == null) {
            return null
        }
        if (chapterFooterLinkView != null) {
            if (chapterFooterLinkView!!.parent == null) {
                bindChapterFooterTextLink(chapterFooterLinkView, data, totalPage)
                return chapterFooterLinkView
            }
        }
        chapterFooterLinkView = ChapterFooterTextLinkView(context)
        bindChapterFooterTextLink(chapterFooterLinkView, data, totalPage)
        return chapterFooterLinkView
    }

    fun openBuyChapter(buyType: Int) {
        openBuyChapter(buyType, false)
    }

    /**
     * 打开购买
     */
    fun openBuyChapter(buyType: Int, click: Boolean) {
        // Needs a network. For other books the cid skips chapters already present: e.g. current
        // index 2 gives 3; with chapters 3 and 4 present and 5 missing it stops at 5 and sends cid
        // 6.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error)
            return
        }
        val intent = Intent(activity, ActivityFee::class.java)
        intent.putExtra("start_from", 1)
        val bookID = getLayoutCore().bookInfo.mBookID
        val feeUrl: String
        if (!isSpecialBook()) {
            var positionIndex = core.getPositionChapIndex(getLayoutCore().position) + 1
            val bookPath = PATH.getChapDir()
            if (!File(bookPath).exists()) {
                APP.showToast(APP.getString(R.string.pack_accept_fail))
                return
            }
            // stop at the first missing chapter that has not been downloaded yet
            while (getBookInfo()!!.getChapterCount() > positionIndex) {
                val chapPath = PATH.getChapPathName(bookID, positionIndex)
                LOG.I("LOG", "bookID:$bookID chapID:$positionIndex")
                if (!getLayoutCore().isMissingChap(positionIndex) || File(chapPath).exists()) {
                    positionIndex++
                } else {
                    break
                }
            }
            feeUrl = (URL.URL_PACKORDER + "&bid=" + bookID
                    + "&cid=" + (positionIndex + 1) + "&pk=client_bkOrder&pca=ReadMenu&vBuy=" + buyType)
        } else {
            // Special books order from the next chapter; a click marks it as a chapter download.
            val positionIndex = getBookInfo()!!.getCurChapterIndex() + 1
            isAdShown3 = true
            var downChap = "client_bkOrder"
            if (click) downChap = "client_downchapter"
            feeUrl = (URL.URL_PACKORDER + "&bid=" + bookID
                    + "&cid=" + positionIndex + "&pk=" + downChap + "&pca=ReadMenu&vBuy=" + buyType)
        }
        CommonWindowManager.getInstance().setLinkListener(actionRecorder)
        intent.putExtra("feeUrl", feeUrl)
        startActivityForResult(intent, 4096)
        Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0)

        val params: MutableMap<String, String> = ArrayMap()
        params.put("page_type", "reading")
        params.put("page_key", getBookPath() ?: "")
        params.put("cli_res_type", "buy")
        BEvent.clickEvent(params, true, null)
    }

    fun setBookView(mBookView: BookView?) {
        this.bookView = mBookView
    }

    fun setAdShown3(shown: Boolean) {
        this.isAdShown3 = shown
    }

    fun postShowSvipBuyDialog(chapterIndex: Int, pageIndex: Int) {
        IreaderApplication.getInstance().post { showSuperVipBuyDialog(this, chapterIndex, pageIndex) }
    }

    fun getPageName(): String = getBookName()

    fun getPageKey(): String = getBookIdString()

    fun isViewDestroyed(): Boolean = getView() == null

    fun isSinglePageMode(): Boolean = !dualPage

    /** The layout mode in use (Config_Read_Layout.MODE_*): the scrolling column, two pages or one. */
    fun getLayoutMode(): Int = if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) Config_Read_Layout.MODE_SCROLL
        else if (dualPage) Config_Read_Layout.MODE_NORMAL_TWOPAGE else Config_Read_Layout.MODE_NORMAL_ONEPAGE

    /** The read config was (re)loaded: the font setting of the book goes to the core again. */
    fun onReadConfigLoaded() = applyFontSettings()

    fun isAutoFlip(): Boolean = autoFlip

    /** A page-turn effect is set (effect 0 is none). */
    private fun loadPageEffectEnabled(): Boolean = ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 0

    private fun resumePresenter() = bookPresenter.onResume()

    /** The chapter tracking starts at the chapter opened (1-based, as chapterNumber). */
    private fun initChapterState() {
        lastChapterIndex = chapterNumber
    }

    private var checkPendingAction: Runnable? = null

    /** An action waits for the chapter check (touches other than a press are swallowed meanwhile). */
    fun hasPendingTask(): Boolean = hasPendingAction

    /** The page view (IdeaDialog lays it out again when it closes). */
    fun getReadLayout(): BookView? = bookView

    /** The ad policy keeps ads out of this book now (see canShowAnnotation). */
    private fun isAdBlocked(): Boolean = !canShowAnnotation()

    /** The action waits for the chapter's token: the page is laid out again, so the core asks its token loader. */
    private fun runAfterCheck(action: Runnable?) {
        // Keeps the action and redraws so the core asks for the chapter's token.
        checkPendingAction = action
        hasPendingAction = action != null
        getLayoutCore().onRefreshPage(true)
    }

    /** Runs the action that waited for the chapter check once the chapter's token is valid again. */
    private fun checkTokenLoadState() {
        // Runs the waiting action once, then clears it.
        val action = checkPendingAction
        if (hasPendingAction && action != null && isLayoutCoreReady() && !isTokenExpired) {
            hasPendingAction = false
            checkPendingAction = null
            action.run()
        }
    }

    /** Touches and keys are swallowed while input is disabled (setTouchDisabled). */
    private fun ignoreTouch(view: View?, event: MotionEvent?): Boolean = touchDisabled

    private fun ignoreKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean = touchDisabled

    fun clearPositionState() {
        savedChapterIndex = -1
        savedPageIndex = -1
    }

    /** The book could not be opened: the reason is shown and the reader closes. */
    fun finishOpenFail(message: String?) {
        showOpenError(message)
        getActivity()?.finish()
    }

    fun restorePortraitOrientation(fragment: BookBrowserFragment) {
        fragment.bookActivity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    /** A touch moved or ended: the pending long-press check is dropped. */
    fun cancelDelayedRefresh() {
        // Removes the long-press runnable posted by postLongPressCheck.
        longPressRunnable?.let { getHandler().removeCallbacks(it) }
    }

    fun getBookName(): String {
        getBookInfo()?.let {
            if (it.bookItem != null) {
                return getBookInfo()!!.bookItem.mName
            }
        }
        return ""
    }

    fun isFirstLoad(): Boolean {
        return firstLoad
    }

    fun isToolbarShown(): Boolean {
        return toolbarShown
    }

    /**
     * toastContainer is the reading frame, so the view must be made first. The toast is 226 by 40
     * dp, centred horizontally, and stays hidden until shown.
     */
    fun initVipBookToast() {
        // Needs the activity and frameLayout, so onCreateView must have set them.
        vipBookToastView = VIPBookToastView(activity)
        val params = FrameLayout.LayoutParams(Util.dipToPixel(activity, 226), Util.dipToPixel(activity, 40))
        params.gravity = Gravity.CENTER_HORIZONTAL
        vipBookToastView!!.layoutParams = params
        vipBookToastView!!.visibility = View.GONE
        toastContainer!!.addView(vipBookToastView)
    }

    fun getReadLinkHandler(): ReadLinkHandler? = readLinkHandler ?: linkHandler

    fun setReadLinkHandler(handler: ReadLinkHandler?) {
        readLinkHandler = handler
    }

    fun setLastClickTime(time: Long) {
        lastClickTime = time
    }

    override fun getBookFilePath(): String? {
        getBookInfo()?.let {
            if (it.bookItem != null) {
                return getBookInfo()!!.bookItem.mFile
            }
        }
        return null
    }

    fun isAutoBuy(): Boolean {
        return autoBuy
    }

    /**
     * Not while TTS runs, and only when needAddToBookshelf agrees.
     */
    fun canShowBookDialog(): Boolean {
        return !dialogSuppressed && needAddToBookshelf()
    }

    fun notifyAdEnable(enable: Boolean) {
        if (mPresenter != null) {
            mPresenter.setAdVisible(enable)
        }
    }

    fun setBookContainer(layout: FrameLayout?) {
        bookContainer = layout
    }

    fun setFromShelf(fromShelf: Boolean) {
        this.fromShelf = fromShelf
    }

    /**
     * Null instead of an empty list.
     */
    fun getAdViews(): ArrayList<View>? {
        return if (!mPresenter.getAdViewList().isEmpty()) mPresenter.getAdViewList() else null
    }

    fun isBookOpened(): Boolean {
        return bookOpened
    }

    fun isLandscapeLocked(): Boolean {
        return landscapeLocked
    }

    fun isFullScreen(): Boolean {
        return fullScreen
    }


    fun setChapterEnd(end: Boolean) {
        chapterEnd = end
    }

    fun postShowVipContinueBuyWindow(chapterIndex: Int, pageIndex: Int, delay: Long) {
        IreaderApplication.getInstance().post { showVipContinueBuyWindow(delay, this, chapterIndex, pageIndex) }
    }

    override fun getBrowserPresenter(): BookBrowserPresenter {
        return mBookBrowserPresenter
    }

    /** The presenter's highlight part (it delegates BookBrowserHighlightPresenter). */
    val highlightHelper: app.reader.browser.BookBrowserHighlightPresenter
        get() = mBookBrowserPresenter

    fun getLastChapterIndex(): Int {
        return lastChapterIndex
    }

    fun isOnlineBook(): Boolean {
        return onlineBook
    }

    fun isReadPaused(): Boolean {
        return readPaused
    }

    fun stopAutoScroll() {
        if (getLayoutCore().mIsAutoScrolling) {
            getLayoutCore().onStopAutoScroll()
        }
    }

    fun setVipBook(vipBook: Boolean) {
        this.vipBook = vipBook
    }

    fun setBottomOffset(bottomOffset: Int) {
        this.bottomOffset = bottomOffset
    }

    fun getRecommendHolder(): RecommendHolder? {
        return recommendCache
    }

    fun getWebEventListener(): OnWebEventListener {
        return webEventListener
    }

    fun getChapterFooterLinkView(): ChapterFooterTextLinkView? {
        return chapterFooterLinkView
    }

    fun isDialogSuppressed(): Boolean {
        return dialogSuppressed
    }

    /**
     * Opens the gift page for request 8457 with the book's id, chapter and name, reporting the
     * gift; an empty bundle is sent without a book.
     */
    fun openSendGift() {
        val bundle = Bundle()
        if (getBookInfo() != null) {
            if (getBookInfo()!!.bookItem != null) {
                if (getBookInfo()!!.bookItem != null) {
                    bundle.putString("id", getBookInfo()!!.bookItem.mBookID.toString())
                    bundle.putInt("chapterId", getBookInfo()!!.getCurChapterIndex())
                    bundle.putInt("fromType", 2)
                    bundle.putString("name", getBookInfo()!!.bookItem.mName)
                    val bookId = getBookInfo()!!.bookItem.mBookID.toString()
                    GiftStats.reportSendGift(bookId, getBookInfo()!!.bookItem.mName, "gift")
                }
            }
        }
        if (activity != null) {
            PluginRouter.openUrl(true, activity, PluginRouter.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle,
                    8457, true)
        }
    }

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    fun setPendingIndex(index: Int) {
        pendingIndex = index
    }

    fun isReadPage(): Boolean {
        return true
    }

    override fun enableGesture(): Boolean {
        return false
    }

    override fun onLoadPageAdHtml(chapterIndex: Int, pageIndex: Int, pageRect: RectF, adRect: RectF, pos: Int, insertedAd: Boolean): JNIHtmlItem? {
        return null
    }

    override fun onLoadPagePatchHtml(chapterIndex: Int, pageIndex: Int, isChapterLastPage: Boolean, isNextFlip: Boolean): JNIHtmlItem? {
        return null
    }

    override fun onNightChanged() {}

    /**
     * Sets the long-press flag when run, so it can be posted to run after setup.
     */
    inner class ReaderReadyRunnable : Runnable {
        override fun run() {
            setLongPressed(true)
        }
    }

    /**
     * Guide first: a showing guide is dismissed and consumes the touch. Then
     * onTouchEventBeforeGST, the platform detector, and onTouchEventAfterGST when neither used it;
     * positions go raw and shifted by the view's translation.
     */
    inner class ReaderGestureDetector(listener: GestureDetector.OnGestureListener) : GestureDetector(activity!!, listener) {

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event == null) {
                return false
            }
            if (guideUI != null) {
                if (guideUI!!.isShowing) {
                    guideUI!!.dismiss()
                    return true
                }
            }
            val action = Util.getJNIMotionEventAction(event)
            val x = event.x.toInt()
            val y = event.y.toInt()
            val offsetX = (x + getTranslation(getBookView(), true)).toInt()
            val offsetY = (y + getTranslation(getBookView(), false)).toInt()
            var handled = getLayoutCore().onTouchEventBeforeGST(x, y, offsetX, offsetY, action)
            if (handled) {
                return true
            }
            try {
                // Detector exceptions are logged and treated as unhandled.
                handled = super.onTouchEvent(event)
            } catch (e: Exception) {
                LOG.e(e)
            }
            if (handled) {
                return true
            }
            getLayoutCore().onTouchEventAfterGST(x, y, offsetX, offsetY, action)
            return false
        }
    }
    var extraText: String? = null
    var tintManager: SystemBarTintManager? = null
    var lastText: String? = null
    var hasStarted: Boolean = false
    var hasLoaded: Boolean = false
    var lastTimestamp: Long = 0L
    /**
     * needAddToBookshelf refuses while it is set.
     */
    var isExiting: Boolean = false
    var currentState: Int = 0
    var currentText: String = ""

    /**
     * Sends taps, long presses, flings and scrolls to the core in view pixels; the platform
     * default runs only when the core declines. Flings and scrolls without a start event are
     * refused.
     */
    inner class BrowserGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (e == null) return false
            if (layoutCore.onSingleTap(e.x.toInt(), e.y.toInt())) return true
            return super.onSingleTapUp(e)
        }

        override fun onLongPress(e: MotionEvent) {
            if (e == null) return
            if (layoutCore.onLongPress(e.x.toInt(), e.y.toInt())) return
            super.onLongPress(e)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 != null && e2 != null) {

                var flag = false
                try {
                    flag = layoutCore.onFliping(e1.x.toInt(), e1.y.toInt(), e2.x.toInt(), e2.y.toInt(), velocityX,
                            velocityY)
                } catch (e: Throwable) {
                    LOG.e(e)
                }

                return if (flag) true else super.onFling(e1, e2, velocityX, velocityY)
            } else {
                return false
            }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (e1 != null && e2 != null) {
                var flag = false
                try {
                    flag = layoutCore.onScroll(e1.x.toInt(), e1.y.toInt(), e2.x.toInt(), e2.y.toInt(), distanceX,
                            distanceY)
                } catch (e: Throwable) {
                    LOG.e(e)
                }

                return if (flag) true else super.onScroll(e1, e2, distanceX, distanceY)
            } else {
                return false
            }
        }

    }

    /**
     * Reflects on WindowManager.LayoutParams.buttonBrightness: initBrightnessField looks it up
     * once and caches it, and setButtonBrightness does nothing until then. Lookup and set failures
     * are logged.
     */
    object BrightnessHelper {
        var brightnessField: Field? = null

        fun initBrightnessField(): Boolean {
            if (brightnessField != null) {
                return true
            }
            try {
                brightnessField = Class.forName("android.view.WindowManager\$LayoutParams").getField("buttonBrightness")
                return brightnessField != null
            } catch (e: ClassNotFoundException) {
                LOG.e(e)
            } catch (e: NoSuchFieldException) {
                LOG.e(e)
            }

            return false
        }

        fun setButtonBrightness(lp: WindowManager.LayoutParams?, value: Float) {
            if (brightnessField == null) {
                return
            }
            try {
                brightnessField!!.setFloat(lp, value)
            } catch (e: IllegalArgumentException) {
                LOG.e(e)
            } catch (e: IllegalAccessException) {
                LOG.e(e)
            }

        }
    }

    // Open retries for the core's recoverable errors (601/603); error 613 asks for a reopen.
    private var openRetryCount = 0
    private var needReopen = false
    private var opening = false
    private var previewState = false
    var pendingRefresh = false

    fun getOpenRetryCount(): Int = openRetryCount

    fun setOpenRetryCount(count: Int) {
        openRetryCount = count
    }

    fun setNeedReopen(reopen: Boolean) {
        needReopen = reopen
    }

    // A fee page is being built for the core.
    fun setOpening(isOpening: Boolean) {
        opening = isOpening
    }

    // The fee page shows a preview (loading or content), false for the load-error page.
    fun setPreviewState(showing: Boolean) {
        previewState = showing
    }

    // 3 is the presenter's fee-chapter status.
    fun isFeeChapter(chapterIndex: Int): Boolean = bookPresenter.getChapterFeeStatus(chapterIndex) == 3

    // The chapter's pages turn on (not a fee chapter still to be paid).
    fun canTurnPage(chapterIndex: Int): Boolean = !isFeeChapter(chapterIndex)

    // The audio edition of the book (its listen entry), 0 without one.
    fun getVoiceBookId(): Int = bookPresenter.listenEntry?.bookId?.toIntOrNull() ?: 0

    // The book's membership offer (banner or popup) as text in the VIP notice over the page.
    fun showVipBanner(icon: String?, title: String?, subTitle: String?) {
        // Title only, or title and subtitle joined by a space.
        vipBookToastView?.show(if (subTitle.isNullOrEmpty()) title else "$title $subTitle")
    }

    fun showVipPopup(image: String?, title: String?) {
        vipBookToastView?.show(title)
    }

    /**
     * Hides the notice after delayMs.
     */
    fun hideVipBanner(delayMs: Int) {
        vipBookToastView?.postDelayed({ vipBookToastView?.visibility = View.GONE }, delayMs.toLong())
    }

    fun getProgressTip(): String? = activity?.getProgressTip()

    // No coin count-down over a guide.
    fun isCoinViewBlocked(): Boolean = isGuideShowing()

    /** The device's lock screen is up. */
    val isScreenLocked: Boolean
        get() = (context?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardLocked == true

    fun updateBookEnd(bookEnd: Boolean) {
        isBookEnd2 = bookEnd
    }

    // Bought chapters are no fee pages any more.
    fun onAssetLoaded(asset: ChapterAssets.Asset) {
        reloadFeePages(-1)
    }

    companion object ReadStatHelper {
        /** The book's new-chapter notice switch for the user signed in, kept in the "serialNotify" list the menu reads offline. */
        @JvmStatic
        fun saveUpdateNotify(filePath: String?, bookName: String?, notify: Boolean) {
            // Key is the hash of path plus user; switching on adds it, off removes every copy.
            // Nothing is stored without a user or path.
            val user = Account.getInstance().getUserName()
            if (StringUtil.isEmpty(user) || StringUtil.isEmpty(filePath)) return
            val key = (filePath + user).hashCode().toString()
            // Empty entries are dropped, so a blank stored list gives an empty one.
            val list = SPHelperTemp.getInstance().getString("serialNotify", "").split(",").filter { it.isNotEmpty() && it != key }.toMutableList()
            if (notify) list.add(key)
            SPHelperTemp.getInstance().setString("serialNotify", list.joinToString(","))
        }

        const val DICT_FOLDER: String = "dict"
        const val DICT_FILE_NAME: String = "dict.utf8.xdb"
        var sSkipAnimation: Boolean = false
        /** When a page turn was last reported (ms): the handler reports one a second at most. */
        var lastPageTurnTime = 0L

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

        /**
         * Only while attached; needs the core.
         */
        @JvmStatic
        fun reloadPatchItemIfActive(f: BookBrowserFragment) {
            if (f.getActivity() != null) {
                f.getLayoutCore().reloadChapterPatchItem(false)
            }
        }

        /**
         * Initialises chapters, relays out and posts r once; errors are ignored.
         */
        @JvmStatic
        fun initThenRun(f: BookBrowserFragment, r: Runnable?) {
            if (f.getActivity() != null) {
                try {
                    f.bookPresenter.initChapters()
                    f.requestBookViewLayout()
                    if (r != null) {
                        f.postDelayedOnce(r)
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
            if (!checkBox.isChecked) {
                fragment.reportReadEvent("unshow")
            }
            checkBox.isChecked = !checkBox.isChecked
        }

        /**
         * Both reload patch items and relay out while attached, ignoring errors.
         */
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

        /**
         * Finds the deleted note as a highlight in the database or an idea in the store by its
         * unique key and removes it from the book; the page refreshes either way.
         */
        @JvmStatic
        private fun addIdeaFromBroadcast(
            uniquecheck: String?,
            f: BookBrowserFragment,
            isHighLight: Boolean,
            bookId: Int
        ) {
            if (uniquecheck != null) {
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
        @JvmStatic
        fun runCloseNavigationBarIfNeeded(fragment: BookBrowserFragment) {
            fragment.closeNavigationBarIfNeeded()
        }

        @JvmStatic
        fun openOrderDialog(fragment: BookBrowserFragment, chapId: Int) {
            fragment.isOrderDialogShown = true
            fragment.bookPresenter.showOrderDialog(fragment.mBook!!.bookItem.mBookID, chapId, false)
        }

        /**
         * Success shows the coupon window and failure does not, but both reset "actid" and
         * "actid-bid" to "-1", so it runs once.
         */
        @JvmStatic
        fun requestNewUserActivity(book: Book, fragment: BookBrowserFragment) {
            val bookName = book.bookItem.mName
            if (bookName != null) {
                ChapterApi.service.drawWelfare(fragment.actionId, {
                    LOG.D("NewTouFangPop", "活动成功：" + fragment.actionId)
                    PluginRely.setSPString("actid", "-1")
                    PluginRely.setSPString("actid-bid", "-1")
                    val activity = fragment.activity
                    val push = WindowTouFangPush(activity, bookName) {
                    }
                    fragment.mControl.show(900000015, push)
                    ClickReporter.report("新人代金券领取弹窗")
                }, { message: String ->
                    LOG.D("NewTouFangPop", "活动失败：" + fragment.actionId + " " + message)
                    PluginRely.setSPString("actid", "-1")
                    PluginRely.setSPString("actid-bid", "-1")
                })
            }
        }

        @JvmStatic
        fun setLandscapeOrientation(fragment: BookBrowserFragment) {
            fragment.bookActivity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }

        @JvmStatic
        fun restoreOrientation(fragment: BookBrowserFragment) {
            // Hands orientation back to the system.
            fragment.bookActivity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            val activity: ActivityBase = fragment.bookActivity!!
            activity.alertDialogController.requestView()
        }

        /**
         * Closes the fonts window and opens the font plugin for request 18 after 300 ms; request
         * 18 is handled as a read setting in onActivityResult.
         */
        @JvmStatic
        fun onSwitchFontClick(fragment: BookBrowserFragment, view: View?) {
            fragment.mControl.dissmiss(900000004)
            fragment.handler.postDelayed({ startFontPlugin(fragment) }, 300L)
        }

        @JvmStatic
        fun startFontPlugin(fragment: BookBrowserFragment) {
            Plugin.startFont(fragment.activity, null, 18)
        }

        /**
         * An empty cache file falls back to the network; a parse error clears the bean.
         */
        @JvmStatic
        fun loadCachedRecommend(key: String?, fragment: BookBrowserFragment, type: String, name: String) {
            val json = FILE.read(RecommendHolder.getCachePath(key))
            if (TextUtils.isEmpty(json)) {
                fragment.loadRecommendBooks(type, name)
            } else {
                try {
                    fragment.recommendCache?.recommendBean = JSON.parseObject(json, ChapterRec.LocalBookRecommendBean::class.java)
                    fragment.recommendCache?.selectForChapter(fragment.mCore.chapIndexCur)
                } catch (e: Exception) {
                    fragment.recommendCache?.recommendBean = null
                }
            }
        }

        @JvmStatic
        fun showSuperVipBuyDialog(fragment: BookBrowserFragment, chapterId: Int, flags: Int) {
            val alertDialogController = (fragment.activity as ActivityBase).alertDialogController
            val inflater = LayoutInflater.from(fragment.activity)
            val group = inflater.inflate(R.layout.alert_vip_buy, null) as ViewGroup
            Util.applyAlertDialogCenterMargin(group)
            val tipView = group.findViewById<View>(R.id.alert_vip_buy) as TextView
            alertDialogController.setListenerResult { eventType, result ->
                onSuperVipBuyDialogResult(fragment, chapterId, flags, eventType, result)
            }
            tipView.setText(fragment.getString(R.string.super_vip_buy_tip))
            alertDialogController.showDialog(fragment.activity, group,
                    fragment.getString(R.string.super_vip_buy_title),
                    fragment.getString(R.string.cancel),
                    fragment.getString(R.string.vip_buy_yes), true)
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = fragment.getPageName()
            data.page_key = fragment.getPageKey()
            data.cli_res_type = "expose"
            data.block_type = "window"
            data.block_name = "svip购买书籍弹窗"
            Util.showEvent(data)
        }

        // 11 is the buy button, 12 the cancel button.
        @JvmStatic
        fun onSuperVipBuyDialogResult(fragment: BookBrowserFragment, chapterId: Int, flags: Int, eventType: Int, result: Any?) {
            if (eventType != 11) {
                if (eventType == 12) {
                    val data = EventMapData()
                    data.page_type = "reading"
                    data.page_name = fragment.getPageName()
                    data.page_key = fragment.getPageKey()
                    data.cli_res_type = "cancel"
                    data.block_type = "window"
                    data.block_name = "svip购买书籍弹窗"
                    Util.clickEvent(data)
                }
            } else {
                fragment.openBuyChapter(chapterId and flags)
                val data = EventMapData()
                data.page_type = "reading"
                data.page_name = fragment.getPageName()
                data.page_key = fragment.getPageKey()
                data.cli_res_type = "buy"
                data.block_type = "window"
                data.block_name = "svip购买书籍弹窗"
                Util.clickEvent(data)
            }
        }

        @JvmStatic
        fun closeNavigationBar(fragment: BookBrowserFragment) {
            SystemBarUtil.closeNavigationBar(fragment.activity)
        }

        /**
         * expireTime is in seconds; it is multiplied by 1000 for Date and shown as yyyy.MM.dd.
         */
        @JvmStatic
        fun showVipContinueBuyWindow(expireTime: Long, fragment: BookBrowserFragment, chapterId: Int, flags: Int) {
            val buy = WindowVipContinueBuy()
            val date = Date(expireTime * 1000)
            buy.setVipBuyTips(SimpleDateFormat("yyyy.MM.dd").format(date))
            buy.setOnSubmitListener { onVipContinueBuySubmit(fragment, chapterId, flags) }
            buy.setOnDismissListener { reportVipDialogCancel(fragment) }
            buy.showWindow(fragment.activity)
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = fragment.getPageName()
            data.page_key = fragment.getPageKey()
            data.cli_res_type = "expose"
            data.block_type = "window"
            data.block_name = "vip购买书籍弹窗"
            Util.showEvent(data)
        }

        @JvmStatic
        fun onVipContinueBuySubmit(fragment: BookBrowserFragment, chapterId: Int, flags: Int) {
            fragment.openBuyChapter(chapterId and flags)
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = fragment.getPageName()
            data.page_key = fragment.getPageKey()
            data.cli_res_type = "buy"
            data.block_type = "window"
            data.block_name = "vip购买书籍弹窗"
            Util.clickEvent(data)
        }
        const val KEY_DICT: String = "dict"
        private var savedTimestamp: Long = 0L
        private var staticFlag: Boolean = false

        fun getSavedTime(): Long {
            return savedTimestamp
        }

        fun getSavedFlag(): Boolean {
            return staticFlag
        }

        /**
         * Each entry is trimmed and parsed; unparsable ones become -1, e.g. [" 3", "x"] gives [3,
         * -1]. Null or empty input gives null.
         */
        fun parseIntArray(src: Array<String?>?): IntArray? {
            if (src == null || src.isEmpty()) {
                return null
            }
            val result = IntArray(src.size)

            for (i in src.indices) {
                try {
                    result[i] = Integer.parseInt((src[i] as CharSequence).trim().toString())
                } catch (e: NumberFormatException) {
                    result[i] = -1
                }

            }
            return result
        }

        fun setSavedTime(savedTime: Long) {
            savedTimestamp = savedTime
        }

        fun setSavedFlag(savedFlag: Boolean) {
            staticFlag = savedFlag
        }

        fun sendUpdateNoticeEvent(page_key: String?, page_name: String?, open: Boolean) {
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = page_name
            data.page_key = page_key
            data.cli_res_type = "update_notice"
            val map = ArrayMap<String, String>()
            val type = if (open) "open" else "close"
            map["type"] = type
            data.ext = map
            Util.clickEvent(data)
        }
    }

    /** The text size relative to the default one (1 before a default is set). */
    val textRelSize: Float
        get() = if (mCore.defFontSize > 0) mCore.getFontSize().toFloat() / mCore.defFontSize else 1f

    /** The shelf the handler asks to re-read an opened book. */
    val shelfPresenter: app.bookshelf.BookShelfManager
        get() = app.bookshelf.BookShelfManager.getInstance()

    /** A page was drawn by the core: the book view redraws. */
    fun onPageRendered() {
        // Redraws from any thread through postInvalidate.
        bookView?.postInvalidate()
    }
}
