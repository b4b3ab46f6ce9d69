package app.reader.browser

import android.graphics.PointF
import android.graphics.Rect
import android.os.Message
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import book.Book_SerialEPUB
import bookview.BookViewListener
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.read.Core.Class.TwoPointF
import com.torbedor.iReader.tools.LOG
import app.download.fee.ChapterDownloadDispatcher
import app.download.fee.DownloadManager
import download.ResourceDownloadTask
import fee.ChapterFeeLogger
import logging.BehaviorLogger
import record.ReadTimeRecorder
import settings.AutoBuySettings
import task.TaskObserver
import util.StringUtil

// The book browser's event handler: reader callbacks for paid chapters, DRM errors,
// chapter packs and highlight clicks.
class BookBrowserEventHandler(val fragment: BookBrowserFragment) : ReaderHost, BookViewListener {

    lateinit var pageState: BookBrowserView
    var feeChecked = false
    var lastMessage: String? = null
    var dialogShown = false
    var feeRequired = false
    var endIndex = 0
    var awaitingLogin = false
    var drmLocked = false
    var lastPageIndex = 0
    var autoOrderEnabled = false
    var chapterLoading = false
    var lastOpenedChapter = -1
    var clipRect = Rect()
    /**
     * Stays -1 until set; openPaidChapter ignores values below 1.
     */
    var lastChapterIndex = -1
    var chapCacheId = -1
    var catalogIndex = -1

    private fun handleMenuKey(fragment: BookBrowserFragment) {
        // On the current patch page the menu key only refreshes the view.
        if (fragment.isPatchPageEnabled && fragment.layoutCore.isPatchPageCur()) {
            refreshView()
        } else {
            fragment.presenter.openMenu()
            BEvent.event("bkmu")
        }
    }

    private fun downloadEpubPubRes(fragment: BookBrowserFragment, message: Message) {
        val bookId = message.arg1
        val url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId
        val path = PATH.getSerializedEpubResPathName(bookId, 0)
        // Any failure creating or starting the task is swallowed, so no download starts and
        // nothing is reported.
        try {
            val task = ResourceDownloadTask(bookId, url, path)
            DownloadManager.getInstance().start(task, EpubResDownloadListener(fragment, path, bookId))
        } catch (e: Exception) {
        }
    }

    private fun stopAutoScroll(fragment: BookBrowserFragment) {
        fragment.layoutCore.onStopAutoScroll()
    }

    private fun openPaidChapter(fragment: BookBrowserFragment) {
        if (fragment.isFinishing) {
            return
        }
        if (fragment.book != null) {
            if (fragment.book!!.bookItem != null) {
                // Both flags are set before the chapter check, so they stay set even when the
                // early return below is taken.
                awaitingLogin = true
                feeRequired = true
                val bookId = fragment.book!!.bookItem.mBookID
                if (fragment.isSerializedEpub) {
                    // Values below 1, including the initial -1, mean no chapter to buy.
                    if (lastChapterIndex < 1) {
                        return
                    }
                    APP.showProgressDialog(APP.getString(R.string.loading_order), OrderLoadingCancelListener(fragment), null)
                    BehaviorLogger.getInstance().d("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookId + ",chapter=" + lastChapterIndex)
                    ChapterDownloadDispatcher.getInstance().requestChapterFee(bookId, lastChapterIndex, ChapterFeeObserver(fragment), false)
                } else {
                    // Books that are not serialized EPUB reopen through the book opener with this
                    // URL instead of a fee request.
                    val url = "iReaderEpub://book?bookid=$bookId"
                    fragment.bookOpener!!.openBook(fragment.activity, fragment.book, url)
                }
            }
        }
    }

    private fun onJNIEventHighLightClick(fragment: BookBrowserFragment, highlightId: Int) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------")
        fragment.highlighter.setCurrentHighlight(DBAdapter.getInstance().queryHighLightByKeyID(highlightId))
        // No highlight stored for this id: no menu.
        if (fragment.highlighter.currentHighlight == null) {
            return
        }
        // The menu is anchored at the corners of clipRect.
        val points = TwoPointF()
        points.mPoint1 = PointF(clipRect.left.toFloat(), clipRect.top.toFloat())
        points.mPoint2 = PointF(clipRect.right.toFloat(), clipRect.bottom.toFloat())
        fragment.highlighter.showHighlightMenu(points, true, true)
    }

    private fun handleFeePreviewLoadError(fragment: BookBrowserFragment, message: Message) {
        if (fragment.book != null) {
            if (!fragment.book!!.isRecycled) {
                val bookId = message.arg1
                // Messages for another book leave the read order alone, but the open menu is still
                // refreshed below.
                if (bookId == fragment.book!!.bookItem.mBookID) {
                    val chapterIndex = message.arg2
                    val key = "" + bookId + chapterIndex
                    val order = BookBrowserPresenter.readOrderMap[key] as ReadOrder?
                    if (order == null) {
                        val newOrder = ReadOrder()
                        newOrder.mPreReadValue = "fee_preview_load_error"
                        BookBrowserPresenter.readOrderMap.put(key, newOrder)
                        fragment.refreshChapterFee(chapterIndex)
                    } else if (TextUtils.isEmpty(order.mPreReadValue)) {
                        order.mPreReadValue = "fee_preview_load_error"
                        fragment.refreshChapterFee(chapterIndex)
                    }
                }
                if (fragment.readMenu != null) {
                    if (fragment.readMenu!!.isShown) {
                        fragment.readMenu!!.refreshChapUI()
                    }
                }
            }
        }
    }

    private fun showLongPressTip() {
        // The tip is shown at most three times. A stored 2 gives count 3, which is shown and
        // saved. The next count is 4, which is neither shown nor saved.
        val count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1
        if (count <= 3) {
            APP.showToast(R.string.tip_no_longpress_on_scroll)
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count)
        }
    }

    private fun requestChapterPack(fragment: BookBrowserFragment) {
        if (fragment.isSerializedEpub && fragment.isChapPackEnabled && fragment.book != null) {
            val downloadKey = ReadTimeRecorder.getDownloadKey(fragment.bookIDString)
            // No new pack request while a download or a chapter pack task for this book already
            // exists.
            if (DownloadManager.getInstance().getTask(downloadKey) != null) {
                return
            }
            val chapPackKey = ReadTimeRecorder.getChapPackKey(fragment.bookIDString)
            if (DownloadManager.getInstance().getTask(chapPackKey) != null) {
                return
            }
            // find the first chapter from the current one that still has to be downloaded
            var startIndex = fragment.book!!.curChapterIndex
            while (startIndex < fragment.book!!.chapterCount) {
                if ((fragment.book as Book_SerialEPUB).isChapterMissing(startIndex)) {
                    break
                }
                startIndex++
            }
            // Turns the 0-based index into the 1-based numbering that ChapPackFeeInfo uses
            // (handleChapterPackFee checks isChapterMissing(start - 1)). If chapter 4 is current,
            // 4 and 5 are present and 6 is missing, the pack starts at 7. With nothing missing it
            // becomes chapterCount + 1.
            startIndex++
            val chapPackInfo = ChapPackFeeInfo()
            chapPackInfo.bookId = fragment.bookID
            chapPackInfo.bookName = fragment.bookName
            chapPackInfo.startIndex = startIndex
            val url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + fragment.bookIDString)
            ChapterDownloadDispatcher.getInstance().downloadChapPack(1, url, chapPackInfo, getReadInfo(fragment), getDetailInfo(fragment))
            return
        }
    }

    private fun handleChapterPackFee(fragment: BookBrowserFragment, message: Message) {
        if (fragment.isSerializedEpub) {
            val obj = message.obj
            if (obj != null && obj is ChapPackFeeInfo) {
                val chapPackInfo = obj
                // A start past the end means the purchase failed. The chapter reloads only when
                // startIndex lies within a non-empty catalog.
                if (chapPackInfo.startIndex > chapPackInfo.endIndex) {
                    APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail))
                    val catalogCount = fragment.layoutCore.catalogCount
                    if (catalogCount > 0 && chapPackInfo.startIndex <= catalogCount) {
                        val mControl = fragment.mControl
                        if (mControl != null && mControl.isShowing(900000008)) {
                            fragment.mControl.dissmiss(900000008)
                        }
                        fragment.reloadChapter(0, true)
                    }
                } else {
                    // assetInfo lists owned chapter ranges as "start-end,start-end"
                    val allDownloaded: Boolean = if (!StringUtil.isEmpty(chapPackInfo.assetInfo)) {
                        try {
                            var hasMissing = false
                            val assets = chapPackInfo.assetInfo.split(",").toTypedArray()
                            for (asset in assets) {
                                val range = asset.split("-").toTypedArray()
                                // Entries that do not split into exactly two parts are skipped, as
                                // are ranges ending before startIndex.
                                if (range.size == 2) {
                                    val end = range[1].trim { it <= ' ' }.toInt()
                                    if (end >= chapPackInfo.startIndex) {
                                        var start = range[0].trim { it <= ' ' }.toInt()
                                        if (start <= end) {
                                            // Clamps the range to start no earlier than the pack's
                                            // start, so chapters before it are never checked.
                                            if (start <= chapPackInfo.startIndex) {
                                                start = chapPackInfo.startIndex
                                            }
                                            if (start <= end) {
                                                // Inclusive of end. The first missing chapter stops
                                                // the scan of every range.
                                                while (true) {
                                                    if ((fragment.book as Book_SerialEPUB?)!!.isChapterMissing(start - 1)) {
                                                        hasMissing = true
                                                        break
                                                    }
                                                    if (start == end) {
                                                        break
                                                    }
                                                    start++
                                                }
                                            }
                                        }
                                        if (hasMissing) {
                                            break
                                        }
                                    }
                                }
                            }
                            !hasMissing
                        } catch (e: Exception) {
                            false
                        }
                    } else {
                        false
                    }
                    // Nothing is missing, so close dialog 900000008 and reload instead of
                    // downloading again.
                    if (allDownloaded) {
                        val mControl = fragment.mControl
                        if (mControl != null && mControl.isShowing(900000008)) {
                            fragment.mControl.dissmiss(900000008)
                        }
                        fragment.reloadChapter(0, true)
                    } else {
                        // An empty url is passed here, unlike requestChapterPack, which builds
                        // one.
                        ChapterDownloadDispatcher.getInstance().downloadChapPack(1, "", chapPackInfo, getReadInfo(fragment), getDetailInfo(fragment))
                    }
                }
            }
        }
    }

    private fun handleDrmErrorNeedBuy(fragment: BookBrowserFragment, resultInfo: DrmResultInfo) {
        APP.hideProgressDialog()
        // Auto-buy for serialized EPUB: request the fee silently and return without any dialog.
        if (fragment.isSerializedEpub && AutoBuySettings.isAutoBuy(resultInfo.bookId)) {
            ChapterFeeLogger.recordAutoOrder(resultInfo.chapterId, true)
            val observer = TaskObserver { _, success, _ ->
                APP.hideProgressDialog()
                if (success) {
                    // Success opens the whole book if it is not open yet, otherwise the chapter
                    // through openChapterWithDrm.
                    if (!fragment.isBookOpened) {
                        fragment.openBook()
                    } else {
                        if (fragment.book != null) {
                            if (fragment.book!!.bookItem != null) {
                                openChapterWithDrm(fragment, fragment.book!!.bookItem.mBookID, resultInfo.chapterId, true)
                                return@TaskObserver
                            }
                        }
                        setSearchKeyword("MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder")
                        fragment.resetFeeState()
                        fragment.refreshChapterFee(resultInfo.chapterId)
                    }
                } else {
                    // Failure stops auto scroll and reports the chapter download as failed.
                    fragment.layoutCore.onStopAutoScroll()
                    fragment.layoutCore.notifyDownLoadChapFinish(false)
                }
            }
            BehaviorLogger.getInstance().d("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + resultInfo.bookId + ",chapter=" + resultInfo.chapterId)
            ChapterDownloadDispatcher.getInstance().requestChapterFee(resultInfo.bookId, resultInfo.chapterId, observer, false)
            return
        }
        // the server's message, or the default one when there is none
        var dialogMessage: String = if (StringUtil.isEmpty(resultInfo.msg)) {
            fragment.getString(R.string.tip_openbook_fail_drm_usr_invalid)
        } else {
            resultInfo.msg
        }
        val activityBase = fragment.activity as ActivityBase
        // The result listener is registered before the dialog is shown so the buttons reach
        // DrmDialogListener.
        activityBase.alertDialogController.setListenerResult(DrmDialogListener(resultInfo, fragment, this))
        var negativeText = fragment.getString(R.string.btn_cancel)
        var positiveText = fragment.getString(R.string.drm_error_dialog_positive)
        // Reset before every dialog so a single-button state from an earlier status 3 does not
        // carry over.
        fragment.setDrmSingleButton(false)
        val status = resultInfo.mStatus
        val neutralText: String
        // Status 1 adds a neutral button. Status 4 replaces the message with the VIP expiry text.
        // Status 3 shows only the positive button. Otherwise a free-read option is offered only
        // before the book is opened, and not for magazines.
        if (1 == status) {
            neutralText = fragment.getString(R.string.drm_error_dialog_neutral)
        } else if (4 == status) {
            dialogMessage = fragment.getString(R.string.drm_error_vip_red_expired)
            neutralText = fragment.getString(R.string.drm_error_dialog_neutral1)
        } else if (3 == status) {
            positiveText = fragment.getString(R.string.drm_error_dialog_single_btn)
            fragment.setDrmSingleButton(true)
            negativeText = ""
            neutralText = ""
        } else if (!fragment.isBookOpened) {
            if (!fragment.book!!.bookItem.isMagazine()) {
                neutralText = fragment.getString(R.string.drm_error_dialog_free_read)
            } else {
                neutralText = ""
            }
        } else {
            neutralText = ""
        }
        val eventParams: MutableMap<String, String> = ArrayMap()
        eventParams["page_type"] = "reading"
        eventParams["page_key"] = fragment.bookIDString
        eventParams["page_name"] = fragment.bookName
        eventParams["cli_res_type"] = "expose"
        eventParams["cli_res_id"] = resultInfo.msgType.toString()
        eventParams["cli_res_name"] = "drm\u5f39\u7a97"
        // The exposure event is logged before the dialog appears.
        BEvent.showEvent(eventParams, true, null)
        activityBase.alertDialogController
            .showDialog(activityBase, dialogMessage, fragment.getString(R.string.ask_tital), negativeText, neutralText, positiveText, true,
                false)
    }

    private fun onSetVisibility(fragment: BookBrowserFragment, visible: Boolean) {
        LOG.E("LOG", "setVisibility:$visible")
    }

}
