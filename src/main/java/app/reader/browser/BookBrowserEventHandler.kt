/*
 * Routes reader-engine, download, fee and DRM messages for one BookBrowserFragment and turns them
 * into calls on the fragment, its layout core and its presenters. handleMessage switches on
 * Message.what, and codes that its first switch leaves unhandled fall into a second switch of
 * engine events, which reach the private helpers in this class. The handler keeps small pieces of
 * session state that onResume and onActivityResult read when a fee or login screen returns, such
 * as the chapter awaiting download, the engine's clip rectangle, and the login and fee flags.
 * Failures on the DRM paths come back into handleMessage as message 405 or 406.
 */
package app.reader.browser

import account.AccountManager
import app.listen.ActionBlocker
import alrebex.DownloadInfo2
import analytics.ProtocolHandler
import analytics.StatsReporter
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.graphics.Rect
import android.os.Bundle
import android.os.Message
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import app.ad.AdManager
import app.beldavik.Contents
import app.beldavik.ReadingTracker.Companion as ReadingTracker
import pc.ReadStateManager
import app.core.ChapterStatTracker
import app.core.UiStrings
import app.download.fee.ChapterDownloadDispatcher
import app.download.fee.ChapterTaskQueue
import app.download.fee.DrmTokenTask
import download.DownloadProgressHost
import download.DownloadManager
import app.download.fee.ReadRecordManager
import app.drm.DrmTimeStampCallback
import event.OpenBookEvent
import com.torbedor.iReader.online.core.FeeManager
import app.idea.IdeaManager
import app.reader.ReaderCallback
import app.reader.ReaderHost
import report.EventReporter
import app.reward.RewardChecker
import logging.BehaviorLogger
import app.stat.BookFileChecker
import app.misc.DownloadOrder
import task.TaskObserver
import app.tts.playback.BookFileUtils
import app.ui.widget.ToastPopup
import app.ui.widget.ToastUtil
import util.StringUtil
import autobuy.AutoBuySettings
import book.Book
import book.BookReadModelExt as Book_SerialEPUB
import book.TextBook
import fee.ChapterFeeLogger
import task.ChargeResult
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import book.TextBook as Book_TEXT
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem
import com.torbedor.iReader.JNI.reflect.TypefaceManager
import com.torbedor.iReader.JNI.runtime.HighLighter
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIMessageInts
import com.torbedor.iReader.JNI.ui.JNIMessageStrs
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.core.drm.DRMHelper
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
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
import com.vellelor.iReaderFree.R
import config.ConfigCenter
import download.ResourceDownloadTask
import download.DownloadInfo2 as FileDownloadInfor
import reader.BrowserEventCallbacks
import book.BookReadModelExt
import reader.BookOpener
import record.ReadTimeRecorder
import task.TaskRunner
import dialog.DialogUtil
import ue.RequestTimeStore
import ui.popup.CommonWindowManager
import video.VideoEventTracker
import web.WebOpener
import com.torbedor.iReader.ui.window.WindowUtil

// The book browser's event handler: reader callbacks for paid chapters, DRM errors,
// chapter packs and highlight clicks.
class BookBrowserEventHandler(val fragment: BookBrowserFragment) : ReaderHost, BookBrowserEngine, BrowserEventCallbacks {

    lateinit var pageState: BookBrowserView
    /**
     * Returned by isAudioPlaying. This class reads the flag but never assigns it, so any other
     * value comes from outside.
     */
    var feeChecked = false
    /**
     * Written through setSearchKeyword with a label naming the code path that last refreshed fee
     * pages, and returned by getPageTitle. openChapterWithDrm appends it to the error text it
     * reports for serialized books.
     */
    var lastMessage: String? = null
    var dialogShown = false
    /**
     * Set in openPaidChapter before the fee flow starts. onResume reads it to choose between
     * silently loading FREE_EPUB_ORDER_CHAPTER and submitting the pending DownloadOrder, and then
     * clears it.
     */
    var feeRequired = false
    /**
     * Sub-page index for which showParagraphIdeas last ran. The method returns early while the
     * core still reports this index, so ideas are reported once per sub-page and not on every
     * navigation event.
     */
    var endIndex = 0
    /**
     * Set in openPaidChapter. Cleared by message -119 and in both onActivityResult branches. While
     * it is set, a cancelled fee or login result finishes the reader unless a special book is
     * already past its end. It is also passed to startSerializedEpubOrder as isFirstChapter.
     */
    var awaitingLogin = false
    var drmLocked = false
    var lastPageIndex = 0
    /**
     * Switched on by message 90103 and off by 90104. Message 90100 hands the current value to the
     * presenter's onAutoOrderChange.
     */
    var autoOrderEnabled = false
    var chapterLoading = false
    /**
     * openChapterWithDrm gives up on a special book when the requested chapter equals this value.
     * onViewCreated resets it to -1, and setScreenOrientation does too when the new value plus one
     * differs from it.
     */
    var lastOpenedChapter = -1
    /**
     * Engine-supplied rectangle, written by message 90036 through setClipRect. The highlight
     * click, the action button, the error and selection menus, the tip and the popups of
     * 90052–90054 all anchor to it.
     */
    var clipRect = Rect()
    /**
     * openPaidChapter reads this handler field, which needs to be at least 1 for a serialized
     * book. It is separate from the fragment's lastChapterIndex that onHide2 and
     * onNavigationSuccess write.
     */
    var lastChapterIndex = -1
    /**
     * Next chapter index while a silent chapter-fee request from turnSerializedChapter is in
     * flight. onChapterDownloaded resets it to -1. Message 121 shows read progress only while it
     * is positive, building the expected path as bookFilePath + "/c-" + id + ".zycp".
     */
    var chapCacheId = -1
    var catalogIndex = -1

    /**
     * On the current patch page the menu key acts as a page tap through refreshView. Otherwise it
     * opens the reader menu and logs the "bkmu" event.
     */
    private fun handleMenuKey(fragment: BookBrowserFragment) {
        if (fragment.isLayoutReady && fragment.layoutCore.isPatchPageCur()) {
            refreshView()
        } else {
            fragment.presenter.showMenu()
            BEvent.event("bkmu")
        }
    }

    /**
     * The book id arrives in arg1, and the resource is saved under index 0 of that book's
     * serialized-EPUB resource path. Any exception while creating or starting the task is
     * swallowed, so a failed start leaves no message or toast here.
     */
    private fun downloadEpubPubRes(fragment: BookBrowserFragment, message: Message) {
        val bookId = message.arg1
        val url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId
        val path = PATH.getSerializedEpubResPathName(bookId, 0)
        try {
            val task = ResourceDownloadTask(bookId, url, path)
            DownloadManager.getInstance().start(task, PublicResObserver(fragment, path, bookId))
        } catch (e: Exception) {
        }
    }

    private fun stopAutoScroll(fragment: BookBrowserFragment) {
        fragment.layoutCore.onStopAutoScroll()
    }

    /**
     * Reached through message 413, which onActivityResult sends after a successful login. Both
     * flags are set before branching, so when the fee screen returns, onResume and
     * onActivityResult treat it as part of this flow.
     */
    private fun openPaidChapter(fragment: BookBrowserFragment) {
        if (fragment.isFinishing) {
            return
        }
        if (fragment.book != null) {
            if (fragment.book!!.bookItem != null) {
                awaitingLogin = true
                feeRequired = true
                val bookId = fragment.book!!.bookItem.mBookID
                if (fragment.isSerializedBook()) {
                    // A serialized book needs a remembered chapter index of at least 1. Otherwise
                    // the method stops with the flags already set and no request sent.
                    if (lastChapterIndex < 1) {
                        return
                    }
                    APP.showProgressDialog(APP.getString(R.string.loading_order), DialogCancelFinisher(fragment), null)
                    BehaviorLogger.getInstance().d("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookId + ",chapter=" + lastChapterIndex)
                    ChapterDownloadDispatcher.getInstance().requestChapFeeSilently(bookId, lastChapterIndex, DataLoadObserver(fragment), false)
                } else {
                    val url = "iReaderEpub://book?bookid=$bookId"
                    fragment.getLinkHandler()!!.handleLink(fragment.activity, fragment.book, url)
                }
            }
        }
    }

    /**
     * Message 90023 with arg2 other than -5 arrives here carrying the highlight's key id. When the
     * database has no row for that id, the current highlight is null and nothing moves.
     */
    private fun onJNIEventHighLightClick(fragment: BookBrowserFragment, highlightId: Int) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------")
        fragment.highlightHelper.setHighlight(DBAdapter.getInstance().queryHighLightByKeyID(highlightId))
        if (fragment.highlightHelper.currentHighlight == null) {
            return
        }
        // The clip rectangle becomes two cursor points, top-left and bottom-right. For example,
        // clipRect (10, 20, 110, 60) gives points (10, 20) and (110, 60) for moveCursorTo.
        val points = TwoPointF()
        points.mPoint1 = PointF(clipRect.left.toFloat(), clipRect.top.toFloat())
        points.mPoint2 = PointF(clipRect.right.toFloat(), clipRect.bottom.toFloat())
        fragment.browserPresenter.moveCursorTo(points, true, true)
    }

    /**
     * Handles message 90072, where arg1 is the book id and arg2 the chapter index. It only acts
     * for the open, non-recycled book.
     */
    private fun handleFeePreviewLoadError(fragment: BookBrowserFragment, message: Message) {
        if (fragment.book != null) {
            if (!fragment.book!!.isRecycled) {
                val bookId = message.arg1
                if (bookId == fragment.book!!.bookItem.mBookID) {
                    val chapterIndex = message.arg2
                    // The readOrders key is the decimal book id followed directly by the chapter
                    // index. Book 12, chapter 3 gives "123".
                    val key = "" + bookId + chapterIndex
                    val order = BookBrowserPresenter.readOrders[key] as ReadOrder?
                    if (order == null) {
                        val newOrder = ReadOrder()
                        newOrder.mPreReadValue = "fee_preview_load_error"
                        BookBrowserPresenter.readOrders.put(key, newOrder)
                        fragment.reloadFeePages(chapterIndex)
                    } else if (TextUtils.isEmpty(order.mPreReadValue)) {
                        order.mPreReadValue = "fee_preview_load_error"
                        fragment.reloadFeePages(chapterIndex)
                    }
                }
                // This refresh sits outside the book-id match. A visible menu bar is therefore
                // refreshed even when the error belongs to another book.
                if (fragment.readMenuBar != null) {
                    if (fragment.readMenuBar!!.isShown) {
                        fragment.readMenuBar!!.refreshChapUI()
                    }
                }
            }
        }
    }

    /**
     * The "SCROLL_LONG" counter allows the tip at most three times. The fourth call computes 4,
     * skips the toast and does not store it, so the saved count stays at 3 and every later call is
     * skipped.
     */
    private fun showLongPressTip() {
        val count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1
        if (count <= 3) {
            APP.showToast(R.string.tip_no_longpress_on_scroll)
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count)
        }
    }

    /**
     * Requests a chapter pack only for a serialized book with packs enabled. It returns if a
     * whole-book download or a chapter-pack download for this book is already registered with
     * DownloadManager.
     */
    private fun requestChapterPack(fragment: BookBrowserFragment) {
        if (fragment.isSerializedBook() && fragment.isChapPackEnabled && fragment.book != null) {
            val downloadKey = ReadTimeRecorder.getDownloadKey(fragment.bookIdString)
            if (DownloadManager.getInstance().getDownloadTask(downloadKey) != null) {
                return
            }
            val chapPackKey = ReadTimeRecorder.getChapPackKey(fragment.bookIdString)
            if (DownloadManager.getInstance().getDownloadTask(chapPackKey) != null) {
                return
            }
            // find the first chapter from the current one that still has to be downloaded
            var startIndex = fragment.book!!.curChapterIndex
            // Stops at the first chapter at or after the current one that is not loaded. If every
            // chapter to the end is loaded, the loop stops at chapterCount.
            while (startIndex < fragment.book!!.chapterCount) {
                if (!(fragment.book as Book_SerialEPUB).isChapterLoaded(startIndex)) {
                    break
                }
                startIndex++
            }
            // The pack starts one past the index the loop found. With current chapter 5 where 5
            // and 6 are loaded and 7 is not, startIndex becomes 8. handleChapterPackFee then tests
            // isChapterLoaded(start - 1) against these values.
            startIndex++
            val chapPackInfo = ChapPackFeeInfo()
            chapPackInfo.bookId = fragment.bookNumber
            chapPackInfo.bookName = fragment.bookName
            chapPackInfo.startIndex = startIndex
            val url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + fragment.bookIdString)
            ChapterDownloadDispatcher.getInstance().requestChapPackAsync(1, url, chapPackInfo, fragment.getReadInfo(), getDetailInfo(fragment))
            return
        }
    }

    /**
     * Handles message 920018 with a ChapPackFeeInfo in obj. Non-serialized books and other
     * payloads are ignored.
     */
    private fun handleChapterPackFee(fragment: BookBrowserFragment, message: Message) {
        if (fragment.isSerializedBook()) {
            val obj = message.obj
            if (obj != null && obj is ChapPackFeeInfo) {
                val chapPackInfo = obj
                // An empty range means there is nothing to buy, so a failure toast is shown. The
                // chapter is reloaded only if the catalog is non-empty and startIndex is within
                // catalogCount, closing the second-level extension window first when it is
                // showing.
                if (chapPackInfo.startIndex > chapPackInfo.endIndex) {
                    APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail))
                    val catalogCount = fragment.layoutCore.catalogCount
                    if (catalogCount > 0 && chapPackInfo.startIndex <= catalogCount) {
                        val mControl = fragment.mControl
                        if (mControl != null && mControl.isShowing(WindowUtil.ID_WINDOW_SECOND_EXT)) {
                            fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_SECOND_EXT)
                        }
                        fragment.reloadChapter(0, true)
                    }
                } else {
                    // assetInfo lists owned chapter ranges as "start-end,start-end"
                    val allDownloaded: Boolean = if (!StringUtil.isEmpty(chapPackInfo.assetInfo)) {
                        // Any parse failure, such as a non-numeric bound, lands in the catch and
                        // counts as not downloaded. The pack is then requested again.
                        try {
                            var hasMissing = false
                            val assets = chapPackInfo.assetInfo.split(",").toTypedArray()
                            for (asset in assets) {
                                val range = asset.split("-").toTypedArray()
                                // Entries that do not split into exactly two parts are skipped. So
                                // are ranges that end before startIndex and ranges whose start
                                // exceeds their end.
                                if (range.size == 2) {
                                    val end = range[1].trim { it <= ' ' }.toInt()
                                    if (end >= chapPackInfo.startIndex) {
                                        var start = range[0].trim { it <= ' ' }.toInt()
                                        if (start <= end) {
                                            // Each range is clipped to begin at startIndex. With
                                            // assetInfo "1-3,10-12" and startIndex 11, the first
                                            // range is skipped, and the second is checked as
                                            // isChapterLoaded(10) and isChapterLoaded(11).
                                            if (start <= chapPackInfo.startIndex) {
                                                start = chapPackInfo.startIndex
                                            }
                                            if (start <= end) {
                                                while (true) {
                                                    if (!(fragment.book as Book_SerialEPUB?)!!.isChapterLoaded(start - 1)) {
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
                    // With every owned chapter from startIndex on already loaded, the current
                    // chapter is reloaded. Otherwise the pack is requested again with an empty url
                    // and the same listeners as requestChapterPack.
                    if (allDownloaded) {
                        val mControl = fragment.mControl
                        if (mControl != null && mControl.isShowing(WindowUtil.ID_WINDOW_SECOND_EXT)) {
                            fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_SECOND_EXT)
                        }
                        fragment.reloadChapter(0, true)
                    } else {
                        ChapterDownloadDispatcher.getInstance().requestChapPackAsync(1, "", chapPackInfo, fragment.getReadInfo(), getDetailInfo(fragment))
                    }
                }
            }
        }
    }

    /**
     * Runs when the DRM result says the chapter must be bought. Serialized books with auto-buy on
     * for this book are charged silently and return early. Everything else gets a confirmation
     * dialog whose buttons depend on resultInfo.mStatus.
     */
    fun handleDrmErrorNeedBuy(fragment: BookBrowserFragment, resultInfo: DrmResultInfo) {
        APP.hideProgressDialog()
        if (fragment.isSerializedBook() && AutoBuySettings.isAutoBuy(resultInfo.bookId)) {
            ChapterFeeLogger.recordAutoOrder(resultInfo.chapterId, true)
            val observer = TaskObserver { _, success, _ ->
                APP.hideProgressDialog()
                // After a successful silent purchase, an unopened book is opened. An opened book
                // re-requests the DRM token for the chapter when the book item exists, and
                // otherwise has its fee state reset and that chapter's fee pages reloaded. A
                // failure stops auto-scroll and tells the core the chapter download failed.
                if (success) {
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
                        fragment.reloadFeePages(resultInfo.chapterId)
                    }
                } else {
                    fragment.layoutCore.onStopAutoScroll()
                    fragment.layoutCore.notifyDownLoadChapFinish(false)
                }
            }
            BehaviorLogger.getInstance().d("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + resultInfo.bookId + ",chapter=" + resultInfo.chapterId)
            ChapterDownloadDispatcher.getInstance().requestChapFeeSilently(resultInfo.bookId, resultInfo.chapterId, observer, false)
            return
        }
        // the server's message, or the default one when there is none
        var dialogMessage: String = if (StringUtil.isEmpty(resultInfo.msg)) {
            fragment.getString(R.string.tip_openbook_fail_drm_usr_invalid)
        } else {
            resultInfo.msg
        }
        val activityBase = fragment.activity as ActivityBase
        activityBase.alertDialogController.setListenerResult(DrmFooterListener(resultInfo, fragment, this))
        var negativeText = fragment.getString(R.string.btn_cancel)
        var positiveText = fragment.getString(R.string.drm_error_dialog_positive)
        fragment.setDrmSingleButton(false)
        // Status 1 and 4 add a neutral button, and 4 also replaces the message text. Status 3
        // leaves a single positive button by blanking the others. Other statuses show a free-read
        // neutral button only while the book is not opened and is not a magazine.
        val status = resultInfo.mStatus
        val neutralText: String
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
            // This branch dereferences book with !!, so it assumes the fragment's book is set
            // whenever the book is not yet opened.
            if (!fragment.book!!.bookItem.isMagazine()) {
                neutralText = fragment.getString(R.string.drm_error_dialog_free_read)
            } else {
                neutralText = ""
            }
        } else {
            neutralText = ""
        }
        // The exposure event goes out before the dialog is shown. Its resource id is the DRM
        // result's msgType.
        val eventParams: MutableMap<String, String> = ArrayMap()
        eventParams["page_type"] = "reading"
        eventParams["page_key"] = fragment.bookIdString
        eventParams["page_name"] = fragment.bookName ?: ""
        eventParams["cli_res_type"] = "expose"
        eventParams["cli_res_id"] = resultInfo.msgType.toString()
        eventParams["cli_res_name"] = "drm\u5f39\u7a97"
        BEvent.showEvent(eventParams, true, null)
        activityBase.alertDialogController
            .showDialog(activityBase, dialogMessage, fragment.getString(R.string.ask_tital), negativeText, neutralText, positiveText, true,
                false)
    }

    private fun onSetVisibility(fragment: BookBrowserFragment, visible: Boolean) {
        LOG.E("LOG", "setVisibility:$visible")
    }

    /**
     * Chapter id that a plain (non-special) book is waiting on. downloadChapter and loadChapter
     * set it, messages 111 and 112 compare incoming chapter paths with it, and it is reset to -1
     * once matched or on failure (112, 250).
     */
    @JvmField
    var chapIndex: Int = 0

    @JvmField
    var pageIndex: Int = 0

    @JvmField
    var isActive: Boolean = false

    /**
     * Handles message 90071, a ReadOrder for a local book's chapter. Only orders whose download
     * info names the open book are processed, and the new order replaces any cached one in
     * BookBrowserPresenter.readOrders.
     */
    private fun onFeeDataSuccess(host: BookBrowserFragment, msg: Message) {
        if (msg.obj != null && host.bookInfo != null && host.bookInfo!!.isLocal && ((msg.obj as ReadOrder).downloadInfo != null) && (msg.obj as ReadOrder).downloadInfo.bookId == host.bookInfo!!.bookItem.mBookID) {
            val keyOld = "" + (msg.obj as ReadOrder).downloadInfo.bookId + (msg.obj as ReadOrder).downloadInfo.chapterId
            val feeDataCache = msg.obj as ReadOrder
            LOG.D("new_charge", "onMsgFeeDataSucc()获取插页数据成功:" + feeDataCache.downloadInfo.chapterId)
            val oldFeeDataCache = BookBrowserPresenter.readOrders.get(keyOld) as ReadOrder?
            if (oldFeeDataCache != null) {
                BookBrowserPresenter.readOrders.remove(keyOld)
                if (!TextUtils.isEmpty(oldFeeDataCache.mPreReadValue) && oldFeeDataCache.mPreReadValue != "fee_preview_load_error") {
                    feeDataCache.mPreReadValue = oldFeeDataCache.mPreReadValue
                }

                if (feeDataCache.mFeePreInfo != null && oldFeeDataCache.mFeePreInfo != null) {
                    feeDataCache.mFeePreInfo.mAutoBuySwitch = oldFeeDataCache.mFeePreInfo.mAutoBuySwitch
                }
            }

            BookBrowserPresenter.readOrders.put("" + feeDataCache.downloadInfo.bookId + feeDataCache.downloadInfo.chapterId, feeDataCache)
            if (feeDataCache.downloadInfo != null) {
                val chargingInfo = feeDataCache.chargingInfo
                if (chargingInfo != null && chargingInfo.price > 0) {
                    // Applies only to paid chapters, where chargingInfo's price is above 0. When
                    // the presenter reports fee status 0 for the current chapter, a page update
                    // with -2 is posted first.
                    if (host.bookBrowserPresenter.getCurrentChapterFeeStatus() == 0) {
                        host.postPageUpdate(-2)
                    }

                    host.bookBrowserPresenter.setFeeUnit(feeDataCache.downloadInfo.feeUnit)
                    // Without a preview value, the fee page is refreshed at once when the chapter
                    // has no preview URL. Otherwise preview mode is turned on and the preview text
                    // is requested, leaving the refresh to that request.
                    if (TextUtils.isEmpty(feeDataCache.mPreReadValue)) {
                        if (TextUtils.isEmpty(feeDataCache.downloadInfo.chapterPreReadUrl)) {
                            host.bookBrowserPresenter.setPreviewMode(false)
                            host.postPageUpdate(feeDataCache.downloadInfo.chapterId)
                        } else {
                            host.bookBrowserPresenter.setPreviewMode(true)
                            host.bookBrowserPresenter.requestPreRead(feeDataCache.downloadInfo.bookId.toString(), feeDataCache)
                        }
                    } else {
                        // Starts as changed, so a cached order without fee buttons always counts
                        // as a change. When the old order has buttons and the new one has none, it
                        // counts as unchanged.
                        var isFeeDataChange = true
                        try {
                            if (oldFeeDataCache != null && oldFeeDataCache.mFeePreInfo != null && oldFeeDataCache.mFeePreInfo.mFeeButtons != null) {
                                if (feeDataCache.mFeePreInfo == null || feeDataCache.mFeePreInfo.mFeeButtons == null) {
                                    isFeeDataChange = false
                                } else {
                                    // The checks run in order and the first difference wins: a new
                                    // non-empty amount or price, button count, first or second
                                    // button name, an ad info appearing or disappearing or its
                                    // name differing, then the same for recharge info and its
                                    // description. Equal data falls through to false.
                                    isFeeDataChange = if (!TextUtils.isEmpty(feeDataCache.mFeePreInfo.mAmount) && feeDataCache.mFeePreInfo.mAmount != oldFeeDataCache.mFeePreInfo.mAmount) {
                                        true
                                    } else if (!TextUtils.isEmpty(feeDataCache.mFeePreInfo.mPrice) && feeDataCache.mFeePreInfo.mPrice != oldFeeDataCache.mFeePreInfo.mPrice) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mFeeButtons.size != oldFeeDataCache.mFeePreInfo.mFeeButtons.size) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mFeeButtons.size != 0 && feeDataCache.mFeePreInfo.mFeeButtons[0].mName != oldFeeDataCache.mFeePreInfo.mFeeButtons[0].mName) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mFeeButtons.size >= 2 && feeDataCache.mFeePreInfo.mFeeButtons[1].mName != oldFeeDataCache.mFeePreInfo.mFeeButtons[1].mName) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mAdInfo != null && oldFeeDataCache.mFeePreInfo.mAdInfo == null) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mAdInfo == null && oldFeeDataCache.mFeePreInfo.mAdInfo != null) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mAdInfo != null && oldFeeDataCache.mFeePreInfo.mAdInfo != null && (!TextUtils.isEmpty(feeDataCache.mFeePreInfo.mAdInfo.mName) && feeDataCache.mFeePreInfo.mAdInfo.mName != oldFeeDataCache.mFeePreInfo.mAdInfo.mName || (!TextUtils.isEmpty(oldFeeDataCache.mFeePreInfo.mAdInfo.mName) && oldFeeDataCache.mFeePreInfo.mAdInfo.mName != feeDataCache.mFeePreInfo.mAdInfo.mName))) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mRechargeInfo != null && oldFeeDataCache.mFeePreInfo.mRechargeInfo == null) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mRechargeInfo == null && oldFeeDataCache.mFeePreInfo.mRechargeInfo != null) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mRechargeInfo != null && oldFeeDataCache.mFeePreInfo.mRechargeInfo != null) {
                                        if (!TextUtils.isEmpty(feeDataCache.mFeePreInfo.mRechargeInfo.mDesc) && feeDataCache.mFeePreInfo.mRechargeInfo.mDesc != oldFeeDataCache.mFeePreInfo.mRechargeInfo.mDesc) {
                                            true
                                        } else {
                                            !(TextUtils.isEmpty(oldFeeDataCache.mFeePreInfo.mRechargeInfo.mDesc) || oldFeeDataCache.mFeePreInfo.mRechargeInfo.mDesc == feeDataCache.mFeePreInfo.mRechargeInfo.mDesc)
                                        }
                                    } else {
                                        false
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Any exception while comparing, for example a null field inside a
                            // button, is treated as a change, so the page is refreshed.
                            isFeeDataChange = true
                        }

                        LOG.D("new_charge", "onMsgFeeDataSucc()获取插页数据成功，确认是否刷新插页:" + ChapterFeeLogger.voucherStates.get(feeDataCache.downloadInfo.chapterId))
                        // Refresh the fee page when the chapter has no voucher support or the fee data changed
                        if (ChapterFeeLogger.voucherStates.get(feeDataCache.downloadInfo.chapterId) == ChapterFeeLogger.VoucherState.NotSupportVoucher || isFeeDataChange) {
                            host.postPageUpdate(feeDataCache.downloadInfo.chapterId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles message 111 with the finished chapter path in obj. Any exception is logged, and the
     * progress dialog is hidden on every path.
     */
    private fun onChapDownloadFinish(host: BookBrowserFragment, msg: Message) {
        try {
            // For a special book a non-blank existing file is reported to the core as success. A
            // missing file finishes the reader with code 9 before the book is past its end, and
            // after that only stops auto-scroll and reports failure.
            if (host.isSpecialBook) {
                val path = msg.obj as String
                if (!path.isBlank() && FILE.isExist(path)) {
                    host.mCore.notifyDownLoadChapFinish(true)
                } else if (!host.isBookEnd) {
                    host.finishWithResult(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::")
                    host.finish()
                } else {
                    host.mCore.onStopAutoScroll()
                    host.mCore.notifyDownLoadChapFinish(false)
                }

                host.postPageUpdate(-1)
            } else {
                // For other books, only the chapter this handler is waiting on is appended.
                // chapIndex is cleared first, so a duplicate message for the same chapter is
                // ignored.
                val specialChapPathName = msg.obj as String
                val chapID = PATH.getChapIDByChapPathName(specialChapPathName)
                if (chapID == chapIndex) {
                    chapIndex = -1
                    val chapPath = PATH.getChapPathName(host.bookInfo!!.bookItem.mBookID, chapID)
                    LOG.E("LOG", "append chap:$chapPath")
                    val errorResult = ZLError()
                    val isAdded = host.mCore.appendChap(chapPath, host.bookInfo!!.bookItem.mType, errorResult)
                    host.mCore.notifyDownLoadChapFinish(isAdded)
                    // Failed appends are reported when BookFileChecker accepts the book path and
                    // the error code is not 205. The ".error" copy of the chapter file is named
                    // when it exists.
                    if (BookFileChecker.check(host.bookPathOverride) && !isAdded && errorResult.code != 205) {
                        val eventMap: MutableMap<String, String> = ArrayMap()
                        eventMap["book_id"] = host.bookIdString
                        eventMap["bookPath"] = host.bookPathOverride ?: ""
                        eventMap["chapPath"] = if (FILE.isExist("$chapPath.error")) "$chapPath.error" else chapPath
                        eventMap["scene_reason_code"] = errorResult.code.toString()
                        eventMap["error_msg"] = "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::$errorResult"
                        eventMap["scene_reason"] = "4"
                        EventReporter.report(OpenBookEvent.OPEN_BOOK, eventMap)
                    }

                    host.postPageUpdate(-1)
                }
            }
        } catch (e: Exception) {
            LOG.e(e)
        }

        host.hideProgressDialog()
    }

    /**
     * Handles message 1141. While downloading, the book is treated as ready. After the book end, a
     * rebuilt catalog also refreshes the completed status, and then cloud progress and the voucher
     * dialog are checked.
     */
    private fun updateReadState(host: BookBrowserFragment) {
        if (host.isBookEnd) {
            host.hideProgressDialog()
        }

        if (!host.isFinishing) {
            if (host.isDownloading) {
                host.hideProgressDialog()
                host.onBookReady()
            } else if (host.isBookEnd) {
                // canScrollPage rebuilds the special-book catalog and returns true only when it
                // did. So the completed status is pushed to the core only after a rebuild.
                if (canScrollPage()) {
                    val isBookOver = (host.bookInfo as BookReadModelExt).isCompleted
                    if (host.bookInfo!!.bookItem != null) {
                        host.bookInfo!!.bookItem.mBookOverStatus = if (isBookOver) 1 else 0
                    }

                    host.mCore.setCatalogStatus(isBookOver)
                    host.mCore.setCatalogUpdated()
                }

                host.checkCloudProgress()
                host.bookBrowserPresenter.showVoucherDialog()
            }

            // The chapter window is sized from the book view, or 0 × 0 when there is no view yet.
            val chapterListPanel = host.presenter.annotationPanel
            if (chapterListPanel != null) {
                chapterListPanel.showChapterWindow(host.mControl, host.bookInfo, host.mCore, host.presenter.configChanger.renderConfig, if (host.bookView != null) host.bookView!!.width else 0, if (host.bookView != null) host.bookView!!.height else 0, host.isNewBook)
            }

            // Copies the book's chapter count into its item and the read-duration tracker. This
            // runs whenever the fragment is not finishing, so bookInfo and readDuration must be
            // set by then.
            host.bookInfo!!.bookItem.mChapterCount = host.bookInfo!!.chapterCount
            host.readDuration!!.setMaxChapterCount(host.bookInfo!!.bookItem.mChapterCount)
        }
    }

    /**
     * Handles message 90023 when arg2 is -5, with the keyword area id in arg1. Logged-out users
     * only have the highlight cleared. Logged-in users have the keyword saved as a highlight for
     * the current chapter and a click event sent.
     */
    private fun onKeywordClicked(host: BookBrowserFragment, nAreaId: Int) {
        if (host.isLayoutReady && host.bookInfo != null && !TextUtils.isEmpty(host.bookFilePath)) {
            if (!AccountManager.getInstance().isLogin) {
                if (host.isLayoutReady) {
                    host.mCore.exitHighlight()
                }
            } else {
                val keyword = host.mCore.getGraphKeywordContent(nAreaId)
                if (!TextUtils.isEmpty(keyword)) {
                    host.bookBrowserPresenter.saveHighlight(false, host.bookFilePath, "" + host.bookInfo!!.curChapterIndex, keyword)
                    val data = EventMapData()
                    data.page_type = "reading"
                    data.page_name = if (host.bookInfo!!.bookItem != null) host.bookInfo!!.bookItem.mName else ""
                    data.page_key = host.bookFilePath
                    data.cli_res_type = "bt"
                    data.cli_res_name = keyword
                    data.cli_res_pos = host.mCore.chapterNameCur
                    data.block_type = "kws"
                    data.block_name = "实体词区"
                    data.station_uid = "S156522787854147"
                    Util.clickEvent(data)
                }
            }
        }
    }
    /**
     * Previous value passed to setScreenOrientation, so its work runs only when the value changes.
     */
    var lastSubPage: Int = 0

    /** JNI message dispatch. */
    private fun handleJniMessage(fragment: BookBrowserFragment, strs: JNIMessageStrs) {
        // Every later `!!` on the link handler, bookInfo and its book item relies on this early return.
        if (fragment.getLinkHandler() == null || fragment.getBookInfo() == null || fragment.getBookInfo()!!.getBookItem() == null) return

        // Strings with content are matched first against exact commands and prefixes, each of
        // which returns. Anything left, including the later prefix checks, runs against str1
        // below.
        if (!strs.str1.isNullOrEmpty()) {
            val currentChapIndex = fragment.getBookInfo()!!.getCurChapterIndex()

            if (strs.str1 == "fee_reload") {
                fragment.getPresenter()!!
                    .loadChapterFee(fragment.getBookInfo()!!.getBookItem().mBookID.toString(), currentChapIndex)
                return
            }
            val presenter = fragment.getBrowserPresenter()
            // Fee-page actions look up their ReadOrder under the book id followed by
            // currentChapIndex + 1. The presenter gets the first chance to handle the link with
            // that index.
            val nextChapIndex = currentChapIndex + 1
            if (presenter.handleLinkClick(strs.str1, nextChapIndex)) return
            if (strs.str1 == "chapter_order") {
                // Buying the current chapter reuses loadChapter, which for special books checks or
                // silently charges the chapter after currentChapIndex.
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
                // Batch purchase reloads chapter 0 and clears the presenter's fee-requested flag
                // before logging the click.
                fragment.reloadChapter(0)
                fragment.browserPresenter.setFeeRequested(false)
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
                // The ad URL comes from the cached order for the next chapter. Without that order,
                // its ad info or a URL, the link is dropped silently.
                if (BookBrowserPresenter.readOrders != null && BookBrowserPresenter.readOrders.size > 0) {
                    val readOrder = BookBrowserPresenter.readOrders["" + fragment.getBookInfo()!!.getBookItem().mBookID + nextChapIndex]
                    if (readOrder?.mFeePreInfo?.mAdInfo != null && !readOrder.mFeePreInfo.mAdInfo.mUrl.isNullOrEmpty()) {
                        WebOpener.openUrl(readOrder.mFeePreInfo.mAdInfo.mUrl, "")
                    }
                }
                return
            }
            if (strs.str1 == "recharge_options_href") {
                if (BookBrowserPresenter.readOrders != null && BookBrowserPresenter.readOrders.size > 0) {
                    val readOrder = BookBrowserPresenter.readOrders["" + fragment.getBookInfo()!!.getBookItem().mBookID + nextChapIndex]
                    if (readOrder?.mFeePreInfo?.mRechargeInfo != null && !readOrder.mFeePreInfo.mRechargeInfo.mUrl.isNullOrEmpty()) {
                        // Opens the fee screen with request code 4096, which equals REQ_READ_BOOK,
                        // so onActivityResult handles its result.
                        val intent = Intent(fragment.getActivity(), ActivityFee::class.java)
                        intent.putExtra("start_from", 1)
                        intent.putExtra("feeUrl", readOrder.mFeePreInfo.mRechargeInfo.mUrl)
                        fragment.startActivityForResult(intent, 4096)
                        Util.overridePendingTransition(fragment.getActivity(), R.anim.slide_in_bottom_500, 0)
                    }
                }
                return
            }
            // Both video prefixes send the same reward request through AdProxy. They differ only
            // in the position: the fragment's chapter-end ad type here, a fixed
            // "VIDEO_CHAPTEREND_PAY" in the next branch. Nothing happens when no proxy is created.
            if (strs.str1.startsWith("chap_footer_video://")) {
                val callback = Callback { o, os -> onRewardVideoResult(fragment, this, o, os) }
                val adProxy = ProxyFactory.createProxy(AdProxy::class.java) as AdProxy?
                if (adProxy != null) {
                    val bundle = Bundle()
                    bundle.putInt("reward_video_action", 100)
                    bundle.putString("reward_video_position", fragment.getChapterEndAdType())
                    bundle.putString("reward_video_book_id", fragment.getBookIdString())
                    bundle.putString("reward_video_book_name", fragment.getBookName2())
                    bundle.putString("reward_video_chapter_index", currentChapIndex.toString())
                    bundle.putBoolean("reward_video_is_read_page", true)
                    adProxy.transact(bundle, callback)
                }
                return
            }
            if (strs.str1.startsWith("chap_footer_coin_video://")) {
                val adProxy = ProxyFactory.createProxy(AdProxy::class.java) as AdProxy?
                if (adProxy != null) {
                    val bundle = Bundle()
                    bundle.putInt("reward_video_action", 100)
                    bundle.putString("reward_video_position", "VIDEO_CHAPTEREND_PAY")
                    bundle.putString("reward_video_book_id", fragment.getBookIdString())
                    bundle.putString("reward_video_book_name", fragment.getBookName2())
                    bundle.putString("reward_video_chapter_index", currentChapIndex.toString())
                    bundle.putBoolean("reward_video_is_read_page", true)
                    adProxy.transact(bundle, Callback { o, os -> onRewardVideoResult(fragment, this, o, os) })
                }
                return
            }
            if (strs.str1.startsWith("close_coin_video://")) {
                // The confirmation result goes to onVideoAdClosed, which logs a close on the right
                // button and then reloads the chapter patch item in every case.
                APP.showDialog("确定关闭视频观看功能吗？", "关闭后将不在本地书阅读页出现视频观看功能，可在【我的-金币提现】页面重新开启", R.array.alert_btn_d,
                    { code, extra -> onVideoAdClosed(this, fragment, code, extra) }, null)
                return
            }
        }

        // Chapter ad clicks are logged with type "2" before the link handler opens the ad. The
        // position id has the form "<bookId>_pos_<chapterIndex>", for example "42_pos_7".
        if (strs.str1.startsWith("iReaderChapAdv://")) {
            val params = DeviceInfor.getBaseParams(fragment.getActivity())
            params["p1"] = Account.getInstance().getUid()
            params["user"] = Account.getInstance().getUserName()
            params["type"] = "2"
            params["adid"] = fragment.getLinkHandler()!!.chapPageAdId
            params["posid"] = "" + fragment.getBookInfo()!!.getBookItem().mBookID + "_pos_" + fragment.getBookInfo()!!.getCurChapterIndex()
            AdManager.getInstance().reportLog(fragment.getActivity(), 1, params)
            fragment.getLinkHandler()!!.handleChapAd(fragment.getActivity(), strs.str1)
        } else if (strs.str1.startsWith("iReaderGiftSend://1")
            || strs.str1.startsWith("iReaderGiftSend://2")
            || strs.str1.startsWith("iReaderGiftAudio://")
            || strs.str1.startsWith("iReaderGiftAudioTip://")) {
            fragment.getLinkHandler()!!.openGiftSend(fragment.getActivity(), strs.str1, fragment.getBookInfo()!!.getBookItem().mBookID, fragment.getBookInfo()!!.getBookItem().mName, fragment.getBookInfo()!!.getCurChapterIndex())
        } else if (strs.str1.startsWith("iReaderSerialBook://") || strs.str1.startsWith("iReaderSerialBookShelf://") || strs.str1.startsWith("iReaderSerialBookMore://")) {
            // The value returned by handleSerialBookLink is stored through setTtsRunning.
            fragment.setTtsRunning(fragment.getLinkHandler()!!.handleSerialBookLink(fragment.getActivity(), fragment.mDetail, strs.str1, fragment.getBookInfo()!!.getBookItem().mBookID, fragment.isDialogSuppressed()))
            if (fragment.getFooterAdManager() != null) fragment.getFooterAdManager()!!.setNeedRefresh(true)
        } else if (strs.str1.startsWith("iReaderDianZhan://")) {
            // Only text books take votes. The voted chapter is current + 1, or the current one
            // when str2 is "RENDER_PAGE_PREV". The patch item is then reloaded to show the result.
            if (fragment.getBookInfo() !is TextBook) return
            var chapterIndex = (fragment.getBookInfo() as TextBook).getCurChapterIndex() + 1
            if (!strs.str2.isNullOrEmpty() && strs.str2 == "RENDER_PAGE_PREV") {
                chapterIndex--
            }
            if (fragment.getBookInfo() is TextBook) {
                if (fragment.getFooterAdManager() != null) {
                    fragment.getFooterAdManager()!!.reportVoteResult(chapterIndex, true)
                }
            }
            fragment.getLayoutCore().reloadChapterPatchItem(false)
        } else if (strs.str1.startsWith("iReaderComment://")) {
            fragment.postDelayedRefresh()
        } else {
            // JSON parameters whose "project" is "UPlus" go to ProtocolHandler and skip the link
            // handler. All other strings are handed to handleLink.
            if (fragment.isJsonParamString(strs.str1)) {
                val jsonObject = fragment.parseJsonParam(strs.str1)
                if (jsonObject != null) {
                    val project = jsonObject.getString("project")
                    if (!project.isNullOrEmpty() && project == "UPlus") {
                        ProtocolHandler.handle(jsonObject.toString())
                        return
                    }
                }
            }
            fragment.getLinkHandler()!!.handleLink(fragment.getActivity(), fragment.getBookInfo(), strs.str1)
            // Ad-video links are logged with type "1" after the link handler has run.
            if (strs.str1.startsWith("iReaderAdVideo://")) {
                val params = DeviceInfor.getBaseParams(fragment.getActivity())
                params["p1"] = Account.getInstance().getUid()
                params["user"] = Account.getInstance().getUserName()
                params["type"] = "1"
                params["adid"] = fragment.getLinkHandler()!!.chapPageAdId
                params["posid"] = "" + fragment.getBookInfo()!!.getBookItem().mBookID + "_pos_" + fragment.getBookInfo()!!.getCurChapterIndex()
                AdManager.getInstance().reportLog(fragment.getActivity(), 1, params)
            }
        }
    }

    /**
     * 串行 EPUB 章节翻页。
     * 检查章节是否已存在，不存在则请求下载。
     */
    private fun turnSerializedChapter(fragment: BookBrowserFragment, bookId: Int, chapIndex: Int, chapterSilently: Boolean = false) {
        // The file checked is for chapIndex + 1. When it exists, an unopened book is readied, and
        // an opened one is told the chapter finished and has that page posted.
        val nextIndex = chapIndex + 1
        val path = PATH.getSerializedEpubChapPathName(bookId, nextIndex)
        if (FILE.isExist(path)) {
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
            // Remembers the chapter being charged so message 121 can show read progress for it.
            // onChapterDownloaded clears it and decides between opening and failing.
            chapCacheId = nextIndex
            ChapterDownloadDispatcher.getInstance().requestChapFeeSilently(bookId, nextIndex,
                { given0, given1, given2 -> onChapterDownloaded(this, bookId, chapIndex, fragment, given0, given1, given2) },
                chapterSilently)
            // The progress dialog is shown only for non-silent requests.
            if (!chapterSilently) {
                fragment.showProgressDialog(UiStrings.openingTip, AutoScrollCancelListener(fragment, this), null)
            }
        }
    }

    /**
     * Chapter waiting for a DRM or fee result. It is passed to startSerializedEpubOrder and
     * resumeDrmChapter, and reset to -1 wherever that flow ends.
     */
    @JvmField var chapterIndex = 0
    /**
     * For books that are not special, openChapterWithDrm gives up instead of requesting a token
     * while this is true.
     */
    @JvmField var drmDialogShown = false
    /**
     * Assigned the result of checkTimeStamp after a successful fetch. While it is true,
     * downloadDrmTimeStamp finishes with code 7 and sends 406 instead of fetching.
     */
    @JvmField var isDrmBlocked = false

    private fun setClipRect(left: Int, top: Int, right: Int, bottom: Int) {
        clipRect.left = left
        clipRect.top = top
        clipRect.right = right
        clipRect.bottom = bottom
    }

    /**
     * Refreshes the presenter's state, redraws the browser and marks it active. This runs before
     * TTS listening starts (90102) and after TTS ends (90104).
     */
    private fun refreshPresenter(presenter: BookBrowserPresenter) {
        presenter.refreshState()
        presenter.refreshBrowser(false, true)
        presenter.setActive(true)
    }

    /**
     * Handles message 90017. The forced screen-on flag is set and the pending screen-off runnable
     * removed before restScreenOn. TTS starts only for books that BookFileUtils reports as TTS
     * books.
     */
    private fun keepScreenOn(fragment: BookBrowserFragment) {
        fragment.activity!!.mForceScreenOn = true
        if (fragment.getHandler() != null) {
            fragment.getHandler().removeCallbacks(
                fragment.activity!!.mOffScreenRunnable)
        }
        fragment.activity!!.restScreenOn()
        val book = fragment.bookInfo!!
        if (BookFileUtils.isTtsBook(book.getBookItem().mFile)) {
            BookFileUtils.startTts()
        }
        fragment.bookPresenter.setActive(true)
        fragment.bookPresenter.refreshState()
    }

    /**
     * Called from onResume when pendingDrmResume is set. Special books past their end re-request
     * the DRM token for chapterIndex, and other books only save their read position through
     * message 410.
     */
    private fun resumeDrmChapter(fragment: BookBrowserFragment) {
        if (fragment.isSpecialBook()) {
            if (!fragment.isBookEnd()) {
                fragment.onBookReady()
            } else {
                BehaviorLogger.getInstance().flush()
                BehaviorLogger.getInstance().log(
                    "chapFee,resumeDrm,bookId=" + fragment.getBookNumber() + ",chapter=" + chapterIndex)
                openChapterWithDrm(fragment, fragment.getBookNumber(), chapterIndex, true)
            }
        } else {
            fragment.getHandler().sendEmptyMessage(410)
        }
    }

    /**
     * Handles message 90018. The reported "val" is shown as 101 minus the speed, the same scale
     * adjustAutoScrollSpeed shows, so speed 100 reports 1. The navigation bar is closed 300 ms
     * later, after the screen-on state changes.
     */
    private fun quitAutoRead(fragment: BookBrowserFragment) {
        fragment.bookPresenter.onAutoScrollEnd()
        fragment.getLayoutCore().mIsAutoScrolling = false
        fragment.activity!!.mForceScreenOn = false
        fragment.activity!!.restScreenOn()
        APP.showToast(R.string.quit_auto_read_toast)
        fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_SECOND)
        fragment.activity!!.offScreenOn()
        try {
            val map = ArrayMap<String, String>()
            map["tg"] = "0"
            map["val"] = (101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed).toString()
            BEvent.event("bkmu08", map)
        } catch (ex: Exception) { }
        fragment.getHandler().postDelayed({
            SystemBarUtil.closeNavigationBar(fragment.getActivity())
        }, 300L)
        val book = fragment.bookInfo!!
        if (BookFileUtils.isBookPlaying(book.getBookItem().mFile)) {
            BookFileUtils.stopTts()
        }
    }

    /**
     * Runs on each navigation (90037). For every paragraph of the page that has ideas in the
     * current catalog chapter + 1, one read-content event is reported. A missing idea manager
     * skips a paragraph instead of failing.
     */
    private fun showParagraphIdeas(fragment: BookBrowserFragment, book: Book) {
        try {
            if (fragment.getLayoutCore().isPatchPageCur() ||
                endIndex == fragment.getLayoutCore().getChapSubPageIndexCur()) {
                return
            }
            endIndex = fragment.getLayoutCore().getChapSubPageIndexCur()
            for (paraId in book.getParagraphIds()) {
                val ideaManager = fragment.bookPresenter.getIdeaManager() ?: continue
                if (ideaManager.countIdeas(
                        fragment.getLayoutCore().getCatalogChapterIndex(
                            book.getCurChapterIndex()) + 1, paraId, null) > 0) {
                    ReadingTracker.reportReadContent("正文想法", fragment.getBookFilePath(),
                        arrayListOf(Contents("正文想法", null, null, "button")),
                        ParagraphIdSetter(paraId))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun openChapter(fragment: BookBrowserFragment, bookId: Int, chapterId: Int) {
        openChapterWithDrm(fragment, bookId, chapterId, true)
    }

    /**
     * Resumes a serialized-EPUB order only for special books with an order pending in the
     * dispatcher. The pending order is cleared before the retry, so a second call cannot retry it
     * twice.
     */
    private fun startSerializedEpubOrder(
        fragment: BookBrowserFragment,
        isFirstChapter: Boolean,
        chapterId: Int
    ) {
        if (!fragment.isSpecialBook()) {
            return
        }
        if (!ChapterDownloadDispatcher.getInstance().isOrderPending()) {
            return
        }
        isFeeCurrent = true
        ChapterDownloadDispatcher.getInstance().clearPendingOrder()
        APP.showProgressDialog(UiStrings.openingTip,
            ChapterDownloadDispatcher.ProgressCancelListener())
        ChapterDownloadDispatcher.getInstance().retryPendingOrder { result, success, token ->
            APP.hideProgressDialog()
            // On success, an unopened book is readied. An opened book on its first chapter
            // re-requests the DRM token for chapterId, and any other opened book is told the
            // chapter finished and posts a -1 page update.
            if (success) {
                if (!fragment.isBookEnd()) {
                    fragment.onBookReady()
                } else if (isFirstChapter &&
                    fragment.getBookInfo() != null &&
                    fragment.getBookInfo()!!.getBookItem() != null) {
                    BehaviorLogger.getInstance().flush()
                    BehaviorLogger.getInstance().log(
                        "chapFee,tryStartSerializedEpubOrderTask,bookId=" +
                            fragment.getBookInfo()!!.getBookItem().mBookID + ",chapter=" + chapterId)
                    openChapterWithDrm(fragment,
                        fragment.getBookInfo()!!.getBookItem().mBookID, chapterId, true)
                } else {
                    setSearchKeyword("tryStartSerializedEpubOrderTask")
                    fragment.notifyChapterFinish()
                    fragment.postPageUpdate(-1)
                }
            } else {
                fragment.getLayoutCore().onStopAutoScroll()
                fragment.getLayoutCore().notifyDownLoadChapFinish(false)
            }
        }
    }

    /**
     * Handles message 90016 for books that are not special. A book id of 0 leaves the stored id
     * unchanged. The chapter list is fetched on TaskRunner, and skipped if the book is gone or the
     * fragment is finishing by then.
     */
    private fun loadChapterList(fragment: BookBrowserFragment, bookId: Int) {
        if (bookId != 0) {
            fragment.getBookInfo()!!.getBookItem().mBookID = bookId
        }
        TaskRunner.execute {
            if (fragment.getBookInfo() != null && !fragment.isFinishing()) {
                fragment.getBookInfo()!!.getChapterList(false)
            }
        }
    }

    /**
     * Requests a DRM token for one chapter through ChapterTaskQueue, with DrmTokenObserver
     * receiving the result. The network check and the repeat check below both end in message 405,
     * which hides the dialog and finishes the reader unless a special book is past its end.
     */
    private fun openChapterWithDrm(
        fragment: BookBrowserFragment,
        bookId: Int,
        chapterId: Int,
        needCancelProgress: Boolean
    ) {
        // After the book end the user is already reading, so a progress dialog covers the token
        // request. Before that, the opening dialog is left in place.
        if (fragment.isBookEnd()) {
            fragment.setNeedRefresh(false)
            fragment.showProgressDialog(
                fragment.getResources().getString(R.string.opening_tip),
                DialogCancelRefresher(fragment), null)
        }
        fragment.bookInfo!!.getBookItem().mBookID = bookId
        // With no network at all, the request ends with finish code 6 and the coin view is turned
        // off.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            fragment.hideProgressDialog()
            fragment.finishWithCode(6)
            val msg = Message()
            msg.what = 405
            msg.arg1 = chapterId
            fragment.getHandler().sendMessage(msg)
            if (fragment.getPresenter() != null) {
                fragment.getPresenter().updateCoinViewState(false)
            }
            return
        }

        // A repeated request for the same chapter is given up instead of asking for a new token
        val shouldFail = if (fragment.isSpecialBook()) {
            lastOpenedChapter == chapterId
        } else {
            drmDialogShown
        }

        if (shouldFail) {
            fragment.hideProgressDialog()
            fragment.finishWithCode(8)
            val msg = Message()
            msg.what = 405
            msg.arg1 = chapterId
            fragment.getHandler().sendMessage(msg)
            // The failure is reported when BookFileChecker accepts the path. Special books use the
            // core's last error and add the chapter id, the open error and the page title label.
            // Other books use only the open error.
            if (BookFileChecker.check(fragment.getBookPathOverride())) {
                val dataMap = ArrayMap<String, String>()
                dataMap["book_id"] = bookId.toString()
                dataMap["bookPath"] = fragment.getBookPathOverride()
                val error = if (fragment.isSpecialBook()) {
                    val lastError = fragment.getLayoutCore().getLastError()
                    dataMap["serialized_epub_mark"] = "1"
                    dataMap["chapter_id"] = chapterId.toString()
                    lastError
                } else {
                    fragment.getLayoutCore().getOpenError()
                }
                if (error != null) {
                    dataMap["scene_reason_code"] = error.code.toString()
                    var errorMsg = error.toString()
                    if (fragment.isSpecialBook()) {
                        errorMsg = ("getLastError=" + errorMsg + " ; " +
                            "getOpenError=" + (if (fragment.getLayoutCore().getOpenError() == null) "" else fragment.getLayoutCore().getOpenError().toString())
                            + " ; " + getPageTitle())
                    }
                    dataMap["error_msg"] = errorMsg
                }
                dataMap["scene_reason"] = "3"
                // Failures after the book end go to the behavior log, and failures while opening
                // go to the open-book event report.
                dataMap["isOpenBook"] = if (fragment.isBookEnd()) "0" else "1"
                if (fragment.isBookEnd()) {
                    BehaviorLogger.getInstance().logMap(dataMap)
                } else {
                    EventReporter.report(OpenBookEvent.OPEN_BOOK, dataMap)
                }
            }
            return
        }

        BehaviorLogger.getInstance().log(
            "chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapterId)
        val record = DrmTokenTask(bookId, chapterId, needCancelProgress)
        ChapterTaskQueue.getInstance().execute(record,
            DrmTokenObserver(fragment, this, chapterId, bookId))
    }

    private fun notifyPageChanged(fragment: BookBrowserFragment, position: Int) {
        if (fragment.getDivideCallback() != null) {
            fragment.getDivideCallback()!!.onChange(position)
        }
    }

    /**
     * Handles message 90035. Fonts the core cannot render are passed to TypefaceManager and to the
     * fragment's lost-font check, and the divide callback is then told the layout ended.
     */
    private fun onLayoutFinished(fragment: BookBrowserFragment) {
        fragment.getLayoutCore().onRefreshInfobar()
        if (fragment.getBookInfo()!!.hasLostFonts()) {
            val fonts = fragment.getLayoutCore().getUnSupportFonts()
            TypefaceManager.getInstance().fixZYFontName(fonts)
            fonts?.forEach { font ->
                LOG.E("LOG", "unsp font:$font")
            }
            fragment.checkLostFonts(fonts)
        }
        if (fragment.getDivideCallback() != null) {
            fragment.getDivideCallback()!!.onEnd()
        }
    }

    /**
     * Rebuilds the layout core's catalog from the book's chapter list for message 141. It returns
     * false without touching the core when layout is not ready or the list is null or empty. Only
     * EBK3 chapter items are added.
     */
    private fun buildCatalog(fragment: BookBrowserFragment): Boolean {
        if (!fragment.isLayoutReady) {
            return false
        }
        val catalog = fragment.getBookInfo()!!.getChapterList(false)
        if (catalog == null || catalog.size <= 0) {
            return false
        }
        fragment.getLayoutCore().clearCatalogList()
        fragment.getLayoutCore().addCatalogStart(
            fragment.getBookInfo()!!.getBookId(),
            fragment.getBookInfo()!!.getBookName())
        for (item in catalog) {
            if (item is EBK3ChapterItem) {
                fragment.getLayoutCore().addCatalogItem(
                    item.mName, item.mWordCount, item.getChapIndex(),
                    item.getEditVersion(), item.isDeleted())
            }
        }
        fragment.getLayoutCore().addCatalogOver()
        return true
    }

    private fun notifyPageStart(fragment: BookBrowserFragment) {
        if (fragment.getDivideCallback() != null) {
            fragment.getDivideCallback()!!.onStart()
        }
    }

    /**
     * Handles message 90010. Special books go through turnSerializedChapter. Other books append a
     * chapter file already on disk, fail at once with no network, or start a download whose
     * progress dialog stays open until 111 or 112 arrives.
     */
    private fun downloadChapter(fragment: BookBrowserFragment, bookId: Int, chapterId: Int) {
        if (fragment.isSpecialBook()) {
            turnSerializedChapter(fragment, bookId, chapterId)
            return
        }
        val chapPath = PATH.getChapPathName(bookId, chapterId)
        if (FILE.isExist(chapPath)) {
            val error = ZLError()
            val hasChapter = fragment.getLayoutCore().appendChap(chapPath,
                fragment.getBookInfo()!!.getBookItem().mType, error)
            fragment.getLayoutCore().notifyDownLoadChapFinish(hasChapter)
            if (BookFileChecker.check(fragment.getBookPathOverride()) &&
                !hasChapter && error.code != 205) {
                val dataMap = ArrayMap<String, String>()
                dataMap["book_id"] = bookId.toString()
                dataMap["bookPath"] = fragment.getBookPathOverride()
                // Report the ".error" copy of the chapter file when one exists
                val chapPathReport = if (FILE.isExist(chapPath + ".error"))
                    chapPath + ".error" else chapPath
                dataMap["chapPath"] = chapPathReport
                dataMap["scene_reason_code"] = error.code.toString()
                dataMap["error_msg"] = "on onJNIEventDownChapByScroll::$error"
                dataMap["scene_reason"] = "4"
                EventReporter.report(OpenBookEvent.OPEN_BOOK, dataMap)
            }
            return
        }
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.chapter_accept_fail)
            fragment.getLayoutCore().onStopAutoScroll()
            fragment.getLayoutCore().notifyDownLoadChapFinish(false)
            return
        }
        // Recorded so messages 111 and 112 can match the finished or failed path to this chapter.
        chapIndex = chapterId
        ReadStateManager.getInstance().setDownloadState(bookId, 1)
        ReadStateManager.getInstance().setChapPath(chapPath)
        val params = ReadStateManager.getInstance().buildDownloadString(
            bookId, chapterId, 0)
        fragment.showProgressDialog(
            APP.getString(R.string.tip_book_chap_loading),
            AutoScrollCancelListener(fragment, this), params)
    }
    /** 正在等待下载的章节ID */
    private var pendingChapId: Int = 0
    var progress: Int = 0
    lateinit var curtView: BookBrowserView
    /**
     * Set when a fee flow for this book is detected (onHide2, 607, onResume,
     * startSerializedEpubOrder) and cleared in onShow2.
     */
    var isFeeCurrent: Boolean = false

    override fun onShow2() {
        isFeeCurrent = false
    }

    /**
     * When FeeManager's current fee key is this book's id string, the key is consumed by setting
     * it to "" and isFeeCurrent is set. The fragment then records the chapter after the current
     * one, starts the reading tracker at the page index and reapplies setPageMode.
     */
    override fun onHide2() {
        val fragment = fragment
        if (fragment.getBookIdString() == FeeManager.getInstance().getCurrFeeKey()) {
            LOG.I("qq22ssxx_mIsCurrFee", "555")
            isFeeCurrent = true
            FeeManager.getInstance().setCurrFeeKey("")
        }
        val lastXBook = fragment.getBookInfo()!!
        fragment.lastChapterIndex = lastXBook.getCurChapterIndex() + 1
        fragment.lastChapterIndex = fragment.getBookInfo()!!.getCurChapterIndex() + 1
        ReadingTracker.startReading(fragment.getPageIndex())
        setPageMode(this.fragment.getBookInfo()!!.getCurChapterIndex())
    }

    /** 退出阅读器并关闭页面 */
    fun exitReader(pageMode: Boolean) {
        // The finish code is 4 for message 90005 and 1 for 90003.
        fragment.finishWithCode(if (pageMode) 4 else 1)
        fragment.finish()
    }

    /** 刷新当前Activity中的TXT文本 */
    fun refreshTxt() {
        fragment.activity?.refreshText()
    }

    /**
     * Despite its name, this rebuilds the special-book catalog, with per-chapter file, word and
     * size data, and returns true only when it did. Non-special books, a layout that is not ready,
     * and a missing or empty chapter list give false.
     */
    override fun canScrollPage(): Boolean {
        val fragment = fragment
        if (!fragment.isLayoutReady) {
            return false
        }
        if (fragment.isSpecialBook) {
            val book = fragment.getBookInfo()!!
            val catalogList = book.getChapterList(false) ?: return false
            val size = catalogList.size
            if (size <= 0) {
                return false
            }
            fragment.getLayoutCore().clearCatalogList()
            val core = fragment.getLayoutCore()
            val indexBook = fragment.getBookInfo()!!
            val positionBook = fragment.getBookInfo()!!
            // The catalog start takes the current chapter index and position, unlike buildCatalog,
            // which passes the book id and name.
            core.addCatalogStart(indexBook.getCurChapterIndex(), positionBook.getPosition())
            for (item in catalogList) {
                if (item is SerialEpubChapterItem) {
                    fragment.getLayoutCore().addCatalogItem(
                        item.mName,
                        item.mWordCount,
                        item.getChapIndex(),
                        item.getEditVersion(),
                        item.isDeleted
                    )
                    if (item.mChapFiles == null) {
                        item.mChapFiles = ""
                    }
                    // The semicolon lists become arrays. "a;b" gives ["a", "b"], and an empty
                    // mChapFiles gives a single empty string. Empty word and size lists are passed
                    // as null.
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
            fragment.isLoading = true
            return true
        }
        return false
    }

    /**
     * Returns the chapter-list panel's pack callback, or null without a panel, for use as the
     * observer in chapter-pack requests.
     */
    fun BookBrowserFragment.getReadInfo(): TaskObserver? {
        return if (getPresenter().getAnnotationPanel() != null)
            getPresenter().getAnnotationPanel()!!.getPackCallback() else null
    }

    /** 调整自动翻页速度 */
    private fun adjustAutoScrollSpeed(fragment: BookBrowserFragment, speed: Int) {
        var newSpeed = ConfigMgr.getInstance()!!.getReadConfig()!!.mAutoScrollSpeed + speed
        if (newSpeed > 100) newSpeed = 100
        if (newSpeed < 1) newSpeed = 1
        fragment.getPresenter().getConfigChanger()!!.autoScrollSpeedTo(newSpeed)
        fragment.getLayoutCore().setConfigScrollSpeed(newSpeed)
        ToastPopup.show(APP.getString(R.string.tip_scroll_speed) + (101 - newSpeed))
    }

    /**
     * Special books go through turnSerializedChapter with autoOpen used as its silent flag. For
     * other books a chapter file already on disk is appended at once. Otherwise the chapter is
     * queued with ReadStateManager and a loading dialog waits for 111 or 112.
     */
    private fun loadChapter(fragment: BookBrowserFragment, bookId: Int, chapIndex: Int, autoOpen: Boolean) {
        if (fragment.isSpecialBook) {
            turnSerializedChapter(fragment, bookId, chapIndex, autoOpen)
            return
        }
        val chapPathName = PATH.getChapPathName(bookId, chapIndex)
        if (FILE.isExist(chapPathName)) {
            val error = ZLError()
            val success = fragment.getLayoutCore().appendChap(chapPathName, fragment.getBookInfo()!!.getBookItem()!!.mType, error)
            fragment.getLayoutCore().notifyDownLoadChapFinish(success)
            // Failed appends are reported unless BookFileChecker rejects the book path or the
            // error code is 205.
            if (BookFileChecker.check(fragment.getBookPath()) && !success && error.code != 205) {
                val hashMap = ArrayMap<String, String>()
                hashMap["book_id"] = bookId.toString()
                hashMap["bookPath"] = fragment.getBookPath()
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
            // Both fields are set so the download-finish message can match the chapter.
            pendingChapId = chapIndex
            this.chapIndex = chapIndex
            ReadStateManager.getInstance().setPendingPath(chapPathName)
            ReadStateManager.getInstance().setPendingChapter(bookId, chapIndex, 0)
            fragment.showProgressDialog(
                APP.getString(R.string.tip_book_chap_loading),
                DialogCancelNotifier(fragment),
                chapPathName
            )
        }
    }

    /** 下载DRM时间戳 */
    private fun downloadDrmTimeStamp(fragment: BookBrowserFragment) {
        LOG.E("LOG", "down DRM TimeStamp")
        val netType = DeviceInfor.getNetTypeImmediately(APP.getAppContext())
        if (netType == -1) {
            checkTimeStamp(fragment, null, "NET_TYPE_INVALID=true")
            return
        }
        if (this.isDrmBlocked) {
            fragment.finishWithCode(7)
            fragment.getHandler().sendEmptyMessage(406)
            return
        }
        val drmHelper = DRMHelper()
        drmHelper.setCallback(object : DrmTimeStampCallback {
            // Both callbacks hop to the main thread before touching the fragment. An error with an
            // empty string does nothing, so no 406 or 410 is sent for it.
            override fun onSuccess(str: String) {
                IreaderApplication.getInstance().runOnMainThread {
                    isDrmBlocked = checkTimeStamp(fragment, str, "onComplete")
                }
            }

            override fun onError(str: String) {
                IreaderApplication.getInstance().runOnMainThread {
                    if (!TextUtils.isEmpty(str)) {
                        // Long error texts are cut to their first 500 characters for the report.
                        checkTimeStamp(fragment, null, "onError=" + if (str.length > 500) str.substring(0, 500) else str)
                    }
                }
            }
        })
        drmHelper.start()
    }

    /** 处理章节广告消息：尾页广告或上报广告曝光 */
    private fun handleAdMessage(fragment: BookBrowserFragment, mJNIMessageStrs: JNIMessageStrs) {
        fragment.setCurrentChapterId(mJNIMessageStrs.str1)
        if (TextUtils.isEmpty(mJNIMessageStrs.str1)) {
            return
        }
        if (mJNIMessageStrs.str1!!.startsWith("insertTailPageAD:")) {
            // Everything after the prefix is the ad id. "insertTailPageAD:abc" gives "abc".
            val chapAdId = mJNIMessageStrs.str1!!.substring("insertTailPageAD:".length)
            if (fragment.getReadLinkHandler() != null) {
                fragment.getReadLinkHandler()!!.setChapPageAdId(chapAdId)
            }
            fragment.reportChapAdShowEvent(chapAdId)
            return
        }
        val map = DeviceInfor.getBaseParams(fragment.getActivity())
        map["p1"] = Account.getInstance().getUid()
        map["user"] = Account.getInstance().getUserName()
        map["type"] = "1"
        map["adid"] = mJNIMessageStrs.str1!!
        val book = fragment.getBookInfo()!!
        map["posid"] = book.getBookItem()!!.mBookID.toString() + "_pos_" + fragment.getBookInfo()!!.getCurChapterIndex()
        AdManager.getInstance().reportLog(fragment.getActivity(), 0, map)
    }

    /**
     * Returns true when the engine accepted a time. A server stamp is tried first with setMemTime.
     * If it is missing or rejected, the phone time in seconds is tried with setPhoneCurtTime, and
     * only a 0 result counts as success.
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
        // Error text collects both attempts. A rejected stamp that returns 3 followed by a phone
        // result of 2 gives "setMemTime=3,timeStamp=… ; setPhoneCurtTime=2,curTime=…". The saved
        // service time and the reason are added to the report.
        if (result != 0) {
            val currentTimeMillis = System.currentTimeMillis() / 1000
            result = core.setPhoneCurtTime(currentTimeMillis)
            if (result != 0) {
                errorMessage = "$errorMessage ; setPhoneCurtTime=$result,curTime=$currentTimeMillis"
            }
        }
        // On success, an unopened special book is readied, and other books save their read
        // position through message 410. Failure finishes with code 7 and sends 406.
        if (result == 0) {
            if (fragment.isSpecialBook) {
                if (!fragment.isBookEnd) {
                    fragment.onBookReady()
                }
            } else {
                fragment.getHandler().sendEmptyMessage(410)
            }
        } else {
            fragment.finishWithCode(7)
            fragment.getHandler().sendEmptyMessage(406)
            val str4 = "$errorMessage ; SPtime=" +
                SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; $reason"
            val hashMap = ArrayMap<String, String>()
            hashMap["book_id"] = fragment.getBookIdString()
            hashMap["bookPath"] = fragment.getBookPath()
            hashMap["error_msg"] = str4
            hashMap["scene_reason"] = "8"
            hashMap["isOpenBook"] = if (fragment.isBookEnd) "0" else "1"
            if (fragment.isBookEnd) {
                BehaviorLogger.getInstance().report(hashMap)
            } else {
                EventReporter.report(OpenBookEvent.OPEN_BOOK, hashMap)
            }
        }
        return result == 0
    }

    /**
     * Handles message 90006. It refuses while layout or page is not ready or auto-scroll runs.
     * More than 1000 ms after the fragment's start time, a toast asks for a second swipe and the
     * touch time is recorded, and within 1000 ms the reader exits through onBackPress.
     */
    private fun exitOnBackPress(fragment: BookBrowserFragment) {
        if (!fragment.isLayoutReady || !fragment.getBrowserPresenter().isPageReady() || fragment.getLayoutCore().mIsAutoScrolling) {
            APP.showToast(R.string.tip_already_first_page)
            return
        }
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - fragment.getStartTime() > 1000) {
            fragment.toast = ToastUtil.showToast("再次滑动退出阅读器")
            fragment.setLastTouchTime(currentTimeMillis)
        } else {
            fragment.onBackPress()
        }
    }

    /**
     * Runs from message 90037 after every page move. It updates free-chapter stats and the
     * navigation callback, releases a text book's text source, and on a chapter change ends the
     * old chapter in the tracker and shows ideas for the new one.
     */
    private fun onNavigationSuccess(fragment: BookBrowserFragment, reachEnd: Boolean) {
        LOG.D("READING_onJNIEventNavigationSuccess", "reachEnd: $reachEnd")
        if (fragment.getBookInfo() != null) {
            ChapterStatTracker.getInstance().chapterFree = fragment.getBookInfo()!!.isFreeChapter()
        }
        if (fragment.getNavigationCallback() != null) {
            fragment.getNavigationCallback()!!.onNavigationSuccess()
        }
        fragment.getBrowserPresenter().onPageFlip()
        val bookInfo = fragment.getBookInfo()
        if (bookInfo is Book_TEXT && bookInfo.getTextSource() != null) {
            bookInfo.getTextSource()!!.release()
        }
        // The fragment's stored chapter is one-based against the core's current chapter index, so
        // this branch runs only when the page crossed into another chapter.
        if (fragment.getLastChapterIndex2() != fragment.getLayoutCore().chapIndexCur + 1) {
            fragment.lastChapterIndex = fragment.getBookInfo()!!.getCurChapterIndex() + 1
            ReadingTracker.endChapter(fragment.getBookInfo()!!.getBookItem()!!.mBookID, fragment.getLastChapterIndex())
            fragment.lastChapterIndex = fragment.getBookInfo()!!.getCurChapterIndex() + 1
            fragment.pageIndex = fragment.getLayoutCore().getChapIndexCur() + 1
            val readIdea = fragment.getBrowserPresenter().getIdeaManager()
            if (readIdea != null) {
                readIdea.showIdeas(fragment.getLastChapterIndex2(), fragment.getBrowserPresenter().getIdeaState())
            }
            if (fragment.readWidget != null) {
                fragment.readWidget!!.refresh(fragment.getCurrentPosition())
            }
        }
        setScreenOrientation(fragment.getBookInfo()!!.getCurChapterIndex())
        fragment.getReadDuration()!!.appendChapter(fragment.chapterNumber.toString())
        // Showing the HTML fee page logs an exposure of the chapter insert page.
        if (fragment.getLayoutCore().isHtmlFeePageCur) {
            val hashMap = ArrayMap<String, String>()
            hashMap["page_type"] = "reading"
            hashMap["page_name"] = fragment.getBookInfo()!!.getBookItem()!!.mName.toString()
            hashMap["page_key"] = fragment.getBookInfo()!!.getBookItem()!!.mBookID.toString()
            hashMap["cli_res_type"] = "show"
            hashMap["block_type"] = "inset_page"
            hashMap["block_name"] = "章节插页"
            BEvent.showEvent(hashMap, true, null)
        }
        fragment.getBrowserPresenter().onPageTurn(
            fragment.getBookInfo()!!.getChapterId(fragment.getLayoutCore().getChapIndexCur()),
            0,
            !fragment.getLayoutCore().hasNextChap(),
            fragment.getLayoutCore().getPageMinPercentInChapter(),
            fragment.getLayoutCore().getPageMaxPercentInChapter()
        )
        if (fragment.getPresenter() != null) {
            fragment.getPresenter().notifyCoinView(6, null)
        }
        fragment.onReadAreaTapped()
        // In free mode, a local book read offline whose file name RewardChecker allows gets the
        // reward-video network dialog.
        if (PluginRely.isCurrentFreeMode() && fragment.isLocalBook && !DeviceInfor.isNetworkAvailable(fragment.getActivity()) && RewardChecker.isAllowed(FILE.getName(fragment.getBookFilePath()))) {
            AdUtil.showLocalBookRewardVideoWithNetDialog()
        }
    }

    /** The page's bookmark marks follow the book's bookmarks (one was added or removed). */
    private fun showBookmarks(fragment: BookBrowserFragment) {
        val lighter = fragment.browserPresenter.highLighter
        if (lighter != null && fragment.bookInfo != null) {
            lighter.setBookMarks(fragment.bookInfo!!.bookMarks)
            fragment.bookView?.invalidate()
        }
    }

    /**
     * Passes false as autoOpen, so for special books turnSerializedChapter shows its progress
     * dialog.
     */
    private fun loadChapterSilently(fragment: BookBrowserFragment, bookId: Int, chapIndex: Int) {
        loadChapter(fragment, bookId, chapIndex, false)
    }

    /**
     * The autoOpen flag is ignored and false is always passed to loadChapter.
     */
    override fun onPageScroll(bookId: Int, chapId: Int, autoOpen: Boolean) {
        loadChapter(fragment, bookId, chapId, false)
    }

    override fun attachListener(view: ReaderCallback) {
        curtView = view as BookBrowserView
    }

    /**
     * Handles message 90065. Only a non-empty ad id is logged, with type "2" and the
     * "<bookId>_pos_<chapterIndex>" position.
     */
    private fun handleBannerAd(mJNIMessageStrs: JNIMessageStrs) {
        val curChapterAdId: String = mJNIMessageStrs.str1
        if (!TextUtils.isEmpty(curChapterAdId)) {
            val map = DeviceInfor.getBaseParams(fragment.getActivity())
            map["p1"] = Account.getInstance().getUid()
            map["user"] = Account.getInstance().getUserName()
            map["type"] = "2"
            map["adid"] = curChapterAdId
            map["posid"] = "${fragment.getBookInfo()!!.bookItem!!.mBookID}_pos_${fragment.getBookInfo()!!.curChapterIndex}"
            AdManager.getInstance().reportLog(fragment.getActivity(), 0, map)
        }
    }

    /**
     * Codes the first switch does not claim, plus 615/625 and unclaimed 99999, reach the fallback
     * switch below. The method returns false for all of those, so the caller's default handling
     * still runs for them.
     */
    override fun handleMessage(msg: Message): Boolean {
        var handled = true
        when (msg.what) {
            -119 -> {
                APP.hideProgressDialog()
                APP.showToast(fragment.resources.getString(R.string.chapter_page_load_error))
                // Only while waiting for login does the error end the flow: the state is cleared
                // and the reader finishes unless a special book is past its end. The early return
                // keeps the true result.
                if (awaitingLogin) {
                    awaitingLogin = false
                    chapterIndex = -1
                    if (!fragment.isSpecialBook || !fragment.isBookEnd) {
                        fragment.finish()
                    }
                    return true
                }
            }

            -114 -> {
                // obj carries the book's completion status as an Int, and 1 marks the catalog as
                // completed.
                val bookBean = fragment.bookInfo!!.getBookInfo()
                bookBean.mBookOverStatus = msg.obj as Int
                fragment.layoutCore.setCatalogStatus(msg.obj as Int == 1)
            }

            111 -> onChapDownloadFinish(fragment, msg)

            112 -> {
                // A failure for the awaited chapter shows the error and clears chapIndex. A
                // failure for any other chapter only sends 118. Either way the core is told the
                // download failed.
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
                    val chapterPath = fragment.bookFilePath + "/c-" + chapCacheId + ".zycp"
                    if (download != null && !TextUtils.isEmpty(download.savePath)) {
                        val downloadZyc = download.savePath
                        if (downloadZyc.equals(chapterPath, false) && download.totalSize > 150000) {
                            if (download.status == 1 || download.status == 4) {
                                // progress is a whole percentage with totalSize divided by 100
                                // first. totalSize 200000 and completedSize 50000 give a divisor
                                // of 2000 and show 25%. The 150000 minimum keeps the divisor at
                                // least 1500, so it is never zero.
                                val progress = download.completedSize / (download.totalSize / 100)
                                APP.showProgressDialog("正在读取图书 " + progress + "% ", null)
                            }
                        }
                    }
                }

                // The chapter file is opened with the saved path, or with null when the message
                // had no download info.
                val zycPath = if (download == null) null else download.savePath
                fragment.browserPresenter.openChapterFile(zycPath)
            }

            122 -> fragment.browserPresenter.recreate()

            123 -> APP.showToast(FILE.getNameNoPostfix(msg.obj as String) + fragment.resources.getString(R.string.download_complete))

            124 -> fragment.browserPresenter.openChapterFile(msg.obj as String?)

            141 -> {
                // The Boolean in obj marks the catalog as updated only when it is true, and only
                // after buildCatalog succeeded.
                if (buildCatalog(fragment)) {
                    val updated = msg.obj
                    if (updated is Boolean) {
                        if (updated) {
                            fragment.layoutCore.setCatalogUpdated()
                        }
                    }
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
                    lighter!!.setBookMarks(fragment.bookInfo?.bookMarks)
                }
            }

            361 -> ReadStateManager.getInstance().downloadChapter(msg.arg1, msg.arg2, 1)

            362 -> {
                // Without network this returns before changing any state. Otherwise the chapter's
                // download is given priority, any old task for its path is removed and a fresh
                // download started, and chapIndex lets 111 or 112 close the dialog.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail)
                    return true
                }

                val bookDownId = fragment.bookInfo!!.getBookInfo().mBookID
                val chapId = msg.obj as Int
                PATH.getChapPathName(bookDownId, chapId)
                chapIndex = chapId
                ReadStateManager.getInstance().setPriority(bookDownId, 1)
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

            // The chapter patch item is reloaded only when the core reports ad type -1 for the
            // current page.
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
                // Any queued reminder is removed before rescheduling, so only one stays pending.
                // mRestMindTime is in minutes: 30 schedules 1,800,000 ms, and 0 or less stops the
                // reminders.
                fragment.handler.removeMessages(451)
                val remidTime = ConfigMgr.getInstance().readConfig.mRestMindTime
                if (remidTime > 0L) {
                    fragment.handler.sendEmptyMessageDelayed(451, remidTime * 60 * 1000L)
                }
            }

            600 -> {
                CommonWindowManager.getInstance().setLinkListener(fragment.linkClickListener)
                if (!fragment.isPaused) {
                    // bookView.isEnabled acts as a one-shot gate: it is switched off after
                    // launching, so a repeated 600 cannot open a second fee screen. When stopped
                    // or gated, the pending order's type is reset instead.
                    if (fragment.bookView!!.isEnabled) {
                        val intent = Intent(fragment.activity, ActivityFee::class.java)
                        intent.putExtra("start_from", 1)
                        fragment.startActivityForResult(intent, 4096)
                        fragment.bookView!!.isEnabled = false
                        fragment.browserPresenter.setFeeRequested(false)
                        Util.overridePendingTransition(fragment.activity, R.anim.slide_in_bottom_500, 0)
                    } else {
                        DownloadOrder.getInstance().resetType()
                    }
                } else {
                    DownloadOrder.getInstance().resetType()
                }
                APP.hideProgressDialog()
            }

            607 -> {
                val msgStatus = msg.obj

                // An Int payload sets the flag only for this book's number. Any other payload sets
                // it unconditionally.
                if (msgStatus is Int) {
                    if (msgStatus == fragment.bookNumber) {
                        isFeeCurrent = true
                    }
                } else {
                    isFeeCurrent = true
                }
            }

            614, 624 -> {
                // needFeeReload is a one-shot flag: it is cleared first, the fee screen is opened
                // with the cached URL if one exists, and the position is marked for restoring in
                // onResume.
                if (BookBrowserPresenter.needFeeReload) {
                    BookBrowserPresenter.needFeeReload = false
                    if (!StringUtil.isNullOrEmpty(fragment.browserPresenter.cachedGoUrl)) {
                        val feeUrl = fragment.browserPresenter.cachedGoUrl
                        val intent = Intent(fragment.activity, ActivityFee::class.java)
                        intent.putExtra("feeUrl", feeUrl)
                        intent.putExtra("start_from", 1)
                        fragment.startActivityForResult(intent, 4096)
                        Util.overridePendingTransition(fragment.activity, R.anim.slide_in_bottom_500, 0)
                    }
                    BookBrowserPresenter.needRestorePosition = true
                }
            }

            615, 625 -> {
                // Clears the reload flag but leaves handled false, so the caller also sees these
                // codes as unhandled.
                BookBrowserPresenter.needFeeReload = false
                handled = false
            }

            627 -> {
                // Opens the re-fee screen with the cached URL. It needs a URL and network, and
                // uses the same one-shot bookView.isEnabled gate as message 600.
                if (TextUtils.isEmpty(fragment.browserPresenter.cachedGoUrl)) {
                    return true
                }
                if (Device.getNetType() == -1) {
                    return true
                }
                if (!fragment.isPaused) {
                    if (fragment.bookView!!.isEnabled) {
                        val intent = Intent(fragment.activity, ActivityReFee::class.java)
                        intent.putExtra("url", fragment.browserPresenter.cachedGoUrl)
                        fragment.startActivityForResult(intent, 4097)
                        fragment.bookView!!.isEnabled = false
                        Util.overridePendingTransition(fragment.activity, R.anim.slide_in_bottom_500, 0)
                    } else {
                        DownloadOrder.getInstance().resetType()
                    }
                } else {
                    DownloadOrder.getInstance().resetType()
                }
                APP.hideProgressDialog()
            }

            635 -> {
                APP.hideProgressDialog()
                if (!StringUtil.isEmpty(BookOpener.jumpPosition)) {
                    // The reader jumps to BookOpener.jumpPosition only if the book's position is
                    // before it and the book is not yet past its end, posting the restore to the
                    // main handler.
                    if (core.comparePosition(fragment.bookInfo!!.position, BookOpener.jumpPosition) < 0 && !fragment.isBookEnd) {
                        IreaderApplication.getInstance().handler.post { restorePosition(fragment) }
                    }
                }
            }

            1141 -> updateReadState(fragment)

            2000 -> {
                val point = msg.obj ?: return true
                fragment.browserPresenter.moveCursorTo(point as TwoPointF, false, false)
            }

            2001 -> {
                // In line select mode the selection is saved as a highlight in the stored color,
                // with a built-in default when none is stored, before highlighting is re-enabled.
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal) {
                    val color = SPHelper.getInstance().getInt("HighlightColor", -36352)
                    try {
                        fragment.bookInfo!!.addHighlight(null, color)
                    } catch (e: Exception) {
                        LOG.e(e)
                    }
                    BEvent.event("ps_highlight_line")
                }
                fragment.browserPresenter.setHighlightEnabled(true, true)
            }

            2003 -> fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_HIGHLIGHT)

            2006 -> {
                // Reloads highlights, keyword highlights and ideas for the book. Before the book
                // end it returns there. After it, a selection between BookOpener's highlight start
                // and end is applied when both are set.
                if (fragment.isFinishing) {
                    return true
                }
                if (!fragment.isLayoutCoreReady()) {
                    return true
                }
                fragment.layoutCore.clearHighlightItems()
                fragment.bookInfo!!.loadHighlights()
                fragment.layoutCore.refreshGraphKeywordHighLight()
                if (fragment.mControl != null && fragment.layoutCore.isBookOpened()) {
                    fragment.browserPresenter.setHighlightEnabled(true, false)
                }
                fragment.browserPresenter.getIdeaManager()?.clearIdeas(fragment.bookInfo!!.ideaKey)
                fragment.updateDecor()
                fragment.browserPresenter.onRegister()
                if (!fragment.isBookEnd) {
                    return true
                }
                if (!TextUtils.isEmpty(BookOpener.highlightStart) && !TextUtils.isEmpty(BookOpener.highlightEnd)) {
                    fragment.layoutCore.highlightSelectBetween(BookOpener.highlightStart, BookOpener.highlightEnd)
                }
            }

            7009 -> onSetVisibility(fragment, msg.arg1 == 1)

            1694005 -> {
                // Progress is saved only while the book is open and the fragment is not exiting.
                // The reader finishes either way.
                if (!fragment.isExiting && fragment.bookOpen) {
                    fragment.browserPresenter.saveProgress()
                }
                fragment.finish()
            }

            8000, 8001 -> {
            }

            10110 -> fragment.chapterEndRecommendView?.refreshShelfState()

            90070 -> {
                stopAutoScroll(fragment)
                // Auto-scroll stops, and the core turns a page only when the book's chapter
                // differs from arg1.
                if (fragment.bookInfo!!.curChapterIndex != msg.arg1) {
                    fragment.layoutCore.onNextPage(0, 0)
                }
            }

            90071 -> onFeeDataSuccess(fragment, msg)

            90072 -> handleFeePreviewLoadError(fragment, msg)

            91073 -> {
                try {
                    // Records the loaded chapter from obj. When it is the chapter of
                    // BookOpener.jumpPosition and the book is still before that position, the move
                    // to the saved position is posted. Exceptions are swallowed.
                    if (msg.obj != null && fragment.bookInfo != null) {
                        if (!fragment.bookInfo!!.isTempChapter()) {
                            val chapter = msg.obj as Int
                            fragment.savedChapterIndex = chapter
                            if (core.getPositionChapIndex(BookOpener.jumpPosition) == chapter && !StringUtil.isEmpty(BookOpener.jumpPosition)) {
                                if (core.comparePosition(fragment.bookInfo!!.position, BookOpener.jumpPosition) < 0) {
                                    fragment.handler.post { gotoSavedPosition(fragment) }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            91074 -> fragment.chapterLoading = false

            99999 -> {
                // Font list downloads are passed on and count as handled, but TTS plugin downloads
                // and other payloads are left unhandled.
                handled = false
                if (fragment.presenter.fontList != null) {
                    val info = msg.obj
                    if (info is FileDownloadInfor) {
                        val fileName = info.fileName
                        if (!fileName.contains("plugin_tts", false)) {
                            fragment.presenter.fontList!!.onDownloadStatus(info)
                            handled = true
                        }
                    }
                }
            }

            200301 -> if (fragment.isLayoutCoreReady()) {
                fragment.layoutCore.onNextPage(0, 0)
            }

            200302 -> if (fragment.isLayoutCoreReady()) {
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
                // The core is told of success only when arg1 is 1 and the fragment is not closing.
                // The saved chapter and loading flag are cleared either way.
                if (!fragment.isClosing && msg.arg1 == 1) {
                    fragment.layoutCore.notifyDownLoadChapFinish(true)
                }
                fragment.savedChapterIndex = -1
                fragment.chapterLoading = false
            }

            920002 -> if (fragment.mIsBookOpening) {
                APP.showToast(APP.getString(R.string.refresh_tip_error))
                fragment.finish()
            }

            920003 -> {
                if (!fragment.isClosing) {
                    APP.showProgressDialog(UiStrings.dealingTip, ChapterDownloadDispatcher.ProgressCancelListener())
                }
                // Before the book end this fee task result closes the reader. After it, only a
                // visible menu bar's chapter view is refreshed.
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
                    // The failure detail is cut to 3000 characters before finishing with code 9.
                    // After the book end, auto-scroll stops and the core is told the download
                    // failed instead.
                    var detail = msg.obj?.toString() ?: ""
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
                // A footer ad manager resets its ad info. Without one, the patch item and chapter
                // detail are refreshed when both exist.
                if (fragment.footerAdManager != null) {
                    fragment.footerAdManager!!.resetAdInfo()
                } else if (fragment.mDetail != null && fragment.layoutCore != null) {
                    fragment.layoutCore.reloadChapterPatchItem(false)
                    fragment.mDetail!!.refreshChapter()
                }
            }

            920008 -> fragment.reloadChapter()

            920017 -> fragment.reloadBook(null)

            920018 -> handleChapterPackFee(fragment, msg)

            920034 -> {
                fragment.bookInfo!!.getBookInfo().mChapterCount = fragment.bookInfo!!.chapterCount
                fragment.readDuration!!.setMaxChapterCount(fragment.bookInfo!!.getBookInfo().mChapterCount)
            }

            // arg1 is one-based, so 5 goes to core chapter 4. Values of 0 or less are ignored.
            920039 -> if (msg.arg1 > 0 && fragment.isLayoutCoreReady()) {
                fragment.layoutCore.onGotoChap(msg.arg1 - 1)
            }

            920041 -> if (fragment.browserPresenter != null) {
                fragment.browserPresenter!!.reloadCatalog()
            }

            920042 -> if (fragment.shelfPresenter != null) {
                fragment.shelfPresenter.syncBook(fragment.bookFilePath)
            }

            1694002 -> fragment.presenter.recreate()

            1694003 -> {
                // The add-to-shelf toast appears only while the fragment reports isAnimating. The
                // footer ad info is reset afterwards.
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
                // arg1 equal to 1 shows the top-right info layout and the coin view, and any other
                // value hides both. Nothing happens without the fragment's view or that layout.
                val textInfos = gudieRootView.findViewById<View>(R.id.id_read_page_right_top_layout)
                if (textInfos != null) {
                    if (visible == 1) {
                        textInfos.visibility = View.VISIBLE
                    } else {
                        textInfos.visibility = View.GONE
                    }

                    if (fragment.browserPresenter != null) {
                        fragment.browserPresenter!!.setShowCoinView(visible == 1)
                    }
                }
            }

            else -> handled = false
        }

        // Fallback dispatch; the result stays false for these messages
        if (!handled) {
            // Engine event codes dispatched here always leave handled false, so the method returns
            // false even after acting on them.
            when (msg.what) {
                90001 -> fragment.onPageRendered()

                90002 -> refreshTxt()

                90003 -> exitReader(false)

                90004 -> try {
                    fragment.updateBookEnd(true)
                } catch (e: Throwable) {
                    LOG.e(e)
                }

                90005 -> exitReader(true)

                90006 -> exitOnBackPress(fragment)

                90007 -> turnPage(fragment)

                90008 -> turnPage(fragment)

                // Before the book end, more than two open retries finish the reader with code 9.
                // Otherwise the chapter in arg1/arg2 is loaded.
                90009 -> if (!fragment.isBookEnd && fragment.getOpenRetryCount() > 2) {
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

                90023 -> if (msg.arg2 == -5) {
                    onKeywordClicked(fragment, msg.arg1)
                } else {
                    onJNIEventHighLightClick(fragment, msg.arg1)
                }

                90024 -> {
                    val ints = msg.obj
                    // The chapter comes from obj's x when present, else from the core's current
                    // chapter, and is made one-based for the idea menu and click.
                    val index = if (ints != null) {
                        (ints as JNIMessageInts).x
                    } else {
                        fragment.layoutCore.chapIndexCur
                    }
                    val chapter = index + 1
                    ReadingTracker.reportReadContentClick("正文想法", fragment.bookFilePath,
                            arrayListOf(Contents("正文想法", null, null, "button")), ParagraphIdWriter(fragment))
                    fragment.browserPresenter.showIdeaMenu(true, msg.arg1, chapter, msg.arg2,
                            fragment.layoutCore.catalogIndexCur + 1)
                    fragment.browserPresenter.ideaHelper?.onIdeaClick(chapter, fragment.layoutCore.chapIndexCur + 1.0, null)
                }

                90025 -> fragment.browserPresenter.showActionButton((msg.obj as JNIMessageStrs).str1, clipRect, null)

                90026 -> handleJniMessage(fragment, msg.obj as JNIMessageStrs)

                90028 -> fragment.browserPresenter.showLongMessage(msg.obj as JNIMessageStrs)

                90029 -> fragment.browserPresenter.showErrorMenu(msg.obj as JNIMessageStrs, clipRect)

                90030 -> fragment.browserPresenter.showSelectionMenu(msg.obj as JNIMessageStrs, clipRect, false)

                90031 -> fragment.browserPresenter.showSelectionMenu(msg.obj as JNIMessageStrs, clipRect, true)

                90034 -> notifyPageChanged(fragment, msg.arg1)

                90035 -> onLayoutFinished(fragment)

                90036 -> {
                    val point = msg.obj as JNIMessageInts
                    // arg1 and arg2 give left and top, and the JNIMessageInts x and y give right
                    // and bottom.
                    setClipRect(msg.arg1, msg.arg2, point.x, point.y)
                }

                90037 -> try {
                    // Exceptions anywhere in navigation handling are logged so one bad page does
                    // not break the message loop. The menu bar's reset button is enabled when the
                    // position differs from the open position.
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
                    fragment.browserPresenter.onAutoOrderChange(autoOrderEnabled)
                    BookOpener.highlightStart = null
                    BookOpener.highlightEnd = null
                    val browserFragment = fragment
                    if (browserFragment.bookInfo != null && browserFragment.bookInfo is TextBook) {
                        if ((browserFragment.bookInfo as TextBook).getBookInfo() != null) {
                            if ((browserFragment.bookInfo as TextBook).adLoader != null) {
                                // The ad is requested only when no request time is stored under
                                // the MD5 of "book_id_<id>".
                                val key = MD5.md5("book_id_" + (browserFragment.bookInfo as TextBook).getBookInfo().mBookID)
                                val lastRequestTime = RequestTimeStore.getInstance().getLong(key, 0L)
                                LOG.D("TouFang", "CHANGE_PAGE lastRequestTime= " + lastRequestTime)
                                if (lastRequestTime == 0L) {
                                    (browserFragment.bookInfo as TextBook).adLoader.requestAd()
                                }
                            }
                        }
                    }
                }

                90052 -> fragment.browserPresenter.showPopupAt(clipRect, 2, msg.arg2, msg.arg1, true)

                90053 -> fragment.browserPresenter.showPopupAt(clipRect, 1, msg.arg2, msg.arg1, false)

                90054 -> fragment.browserPresenter.showPopupAt(clipRect, 2, msg.arg2, msg.arg1, false)

                90055 -> handleAdMessage(fragment, msg.obj as JNIMessageStrs)

                90056 -> {
                    BehaviorLogger.getInstance().mark()
                    // For special books the chapter is arg2 + 1. Other books get -9527, the same
                    // value as FREE_EPUB_ORDER_CHAPTER.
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
                    // Zoom is skipped on HTML fee pages, temp chapters, effect mode 3 and during
                    // auto-scroll.
                    if (!fragment.layoutCore.isHtmlFeePageCur()
                            && !fragment.layoutCore.isTempChapterCur()
                            && ConfigMgr.getInstance().readConfig.mBookEffectMode != 3
                            && !fragment.layoutCore.mIsAutoScrolling) {
                        fragment.browserPresenter.hideCursor()
                        fragment.browserPresenter.zoomTo(msg.arg1, msg.arg2, fragment.textRelSize)
                    }
                }

                90060 -> if (ConfigMgr.getInstance().readConfig.mBookEffectMode != 3 && !fragment.layoutCore.mIsAutoScrolling) {
                    fragment.browserPresenter.setCursor(msg.arg1)
                }

                90064 -> fragment.browserPresenter.showTip((msg.obj as JNIMessageStrs).str1, clipRect)

                90065 -> handleBannerAd(msg.obj as JNIMessageStrs)

                90066 -> {
                    val instance = ConfigMgr.getInstance()
                    instance.load()
                    val readConfig = instance.readConfig
                    val config = readConfig.buildRenderConfig()
                    // The popup is centered horizontally: width 1080 and a dimension of 600 give
                    // left (1080 − 600) / 2 = 240 and right 840, with integer division before
                    // toFloat. The height falls back to the display height minus the status bar,
                    // and the top is the info bar height above the bottom.
                    val left = (((if (fragment.viewWidth <= 0)
                        DeviceInfor.DisplayWidth(fragment.activity)
                    else
                        fragment.viewWidth) - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2).toFloat()
                    val right = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + left
                    val height = if (fragment.viewHeight <= 0) {
                        val statusBarHeight = if (ConfigMgr.getInstance().readConfig.mEnableShowSysBar) Util.getStatusBarHeight() else 0
                        DeviceInfor.DisplayHeight(fragment.activity) - statusBarHeight
                    } else {
                        fragment.viewHeight
                    }
                    val bottom = height.toFloat()
                    val top = bottom - config.infoBarHeight
                    fragment.browserPresenter.showIdeaPopup(Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt()),
                            false, fragment.layoutCore.chapIndexCur + 1, 0, 0)
                }

                90067 -> downloadEpubPubRes(fragment, msg)

                // When the TTS switch is off, a dialog asks to enable it. Otherwise the presenter
                // is refreshed, listening starts and the position in str1 is saved.
                90102 -> if (!PluginRely.getSPBoolean("sdk_manager_tts_status", true)) {
                    DialogUtil.showDialog(APP.getCurrActivity(), "需要开启TTS听书功能", "", "", null)
                } else {
                    refreshPresenter(fragment.browserPresenter)
                    val strs = msg.obj as JNIMessageStrs
                    fragment.browserPresenter.startTtsListen()
                    BookFileUtils.savePosition(strs.str1)
                }

                90103 -> {
                    BookFileUtils.reset()
                    autoOrderEnabled = true
                }

                90104 -> {
                    autoOrderEnabled = false
                    refreshPresenter(fragment.browserPresenter)
                    StatsReporter.report(fragment.bookNumber)
                    BookFileUtils.savePosition((msg.obj as JNIMessageStrs).str1)
                }
            }
        }
        return handled
    }
    /**
     * When set, the next onResume calls resumeDrmChapter once and then clears it together with
     * chapterIndex.
     */
    var pendingDrmResume = false

    /**
     * Finishes fee flows started before the screen was left. A pending DownloadOrder is either
     * replaced by a silent chapter load (feeRequired) or submitted. Then saved positions are
     * restored and a pending DRM chapter is resumed.
     */
    override fun onResume() {
        val fragment = this.fragment
        if (DownloadOrder.getInstance().hasPendingOrder()) {
            isFeeCurrent = true
            if (DownloadOrder.getInstance().isTypeOneOrder()) {
                if (fragment.bookInfo!!.getBookItem() != null) {
                    fragment.bookInfo!!.getBookItem().mAutoOrder = 1
                }
            }
            val currBookMode =
                DownloadOrder.getInstance().isTypeOne()
            val currBookPath =
                DownloadOrder.getInstance().filePath
            if (feeRequired) {
                DownloadOrder.getInstance().clearOrder()
                BehaviorLogger.getInstance().reset()
                BehaviorLogger.getInstance().log("chapFee,onResume,bookId=" + fragment.bookInfo!!.getBookItem().mBookID + ",chapter=" + FREE_EPUB_ORDER_CHAPTER)
                loadChapterSilently(
                    fragment,
                    fragment.bookInfo!!.getBookItem().mBookID,
                    FREE_EPUB_ORDER_CHAPTER
                )
            } else {
                // For a type-one order, the book item is marked with download status 3 and the
                // order's URL, unless it is a resource-type-1 book with a different file.
                if (currBookMode &&
                    (fragment.bookInfo!!.getBookItem().mResourceType != 1 ||
                        fragment.bookInfo!!.getBookItem().mFile == currBookPath)
                ) {
                    fragment.bookInfo!!.getBookItem().mDownStatus = 3
                    fragment.bookInfo!!.getBookItem().mDownUrl = DownloadOrder.getInstance().downloadUrl
                }
                DownloadOrder.getInstance().submitOrder()
            }
            // A resource-type-1 book whose file differs from the order's path is reloaded.
            // Otherwise, without feeRequired, the reader finishes and the rest of onResume is
            // skipped.
            if (currBookMode) {
                if (fragment.bookInfo!!.getBookItem().mResourceType == 1 &&
                    fragment.bookInfo!!.getBookItem().mFile != currBookPath
                ) {
                    fragment.reloadBook(null)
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
            BookBrowserPresenter.needRestorePosition = false
            // The restore runs after BookBrowserPresenter.refreshDelay so the presenter can finish
            // refreshing first.
            fragment.getHandler().postDelayed(
                {
                    applyCurrentPosition(
                        this@BookBrowserEventHandler,
                        fragment
                    )
                },
                BookBrowserPresenter.refreshDelay
            )
        }

        if (pendingDrmResume) {
            resumeDrmChapter(fragment)
            pendingDrmResume = false
            chapterIndex = -1
        }
    }

    override fun isReadyToRead(): Boolean =
        fragment.isReadyToRead

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        lastOpenedChapter = -1
    }

    /**
     * The chapter limit defaults to Int.MAX_VALUE when the book has none or is null. A null book
     * also skips onChapterChanged.
     */
    override fun setPageMode(screenRotation: Int) {
        val bfx = bookInfo
        var extraInfo: Int? = bfx?.getChapterLimit()
        if (extraInfo == null) {
            extraInfo = Int.Companion.MAX_VALUE
        }
        fragment.bookInfo?.onChapterChanged(screenRotation, extraInfo)
    }

    override fun getPageTitle(): String? =
        lastMessage

    override fun getBookPath(): String? =
        fragment.bookPath

    override fun getBookInfo(): Book? =
        fragment.bookInfo

    override fun getPresenter(): BookBrowserPresenter =
        fragment.browserPresenter

    /**
     * Runs only when the value changes. With lastSubPage 3 and a call with 5, a lastOpenedChapter
     * of 6 is kept, any other non-negative value becomes -1, and setPageMode(5) follows.
     */
    override fun setScreenOrientation(screenRotation: Int) {
        val previousOrientation = lastSubPage
        if (previousOrientation != screenRotation) {
            if (lastOpenedChapter > -1 &&
                lastOpenedChapter != screenRotation + 1
            ) {
                lastOpenedChapter = -1
            }
            lastSubPage = screenRotation
            setPageMode(screenRotation)
        }
    }

    override fun isAudioPlaying(): Boolean =
        feeChecked

    override fun setSearchKeyword(keyword: String?) {
        lastMessage = keyword
    }


    override fun getLayoutCore(): LayoutCore =
        fragment.layoutCore

    /**
     * REQ_READ_BOOK results come from the fee screens opened with 4096. REQ_LOGIN results count
     * only while awaitingLogin is set.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        val fragment = this.fragment
        if (requestCode == REQ_READ_BOOK) {
            fragment.hideProgressDialog()
            // A cancelled fee screen stops auto-scroll and, for an opened auto-flip book, sends
            // 627. While waiting for login it finishes the reader unless a special book is past
            // its end. Otherwise an unopened book is closed and reset.
            if (resultCode == Activity.RESULT_CANCELED) {
                fragment.layoutCore.onStopAutoScroll()
                if (fragment.isBookOpened3() && fragment.isAutoFlip()) {
                    fragment.getHandler().sendEmptyMessage(627)
                    fragment.setOpenTrackedFlag(false)
                }
                if (fragment.mControl.isShowing(WindowUtil.ID_WINDOW_FONT_AD)) {
                    fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_FONT_AD)
                }
                if (awaitingLogin) {
                    awaitingLogin = false
                    chapterIndex = -1
                    if (!fragment.isSpecialBook() || !fragment.isBookEnd()) {
                        fragment.finish()
                    }
                    return
                }
                if (!fragment.isBookEnd()) {
                    BookOpener.close()
                    BookOpener.reset()
                    fragment.finish()
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // A successful purchase may download the whole book as a pack, resumes any pending
                // serialized order, reloads after a login, and reattaches the pack listener when a
                // chapter panel exists.
                if (data != null &&
                    data.getBooleanExtra("downloadWholeBook", false)
                ) {
                    requestChapterPack(fragment)
                }
                PluginRely.mRefreshBookDetail = true
                startSerializedEpubOrder(
                    fragment,
                    awaitingLogin,
                    chapterIndex
                )
                if (data != null &&
                    data.getBooleanExtra("from_login", false)
                ) {
                    fragment.reloadChapter(0)
                }
                if (fragment.getPresenter().getAnnotationPanel() != null) {
                    ChapterDownloadDispatcher.getInstance().attachChapPackListener(
                        fragment.getBookIdString(),
                        getDetailInfo(fragment)
                    )
                }
                fragment.refreshGoldSentenceCard()
            }
            // Reached after both results, so login state and the awaited chapter are always
            // cleared and the next open counts as first.
            awaitingLogin = false
            chapterIndex = -1
            fragment.setFirstOpen(true)
        } else if (requestCode == REQ_LOGIN && awaitingLogin) {
            // A successful login sends 413 so openPaidChapter restarts the fee flow, and a failed
            // one ends it like a cancel.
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

    /**
     * Simulates a tap 100 px inside the bottom-right corner: a 1080 × 1920 view taps at (980,
     * 1820). Without a sized view it taps at (100, 100).
     */
    override fun refreshView() {
        val fragment = this.fragment
        val contentView = fragment.bookView
        if (contentView == null || contentView.getWidth() == 0 || contentView.getHeight() == 0) {
            fragment.layoutCore.onNextPage(100, 100)
        } else {
            val core = fragment.layoutCore
            core.onNextPage(contentView.getWidth() - 100, contentView.getHeight() - 100)
        }
    }

    /**
     * Handles 90007 and 90008. It returns early on rapid repeats, at the book's end, on HTML fee
     * pages and in teenager mode, and otherwise may report a browse event.
     */
    fun turnPage(fragment: BookBrowserFragment) {
        if (Util.inQuickClick()) {
            return
        }
        fragment.setScrollEnabled(true)
        val tryShowMenu = !BookFileUtils.isInvalid(fragment.margins)
        val noMoreChapters = fragment.bookInfo!!.isAtEnd()
        if (noMoreChapters) {
            return
        }
        fragment.browserPresenter.dismissMenu()
        fragment.browserPresenter.dismissPopups()
        if (fragment.layoutCore.isHtmlFeePageCur()) {
            return
        }
        if (ConfigCenter.getInstance().isTeenagerMode()) {
            PluginRely.showToast(R.string.teenagers_mode_last_page)
            return
        }
        // The browse event is reported at most once within a second.
        val currentTime: Long = System.currentTimeMillis() - BookBrowserFragment.lastPageTurnTime
        // Elapsed times from 1 to 999 ms since the last report count as quick and suppress it.
        // Exactly 0 ms and 1000 ms or more do not.
        val isQuickFlip = 1L <= currentTime && currentTime < 1000L
        if (!fragment.layoutCore
                .mIsAutoScrolling && tryShowMenu && !isQuickFlip && ActionBlocker.isEnabled()
        ) {
            fragment.reportBrowseEvent()
            BookBrowserFragment.lastPageTurnTime = System.currentTimeMillis()
        }
    }

    /**
     * This returns null when there is no chapter list panel.
     */
    fun getDetailInfo(fragment: BookBrowserFragment): DownloadProgressHost.Listener? {
        val mInfo = fragment.getPresenter().getAnnotationPanel()
        return if (mInfo != null) mInfo.getDownloadProgressListener() else null
    }

    companion object {
        /**
         * Moves the core to the position stored in bookName. This is posted from message 91073
         * when the book is behind the jump position.
         */
        @JvmStatic
        fun gotoSavedPosition(host: BookBrowserFragment) {
            // The saved position is applied only with a core and a book name that is not blank.
            if (host.mCore != null && !host.bookName.isNullOrBlank()) {
                host.mCore.onGotoPosition(host.bookName)
            }
        }

        /**
         * Jumps to chapter 0, marks the order dialog shown, and restores the saved position 500 ms
         * later on the main handler.
         */
        @JvmStatic
        fun restartReading(host: BookBrowserFragment) {
            if (host.mCore != null) {
                host.mCore.onGotoChap(0)
            }

            host.isOrderDialogShown = true
            IreaderApplication.getInstance().mainHandler.postDelayed({
                restorePosition(host)
            }, 500)
        }

        @JvmStatic
        fun applyCurrentPosition(handler: BookBrowserEventHandler, host: BookBrowserFragment) {
            // Reapplies setPageMode for the current chapter. onResume posts it when a fee reload
            // needs its position restored.
            handler.setPageMode(host.bookInfo!!.curChapterIndex)
        }
        /** 恢复书籍位置 */
        fun restorePosition(fragment: BookBrowserFragment) {
            if (fragment.getLayoutCore() != null && !StringUtil.isEmpty(fragment.getBookName())) {
                fragment.getLayoutCore().onGotoPosition(fragment.getBookName())
            }
            fragment.isOrderDialogShown = true
        }

        /**
         * Callback for the chapter-fee request from turnSerializedChapter. chapCacheId is cleared
         * and the dialog hidden. The chapter counts as available only when z is true and the next
         * chapter file exists on disk.
         */
        fun onChapterDownloaded(
            handler: BookBrowserEventHandler,
            bookId: Int, chapIndex: Int,
            fragment: BookBrowserFragment,
            result: ChargeResult?, z: Boolean, o: Any?
        ) {
            handler.chapCacheId = -1
            APP.hideProgressDialog()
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
            // With no chapter, an unopened book finishes, recording code 9 with the task result
            // and data unless an open error was already recorded. An opened book shows a failure
            // toast and stops auto-scroll.
            if (!hasContent) {
                if (!fragment.isBookEnd()) {
                    if (!fragment.hasOpenError) {
                        var msg = "on onSerializedEpubJNITurnChap -- taskFinish=$z"
                        if (!z) {
                            msg = msg + ", data=${o ?: "null"}"
                        }
                        fragment.finishWithResult(9, null, "$msg::")
                    }
                    fragment.finish()
                } else {
                    APP.showToast(fragment.getResources().getString(R.string.chapter_accept_fail))
                    fragment.getLayoutCore().onStopAutoScroll()
                    fragment.getLayoutCore().notifyDownLoadChapFinish(false)
                }
                if (fragment.getReadMenuBar() != null) {
                    val menuBar = fragment.getReadMenuBar()!!
                    if (menuBar.isShown()) {
                        val readMenu = fragment.getReadMenuBar()!!
                        readMenu.refreshChapUI()
                    }
                }
            }
        }

        /**
         * On a successful reward, the text cursor index is reset after 1000 ms. In every case
         * where the fragment, activity, book and bundle exist, the page mode is reapplied and the
         * chapter patch reload is posted.
         */
        fun onRewardVideoResult(
            fragment: BookBrowserFragment,
            handler: BookBrowserEventHandler,
            bundle: Bundle?,
            os: Array<Any?>?
        ) {
            if (!fragment.isFinishing() && fragment.getActivity() != null && fragment.getBookInfo() != null
                && bundle != null) {
                if (bundle.getBoolean("reward_video_success", false) && fragment.bookView != null) {
                    fragment.bookView!!.postDelayed({ resetTextFlag(fragment) }, 1000L)
                }
                val book = fragment.getBookInfo()!!
                handler.setPageMode(book.getCurChapterIndex())
                IreaderApplication.getInstance().getMainHandler().post { reloadChapterPatchOnResume(fragment) }
            }
        }

        /**
         * Int.MIN_VALUE is written as the text data's cursor index. Books that are not text books
         * and missing text data are left unchanged.
         */
        @JvmStatic
        fun resetTextFlag(fragment: BookBrowserFragment) {
            val book = fragment.bookInfo
            if (book is Book_TEXT) {
                val textData = book.getTextData()
                if (textData != null) {
                    textData.cursorIndex = Int.MIN_VALUE
                }
            }
        }

        @JvmStatic
        fun reloadChapterPatchOnResume(fragment: BookBrowserFragment) {
            val activity = fragment.getActivity()
            if (activity == null) return
            try {
                fragment.getLayoutCore().reloadChapterPatchItem(false)
                fragment.requestBookViewLayout()
            } catch (ignored: Exception) { }
        }

        @JvmStatic
        fun onVideoAdClosed(
            handler: BookBrowserEventHandler,
            fragment: BookBrowserFragment,
            scene: Int,
            extra: Any?
        ) {
            // Only the right button is logged as a close, but the patch item is reloaded after any
            // button.
            if (APP.EVENT_BUTTON_RIGHT == scene) {
                VideoEventTracker.getInstance().report("localBookVideo", "close")
            }
            handler.setPageMode(fragment.getBookInfo()!!.getCurChapterIndex())
            IreaderApplication.getInstance().getMainHandler().post {
                val activity = fragment.getActivity()
                if (activity == null) return@post
                try {
                    fragment.getLayoutCore().reloadChapterPatchItem(false)
                    fragment.requestBookViewLayout()
                } catch (ignored: Exception) { }
            }
        }
        /**
         * 0x1000 is 4096, the request code used when opening ActivityFee. REQ_LOGIN is the code
         * onActivityResult handles as the login result.
         */
        private const val REQ_READ_BOOK = 0x1000
        private const val REQ_LOGIN = 8451
        private const val FREE_EPUB_ORDER_CHAPTER = -9527
    }
}
