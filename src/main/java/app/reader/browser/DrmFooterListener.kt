/*
 * Handles button events from the DRM dialog footer for one DrmResultInfo. Every path first logs a
 * click event with the same page fields, differing only in cli_res_type, and then acts: it resumes
 * or reopens reading, opens a membership page, starts a single-chapter purchase or a DRM link, or
 * finishes the reader and reports a cancel. It sets pendingDrmResume, chapterLoading,
 * drmDialogShown and lastChapterIndex on the shared BookBrowserEventHandler for the steps that
 * follow. Whether the host book is special decides most sub-paths.
 */
package app.reader.browser

import android.support.v4.util.ArrayMap
import app.download.fee.ChapterDownloadDispatcher
import app.tts.playback.BookFileUtils
import fee.ChapterFeeLogger
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.BID
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener
import mine.MineUrls
import logging.BehaviorLogger
import web.WebOpener

public class DrmFooterListener(
        private val info: DrmResultInfo,
        private val host: BookBrowserFragment,
        private val eventHandler: BookBrowserEventHandler
) : IDefaultFooterListener {

    /**
     * Events 13 and 11 each get their own handling; any other id falls into the cancel path at the
     * bottom.
     */
    override fun onEvent(eventId: Int, obj: Any?) {
        if (eventId == 13) {
            // Event 13 with mStatus outside 1, 3 and 4 goes on reading instead of selling;
            // statuses 1, 3 and 4 fall through to the membership branch below.
            if (1 != info.mStatus && 4 != info.mStatus && 3 != info.mStatus) {
                var addEventParams = ArrayMap<String, String>()
                addEventParams["page_type"] = "reading"
                addEventParams["page_key"] = host.bookIdString
                addEventParams["page_name"] = host.bookName2
                addEventParams["cli_res_type"] = "read"
                addEventParams["cli_res_id"] = info.msgType.toString()
                addEventParams["cli_res_name"] = "drm弹窗"
                BEvent.clickEvent(addEventParams, true, null)
                if (host.isSpecialBook) {
                    //	向下阅读
                    val pos = core.createPosition(0, 0, false)
                    // createPosition may return null; then the stored read position is left
                    // unchanged, but onBookReady still runs.
                    pos?.let {
                        host.bookInfo!!.setReadPosition(it)
                    }
                    host.onBookReady()
                } else {
                    // A non-special book is reopened only when the item's mType is 5; for other
                    // types the click is logged and nothing else happens.
                    if (host.bookInfo!!.getBookItem().mType == 5) {
                        val txtAtv = host.activity!!
                        txtAtv.reopenBook(host.bookInfo!!.getBookItem().mBookID, host.bookPathOverride)
                    }
                }
                return
            }
        }

        // Reached only for event 13 with mStatus 1, 3 or 4, because the branch above returns for
        // every other status.
        if (eventId == 13) {
            //	获取会员
            var addEventParams = ArrayMap<String, String>()
            addEventParams["page_type"] = "reading"
            addEventParams["page_key"] = host.bookIdString
            addEventParams["page_name"] = host.bookName2
            addEventParams["cli_res_type"] = "buy_vip"
            addEventParams["cli_res_id"] = info.msgType.toString()
            addEventParams["cli_res_name"] = "drm弹窗"
            BEvent.clickEvent(addEventParams, true, null)
            // pendingDrmResume is set before the web page opens; special books also keep the DRM
            // chapter id in lastChapterIndex.
            eventHandler.pendingDrmResume = true
            if (host.isSpecialBook) {
                eventHandler.lastChapterIndex = info.chapterId
            }
            val url: String
            // Example: mStatus 4 opens SVIP_URL with pk=svip, while mStatus 1 or 3 opens VIP_URL
            // with pk=CLI_my_vip. Both carry pca=reading.
            if (4 == info.mStatus) {
                url = Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.SVIP_URL), "pk=svip&pca=reading")
            } else {
                url = Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.VIP_URL), "pk=CLI_my_vip&pca=reading")
            }
            WebOpener.open(host.activity, url, false, false);
            return
        }

        //单章购买
        val ignoreCancel = if (eventId == 11) true else false
        if (ignoreCancel && !host.isDrmSingleButton()) {
            var addEventParams = ArrayMap<String, String>()
            addEventParams["page_type"] = "reading"
            addEventParams["page_key"] = host.bookIdString
            addEventParams["page_name"] = host.bookName2
            addEventParams["cli_res_type"] = "buy"
            addEventParams["cli_res_id"] = info.msgType.toString()
            addEventParams["cli_res_name"] = "drm弹窗"
            BEvent.clickEvent(addEventParams, true, null)

            val type = Device.getNetType()
            // Net type -1 shows open error 10 instead of purchasing, and the screen is finished
            // except when a special book is already open.
            if (type == -1) {
                host.showOpenError(10)
                if (!host.isSpecialBook || !host.isBookOpened()) {
                    host.finish()
                }
            } else {
                // 标记正在主动打开章节
                eventHandler.chapterLoading = true
                eventHandler.pendingDrmResume = true
                if (host.isSpecialBook) {
                    eventHandler.lastChapterIndex = info.chapterId
                    // This progress dialog cancels through DialogCancelFinisher, which closes the
                    // host only while the book is unopened. The chapter is marked in
                    // ChapterFeeLogger before the silent fee request is sent.
                    APP.showProgressDialog(APP.getString(R.string.loading_order), DialogCancelFinisher(host), null)
                    BehaviorLogger.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=${info.bookId},chapter=${info.chapterId}")
                    ChapterFeeLogger.markChapter(info.chapterId, true)
                    ChapterDownloadDispatcher.getInstance().requestChapFeeSilently(info.bookId, info.chapterId, null, false)
                } else {
                    //	标记获取DRM token
                    eventHandler.drmDialogShown = true
                    // 非特色epub点击按钮
                    if (host.bookInfo != null && host.bookInfo!!.getBookItem() != null) {
                        // Non-special books pass an iReaderEpub link built from the book id to the
                        // read link handler. Without book info or a book item no link is sent,
                        // even though drmDialogShown is already set.
                        val epubUrl = "iReaderEpub://book?bookid=" + host.bookInfo!!.getBookItem().mBookID
                        host.getReadLinkHandler()!!.handleLink(host.activity, host.bookInfo, epubUrl)
                    }
                }
            }
        } else {
            // Event 11 on a single-button dialog logs know, and every other event id logs cancel;
            // both then share the close and report steps below.
            if (ignoreCancel && host.isDrmSingleButton()) {
                // 已经购买，点击知道了
                var addEventParams = ArrayMap<String, String>()
                addEventParams["page_type"] = "reading"
                addEventParams["page_key"] = host.bookIdString
                addEventParams["page_name"] = host.bookName2
                addEventParams["cli_res_type"] = "know"
                addEventParams["cli_res_id"] = info.msgType.toString()
                addEventParams["cli_res_name"] = "drm弹窗"
                BEvent.clickEvent(addEventParams, true, null)
            } else {
                var addEventParams = ArrayMap<String, String>()
                addEventParams["page_type"] = "reading"
                addEventParams["page_key"] = host.bookIdString
                addEventParams["page_name"] = host.bookName2
                addEventParams["cli_res_type"] = "cancel"
                addEventParams["cli_res_id"] = info.msgType.toString()
                addEventParams["cli_res_name"] = "drm弹窗"
                BEvent.clickEvent(addEventParams, true, null)
            }
            // Finishes unless the book is special and already open; for example, an unopened
            // special book or any non-special book closes the screen.
            if (!host.isSpecialBook || !host.isBookOpened()) {
                host.finish()
            }
            // The cancel is reported under BID.Type.fee whether or not the screen finished.
            BookFileUtils.reportCancel(BID.Type.fee)
            // The menu bar's chapter UI is refreshed only when the bar exists and is currently
            // shown.
            if (host.readMenuBar != null) {
                if (host.readMenuBar!!.isShown) {
                    host.readMenuBar!!.refreshChapUI()
                }
            }
        }
    }

}
