package app.reader.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import action.ActionBlocker
import app.download.fee.ChapterDownloadDispatcher
import app.download.fee.ChapterDownloadProgress
import app.reader.ReaderHost
import app.tts.playback.BookFileUtils
import autobuy.AutoBuySettings
import book.Book
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import config.ConfigCenter
import download.DownloadManager
import logging.BehaviorLogger
import opener.BookOpener

internal class BookBrowserEventHandler(
    internal val fragment: BookBrowserFragment,
) : BookBrowserEngine, ReaderHost {

    companion object {
        private const val REQ_READ_BOOK = 0x1000
        private const val REQ_LOGIN = 8451
        private const val FREE_EPUB_ORDER_CHAPTER = -9527
    }

    var awaitingLogin = false
    var feeRequired = false
    var feeChecked = false
    var pendingDrmResume = false
    var lastOpenedChapter = -99
    var lastSubPage = -1
    var chapterIndex = -1
    var lastMessage: String? = null

    override fun onResume() {
        val fragment = this.fragment
        if (AutoBuySettings.getInstance().hasPendingOrder()) {
            setFeeCurrent(true)
            if (AutoBuySettings.getInstance().isAutoOrder()) {
                if (fragment.bookInfo!!.getBookItem() != null) {
                    fragment.bookInfo!!.getBookItem().mAutoOrder = 1
                }
            }
            val currBookMode =
                AutoBuySettings.getInstance().isDownloaded()
            val currBookPath =
                AutoBuySettings.getInstance().getFilePath()
            // A fee-required order clears the pending state and reloads with
            // FREE_EPUB_ORDER_CHAPTER instead of a real chapter. Other orders are finished.
            if (feeRequired) {
                AutoBuySettings.getInstance().clearPending()
                BehaviorLogger.getInstance().reset()
                BehaviorLogger.getInstance().log("chapFee,onResume,bookId=" + fragment.bookInfo!!.getBookItem().mBookID + ",chapter=" + FREE_EPUB_ORDER_CHAPTER)
                loadChapterSilently(
                    fragment,
                    fragment.bookInfo!!.getBookItem().mBookID,
                    FREE_EPUB_ORDER_CHAPTER
                )
            } else {
                if (currBookMode &&
                    (fragment.bookInfo!!.getBookItem().mResourceType != 1 ||
                        fragment.bookInfo!!.getBookItem().mFile == currBookPath)
                ) {
                    fragment.bookInfo!!.getBookItem().mDownStatus = 3
                    fragment.bookInfo!!.getBookItem().mDownUrl = AutoBuySettings.getInstance().getDownloadUrl()
                }
                AutoBuySettings.getInstance().finishPending()
            }
            // A downloaded non-fee book finishes and returns here, which skips the position
            // restore and the DRM resume below.
            if (currBookMode) {
                if (fragment.bookInfo!!.getBookItem().mResourceType == 1 &&
                    fragment.bookInfo!!.getBookItem().mFile != currBookPath
                ) {
                    fragment.getPageController().reloadBook()
                } else if (!feeRequired) {
                    fragment.finish()
                    return
                }
            }
            feeRequired = false
        } else if (DownloadManager.getInstance().isCloseRequested) {
            fragment.setBookSaved(false)
            DownloadManager.getInstance().isCloseRequested = false
            fragment.finish()
            return
        }

        if (BookBrowserPresenter.needRestorePosition) {
            // The flag is reset before posting so each request schedules only one delayed restore.
            BookBrowserPresenter.needRestorePosition = false
            fragment.getHandler().postDelayed(
                {
                    applyCurrentPosition(
                        this@BookBrowserEventHandler,
                        fragment
                    )
                },
                BookBrowserPresenter.restoreDelay
            )
        }

        // The DRM chapter resumes once per request, and then the chapter index goes back to unset.
        if (pendingDrmResume) {
            resumeDrmChapter(fragment)
            pendingDrmResume = false
            chapterIndex = -1
        }
    }

    override val isReadyToRead: Boolean
        get() = fragment.isReadyToRead

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        lastOpenedChapter = -1
    }

    override fun setPageMode(screenRotation: Int) {
        val bfx = bookInfo
        // A book without a chapter limit is passed Int.MAX_VALUE, so there is no effective limit.
        var extraInfo: Int? = bfx?.getChapterLimit()
        if (extraInfo == null) {
            extraInfo = Int.Companion.MAX_VALUE
        }
        fragment.bookInfo?.onChapterChanged(screenRotation, extraInfo)
    }

    override val pageTitle: String?
        get() = lastMessage

    override val bookPath: String?
        get() = fragment.bookPath

    override val bookInfo: Book?
        get() = fragment.bookInfo

    override val browserPresenter: BookBrowserPresenter
        get() = fragment.browserPresenter

    override fun setScreenOrientation(screenRotation: Int) {
        val previousOrientation = lastSubPage
        if (previousOrientation != screenRotation) {
            // A stored chapter survives a rotation change only if it equals screenRotation + 1.
            // Both -99 and -1 count as unset here.
            if (lastOpenedChapter > -1 &&
                lastOpenedChapter != screenRotation + 1
            ) {
                lastOpenedChapter = -1
            }
            lastSubPage = screenRotation
            setPageMode(screenRotation)
        }
    }

    override val isAudioPlaying: Boolean
        get() = feeChecked

    override fun setSearchKeyword(keyword: String?) {
        lastMessage = keyword
    }

    fun getFragment(): BookBrowserFragment = fragment

    override val layoutCore: LayoutCore
        get() = fragment.layoutCore

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        val fragment = this.fragment
        if (requestCode == REQ_READ_BOOK) {
            fragment.hideProgressDialog()
            if (resultCode == Activity.RESULT_CANCELED) {
                fragment.layoutCore.onStopAutoScroll()
                if (fragment.isBookOpened3() && fragment.isAutoFlip()) {
                    fragment.getHandler().sendEmptyMessage(627)
                    fragment.setPaused(false)
                }
                if (fragment.mControl.isShowing(900000004)) {
                    fragment.mControl.dissmiss(900000004)
                }
                // This returns early and skips the shared reset below, so setFirstOpen is not
                // called. A special book at its end stays open.
                if (awaitingLogin) {
                    awaitingLogin = false
                    chapterIndex = -1
                    if (!fragment.isSpecialBook() || !fragment.isBookEnd()) {
                        fragment.finish()
                    }
                    return
                }
                if (!fragment.isBookEnd()) {
                    BookOpener.cancelOpen()
                    BookOpener.release()
                    fragment.finish()
                }
            } else if (resultCode == Activity.RESULT_OK) {
                if (data != null &&
                    data.getBooleanExtra("downloadWholeBook", false)
                ) {
                    requestChapterPack(fragment)
                }
                PluginRely.mRefreshBookDetail = true
                // This receives the login flag and chapter index before they are reset below.
                startSerializedEpubOrder(
                    fragment,
                    awaitingLogin,
                    chapterIndex
                )
                if (data != null &&
                    data.getBooleanExtra("from_login", false)
                ) {
                    fragment.updateChapterState(0)
                }
                if (fragment.getPresenter().getChapterPackInfo() != null) {
                    ChapterDownloadDispatcher.getInstance().attachChapPackListener(
                        fragment.getBookIdString(),
                        getDetailInfo(fragment)
                    )
                }
                fragment.sendGoldSentenceRefresh()
            }
            awaitingLogin = false
            chapterIndex = -1
            fragment.setFirstOpen(true)
        } else if (requestCode == REQ_LOGIN && awaitingLogin) {
            if (Activity.RESULT_OK == resultCode) {
                fragment.getHandler().sendEmptyMessage(413)
            } else {
                awaitingLogin = false
                chapterIndex = -1
                if (!fragment.isSpecialBook() || !fragment.isBookEnd()) {
                    fragment.finish()
                }
            }
        }
    }

    override fun refreshView() {
        val fragment = this.fragment
        val contentView = fragment.getDualPage()
        // If the view is missing or not yet laid out, a fixed point is used. Otherwise the tap
        // sits 100 px in from the bottom-right corner, so 1080x1920 gives (980, 1820).
        if (contentView == null || contentView.getWidth() == 0 || contentView.getHeight() == 0) {
            fragment.layoutCore.onNextPage(100, 100)
        } else {
            val core = fragment.layoutCore
            core.onNextPage(contentView.getWidth() - 100, contentView.getHeight() - 100)
        }
    }

    fun turnPage(fragment: BookBrowserFragment) {
        if (Util.inQuickClick()) {
            return
        }
        fragment.setScrolling(true)
        val tryShowMenu = !BookFileUtils.isInvalid(fragment.margins)
        // At the book end the menus stay open, but scrolling was already set.
        val noMoreChapters = fragment.bookInfo!!.isAtEnd()
        if (noMoreChapters) {
            return
        }
        fragment.getPageController().dismissMenu()
        fragment.getPageController().dismissPopups()
        // Fee pages and teenager mode return without a browse report.
        if (fragment.layoutCore.isHtmlFeePageCur()) {
            return
        }
        if (ConfigCenter.getInstance().isTeenagerMode()) {
            PluginRely.showToast(R.string.teenagers_mode_last_page)
            return
        }
        // The browse event is reported at most once within a second.
        val currentTime: Long = System.currentTimeMillis() - BookBrowserFragment.lastPageTurnTime
        // Elapsed time from 1 to 999 ms counts as a quick flip. A value of 0 or less, such as
        // after a clock change, does not. For example, a last report at 10,000 ms and a turn at
        // 10,400 ms gives 400, so nothing is reported; a turn at 11,200 ms gives 1,200, so it is
        // reported.
        val isQuickFlip = 1L <= currentTime && currentTime < 1000L
        // The timestamp moves only when a report is sent, so a quick flip is measured from the
        // last reported turn, not the last turn.
        if (!fragment.layoutCore
                .mIsAutoScrolling && tryShowMenu && !isQuickFlip && ActionBlocker.isEnabled()
        ) {
            fragment.reportBrowseEvent()
            BookBrowserFragment.lastPageTurnTime = System.currentTimeMillis()
        }
    }

    /**
     * This returns null when the book has no chapter pack info.
     */
    fun getDetailInfo(fragment: BookBrowserFragment): ChapterDownloadProgress.Listener? {
        val mInfo = fragment.getPresenter().getChapterPackInfo()
        return if (mInfo != null) mInfo.getDownloadProgressListener() else null
    }
}
