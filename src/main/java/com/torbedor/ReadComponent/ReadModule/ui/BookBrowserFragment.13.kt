package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.Message
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNINavigationCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.window.WindowGravity
import app.reader.PageAdListener
import app.reader.ReaderHost
import app.reader.chapend.BookReadInfo
import app.reader.chapend.ReadTrackHelper
import app.core.ChapterStatTracker
import app.cloud.BookStore
import app.download.fee.ReadRecordManager
import app.tts.playback.BookFileUtils
import promote.RecommendManager
import idea.ui2.BookmarkManager
import ui.popup.OnWebEventListener
import circle.CircleHelper
import booklayer.BookLayer
import bookcore.Book
import bookcore.TextBook
import account.AccountManager
import filemanager.BookFileManager
import readtime.ReadTimeRecorder
import shelfmsg.BookShelfMessage
import bookopen.BookOpener
import cleaner.ReaderCleaner
import behavior.BehaviorLogger
import behavior.BookFileChecker
import eventreport.EventReporter
import event.OpenBookEvent
import chapterfee.ChapterFeeLogger
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, PageAdListener, JNIChapterGraphKeywordCallback, ReaderHost {
    var gestureDetector: GestureDetector? = null
    var guideUI: GuideUI? = null
    var rect: RectF? = null
    var openFlags: Int = 0
    var launchArgs: Bundle? = null
    var dualPage: Boolean = false
    var loadLatch: CountDownLatch? = null
    override var bookId: String? = null
    var bookTitle: String? = null
    var bookPath: String? = null
    override var book: Book? = null
    var hasBookmark: Boolean = false
    var isBookOpened: Boolean = false
    var isAdShown: Boolean = false
    var isAdShown2: Boolean = false
    var bookOpen: Boolean = false
    var isBookEnd2: Boolean = false
    var isAutoScrolling: Boolean = false
    var hasOpenError: Boolean = false
    var isChapterChanged: Boolean = false
    var hasRegisteredReceiver: Boolean = false
    var bookLayer: BookLayer<*, *, *>? = null
    var hasTopInfo: Boolean = false
    var lastTime: Long = 0
    var chapterIndex3: Int = 0
    var isBookLoaded: Boolean = false
    var bookActivity: Activity_BookBrowser_TXT? = null
    var isDrawing: Boolean = false
    var downEvent: MotionEvent? = null
    var rootLayout: FrameLayout? = null
    var isAdShown3: Boolean = false
    var lastMotionEvent: MotionEvent? = null
    var isBookmarkShown: Boolean = false
    var readWidget: IReadWidget? = null
    var keyListener: View.OnKeyListener? = null
    val bookPresenter: BookBrowserPresenter = BookBrowserPresenter(this)
    var navigationCallback: JNINavigationCallback? = null
    var readDuration: ReadDuration? = null
    var receiver: BroadcastReceiver? = null
    var chapterIndex: Int = -1
    var chapterIndex2: Int = -1
    val bookStateHolder: BookReadInfo = BookReadInfo()
    var bookKey2: String = ""
    val extraParams: ArrayMap<String, String> = ArrayMap()
    var isAnimating: Boolean = true
    lateinit var networkReceiver: BroadcastReceiver
    lateinit var bookInfo: BookmarkManager
    lateinit var actionId: String
    lateinit var readerConfig: CircleHelper
    lateinit var actionListener: OnWebEventListener
    lateinit var actionReceiver: ActionObservable.ActionReceiver

    /**
     * Teardown order matters. The close of the layout, the shelf update and the result intents all
     * run before finish() at the end, and the in-memory shelf flag is cleared only after the
     * database update.
     */
    fun exitReader() {
        dualPage = true
        ChapterFeeLogger.clear()
        // await returns false on timeout without throwing, so only an interrupt reaches the catch,
        // and teardown continues in both cases.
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
        bookPresenter.saveState()
        BookOpener.reset()
        BookOpener.close()
        ChapterStatTracker.get().report(null)
        val mPresenter2 = mPresenter as? BookBrowserPresenter
        mPresenter2?.notifyCoinView(4, null)
        APP.clearBookStatus()
        try {
            val arrayMap = ArrayMap<String, String>()
            // For mResourceType 1, bid is mResourceId and the book id is sent as cid. Otherwise
            // cid is the chapter index at the current layout position.
            val bookIdValue = book!!.bookItem.mBookID.toString()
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
                // hasNextChap stays true unless isBookEnd2. It is read from layoutCore before
                // cancelOpen and close run below.
                if (isBookEnd2) {
                    hasNextChap = layoutCore.hasNextChap()
                }
                book!!.setOffset(0f, 0f)
                layoutCore.cancelOpen()
                reportReadingProgress()
            }
            saveReadMoreBookInfo()
            bookPresenter.stopTimer()
            if (isReadyToRead()) {
                layoutCore.close()
            }
            // On this branch a result (code 20) is set only for a positive book number, no next
            // chapter and a new book. Otherwise no result is set here.
            if (isAdShown2 || hasOpenError) {
                if (getBookNumber() > 0 && !hasNextChap && isNewBook()) {
                    val intent = Intent()
                    intent.putExtra("isShowSimilarityFloat", true)
                    intent.putExtra("bookId", getBookNumber())
                    intent.putExtra("bookName", bookName2)
                    setResult(20, intent)
                    activity.setResult(20, intent)
                }
            } else {
                val intent2 = Intent()
                intent2.putExtra("isOverStatus", isNewBook())
                // isOverStatus is always sent with result 4. The similar-book extras are added
                // only for a positive book number on a new book.
                if (getBookNumber() > 0 && isNewBook()) {
                    intent2.putExtra("isShowSimilarityFloat", !hasNextChap)
                    intent2.putExtra("bookId", getBookNumber())
                    intent2.putExtra("bookName", bookName2)
                }
                if (!TextUtils.isEmpty(RecommendManager.getInstance().getVideoUrl()) && RecommendManager.getInstance().hasVideo(getCurrentBookId())) {
                    intent2.putExtra("isShowTouFangVideo", true)
                }
                setResult(4, intent2)
                activity.setResult(4, intent2)
                isAdShown2 = false
            }
            val bookItem = book!!.bookItem
            BookStore.getInstance().update(bookItem.mID, "${DeviceInfor.mBrand}${DeviceInfor.mModelNumber}", bookItem)
            BookFileManager.getInstance().remove(bookItem.mFile)
            bookPresenter.refreshMenu()
            // The shelf is notified only when a shelf handler is registered.
            if (APP.mBookShelfHandler != null) {
                val bookShelfMessage = BookShelfMessage()
                bookShelfMessage.resourceType = bookItem.mResourceType
                bookShelfMessage.file = bookItem.mFile
                bookShelfMessage.coverPath = bookItem.mCoverPath
                bookShelfMessage.type = bookItem.mType
                bookShelfMessage.name = bookItem.mName
                bookShelfMessage.bookId = bookItem.mBookID
                bookShelfMessage.isFolder = DBAdapter.isFolderTypeBookShelf(bookItem.mClass)
                val message = Message.obtain()
                message.what = 1111115
                message.obj = bookShelfMessage
                APP.mBookShelfHandler.sendMessage(message)
            }
            readWidget?.finish()
        } catch (e: Exception) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===")
        }
        // Runs even when the block above threw partway through, so cleanup and release never
        // depend on the result and shelf steps succeeding.
        ReaderCleaner.clean()
        bookPresenter.release(true, false)
        ReadTimeRecorder.record(getBookNumber())
        ReadRecordManager.flush()
        if (!TextUtils.isEmpty(RecommendManager.getInstance().getVideoUrl()) && RecommendManager.getInstance().hasVideo(getCurrentBookId())) {
            BookShelfFragment.sShowGuide = false
            val videoUrl = RecommendManager.getInstance().getVideoUrl()
            RecommendManager.getInstance().openVideoPage(activity, videoUrl, getCurrentBookId())
        }
        // The database row is updated first, then the in-memory item's isRealAddShelf is reset to
        // 0.
        DBAdapter.getInstance().updateRealAddShelf(book!!.bookItem.mBookID, true, false)
        val book2 = book
        if (book2 != null) {
            val bookItem2 = book2.bookItem
            if (bookItem2 != null) {
                bookItem2.isRealAddShelf = 0
            }
        }
        LOG.D("CloseOrder", "finish act=$activity")
        activity.finish()
        // overridePendingTransition must come right after finish() to replace that activity's exit
        // animation.
        Util.overridePendingTransition(activity, 0, if (isEligibleForShelfAd()) R.anim.anim_book_read_out_noalpha else R.anim.anim_book_read_out)
    }

    fun updateFullscreenLayout() {
        // Forced fullscreen unless portrait with chapterIndex2 / chapterIndex below 1.89. For
        // example, 2000 / 1000 = 2.0 forces it, and 1500 / 1000 = 1.5 does not. With the defaults
        // (-1 / -1 = 1.0) it is not forced in portrait. A zero divisor gives Infinity (forced), or
        // NaN when both are 0 (not forced).
        if (bookActivity!!.isScreenPortrait() && !(this.chapterIndex2.toFloat() * 1.0f / this.chapterIndex >= 1.89f)) {
            layoutCore.setForceFullscreenBgContainLayout(false)
        } else {
            layoutCore.setForceFullscreenBgContainLayout(true)
        }
    }

    /**
     * Shows the missing-font prompt at most once per day. Nothing happens for a null array, when
     * the presenter disables the check, or when every name is null or empty.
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
                // The date is stored before show(), so the prompt stays suppressed for the day
                // even if showing it fails.
                SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate())
                val windowGravity = WindowGravity(activity.applicationContext)
                val view = LayoutInflater.from(activity.applicationContext).inflate(R.layout.read_fonts_download, null)
                windowGravity.setBodyView(view)
                // 80 is Gravity.BOTTOM.
                windowGravity.setBodyGravity(80)
                view.setOnClickListener { onFontButtonClick(this, it) }
                windowGravity.setButtomBackground(R.drawable.bg_bar_buttom)
                windowControl.show(900000004, windowGravity)
            }
        }
    }

    fun initKeyListener() {
        keyListener = BookBrowserKeyListener()
    }

    fun initChapterGraphKeyword() {
        layoutCore.setOpenGraphKeywordMode(AccountManager.getInstance().isGraphKeywordOpen())
        layoutCore.setChapterGraphKeywordCallback(KeywordCallbackWrapper(this))
    }

    inner class BookBrowserKeyListener : View.OnKeyListener {
        override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
            val windowControl = mControl
            // && binds tighter than ||. Keys other than volume up/down (24/25) always go to the
            // layout core. Volume keys go there only when no window is showing and the book file
            // is not valid. Otherwise false leaves them to the system.
            if ((windowControl == null || !windowControl.hasShowWindow()) && !BookFileUtils.isValid(bookFilePath) || !(keyCode == 24 || keyCode == 25)) {
                return layoutCore.onKey(Util.getJNIKeyEventCode(event), Util.getJNIKeyEventAction(event))
            }
            return false
        }
    }

    /**
     * Held weakly so the engine's callback does not keep the fragment alive. Once the fragment is
     * collected, lookups return null.
     */
    class KeywordCallbackWrapper(fragment: BookBrowserFragment) : JNIChapterGraphKeywordCallback {
        val fragmentRef: WeakReference<BookBrowserFragment> = WeakReference(fragment)

        override fun loadChapterGraphKeyword(chapterIndex: Int): List<String>? {
            val fragmentInstance = fragmentRef.get()
            return fragmentInstance?.loadChapterGraphKeyword(chapterIndex)
        }
    }

    /**
     * Touch and key listeners are installed only for a ready book. A book that is not ready is
     * prepared instead. The text engine is bound to the layout for any TextBook either way.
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
        bookPresenter.resetState()
    }

    /**
     * bookStateHolder.bookId is used as the error code here. A code of 0 means no toast and no
     * event.
     */
    fun showOpenError(message: String?) {
        val detailMessage = message
        if (bookStateHolder != null) {
            val bookId = bookStateHolder.bookId
            if (bookId != 0) {
                var string: String? = bookStateHolder.bookName
                when (bookId) {
                    2, 3 -> string = getString(R.string.tip_openbook_fail)
                    4 -> string = getString(R.string.tip_openbook_fail_nosupport)
                    // 20704 keeps bookName when it is non-empty and falls back to the expired text
                    // only when it is empty.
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
                    // While offline (net type -1), the refresh tip replaces the generic failure
                    // text.
                    1, 9 -> {
                        string = if (Device.getCurrNetType() == -1) {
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
                                // chapter_id is 1-based: chapter index 0 is reported as "1".
                                arrayMap["chapter_id"] = (core.getPositionChapIndex(layoutCore.getPosition()) + 1).toString()
                            } else {
                                lastError = layoutCore.getOpenError()
                            }
                            // Codes of zero or below are not reported. 408 queues the book item
                            // for re-download instead of sending a report.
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
                                    // Code 1 is reported as scene "6" and code 9 as "7".
                                    // isBookEnd2 selects the behavior log over the open-book event
                                    // and sets isOpenBook to "0".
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
                // open_error is sent for every non-zero code, even when no toast text is produced.
                val arrayMap2 = ArrayMap<String, String?>()
                arrayMap2["reason"] = bookId.toString()
                arrayMap2["bookid"] = getCurrentBookId()
                arrayMap2["bookname"] = bookPath
                BEvent.event("open_error", arrayMap2)
                if (!TextUtils.isEmpty(string)) {
                    APP.showToast(string)
                }
            }
        }
    }

    override fun startActivity(intent: Intent) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the launched screen is told to
        // skip its exit animation.
        val isLandscape = this.resources.getConfiguration().orientation == 2
        intent.putExtra("disable_exit_anim", isLandscape)
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        val isLandscape = this.resources.getConfiguration().orientation == 2
        intent.putExtra("disable_exit_anim", isLandscape)
        super.startActivityForResult(intent, requestCode)
        // Runs after the activity has been started, and readDuration must already be set.
        readDuration!!.event(false)
    }

    /**
     * Returns 0 when there is no book or no item, and callers treat only values above 0 as a real
     * id.
     */
    fun getBookNumber(): Int {
        if (book != null && book!!.bookItem != null) {
            return book!!.bookItem.mBookID
        }
        return 0
    }
}
