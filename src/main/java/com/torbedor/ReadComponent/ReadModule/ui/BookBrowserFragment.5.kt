package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.graphics.RectF
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.format.Time
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import book.Book
import book.BookReadModelExt
import idea.ui2.BookmarkManager
import catalog.Annotation
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.chapFooterAd.ChapterFooterTextLinkView
import com.torbedor.iReader.coolcontent.ChapterFooterView
import com.torbedor.iReader.free.FreeControl
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.plugin.PluginManager
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener
import com.torbedor.iReader.ui.window.AbsWindow
import com.torbedor.iReader.ui.window.WindowMenu_Bar
import java.io.File
import java.io.FileFilter
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import layer.BookLayer
import note.NoteManager
import policy.AnnotationPolicy
import prefs.PreferenceManager2
import promote.RecommendManager
import app.reader.PageAdListener
import app.reader.ReadStateCache
import app.reader.ReaderHost
import recommend.RecommendHolder
import router.PluginRouter
import web.WebOpener

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>()
    , GlobalObserver.EpubFontSwitchObserver
    , JNIEventCallback
    , JNITokenLoader
    , PageAdListener
    , JNIChapterGraphKeywordCallback
    , ReaderHost {

    var gestureDetector: GestureDetector? = null
    var frameLayout: FrameLayout? = null
    var bookType: Boolean = false
    var autoRefresh = false
    var guideDismissed = false
    var systemBarTintManager: SystemBarTintManager? = null
    var adView: IAdView? = null
    var hasLayout = false
    var toast: Toast? = null
    var topAdView: IAdView? = null
    var openFlags = 0
    var adHelper: NoteManager? = null
    var chapterFooterView: ChapterFooterView? = null
    var chapterFooterLinkView: ChapterFooterTextLinkView? = null
    var launchArgs: Bundle? = null
    var getPixelPadding = false
    var commissionActivity: RecommendHolder? = null
    val isBookEnd: BroadcastReceiver
    val networkReceiver: BroadcastReceiver
    var bookId: String? = null
    var isPaused: Boolean = false

    var hasBookmark = false
    var isLoading = false
    var isAdShown = false
    var hasDeferredTask = false
    var initDone = false
    var bookOpen: Boolean = false
    var dirty = false

    // While dirty stays true, further calls return at once, so bursts of requests collapse into
    // one delayed refresh; removing first keeps at most one pending copy queued.
    fun scheduleRefresh() {
        if (dirty) return
        dirty = true
        handler.removeCallbacks(delayedRefresh)
        handler.postDelayed(delayedRefresh, 200)
    }

    var slideStartX: Float = 0.toFloat()
    var slideStartY: Float = 0.toFloat()
    var touchSlop: Int = 0
    lateinit var bookInfo: BookmarkManager
    var isAutoScrolling = false
    val actionReceiver: ActionObservable.ActionReceiver
    var hasOpenError = false
    var adLoaded: Boolean = false
    var isNightMode2 = false

    val delayedRefresh: Runnable

    var bookLayer: BookLayer<*, *, *>? = null

    var isLandscape2: Boolean = false

    var chapterTitle: String? = null

    var isBookLoaded = false
    var isAdShown3 = false

    var isBookmarkShown = false

    var lastEvent: MotionEvent? = null
    var divideCallback: JNIDividePageCallback? = null

    /**
     * 用于统计阅读时长
     */
    var readDuration: ReadDuration? = null

    var getEndRecommend: Int = 0

    val bookPresenter = BookBrowserPresenter(this)

    val time = Time()

    var label: String = ""

    val paramMap = ArrayMap<String, String>()

    var selectedIndex = -1

    var allowTouch = true

    var padding: IntArray = intArrayOf(0, 0, 0, 0)

    val fixedMode: Boolean

    lateinit var indexList: List<Int>

    lateinit var sourceType: String

    val chapterParams: ArrayMap<String, String>

    val rectMap: ArrayMap<String, RectF>

    fun reportBrowseEvent() {
        // Every failure in the statistics event is swallowed, so it never blocks the navigation
        // below.
        try {
            val map = ArrayMap<String, String>()
            map.put("bid", mBook!!.getBookItem().mBookID.toString() + "")
            map.put("cid", core.getPositionChapIndex(layoutCore.position).toString() + "")
            BEvent.event("bkov01", map)
        } catch (e: Exception) {
        }

        try {
            var encode = URL.URL_MORE_BOOK_NEW
            encode = URL.appendURLParam(encode + "&" + "recType=local" + "&bookName=" + URLEncoder.encode(mBook!!.getBookItem().mName, "UTF-8"))
            if ((commissionActivity != null && commissionActivity!!.recData != null && commissionActivity!!.recData.books != null && commissionActivity!!.recData.books.size > 0)) {
                val books = commissionActivity!!.recData.books
                val leg = books.size

                val recPace = commissionActivity!!.recData.chapterInterval
                val cur = mBook!!.getChapterNumber() - 1

                // Worked example: with chapterInterval 3 and chapter number 6, cur is 5 and 5 % 3
                // == 2, so this chapter matches; chapters 3, 6, 9 and so on match, and the others
                // do not.
                if (cur % recPace == recPace - 1) {
                    // The index wraps modulo the list size, so recommendations cycle through the
                    // books; in the example above, 5 / 3 = 1, which picks books[1 % leg].
                    val id = books[cur / recPace % leg].getId()
                    encode = "$encode&bookId=$id"
                }
            }
            // Cleared before each run so a stale link from an earlier book never survives; it is
            // set again only when bookOpen is true.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = ""
            if (bookOpen) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = encode
            }
            // Read into a local before bookOpen is cleared, so the bundle below carries the footer
            // state as it was at this moment.
            val bEndAdStatus = isFooterAllowed
            // Cleared here so a second call does not publish the link again unless bookOpen is set
            // anew.
            bookOpen = false
            var bookStoreplugin = false
            // With this plugin version or newer, the tail page opens even for books whose id is 0.
            if (PluginManager.getPluginVersion("pluginwebdiff_bookstore2") >= 49) {
                bookStoreplugin = true
            }
            if ((mBook != null) && (mBook!!.getBookItem() != null) && ((mBook!!.getBookItem().mBookID != 0) || bookStoreplugin)) {
                val bundle = Bundle()
                bundle.putString("id", mBook!!.getBookItem().mBookID.toString() + "")
                bundle.putInt("chapterId", mBook!!.getChapterId())
                bundle.putInt("fromType", 2)
                bundle.putString("name", mBook!!.getBookItem().mName)
                // overStatus is 0 only for an unfinished book with a positive id whose
                // mBookOverStatus is 0; every other case reports 1.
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
                // The tail fragment opens only with a live activity and no pending order; the
                // shared link is cleared so it is not opened a second time.
                if (activity != null && !bookPresenter.isOrderPending()) {
                    URL.URL_NAVI_BOOKBROWSER_2_ONLINE = ""
                    reportReadingProgress()
                    PluginRouter.startFragment(true, activity, PluginRouter.getPluginPath("pluginwebdiff_bookstore2") + "/ChapterTailFragment", bundle, -1, true)
                } else {
                    if (bookPresenter.isOrderPending()) PluginRely.showToast("全书已读完")
                }
            } else {
                // Without a book item, or with id 0 and an older plugin, the built recommendation
                // URL is opened in a web page instead.
                WebOpener.open(encode, "")
            }
        } catch (e: UnsupportedEncodingException) {
            LOG.e(e)
        }
    }

    var isAnimating: Boolean = true

    // Does nothing without a book or once it is completed; otherwise the refresh runs later on the
    // handler, not inside this call.
    fun postPageUpdate(index: Int) {
        if (mBook == null) {
            return
        }

        if (mBook!!.isCompleted()) {
            return
        }

        getHandler().post { refreshFeeHtml2(index, this) }
    }

    // Because of the removal first, repeated calls within 200 ms push the run back, and only the
    // last call fires.
    fun postDelayedOnce(runnable: Runnable) {
        getHandler().removeCallbacks(runnable)
        getHandler().postDelayed(runnable, 200L)
    }

    // Books stored internally skip the storage check; when the card is full the screen is closed
    // and true is returned.
    fun checkSdcardFull(): Boolean {
        var sdcardFull = false
        val isInternalBook = if (mBook != null) PATH.isInternalBook(mBook!!.getBookItem().mFile) else false
        if (!isInternalBook && Util.toastSdcard()) {
            sdcardFull = true
            finish()
        }
        return sdcardFull
    }

    // Acts only when the cache holds a flag for this book id, and redraws the page only when the
    // cached value differs from the book's own.
    fun syncAutoOrder() {
        val book: Book? = mBook
        if (book != null) {
            val chapter = book.getBookItem()
            if (chapter != null) {
                if (ReadStateCache.getInstance().hasFlag(chapter.mBookID)) {
                    val autoOrder = if (ReadStateCache.getInstance().getFlag(chapter.mBookID)) 1 else 0
                    if (autoOrder != chapter.mAutoOrder) {
                        chapter.mAutoOrder = autoOrder
                        book.refreshPage(0f, 0f)
                    }
                }
            }
        }
    }

    fun isAdDisabled(): Boolean {
        return (!RecommendManager.getInstance().isEnabled())
    }

    fun isSpecialBook(): Boolean {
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

    fun canAutoScroll(): Boolean {
        var canAutoScroll = false
        if (!layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0 && !FreeControl.getInstance().isCurrentLiteMode) {
            canAutoScroll = true
        }
        return canAutoScroll
    }

    // Free mode always wins. Online books keep the default. For other books, a blank id yields an
    // empty string, "0" yields the local type, and any other id keeps the default.
    fun getChapterEndAdType(): String {
        val currentFreeMode = FreeControl.getInstance().isCurrentFreeMode
        var adType = "VIDEO_CHAPTEREND"
        if (currentFreeMode) {
            adType = "VIDEO_CHAPTEREND_FREE"
        } else if (!isOnlineBook) {
            if (!bookIdText.isBlank()) {
                if ("0" == bookIdText) {
                    adType = "LOCALBOOK_CHAPTEREND"
                }
            } else {
                adType = ""
            }
        }
        return adType
    }

    fun isNewBook(): Boolean {
        // True when any of these holds: no book, no book item, book completed, over status 1, or
        // book id 0.
        return !(mBook != null && mBook!!.getBookItem() != null && !mBook!!.isCompleted() && mBook!!.getBookItem().mBookOverStatus != 1 && (mBook!!.getBookItem().mBookID != 0))
    }

    fun isCatalogWithinLimit(): Boolean {
        // A count equal to chapterLimit still counts as within the limit.
        return layoutCore.catalogCount <= chapterLimit
    }

    fun isLocalBook(): Boolean {
        return "0" == bookIdText
    }

    fun refreshEyeProtect() {
        val menuWindows: AbsWindow? = mControl.getMenuWindows()
        if (menuWindows != null && menuWindows is WindowMenu_Bar) {
            menuWindows.refreshEyeProtectImage()
        }
    }

    fun appendReadChapter(chapterIndex: Int) {
        readDuration?.appendChapter(chapterIndex.toString())
    }

    fun closeMenu() {
        if (mControl.isShowing(900000000)) {
            mControl.dissmiss(900000000)
        }
        SystemBarUtil.closeNavigationBar(activity)
    }

    // Example: first 3 and second 15 give "3#15".
    fun buildPositionKey(first: Int, second: Int): String {
        return "$first#$second"
    }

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
        PluginRely.registerReceiverLocalBroadCast(isBookEnd, filter)
    }

    fun canShowAnnotation(): Boolean {
        return AnnotationPolicy.getInstance().canShow(bookFilePath, layoutCore)
    }

    inner class CancelCallback : APP.DialogCancelListener {
        override fun onCancel(payload: Any?) {
            // The result code is set before the activity closes, so it is the one delivered.
            finishWithCode(2)
            activity.finish()
        }
    }

    companion object {
        const val DICT_FOLDER = "dict"
        /**字典文件路径*/
        const val DICT_FILE_NAME = "dict.utf8.xdb"
        var sSkipAnimation = false
        var sLastPosition: Long = -1
    }

    fun showDeleteChapterDialog() {
        // autoRefresh is set once the dialog is shown, so later calls do nothing instead of
        // stacking another dialog.
        if (autoRefresh) return
        // The dialog appears only when the per-book preference key was set to true.
        if (!PreferenceManager2.getInstance().getBoolean("chapter_content_delete_dialog" + bookNumber, false)) {
            return
        }

        if ((activity != null) && (activity is ActivityBase)) {
            val info = mBook
            // Shown only for a BookReadModelExt that is not completed.
            if (info is BookReadModelExt && !info.isCompleted()) {
                autoRefresh = true
                val controller = (activity as ActivityBase).getAlertDialogController()
                val root = View.inflate(activity, R.layout.delete_content_check, null) as ViewGroup
                Util.applyAlertDialogCenterMargin(root)
                (root.findViewById<View>(R.id.delete_content_show) as TextView).setText(R.string.read_chap_error_delete_content)
                val checkBox = root.findViewById<View>(R.id.delete_source_checkbox) as CheckBox
                checkBox.setOnClickListener { onUnshowCheckClick(checkBox, this, it) }
                root.findViewById<View>(R.id.checkbox_container).setOnClickListener { onToggleCheckClick(checkBox, this, it) }
                controller.setListenerResult(object : IDefaultFooterListener {
                    override fun onEvent(event: Int, obj: Any?) {
                        // Event 1 leaves the preference and files untouched.
                        if (event == 1) {
                            return
                        }
                        if (event == 11) {
                            // The reader closes first; then the stored chapter files of this book
                            // are removed.
                            finish()
                            val fDir = File(PATH.getSerializedEpubBookDir(bookNumber))
                            if (fDir.isDirectory()) {
                                // Only regular files are deleted; subfolders and their contents
                                // stay.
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
                            // The key is removed so the dialog does not show again for this book.
                            PreferenceManager2.getInstance().remove("chapter_content_delete_dialog" + bookNumber)
                            reportReadEvent("confirm")
                        } else {
                            // On cancel, the key is dropped only when the box is checked;
                            // otherwise the dialog comes back next time.
                            if (checkBox.isChecked()) {
                                PreferenceManager2.getInstance().remove("chapter_content_delete_dialog" + bookNumber)
                            }
                            reportReadEvent("cancel")
                        }
                    }
                })
                controller.showDialogSingle(activity, root, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel), "", APP.getString(R.string.btn_ok), false, true)
            }
        }
    }

    interface ChapterListCallback {
        fun onReset()

        fun onChaptersLoaded(listView: ListView?, chapters: java.util.ArrayList<Annotation>?)
    }

}
