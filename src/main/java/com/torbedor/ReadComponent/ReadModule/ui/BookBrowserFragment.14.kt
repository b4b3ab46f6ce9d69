package com.torbedor.ReadComponent.ReadModule.ui

import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import bk.PluginRouter
import cd.SerialBookSource
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNIHtmlItem
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.chapFooterAd.ChapFooterCPSAdData
import com.torbedor.iReader.chapFooterAd.ChapterFooterTextLinkView
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.online.ui.ActivityFee
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.setting.ui.ActivityMySetting
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.VIPBookToastView
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener
import ui.popup.CommonWindowManager
import ui.popup.OnCommandListener
import ui.popup.OnLinkClickListener
import ui.popup.OnStateChangeListener
import ui.popup.OnWebEventListener
import lh.GiftStats
import app.reader.action.ReadLinkHandler
import nh.RecommendHolder
import sc.Book
import app.reader.PageAdListener
import app.reader.ReaderHost
import th.ReadProgress
import java.io.File
import java.util.ArrayList

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, PageAdListener, JNIChapterGraphKeywordCallback, ReaderHost {

    @JvmField
    var bookView: BookView? = null
    @JvmField
    var pendingIndex = 0
    @JvmField
    var bookContainer: FrameLayout? = null
    @JvmField
    var vipBookToastView: VIPBookToastView? = null
    @JvmField
    var bookDetail: SerialBookSource? = null
    @JvmField
    var readProgress: ReadProgress? = null
    @JvmField
    var firstLoad = false
    @JvmField
    var chapterEnd = false
    @JvmField
    var chapterFooterLinkView: ChapterFooterTextLinkView? = null
    @JvmField
    var pageTurning = false
    @JvmField
    var bookOpened = false
    @JvmField
    var recommendHolder: RecommendHolder? = null
    @JvmField
    var mBook: Book? = null
    @JvmField
    var hasReadRecord = false
    @JvmField
    var toolbarShown = false
    @JvmField
    var fullScreen = false
    @JvmField
    var chapterLoading = false
    @JvmField
    var autoBuy = false
    @JvmField
    var guideShown = false
    @JvmField
    var vipBook = false
    @JvmField
    var fromShelf = false
    @JvmField
    var localBook = false
    @JvmField
    var needRefresh = false
    @JvmField
    var onlineBook = false
    @JvmField
    var destroyed = false
    @JvmField
    var readPaused = false
    @JvmField
    var hasTopInfo = false
    @JvmField
    var bottomOffset = 0
    @JvmField
    var toastContainer: FrameLayout? = null
    @JvmField
    var isAdShown3 = false
    @JvmField
    var dialogSuppressed = false
    @JvmField
    var readLinkHandler: ReadLinkHandler? = null
    @JvmField
    var readWidget: IReadWidget? = null
    @JvmField
    var commonWindow: CommonWindow? = null
    @JvmField
    var windowWebView: WindowWebView? = null
    @JvmField
    var readDuration: ReadDuration? = null
    @JvmField
    var brightnessSet = false
    @JvmField
    val mBookBrowserPresenter = BookBrowserPresenter(this)
    /**
     * -1 until a chapter index is stored.
     */
    @JvmField
    var lastChapterIndex = -1
    @JvmField
    var firstResume = true
    /**
     * Four inset values, all zero until set.
     */
    @JvmField
    var displayInsets = intArrayOf(0, 0, 0, 0)
    @JvmField
    val edgePadding = Util.dipToPixel2(6)
    @JvmField
    val landscapeLocked: Boolean
    @JvmField
    var lastClickTime = 0L
    @JvmField
    val actionRecorder: OnLinkClickListener
    @JvmField
    val webEventListener: OnWebEventListener
    @JvmField
    val stateChangeListener: OnStateChangeListener
    @JvmField
    val commandListener: OnCommandListener
    @JvmField
    val actionReceiver: ActionObservable.ActionReceiver

    fun showPushPermissionDialog() {
        val mAlertDialogController = AlertDialogController()
        val listener = object : IDefaultFooterListener {
            override fun onEvent(messageId: Int, message: Any?) {
                // This id is handled before the activity check, so its cancel click is still
                // reported when the fragment has no activity. Ids other than 12 and 11 do nothing.
                if (messageId == 12) {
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
                // The settings screen is opened from the activity, not the fragment, so its result
                // goes to the activity.
                if (messageId == 11) {
                    val intent = Intent(activity, ActivityMySetting::class.java)
                    activity.startActivityForResult(intent, 36866)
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

        // The expose event is sent after the dialog is requested, and only when book info and its
        // item exist.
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
                PluginRely.showEvent(params, true, null)
            }
        }
    }

    /**
     * Falls back to "0" when there is no book info or item, so callers always get a string.
     */
    fun getBookIdString(): String {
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
        // With no fragment view, no footer link is created or bound.
        if (view == null) {
            return null
        }
        // A cached view is reused only while it has no parent. A View that already has a parent
        // cannot be added to another one, so an attached view is replaced by a new one, which
        // becomes the cached instance.
        if (chapterFooterLinkView != null) {
            if (chapterFooterLinkView!!.parent == null) {
                bindFooterTextLink(chapterFooterLinkView, data, totalPage)
                return chapterFooterLinkView
            }
        }
        chapterFooterLinkView = ChapterFooterTextLinkView(context)
        bindFooterTextLink(chapterFooterLinkView, data, totalPage)
        return chapterFooterLinkView
    }

    fun openBuyChapter(buyType: Int) {
        openBuyChapter(buyType, false)
    }

    /**
     * 打开购买
     */
    fun openBuyChapter(buyType: Int, click: Boolean) {
        // With no network, the fee page is never opened and no buy event is reported.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error)
            return
        }
        val intent = Intent(activity, ActivityFee::class.java)
        intent.putExtra("start_from", 1)
        val bookID = getLayoutCore().bookProperty.bookId
        val feeUrl: String
        if (!isSpecialBook()) {
            // Starts one past the current chapter, and the loop below moves on past chapters that
            // are present or already saved. With current index 4, chapters 5 and 6 present and 7
            // missing with no file, it stops at 7 and the URL sends cid=8. If every remaining
            // chapter is present, it stops at the chapter count.
            var positionIndex = core.getPositionChapIndex(getLayoutCore().position) + 1
            val bookPath = PATH.getChapDir()
            // If the chapter directory is missing, nothing can be checked on disk, so the purchase
            // is abandoned with a toast.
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
            // Unlike the other branch, this cid is the current index plus one with no search and
            // no second increment, so index 4 sends cid=5.
            val positionIndex = getBookInfo()!!.getCurrChapIndex() + 1
            isAdShown3 = true
            var downChap = "client_bkOrder"
            // A click-initiated purchase sends a different pk value. Otherwise it matches the menu
            // purchase.
            if (click) downChap = "client_downchapter"
            feeUrl = (URL.URL_PACKORDER + "&bid=" + bookID
                    + "&cid=" + positionIndex + "&pk=" + downChap + "&pca=ReadMenu&vBuy=" + buyType)
        }
        // The link listener is registered before the fee activity starts, so that links opened
        // from it reach actionRecorder.
        CommonWindowManager.getInstance().setLinkListener(actionRecorder)
        intent.putExtra("feeUrl", feeUrl)
        startActivityForResult(intent, 4096)
        Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0)

        val params: MutableMap<String, String> = ArrayMap()
        params.put("page_type", "reading")
        params.put("page_key", getBookPath())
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
        // Deferred through the application's post, not run inline, so the dialog appears after the
        // current call returns.
        IreaderApplication.getInstance().post { showSvipBuyDialog(this, chapterIndex, pageIndex) }
    }

    /**
     * Empty string when there is no book info or item.
     */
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
     * toastContainer must already be set, or the non-null assertion throws. The toast is 226 by 40
     * dp, centred horizontally, and stays hidden until shown.
     */
    fun initVipBookToast() {
        vipBookToastView = VIPBookToastView(activity)
        val params = FrameLayout.LayoutParams(Util.dipToPixel(activity, 226), Util.dipToPixel(activity, 40))
        params.gravity = Gravity.CENTER_HORIZONTAL
        vipBookToastView!!.layoutParams = params
        vipBookToastView!!.visibility = View.GONE
        toastContainer!!.addView(vipBookToastView)
    }

    fun setReadLinkHandler(handler: ReadLinkHandler?) {
        readLinkHandler = handler
    }

    fun setLastClickTime(time: Long) {
        lastClickTime = time
    }

    /**
     * Null when there is no book info or item.
     */
    fun getBookFilePath(): String? {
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

    fun isLocalBook(): Boolean {
        return localBook
    }

    fun canShowBookDialog(): Boolean {
        // The suppression flag overrides whatever shouldShowBookDialog returns.
        return !dialogSuppressed && shouldShowBookDialog()
    }

    fun notifyAdEnable(enable: Boolean) {
        // Does nothing while the presenter is not set.
        if (mPresenter != null) {
            (mPresenter as BookBrowserPresenter).setAdEnable(enable)
        }
    }

    fun setBookContainer(layout: FrameLayout?) {
        bookContainer = layout
    }

    fun setFromShelf(fromShelf: Boolean) {
        this.fromShelf = fromShelf
    }

    fun getAdViews(): ArrayList<View>? {
        // An empty ad list is reported as null, so callers check for null, not emptiness.
        return if (!(mPresenter as BookBrowserPresenter).getAdViewList().isEmpty()) (mPresenter as BookBrowserPresenter).getAdViewList() else null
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

    fun setReadProgress(progress: ReadProgress?) {
        readProgress = progress
    }

    fun setChapterEnd(end: Boolean) {
        chapterEnd = end
    }

    fun postShowVipContinueBuyWindow(chapterIndex: Int, pageIndex: Int, delay: Long) {
        // The delay is passed on to the window itself. The post that schedules it is not delayed.
        IreaderApplication.getInstance().post { showVipContinueBuyWindow(delay, this, chapterIndex, pageIndex) }
    }

    fun getBrowserPresenter(): BookBrowserPresenter {
        return mBookBrowserPresenter
    }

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
        // Stopping is requested only while auto-scroll is active.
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
        return recommendHolder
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

    fun openSendGift() {
        // Without book info the bundle stays empty, but the gift page still opens whenever an
        // activity exists.
        val bundle = Bundle()
        if (getBookInfo() != null) {
            if (getBookInfo()!!.bookItem != null) {
                if (getBookInfo()!!.bookItem != null) {
                    bundle.putString("id", getBookInfo()!!.bookItem.mBookID.toString())
                    bundle.putInt("chapterId", getBookInfo()!!.getCurrChapIndex())
                    bundle.putInt("fromType", 2)
                    bundle.putString("name", getBookInfo()!!.bookItem.mName)
                    val bookId = getBookInfo()!!.bookItem.mBookID.toString()
                    // The gift statistics are reported before the page opens, whether or not the
                    // page is later shown.
                    GiftStats.reportSendGift(bookId, getBookInfo()!!.bookItem.mName)
                }
            }
        }
        if (activity != null) {
            PluginRouter.openPluginFragment(true, activity, PluginRouter.getPluginUrl("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle,
                    8457, true)
        }
    }

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    fun setPendingIndex(index: Int) {
        pendingIndex = index
    }

    /**
     * Always true for this fragment.
     */
    fun isReadPage(): Boolean {
        return true
    }

    /**
     * Always false. Touches go through ReaderGestureDetector, not the base fragment's gesture
     * handling.
     */
    override fun enableGesture(): Boolean {
        return false
    }

    /**
     * This host never supplies page ad HTML.
     */
    override fun onLoadPageAdHtml(chapterIndex: Int, pageIndex: Int, pageRect: RectF, adRect: RectF, pos: Int, insertedAd: Boolean): JNIHtmlItem? {
        return null
    }

    /**
     * This host never supplies page patch HTML.
     */
    override fun onLoadPagePatchHtml(chapterIndex: Int, pageIndex: Int, isChapterLastPage: Boolean, isNextFlip: Boolean): JNIHtmlItem? {
        return null
    }

    override fun onNightChanged() {}

    /**
     * Marks the reader ready when run, so it can be posted to run after setup.
     */
    inner class ReaderReadyRunnable : Runnable {
        override fun run() {
            setReaderReady(true)
        }
    }

    inner class ReaderGestureDetector(listener: GestureDetector.OnGestureListener?) : GestureDetector(activity, listener) {

        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // The layout core and the base detector need coordinates, so a null event is treated
            // as not handled.
            if (event == null) {
                return false
            }
            // While the guide is showing, a touch only dismisses it and is consumed. The reader
            // sees nothing.
            if (getGuideUI() != null) {
                if (getGuideUI()!!.isShowing) {
                    getGuideUI()!!.dismiss()
                    return true
                }
            }
            val action = Util.getJNIMotionEventAction(event)
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Offset coordinates add the book view's translation on each axis. The raw x and y are
            // passed unchanged.
            val offsetX = (x + getViewTranslation(getBookView(), true)).toInt()
            val offsetY = (y + getViewTranslation(getBookView(), false)).toInt()
            // The layout core gets the first chance at every event. Only events it declines go to
            // gesture detection.
            var handled = getLayoutCore().onTouchEventBeforeGST(x, y, offsetX, offsetY, action)
            if (handled) {
                return true
            }
            // An exception from the base detector is logged and the event counts as unhandled, so
            // the after-gesture hook still runs.
            try {
                handled = super.onTouchEvent(event)
            } catch (e: Exception) {
                LOG.e(e)
            }
            if (handled) {
                return true
            }
            // Runs only when neither the core nor the detector took the event. The method still
            // returns false.
            getLayoutCore().onTouchEventAfterGST(x, y, offsetX, offsetY, action)
            return false
        }
    }
}
