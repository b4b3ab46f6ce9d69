package app.reader.browser

import android.content.Intent
import android.os.Bundle
import android.support.v4.util.ArrayMap
import analytics.ProtocolHandler
import app.ad.AdManager
import app.core.UiStrings
import app.download.fee.ChapterDownloadDispatcher
import app.util.StringUtil
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.JNI.ui.JNIMessageStrs
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.online.ui.ActivityFee
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.Util
import logging.BehaviorLogger
import book.TextBook
import events.BrowserEventCallbacks
import web.WebOpener
import charge.ChargeResult

class BookBrowserEventHandler : BookBrowserEngine, BrowserEventCallbacks {

    companion object {
        /** 恢复书籍位置 */
        fun restorePosition(fragment: BookBrowserFragment) {
            // The jump happens only with a layout core and a non-empty book name. The buy dialog
            // flag is set either way.
            if (fragment.getLayoutCore() != null && !StringUtil.isEmpty(fragment.getBookName())) {
                fragment.getLayoutCore().onGotoPosition(fragment.getBookName())
            }
            fragment.setBuyDialogShown(true)
        }

        fun onChapterDownloaded(
            handler: BookBrowserEventHandler,
            bookId: Int, chapIndex: Int,
            fragment: BookBrowserFragment,
            result: ChargeResult?, z: Boolean, o: Any?
        ) {
            // This clears the marker set in turnSerializedChapter before the request, whatever the
            // outcome.
            handler.chapCacheId = -1
            APP.hideProgressDialog()
            // Even when the task reports success, the chapter counts as present only if its file
            // now exists on disk.
            var hasContent = z
            if (z) {
                val nextIndex = chapIndex + 1
                val path = PATH.getSerializedEpubChapPathName(bookId, nextIndex)
                hasContent = FILE.isExist(path)
                if (hasContent) {
                    if (!fragment.isBookEnd()) {
                        fragment.onBookReady()
                    } else {
                        handler.setSearchKeyword("onSerializedEpubJNITurnChap.chapFee")
                        fragment.notifyChapterFinish()
                        fragment.postPageUpdate(nextIndex)
                    }
                }
            }
            if (!hasContent) {
                // Before the book end, a missing chapter closes the reader. At the end, it only
                // shows a toast, stops auto scroll and reports the download as failed.
                if (!fragment.isBookEnd()) {
                    if (!fragment.isErrorReported()) {
                        var msg = "on onSerializedEpubJNITurnChap -- taskFinish=$z"
                        if (!z) {
                            msg = msg + ", data=${o ?: "null"}"
                        }
                        // The error result is sent only once per fragment. The data part is added
                        // only on a failed task, for example "on onSerializedEpubJNITurnChap --
                        // taskFinish=false, data=null::".
                        fragment.finishWithResult(9, null, "$msg::")
                    }
                    fragment.finish()
                } else {
                    APP.showToast(fragment.getResources().getString(R.string.chapter_accept_fail))
                    fragment.getLayoutCore().onStopAutoScroll()
                    fragment.getLayoutCore().notifyDownLoadChapFinish(false)
                }
                // The chapter UI is refreshed only while the menu bar is visible.
                if (fragment.getReadMenuBar() != null) {
                    val menuBar = fragment.getReadMenuBar()!!
                    if (menuBar.isShown()) {
                        val readMenu = fragment.getReadMenuBar()!!
                        readMenu.refreshChapUI()
                    }
                }
            }
        }

        fun onRewardVideoResult(
            fragment: BookBrowserFragment,
            handler: BookBrowserEventHandler,
            bundle: Bundle?,
            os: Array<Any?>?
        ) {
            if (!fragment.isFinishing() && fragment.getActivity() != null && fragment.getBookInfo() != null
                && bundle != null) {
                if (bundle.getBoolean("reward_video_success", false) && fragment.getContentContainer() != null) {
                    // The text flag is reset 1000 ms after a successful reward video, and only if
                    // the content container exists.
                    fragment.getContentContainer()!!.postDelayed({ resetTextFlag(fragment) }, 1000L)
                }
                val book = fragment.getBookInfo()!!
                handler.setPageMode(book.getCurrentChapterIndex())
                // This is posted to the main handler, so the reload runs on the main thread after
                // this callback returns.
                IreaderApplication.getInstance().getMainHandler().post { reloadChapterPatchOnResume(fragment) }
            }
        }
    }

    // State fields
    var lastMessage: String? = null
    var chapterLoading: Boolean = false
    var lastOpenedChapter: Int = 0
    var autoOrderEnabled: Boolean = false
    var chapCacheId: Int = 0
    var lastSubPage: Int = 0

    /** JNI message dispatch. */
    private fun handleJniMessage(fragment: BookBrowserFragment, strs: JNIMessageStrs) {
        // Every later `!!` on loadLatch, bookInfo and its book item relies on this early return.
        if (fragment.loadLatch() == null || fragment.getBookInfo() == null || fragment.getBookInfo()!!.getBookItem() == null) return

        if (!strs.str1.isNullOrEmpty()) {
            val currentChapIndex = fragment.getBookInfo()!!.getCurrentChapterIndex()

            // The fee is requested for the current chapter, while the link handlers below work
            // with the next one.
            if (strs.str1 == "fee_reload") {
                (fragment.getPresenter()!! as BookBrowserPresenter)
                    .requestChapFee(fragment.getBookInfo()!!.getBookItem().mBookID.toString(), currentChapIndex)
                return
            }
            val presenter = fragment.getBrowserPresenter()
            val nextChapIndex = currentChapIndex + 1
            // The presenter sees the link first, with the next chapter's index. If it consumes the
            // link, none of the handlers below run.
            if (presenter.interceptLink(strs.str1, nextChapIndex)) return
            if (strs.str1 == "chapter_order") {
                loadChapter(fragment, fragment.getBookInfo()!!.getBookItem().mBookID, currentChapIndex, false)
                val map = ArrayMap<String, String>()
                map.put("page_type", "reading")
                map.put("page_name", fragment.getBookInfo()!!.getBookItem().mName.toString())
                map.put("page_key", fragment.getBookInfo()!!.getBookItem().mBookID.toString())
                map.put("cli_res_type", "buy_chapter")
                map.put("cli_res_name", "购买本章")
                map.put("block_type", "inset_page")
                map.put("block_name", "章节插页")
                BEvent.clickEvent(map, true, null)
                return
            }
            if (strs.str1 == "batch_order") {
                // This resets the chapter state and clears the fee-requested flag, so fees can be
                // requested again.
                fragment.updateChapterState(0)
                fragment.setFeeRequested(false)
                val map = ArrayMap<String, String>()
                map.put("page_type", "reading")
                map.put("page_name", fragment.getBookInfo()!!.getBookItem().mName.toString())
                map.put("page_key", fragment.getBookInfo()!!.getBookItem().mBookID.toString())
                map.put("cli_res_type", "buy_batch")
                map.put("cli_res_name", "批量购买")
                map.put("block_type", "inset_page")
                map.put("block_name", "章节插页")
                BEvent.clickEvent(map, true, null)
                return
            }
            if (strs.str1 == "ad_button_href") {
                if (BookBrowserPresenter.getReadOrderCache() != null && BookBrowserPresenter.getReadOrderCache().size > 0) {
                    // The cache key is the book id and chapter index joined with no separator. For
                    // example, book 123 and next chapter 4 give "1234".
                    val readOrder = BookBrowserPresenter.getReadOrderCache()["" + fragment.getBookInfo()!!.getBookItem().mBookID + nextChapIndex]
                    if (readOrder?.mFeePreInfo?.mAdInfo != null && !readOrder.mFeePreInfo.mAdInfo.mUrl.isNullOrEmpty()) {
                        WebOpener.open(readOrder.mFeePreInfo.mAdInfo.mUrl, "")
                    }
                }
                return
            }
            if (strs.str1 == "recharge_options_href") {
                if (BookBrowserPresenter.getReadOrderCache() != null && BookBrowserPresenter.getReadOrderCache().size > 0) {
                    val readOrder = BookBrowserPresenter.getReadOrderCache()["" + fragment.getBookInfo()!!.getBookItem().mBookID + nextChapIndex]
                    if (readOrder?.mFeePreInfo?.mRechargeInfo != null && !readOrder.mFeePreInfo.mRechargeInfo.mUrl.isNullOrEmpty()) {
                        val intent = Intent(fragment.getActivity(), ActivityFee::class.java)
                        intent.putExtra("start_from", 1)
                        intent.putExtra("feeUrl", readOrder.mFeePreInfo.mRechargeInfo.mUrl)
                        // The result of the fee page comes back under request code 4096.
                        fragment.startActivityForResult(intent, 4096)
                        Util.overridePendingTransition(fragment.getActivity(), R.anim.slide_in_bottom_500, 0)
                    }
                }
                return
            }
            if ("chap_footer_video://".contains(strs.str1)) {
                val callback = Callback { o, os -> onRewardVideoResult(fragment, this, o, os) }
                val adProxy = ProxyFactory.createProxy(AdProxy::class.java) as AdProxy?
                if (adProxy != null) {
                    val bundle = Bundle()
                    bundle.putInt("reward_video_action", 100)
                    bundle.putString("reward_video_position", fragment.getEndVideoTag())
                    bundle.putString("reward_video_book_id", fragment.getBookIdString())
                    bundle.putString("reward_video_book_name", fragment.getBookName2())
                    bundle.putString("reward_video_chapter_index", currentChapIndex.toString())
                    bundle.putBoolean("reward_video_is_read_page", true)
                    adProxy.transact(bundle, callback)
                }
                return
            }
            if ("chap_footer_coin_video://".contains(strs.str1)) {
                val adProxy = ProxyFactory.createProxy(AdProxy::class.java) as AdProxy?
                if (adProxy != null) {
                    val bundle = Bundle()
                    bundle.putInt("reward_video_action", 100)
                    bundle.putString("reward_video_position", "VIDEO_CHAPTEREND_PAY")
                    bundle.putString("reward_video_book_id", fragment.getBookIdString())
                    bundle.putString("reward_video_book_name", fragment.getBookName2())
                    bundle.putString("reward_video_chapter_index", currentChapIndex.toString())
                    bundle.putBoolean("reward_video_is_read_page", true)
                    adProxy.transact(bundle, Callback { o, os -> onCoinVideoResult(this, fragment, o, os) })
                }
                return
            }
            if ("close_coin_video://".contains(strs.str1)) {
                PluginRely.showDialog("确定关闭视频观看功能吗？", "关闭后将不在本地书阅读页出现视频观看功能，可在【我的-金币提现】页面重新开启", R.array.alert_btn_d,
                    { code, extra -> onVideoAdClosed(this, fragment, code, extra) }, null)
                return
            }
        }

        if (strs.str1.startsWith("iReaderChapAdv://")) {
            val params = DeviceInfor.getBaseParams(fragment.getActivity())
            params["p1"] = Account.getInstance().getUid()
            params["user"] = Account.getInstance().getUserName()
            params["type"] = "2"
            params["adid"] = fragment.getCurrentSource()
            // For example, book 100 at chapter 5 gives posid "100_pos_5". Type "2" marks chapter
            // ads, and "1" below marks ad videos.
            params["posid"] = "" + fragment.getBookInfo()!!.getBookItem().mBookID + "_pos_" + fragment.getBookInfo()!!.getCurrentChapterIndex()
            AdManager.getInstance().reportLog(fragment.getActivity(), 1, params)
            fragment.loadLatch()!!.handleChapAd(fragment.getActivity(), strs.str1)
        } else if (strs.str1.startsWith("iReaderGiftSend://1")
            || strs.str1.startsWith("iReaderGiftSend://2")
            || strs.str1.startsWith("iReaderGiftAudio://")
            || strs.str1.startsWith("iReaderGiftAudioTip://")) {
            fragment.loadLatch()!!.openGiftSend(fragment.getActivity(), strs.str1, fragment.getBookInfo()!!.getBookItem().mBookID, fragment.getBookInfo()!!.getBookItem().mName, fragment.getBookInfo()!!.getCurrentChapterIndex())
        } else if (strs.str1.startsWith("iReaderSerialBook://") || strs.str1.startsWith("iReaderSerialBookShelf://") || strs.str1.startsWith("iReaderSerialBookMore://")) {
            // The value returned by openSerialBook is stored through setTtsRunning.
            fragment.setTtsRunning(fragment.loadLatch()!!.openSerialBook(fragment.getActivity(), fragment.getFooterAdManager(), strs.str1, fragment.getBookInfo()!!.getBookItem().mBookID, fragment.isPaused3()))
            if (fragment.getFooterAdManager() != null) fragment.getFooterAdManager()!!.setNeedRefresh(true)
        } else if (strs.str1.startsWith("iReaderDianZhan://")) {
            // Books that are not TextBook ignore likes, so the patch reload below is skipped too.
            if (fragment.getBookInfo() !is TextBook) return
            // A like targets the next chapter unless the page was rendered as the previous one.
            // For example, current chapter 4 likes 5, or 4 with "RENDER_PAGE_PREV".
            var chapterIndex = (fragment.getBookInfo() as TextBook).getCurrentChapterIndex() + 1
            if (!strs.str2.isNullOrEmpty() && strs.str2 == "RENDER_PAGE_PREV") {
                chapterIndex--
            }
            if (fragment.getBookInfo() is TextBook) {
                if ((fragment.getBookInfo() as TextBook).getChapterPatchHelper() != null) {
                    (fragment.getBookInfo() as TextBook).getChapterPatchHelper().onLikeClicked(chapterIndex)
                }
            }
            fragment.getLayoutCore().reloadChapterPatchItem(false)
        } else if (strs.str1.startsWith("iReaderComment://")) {
            fragment.scheduleDelayedRefresh()
        } else {
            if (fragment.isJsonParamString(strs.str1)) {
                val jsonObject = fragment.parseJsonParam(strs.str1)
                if (jsonObject != null) {
                    val project = jsonObject.getString("project")
                    // UPlus JSON goes only to ProtocolHandler. Any other JSON, or an unparsable
                    // one, still reaches openLink.
                    if (!project.isNullOrEmpty() && project == "UPlus") {
                        ProtocolHandler.handle(jsonObject.toString())
                        return
                    }
                }
            }
            fragment.loadLatch()!!.openLink(fragment.getActivity(), fragment.getBookInfo(), strs.str1)
            // The ad-video report is sent after openLink has already handled the link.
            if (strs.str1.startsWith("iReaderAdVideo://")) {
                val params = DeviceInfor.getBaseParams(fragment.getActivity())
                params["p1"] = Account.getInstance().getUid()
                params["user"] = Account.getInstance().getUserName()
                params["type"] = "1"
                params["adid"] = fragment.getCurrentSource()
                params["posid"] = "" + fragment.getBookInfo()!!.getBookItem().mBookID + "_pos_" + fragment.getBookInfo()!!.getCurrentChapterIndex()
                AdManager.getInstance().reportLog(fragment.getActivity(), 1, params)
            }
        }
    }

    /**
     * 串行 EPUB 章节翻页。
     * 检查章节是否已存在，不存在则请求下载。
     */
    private fun turnSerializedChapter(fragment: BookBrowserFragment, bookId: Int, chapIndex: Int, chapterSilently: Boolean = false) {
        // Serialized EPUB chapters are fetched one ahead. The file path and the request both use
        // chapIndex + 1.
        val nextIndex = chapIndex + 1
        val path = PATH.getSerializedEpubChapPathName(bookId, nextIndex)
        if (FILE.isExist(path)) {
            // Before the book end, the reader continues at once. At the end, it reports the
            // chapter finished and redraws at the next index.
            if (!fragment.isBookEnd()) {
                fragment.onBookReady()
            } else {
                setSearchKeyword("onSerializedEpubJNITurnChap.isExist")
                fragment.notifyChapterFinish()
                fragment.postPageUpdate(nextIndex)
            }
        } else {
            BehaviorLogger.getInstance().begin()
            BehaviorLogger.getInstance().log("chapFee,onSerializedEpubJNITurnChap,bookId=$bookId,chapter=$nextIndex")
            // This records the chapter being fetched. onChapterDownloaded sets it back to -1.
            chapCacheId = nextIndex
            ChapterDownloadDispatcher.getInstance().requestChapFeeSilently(bookId, nextIndex,
                { given0, given1, given2 -> onChapterDownloaded(this, bookId, chapIndex, fragment, given0, given1, given2) },
                chapterSilently)
            // Silent requests show no progress dialog. onChapterDownloaded hides the progress
            // dialog in both cases.
            if (!chapterSilently) {
                fragment.showProgressDialog(UiStrings.openingTip, ChapterLoadCancelListener(fragment, this), null)
            }
        }
    }
}
