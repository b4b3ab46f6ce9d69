package app.reader.browser

import android.content.Intent
import android.graphics.Rect
import android.os.Message
import android.text.TextUtils
import android.view.View
import analytics.StatsReporter
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.runtime.HighLighter
import com.torbedor.iReader.JNI.ui.JNIMessageInts
import com.torbedor.iReader.JNI.ui.JNIMessageStrs
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.online.ui.ActivityFee
import com.torbedor.iReader.online.ui.ActivityReFee
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.read.Core.Class.TwoPointF
import com.torbedor.iReader.read.ui.Activity_RestMinder
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.MD5
import com.torbedor.iReader.tools.Util
import app.reader.ReaderHost
import ei.FileDownloadInfor
import ui.popup.CommonWindowManager
import alrebex.DownloadInfo2
import lo.BehaviorLogger
import pc.ReadStateManager
import app.beldavik.Contents
import app.beldavik.ReadingTracker
import app.core.UiStrings
import app.util.StringUtil
import app.download.fee.ChapterDownloadDispatcher
import sc.TextBook
import tk.DialogUtil
import ue.RequestTimeStore
import ve.BookOpener
import vh.AutoBuySettings
import app.tts.playback.BookFileUtils

/**
 * Dispatches reader handler messages for the fragment and tracks the chapter, clip rect and
 * auto-order state they share.
 */
class BookBrowserEventHandler(
        @JvmField val fragment: BookBrowserFragment
) : BookBrowserEngine, ReaderHost {

    var lastSubPage = 0
    /**
     * Toggled by 90103 and 90104 and read by 90100.
     */
    var autoOrderEnabled = false
    /**
     * Set by 90036 and used as the anchor rect for footnote, media, hyperlink and highlight
     * popups.
     */
    var clipRect = Rect()
    /**
     * Chapter awaiting download via 362; reset to -1 on failure.
     */
    var chapIndex = 0
    var awaitingLogin = false
    var chapterIndex = 0
    var chapCacheId = 0
    var drmDialogShown = false

    /**
     * Messages handled in the first block return true unless a case sets handled to false; only
     * those unhandled codes reach the fallback block below, and the method then returns false for
     * them. An early return true skips the fallback entirely.
     */
    override fun handleMessage(msg: Message): Boolean {
        var handled = true
        when (msg.what) {
            -119 -> {
                APP.hideProgressDialog()
                APP.showToast(fragment.resources.getString(R.string.chapter_page_load_error))
                // Only while awaiting login does this close the reader and return early; otherwise
                // it falls through and returns true.
                if (awaitingLogin) {
                    awaitingLogin = false
                    chapterIndex = -1
                    // The reader stays open only when it is both a special book and at book end.
                    if (!fragment.isSpecialBook || !fragment.isBookEnd) {
                        fragment.finish()
                    }
                    return true
                }
            }

            -114 -> {
                val bookBean = fragment.bookInfo!!.getBookInfo()
                bookBean.mBookOverStatus = msg.obj as Int
                // A payload of 1 marks the catalog status on; the same Int is stored as the book's
                // over status.
                fragment.layoutCore.setCatalogStatus(msg.obj as Int == 1)
            }

            111 -> onChapDownloadFinish(fragment, msg)

            112 -> {
                // Only a failure for the chapter the user is waiting on shows the toast and resets
                // chapIndex; failures for other chapters send 118 instead.
                if (PATH.getChapIDByChapPathName(msg.obj as String) == chapIndex) {
                    fragment.hideProgressDialog()
                    APP.showToast(fragment.resources.getString(R.string.chapter_accept_fail))
                    chapIndex = -1
                } else {
                    APP.sendEmptyMessage(118)
                }
                fragment.layoutCore.notifyDownLoadChapFinish(false)
            }

            113 -> {
                fragment.presenter.recreate()
                fragment.hideProgressDialog()
            }

            114 -> {
                fragment.hideProgressDialog()
                APP.showToast(APP.getString(R.string.refresh_tip_error))
            }

            119 -> {
                fragment.hideProgressDialog()
                APP.showToast(APP.getString(R.string.pack_accept_fail))
            }

            121 -> {
                val download = msg.data.getSerializable("downloadInfo") as DownloadInfo2?
                if (chapCacheId > 0) {
                    // Cached chapter file name built from the cache id; e.g. id 7 gives
                    // "<filePath>/c-7.zycp". With chapCacheId at zero or below, no progress dialog
                    // is shown.
                    val chapterPath = fragment.filePath + "/c-" + chapCacheId + ".zycp"
                    if (download != null && !TextUtils.isEmpty(download.savePath)) {
                        val downloadZyc = download.savePath
                        if (dq.b0_2.H1(downloadZyc, chapterPath, false, 2, null) && download.totalSize > 150000) {
                            if (download.status == 1 || download.status == 4) {
                                // The totalSize > 150000 guard keeps the divisor at least 1500, so
                                // this never divides by zero; e.g. total 300000, completed 150000
                                // gives 150000 / 3000 = 50.
                                val progress = download.completedSize / (download.totalSize / 100)
                                APP.showProgressDialog("正在读取图书 " + progress + "% ")
                            }
                        }
                    }
                }

                // The chapter file is opened whether or not the download info arrived; a missing
                // download passes a null path.
                val zycPath = if (download == null) null else download.savePath
                fragment.browserPresenter.openChapterFile(zycPath)
            }

            122 -> fragment.browserPresenter.reopenBook()

            123 -> APP.showToast(FILE.getNameNoPostfix(msg.obj as String) + fragment.resources.getString(R.string.download_complete))

            124 -> fragment.browserPresenter.openChapterFile(msg.obj as String?)

            141 -> {
                if (buildCatalog(fragment)) {
                    val updated = msg.obj
                    if (updated is Boolean) {
                        if (updated) {
                            fragment.layoutCore.setCatalogUpdated()
                        }
                    }
                    // Chapter count is synced only after the catalog builds successfully.
                    fragment.bookInfo!!.getBookInfo().mChapterCount = fragment.bookInfo!!.chapterCount
                }
            }

            250 -> {
                fragment.hideProgressDialog()
                APP.showToast(fragment.resources.getString(R.string.chapter_accept_fail))
                chapIndex = -1
            }

            300 -> fragment.layoutCore.onRefreshPage(true)

            309 -> {
                if (fragment.browserPresenter.highLighter != null && fragment.bookInfo != null) {
                    val lighter = fragment.browserPresenter.highLighter
                    lighter.setBookMarks(fragment.bookInfo?.bookMarks)
                }
            }

            361 -> ReadStateManager.getInstance().downloadChapter(msg.arg1, msg.arg2, 1)

            362 -> {
                // Net type -1 means no connection; the toast is shown and nothing is queued.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail)
                    return true
                }

                val bookDownId = fragment.bookInfo!!.getBookInfo().mBookID
                val chapId = msg.obj as Int
                PATH.getChapPathName(bookDownId, chapId)
                // Recorded so a later failure message for this chapter (112) can be matched to the
                // user's request.
                chapIndex = chapId
                ReadStateManager.getInstance().setPriority(bookDownId, 1)
                // Any existing task for this chapter is removed before downloading again with
                // raised priority.
                ReadStateManager.getInstance().removeTask(PATH.getChapPathName(bookDownId, chapId))
                val result = ReadStateManager.getInstance().downloadChapter(bookDownId, chapId, 0)
                fragment.showProgressDialog(APP.getString(R.string.tip_book_chap_loading), fragment.DownloadCancelListener(), result)
            }

            405, 406 -> {
                fragment.hideProgressDialog()
                if (!fragment.isSpecialBook || !fragment.isBookEnd) {
                    fragment.finish()
                }
            }

            410 -> fragment.bookInfo!!.saveReadPosition()

            411 -> if (fragment.layoutCore.getLashAdTypeCur() == -1) {
                fragment.layoutCore.reloadChapterPatchItem(false)
            }

            413 -> openPaidChapter(fragment)

            451 -> {
                val intent = Intent()
                intent.setClass(fragment.activity!!, Activity_RestMinder::class.java)
                if (fragment.bookInfo != null) {
                    if (fragment.bookInfo!!.getBookInfo() != null) {
                        intent.putExtra("bname", fragment.bookInfo!!.getBookInfo().mName)
                        intent.putExtra("bid", fragment.bookInfo!!.getBookInfo().mBookID)
                    }
                }

                fragment.startActivity(intent)
                fragment.handler.removeMessages(451)
                // The pending 451 was removed first so at most one reminder is queued. The value
                // is treated as minutes; e.g. 30 becomes 30 * 60 * 1000 = 1,800,000 ms, and zero
                // or less stops rescheduling.
                val remidTime = ConfigMgr.getInstance().readConfig.mRestMindTime
                if (remidTime > 0L) {
                    fragment.handler.sendEmptyMessageDelayed(451, remidTime * 60 * 1000)
                }
            }

            600 -> {
                CommonWindowManager.getInstance().setLinkListener(fragment.annotationStore)
                if (!fragment.isStoped) {
                    // feeContainer.isEnabled acts as a one-shot gate: it is switched off after
                    // launching, so a repeated 600 cannot open a second fee screen. When stopped
                    // or gated, auto-buy settings are reset instead.
                    if (fragment.feeContainer!!.isEnabled) {
                        val intent = Intent(fragment.activity, ActivityFee::class.java)
                        intent.putExtra("start_from", 1)
                        fragment.startActivityForResult(intent, 4096)
                        fragment.feeContainer!!.isEnabled = false
                        fragment.browserPresenter.setFeeRequested(false)
                        Util.overridePendingTransition(fragment.activity, R.anim.slide_in_bottom_500, 0)
                    } else {
                        AutoBuySettings.getInstance().reset()
                    }
                } else {
                    AutoBuySettings.getInstance().reset()
                }
                APP.hideProgressDialog()
            }

            607 -> {
                val msgStatus = msg.obj

                // An Int payload applies only when it matches this book's number; any other
                // payload, including null, applies unconditionally.
                if (msgStatus is Int) {
                    if (msgStatus == fragment.bookNumber) {
                        setFeeCurrent(true)
                    }
                } else {
                    setFeeCurrent(true)
                }
            }

            614, 624 -> {
                // The pending flag is cleared before launching so only one fee screen opens per
                // pending request; fee-opened is marked even when feeUrl is empty.
                if (BookBrowserPresenter.isPendingFee()) {
                    BookBrowserPresenter.setPendingFee(false)
                    if (!StringUtil.isEmptyOrNull(fragment.browserPresenter.feeUrl)) {
                        val feeUrl = fragment.browserPresenter.feeUrl
                        val intent = Intent(fragment.activity, ActivityFee::class.java)
                        intent.putExtra("feeUrl", feeUrl)
                        intent.putExtra("start_from", 1)
                        fragment.startActivityForResult(intent, 4096)
                        Util.overridePendingTransition(fragment.activity, R.anim.slide_in_bottom_500, 0)
                    }
                    BookBrowserPresenter.setFeeOpened(true)
                }
            }

            615, 625 -> {
                // Clears the pending fee and returns false; no fallback case matches these codes.
                BookBrowserPresenter.setPendingFee(false)
                handled = false
            }

            627 -> {
                if (TextUtils.isEmpty(fragment.reFeeUrl)) {
                    return true
                }
                if (Device.getNetType() == -1) {
                    return true
                }
                if (!fragment.isStoped) {
                    // Same one-shot gate as 600, using the re-fee screen and request code 4097; an
                    // empty reFeeUrl or no network (net type -1) returns before it.
                    if (fragment.feeContainer!!.isEnabled) {
                        val intent = Intent(fragment.activity, ActivityReFee::class.java)
                        intent.putExtra("url", fragment.reFeeUrl)
                        fragment.startActivityForResult(intent, 4097)
                        fragment.feeContainer!!.isEnabled = false
                        Util.overridePendingTransition(fragment.activity, R.anim.slide_in_bottom_500, 0)
                    } else {
                        AutoBuySettings.getInstance().reset()
                    }
                } else {
                    AutoBuySettings.getInstance().reset()
                }
                APP.hideProgressDialog()
            }

            635 -> {
                APP.hideProgressDialog()
                if (!StringUtil.isEmpty(fragment.pendingPosition)) {
                    // Restores only when the current position is before the pending one (compare <
                    // 0) and not at book end; posting defers the jump until after this message
                    // returns.
                    if (core.comparePosition(fragment.bookInfo!!.position, fragment.pendingPosition) < 0 && !fragment.isBookEnd) {
                        IreaderApplication.getInstance().handler.post { restoreReadPosition(fragment) }
                    }
                }
            }

            1141 -> updateReadState(fragment)

            2000 -> {
                // A null payload ends handling with true and no selection.
                val point = msg.obj ?: return true
                fragment.browserPresenter.onTextSelected(point as TwoPointF, false, false)
            }

            2001 -> {
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal) {
                    // Saved highlight colour, with -36352 as the default when none is stored.
                    val color = SPHelper.getInstance().getInt("HighlightColor", -36352)
                    try {
                        fragment.bookInfo!!.highlight(null, color)
                    } catch (e: Exception) {
                        LOG.e(e)
                    }
                    BEvent.event("ps_highlight_line")
                }
                fragment.browserPresenter.dismissSelection(true, true)
            }

            2003 -> fragment.mControl.dissmiss(900000003)

            2006 -> {
                if (fragment.isFinishing) {
                    return true
                }
                // Highlights are reloaded only once the core is ready and the fragment is not
                // finishing.
                if (!fragment.isCoreReady) {
                    return true
                }
                fragment.layoutCore.clearHighlightItems()
                fragment.bookInfo!!.loadHighlights()
                fragment.layoutCore.refreshGraphKeywordHighLight()
                if (fragment.mControl != null && fragment.layoutCore.isBookOpened()) {
                    fragment.browserPresenter.dismissSelection(true, false)
                }
                fragment.browserPresenter.ideaHelper?.refresh()
                fragment.updateDecor()
                fragment.browserPresenter.refreshIdeas()
                // Select-between highlighting runs only at book end and only when both selection
                // ends are set.
                if (!fragment.isBookEnd) {
                    return true
                }
                if (!TextUtils.isEmpty(BookOpener.selectStart) && !TextUtils.isEmpty(BookOpener.selectEnd)) {
                    fragment.layoutCore.highlightSelectBetween(BookOpener.selectStart, BookOpener.selectEnd)
                }
            }

            7009 -> logVisibility(fragment, msg.arg1 == 1)

            1694005 -> {
                // Progress is saved only when not already exiting and a save is needed; the
                // fragment finishes in either case.
                if (!fragment.isExiting && fragment.needSaveProgress) {
                    fragment.browserPresenter.saveProgress()
                }
                fragment.finish()
            }

            8000, 8001 -> {
            }

            10110 -> fragment.chapterEndRecommendView?.refresh()

            90070 -> {
                stopAutoScroll(fragment)
                if (fragment.bookInfo!!.currentChapter != msg.arg1) {
                    fragment.layoutCore.onNextPage(0, 0)
                }
            }

            90071 -> onFeeDataSuccess(fragment, msg)

            90072 -> handlePreviewLoadError(fragment, msg)

            91073 -> {
                try {
                    if (msg.obj != null && fragment.bookInfo != null) {
                        if (!fragment.bookInfo!!.isTempChapter()) {
                            val chapter = msg.obj as Int
                            // The pending chapter is recorded before the checks; the jump happens
                            // only when the pending position lies in this chapter and the current
                            // position is before it.
                            fragment.setPendingChapter(chapter)
                            if (core.getPositionChapIndex(fragment.pendingPosition) == chapter && !StringUtil.isEmpty(fragment.pendingPosition)) {
                                if (core.comparePosition(fragment.bookInfo!!.position, fragment.pendingPosition) < 0) {
                                    fragment.handler.post { gotoSavedPosition(fragment) }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            91074 -> fragment.onChapterLoaded()

            99999 -> {
                handled = false
                if (fragment.presenter.fontListWindow != null) {
                    val info = msg.obj
                    if (info is FileDownloadInfor) {
                        val fileName = info.mFileName
                        // handled stays false unless the font list window receives the download
                        // info, so otherwise the method returns false.
                        if (!dq.c0_2.P2("plugin_tts", fileName, false, 2, null)) {
                            fragment.presenter.fontListWindow!!.onDownloadStatus(info)
                            handled = true
                        }
                    }
                }
            }

            200301 -> if (fragment.isCoreReady) {
                fragment.layoutCore.onNextPage(0, 0)
            }

            200302 -> if (fragment.isCoreReady) {
                // The chapter patch reloads only when the current ad type is -1.
                fragment.layoutCore.onPrevPage(0, 0)
            }

            910034 -> {
                SPHelperTemp.getInstance().setBoolean("guideOld19", true)
                if (fragment.guideUI != null) {
                    if (fragment.guideUI!!.guideSN == 19) {
                        fragment.guideUI!!.dismiss()
                    }
                }
            }

            920001 -> {
                APP.hideProgressDialog()
                if (!fragment.isClosing && msg.arg1 == 1) {
                    fragment.layoutCore.notifyDownLoadChapFinish(true)
                }
                // Pending chapter and loading state are reset whatever arg1 reports.
                fragment.setPendingChapter(-1)
                fragment.setChapterLoading(false)
            }

            920002 -> if (fragment.isOpening) {
                APP.showToast(APP.getString(R.string.refresh_tip_error))
                fragment.finish()
            }

            920003 -> {
                if (!fragment.isClosing) {
                    APP.showProgressDialog(UiStrings.progressTip, ChapterDownloadDispatcher.CancelListener())
                }
                // Outside book end the reader closes; at book end only a visible menu bar
                // refreshes its chapter UI.
                if (!fragment.isBookEnd) {
                    fragment.finish()
                } else if (fragment.readMenuBar != null) {
                    if (fragment.readMenuBar!!.isShown) {
                        fragment.readMenuBar!!.refreshChapUI()
                    }
                }
            }

            920004 -> {
                if (!fragment.isBookEnd) {
                    fragment.finish()
                } else if (fragment.readMenuBar != null) {
                    if (fragment.readMenuBar!!.isShown) {
                        fragment.readMenuBar!!.refreshChapUI()
                    }
                }
            }

            920005 -> {
                if (!fragment.isBookEnd) {
                    var detail = msg.obj?.toString() ?: ""
                    // Failure detail is capped at 3000 characters before being passed on; a null
                    // payload becomes an empty string.
                    if (detail.length > 3000) {
                        detail = detail.substring(0, 3000)
                    }
                    fragment.finishWithResult(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::" + detail)
                    fragment.finish()
                } else {
                    fragment.layoutCore.onStopAutoScroll()
                    fragment.layoutCore.notifyDownLoadChapFinish(false)
                }
                if (fragment.readMenuBar != null) {
                    if (fragment.readMenuBar!!.isShown) {
                        fragment.readMenuBar!!.refreshChapUI()
                    }
                }
            }

            920006 -> {
                if (fragment.footerAdManager != null) {
                    fragment.footerAdManager!!.resetAdInfo()
                } else if (fragment.chapterPatch != null && fragment.layoutCore != null) {
                    fragment.layoutCore.reloadChapterPatchItem(false)
                    fragment.updateChapterPatch()
                }
            }

            920008 -> fragment.reloadChapter()

            920017 -> fragment.reloadBook()

            920018 -> handleChapterPackFee(fragment, msg)

            920034 -> {
                fragment.bookInfo!!.getBookInfo().mChapterCount = fragment.bookInfo!!.chapterCount
                fragment.readDuration!!.setMaxChapterCount(fragment.bookInfo!!.getBookInfo().mChapterCount)
            }

            920039 -> if (msg.arg1 > 0 && fragment.isCoreReady) {
                // arg1 is 1-based and onGotoChap takes a 0-based index; e.g. arg1 3 goes to index
                // 2, and arg1 of zero or less is ignored.
                fragment.layoutCore.onGotoChap(msg.arg1 - 1)
            }

            920041 -> if (fragment.browserPresenter != null) {
                fragment.browserPresenter!!.reloadCatalog()
            }

            920042 -> if (fragment.shelfPresenter != null) {
                fragment.shelfPresenter.syncBook(fragment.filePath)
            }

            1694002 -> fragment.presenter.recreate()

            1694003 -> {
                fragment.setTtsRunning(true)
                if (fragment.isAnimating) {
                    val title = String.format(APP.getString(R.string.add_bookshelf_succ_with_book_name), fragment.bookName)
                    APP.showToast(title)
                }

                if (fragment.footerAdManager != null) {
                    fragment.footerAdManager!!.resetAdInfo()
                }
            }

            1694006 -> {
                val gudieRootView = fragment.view ?: return true
                val visible = msg.arg1
                val textInfos = gudieRootView.findViewById<View>(R.id.id_read_page_right_top_layout)
                if (textInfos != null) {
                    // arg1 of 1 shows the top-right layout; any other value hides it.
                    if (visible == 1) {
                        textInfos.visibility = View.VISIBLE
                    } else {
                        textInfos.visibility = View.GONE
                    }

                    if (fragment.browserPresenter != null) {
                        fragment.browserPresenter!!.setHideViewFlag(visible == 1)
                    }
                }
            }

            else -> handled = false
        }

        // Fallback dispatch; the result stays false for these messages
        if (!handled) {
            when (msg.what) {
                90001 -> fragment.onPageRendered()

                90002 -> refreshTxt()

                90003 -> exitReader(false)

                90004 -> try {
                    fragment.onBookEnd()
                } catch (e: Throwable) {
                    LOG.e(e)
                }

                90005 -> exitReader(true)

                90006 -> exitOnBackPress(fragment)

                90007 -> turnPage(fragment)

                90008 -> turnPage(fragment)

                // More than two failed opens (three or more) ends the reader with result 9 unless
                // at book end; otherwise the chapter load is retried.
                90009 -> if (!fragment.isBookEnd && fragment.openFailCount > 2) {
                    fragment.finishWithResult(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::")
                    fragment.finish()
                } else {
                    loadChapter(fragment, msg.arg1, msg.arg2, false)
                }

                90010 -> downloadChapter(fragment, msg.arg1, msg.arg2)

                90012, 90013 -> showBookmarks(fragment)

                90014 -> fragment.presenter.refreshMenu()

                90016 -> if (!fragment.isSpecialBook) {
                    loadChapterList(fragment, msg.arg1)
                }

                90017 -> keepScreenOn(fragment)

                90018 -> quitAutoRead(fragment)

                90019 -> adjustAutoScrollSpeed(fragment, -1)

                90020 -> adjustAutoScrollSpeed(fragment, 1)

                90022 -> stopAutoScroll(fragment)

                // arg2 of -5 marks a keyword click; any other value is treated as a highlight
                // click.
                90023 -> if (msg.arg2 == -5) {
                    onKeywordClicked(fragment, msg.arg1)
                } else {
                    highlightClick(fragment, msg.arg1)
                }

                90024 -> {
                    val ints = msg.obj
                    val index = if (ints != null) {
                        (ints as JNIMessageInts).x
                    } else {
                        fragment.layoutCore.chapIndexCur
                    }
                    // The chapter index is 0-based, taken from the payload or the current chapter;
                    // the idea panel and tracker receive it 1-based.
                    val chapter = index + 1
                    ReadingTracker.track("正文想法", fragment.filePath,
                            arrayListOf(Contents("正文想法", null, null, "button")), ParagraphIdWriter(fragment))
                    fragment.browserPresenter.showIdeaPanel(true, msg.arg1, chapter, msg.arg2,
                            fragment.layoutCore.catalogIndexCur + 1)
                    fragment.browserPresenter.ideaHelper?.onIdeaClick(chapter, fragment.layoutCore.chapIndexCur + 1.0, null)
                }

                90025 -> fragment.browserPresenter.showFootnote((msg.obj as JNIMessageStrs).str1, clipRect, null)

                90026 -> handleJniMessage(fragment, msg.obj as JNIMessageStrs)

                90028 -> fragment.browserPresenter.handleMediaMessage(msg.obj as JNIMessageStrs)

                90029 -> fragment.browserPresenter.showMediaAt(msg.obj as JNIMessageStrs, clipRect)

                90030 -> fragment.browserPresenter.showMediaRect(msg.obj as JNIMessageStrs, clipRect, false)

                90031 -> fragment.browserPresenter.showMediaRect(msg.obj as JNIMessageStrs, clipRect, true)

                90034 -> notifyPageChanged(fragment, msg.arg1)

                90035 -> onLayoutFinished(fragment)

                90036 -> {
                    val point = msg.obj as JNIMessageInts
                    setClipRect(msg.arg1, msg.arg2, point.x, point.y)
                }

                90037 -> try {
                    fragment.browserPresenter.dismissPopups()
                    val book = fragment.bookInfo
                    if (book != null) {
                        showParagraphIdeas(fragment, book)
                        onNavigationSuccess(fragment, msg.arg1 == 1)
                        if (fragment.readMenuBar != null) {
                            if (fragment.readMenuBar!!.isShown) {
                                val bar = fragment.readMenuBar!!
                                bar.setResetButtonStatus(fragment.bookInfo!!.position != fragment.bookInfo!!.openPosition)
                            }
                        }
                        if (fragment.readWidget != null) {
                            fragment.readWidget!!.onPaging()
                        }
                    }
                } catch (e: Throwable) {
                    LOG.e(e)
                }

                90038 -> showLongPressTip()

                90049 -> if (fragment.guideUI != null) {
                    if (fragment.guideUI!!.isShowing) {
                        fragment.guideUI!!.dismiss()
                    }
                }

                90062 -> {
                    val strs = msg.obj as JNIMessageStrs
                    fragment.extraInfo.put(strs.str1, strs.str2)
                }

                90073 -> fragment.footerAdManager?.refreshAd()

                90100 -> {
                    // Reports the flag last set by 90103 (true) or 90104 (false).
                    fragment.browserPresenter.onAutoOrderChange(autoOrderEnabled)
                    BookOpener.clearSelectStart()
                    BookOpener.clearSelectEnd()
                    val browserFragment = getFragment()
                    if (browserFragment.bookInfo != null && browserFragment.bookInfo is TextBook) {
                        if ((browserFragment.bookInfo as TextBook).getBookInfo() != null) {
                            if ((browserFragment.bookInfo as TextBook).adLoader != null) {
                                val key = MD5.md5("book_id_" + (browserFragment.bookInfo as TextBook).getBookInfo().mBookID)
                                val lastRequestTime = RequestTimeStore.getInstance().getLong(key, 0L)
                                LOG.D("TouFang", "CHANGE_PAGE lastRequestTime= " + lastRequestTime)
                                // A stored time of 0 means no request has been recorded for this
                                // book's key, so an ad is requested only then.
                                if (lastRequestTime == 0L) {
                                    (browserFragment.bookInfo as TextBook).adLoader.requestAd()
                                }
                            }
                        }
                    }
                }

                90052 -> fragment.browserPresenter.showHighlightMenu(clipRect, 2, msg.arg2, msg.arg1, true)

                90053 -> fragment.browserPresenter.showHighlightMenu(clipRect, 1, msg.arg2, msg.arg1, false)

                90054 -> fragment.browserPresenter.showHighlightMenu(clipRect, 2, msg.arg2, msg.arg1, false)

                90055 -> handleAdMessage(fragment, msg.obj as JNIMessageStrs)

                90056 -> {
                    BehaviorLogger.getInstance().mark()
                    BehaviorLogger.getInstance().log("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1 + ",chapter="
                            + (if (fragment.isSpecialBook) msg.arg2 + 1 else -9527))
                    loadChapterSilently(fragment, msg.arg1, if (fragment.isSpecialBook) msg.arg2 + 1 else -9527)
                }

                90057 -> {
                    fragment.hideProgressDialog()
                    downloadDrmTimeStamp(fragment)
                }

                90058 -> {
                    BehaviorLogger.getInstance().mark()
                    BehaviorLogger.getInstance().log("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1 + ",chapter="
                            + (if (fragment.isSpecialBook) msg.arg2 + 1 else -9527))
                    openChapter(fragment, msg.arg1, if (fragment.isSpecialBook) msg.arg2 + 1 else -9527)
                }

                90059 -> {
                    fragment.browserPresenter.dismissPopups()
                    // Long press is ignored on fee or temp chapter pages, in effect mode 3, and
                    // during auto scroll.
                    if (!fragment.layoutCore.isHtmlFeePageCur()
                            && !fragment.layoutCore.isTempChapterCur()
                            && ConfigMgr.getInstance().readConfig.mBookEffectMode != 3
                            && !fragment.layoutCore.mIsAutoScrolling) {
                        fragment.browserPresenter.clearTouchState()
                        fragment.browserPresenter.onLongPress(msg.arg1, msg.arg2, fragment.selectionAnchor)
                    }
                }

                90060 -> if (ConfigMgr.getInstance().readConfig.mBookEffectMode != 3 && !fragment.layoutCore.mIsAutoScrolling) {
                    fragment.browserPresenter.onSelectEnd(msg.arg1)
                }

                90064 -> fragment.browserPresenter.showHyperlink((msg.obj as JNIMessageStrs).str1, clipRect)

                90065 -> handleBannerAd(msg.obj as JNIMessageStrs)

                90066 -> {
                    val instance = ConfigMgr.getInstance()
                    instance.load(fragment.configKey)
                    val readConfig = instance.readConfig
                    val config = readConfig.buildRenderConfig()
                    // With a known view width the idea area is centred; e.g. width 1080 and
                    // dimension 200 give left 440 and right 640.
                    val left = ((if (fragment.viewWidth <= 0)
                        DeviceInfor.DisplayWidth(fragment.activity)
                    else
                        fragment.viewWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2).toFloat()
                    val right = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + left
                    // Height falls back to display height minus the status bar when the bar is
                    // shown; top sits infoBarHeight above the bottom, e.g. 1920 - 60 = 1860.
                    val height = if (fragment.viewHeight <= 0) {
                        val statusBarHeight = if (ConfigMgr.getInstance().readConfig.mEnableShowSysBar) Util.getStatusBarHeight() else 0
                        DeviceInfor.DisplayHeight(fragment.activity) - statusBarHeight
                    } else {
                        fragment.viewHeight
                    }
                    val bottom = height.toFloat()
                    val top = bottom - config.infoBarHeight
                    fragment.browserPresenter.showChapterIdeas(Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt()),
                            false, fragment.layoutCore.chapIndexCur + 1, 0, 0)
                }

                90067 -> downloadEpubResource(fragment, msg)

                90102 -> if (!PluginRely.getSPBoolean("sdk_manager_tts_status", true)) {
                    DialogUtil.showDialog(APP.getCurrActivity(), "需要开启TTS听书功能", "", "", null)
                } else {
                    refreshPresenter(fragment.browserPresenter)
                    val strs = msg.obj as JNIMessageStrs
                    fragment.browserPresenter.startTts(strs.str1)
                    BookFileUtils.updateText(strs.str1)
                }

                90103 -> {
                    BookFileUtils.reset()
                    autoOrderEnabled = true
                }

                90104 -> {
                    autoOrderEnabled = false
                    refreshPresenter(fragment.browserPresenter)
                    StatsReporter.report(fragment.bookNumber)
                    BookFileUtils.updateText((msg.obj as JNIMessageStrs).str1)
                }
            }
        }
        return handled
    }
}
