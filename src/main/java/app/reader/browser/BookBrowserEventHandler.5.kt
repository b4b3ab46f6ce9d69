package app.reader.browser

import android.graphics.Rect
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import app.ad.AdManager
import app.beldavik.ReadingTracker
import app.chapter.ReadStateManager
import app.core.ChapterStatTracker
import app.drm.DrmTimeStampCallback
import app.event.OpenBookEvent
import app.fee.FeeManager
import app.reader.ReaderCallback
import app.reader.ReaderHost
import app.report.EventReporter
import app.reward.RewardChecker
import app.stat.BehaviorLogger
import app.stat.BookFileChecker
import app.task.TaskObserver
import app.tts.playback.BookFileUtils
import app.ui.widget.ToastPopup
import app.ui.widget.ToastUtil
import app.util.StringUtil
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Book_TEXT
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem
import com.torbedor.iReader.JNI.ui.JNIMessageStrs
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.core.drm.DRMHelper
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG

/**
 * 书籍浏览器事件处理器
 * 负责处理 JNI引擎回调、弹窗显示、交互反馈等业务逻辑
 */
class BookBrowserEventHandler(private val fragment: BookBrowserFragment) : BookBrowserEngine, ReaderHost {

    private lateinit var clipRect: Rect
    /** 正在等待下载的章节ID */
    private var pendingChapId: Int = 0
    private var chapCacheId: Int = 0
    private var lastSubPage: Int = 0
    private var feeChecked: Boolean = false
    private var lastMessage: String? = null
    private var autoOrderEnabled = false
    var progress: Int = 0
    lateinit var curtView: BookBrowserView
    private var chapterLoading: Boolean = false
    private var isDrmBlocked = false
    override var isFeeCurrent: Boolean = false

    override fun onShow2() {
        isFeeCurrent = false
    }

    override fun onHide2() {
        val fragment = fragment
        // Only the book whose title matches the fee key is marked as the current fee book. The key
        // is then cleared so the match happens only once; onShow2 resets the flag.
        if (fragment.getBookTitleOrDefault() == FeeManager.getInstance().getFeeBookKey()) {
            LOG.I("qq22ssxx_mIsCurrFee", "555")
            isFeeCurrent = true
            FeeManager.getInstance().setFeeBookKey("")
        }
        val lastXBook = fragment.getBookInfo()!!
        // Both positions are stored as 1-based chapter numbers.
        fragment.setLastX(lastXBook.getChapterIndex() + 1)
        val lastYBook = fragment.getBookInfo()!!
        fragment.setLastY(lastYBook.getChapterIndex() + 1)
        ReadingTracker.startReading(fragment.getCurrentPageIndex())
        val modeBook = this.fragment.getBookInfo()!!
        setPageMode(modeBook.getChapterIndex())
    }

    /** 退出阅读器并关闭页面 */
    fun exitReader(pageMode: Boolean) {
        fragment.jumpToPage(if (pageMode) 4 else 1)
        fragment.finish()
    }

    /** 刷新当前Activity中的TXT文本 */
    fun refreshTxt() {
        val txt = fragment.getBookActivity()
        txt?.refreshText()
    }

    override fun canScrollPage(): Boolean {
        val fragment = fragment
        if (!fragment.isLayoutReady) {
            return false
        }
        // Returns true only for a special book with a non-empty catalog. A layout that isn't
        // ready, a missing or empty catalog, or any other book gives false.
        if (fragment.isSpecialBook) {
            val book = fragment.getBookInfo()!!
            val catalogList = book.getCatalogItems(false) ?: return false
            val size = catalogList.size
            if (size <= 0) {
                return false
            }
            // The catalog is rebuilt from scratch each time. It is cleared, opened with the start
            // chapter and position, filled, and closed with addCatalogOver.
            fragment.getLayoutCore().clearCatalogList()
            val core = fragment.getLayoutCore()
            val indexBook = fragment.getBookInfo()!!
            val positionBook = fragment.getBookInfo()!!
            core.addCatalogStart(indexBook.getStartChapterIndex(), positionBook.getStartPosition())
            for (item in catalogList) {
                // Only serialized EPUB items go into the catalog; other item types are skipped.
                if (item is SerialEpubChapterItem) {
                    fragment.getLayoutCore().addCatalogItem(
                        item.mName,
                        item.mWordCount,
                        item.getChapIndex(),
                        item.getEditVersion(),
                        item.isDeleted
                    )
                    // A null file list becomes "", so the split yields a one-element array holding
                    // an empty string.
                    if (item.mChapFiles == null) {
                        item.mChapFiles = ""
                    }
                    fragment.getLayoutCore().addCatalogData(
                        item.getChapIndex(),
                        item.mLevel,
                        item.mChapFiles!!.split(";").toTypedArray(),
                        if (TextUtils.isEmpty(item.mChapWords)) null
                        else BookBrowserFragment.parseIntArray(item.mChapWords!!.split(";").toTypedArray()),
                        if (TextUtils.isEmpty(item.mChapSizes)) null
                        else BookBrowserFragment.parseIntArray(item.mChapSizes!!.split(";").toTypedArray())
                    )
                }
            }
            fragment.getLayoutCore().addCatalogOver()
            fragment.setLoading(true)
            return true
        }
        return false
    }

    fun BookBrowserFragment.getReadInfo(): TaskObserver? {
        // Returns null when there is no chapter list panel.
        return if (getPresenter().getChapterListPanel() != null)
            getPresenter().getChapterListPanel()!!.getTaskObserver() else null
    }

    /** 调整自动翻页速度 */
    private fun adjustAutoScrollSpeed(fragment: BookBrowserFragment, speed: Int) {
        // The new speed is clamped to 1..100 before it is saved to the config and pushed to the
        // layout core, so both always get the same value.
        var newSpeed = ConfigMgr.getInstance()!!.getReadConfig()!!.mAutoScrollSpeed + speed
        if (newSpeed > 100) newSpeed = 100
        if (newSpeed < 1) newSpeed = 1
        fragment.getPresenter().getConfigChanger()!!.autoScrollSpeedTo(newSpeed)
        fragment.getLayoutCore().setConfigScrollSpeed(newSpeed)
        // The shown value is inverted from the stored one: stored 1 shows 100 and stored 100 shows
        // 1. For example, 50 plus a step of 10 stores 60 and the toast shows 41.
        ToastPopup.show(APP.getString(R.string.tip_scroll_speed) + (101 - newSpeed))
    }

    private fun loadChapter(fragment: BookBrowserFragment, bookId: Int, chapIndex: Int, autoOpen: Boolean) {
        if (fragment.isSpecialBook) {
            turnSerializedChapter(fragment, bookId, chapIndex, autoOpen)
            return
        }
        val chapPathName = PATH.getChapPathName(bookId, chapIndex)
        if (FILE.isExist(chapPathName)) {
            val error = ZLError()
            // The engine is told the outcome whether the append succeeded or not.
            val success = fragment.getLayoutCore().appendChap(chapPathName, fragment.getBookInfo()!!.getBookData()!!.mType, error)
            fragment.getLayoutCore().notifyDownLoadChapFinish(success)
            // Only failures of a valid book file are reported, and error code 205 is never
            // reported.
            if (BookFileChecker.isValid(fragment.getBookPath()) && !success && error.code != 205) {
                val hashMap = ArrayMap<String, String>()
                hashMap["book_id"] = bookId.toString()
                hashMap["bookPath"] = fragment.getBookPath()
                // A sibling ".error" file is reported when it exists, instead of the chapter path.
                hashMap["chapPath"] = if (FILE.isExist("$chapPathName.error")) {
                    "$chapPathName.error"
                } else {
                    chapPathName
                }
                hashMap["scene_reason_code"] = error.code.toString()
                hashMap["error_msg"] = "on onJNIEventDownChapByTurn::$error"
                hashMap["scene_reason"] = "4"
                EventReporter.report(OpenBookEvent.OPEN_BOOK, hashMap)
            }
        } else {
            // With no chapter file yet, the chapter and its path are recorded as pending while the
            // progress dialog waits for the download.
            pendingChapId = chapIndex
            ReadStateManager.getInstance().setPendingPath(chapPathName)
            ReadStateManager.getInstance().setPendingChapter(bookId, chapIndex, 0)
            fragment.showProgressDialog(
                APP.getString(R.string.tip_book_chap_loading),
                fragment.ChapterLoadingCallback(),
                chapPathName
            )
        }
    }

    /** 下载DRM时间戳 */
    private fun downloadDrmTimeStamp(fragment: BookBrowserFragment) {
        LOG.E("LOG", "down DRM TimeStamp")
        val netType = DeviceInfor.getNetTypeImmediately(APP.getAppContext())
        // With no network, the device clock fallback runs directly and the reason records the
        // invalid network type.
        if (netType == -1) {
            checkTimeStamp(fragment, null, "NET_TYPE_INVALID=true")
            return
        }
        if (this.isDrmBlocked) {
            fragment.jumpToPage(7)
            fragment.getHandler().sendEmptyMessage(406)
            return
        }
        val drmHelper = DRMHelper()
        drmHelper.setCallback(object : DrmTimeStampCallback {
            override fun onSuccess(str: String) {
                // Callbacks are moved to the main thread before they touch the fragment or the
                // handler.
                IreaderApplication.getInstance().runOnMainThread {
                    isDrmBlocked = checkTimeStamp(fragment, str, "onComplete")
                }
            }

            override fun onError(str: String) {
                IreaderApplication.getInstance().runOnMainThread {
                    // An empty error string is ignored. A longer one is cut to 500 characters
                    // before it goes into the report.
                    if (!TextUtils.isEmpty(str)) {
                        checkTimeStamp(fragment, null, "onError=" + if (str.length > 500) str.substring(0, 500) else str)
                    }
                }
            }
        })
        drmHelper.start()
    }

    /** 处理章节广告消息：尾页广告或上报广告曝光 */
    private fun handleAdMessage(fragment: BookBrowserFragment, mJNIMessageStrs: JNIMessageStrs) {
        // The chapter id is stored before the empty check, so an empty or null id still replaces
        // the previous one.
        fragment.setCurrentChapterId(mJNIMessageStrs.str1)
        if (TextUtils.isEmpty(mJNIMessageStrs.str1)) {
            return
        }
        // A tail-page ad id is the text after the prefix: "insertTailPageAD:abc" gives "abc". It
        // only goes to the link handler and the chapter-ad report, and skips the log below.
        if (mJNIMessageStrs.str1!!.startsWith("insertTailPageAD:")) {
            val chapAdId = mJNIMessageStrs.str1!!.substring("insertTailPageAD:".length)
            if (fragment.getReadLinkHandler() != null) {
                fragment.getReadLinkHandler()!!.setChapPageAdId(chapAdId)
            }
            fragment.reportChapterAdShow(chapAdId)
            return
        }
        val map = DeviceInfor.getBaseParams(fragment.getActivity())
        map["p1"] = Account.getInstance().getUid()
        map["user"] = Account.getInstance().getUserName()
        map["type"] = "1"
        map["adid"] = mJNIMessageStrs.str1!!
        val book = fragment.getBookInfo()!!
        // posid has the form "<bookId>_pos_<chapterIndex>", for example "123_pos_4".
        map["posid"] = book.getBookData()!!.mBookID.toString() + "_pos_" + fragment.getBookInfo()!!.getChapterIndex()
        AdManager.getInstance().reportLog(fragment.getActivity(), 0, map)
    }

    /**
     * Server time is tried first; when it is missing or setMemTime rejects it, the device clock in
     * seconds is tried instead, and only the last attempt's result decides. Both failure messages
     * build up in errorMessage. Returns true only when one of the two times was accepted.
     */
    private fun checkTimeStamp(fragment: BookBrowserFragment, str: String?, reason: String?): Boolean {
        var result = 0
        var errorMessage = ""
        if (!StringUtil.isNullOrEmpty(str)) {
            result = core.setMemTime(str)
            if (result != 0) {
                errorMessage = "setMemTime=$result,timeStamp=$str"
            }
        } else {
            result = -1
        }
        // A null or empty str forces result to -1, so the device clock fallback always runs in
        // that case.
        if (result != 0) {
            val currentTimeMillis = System.currentTimeMillis() / 1000
            result = core.setPhoneCurtTime(currentTimeMillis)
            if (result != 0) {
                errorMessage = "$errorMessage ; setPhoneCurtTime=$result,curTime=$currentTimeMillis"
            }
        }
        if (result == 0) {
            if (fragment.isSpecialBook) {
                if (!fragment.isBookEnd) {
                    fragment.onBookReady()
                }
            } else {
                fragment.getHandler().sendEmptyMessage(410)
            }
        } else {
            fragment.jumpToPage(7)
            fragment.getHandler().sendEmptyMessage(406)
            val str4 = "$errorMessage ; SPtime=" +
                SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; $reason"
            val hashMap = ArrayMap<String, String>()
            hashMap["book_id"] = fragment.getBookIdString()
            hashMap["bookPath"] = fragment.getBookPath()
            hashMap["error_msg"] = str4
            hashMap["scene_reason"] = "8"
            hashMap["isOpenBook"] = if (fragment.isBookEnd) "0" else "1"
            // isOpenBook is "0" when the book has ended, and that failure goes to BehaviorLogger
            // rather than the open-book event report.
            if (fragment.isBookEnd) {
                BehaviorLogger.getInstance().report(hashMap)
            } else {
                EventReporter.report(OpenBookEvent.OPEN_BOOK, hashMap)
            }
        }
        return result == 0
    }

    private fun exitOnBackPress(fragment: BookBrowserFragment) {
        // A toast is shown instead of exiting while the layout or page isn't ready, or while auto
        // scroll is running.
        if (!fragment.isLayoutReady || !fragment.getBrowserPresenter().isPageReady() || fragment.getLayoutCore().mIsAutoScrolling) {
            APP.showToast(R.string.tip_already_first_page)
            return
        }
        val currentTimeMillis = System.currentTimeMillis()
        // A gap of more than 1000 ms from getStartTime only shows the hint and records the touch
        // time; a shorter gap exits.
        if (currentTimeMillis - fragment.getStartTime() > 1000) {
            fragment.setToast(ToastUtil.showToast("再次滑动退出阅读器"))
            fragment.setLastTouchTime(currentTimeMillis)
        } else {
            fragment.onBackPress()
        }
    }

    private fun onNavigationSuccess(fragment: BookBrowserFragment, z: Boolean) {
        LOG.D("READING_onJNIEventNavigationSuccess", "reachEnd: $z")
        if (fragment.getBookInfo() != null) {
            ChapterStatTracker.getInstance().chapterFree = fragment.getBookInfo()!!.isFreeChapter()
        }
        if (fragment.getNavigationCallback() != null) {
            fragment.getNavigationCallback()!!.onNavigationSuccess()
        }
        fragment.getBrowserPresenter().onNavigated()
        val bookInfo = fragment.getBookInfo()
        // For text books the text source is released once navigation has finished.
        if (bookInfo is Book_TEXT && bookInfo.getTextSource() != null) {
            bookInfo.getTextSource()!!.release()
        }
        // Chapter-change work runs only when the stored 1-based index differs from the current
        // chapter plus one.
        if (fragment.getLastChapterIndex2() != fragment.getLayoutCore().chapIndexCur + 1) {
            fragment.setLastY(fragment.getBookInfo()!!.getChapterIndex() + 1)
            ReadingTracker.endChapter(fragment.getBookInfo()!!.getBookData()!!.mBookID, fragment.getLastChapterIndex())
            fragment.setLastX(fragment.getBookInfo()!!.getChapterIndex() + 1)
            fragment.setPageIndex(fragment.getLayoutCore().getChapIndexCur() + 1)
            val readIdea = fragment.getBrowserPresenter().getIdeaManager()
            if (readIdea != null) {
                readIdea.onChapterChanged(fragment.getLastChapterIndex2(), fragment.getBrowserPresenter().getReadMode())
            }
            if (fragment.getReadWidget() != null) {
                fragment.getReadWidget()!!.refresh(fragment.getCurrentPosition())
            }
        }
        setScreenOrientation(fragment.getBookInfo()!!.getChapterIndex())
        fragment.getReadDuration()!!.appendChapter(fragment.getChapterNumber().toString())
        // The insert-page show event fires only when the current page is an HTML fee page.
        if (fragment.getLayoutCore().isHtmlFeePageCur) {
            val hashMap = ArrayMap<String, String>()
            hashMap["page_type"] = "reading"
            hashMap["page_name"] = fragment.getBookInfo()!!.getBookData()!!.mName.toString()
            hashMap["page_key"] = fragment.getBookInfo()!!.getBookData()!!.mBookID.toString()
            hashMap["cli_res_type"] = "show"
            hashMap["block_type"] = "inset_page"
            hashMap["block_name"] = "章节插页"
            BEvent.showEvent(hashMap, true, null)
        }
        fragment.getBrowserPresenter().onPageTurn(
            fragment.getBookInfo()!!.getFirstPageOfChapter(fragment.getLayoutCore().getChapIndexCur()),
            0,
            !fragment.getLayoutCore().hasNextChap(),
            fragment.getLayoutCore().getPageMinPercentInChapter(),
            fragment.getLayoutCore().getPageMaxPercentInChapter()
        )
        if (fragment.getPresenter() != null) {
            (fragment.getPresenter() as BookBrowserPresenter).notifyCoinView(6, null)
        }
        fragment.onBackgroundTap()
        // The reward video dialog needs free mode, a local book, no network and an allowed file
        // name, all four at once.
        if (PluginRely.isCurrentFreeMode() && fragment.isLocalBook && !DeviceInfor.isNetworkAvailable(fragment.getActivity()) && RewardChecker.isAllowed(BookFileUtils.getFileName(fragment.getBookFilePath()))) {
            AdUtil.showLocalBookRewardVideoWithNetDialog()
        }
    }

    private fun loadChapterSilently(fragment: BookBrowserFragment, bookId: Int, chapIndex: Int) {
        openChapter(fragment, bookId, chapIndex, false)
    }

    override fun onLoadChapter(bookId: Int, chapId: Int, autoOpen: Boolean) {
        loadChapter(fragment, bookId, chapId, false)
    }

    override fun attachListener(view: ReaderCallback) {
        curtView = view as BookBrowserView
    }

    private fun handleBannerAd(mJNIMessageStrs: JNIMessageStrs) {
        val curChapterAdId: String = mJNIMessageStrs.str1
        if (!TextUtils.isEmpty(curChapterAdId)) {
            val map = DeviceInfor.getBaseParams(fragment.getActivity())
            map["p1"] = Account.getInstance().getUid()
            map["user"] = Account.getInstance().getUserName()
            // Banner ads are logged with type "2", while chapter ads use "1", with the same posid
            // format.
            map["type"] = "2"
            map["adid"] = curChapterAdId
            map["posid"] = "${fragment.getBookInfo()!!.bookData!!.mBookID}_pos_${fragment.getBookInfo()!!.chapterIndex}"
            AdManager.getInstance().reportLog(fragment.getActivity(), 0, map)
        }
    }
}
