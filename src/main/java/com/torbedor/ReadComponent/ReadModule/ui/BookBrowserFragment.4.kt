package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.RectF
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import book.Book
import bookopen.BookFileManager
import bookopen.ReadSessionManager
import chapter.ChapterLoader
import chapterad.ChapterAdService
import circle.CircleHelper
import cloud.CloudSyncManager
import cloud.CloudUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.JNI.parser.ChapterItem
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.chapFooterAd.ChapFooterCPSAdData
import com.torbedor.iReader.chapFooterAd.ChapterFooterTextLinkView
import com.torbedor.iReader.coolcontent.ChapterFooterView
import com.torbedor.iReader.idea.ActionManager
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Book.BookItem
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.BASE64
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.VIPBookToastView
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView
import com.torbedor.iReader.ui.view.chaprec.ChapterEndRecommendView
import com.torbedor.iReader.ui.window.ReadMenu_Bar
import config.ConfigCenter
import listen.ListenManager
import ui.popup.CommonWindowManager
import ui.popup.OnCommandListener
import ui.popup.OnLinkClickListener
import ui.popup.OnWebEventListener
import app.reader.PageAdListener
import app.reader.ReaderHost
import recommend.RecommendHolder
import sentence.GoldSentence
import serial.SerialBookSource
import app.beldavik.ReadingTracker
import util.ScreenUtil
import util.StringUtil
import vipapi.VipBookRequest
import vipinfo.BookInitResult

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver,
    JNIEventCallback, JNITokenLoader, PageAdListener, JNIChapterGraphKeywordCallback,
    ReaderHost {
    var bookView: BookView? = null
    var lastPageCount = 0
    var vipBookToastView: VIPBookToastView? = null
    var serialBookSource: SerialBookSource? = null
    var bookPath: String? = null
    var isAdShown = false
    var hasShownGuide = false
    var isChapterEndShown = false
    var isPageAdPending = false
    var isBookOpenFailed = false
    var systemBarTintManager: SystemBarTintManager? = null
    var hasNoteRecord = false
    var keywordRect: RectF? = null
    var isInEnd = false
    var fromSource: String? = null
    var adView: IAdView? = null
    var toast: Toast? = null
    var chapterFooterView: ChapterFooterView? = null
    var isGuideShown = false
    var recommendHolder: RecommendHolder? = null
    var bookArgument: String? = null
    var sourceBookId: String? = null
    override lateinit var layoutCore: LayoutCore
    var bookName: String? = null
    override var mBook: Book? = null
    var hasOpenError = false
    override lateinit var bookBrowserPresenter: BookBrowserPresenter
    var isLandscape = false
    var isNightMode = false
    var needCheckShelf = false
    var fullScreen = false
    var isDraggingProgress = false
    var brightness = 0f
    var touchSlop = 0
    var autoRefresh = false
    var isAudioReading = false
    var pausedForReload = false
    var isReadMenuShown = false
    var refreshRunnable: RefreshRunnable? = null
    var isBottomOsdVisible = false
    var chapterEndRecommendView: ChapterEndRecommendView? = null
    var rootLayout: FrameLayout? = null
    var footnoteVisible = false
    var readWidget: IReadWidget? = null
    var commonWindow: CommonWindow? = null
    var windowWebView: WindowWebView? = null
    var readDuration: ReadDuration? = null
    var receiver: BroadcastReceiver? = null
    var adLoaded = false
    val bookPresenter: BookBrowserPresenter = BookBrowserPresenter(this)
    var chapterIndex: Int = -1
    var isAnimating: Boolean = true
    var lastChapterIndex: Int = -1
    var isMenuShown: Boolean = true
    var pageEffectEnabled: Boolean = loadPageEffectEnabled()
    var chapterIds: List<Int>
    val bookEndReceiver: BroadcastReceiver
    val networkReceiver: BroadcastReceiver
    var pageCount = 0
    var chapterCount = 0
    val delayedRefresh: Runnable
    var actionId: String
    val circleHelper: CircleHelper
    val linkClickListener: OnLinkClickListener
    val commandListener: OnCommandListener
    val webEventListener: OnWebEventListener
    val actionReceiver: ActionObservable.ActionReceiver
    var scrollTick = 0
    var scrollSpeed = 0
    val chapterUrlMap: ArrayMap<String, String>
    val pageRects: ArrayMap<String, RectF>

    inner class RefreshRunnable : Runnable {
        override fun run() {
            refreshPage(true)
        }
    }

    // True when the opened book is not yet on the shelf and may be offered for adding.
    fun needAddToBookshelf(): Boolean {
        var item: BookItem? = null
        val shelfItem: BookItem? = if (mBook != null && mBook!!.bookItem != null) {
            DBAdapter.getInstance().queryBookIDWithoutPath(mBook!!.bookItem.mBookID, mBook!!.bookItem.mFile)
        } else {
            null
        }
        val canAdd = needCheckShelf && mBook != null && mBook!!.canAddToShelf()
        // The shelf lookup uses book id and file without path; any match counts as already
        // shelved, and nothing is offered while the presenter is exiting.
        if (canAdd && !mPresenter.isExiting() && shelfItem == null) {
            if (mBook != null) {
                item = mBook!!.bookItem
            }
            // With no book item, the fragment's hash code stands in as the file key, so the
            // isOpening check still gets a non-null key.
            val file = if (item == null) hashCode().toString() else item.mFile
            val isOpening = BookFileManager.getInstance().isOpening(file)
            // Adding is withheld while a read session is busy, this file is still being opened, or
            // the backup database is opening a book.
            return !(ReadSessionManager.getInstance().isBusy() || isOpening || ConfigMgr.getInstance().mBakDBBookOpening)
        }
        return false
    }

    fun showVipBookToast(bookId: String) {
        // In restricted mode no VIP info is requested at all.
        if (ConfigCenter.getInstance().isRestrictedMode()) {
            return
        }
        if (mPresenter != null && handler != null) {
            mPresenter!!.requestVipBookInfo(bookId, object : VipBookRequest.Callback {
                override fun onLoadSuccess(result: BookInitResult?) {
                    // The 500 ms delay can outlast the view, so the destroyed check runs before
                    // anything touches vipBookToastView.
                    handler.postDelayed({
                        if (!isViewDestroyed()) {
                            IreaderApplication.getInstance().runOnUiThread {
                                if (result != null) {
                                    val tip = result.tip
                                    // Both text and subText must be non-empty, though only the
                                    // text is shown.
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

    fun getChapterName(index: Int): String {
        var name = ""
        // Out-of-range indexes and non-chapter catalog items yield an empty name.
        if (index >= 0 && index <= layoutCore.catalogCount) {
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

    fun closeCommonWindow() {
        if (commonWindow != null) {
            (commonWindow!!.parent as ViewGroup).removeView(commonWindow)
        }
        // References and the manager's window are cleared even when no window was attached.
        commonWindow = null
        windowWebView = null
        CommonWindowManager.getInstance().setWindow(null)
    }

    fun syncBookMarks(marks: ArrayList<BookMark>?) {
        // Book types 3 and 4 are never sent to cloud bookmark sync.
        if (mBook!!.bookItem.mType != 3 && mBook!!.bookItem.mType != 4) {
            val unique = CloudUtil.getFileUnique(mBook!!.bookItem)
            // Without a file unique key there is nothing to attach marks to, so the sync is
            // skipped.
            if (StringUtil.isEmpty(unique)) {
                return
            }
            val list = ArrayList<String>()
            // A null list is sent as an empty mark list under the same key.
            val size = marks?.size ?: 0
            for (i in 0 until size) {
                val mark = marks!![i]
                list.add(CloudUtil.getMark_Uni(unique, mark.mPositon))
            }
            CloudSyncManager.getInstance().update(1, unique, list)
        }
    }

    fun requestBookViewLayout() {
        bookView!!.requestLayout()
    }

    fun unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws; the error is only logged and
            // the field is cleared either way, so repeated calls are harmless.
            activity.unregisterReceiver(receiver)
        } catch (e: Throwable) {
            LOG.e(e)
        } finally {
            receiver = null
        }
    }

    // Strips the "JsonParam:" prefix and parses the Base64-encoded JSON that follows.
    fun parseJsonParam(base64String: String): JSONObject? {
        // Every occurrence of the prefix is removed, not only a leading one, and trim drops all
        // characters up to and including space, control characters too.
        val content = base64String.replace("JsonParam:", "").trim { it <= ' ' }
        if (!TextUtils.isEmpty(content)) {
            val bytes = BASE64.decode(content)
            // A null decode result returns null instead of parsing an empty string.
            if (bytes != null) {
                val protocolContentStr = String(bytes, Charsets.UTF_8)
                return JSON.parseObject(protocolContentStr)
            }
        }
        return null
    }

    fun isVerticalLayout(): Boolean {
        // A book with its own fixed direction overrides the global vertical-layout setting.
        if (mBook != null && mBook!!.hasFixedLayoutDirection()) {
            return mBook!!.isVerticalLayout()
        }
        return ConfigMgr.getInstance().readConfig.mIsVLayout
    }

    fun reloadBook(runnable: Runnable?) {
        // The presenter is moved to the book's current chapter before the view repaints.
        bookPresenter.setChapterIndex(mBook!!.getCurChapterIndex())
        // The redraw waits 300 ms, while the runnable is posted without delay and normally runs
        // first.
        IreaderApplication.getInstance().handler.postDelayed({ bookView?.invalidate() }, 300L)
        IreaderApplication.getInstance().handler.post { runnable?.run() }
    }

    fun unregisterBookEndReceiver() {
        PluginRely.unregisterReceiverLocalBroadCast(bookEndReceiver)
    }

    fun getRealBookId(): String? {
        val id = getOriginalBookId()
        // An original id of "0" is treated as absent, so the regular book id is used.
        return if ("0" == id) getBookId() else id
    }

    fun isSerializedBook(): Boolean {
        return mBook != null && mBook!!.isSerializedBook()
    }

    fun unregisterNetworkReceiver() {
        PluginRely.unregisterReceiverLocalBroadCast(networkReceiver)
    }

    fun getCurChapterId(): Int {
        val obj = layoutCore.catalogItemCur
        // Returns the current chapter id as one-based (catalog id 0 gives 1), and -1 when there is
        // no current catalog item or it is not a ChapterItem.
        return if (obj != null && obj is ChapterItem) obj.id + 1 else -1
    }

    fun getReadMenuBar(): ReadMenu_Bar? {
        return mPresenter.getReadMenuBar()
    }

    fun isFirstPage(): Boolean {
        // Index 0 of chapter and page is not enough; a page before it, if any, also rules out the
        // first page.
        return layoutCore.chapIndexCur <= 0 && layoutCore.pageIndexCur <= 0 && !layoutCore.hasPrevPage()
    }

    fun bindChapterFooter(chapterFooterView: ChapterFooterView, adInfo: ChapterAdService.FooterInfo?, index: Int) {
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

    fun refreshGoldSentenceCard() {
        val intent = Intent("ACTION_REFRESH_GOLD_SENTENCE_CARD")
        intent.putExtra("bookId", GoldSentence.bookId)
        intent.putExtra("chapterId", GoldSentence.chapterId)
        intent.putExtra("chapterStart", GoldSentence.chapterStart)
        intent.putExtra("chapterEnd", GoldSentence.chapterEnd)
        ActionManager.sendBroadcast(intent)
    }

    fun bindChapterFooterTextLink(view: ChapterFooterTextLinkView?, chapFooterCPSAdData: ChapFooterCPSAdData?, index: Int) {
        if (view == null) {
            return
        }
        // The chapter index tag is set before the visibility decision, so hidden views carry it
        // too.
        view.setTag(R.id.id_chapter_index, index)
        if (chapFooterCPSAdData != null && chapFooterCPSAdData.chapterAdText != null
            && !TextUtils.isEmpty(chapFooterCPSAdData.chapterAdText.content)) {
            val chapterAdText = chapFooterCPSAdData.chapterAdText
            view.visibility = View.VISIBLE
            val chapterName = getChapterName(index)
            view.setData(activity, chapterAdText, getBookId(), index.toString(), chapterName)
            return
        }
        view.visibility = View.GONE
    }

    fun getBookChapterIndex(): Int {
        // Falls back to chapter 0 when no book is open.
        return if (mBook != null) mBook!!.getCurChapterIndex() else 0
    }

    fun isListening(): Boolean {
        return ListenManager.getInstance().isPlaying()
    }

    fun setChapterLoadListener(listener: ChapterLoader.Listener?) {
        // With no chapter controller, the listener is dropped without notice.
        mPresenter.getChapterController()?.setListener(listener)
    }

    fun syncBookPosition() {
        // The first call only marks reading as started; later calls close the chapter and report
        // leaving, both using chapterCount.
        if (ReadingTracker.isReading()) {
            ReadingTracker.endChapter(mBook!!.bookItem.mBookID, chapterCount)
            ReadingTracker.reportLeaveReadPage("None", mBook!!.bookItem.mBookID, chapterCount)
        } else {
            ReadingTracker.setReading(true)
        }
    }

    fun updateMenuBarPadding(bar: ReadMenu_Bar?) {
        if (bar == null) {
            return
        }
        // With the status bar hidden, tinting is turned off and the bar gets no top padding.
        if (ScreenUtil.isStatusBarHidden()) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false)
            bar.setBarPadding(0)
        } else {
            bar.setBarPadding(getStatusBarHeight(activity))
        }
    }

    fun isPatchPage(): Boolean {
        // The layout core is queried only once layout is ready; before that no page counts as a
        // patch page.
        if (isLayoutReady()) {
            return layoutCore.isPatchPageCur
        }
        return false
    }

    fun updateChapterIds(chapterIds: List<Int>) {
        // The field is always updated; the chapter controller gets the ids only if it exists.
        this.chapterIds = chapterIds
        mPresenter.getChapterController()?.setChapterIds(chapterIds)
    }
}
