/*
 * Runs the reading page: every reader contract is delegated to a paired sub-presenter or view, and
 * this presenter forwards each fragment lifecycle call to the seven presenters held in presenters
 * before managing the reading corner itself. The corner flow starts at loadCornerAd. A loaded ad
 * becomes adBean; read-task ads first fill readTasks through loadReadTasks.
 * showFloatMessageDelayed then adds the plugin message view to the top-right container and pushes
 * a bundle whenever performAnim is set. In free mode a one-shot Timer swaps the float message for
 * the coin count-down view after a minute. Fee pages rely on the static readOrders map keyed by
 * book id plus 1-based chapter id: getChapterFeeStatus and isBalanceEnough read it, and
 * requestPreRead and loadChapterFee fill and clear its preview text. Cool chapters, VIP info,
 * pendants and chapter assets are fetched into fields that the view and the top hot animation read
 * later.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import autobuy.AutoBuyTracker
import base.IBookBrowserPresenter
import app.reader.ReaderCallback
import app.reader.ReaderLifecycle
import bookapi.AudioBean
import app.promo.BookInitFetcher
import app.promo.VipPopupFetcher
import app.promo.RightCornerFetcher
import bookapi.ReaderCornerModel
import bookapi.RelatedAudioFetcher
import app.promo.CommentSwitchFetcher
import bookapi.VipBean
import bookapi.VipFetcher
import vipinfo.BookInitResult
import bean.ActResult
import bookinfo.BookInfoHolder
import bean.ReadTaskBean
import bookright.BookRights
import app.reader.browser.BookBrowserEventHandler
import app.reader.browser.BookBrowserDelegate
import app.reader.browser.BookBrowserEngine
import app.reader.browser.BookBrowserView
import app.reader.browser.BookBrowserAdPresenter
import app.reader.browser.BookBrowserAdView
import app.reader.browser.BookBrowserHighlightPresenter
import app.reader.browser.BookBrowserReadView
import app.reader.browser.BookAdController
import app.reader.browser.ReadHighlightPresenter
import chapter.ChapterAssets
import coin.CoinViewHelper
import com.vellelor.iReaderFree.R
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.FeeButton
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import app.ad.chapter.ChapterAdService
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.IAccountChangeCallback
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.coolcontent.CoolContentAlertView
import com.torbedor.iReader.free.FreeControl
import com.torbedor.iReader.idea.ActionManager
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.BackCallable
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.module.idriver.ad.AdIdSpec
import com.torbedor.iReader.module.idriver.ad.IPluginView
import com.torbedor.iReader.module.proxy.BookBrowserProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.online.ui.ActivityFee
import com.torbedor.iReader.plugin.PluginManager
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Book.BookItem
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.presenter.FragmentPresenter
import com.torbedor.iReader.ui.window.WindowPayCloseBackConfirm
import com.torbedor.iReader.ui.window.WindowReadTask
import com.torbedor.iReader.voice.entity.ChapterBean
import coolchapter.CoolChapterRequest
import delivery.DeliveryManager
import fee.FeePreviewPresenter
import fee.BookFeeHandler
import fee.FeePresenter
import fee.BookFeeController
import abtest.FeeAbTest
import com.torbedor.iReader.http.HttpChannel
import app.http.HttpRequest
import app.http.HttpEvent
import idea.ui.IdeaView
import idea.ui.IdeaPopupContract
import idea.ui.IdeaPresenter
import idea.ui.IdeaPopupController
import kv.KvStore
import app.bookshelf.sync.ExpiringCache
import app.browser.highlight.BrowserHighlightController
import app.reader.menu.ReadBrowserController
import app.reader.menu.ReadMenuPresenterImpl
import app.reader.menu.ReaderEventListener
import app.reader.menu.ReadMenuListener
import app.util.NetworkState
import reader.BookOpener
import org.json.JSONException
import org.json.JSONObject
import book.Book
import readmode.ReadModeManager
import app.readtime.ReadTimeManager
import report.ReadReporter
import report.ReportItem
import account.login.AccountRequest
import readstat.ReadStatistics
import app.reader.action.ReadPageView
import app.reader.action.ReadTouchEvents
import app.reader.action.ReaderExitPresenter
import app.reader.action.BookToolController
import trace.PendantStat
import voice.VoiceHelper
import voicechapter.VoiceChapterLoader
import vipapi.VipBookRequest
import config.ConfigCenter
import player.PlayerManager
import app.download.fee.ChapterDownloadDispatcher
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

/**
 * Reading page presenter. Every sub-presenter/view interface is delegated to
 * its own implementation; this class adds the reading corner (float message,
 * read tasks, coin count-down, cool content hints) on top of them.
 */
class BookBrowserPresenter(
    private val bookBrowserFragment: BookBrowserFragment,
    markPresenter: BookBrowserHighlightPresenter = ReadHighlightPresenter(bookBrowserFragment),
    private val markView: BookBrowserReadView = BrowserHighlightController(bookBrowserFragment, markPresenter),
    enginePresenter: BookBrowserEngine = BookBrowserEventHandler(bookBrowserFragment),
    engineView: BookBrowserView = BookBrowserDelegate(bookBrowserFragment, enginePresenter),
    private val toolPresenter: ReadPageView = ReaderExitPresenter(bookBrowserFragment),
    toolView: ReadTouchEvents = BookToolController(bookBrowserFragment, toolPresenter),
    jniViewPresenter: BookBrowserAdPresenter = BookAdController(bookBrowserFragment),
    jniViewView: BookBrowserAdView = reader.ad.BookAdController(bookBrowserFragment, jniViewPresenter),
    private val bookMenuPresenter: ReaderEventListener = ReadBrowserController(bookBrowserFragment),
    bookMenuView: ReadMenuListener = ReadMenuPresenterImpl(bookBrowserFragment, bookMenuPresenter),
    ideaPresenter: IdeaView = IdeaPresenter(bookBrowserFragment),
    ideaView: IdeaPopupContract = IdeaPopupController(bookBrowserFragment, ideaPresenter),
    feePresenter: FeePresenter = FeePreviewPresenter(bookBrowserFragment),
    feeView: BookFeeController = BookFeeHandler(bookBrowserFragment, feePresenter)
) :
    FragmentPresenter<BookBrowserFragment>(bookBrowserFragment),
    BookBrowserHighlightPresenter by markPresenter,
    BookBrowserReadView by markView,
    BookBrowserEngine by enginePresenter,
    BookBrowserView by engineView,
    ReadPageView by toolPresenter,
    ReadTouchEvents by toolView,
    BookBrowserAdPresenter by jniViewPresenter,
    BookBrowserAdView by jniViewView,
    ReaderEventListener by bookMenuPresenter,
    ReadMenuListener by bookMenuView,
    IdeaView by ideaPresenter,
    IdeaPopupContract by ideaView,
    FeePresenter by feePresenter,
    BookFeeController by feeView,
    IBookBrowserPresenter {

    // Companion state is shared by every presenter instance for the life of the process.
    // readOrders in particular keeps orders across openings, keyed by the concatenated string
    // bookId + chapterId; for example, book "102" with chapter id 7 gives "1027". The fee code in
    // this class builds its keys the same way, using chapterIndex + 1.
    companion object {
        /**
         * Joins a fee button's type and url in the hrefs that buildFeeHtml writes, so a button of
         * type "order" gets "order@@" followed by its url.
         */
        const val SEPARATOR = "@@"
        const val TAG = "BookPresenter"
        const val FEE_RELOAD = "fee_reload"
        const val CHAPTER_ORDER = "chapter_order"
        const val AD_BUTTON_HREF = "ad_button_href"
        const val RECHARGE_OPTIONS_HREF = "recharge_options_href"
        const val BATCH_ORDER = "batch_order"
        const val FEE_PREVIEW_LOAD_ERROR = "fee_preview_load_error"
        const val API_COMMAND = "api_command"
        const val API_RECHARGE = "api_recharge"
        const val API_POP = "api_pop"
        const val HALF_H5 = "half_h5"
        const val FULL_H5 = "full_h5"
        const val HALF_H5_PAID_PACKAGE = "half_h5_PaidPackage"
        const val HALF_H5_MICROPAYMENT = "half_h5_micropayment"
        const val VIDEO_AD = "video_ad"
        const val AUTO_BUY_CHECK_ON = "auto_buy_check_on"
        const val AUTO_BUY_CHECK_OFF = "auto_buy_check_off"
        const val CHAP_FOOTER_VIDEO = "chap_footer_video://"
        const val CHAP_FOOTER_COIN_VIDEO = "chap_footer_coin_video://"
        const val CLOSE_COIN_VIDEO = "close_coin_video://"
        const val INDEX_NONE = -1
        const val INDEX_INVALID = -2
        const val LIST_PAGE_SIZE = 20
        const val LIST_PAGE_STEP = 10
        /**
         * checkFastTurn alerts only when fastTurnCount exceeds this value, so after a reset it
         * needs four turns in a row, each within 500 ms of the previous one.
         */
        const val FAST_TURN_COUNT = 3
        /**
         * Size of the SVGA top hot view in dp; the width is also the start offset of its slide in
         * showTopHotAnimation.
         */
        const val TOP_HOT_VIEW_WIDTH_DP = 93
        const val TOP_HOT_VIEW_HEIGHT_DP = 40
        /**
         * Minimum gap between two cool-content alerts in milliseconds: 3,600,000 ms is one hour.
         */
        const val COOL_ALERT_INTERVAL = 3600000L

        var needFeeReload = false
        var needBatchOrder = false
        /** The fee screen was opened after a payment: back in the reader the position is applied again. */
        var needRestorePosition = false
        var isReading = false
        /** The catalogue lists chapters last first (kept across openings). */
        var isReverseOrder = false

        /** Chapter orders keyed by book id + chapter id. */
        val readOrders = HashMap<String, ReadOrder>()
        val feeRequestCode = 65
        val batchRequestCode = 68
        val refreshDelay = 1000L

        /** typeId of the fee page's activity: a recharge offer (its body command runs) or coupons to receive. */
        val rechargeActivityType = 1
        val couponActivityType = 2
    }

    // Lifecycle fan-out list. It is filled once in init with the seven presenter halves (not the
    // view halves), and every lifecycle override iterates it in insertion order. toolPresenter
    // therefore hears each event first and feePresenter last.
    private val presenters: MutableList<ReaderLifecycle> = ArrayList()
    // 1-based chapter ids whose top hot animation has already played. It is cleared in onCreate,
    // so each listed chapter plays once per created presenter.
    private val shownHotChapters: MutableList<Int> = ArrayList()
    // Fetchers and their listeners are created lazily on first use and reused afterwards, so each
    // listener object is built only once per presenter.
    private var vipFetcher: VipFetcher? = null
    private var vipListener: VipFetcher.Listener? = null
    private var vipBean: VipBean? = null
    private var pendantFetcher: VipPopupFetcher? = null
    private var readCornerFetcher: RightCornerFetcher? = null
    private var pendantListener: VipPopupFetcher.VipPopupListener? = null
    private var cornerAdListener: RightCornerFetcher.ActListener? = null
    // Filled from the pendant response; hasListenEntry treats it as usable only when text, bookId
    // and bookName are all non-empty.
    var listenEntry: BookInfoHolder.BookDetail? = null
        private set
    private var pendantExtra: BookInfoHolder.ExtraInfo? = null

    fun getPendant(): BookInfoHolder.ExtraInfo? = pendantExtra
    // The corner ad behind the float message. Null means there is nothing to show, and
    // showFloatMessageView then clears the view. loadCornerAd keeps the previous value when a load
    // returns a null result.
    private var adBean: ActResult.AdBean? = null
    // Replaced in place by loadReadTasks. The same list instance is handed to WindowReadTask, so a
    // clear-and-fill here changes what an open window shows once setListBeans refreshes it.
    private val readTasks: MutableList<ReadTaskBean.Task> = ArrayList()
    // One of three status strings written by buildReadTaskText and passed to the plugin in the
    // float bundle. When it is the all-received status and a reward was received,
    // showFloatMessageView reloads the corner ad instead of showing the message.
    private var status: String? = null
    private var readTaskWindow: WindowReadTask? = null
    // Report title used for the read-corner click when the user taps a read-task float message
    // while logged out.
    private val loginHint = "登录阅读，领奖励"
    // May hold <b><tt> markup from buildReadTaskText; getPlainFloatTitle strips those tags before
    // the title goes into reports.
    private var floatTitle = ""
    // Refreshed from ReadTimeManager each time buildReadTaskText runs and compared with task
    // durations, so it is in the same unit as task.duration.
    private var todayReadTime = 0
    // Set when the read-task window reports a received reward. Together with the all-received
    // status, it makes showFloatMessageView reload the corner ad rather than show stale text.
    private var taskReceived = false
    // For local books, the first positive progress triggers one refreshReadTask; the flag stays
    // false afterwards for this presenter.
    private var firstProgress = true
    private var commonFetcher: BookInitFetcher? = null
    private val cornerModel = ReaderCornerModel()
    private var switchFetcher: CommentSwitchFetcher? = null
    private var switchListener: CommentSwitchFetcher.CommentSwitchListener? = null
    var isSwitchOn = false
    private var commonListener: BookInitFetcher.BookInitListener? = null
    private var commonCallback: BookInitFetcher.BookInitListener? = null
    // Cached book-init result. Once set, loadCommonBean answers synchronously and never fetches
    // again; a failed load leaves it null, so the next call retries.
    private var commonBean: BookInitResult? = null
    var chapterFlags = ConcurrentHashMap<String, Boolean>()
    private var relatedAudioFetcher: RelatedAudioFetcher? = null
    private var floatView: View? = null
    var floatEnabled = false
    // Gate for updateFloatMessage: the message view only gets a new bundle and callback while this
    // is true, and the flag is reset right after. Callers that want the float message redrawn set
    // it before calling showFloatMessageDelayed.
    private var performAnim = false
    // Marks that a float message is wanted once data arrives. loadReadTasks and loadCornerAd
    // consume it, and onResume reloads the corner data while it is set.
    private var needShowFloat = false
    private var bookId: String? = null
    // Single runnable reused for the pendant refresh. loadPendants removes any pending copy before
    // posting, so at most one refresh is queued.
    private var refreshRunnable: Runnable? = null
    private var coolContentView: CoolContentAlertView? = null
    // Count of consecutive quick page turns; together with lastTurnTime it drives checkFastTurn,
    // which advances and resets it.
    private var fastTurnCount = 0
    private var lastTurnTime = 0L
    private var topHotView: SVGAImageView? = null
    private var coinCountDownView: IPluginView? = null
    // Desired coin view visibility. It is sent to the plugin as the inverted "paran_is_hide_view"
    // flag when the proxy is created and on each setShowCoinView.
    private var showCoinView = true
    private var bookBrowserProxy: BookBrowserProxy? = null
    var chapterIds: List<Int>? = null
    var audioBean: AudioBean? = null
    // One minute: how long the float message stays before the timer replaces it with the coin
    // count-down view.
    private val floatTimerDelay = 60000L
    // Once true, showFloatMessageView stops showing the float message and showCoinCountDownView
    // may add the coin view; nothing in this class sets it back to false.
    private var floatTimeout = false
    // Keeps timerTask scheduled at most once per presenter, since a TimerTask instance can only be
    // scheduled once.
    private var timerScheduled = false
    // One timer per presenter. Its task runs on the timer's own background thread and cancels the
    // timer when it is done.
    private val timer = Timer()
    // Time of the last cool-content alert; 0 means no alert has been shown since onCreate reset
    // it.
    private var lastCoolAlertTime = 0L
    // Duration of the first unfinished read task, set in buildReadTaskText; buildFloatBundle
    // divides the read time by it to get the progress percentage.
    var currentReadTaskQuota = 0
    var translateAnimation: TranslateAnimation? = null
    // Set only when updateCoinViewState paused the count-down itself, so a later visible state
    // resumes it once and never resumes a count-down paused elsewhere.
    private var coinViewPaused = false
    // Purchased and free chapters from the latest asset response; it stays null until one has been
    // parsed, which is what hasAsset reports.
    var feeAsset: ChapterAssets.Asset? = null
    // Makes showVoucherDialog show the dialog only once per presenter.
    var voucherDialogShown = false

    // The presenter halves are registered in this order, which is the order every lifecycle call
    // reaches them. View halves such as markView get no lifecycle calls from here.
    init {
        presenters.add(toolPresenter)
        presenters.add(ideaPresenter)
        presenters.add(markPresenter)
        presenters.add(jniViewPresenter)
        presenters.add(bookMenuPresenter)
        presenters.add(enginePresenter)
        presenters.add(feePresenter)
    }

    // After the float message has been shown for a while, it is replaced by the coin count-down view.
    private val timerTask: TimerTask = object : TimerTask() {
        override fun run() {
            // Set first so that showCoinCountDownView, which requires it, will add the coin view.
            floatTimeout = true
            if (floatView != null) {
                clearFloatMessage()
            }
            // The task runs off the main thread, so the view work goes through a UI-thread post
            // instead of running here.
            postShowCoinCountDownView(bookId, view.getBookName())
            // Cancelling ends the timer after this single run. Because timerScheduled stays true,
            // the task is not scheduled again.
            timer.cancel()
        }
    }

    // Reply of the float message plugin view when it is clicked.
    private val floatCallback: Callback = Callback { bundle, _ ->
        if (bundle != null) {
            // "clearData" only drops adBean; the view stays in place until clearFloatMessage runs.
            if (bundle.getBoolean("clearData")) {
                clearAdBean()
            } else {
                if (!isViewAttached) {
                    return@Callback
                }
                // A click needs a non-empty feeUrl. needShowFloat is raised so that the next
                // read-task load shows the float message again.
                val feeUrl = bundle.getString("feeUrl", "")
                if (!TextUtils.isEmpty(feeUrl) && isViewAttached) {
                    needShowFloat = true
                    val bean = adBean
                    if (bean != null) {
                        // Three click routes: a read-task ad opens the task window (after login if
                        // needed), a FULL_H5 action opens feeUrl in a new activity, and anything
                        // else opens ActivityFee for a result with request code 4096.
                        if (bean.isReadTask()) {
                            // When logged out, login comes first, and its callback loads the
                            // corner ad again so the float message matches the signed-in account.
                            // The click is reported with loginHint as its title.
                            if (!PluginRely.isLoginSuccess()) {
                                PluginRely.login(bookBrowserFragment.activity) { loadCornerAd(getCurrentBookId()) }
                                ReadReporter.click(
                                    "readcorner", getCurrentBookId(),
                                    arrayListOf(ReportItem(loginHint, null, adBean!!.id, adBean!!.type))
                                ) { json -> getBook()?.let { json.put("cid", it.getCurChapterIndex() + 1) } }
                                return@Callback
                            }
                            val title = getPlainFloatTitle()
                            ReadReporter.click(
                                "readcorner", getCurrentBookId(),
                                arrayListOf(ReportItem(title, null, adBean!!.id, adBean!!.type))
                            ) { json -> getBook()?.let { json.put("cid", it.getCurChapterIndex() + 1) } }
                            val task = readTaskWindow
                            // The window is built once and kept; later clicks only hand it the
                            // current task list before showing it again.
                            if (task == null) {
                                readTaskWindow = WindowReadTask(bookBrowserFragment, bookId, readTasks)
                                readTaskWindow!!.setOnMoreListener {
                                    val url = adBean!!.url
                                    // For a local book, the more-link goes to a fixed channel page
                                    // under URL_BASE_PHP instead of the ad's url.
                                    val target = if (Util.isLocalBookByBookId(bookId))
                                        PluginRely.URL_BASE_PHP + "/zybook4/app/iphone.php?ca=Channel.Index&key=ch_feature"
                                    else url
                                    val extras = Bundle()
                                    extras.putBoolean("newActivity", true)
                                    PluginRely.startActivityOrFragment(bookBrowserFragment.activity, target, extras)
                                }
                                // A received reward sets taskReceived and forces the next float
                                // update to animate. It then reloads the tasks so the text and
                                // status reflect the reward.
                                readTaskWindow!!.setOnReceiveListener { received ->
                                    if (received) {
                                        taskReceived = true
                                        performAnim = true
                                        loadReadTasks(bookId)
                                    }
                                }
                            } else {
                                task.setListBeans(readTasks)
                            }
                            readTaskWindow!!.showWindow(bookBrowserFragment.activity)
                            readTaskWindow!!.reportExposeEvent(bookId)
                        } else if (FULL_H5 == adBean!!.action) {
                            val extras = Bundle()
                            extras.putBoolean("newActivity", true)
                            extras.putBoolean("hideRightIcon", true)
                            PluginRely.startActivityOrFragment(view.activity, feeUrl, extras)
                            ReadReporter.click(
                                "readcorner", getCurrentBookId(),
                                arrayListOf(ReportItem(floatTitle, null, adBean!!.id, adBean!!.type))
                            ) { json -> getBook()?.let { json.put("cid", it.getCurChapterIndex() + 1) } }
                        } else {
                            // The fee activity's result comes back with request code 4096, and
                            // onActivityResult forwards it to the sub-presenters.
                            val intent = Intent(mView.activity, ActivityFee::class.java)
                            intent.putExtra("feeUrl", feeUrl)
                            intent.putExtra("start_from", 1)
                            mView.startActivityForResult(intent, 4096)
                            Util.overridePendingTransition(mView.activity, R.anim.slide_in_bottom_500, 0)
                            ReadReporter.click(
                                "readcorner", getCurrentBookId(),
                                arrayListOf(ReportItem(floatTitle, null, adBean!!.id, adBean!!.type))
                            ) { json -> getBook()?.let { json.put("cid", it.getCurChapterIndex() + 1) } }
                        }
                    }
                }
            }
        }
    }

    // After an account switch the corner belongs to the old user, so the float message, the ad and
    // the coin view are all dropped; both hooks return false.
    private val accountChangeCallback: IAccountChangeCallback = object : IAccountChangeCallback {
        override fun onAfterAccountChange(oldUserName: String, newUserName: String): Boolean {
            clearFloatMessage()
            clearAdBean()
            removeCoinCountDownView()
            return false
        }

        override fun onBeforeAccountChange(oldUserName: String, newUserName: String): Boolean {
            return false
        }
    }

    // Listens only for "action_tou_fang_refresh_api". It is registered in onCreate, unregistered
    // in onDestroy, and acts only while the view is attached.
    private val actionReceiver: ActionObservable.ActionReceiver = object : ActionObservable.ActionReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                when (intent.action) {
                    "action_tou_fang_refresh_api" -> if (isViewAttached) {
                        refreshDelivery(view.bookId)
                    }
                }
            }
        }
    }

    // Adds the plugin's message view to the right-top container at most once: an already attached
    // floatView returns at once. The view is detached from any old parent and inserted at index 0,
    // so in the horizontal container it comes before the coin view. When view.mControl reports
    // canCloseMenu, the whole corner is hidden. Otherwise the exposure is reported with the plain
    // title, but only if adBean is set.
    private fun addFloatMessageView(activity: Activity, proxy: BookBrowserProxy) {
        if (floatView != null) {
            if (floatView!!.parent != null) {
                return
            }
        }
        val messageView = proxy.getMessageView(activity, view.handler)
        val group = getRightTopLayout()
        if (group != null) {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (messageView != null) {
                val parent = messageView.parent as ViewGroup?
                parent?.removeView(messageView)
                group.addView(messageView, 0, params)
                floatView = messageView
            }
        }
        if (view.mControl != null && view.mControl.canCloseMenu()) {
            hideRightTopLayout()
        } else {
            if (adBean == null) {
                return
            }
            val title = getPlainFloatTitle()
            ReadReporter.expose(
                "readcorner", getCurrentBookId(),
                arrayListOf(ReportItem(title, null, adBean!!.id, adBean!!.type))
            ) { json -> getBook()?.let { json.put("cid", it.getCurChapterIndex() + 1) } }
        }
    }

    // Creates the SVGA top hot view once; later calls from onResume find it by id and do nothing.
    // The asset parses asynchronously and starts playing when ready, but the view stays GONE until
    // showTopHotAnimation makes it visible. It sits top-end at 93 by 40 dp, 50 dp down with the
    // top info bar and 30 dp without it.
    private fun initTopHotView() {
        val fragment: Fragment? = view
        if (fragment != null && fragment.view != null) {
            topHotView = fragment.view!!.findViewById(R.id.id_read_page_top_hot_view)
            if (topHotView == null) {
                val context = fragment.context
                topHotView = SVGAImageView(context)
                topHotView!!.loops = 0
                topHotView!!.id = R.id.id_read_page_top_hot_view
                topHotView!!.setBackgroundColor(Color.parseColor("#00000000"))
                SVGAParser(context).parse("anim_coolcontent_chapterheader.svga", object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        val drawable = SVGADrawable(videoItem)
                        topHotView!!.setImageDrawable(drawable)
                        topHotView!!.startAnimation()
                    }

                    override fun onError() {}
                })
                topHotView!!.visibility = View.GONE
                val params = FrameLayout.LayoutParams(
                    Util.dipToPixel2(TOP_HOT_VIEW_WIDTH_DP),
                    Util.dipToPixel2(TOP_HOT_VIEW_HEIGHT_DP)
                )
                params.gravity = Gravity.TOP or Gravity.END
                if (ConfigMgr.getInstance().readConfig.mEnableShowTopInfobar) {
                    params.topMargin = Util.dipToPixel2(50)
                } else {
                    params.topMargin = Util.dipToPixel2(30)
                }
                (fragment.view as ViewGroup).addView(topHotView, params)
            }
        }
    }

    // Show path of the float message, run on the main thread through showFloatMessageDelayed. It
    // needs adBean, an attached view and no timeout; otherwise it clears the view. Read-task ads
    // need at least one task, set performAnim and use the built task text. When all rewards were
    // received and the delivery manager wants a refresh, the corner ad is reloaded instead. In
    // free mode the one-minute timer starts on the first show.
    private fun showFloatMessageView() {
        LOG.D("ReaderFloat", "showFloatMessageView")
        if (adBean != null && isViewAttached && !floatTimeout) {
            val activity = view.activity
            PluginManager.installAssetPlugin("pluginweb_bookbrowser")
            val proxy = ProxyFactory.createProxy(BookBrowserProxy::class.java)
            if (activity == null) return
            if (proxy == null) return
            floatTitle = adBean!!.text
            if (adBean!!.isReadTask()) {
                if (readTasks.size == 0) {
                    return
                }
                performAnim = true
                floatTitle = buildReadTaskText(readTasks)
                if (taskReceived && "status_read_task_all_received" == status
                    && DeliveryManager.getInstance().isTaskRefreshNeeded()
                ) {
                    loadCornerAd(bookId)
                    return
                }
            }
            addFloatMessageView(activity, proxy)
            updateFloatMessage(adBean!!, proxy)
            if (PluginRely.isCurrentFreeMode() && !timerScheduled) {
                timer.schedule(timerTask, floatTimerDelay)
                timerScheduled = true
            }
        } else {
            clearFloatMessage()
        }
    }

    // Creates the cool-content alert view once (66 dp high, 25 dp side margins, 42 dp from the
    // top). On every call it applies night mode when the theme name is "theme_bg_yejian7".
    private fun initCoolContentView() {
        val fragment: Fragment? = view
        if (fragment != null && fragment.view != null) {
            coolContentView = fragment.view!!.findViewById(R.id.id_read_page_top_center_layout)
            if (coolContentView == null) {
                coolContentView = CoolContentAlertView(fragment.context)
                coolContentView!!.id = R.id.id_read_page_top_center_layout
                coolContentView!!.visibility = View.GONE
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(66))
                params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                params.leftMargin = Util.dipToPixel2(25)
                params.rightMargin = Util.dipToPixel2(25)
                params.topMargin = Util.dipToPixel2(42)
                (fragment.view as ViewGroup).addView(coolContentView, params)
            }
            setCoolContentNightMode("theme_bg_yejian7" == ConfigMgr.getInstance().readConfig.mUseTheme)
        }
    }

    // Packs everything the plugin message view draws. progress is todayReadTime over
    // currentReadTaskQuota as a percentage, so 15 of 30 gives 50, and no quota gives 0. A result
    // of 100 or more is shown as 99 and triggers refreshReadTask, so completion appears only after
    // the task list reloads. Colors come from the current render config, so rebuilding the bundle
    // follows theme changes.
    private fun buildFloatBundle(bean: ActResult.AdBean, text: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("isCartoon", false)
        bundle.putBoolean("performAnim", performAnim)
        bundle.putString("text", text)
        bundle.putString("url", bean.url)
        bundle.putString("type", bean.type)
        bundle.putString("action", bean.action)
        bundle.putString("bookName", view.getBookName())
        var progress: Int
        if (currentReadTaskQuota > 0) {
            progress = (todayReadTime.toFloat() / currentReadTaskQuota * 100).toInt()
            LOG.D(
                "ReaderFloat",
                "todayReadTime:$todayReadTime currentReadTaskQuota:$currentReadTaskQuota progress:$progress"
            )
        } else {
            progress = 0
        }
        // Local books refresh the task list once, on the first positive progress, guarded by
        // firstProgress.
        if (Util.isLocalBookByBookId(bookId) && progress > 0 && firstProgress) {
            firstProgress = false
            refreshReadTask()
        }
        if (progress >= 100) {
            progress = 99
            refreshReadTask()
        }
        bundle.putInt("progress", progress)
        bundle.putString("bookId", bookId)
        bundle.putString("status", status)
        bundle.putString("adItemId", "${bean.id}")
        val renderConfig = ConfigMgr.getInstance().readConfig.buildRenderConfig()
        bundle.putInt("textColor", renderConfig.fontColor)
        bundle.putInt("textBgColor", renderConfig.bgColor)
        return bundle
    }

    /** Container at the top right of the page holding the float message and the coin view. */
    private fun getRightTopLayout(): ViewGroup? {
        // Finds or builds the top-right container, which returns null when the fragment has no
        // view. The container is built once, and its visibility is decided only at that point. It
        // is hidden when the current page has a between-page ad item whose ad id maps to type
        // 67108864, and an award container looked up by name follows the same visibility. Later
        // calls return the existing group unchanged, visibility included.
        val fragment = view
        var items: Array<JNIAdItem>? = null
        if (fragment != null && fragment.view != null) {
            var group: ViewGroup? = fragment.view!!.findViewById(R.id.id_read_page_right_top_layout)
            if (group == null) {
                val context = fragment.view!!.context
                val layout = LinearLayout(context)
                group = layout
                layout.id = R.id.id_read_page_right_top_layout
                layout.orientation = LinearLayout.HORIZONTAL
                layout.gravity = Gravity.CENTER_VERTICAL
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.TOP or Gravity.END
                (fragment.view as ViewGroup).addView(group, params)
                (fragment.view as ViewGroup).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    if (ConfigMgr.getInstance().readConfig.mEnableShowSysBar
                        && !FreeControl.getInstance().isCurrentFreeMode
                    ) {
                        val rect = Rect()
                        (fragment.view as ViewGroup).getGlobalVisibleRect(rect)
                        val layoutParams = layout.layoutParams as FrameLayout.LayoutParams
                        // A visible rect starting at y 0 means the page is drawn under the status
                        // bar, so the group is pushed down by the status bar height; otherwise it
                        // stays at the top. This only runs with the system bar shown and outside
                        // free mode.
                        if (rect.top == 0) {
                            layoutParams.topMargin = Util.getStatusBarHeight()
                        } else {
                            layoutParams.topMargin = 0
                        }
                        layout.layoutParams = layoutParams
                    }
                }
                if (view != null && view.isLayoutCoreReady()) {
                    items = view.getLayoutCore().curtPageAdList
                }
                var show = true
                if (items != null) {
                    for (item in items) {
                        if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value
                            && AdIdSpec.getAdType(item.adId) == 67108864
                        ) {
                            group.visibility = View.GONE
                            show = false
                            break
                        }
                    }
                }
                if (view != null && view.view != null) {
                    // The award container id is resolved by name at runtime in the app package and
                    // searched from the root view, so it may sit outside this fragment's view. A
                    // missing view is skipped.
                    val identifier = view.requireContext().resources
                        .getIdentifier("id_award_container_layout", "id", view.requireContext().packageName)
                    val awardView = view.view!!.rootView.findViewById<View>(identifier)
                    awardView?.visibility = if (show) View.VISIBLE else View.GONE
                }
                group.visibility = if (show) View.VISIBLE else View.GONE
            }
            return group
        }
        return null
    }

    private fun unregisterActionReceiver() {
        ActionManager.unregisterBroadcastReceiver(actionReceiver)
    }

    /** Whether the user's balance covers the price of the next chapter. */
    private fun isBalanceEnough(): Boolean {
        if (mView == null) {
            return false
        }
        // Looks up the order under bookId + (current 0-based index + 1), the same key
        // getChapterFeeStatus uses for the current chapter. Any missing piece (order, fee info,
        // amount or price) counts as enough and returns true.
        val key = bookId + (getChapterIndex() + 1)
        val order = readOrders[key]
        if (order?.mFeePreInfo != null) {
            val feePreInfo = order.mFeePreInfo
            val amount = feePreInfo.mAmount
            val price = feePreInfo.mPrice
            if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(price)) {
                // Whitespace is stripped, then the amount is read by its coin and voucher markers.
                // With one marker, the marker is removed and the rest parsed. With both, the
                // number before the first marker and the number between the markers are added,
                // skipping the first marker's length (3 characters for the voucher marker, 2 for
                // the coin marker). For "12代金券30阅饼": voucher at 2, coin at 7, first "12", second
                // from 5 to 7 "30", total 42. With no marker after index 0, total stays
                // Double.MAX_VALUE.
                val cleanAmount = Regex("\\s").replace(amount, "")
                var coinIndex = cleanAmount.indexOf("阅饼")
                var voucherIndex = cleanAmount.indexOf("代金券")
                var total: Double? = Double.MAX_VALUE
                if (coinIndex > 0 || voucherIndex > 0) {
                    if (coinIndex > 0 && voucherIndex < 0) {
                        total = cleanAmount.replace("阅饼", "").toDoubleOrNull()
                    } else if (coinIndex < 0 && voucherIndex > 0) {
                        total = cleanAmount.replace("代金券", "").toDoubleOrNull()
                    } else {
                        val first: Double?
                        val second: Double?
                        if (coinIndex > voucherIndex) {
                            first = cleanAmount.substring(0, voucherIndex).toDoubleOrNull()
                            voucherIndex += 3
                            second = cleanAmount.substring(voucherIndex, coinIndex).toDoubleOrNull()
                        } else {
                            first = cleanAmount.substring(0, coinIndex).toDoubleOrNull()
                            coinIndex += 2
                            second = cleanAmount.substring(coinIndex, voucherIndex).toDoubleOrNull()
                        }
                        total = if (first != null && second != null) first + second else null
                    }
                }
                // The price only drops the coin marker. With total 42 and price "40阅饼" the result
                // is true; equal amounts give false because the test is strict. If either side is
                // unparsable it stays null and the method falls through to true.
                val priceValue = price.replace("阅饼", "").toDoubleOrNull()
                if (total != null && priceValue != null) {
                    return total > priceValue
                }
            }
        }
        return true
    }

    // Pushes a new bundle and re-registers floatCallback only when performAnim is set, then clears
    // the flag, so repeated shows without a new reason do not replay the animation.
    // refreshFloatMessage updates the text without this gate.
    private fun updateFloatMessage(bean: ActResult.AdBean, proxy: BookBrowserProxy) {
        if (performAnim) {
            val bundle = buildFloatBundle(bean, floatTitle)
            proxy.showMessageView(bundle)
            proxy.transact(bundle, floatCallback)
            performAnim = false
        }
    }

    private fun registerActionReceiver() {
        val filter = IntentFilter()
        filter.addAction("action_tou_fang_refresh_api")
        ActionManager.registerBroadcastReceiver(actionReceiver, filter)
    }

    // Maps a cached preview to a status: empty or null gives 1, the FEE_PREVIEW_LOAD_ERROR marker
    // gives 2, and any other text gives 3. requestPreRead stores null when parsing fails, which
    // reads back as 1.
    private fun getFeeStatus(preReadValue: String?, chapterId: Int): Int {
        val feeStatus: Int
        if (!TextUtils.isEmpty(preReadValue)) {
            if (TextUtils.equals(preReadValue, FEE_PREVIEW_LOAD_ERROR)) {
                LOG.D("tws", "getChapterFeeStatus -- 3 -- status = 2 chapterId = $chapterId")
                feeStatus = 2
            } else {
                LOG.D("tws", "getChapterFeeStatus -- 4 -- status = 3 chapterId = $chapterId")
                feeStatus = 3
            }
        } else {
            LOG.D("tws", "getChapterFeeStatus -- 5 -- status = 1 chapterId = $chapterId")
            feeStatus = 1
        }
        return feeStatus
    }

    // The public var chapterIds already generates a JVM setter with this signature, so the private
    // function needs a different JVM name.
    @JvmName("setChapterIds1")
    private fun setChapterIds(chapterIds: List<Int>) {
        this.chapterIds = chapterIds
    }

    // The voucher-tip flag is stored per user name and per book, so another account or another
    // book starts with the tip unshown.
    private fun getVoucherKey(): String {
        return "key_show_use_voucher_" + Account.getInstance().userName + "_" + getCurrentBookId()
    }

    /** Loads the pendants of the book and reloads them every ten minutes. */
    fun loadPendants(bookId: String?) {
        // Stores the book id that the refresh runnable reuses. The runnable calls this method
        // again, which re-posts it, giving one request every 600,000 ms (ten minutes) while the
        // view is attached and bookId is non-empty. onDestroy removes it.
        this.bookId = bookId
        if (pendantFetcher == null) {
            pendantListener = object : VipPopupFetcher.VipPopupListener {
                override fun onVipPopupLoaded(
                    feeNotice: BookInfoHolder.FeeInfo?,
                    banner: BookInfoHolder.BookInfo?,
                    listenEntry: BookInfoHolder.BookDetail?,
                    pendants: List<BookInfoHolder.ListItem>?,
                    extra: BookInfoHolder.ExtraInfo?
                ) {
                    LOG.E(TAG, "mPendants = $pendants")
                    // setFeeInfo is the fee presenter's delegated member. The listen entry and
                    // extra info are kept for hasListenEntry and getPendant.
                    setFeeInfo(feeNotice)
                    this@BookBrowserPresenter.listenEntry = listenEntry
                    pendantExtra = extra
                    PendantStat.record(PendantStat.Type.TYPE_BOOK)
                }

                // A failed load clears the listen entry and drops any pending float request.
                override fun onLoadFail() {
                    listenEntry = null
                    needShowFloat = false
                }
            }
            pendantFetcher = VipPopupFetcher(pendantListener)
        }
        pendantFetcher!!.loadVipPopup(this.bookId)
        if (refreshRunnable == null) {
            refreshRunnable = Runnable {
                LOG.E(TAG, "定时请求")
                if (isViewAttached && pendantFetcher != null && !TextUtils.isEmpty(this.bookId)) {
                    loadPendants(this.bookId)
                }
            }
        } else {
            IreaderApplication.getInstance().getHandler().removeCallbacks(refreshRunnable!!)
        }
        IreaderApplication.getInstance().getHandler().postDelayed(refreshRunnable!!, 600000L)
    }

    fun hasAsset(): Boolean {
        return feeAsset != null
    }

    fun exposeListenBook(pageKey: String?, pageName: String?, id: String?) {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = pageKey
        data.page_name = pageName
        data.cli_res_type = "expose"
        val block = ExposeBlock()
        block.id = id
        block.name = "听书"
        block.type = "listen_book"
        block.pos = ""
        data.blocks = ArrayList()
        data.blocks.add(block)
        Util.showEvent(data)
    }

    fun getBookIdOrDefault(): String {
        // Returns "0" while the view is detached; loadChapterAssets, setChapterIndex and
        // unlockChapterByVideo pass this value on.
        return if (!isViewAttached) "0" else view.getBookIdString()
    }

    /** Shows the confirm window when the user leaves a fee page; returns whether it was shown. */
    fun showPayCloseConfirm(
        isAutoBuy: Boolean?,
        autoBuyChecked: Boolean?,
        url: String?,
        imageUrl: String?,
        trackKey: String?
    ): Boolean {
        // Books with resource type 1 never get the window.
        if (view != null && view.mControl != null) {
            if (getBook() != null && getBook()!!.getBookItem().mResourceType == 1) {
                return false
            }
            // needConfirm means: not auto-buy, the page shown is a fee page, the chapter is a fee
            // chapter, and the balance does not cover the price. autoBuyOff means an auto-buy book
            // whose switch the user unchecked. Either one, together with a non-empty image url,
            // shows the window; null flags count as neither.
            val needConfirm = isAutoBuy == false && isFeePage() && view.isFeeChapter(getChapterIndex()) && !isBalanceEnough()
            val autoBuyOff = isAutoBuy == true && autoBuyChecked == false
            if (!TextUtils.isEmpty(imageUrl) && (needConfirm || autoBuyOff)) {
                val confirm = WindowPayCloseBackConfirm(view.context)
                // The window is shown through mControl under id 900000001 before its image and
                // listener are set.
                view.mControl.show(900000001, confirm)
                confirm.setImageResource(imageUrl)
                AutoBuyTracker.trackExpose(bookId, getChapterIndexText(), trackKey)
                confirm.setOnPayCloseViewClickListener(object : WindowPayCloseBackConfirm.OnPayCloseViewClickListener {
                    override fun onExitClick() {
                        // Both buttons ignore quick repeated taps, and each tap is tracked. The
                        // picture opens url for a result and closes the window; the exit button
                        // only closes it.
                        if (PluginRely.inQuickClick()) {
                            return
                        }
                        AutoBuyTracker.trackClick(bookId, getChapterIndexText(), trackKey, "关闭", "button")
                        confirm.close()
                    }

                    override fun onPicClick() {
                        if (PluginRely.inQuickClick()) {
                            return
                        }
                        if (TextUtils.isEmpty(url)) {
                            return
                        }
                        AutoBuyTracker.trackClick(bookId, getChapterIndexText(), trackKey, "none", "picture")
                        PluginRely.startActivityOrFragmentForResult(PluginRely.getCurrActivity(), url, null, 0, true)
                        confirm.close()
                    }
                })
                // Posted so that the navigation bar is closed after the window has been shown.
                view.handler.post { SystemBarUtil.closeNavigationBar(view.activity) }
                return true
            }
        }
        return false
    }

    // Adds the plugin coin count-down view to the right-top container. It needs free mode, the top
    // info bar, and a coin view not blocked by the view (multi-window mode overrides the block).
    // It stops when the view is already attached or the reader is immersive. The view is only
    // added once floatTimeout is set, so earlier calls just create the proxy and send the hide
    // flag. Each call that gets this far replaces bookBrowserProxy with a fresh proxy.
    fun showCoinCountDownView(bookId: String?, bookName: String?) {
        if (view != null && PluginRely.isCurrentFreeMode()
            && ConfigMgr.getInstance().readConfig.mEnableShowTopInfobar
            && (!view.isCoinViewBlocked() || APP.isInMultiWindowMode)
        ) {
            if (coinCountDownView is View) {
                if ((coinCountDownView as View).parent != null) {
                    return
                }
            }
            if (ReadModeManager.getInstance().isImmersive()) {
                return
            }
            val group = getRightTopLayout() ?: return
            if (!isViewAttached) {
                return
            }
            bookBrowserProxy = ProxyFactory.createProxy(BookBrowserProxy::class.java)
            if (bookBrowserProxy == null) {
                return
            }
            val bundle = Bundle()
            bundle.putString("param_book_id", bookId)
            bundle.putString("param_book_name", bookName)
            val countDownView = bookBrowserProxy!!.getCoinCountDownView(
                view.context, view.handler, bundle,
                object : BackCallable {
                    override fun onReply(bundle: Bundle?, vararg obj: Any): Bundle? {
                        if (bundle != null) {
                            val command = bundle.getString("transact_command")
                            // Two commands come back from the plugin. The half-screen task page is
                            // opened in the current activity, and the playing query is answered
                            // with whether the view's voice book is playing; other commands get
                            // null.
                            if (TextUtils.equals(command, "command_onopenhalftaskh5")) {
                                openReadTaskPage(false, false)
                            } else if (TextUtils.equals(command, "command_isplaying")) {
                                val playing = view != null && VoiceHelper.isPlaying(view.getVoiceBookId())
                                val reply = Bundle()
                                reply.putBoolean("param_boolean", playing)
                                return reply
                            }
                        }
                        return null
                    }

                    override fun onReplyObject(reply: Bundle, vararg params: Any): Any? {
                        return null
                    }
                })
            val hideBundle = Bundle()
            hideBundle.putBoolean("paran_is_hide_view", !showCoinView)
            hideBundle.putString("transact_command", "paran_is_hide_view")
            bookBrowserProxy!!.transact(hideBundle, null)
            // Plugin params of type LinearLayout.LayoutParams get a 39 dp right margin before the
            // add; other params are added without it. Action 5 is then sent, but notifyCoinView
            // forwards only the action code, not the book id.
            if (floatTimeout && countDownView is View) {
                val layoutParams = countDownView.layoutParams
                if (layoutParams is LinearLayout.LayoutParams) {
                    layoutParams.rightMargin = Util.dipToPixel2(39)
                    group.addView(countDownView, layoutParams)
                } else {
                    group.addView(countDownView)
                }
                coinCountDownView = countDownView
                notifyCoinView(5, bookId)
            }
        }
    }

    // Forwards onShow2 to every presenter half in registration order; onHide2 below does the same.
    override fun onShow2() {
        for (presenter in presenters) {
            presenter.onShow2()
        }
    }

    fun setCoolContentNightMode(night: Boolean) {
        if (coolContentView != null) {
            coolContentView!!.setNightMode(night)
        }
    }

    // Priority order: no bean hides the banner; a popup with status 1 is shown alone; otherwise
    // showType 1 shows the banner and any other value hides it.
    fun updateVipView(vip: VipBean?) {
        if (view == null) {
            return
        }
        if (vip == null) {
            view.hideVipBanner(0)
            return
        }
        val popup = vip.popup
        if (popup != null && popup.status == 1) {
            view.showVipPopup(popup.image, popup.title)
            return
        }
        if (vip.showType == 1) {
            view.showVipBanner(vip.icon, vip.title, vip.subTitle)
        } else {
            view.hideVipBanner(0)
        }
    }

    /** Plays the cool content animation on the first page of a highlighted chapter. */
    fun showTopHotAnimation(chapterIndex: Int, pageIndex: Int) {
        // Does nothing before initTopHotView has created the view. It stops the animation when
        // there are no cool chapters or hints are disabled.
        if (topHotView == null) {
            return
        }
        if (chapterIds != null && !chapterIds!!.isEmpty()) {
            if (!isCoolContentEnabled()) {
                stopTopHotAnimation()
                return
            }
            // Plays only on page 0 of a listed 1-based chapter that is not yet in
            // shownHotChapters. With chapterIds [5, 9], chapterIndex 4 on page 0 plays once.
            // Reaching chapter 5 again later, or being on page 1, just stops any animation.
            val chapterId = chapterIndex + 1
            if (chapterIds!!.contains(chapterId) && pageIndex == 0 && !shownHotChapters.contains(chapterId)) {
                // A running slide is cancelled with its listener removed first, so its end
                // callback cannot hide the new run.
                if (translateAnimation != null) {
                    translateAnimation!!.setAnimationListener(null)
                    translateAnimation!!.cancel()
                    stopTopHotAnimation()
                }
                // Slides from one view width right of its place to minus the display width,
                // linearly over 6 s. fillAfter holds the end position until onAnimationEnd stops
                // and hides the view.
                val fromX = Util.dipToPixel2(TOP_HOT_VIEW_WIDTH_DP).toFloat()
                val toX = -PluginRely.getDisplayWidth().toFloat()
                translateAnimation = TranslateAnimation(fromX, toX, 0.0f, 0.0f)
                translateAnimation!!.setInterpolator(LinearInterpolator())
                translateAnimation!!.setDuration(6000L)
                translateAnimation!!.setFillAfter(true)
                translateAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        stopTopHotAnimation()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationStart(animation: Animation) {}
                })
                topHotView!!.setAnimation(translateAnimation)
                topHotView!!.startAnimation()
                topHotView!!.visibility = View.VISIBLE
                translateAnimation!!.start()
                shownHotChapters.add(chapterId)
            } else {
                stopTopHotAnimation()
            }
            return
        }
        stopTopHotAnimation()
    }

    // Failures are not cached, so a later call fetches again. The same listener field serves every
    // request, so only the latest caller hears the answer.
    fun loadCommonBean(bookId: String?, listener: BookInitFetcher.BookInitListener) {
        val bean = commonBean
        if (bean == null) {
            // The listener object is built only once, and it forwards to the listener passed on
            // the latest call. Once a bean is cached, it is returned synchronously.
            commonCallback = listener
            if (commonFetcher == null) {
                commonListener = object : BookInitFetcher.BookInitListener {
                    override fun onBookInit(commonBean: BookInitResult) {
                        this@BookBrowserPresenter.commonBean = commonBean
                        commonCallback?.onBookInit(this@BookBrowserPresenter.commonBean)
                    }

                    override fun onLoadFail() {
                        commonCallback?.onLoadFail()
                    }
                }
                commonFetcher = BookInitFetcher(commonListener)
            }
            commonFetcher!!.loadBookInit(bookId)
        } else {
            listener.onBookInit(bean)
        }
    }

    /** Tells the user how far the next cool chapter is when pages are turned quickly. */
    fun checkFastTurn(chapterIndex: Int) {
        if (chapterIds != null && chapterIds!!.size != 0) {
            if (!isCoolContentEnabled()) {
                return
            }
            // Reaching a cool chapter ends the streak without an alert.
            if (chapterIds!!.contains(chapterIndex + 1)) {
                fastTurnCount = 0
                return
            }
            // A turn within 500 ms of the previous one extends the streak, and a slower one resets
            // it to 0. With lastTurnTime at 0, turns at 300, 600, 900 and 1200 ms raise the count
            // to 1, 2, 3 and 4, and the fourth turn alerts.
            val now = System.currentTimeMillis()
            if (now - lastTurnTime < 500L) {
                fastTurnCount++
            } else {
                fastTurnCount = 0
            }
            lastTurnTime = now
            if (fastTurnCount > FAST_TURN_COUNT && coolContentView != null) {
                // Shows at most one alert per COOL_ALERT_INTERVAL, and none when no listed chapter
                // lies ahead.
                if (lastCoolAlertTime > 0L && now - lastCoolAlertTime < COOL_ALERT_INTERVAL) {
                    return
                }
                val distance = getNextCoolChapterDistance(chapterIndex)
                if (distance == 0) {
                    return
                }
                lastCoolAlertTime = now
                coolContentView!!.setChapterDistance(distance)
                coolContentView!!.showAlert()
            }
        }
    }

    // INVISIBLE keeps the group's space, and showRightTopLayout makes it visible again; neither
    // method creates the group.
    fun hideRightTopLayout() {
        val fragment: Fragment? = view
        if (fragment != null && fragment.view != null) {
            val group = fragment.view!!.findViewById<ViewGroup>(R.id.id_read_page_right_top_layout)
            if (group != null) {
                group.visibility = View.INVISIBLE
            }
        }
    }

    // Runs showCoinCountDownView on the UI thread, because timerTask calls this from the timer
    // thread.
    fun postShowCoinCountDownView(bookId: String?, bookName: String?) {
        IreaderApplication.getInstance().runOnUiThread { showCoinCountDownView(bookId, bookName) }
    }

    fun hasListenEntry(): Boolean {
        if (listenEntry != null) {
            if (!TextUtils.isEmpty(listenEntry!!.text)) {
                if (!TextUtils.isEmpty(listenEntry!!.bookId)) {
                    if (!TextUtils.isEmpty(listenEntry!!.bookName)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun showRightTopLayout() {
        val fragment: Fragment? = view
        if (fragment != null && fragment.view != null) {
            val group = fragment.view!!.findViewById<ViewGroup>(R.id.id_read_page_right_top_layout)
            if (group != null) {
                group.visibility = View.VISIBLE
            }
        }
    }

    // True only when the core's current page holds fee HTML and the current chapter's fee status
    // is 3, meaning a preview is cached.
    fun isFeePage(): Boolean {
        return isViewAttached && view.getLayoutCore().isContainFeeHtmlCur && getCurrentChapterFeeStatus() == 3
    }

    // Waits 500 ms, then checks state when it runs rather than when it was called. No view or
    // immersive mode does nothing. Auto scroll, vertical layout, screen direction 1 or a hidden
    // top info bar clear the float message. Otherwise showFloatMessageView runs on the main
    // handler.
    fun showFloatMessageDelayed() {
        IreaderApplication.getInstance().getHandler().postDelayed({
            if (!isViewAttached) {
                return@postDelayed
            }
            if (ReadModeManager.getInstance().isImmersive()) {
                return@postDelayed
            }
            if (ConfigMgr.getInstance().readConfig.mEnableAutoScroll) {
                clearFloatMessage()
                return@postDelayed
            }
            if (ConfigMgr.getInstance().readConfig.mIsVLayout) {
                clearFloatMessage()
                return@postDelayed
            }
            if (ConfigMgr.getInstance().readConfig.mScreenDirection == 1) {
                clearFloatMessage()
                return@postDelayed
            }
            if (ConfigMgr.getInstance().readConfig.mEnableShowTopInfobar) {
                showFloatMessageView()
            } else {
                clearFloatMessage()
            }
        }, 500L)
    }

    fun isVoucherTipShown(): Boolean {
        return SPHelperTemp.getInstance().getBoolean(getVoucherKey(), false)
    }

    // Can be called from any thread, because the removal is posted to the UI thread. floatView is
    // kept, so addFloatMessageView can attach the same view again.
    fun clearFloatMessage() {
        LOG.D("ReaderFloat", "clearFloatMessage")
        IreaderApplication.getInstance().runOnUiThread {
            if (floatView != null) {
                if (floatView!!.parent != null) {
                    (floatView!!.parent as ViewGroup).removeView(floatView)
                }
            }
        }
    }

    // bean.bookId must be numeric for toInt. With play set, the listener plays the first chapter
    // and sets the list as the playlist. Without play, it replaces the playlist only when the
    // player's current book is this audio book. An empty list or a detached view does nothing.
    fun loadAudioChapters(bean: AudioBean, play: Boolean) {
        val audioBookId = bean.bookId.toInt()
        VoiceChapterLoader.loadChapters(26, audioBookId, -1, 0, object : PluginRely.OnChapterLoadListener {
            override fun onError(ex: Exception) {
                PluginRely.showToast("加载失败，请稍后再试")
            }

            override fun onFinish(total: Int, page: Int, result: String, list: List<*>?) {
                if (isViewAttached && list != null && !list.isEmpty()) {
                    val item = list[0]!!
                    if (play && item is ChapterBean) {
                        PluginRely.play(item.mBookId, item.mBookName, item.mChapterId, item.mChapterName, item.mType)
                        PluginRely.setPlaylist(list, bean.listName)
                    } else {
                        val curPlayTaskerClub = PluginRely.getCurPlayTaskerClub()
                        if (curPlayTaskerClub != null && curPlayTaskerClub.getInt("mBookId") == audioBookId) {
                            PluginRely.setPlaylist(list, bean.listName)
                        }
                    }
                }
            }
        }, HttpRequest.CachePolicy.CACHE_ELSE_NET.getValue())
    }

    // The fetcher is built once; each call passes a new callback carrying the play flag.
    fun loadRelatedAudio(bookId: String?, play: Boolean) {
        if (relatedAudioFetcher == null) {
            relatedAudioFetcher = RelatedAudioFetcher()
        }
        relatedAudioFetcher!!.fetch(bookId, RelatedAudioFetcher.Callback(this, play))
    }

    fun clearAdBean() {
        if (adBean != null) {
            adBean = null
        }
    }

    /** Requests the pre-read fee info of the chapter in [order] and caches it. */
    fun requestPreRead(bookId: String, order: ReadOrder?) {
        // Needs a pre-read url. Event 5 with a string body stores the parsed preview in the order,
        // re-puts the order under bookId + chapterId, and reloads that chapter's fee pages. Event
        // 0, or event 5 without a string, sends message 90072 with the numeric book id and chapter
        // id; other events are ignored. bookId must parse as an Int for those messages.
        if (order?.downloadInfo != null && !TextUtils.isEmpty(order.downloadInfo.chapterPreReadUrl)) {
            val chapterPreReadUrl = order.downloadInfo.chapterPreReadUrl
            val channel = HttpChannel()
            channel.setOnHttpEventListener { _, event, data ->
                if (event != 0) {
                    if (event == 5) {
                        if (data != null && data is String) {
                            order.mPreReadValue = parseChapterFee(data, false)
                            val key = bookId + order.downloadInfo.chapterId
                            readOrders.remove(key)
                            readOrders[key] = order
                            if (mView != null) {
                                mView.reloadFeePages(order.downloadInfo.chapterId)
                            }
                        } else {
                            APP.sendMessage(90072, bookId.toInt(), order.downloadInfo.chapterId)
                        }
                    }
                } else {
                    APP.sendMessage(90072, bookId.toInt(), order.downloadInfo.chapterId)
                }
            }
            channel.getUrlString(chapterPreReadUrl)
        }
    }

    // Only detaches the view, on the UI thread. coinCountDownView keeps its reference, so
    // showCoinCountDownView can add a view again later.
    fun removeCoinCountDownView() {
        IreaderApplication.getInstance().runOnUiThread {
            if (coinCountDownView is View) {
                if ((coinCountDownView as View).parent != null) {
                    if ((coinCountDownView as View).parent is ViewGroup) {
                        ((coinCountDownView as View).parent as ViewGroup).removeView(coinCountDownView as View)
                    }
                }
            }
        }
    }

    // Guarded once per presenter by voucherDialogShown; the activity must be present because of
    // the non-null assertion.
    fun showVoucherDialog() {
        if (!isViewAttached) {
            return
        }
        val fragment = view
        if (!isViewAttached) {
            return
        }
        if (!voucherDialogShown) {
            voucherDialogShown = true
            val id = fragment.getBookIdString()
            val name = fragment.getBookName()
            val base = fragment.activity!!
            CoinViewHelper.showVoucherDialog(fragment, id, name, base.alertDialogController)
        }
    }

    // Also hides the view. It serves both as the animation end and wherever no animation should
    // play.
    fun stopTopHotAnimation() {
        if (topHotView != null) {
            topHotView!!.stopAnimation()
            topHotView!!.clearAnimation()
            topHotView!!.visibility = View.GONE
            topHotView!!.postInvalidate()
        }
    }

    // topHotView must have a parent here, since it is removed through that parent.
    fun removeTopHotView() {
        stopTopHotAnimation()
        if (topHotView != null) {
            (topHotView!!.parent as ViewGroup).removeView(topHotView)
        }
    }

    fun clickListenBook(
        pageKey: String?,
        pageName: String?,
        resId: String?,
        resName: String?,
        resType: String?
    ) {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = pageKey
        data.page_name = pageName
        data.cli_res_type = resType
        data.cli_res_id = resId
        data.cli_res_name = resName
        data.block_type = "earclub"
        data.block_id = resId
        data.block_name = "听书"
        Util.clickEvent(data)
    }

    fun clickTtsDownload() {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = bookId
        data.page_name = view.getBookName()
        data.cli_res_type = "down"
        data.cli_res_name = "下载有声书"
        data.block_type = "window"
        data.block_name = "tts弹窗"
        Util.clickEvent(data)
    }

    fun flushReadStat() {
        ReadStatistics.flush()
    }

    // Cancels and forgets the slide, then stops the SVGA view; releaseResources uses this.
    fun cancelTopHotAnimation() {
        if (translateAnimation != null) {
            translateAnimation!!.cancel()
            translateAnimation = null
        }
        stopTopHotAnimation()
    }

    // Always sends the "bk" event with the chapterIndex as given. Books with mBookSrc 2 also log a
    // bookshelf click whose activity_type marks a book still inside its ExpiringCache window.
    fun reportBookEvent(bookItem: BookItem, chapterIndex: Int, bookType: String?) {
        val id = bookItem.mBookID.toString()
        val map = ArrayMap<String, String?>()
        map["bid"] = id
        map["cid"] = chapterIndex.toString()
        map["src"] = bookItem.mBookSrc.toString()
        map["bookname"] = bookItem.mName
        map["tg"] = bookType
        BEvent.event("bk", map)
        if (bookItem.mBookSrc == 2) {
            val data = EventMapData()
            data.page_type = "bookshelf"
            data.page_name = "书架页"
            data.cli_res_type = "bk"
            data.cli_res_id = id
            data.cli_res_name = bookItem.mName
            val ext = ArrayMap<String, String>()
            ext["book_type"] = "1"
            ext["activity_type"] = if (ExpiringCache.getInstance().isInEffect(id)) "限免" else ""
            data.ext = ext
            Util.clickEvent(data)
        }
    }

    // Sends only the action code, and only while the coin view is attached; data is not forwarded.
    fun notifyCoinView(action: Int, data: Any?) {
        if (coinCountDownView is View) {
            if ((coinCountDownView as View).parent != null) {
                CoinViewHelper.sendAction(coinCountDownView, action)
                return
            }
        }
    }

    fun finishReading() {
        if (isViewAttached) {
            view.finish()
        }
    }

    // Pauses (action 3) only when the reader is hidden while offline and counting, and resumes
    // (action 2) only what this method paused. A detached coin view ignores both.
    fun updateCoinViewState(visible: Boolean) {
        if (coinCountDownView is View) {
            if ((coinCountDownView as View).parent != null) {
                if (visible) {
                    if (coinViewPaused) {
                        coinViewPaused = false
                        notifyCoinView(2, null)
                    }
                } else if (Device.getNetType() == -1 && CoinViewHelper.isCounting()) {
                    coinViewPaused = true
                    notifyCoinView(3, null)
                }
                return
            }
        }
    }

    /** Loads the purchased and free chapters of the current book. */
    fun loadChapterAssets() {
        // Signs the timestamp, book id and user with AccountRequest.signParams before building the
        // query. The cache listener parses any cached body and returns false. When a network body
        // also arrives it is parsed too, and the later parse replaces feeAsset.
        val map: MutableMap<String, String> = HashMap()
        map["timestamp"] = "" + System.currentTimeMillis()
        map["bid"] = getBookIdOrDefault()
        map["usr"] = Account.getInstance().userName
        AccountRequest.signParams(map)
        val urledParamStr = Util.getUrledParamStr(map)
        PluginRely.getUrlString(true, PluginRely.appendURLParam(URL.URL_CHAP_ASSET + urledParamStr),
            object : PluginRely.IPluginHttpListener {
                override fun <T> onHttpEvent(event: Int, data: Any?, vararg objects: Any) {
                    // Only EVENT_STRING with a non-empty string body is parsed; every other event is
                    // ignored.
                    if (event == HttpEvent.EVENT_STRING && data != null && data is String && !TextUtils.isEmpty(data)) {
                        parseAssetResponse(data)
                    }
                }
            },
            object : PluginRely.IPluginHttpCacheListener {
                override fun <T> isCacheAvailable(cache: String?, vararg args: Any): Boolean {
                    if (cache != null && !TextUtils.isEmpty(cache)) {
                        parseAssetResponse(cache)
                    }
                    return false
                }
            })
    }

    // Rebuilds the bundle with the current text while the view is attached, without performAnim or
    // a new callback.
    fun refreshFloatMessage() {
        if (floatView != null) {
            if (floatView!!.parent != null) {
                val proxy = ProxyFactory.createProxy(BookBrowserProxy::class.java) ?: return
                val bean = adBean ?: return
                val title = if (bean.isReadTask() && !readTasks.isEmpty()) {
                    buildReadTaskText(readTasks)
                } else {
                    adBean!!.text
                }
                proxy.showMessageView(buildFloatBundle(adBean!!, title))
                return
            }
        }
    }

    // Uses the cached bean when present. Otherwise it fetches for the current book and chapter,
    // updates the view on the UI thread, and hides the banner on failure. refreshUserState clears
    // the cache.
    fun loadVipInfo() {
        val vip = vipBean
        if (vip == null) {
            if (vipFetcher == null) {
                vipListener = object : VipFetcher.Listener {
                    override fun onLoaded(vip: VipBean) {
                        vipBean = vip
                        IreaderApplication.getInstance().runOnUiThread { updateVipView(vipBean) }
                    }

                    override fun onLoadFail() {
                        IreaderApplication.getInstance().runOnUiThread { updateVipView(null) }
                    }
                }
                vipFetcher = VipFetcher(vipListener)
            }
            vipFetcher!!.fetch(bookId, getChapterIndexText())
        } else {
            updateVipView(vip)
        }
    }

    /** Parses the asset body; "asset" lists chapter ids and ranges such as "[1,3-5]". */
    @Throws(JSONException::class)
    fun parseAsset(bodyObj: JSONObject): ChapterAssets.Asset {
        // Free books get no chapter list. freeCount n adds 0 to n, so 3 adds 0, 1, 2 and 3, and 0
        // or less adds nothing. "[1,3-5]" then adds 1, 3, 4 and 5. An item with more than one dash
        // is skipped, and a non-number throws NumberFormatException, which parseAssetResponse
        // catches.
        val asset = ChapterAssets.Asset()
        asset.isFree = bodyObj.optBoolean("isFree")
        if (!asset.isFree) {
            val assetStr = bodyObj.optString("asset")
            val freeCount = bodyObj.optInt("freeCount")
            var i = 0
            while (i <= freeCount && freeCount > 0) {
                asset.add(i)
                i++
            }
            if (!TextUtils.isEmpty(assetStr)) {
                val items = assetStr.replace("[", "").replace("]", "").split(",").toTypedArray()
                for (item in items) {
                    val value = item.trim { it <= ' ' }
                    if (!TextUtils.isEmpty(value)) {
                        if (value.contains("-")) {
                            val range = value.split("-").toTypedArray()
                            if (range.size == 2) {
                                val start = range[0].toInt()
                                val end = range[1].toInt()
                                for (chapter in start..end) {
                                    asset.add(chapter)
                                }
                            }
                            continue
                        }
                        asset.add(value.toInt())
                    }
                }
            }
        }
        return asset
    }

    // Only code 0 with a body is used. feeAsset is set on the calling thread, and the view is told
    // on the main handler. A parse error is logged and leaves feeAsset unchanged.
    fun parseAssetResponse(result: String?) {
        try {
            val json = JSONObject(result)
            if (json.optInt("code") == 0) {
                val body = json.optJSONObject("body")
                if (body != null) {
                    val asset = parseAsset(body)
                    feeAsset = asset
                    IreaderApplication.getInstance().getHandler().post {
                        if (isViewAttached) {
                            view.onAssetLoaded(asset)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    /** 1: free or unknown, 2: fee info failed to load, 3: fee chapter, 4: not a fee chapter. */
    fun getChapterFeeStatus(chapterIndex: Int): Int {
        // A detached view, or one without a core, gives status 4. For the current chapter: no fee
        // HTML on the page gives 4, a cached order gives its preview status, offline gives 2, and
        // anything else gives 1.
        var feeStatus = 4
        if (isViewAttached && view.isLayoutCoreReady()) {
            val order = readOrders[bookId + (chapterIndex + 1)]
            if (chapterIndex == getChapterIndex()) {
                if (!view.getLayoutCore().isContainFeeHtmlCur) {
                    return 4
                }
                if (order != null) {
                    return getFeeStatus(order.mPreReadValue, chapterIndex)
                }
                if (NetworkState.isOffline()) {
                    LOG.D("tws", "getChapterFeeStatus -- 1 -- status = 2 chapterId = $chapterIndex")
                    return 2
                }
            } else if (order != null) {
                // Other chapters need a cached order; without one the status is 1. An order counts
                // as charged when it has no charging info, or when all of these hold: non-zero
                // price, action not "order", fee type not -1, and it is a download, a fee type
                // other than 2, or a book not bought. A price of 0 therefore gives 4.
                val chargingInfo = order.chargingInfo
                val isCharge = chargingInfo == null || chargingInfo.price != 0.0f
                        && !order.action.equals("order", true) && order.chargingInfo.feeType != -1
                        && (order.action.equals("download", true) || order.chargingInfo.feeType != 2
                        || !BookRights.hasBought(order.downloadInfo.bookId))
                if (!isCharge) {
                    LOG.D("tws", "getChapterFeeStatus -- 6 -- status = 4 chapterId = $chapterIndex")
                    return feeStatus
                }
                return getFeeStatus(order.mPreReadValue, chapterIndex)
            }
            feeStatus = 1
        }
        return feeStatus
    }

    // With DeliveryManager state 0 the refresh waits 5 s; otherwise it runs at once. Nothing
    // happens when needRefresh returns false.
    fun refreshDelivery(bookId: String?) {
        if (DeliveryManager.getInstance().needRefresh(bookId)) {
            if (DeliveryManager.getInstance().getState() == 0) {
                IreaderApplication.getInstance().getHandler().postDelayed({
                    DeliveryManager.getInstance().refresh(bookId)
                }, 5000L)
            } else {
                DeliveryManager.getInstance().refresh(bookId)
            }
        }
    }

    // The public var chapterIds already generates a getter with this JVM signature, so this
    // function needs another JVM name.
    @JvmName("getChapterIds1")
    fun getChapterIds(): List<Int>? {
        return chapterIds
    }

    fun loadSwitch(bookId: String?) {
        this.bookId = bookId
        if (switchFetcher == null) {
            switchListener = object : CommentSwitchFetcher.CommentSwitchListener {
                override fun onCommentSwitch(state: Int) {
                    // A state of 1 turns the switch off, and any other value turns it on; a failed
                    // load keeps the last value.
                    isSwitchOn = state != 1
                }

                override fun onLoadFail() {}
            }
            switchFetcher = CommentSwitchFetcher(switchListener)
        }
        switchFetcher!!.loadCommentSwitch(this.bookId)
    }

    // Does nothing until loadCornerAd has created readCornerFetcher. A loaded result replaces
    // readTasks (a null bean leaves it empty), refreshes an open window, and shows the float
    // message if one was waiting. A failure clears the float message.
    fun loadReadTasks(bookId: String?) {
        val fetcher = readCornerFetcher
        fetcher?.loadRightCorner(bookId, object : RightCornerFetcher.RightCornerListener {
            override fun onTaskLoaded(readTaskBean: ReadTaskBean?) {
                readTasks.clear()
                if (readTaskBean != null) {
                    readTasks.addAll(readTaskBean.list)
                }
                refreshReadTaskWindow()
                if (needShowFloat) {
                    showFloatMessageDelayed()
                    needShowFloat = false
                }
            }

            override fun onLoadFail() {
                clearFloatMessage()
            }
        })
    }

    fun getCurrentChapterFeeStatus(): Int {
        return getChapterFeeStatus(getChapterIndex())
    }

    fun setVoucherTipShown(shown: Boolean) {
        SPHelperTemp.getInstance().setBoolean(getVoucherKey(), shown)
    }

    // Returns the 0-based index as text; needs an attached view with book info.
    fun getChapterIndexText(): String? {
        return view.getBookInfo()!!.getCurChapterIndex().toString()
    }

    // Posted to the main handler; a window that was never opened is left alone.
    fun refreshReadTaskWindow() {
        IreaderApplication.getInstance().getHandler().post {
            if (readTaskWindow != null) {
                readTaskWindow!!.setListBeans(readTasks)
            }
        }
    }

    fun getChapterIndex(): Int {
        return if (isViewAttached) view.getBookInfo()!!.getCurChapterIndex() else -1
    }

    override fun onHide2() {
        for (presenter in presenters) {
            presenter.onHide2()
        }
    }

    // Any cached preview is cleared first and the chapter's fee pages reloaded, so a stale preview
    // is not shown. Orders with a non-zero fee unit fetch the preview with requestPreRead;
    // everything else asks for the chapter fee silently. The order key is bookId plus the 1-based
    // id.
    fun loadChapterFee(bookId: String, chapterIndex: Int) {
        if (mView == null) {
            return
        }
        val chapterId = chapterIndex + 1
        val order = readOrders[bookId + chapterId]
        if (order != null && !TextUtils.isEmpty(order.mPreReadValue)) {
            order.mPreReadValue = null
            mView.reloadFeePages(chapterId)
        }
        if (order?.downloadInfo != null && order.downloadInfo.feeUnit != 0) {
            requestPreRead(bookId, order)
        } else {
            requestChapterFee(chapterIndex)
        }
    }

    // With refresh set to true, openReadTaskPage only hands an open window the current list; the
    // actual reload follows one second later.
    fun refreshReadTask() {
        openReadTaskPage(false, true)
        IreaderApplication.getInstance().getHandler().postDelayed({ loadReadTasks(bookId) }, 1000L)
    }

    // The ids are stored on whichever thread the callback uses. The view is updated on the main
    // handler, and attachment is checked again there because the fragment may detach before the
    // post runs.
    fun loadCoolChapters(bookId: String?) {
        val request = CoolChapterRequest(bookId)
        request.setCallback { chapterIds ->
            setChapterIds(chapterIds)
            if (isViewAttached) {
                IreaderApplication.getInstance().getHandler().post {
                    if (isViewAttached) {
                        view.updateChapterIds(chapterIds)
                    }
                }
            }
        }
        request.request()
    }

    // Zeroes the three per-book relation counters, keyed by book id.
    fun resetBookRelation() {
        KvStore.getInstance().putInt("bookRelation_tts$bookId", 0)
        KvStore.getInstance().putInt("bookRelation_player$bookId", 0)
        KvStore.getInstance().putInt("bookRelation_AI$bookId", 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (presenter in presenters) {
            presenter.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Sub-presenters are created before this presenter hooks the account callback and the action
    // receiver. lastCoolAlertTime and shownHotChapters are reset so the new page starts fresh.
    override fun onCreate(saved: Bundle?) {
        for (presenter in presenters) {
            presenter.onCreate(saved)
        }
        Account.getInstance().addAccountChangeCallback(accountChangeCallback)
        lastCoolAlertTime = 0L
        shownHotChapters.clear()
        registerActionReceiver()
    }

    // Teardown order: sub-presenters, then the timer, corner views and the pendant refresh. Action
    // 7 is sent while the coin view is still attached, since notifyCoinView drops actions for a
    // detached view, and only then is the view removed.
    override fun onDestroy() {
        for (presenter in presenters) {
            presenter.onDestroy()
        }
        timer.cancel()
        clearFloatMessage()
        removeTopHotView()
        if (refreshRunnable != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(refreshRunnable!!)
            refreshRunnable = null
        }
        notifyCoinView(7, null)
        if (coinCountDownView is View) {
            if ((coinCountDownView as View).parent != null) {
                ((coinCountDownView as View).parent as ViewGroup).removeView(coinCountDownView as View)
            }
        }
        Account.getInstance().unregisterChangeCallback(accountChangeCallback)
        isReading = false
        unregisterActionReceiver()
        // The delivery manager is cleared, and the book's entry is released by its book number.
        DeliveryManager.getInstance().clear()
        val fragment = view
        if (fragment != null) {
            DeliveryManager.getInstance().release(fragment.getBookNumber())
        }
    }

    override fun onDestroyView() {
        for (presenter in presenters) {
            presenter.onDestroyView()
        }
    }

    override fun onPause() {
        for (presenter in presenters) {
            presenter.onPause()
        }
        // The plugin view is paused even when it is detached.
        coinCountDownView?.onPause()
    }

    override fun onResume() {
        for (presenter in presenters) {
            presenter.onResume()
        }
        val fragment = view
        if (fragment != null) {
            // Without the top info bar the coin view is torn down with actions 4 and 7 and then
            // removed; with the bar, the count-down resumes with action 2.
            if (coinCountDownView is View) {
                if ((coinCountDownView as View).parent != null) {
                    if (!ConfigMgr.getInstance().readConfig.mEnableShowTopInfobar) {
                        // Actions 4 and 7 are sent while the view is still attached; after removeView,
                        // notifyCoinView drops further actions for this view.
                        notifyCoinView(4, null)
                        notifyCoinView(7, null)
                        ((coinCountDownView as View).parent as ViewGroup).removeView(coinCountDownView as View)
                    } else {
                        notifyCoinView(2, null)
                    }
                    coinCountDownView?.onResume()
                }
            }
            // With the fee switch on and the current status 1, fee info is requested again for
            // the current chapter.
            if (FeeAbTest.INSTANCE.isFeePage() && getCurrentChapterFeeStatus() == 1) {
                requestChapterFee(getChapterIndex())
            }
            // Without the top info bar the float message is removed. Otherwise an enabled float
            // message is redrawn with animation, and a pending request reloads pendants, the
            // corner ad and the switch.
            if (!ConfigMgr.getInstance().readConfig.mEnableShowTopInfobar) {
                clearFloatMessage()
            } else {
                if (floatEnabled) {
                    performAnim = true
                    showFloatMessageDelayed()
                }
                if (needShowFloat && !TextUtils.isEmpty(bookId)) {
                    loadPendants(bookId)
                    loadCornerAd(bookId)
                    loadSwitch(bookId)
                }
            }
        }
        // The top hot and cool-content views are created here if missing. Resetting lastTurnTime
        // measures the first turn's gap from this moment.
        initTopHotView()
        initCoolContentView()
        lastTurnTime = System.currentTimeMillis()
    }

    override fun onStart() {
        for (presenter in presenters) {
            presenter.onStart()
        }
    }

    override fun onStop() {
        for (presenter in presenters) {
            presenter.onStop()
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        for (presenter in presenters) {
            presenter.onViewCreated(view, savedInstanceState)
        }
    }

    /** Handles a failed book open: retries for recoverable errors, otherwise closes the reader. */
    fun onBookOpenFail() {
        if (!isViewAttached) {
            return
        }
        val fragment = view
        if (!isViewAttached) {
            return
        }
        // Codes 601, 603, 607, 608, 609, 610 and 613 return without finishing. 601 and 603 also
        // count a retry, a progress dialog is shown if none is showing, and 613 asks for a reopen.
        // Cancelling the dialog closes the opener and finishes once, guarded by isExiting. Any
        // other code, or no open error, reports failure 9 with the code (or -1) and finishes.
        if (fragment.hasOpenError) {
            val openError = fragment.getLayoutCore().openError!!
            val code = openError.code
            if (code == 601 || code == 603 || code == 607 || code == 608 || code == 609 || code == 610 || code == 613) {
                if (code == 601 || code == 603) {
                    fragment.setOpenRetryCount(fragment.getOpenRetryCount() + 1)
                }
                if (TextUtils.isEmpty(fragment.getProgressTip())) {
                    fragment.showProgressDialog(fragment.resources.getString(R.string.opening_tip), { _ ->
                        if (!fragment.isExiting) {
                            fragment.isExiting = true
                            BookOpener.close()
                            fragment.finish()
                        }
                    }, null)
                }
                if (openError.code == 613) {
                    fragment.setNeedReopen(true)
                }
                return
            }
        }
        fragment.failWithDetail(
            9, null,
            "on onJNIEventBookOpenSuccess -- getOpenError=" +
                    (if (fragment.isLayoutCoreReady() && fragment.getLayoutCore().openError != null)
                        fragment.getLayoutCore().openError.code else -1) + "::"
        )
        fragment.finish()
    }

    /** Builds the float message text from the read tasks and updates [status]. */
    fun buildReadTaskText(readTaskList: List<ReadTaskBean.Task>): String {
        // Counters for received and claimable vouchers and VIP days, plus the index of the first
        // unfinished task; minutes defaults to 1.
        var minutes = 1
        var receivedVoucher = 0
        var taskIndex = -1
        var receivedVip = 0
        var claimableVoucher = 0
        var claimableVip = 0
        try {
            readTaskList.forEachIndexed { index, task ->
                if (task == null) {
                    // A null task returns "" from the whole method, because the lambda is inlined;
                    // status keeps its previous value.
                    return ""
                }
                // Status 2 adds to the received totals and status 1 to the claimable ones, by
                // reward type 9047 (voucher amount) or 742 (VIP days). The first task with any
                // other status sets currentReadTaskQuota and taskIndex.
                if (task.status == 2) {
                    if (task.reward != null) {
                        if (task.reward.type == 9047) {
                            receivedVoucher += task.reward.amount.toInt()
                        } else if (task.reward.type == 742) {
                            receivedVip += task.reward.days
                        }
                    }
                } else if (task.status == 1) {
                    if (task.reward != null) {
                        if (task.reward.type == 9047) {
                            claimableVoucher += task.reward.amount.toInt()
                        } else if (task.reward.type == 742) {
                            claimableVip += task.reward.days
                        }
                    }
                } else if (taskIndex < 0) {
                    currentReadTaskQuota = task.duration
                    taskIndex = index
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        todayReadTime = ReadTimeManager.getInstance().getTodayReadTime()
        // With nothing claimable: an unfinished task gives a read-more text; otherwise any
        // received rewards give a daily total with the all-received status; otherwise the result
        // is "".
        if (claimableVoucher <= 0 && claimableVip <= 0) {
            if (taskIndex >= 0) {
                status = "status_read_task_not_complete"
                val task = readTaskList[taskIndex]
                var prefix = "再读"
                val action = if (task.readCount > 0) "再读" else "读"
                if (task.reward != null) {
                    // Example: duration 30, todayReadTime 10, readCount 0, an online book, reward
                    // type 742 with 1 day. remain is 20, the prefix becomes "读", and the text is
                    // "读20分钟得<b><tt>1</tt></b>天会员". A local book keeps "再读" unless remain is at
                    // least the full duration; a remain below 1 shows 1.
                    val remain = task.duration - todayReadTime
                    if (!Util.isLocalBookByBookId(getCurrentBookId()) || remain >= task.duration) {
                        prefix = action
                    }
                    if (remain >= 1) {
                        minutes = remain
                    }
                    val type = task.reward.type
                    if (type == 9047) {
                        return prefix + minutes + "分钟得<b><tt>" + task.reward.amount + "</tt></b>代金券"
                    }
                    if (type == 742) {
                        return prefix + minutes + "分钟得<b><tt>" + task.reward.days + "</tt></b>天会员"
                    }
                }
                return ""
            }
            if (receivedVoucher > 0 || receivedVip > 0) {
                status = "status_read_task_all_received"
                if (receivedVoucher > 0 && receivedVip > 0) {
                    return "今日共获取<b><tt>" + receivedVoucher + "</tt></b>代金券+<b><tt>" + receivedVip +
                            "</tt></b>天会员"
                }
                if (receivedVoucher > 0) {
                    return "今日共获取<b><tt>$receivedVoucher</tt></b>代金券"
                }
                if (receivedVip > 0) {
                    return "今日共获取<b><tt>$receivedVip</tt></b>天会员"
                }
            }
            return ""
        }
        // Anything claimable sets the has-complete status and lists the claimable amounts,
        // combining vouchers and days when both exist.
        status = "status_read_task_has_complete"
        if (claimableVoucher > 0 && claimableVip > 0) {
            return "<b><tt>" + claimableVoucher + "</tt></b>代金券+<b><tt>" + claimableVip +
                    "</tt></b>天会员可领"
        }
        if (claimableVoucher > 0) {
            return "<b><tt>$claimableVoucher</tt></b>代金券可领"
        }
        return "<b><tt>$claimableVip</tt></b>天会员可领"
    }

    /** Number of chapters to the next cool chapter after [chapterIndex], 0 if there is none. */
    fun getNextCoolChapterDistance(chapterIndex: Int): Int {
        // Returns the gap to the first id, in list order, above the current 1-based id. With
        // chapterIds [5, 9], chapterIndex 6 (id 7) gives 2; with no id above, the result is 0.
        val chapterId = chapterIndex + 1
        if (chapterIds != null) {
            if (chapterIds!!.size > 0) {
                for (id in chapterIds!!) {
                    if (id > chapterId) {
                        return id - chapterId
                    }
                }
            }
        }
        return 0
    }

    // The fetcher and listener are built once. A loaded result replaces adBean (a null result
    // keeps the old one) and forces animation. Read-task ads load their tasks, whose callback
    // shows the float message; other ads show it directly. A failure clears the float message.
    fun loadCornerAd(bookId: String?) {
        if (readCornerFetcher == null) {
            cornerAdListener = object : RightCornerFetcher.ActListener {
                override fun onActLoaded(result: ActResult?) {
                    performAnim = true
                    if (result != null) {
                        adBean = result.bean
                    }
                    if (adBean == null) {
                        return
                    }
                    needShowFloat = true
                    if (adBean!!.isReadTask()) {
                        loadReadTasks(bookId)
                        return
                    }
                    if (needShowFloat) {
                        showFloatMessageDelayed()
                        needShowFloat = false
                    }
                }

                override fun onLoadFail() {
                    clearFloatMessage()
                }
            }
            readCornerFetcher = RightCornerFetcher(cornerAdListener)
        }
        readCornerFetcher?.loadAct(bookId)
    }

    // Removes only the exact <b><tt> and </tt></b> pairs that buildReadTaskText writes.
    fun getPlainFloatTitle(): String {
        return floatTitle.replace("<b><tt>", "").replace("</tt></b>", "")
    }

    // Stores the choice for proxies created later and, if a proxy exists, sends it now as the
    // inverted hide flag.
    fun setShowCoinView(show: Boolean) {
        showCoinView = show
        if (bookBrowserProxy != null) {
            val bundle = Bundle()
            bundle.putBoolean("paran_is_hide_view", !show)
            bundle.putString("transact_command", "paran_is_hide_view")
            bookBrowserProxy!!.transact(bundle, null)
        }
    }

    // These overrides answer IBookBrowserPresenter straight from the fragment.
    override fun getLayoutCore(): LayoutCore {
        return bookBrowserFragment.getLayoutCore()
    }

    override fun getBookBrowserPresenter(): BookBrowserPresenter {
        return bookBrowserFragment.bookBrowserPresenter
    }

    override fun hasLayoutCore(): Boolean {
        return bookBrowserFragment.isLayoutCoreReady()
    }

    override fun getCurrentBookId(): String? {
        return bookBrowserFragment.getBookIdString()
    }

    override fun getBook(): Book? {
        return bookBrowserFragment.book
    }

    // These overrides decide which delegate answers: selection and page flips go to markView, and
    // menu calls go to bookMenuPresenter.
    override fun clearSelection() {
        markView.clearSelection()
    }

    override fun onPageFlip() {
        markView.onPageFlip()
    }

    override fun showMenu() {
        bookMenuPresenter.showMenu()
    }

    override fun refreshMenu() {
        bookMenuPresenter.refreshMenu()
    }

    override fun setProgress(progress: Int) {
        bookMenuPresenter.setProgress(progress)
    }

    override fun attachListener(view: ReaderCallback) {
    }

    // The fee of the chapter at this 0-based index, asked for without a dialog.
    private fun requestChapterFee(chapterIndex: Int) {
        // Converts to the 1-based chapter id and uses the book number, not the id string.
        ChapterDownloadDispatcher.getInstance().requestChapFeeSilently(view.getBookNumber(), chapterIndex + 1, null, false)
    }

    // The read-time tracker (ReadPageView) resumes while the reader shows and stops while it is hidden.
    fun setReaderVisible(visible: Boolean) {
        if (visible) closeReadMenu() else hideProgress()
    }

    fun setIdeaVisible(visible: Boolean) {
        if (visible) onIdeaShow() else hideIdeaSwitch()
    }

    fun stopOtherPlay() {
        PlayerManager.getInstance().pauseAll()
    }

    // The float message stays away (no animation) until the reader is tapped again.
    fun updateSurfaceState(floatShown: Boolean, animate: Boolean) {
        floatEnabled = floatShown
        performAnim = animate
    }

    // After a relayout the fee page of the current chapter is asked for again.
    fun setChapterIndex(chapterIndex: Int) {
        loadChapterFee(getBookIdOrDefault(), chapterIndex)
    }

    fun refreshBrowser(reloadPatches: Boolean, redraw: Boolean) {
        if (!isViewAttached || !view.isLayoutCoreReady()) {
            return
        }
        if (reloadPatches) getLayoutCore().reloadChapterPatchItem(redraw) else getLayoutCore().onRefreshPage(redraw)
    }

    // The reader guide (shown once when due).
    fun showGuideDialog() {
        view.showReadGuide()
    }

    // The pack-order page of the book, opened from the reading menu.
    fun openShoppingCart() {
        view.openBuyChapter(0)
    }

    // Ideas shown again follow the idea switch.
    fun getIdeaState(): Boolean = SPHelper.getInstance().isIdeaSwitchOn()

    // Back from the knowledge page (request 12289): the mark view ends the highlight and runs pending account actions.
    fun handleRequestResult(resultCode: Int, data: Intent?) {
        handleActivityResult(12289, data)
    }

    // An idea tap on an inserted (patch) page builds no popup: the page is only drawn again.
    fun onPatchPageIdea() {
        refreshBrowser(false, true)
    }

    // The exit flow of the tool part (shelf prompt, quit banner, time tip); clearSelection here is the mark view's.
    fun showExitConfirm() {
        toolPresenter.clearSelection()
    }

    // The flag is set before exitReader, so isCloseRequested already reads true during the exit.
    fun closeBook() {
        closeRequested = true
        view.exitReader()
    }

    // A chapter order or fee check is still running.
    fun isPresenterBusy(): Boolean {
        val dispatcher = ChapterDownloadDispatcher.getInstance()
        return dispatcher.isFeeChecking() || dispatcher.isOrderPending()
    }

    fun onBookOpened() {
        loadVipInfo()
    }

    fun onConfigChanged() {
        showFloatMessageDelayed()
    }

    fun onExit() {
        isReading = false
    }

    fun clear() {
        clearFloatMessage()
        clearAdBean()
        removeCoinCountDownView()
    }

    fun applyBackgroundTheme() {
        getBackgroundTheme()?.resetCurrentTheme()
    }

    fun refreshListenEntrance() {
        if (hasListenEntry()) {
            exposeListenBook(bookId, view.getBookName(), listenEntry!!.bookId)
        }
    }

    // Holds the page ad view when it is a View; otherwise the list is empty.
    fun getAdViewList(): ArrayList<View> {
        val views = ArrayList<View>()
        val adView = getPageAdView()
        if (adView is View) {
            views.add(adView)
        }
        return views
    }

    // The book-end page asked to take the book off the shelf: its shelf row and shelf entry go.
    fun removeFromShelf() {
        // With no book or book item nothing happens. The database row is deleted first, then the
        // shelf entry, both by mID.
        val item = getBook()?.getBookItem() ?: return
        com.torbedor.iReader.DB.DBAdapter.getInstance().deleteBook(item.mID)
        app.bookshelf.BookShelfManager.getInstance().removeBookById(item.mID)
    }

    // Text the DRM token service sent while the token loaded (an explanation for the reader).
    fun handleText(text: String) {
        if (!TextUtils.isEmpty(text)) PluginRely.showToast(text)
    }

    // A page turned with no menu open: the float message may come back.
    fun setMenuEnabled(enabled: Boolean) = updateSurfaceState(enabled, false)

    private var closeRequested = false

    fun isCloseRequested(): Boolean = closeRequested

    // A touch on a view above the page closes the page's popups.
    fun forwardTouchView(v: View?) {
        if (v != null) dismissPopups()
    }

    // Request 31745 comes back like the knowledge page: the mark view handles every result.
    fun handleExtraResult(resultCode: Int, data: Intent?) {
        handleActivityResult(31745, data)
    }

    // No float message in a split screen.
    fun refreshMultiWindowLayout() = clearFloatMessage()

    // A new layout starts a new fast-turn streak.
    fun updateLayoutState(turns: Int) {
        // With lastTurnTime at 0, the next page turn counts as slow, so checkFastTurn resets the
        // count to 0 on that turn.
        fastTurnCount = turns
        lastTurnTime = 0L
    }

    fun resetLayoutState() = updateLayoutState(0)

    // Returns this only while the view is attached.
    fun getMultiWindowController(): BookBrowserPresenter? = if (isViewAttached) this else null

    fun onConfigurationChanged(newConfig: android.content.res.Configuration) = dismissPopups()

    // The open read-task window follows the clock.
    fun getReadViewHelper(): BookBrowserPresenter? = if (readTaskWindow?.isShowing == true) this else null

    fun onTimeChanged() = refreshReadTaskWindow()

    // The id is stored before refreshState, which loads pendants, the corner ad and the switch for
    // it.
    fun initReader() {
        setBookId(getCurrentBookId())
        refreshState()
    }

    fun initChapters() = loadCoolChapters(getCurrentBookId())

    private val chapterLoader = readerbase.ChapterLoader()

    fun getChapterController(): readerbase.ChapterLoader = chapterLoader

    // The preview text cut at the page end is marked as continuing.
    fun formatPreviewContent(content: String?, cut: Boolean): String? {
        // Empty content gives null; a cut preview gets a trailing ellipsis paragraph with class
        // preview_more.
        if (TextUtils.isEmpty(content)) return null
        return if (cut) "$content<p class=\"preview_more\">……</p>" else content
    }

    /**
     * The fee page: the template with the price, the order buttons (links "type@@url", read back by
     * FeePresenter.handleLinkClick) and the auto-buy switch put before its end.
     */
    fun buildFeeHtml(html: String?, order: ReadOrder?, isVLayout: Boolean, isVerticalHtml: Boolean, pageIndex: Int): String? {
        // No html or no fee info returns html unchanged. Price, amount and coupon text become
        // html-encoded paragraphs, and empty ones are skipped.
        val info = order?.mFeePreInfo
        if (html == null || info == null) return html
        val sb = StringBuilder("<div class=\"fee_info\">")
        for (text in arrayOf(info.mPrice, info.mAmount, info.mCouponDesc)) {
            if (!TextUtils.isEmpty(text)) sb.append("<p>").append(TextUtils.htmlEncode(text)).append("</p>")
        }
        val buttons = ArrayList<FeeButton>()
        // Button order: fee buttons with nulls dropped, then recharge, then ad. Each href is the
        // encoded type, SEPARATOR and url.
        info.mFeeButtons?.let { buttons.addAll(it.filterNotNull()) }
        info.mRechargeInfo?.let { buttons.add(it) }
        info.mAdInfo?.let { buttons.add(it) }
        for (button in buttons) {
            sb.append("<p><a href=\"").append(TextUtils.htmlEncode(button.mType + SEPARATOR + button.mUrl)).append("\">")
                .append(TextUtils.htmlEncode(button.mName ?: "")).append("</a></p>")
        }
        // The auto-buy link's href is AUTO_BUY_CHECK_ON or AUTO_BUY_CHECK_OFF depending on the
        // switch, and its label starts with a checked or empty box.
        sb.append("<p><a href=\"").append(if (info.mAutoBuySwitch) AUTO_BUY_CHECK_ON else AUTO_BUY_CHECK_OFF).append("\">")
            .append(if (info.mAutoBuySwitch) "☑ " else "☐ ").append(APP.getString(R.string.setting_auto_buy)).append("</a></p></div>")
        // The block is inserted before the last "</body>", so "<body>x</body>" becomes
        // "<body>x<div ...>...</div></body>"; without a "</body>" the block is appended.
        val end = html.lastIndexOf("</body>")
        return if (end < 0) html + sb else html.substring(0, end) + sb + html.substring(end)
    }

    // After the reward video the chapter's fee page is asked for again; the server says whether it is unlocked.
    fun unlockChapterByVideo(chapterIndex: Int) {
        loadChapterFee(getBookIdOrDefault(), chapterIndex)
    }

    /** The preview of a pre-read answer {"code":0,"body":{"content":..}}; plain text gets a paragraph a line. */
    private fun parseChapterFee(result: String, isHtml: Boolean): String? {
        // A non-zero or missing code, empty content, or bad JSON all give null. Plain text is
        // split on newlines, blank lines are dropped and each trimmed line is wrapped, so "a\n\n
        // b" gives "<p>a</p><p>b</p>".
        return try {
            val json = JSONObject(result)
            val content = json.optJSONObject("body")?.optString("content")
            if (json.optInt("code", -1) != 0 || content.isNullOrEmpty()) null
            else if (isHtml) content
            else content.split("\n").filter { it.isNotBlank() }.joinToString("") { "<p>" + TextUtils.htmlEncode(it.trim()) + "</p>" }
        } catch (e: JSONException) {
            null
        }
    }

    // The read-task page is the corner ad's url; refresh only gives an open task window the current tasks.
    private fun openReadTaskPage(fullScreen: Boolean, refresh: Boolean) {
        // refresh takes precedence over fullScreen. Otherwise the ad url opens with newActivity
        // set to fullScreen, and nothing opens without a url or an attached view.
        if (refresh) {
            refreshReadTaskWindow()
            return
        }
        val url = adBean?.url
        if (!isViewAttached || TextUtils.isEmpty(url)) return
        val extras = Bundle()
        extras.putBoolean("newActivity", fullScreen)
        PluginRely.startActivityOrFragment(view.activity, url, extras)
    }

    // Cool-content hints sit in the top bar area: shown only with the top info bar and outside immersive mode.
    fun isCoolContentEnabled(): Boolean {
        // Stays false until initCoolContentView has created the view.
        return coolContentView != null && ConfigMgr.getInstance().readConfig.mEnableShowTopInfobar
                && !ReadModeManager.getInstance().isImmersive()
    }

    /** Where the page shown starts (null before the core is there): what reading aloud and progress saves take. */
    val readingPosition: String?
        get() = if (isViewAttached && view.isLayoutCoreReady()) getLayoutCore().getPosition() else null

    /** The coin count-down view is on the page. */
    val isCoinLayoutReady: Boolean
        get() = coinCountDownView is View && (coinCountDownView as View).parent != null

    // Auto scroll shows no float message.
    fun prepareAutoScroll(floatShown: Boolean) {
        if (!floatShown) clearFloatMessage()
    }

    // The chapter's order with the purchase dialog; the server's fee answer decides what opens.
    fun showOrderDialog(bookId: Int, chapterId: Int, isPrepend: Boolean) {
        // Passes the ids through unchanged.
        ChapterDownloadDispatcher.getInstance().requestChapFee(bookId, chapterId, null, null, isPrepend)
    }

    // The top-right corner (float message, coin view) is hidden in a split screen.
    fun onMultiWindow() {
        hideRightTopLayout()
    }

    fun onSingleWindow() {
        showRightTopLayout()
    }

    fun releaseResources() {
        cancelTopHotAnimation()
    }

    /** The idea dialog waits for the sign-in result to submit. */
    fun isWaitingResult(): Boolean = getHighlightStyle()?.submitting == true

    // Closes the page's popups: the tool view's comment popup and the highlight menu window.
    fun dismissPopups() {
        // resetLayout and the mControl window id belong to the delegates; the call is null-safe on
        // both view and mControl.
        resetLayout()
        view?.mControl?.dissmiss(900000003)
    }

    // The book is open in the core: a page is showing.
    fun isPageReady(): Boolean = isViewAttached && view.isLayoutCoreReady() && getLayoutCore().isBookOpened()

    // The catalog status is set on the core, so it needs one.
    fun canUpdateCatalog(): Boolean = isViewAttached && view.isLayoutCoreReady()

    // The picture viewer moves the reader to this chapter (1-based).
    fun setCurrentChapter(chapterId: Int) {
        // Takes a 1-based chapter id and hands the core the 0-based index.
        getLayoutCore().onGotoChap(chapterId - 1)
    }

    // The reading page's statistics key: the book's store id, 0 for a local book.
    fun getPageKey(): Int = view.getBookNumber()

    fun getChapterId(): Int = view.getCurChapterId()

    // The catalogue window is open; picking an item in it closes it.
    private var catalogShowing = false

    fun setCatalogShowing(showing: Boolean) {
        catalogShowing = showing
    }

    // No missing-font prompt in the simple mode.
    val isFontCheckDisabled: Boolean
        get() = ConfigCenter.getInstance().isSimpleMode()

    // New chapters change which chapters are bought or free.
    fun setHasNewChapter(hasNew: Boolean) {
        if (hasNew) loadChapterAssets()
    }

    private var vipUser: String? = null

    // Another sign-in while away: the VIP offer is asked for again for that user.
    fun refreshUserState() {
        // Only a different user name clears the cached VIP bean and fetches again. vipUser starts
        // null, so the first call with a name always reloads.
        val user = Account.getInstance().getUserName()
        if (user != vipUser) {
            vipUser = user
            vipBean = null
            loadVipInfo()
        }
    }

    // Back in the reader: the chapter-end recommendation shows whether its book is on the shelf now.
    fun refreshChapterTail() {
        if (isViewAttached) view.chapterEndRecommendView?.refreshShelfState()
    }

    fun setBookId(bookId: String?) {
        this.bookId = bookId
    }

    fun setActive(active: Boolean) {
        isReading = active
    }

    fun stopTimer() {
        timer.cancel()
    }

    fun isOrderPending(): Boolean = ChapterDownloadDispatcher.getInstance().isOrderPending()

    fun checkReadTask() {
        loadReadTasks(bookId)
    }

    // Reloads the reading corner (pendants, corner ad, comment switch) of the current book.
    fun refreshState() {
        // All three loads use bookId as last set by setBookId, loadPendants or loadSwitch.
        loadPendants(bookId)
        loadCornerAd(bookId)
        loadSwitch(bookId)
    }

    fun prepareFloatMessage() {
        floatEnabled = true
    }

    // Shows the loaded corner ad, or loads it first.
    fun checkFloatMessage(bookId: String?, bookName: String?) {
        // With no ad loaded yet, the corner ad is loaded and shows the float message when it
        // arrives.
        if (adBean == null) loadCornerAd(bookId) else showFloatMessageDelayed()
    }

    fun requestBookInfo(bookId: String?) {
        this.bookId = bookId
        loadVipInfo()
    }

    fun requestVipBookInfo(bookId: String?, callback: VipBookRequest.Callback) {
        // A cached init result calls back synchronously.
        loadCommonBean(bookId, object : BookInitFetcher.BookInitListener {
            override fun onBookInit(commonBean: BookInitResult) = callback.onLoadSuccess(commonBean)
            override fun onLoadFail() = callback.onLoadFail()
        })
    }

    /** The votes the chapter footers of the open text book show (null: no footers). */
    fun getChapterFooterData(): ChapterAdService? = bookBrowserFragment.getFooterAdManager()?.chapterAdService

    // After a refresh or a download the book is laid out again at its chapter.
    fun recreate() = bookBrowserFragment.reloadBook(null)

    // A fetched chapter file joins the open book; the page is shown again once it is in.
    fun openChapterFile(path: String?) {
        val book = bookBrowserFragment.getBookInfo() ?: return
        val core = getLayoutCore()
        // appendChap runs only for a non-null path; the core is told false when there is no path
        // or the append failed.
        core.notifyDownLoadChapFinish(path != null && core.appendChap(path, book.getBookItem().mType, null))
    }

    fun reloadCatalog() {
        // Forces a chapter-list reload when book info exists.
        bookBrowserFragment.getBookInfo()?.getChapterList(true)
    }

    // The fee unit of the priced chapter last ordered (10: the whole book).
    private var feeUnit = 0

    fun setFeeUnit(unit: Int) {
        feeUnit = unit
    }

    /** The ideas of the book (the idea presenter's manager). */
    val ideaHelper: app.idea.IdeaManager?
        get() = getIdeaManager()

    // Kept only: writing it to the book would switch auto-order off on every page turn.
    private var autoOrderEnabled = false

    fun onAutoOrderChange(enabled: Boolean) {
        autoOrderEnabled = enabled
    }
}
