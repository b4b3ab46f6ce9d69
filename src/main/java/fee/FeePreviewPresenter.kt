/*
 * Builds the paid-chapter insert page shown inside the reader and handles the links tapped on it.
 * getPageHtml looks up the chapter's ReadOrder in BookBrowserPresenter.readOrders, picks a cached
 * cover template by layout mode, fits preview text with the layout core and returns the HTML
 * bytes. handleLinkClick splits "@@"-separated link strings and routes them to purchase, popup,
 * web page, auto-buy toggle or rewarded-video flows. The network flows show a cancelable progress
 * dialog and post UI work to the main handler after re-checking that the presenter's view is
 * attached. attachListener must run before getPageHtml; most click and display branches also send
 * analytics events through Util.
 */
package fee

import android.content.Intent
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils

import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.FeeButton
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.diagnosis.Diagnosis
import com.torbedor.iReader.JNI.parser.ChapterItem
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIHtmlItem
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.online.ui.ActivityFee
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import account.login.LoginHelper

import book.Book

import app.webdownload.CloudSyncManager

import platform.AppIdUtil

import app.download.fee.ChapterDownloadDispatcher

import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.UUID

import app.http.HttpRequest

import org.json.JSONException
import org.json.JSONObject

import promote.RecommendManager

import app.reader.ReaderCallback
import app.reader.ReaderHost

import router.PluginRouter

import autobuy.AutoBuySettings

import trace.TraceManager

import tracker.ActionTracker

import util.isNotNullOrEmpty
import kotlin.text.isNullOrEmpty

import fee.ChapterFeeLogger

/**
 * Presenter for fee preview functionality (pre-payment free preview).
 */
class FeePreviewPresenter(val fragment: BookBrowserFragment) : FeePresenter, ReaderHost {

    /**
     * Set by attachListener. It must be set before getPageHtml runs or any popup response uses it.
     */
    lateinit var curtView: BookFeeController

    /**
     * Set only by onPageIndexChanged and passed to buildFeeHtml on every page build; it is also
     * exposed as currentPageIndex.
     */
    var pageIndex: Int = 0

    /**
     * Written by requestPurchaseUrl from body.goUrl of a code-0 response and read back through
     * cachedGoUrl; it becomes null when the response has no body and "" when the body lacks goUrl.
     */
    var goUrl: String? = null

    /**
     * The order used by the last getPageHtml call that returned HTML; the video_ad click reads it
     * to report signed_type, because that branch does not look the order up again.
     */
    private var lastReadOrder: ReadOrder? = null
    /**
     * Each of the three cover templates is read from the cover directory on first use and reused
     * afterwards; a template is re-read only while it is still null or empty.
     */
    private var coverHtml763: String? = null
    private var coverHtmlH: String? = null
    private var coverHtmlVertical: String? = null
    /**
     * Holds the shared content template, whose "chapatername" placeholder takes the chapter title
     * and whose "book_content" placeholder takes the body text before the layout core measures it.
     */
    private var contentTemplate: String? = null
    /**
     * Chapter list fetched once from bookInfo and indexed by chapterIndex in getPageHtml; after it
     * is non-null it is never refreshed.
     */
    private var chapters: ArrayList<ChapterItem>? = null
    /**
     * Chapter index for which showFeePreview last reported exposures. -1 means none yet; in the
     * non-footer path this stops a second report while the reader stays on the same chapter.
     */
    private var lastChapterIndex = -1
    /**
     * Toggled through setPreviewMode. When false, getPageHtml shows only the chapter title in the
     * cover and skips the preview text and status hints.
     */
    var previewEnabled = true

    override val currentPageIndex: Int
        get() = pageIndex

    /**
     * These ReaderHost overrides read straight through to the fragment on each call; this
     * presenter caches none of them.
     */
    override fun getBookPath(): String? = fragment.bookPath

    override fun isReadyToRead(): Boolean = fragment.isReadyToRead

    override fun getLayoutCore(): LayoutCore = fragment.getLayoutCore()

    override fun getPresenter(): BookBrowserPresenter = fragment.bookPresenter

    override fun getBookInfo(): Book? = fragment.bookInfo

    /**
     * Returns "" when the fragment has no view or the book item is missing, and it can return null
     * when mName itself is null; used as the book name in the rewarded-video request.
     */
    val bookName: String?
        get() {
            var name: String? = ""
            if (fragment.view != null) {
                val book = fragment.bookInfo
                if (book != null && book.bookItem != null) {
                    name = book.bookItem.mName
                }
            }
            return name
        }

    /**
     * One-based chapter number: a curChapterIndex of 4 gives 5. It is -1 when the fragment has no
     * view or no bookInfo.
     */
    val currentChapterNumber: Int
        get() = if (fragment.view != null && fragment.bookInfo != null) fragment.bookInfo!!.curChapterIndex + 1 else -1

    /**
     * A visitor order skips the login step in loginAndPurchase; a missing order or missing
     * mFeePreInfo counts as not a visitor.
     */
    private fun isVisitor(order: ReadOrder?): Boolean {
        return if (order?.mFeePreInfo != null) order.mFeePreInfo.isVistor else false
    }

    /**
     * Exposure event for the video-unlock block; signed_type is "1" when the order's auto-buy
     * switch is on and "0" otherwise.
     */
    private fun reportSignedExpose(autoBuyEnabled: Boolean) {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = fragment.bookIdString
        data.page_name = fragment.bookName2
        data.cli_res_type = "expose"
        data.station_uid = "S161854858647420"
        data.block_type = "video_unlock"
        data.block_name = "视频解锁"
        val ext = ArrayMap<String, String>()
        ext["signed_type"] = if (autoBuyEnabled) "1" else "0"
        data.ext = ext
        Util.showEvent(data)
    }

    /**
     * Chooses the exposure event from the button type prefix, tested in the order api_recharge,
     * half_h5_PaidPackage, video_ad, and falling back to a generic button event. The type
     * "video_ad_chapter" matches the video_ad prefix, so it gets the signed exposure plus a
     * reward-video monitor report with monitor type "1".
     */
    private fun dispatchFeeButtonExpose(name: String, feed: Boolean, type: String, autoBuyEnabled: Boolean) {
        if (type.isNotNullOrEmpty() && type.startsWith("api_recharge")) {
            reportRechargeButtonExpose(name)
        } else if (type.isNotNullOrEmpty() && type.startsWith("half_h5_PaidPackage")) {
            reportPaidPackageExpose()
        } else if (type.isNotNullOrEmpty() && type.startsWith("video_ad")) {
            reportSignedExpose(autoBuyEnabled)
            if ("video_ad_chapter" == type) {
                reportVideoMonitor("1", "video_book")
            }
        } else {
            // Generic button exposure: the block carries the button name, and button_type is
            // "selected" for a lit (isLight) button and "unselected" otherwise.
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = fragment.bookName2
            data.page_key = fragment.bookIdString
            data.cli_res_type = "expose"
            val exposeBlock = ExposeBlock()
            exposeBlock.id = ""
            exposeBlock.name = name
            exposeBlock.type = "button"
            exposeBlock.pos = ""
            data.blocks = arrayListOf(exposeBlock)
            val ext = ArrayMap<String, String>()
            ext["type"] = "inset_page"
            ext["button_type"] = if (feed) "selected" else "unselected"
            if ("video_ad_chapter" == type) {
                ActionTracker.appendVideoParams(ext, "video_book")
                reportVideoMonitor("1", "video_book")
            }
            data.ext = ext
            Util.showEvent(data)
        }
    }

    /**
     * Reports exposures for at most the first two fee buttons and the ad entry, collects their
     * names in display order, then sends one read-content event with the amount and coupon
     * description. Example: buttons [A, B, C] plus ad name X give buttonNames [A, B, X]. It
     * returns early when the order, its fee info or the button list is missing.
     */
    private fun showFeePreview(order: ReadOrder?, chapterIndex: Int) {
        if (order?.mFeePreInfo == null || order.mFeePreInfo.mFeeButtons == null) return
        val buttonNames = ArrayList<String>()
        // Primary button
        if (order.mFeePreInfo.mFeeButtons.isNotEmpty()) {
            // Entries without a name are skipped, so they are neither exposed nor listed.
            val btn = order.mFeePreInfo.mFeeButtons[0]
            if (btn != null && !TextUtils.isEmpty(btn.mName)) {
                buttonNames.add(btn.mName)
                dispatchFeeButtonExpose(btn.mName, btn.isLight, btn.mType, order.mFeePreInfo.mAutoBuySwitch)
            }
        }
        // Secondary button
        if (order.mFeePreInfo.mFeeButtons.size >= 2) {
            val btn = order.mFeePreInfo.mFeeButtons[1]
            if (btn != null && !TextUtils.isEmpty(btn.mName)) {
                buttonNames.add(btn.mName)
                dispatchFeeButtonExpose(btn.mName, btn.isLight, btn.mType, order.mFeePreInfo.mAutoBuySwitch)
            }
        }
        // Ad info
        if (order.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(order.mFeePreInfo.mAdInfo.mName)) {
            buttonNames.add(order.mFeePreInfo.mAdInfo.mName)
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = fragment.bookName2
            data.page_key = fragment.bookIdString
            data.cli_res_type = "expose"
            val exposeBlock = ExposeBlock()
            exposeBlock.id = ""
            exposeBlock.name = "充值活动"
            exposeBlock.type = "activity"
            exposeBlock.pos = ""
            data.blocks = arrayListOf(exposeBlock)
            val ext = ArrayMap<String, String>()
            ext["type"] = "inset_page"
            data.ext = ext
            Util.showEvent(data)
        }
        // chapterIndex is sent as text; getPageHtml passes curChapterIndex + 1, so this is the
        // one-based chapter number.
        Util.showReadContent(
            fragment.bookIdString,
            "支付模块",
            buttonNames,
            chapterIndex.toString(),
            fragment.chapterName,
            if (order.mFeePreInfo == null) "" else order.mFeePreInfo.mAmount,
            if (order.mFeePreInfo == null) "" else order.mFeePreInfo.mCouponDesc
        )
    }

    /**
     * Builds the order key by string concatenation, so book id "88" and chapter 5 give "885". It
     * returns the ad entry only when the given url equals the URL-decoded ad url; decoding errors
     * are logged and give null.
     */
    private fun findAdButtonByUrl(url: String, chapterIndex: Int): FeeButton? {
        if (url.isNullOrEmpty()) return null
        try {
            val key = fragment.bookIdString + chapterIndex
            val order = BookBrowserPresenter.readOrders[key]
            if (order?.mFeePreInfo?.mAdInfo != null && order.mFeePreInfo.mAdInfo.mUrl.isNotNullOrEmpty() &&
                url == URLDecoder.decode(order.mFeePreInfo.mAdInfo.mUrl, "utf-8")
            ) {
                return order.mFeePreInfo.mAdInfo
            }
        } catch (e: Exception) {
            LOG.e(e)
        }
        return null
    }

    /**
     * Matches only the first two buttons, by exact mType; if both share the type, the first one is
     * returned.
     */
    private fun findFeeButtonByType(type: String, chapterIndex: Int): FeeButton? {
        if (type.isNullOrEmpty()) return null
        val key = fragment.bookIdString + chapterIndex
        val order = BookBrowserPresenter.readOrders[key]
        if (order?.mFeePreInfo == null || order.mFeePreInfo.mFeeButtons == null) return null
        if (order.mFeePreInfo.mFeeButtons.isNotEmpty() && type == order.mFeePreInfo.mFeeButtons[0].mType) {
            return order.mFeePreInfo.mFeeButtons[0]
        }
        if (order.mFeePreInfo.mFeeButtons.size >= 2 && type == order.mFeePreInfo.mFeeButtons[1].mType) {
            return order.mFeePreInfo.mFeeButtons[1]
        }
        return null
    }

    /**
     * Same lookup as findAdButtonByUrl, but against the first two fee buttons' URL-decoded mUrl;
     * any exception, including a decode failure, is swallowed and gives null.
     */
    private fun findFeeButtonByUrl(url: String?, chapterIndex: Int): FeeButton? {
        if (url == null) return null
        try {
            val key = fragment.bookIdString + chapterIndex
            val order = BookBrowserPresenter.readOrders[key]
            if (order?.mFeePreInfo == null || order.mFeePreInfo.mFeeButtons == null) return null
            if (order.mFeePreInfo.mFeeButtons.isNotEmpty() && url == URLDecoder.decode(order.mFeePreInfo.mFeeButtons[0].mUrl, "utf-8")) {
                return order.mFeePreInfo.mFeeButtons[0]
            }
            if (order.mFeePreInfo.mFeeButtons.size >= 2 && url == URLDecoder.decode(order.mFeePreInfo.mFeeButtons[1].mUrl, "utf-8")) {
                return order.mFeePreInfo.mFeeButtons[1]
            }
        } catch (e: Exception) { }
        return null
    }

    /**
     * Preconditions checked in order: a non-empty url, an attached view with a live activity, and
     * a network type other than -1, which instead shows the no-network toast. A non-visitor who is
     * not logged in goes through login first; otherwise the request starts at once.
     */
    private fun loginAndPurchase(url: String, order: ReadOrder?) {
        if (url.isNullOrEmpty()) return
        val finalFrag = fragment
        if (!fragment.presenter.isViewAttached || fragment.activity == null) return
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast)
            return
        }
        // Wrapping the request in a Runnable lets the same call run either directly or as the
        // callback handed to PluginRely.login.
        val toDo = Runnable { requestPurchaseUrl(url) }
        if (!isVisitor(order) && !PluginRely.isLoginSuccess()) {
            PluginRely.login(finalFrag.activity, toDo)
        } else {
            toDo.run()
        }
    }

    /**
     * Sends the purchase url and handles the JSON reply: code 0 stores goUrl and runs the embedded
     * command, code 50000 opens login, and any other code shows the server msg or a generic error.
     * Canceling the progress dialog cancels the HTTP request.
     */
    private fun requestPurchaseUrl(url: String) {
        val httpChannel = HttpRequest()
        APP.showProgressDialog(APP.getString(R.string.dealing_tip)) { httpChannel.cancel() }
        // Event type 0: request failed, 5: response received
        httpChannel.setListener { _, eventType, msg ->
            if (eventType != 0) {
                if (eventType == 5 && msg is String) {
                    try {
                        val json = JSONObject(msg)
                        // The -1 default makes a reply without a code field fall into the error
                        // branches instead of counting as success.
                        val code = json.optInt("code", -1)
                        val msgStr = json.optString("msg")
                        if (code == 0) {
                            goUrl = json.optJSONObject("body")?.optString("goUrl")
                            val command = json.optJSONObject("body")?.optString("command")
                            if (command != null) {
                                // The command value is itself a JSON string with Action and Data
                                // keys; if it fails to parse, the JSONException catch shows the
                                // error toast and hides the dialog.
                                val commandJson = JSONObject(command)
                                val action = commandJson.optString("Action")
                                val actionData = commandJson.optJSONObject("Data")
                                if ("recharge" == action) {
                                    // A recharge command hands Data to CloudSyncManager and raises
                                    // the fee refresh flag after refreshDelay. Any other
                                    // action only shows the error toast.
                                    CloudSyncManager.INSTANCE.handleRecharge(actionData)
                                    IreaderApplication.getInstance().mainHandler.postDelayed(
                                        { BookBrowserPresenter.needFeeReload = true },
                                        BookBrowserPresenter.refreshDelay
                                    )
                                } else {
                                    APP.showToast(R.string.read_fee_bug_error)
                                }
                            }
                        } else if (code == 50000) {
                            // Login is posted to the main handler, and the view attachment is
                            // checked again when the post runs, not when the reply arrives.
                            IreaderApplication.getInstance().mainHandler.post {
                                if (fragment.presenter.isViewAttached) {
                                    LoginHelper.startLogin(fragment.activity)
                                }
                            }
                        } else if (!TextUtils.isEmpty(msgStr)) {
                            APP.showToast(msgStr)
                        } else {
                            APP.showToast(R.string.read_fee_bug_error)
                        }
                        APP.hideProgressDialog()
                    } catch (e: JSONException) {
                        APP.showToast(R.string.read_fee_bug_error)
                        APP.hideProgressDialog()
                        e.printStackTrace()
                    }
                }
            } else {
                APP.showToast(R.string.read_fee_bug_error)
                APP.hideProgressDialog()
            }
        }
        httpChannel.getUrlString(URL.appendURLParam(url))
    }

    /**
     * Fetches activity details for a popup link. typeId picks either the recharge activity view or
     * the coupon gift view on curtView, and any other typeId shows nothing. The progress dialog is
     * hidden as soon as a reply or a failure arrives, before any parsing.
     */
    private fun requestAndShowPopup(url: String, chapterIndex: Int) {
        if (!fragment.presenter.isViewAttached) return
        val httpChannel = HttpRequest()
        APP.showProgressDialog(APP.getString(R.string.dealing_tip)) { httpChannel.cancel() }
        // Event type 0: request failed, 5: response received
        httpChannel.setListener { _, actionID, msg ->
            if (actionID != 0) {
                if (actionID == 5) {
                    APP.hideProgressDialog()
                    if (msg is String) {
                        // All parsing and UI work runs in this posted block, which first returns
                        // if the view has been detached in the meantime.
                        IreaderApplication.getInstance().mainHandler.post {
                            try {
                                if (!fragment.presenter.isViewAttached) return@post
                                val json = JSONObject(msg)
                                // Here optInt defaults to 0, so a reply without a code field takes
                                // the success branch, unlike requestPurchaseUrl.
                                val code = json.optInt("code")
                                val msgStr = json.optString("msg")
                                if (code == 0) {
                                    val body = json.optJSONObject("body")
                                    val apiUrl = body?.optString("apiUrl")
                                    val activityInfo = body?.optJSONObject("activityInfo")
                                    // typeId and itemId are null only when body or activityInfo is
                                    // missing, and in that case neither branch below runs.
                                    val typeId = activityInfo?.optInt("typeId")
                                    val itemId = activityInfo?.optInt("id")
                                    val gifts = activityInfo?.optJSONArray("gifts")
                                    if (typeId != null && typeId == BookBrowserPresenter.rechargeActivityType) {
                                        curtView.showRechargeActivity(json, gifts, activityInfo, typeId, apiUrl, chapterIndex, itemId, body)
                                        val data = EventMapData()
                                        data.page_type = "reading"
                                        data.page_key = fragment.bookIdString
                                        data.page_name = fragment.bookName2
                                        data.cli_res_type = "activity"
                                        data.cli_res_name = "充值活动"
                                        data.cli_res_id = itemId.toString()
                                        val ext = ArrayMap<String, String>()
                                        ext["type"] = "inset_page"
                                        ext["see_video"] = if (APP.mIsSeeVideo) "1" else "2"
                                        data.ext = ext
                                        Util.clickEvent(data)
                                    } else if (typeId != null && typeId == BookBrowserPresenter.couponActivityType) {
                                        curtView.showCouponGifts(gifts, typeId, apiUrl, chapterIndex, itemId)
                                        val data = EventMapData()
                                        data.page_type = "reading"
                                        data.page_key = fragment.bookIdString
                                        data.page_name = fragment.bookName2
                                        data.cli_res_type = "button"
                                        data.cli_res_id = itemId.toString()
                                        data.cli_res_name = "领劵"
                                        val ext = ArrayMap<String, String>()
                                        ext["type"] = "inset_page"
                                        ext["see_video"] = if (APP.mIsSeeVideo) "1" else "2"
                                        ActionTracker.appendVideoParams(ext, "video_book")
                                        // button_type is added only when the popup url matches one
                                        // of the first two fee buttons for this chapter.
                                        val feeButton = findFeeButtonByUrl(url, chapterIndex)
                                        if (feeButton != null) {
                                            ext["button_type"] = if (feeButton.isLight) "selected" else "unselected"
                                        }
                                        data.ext = ext
                                        Util.clickEvent(data)
                                    }
                                } else if (!TextUtils.isEmpty(msgStr)) {
                                    APP.showToast(msgStr)
                                }
                            } catch (e: Exception) {
                                LOG.e(e)
                                APP.showToast(R.string.read_fee_bug_error)
                            }
                        }
                    }
                }
            } else {
                APP.hideProgressDialog()
            }
        }
        httpChannel.getUrlString(URL.appendURLParam(url))
    }

    /**
     * Buys a single chapter through an api_command url. On code 0 it applies the auto-buy choice,
     * records a non-voucher payment if needed, and then silently requests the chapter fee. The
     * progress dialog stays up until that silent request calls back, which then sends one app
     * message on success and another on failure.
     */
    private fun requestChapterPurchase(url: String, chapterIndex: Int) {
        val finalFrag = fragment
        if (!fragment.presenter.isViewAttached) return
        val httpChannel = HttpRequest()
        APP.showProgressDialog(APP.getString(R.string.dealing_tip)) { httpChannel.cancel() }
        // Event type 0: request failed, 5: response received
        httpChannel.setListener { _, actionID, msg ->
            if (actionID != 0) {
                if (actionID == 5) {
                    if (msg is String) {
                        try {
                            val json = JSONObject(msg)
                            val code = json.optInt("code")
                            val msgStr = json.optString("msg")
                            if (code == 0) {
                                IreaderApplication.getInstance().mainHandler.post {
                                    if (!fragment.presenter.isViewAttached) {
                                        APP.hideProgressDialog()
                                        return@post
                                    }
                                    // The key is the book id string with the chapter index
                                    // appended, the same scheme used by handleLinkClick for this
                                    // chapter.
                                    val key = finalFrag.bookIdString + chapterIndex
                                    val order = BookBrowserPresenter.readOrders[key]
                                    // When the order's auto-buy switch is on, three places are
                                    // updated together: the in-memory settings, the saved settings
                                    // and the book item's mAutoOrder, which is set to 1.
                                    if (order?.mFeePreInfo != null && order.mFeePreInfo.mAutoBuySwitch) {
                                        AutoBuySettings.getInstance().setAutoBuy(finalFrag.bookNumber, true)
                                        AutoBuySettings.saveAutoBuy(finalFrag.bookNumber, true)
                                        finalFrag.bookInfo!!.bookItem.mAutoOrder = 1
                                    }
                                    // voucherStates is indexed by chapter index; only the
                                    // NotSupportVoucher state marks the book as paid without a
                                    // voucher.
                                    if (ChapterFeeLogger.voucherStates[chapterIndex] == ChapterFeeLogger.VoucherState.NotSupportVoucher) {
                                        ChapterFeeLogger.markNonVoucherPaid(finalFrag.bookIdString)
                                        LOG.D("new_charge", "不支持代金券，标记使用非代金券支付成功")
                                    }
                                    // The trailing true and the callback's success flag decide
                                    // which of the two messages below is sent; the dialog is
                                    // hidden before either is sent.
                                    ChapterDownloadDispatcher.getInstance().requestChapFeeSilently(
                                        finalFrag.bookNumber, chapterIndex,
                                        { _, success, _ ->
                                            APP.hideProgressDialog()
                                            if (success) {
                                                APP.sendMessage(91073, chapterIndex)
                                            } else {
                                                APP.sendMessage(90072, finalFrag.bookNumber, chapterIndex)
                                            }
                                        }, true
                                    )
                                }
                            } else {
                                // On a non-zero code, 50000 opens login on the main thread and any
                                // other code toasts the server msg if there is one; the dialog is
                                // hidden in both cases. A parse exception below only hides the
                                // dialog and shows no toast.
                                if (code == 50000) {
                                    IreaderApplication.getInstance().mainHandler.post {
                                        if (fragment.presenter.isViewAttached) {
                                            LoginHelper.startLogin(finalFrag.activity)
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(msgStr)) {
                                    APP.showToast(msgStr)
                                }
                                APP.hideProgressDialog()
                            }
                        } catch (e: Exception) {
                            APP.hideProgressDialog()
                        }
                    } else {
                        APP.hideProgressDialog()
                    }
                }
            } else {
                APP.showToast(R.string.read_fee_bug_error)
                APP.hideProgressDialog()
            }
        }
        httpChannel.getUrlString(URL.appendURLParam(url))
    }

    /**
     * Click event for a chapter insert-page button, named by the button that findFeeButtonByType
     * matched on the api_recharge path.
     */
    private fun reportChapterButtonClick(buttonName: String) {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = fragment.bookIdString
        data.page_name = fragment.bookName2
        data.cli_res_type = "button"
        data.cli_res_name = buttonName
        data.block_type = "inset_page"
        data.block_name = "章节插页"
        data.station_uid = "19-201-303-406-500-c"
        Util.clickEvent(data)
    }

    /**
     * Exposure counterpart for recharge-type buttons; the button name goes into ext under "button"
     * rather than into cli_res_name.
     */
    private fun reportRechargeButtonExpose(buttonName: String) {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = fragment.bookIdString
        data.page_name = fragment.bookName2
        data.cli_res_type = "expose"
        data.block_type = "inset_page"
        data.block_name = "章节插页"
        val ext = ArrayMap<String, String>()
        ext["button"] = buttonName
        data.ext = ext
        data.station_uid = "19-201-303-406-500-s"
        Util.showEvent(data)
    }

    /**
     * Sent from the half_h5 path when the matched ad entry's name starts with the same label this
     * event uses as cli_res_name.
     */
    private fun reportRechargeOtherClick() {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = fragment.bookIdString
        data.page_name = fragment.bookName2
        data.cli_res_type = "button"
        data.cli_res_name = "充值其他金额"
        data.block_type = "inset_page"
        data.block_name = "章节插页"
        data.station_uid = "19-201-303-407-500-c"
        Util.clickEvent(data)
    }

    /**
     * Sent for half_h5_micropayment links; cli_res_id is empty and ext is an empty map rather than
     * null.
     */
    private fun reportBuyChapterClick() {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = fragment.bookIdString
        data.page_name = fragment.bookName2
        data.cli_res_id = ""
        data.cli_res_type = "button"
        data.cli_res_name = "购买本章"
        data.block_type = "insert_page"
        data.block_name = "章节插页"
        data.ext = HashMap<String, String>()
        data.station_uid = "S161534251401453"
        Util.clickEvent(data)
    }

    /**
     * Click half of the paid-package event pair, sent from handleLinkClick for half_h5_PaidPackage
     * links; it shares cli_res_id and block fields with the exposure below.
     */
    private fun reportPaidPackageClick() {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = fragment.bookIdString
        data.page_name = fragment.bookName2
        data.cli_res_type = "button"
        data.cli_res_id = "PaidPackage"
        data.cli_res_name = "礼包"
        data.block_type = "inset_page"
        data.block_name = "章节插页"
        data.station_uid = "19-201-303-404-500-c"
        Util.clickEvent(data)
    }

    /**
     * Exposure half of the pair, sent by dispatchFeeButtonExpose when a shown button's type starts
     * with half_h5_PaidPackage.
     */
    private fun reportPaidPackageExpose() {
        val data = EventMapData()
        data.page_type = "reading"
        data.page_key = fragment.bookIdString
        data.page_name = fragment.bookName2
        data.cli_res_type = "expose"
        data.cli_res_id = "PaidPackage"
        data.cli_res_name = "礼包"
        data.block_type = "inset_page"
        data.block_name = "章节插页"
        data.station_uid = "19-201-303-404-500-e"
        Util.showEvent(data)
    }

    // ========== Public API ==========

    override val cachedGoUrl: String?
        get() = goUrl

    /**
     * Does nothing when no AdProxy can be created. The trace id is a random UUID with its hyphens
     * removed, leaving 32 hex characters, and the last argument is always 0.
     */
    override fun reportVideoMonitor(monitorType: String?, position: String?) {
        val adProxy = ProxyFactory.createProxy(AdProxy::class.java)
        if (adProxy != null) {
            val uuid = UUID.randomUUID().toString()
            val traceId = Regex("-").replace(uuid, "")
            adProxy.reportRewardVideoMonitor(monitorType, position, fragment.bookIdString, traceId, 0L)
        }
    }

    /**
     * Builds the fee page for chapterIndex, a zero-based index into the chapter list, using the
     * order stored under bookId plus chapterIndex + 1 (book "88" with chapterIndex 4 reads key
     * "885"). It returns null when the chapter list is unavailable or any step inside the try
     * throws; otherwise it returns the HTML bytes and records the order in lastReadOrder.
     */
    override fun getPageHtml(bookId: String, chapterIndex: Int, totalChapters: Int): JNIHtmlItem? {
        val finalFrag = fragment
        finalFrag.setOpening(true)

        // isToCurrent is true when chapterIndex equals totalChapters or exceeds it by one; with
        // totalChapters 10, indexes 10 and 11 qualify.
        val isToCurrent = chapterIndex == totalChapters || chapterIndex - 1 == totalChapters
        val order = BookBrowserPresenter.readOrders["$bookId${chapterIndex + 1}"]

        // With the footer shown, exposures fire only for the current fee page and page turning is
        // switched off. Otherwise they fire once per chapter change, guarded by lastChapterIndex.
        if (finalFrag.isFooterShown2()) {
            if (isToCurrent && order?.mFeePreInfo?.mFeeButtons != null) {
                if (order.mFeePreInfo.mFeeButtons.isNotEmpty()) {
                    // The !! requires bookInfo at this point; the chapter reported is one past the
                    // stored curChapterIndex.
                    lastChapterIndex = finalFrag.bookInfo?.curChapterIndex!!
                    showFeePreview(order, lastChapterIndex + 1)
                    finalFrag.setPageTurning(false)
                }
            }
        } else {
            if (lastChapterIndex != finalFrag.bookInfo?.curChapterIndex &&
                order?.mFeePreInfo?.mFeeButtons != null &&
                order.mFeePreInfo.mFeeButtons.isNotEmpty()
            ) {
                lastChapterIndex = finalFrag.bookInfo?.curChapterIndex!!
                showFeePreview(order, lastChapterIndex + 1)
            }
        }

        // curtView must already be set through attachListener; a call before that throws
        // UninitializedPropertyAccessException.
        curtView.updateFeeState(isToCurrent, order, chapterIndex, totalChapters)

        val config = ConfigMgr.getInstance().readConfig
        val isVLayout = config.mIsVLayout
        val isTwoPage = ConfigMgr.getInstance().readConfig.mScreenDirection == 1
        val isFillTwoPage = config.mEnableTwoPage
        val isVerticalHtml: Boolean
        val coverContent: String?
        val height: Float
        val progress: Int

        // Since && binds tighter than ||, the first branch takes a vertical single-page layout or
        // a non-vertical two-page direction without fill. The second takes a filled two-page
        // layout, and everything else uses the 763 template. Example: isVLayout true, isTwoPage
        // true and isFillTwoPage true give the second branch with height 0.4 times the display
        // height and progress 30.
        if (isVLayout && !isTwoPage || !isVLayout && (isTwoPage && !isFillTwoPage)) {
            if (TextUtils.isEmpty(coverHtmlH)) {
                coverHtmlH = Util.readString("${PATH.getCoverDir()}order_h.xhtml")
            }
            coverContent = coverHtmlH
            isVerticalHtml = false
            // height is the space budget handed to extractHtmlContentAbove, and progress is the
            // hint paragraph's height in percent of the display height.
            height = DeviceInfor.DisplayWidth() * 0.5f
            progress = 0
        } else if (isTwoPage && isFillTwoPage) {
            if (TextUtils.isEmpty(coverHtmlVertical)) {
                coverHtmlVertical = Util.readString("${PATH.getCoverDir()}order_v_h.xhtml")
            }
            coverContent = coverHtmlVertical
            isVerticalHtml = false
            height = if (isVLayout) {
                DeviceInfor.DisplayHeight() * 0.4f
            } else {
                DeviceInfor.DisplayWidth() * 0.8f
            }
            progress = 30
        } else {
            if (TextUtils.isEmpty(coverHtml763)) {
                coverHtml763 = if (RecommendManager.getInstance().isEnabled()) {
                    Util.readString("${PATH.getCoverDir()}order_763.xhtml")
                } else {
                    Util.readString("${PATH.getCoverDir()}order_763.xhtml")
                }
                // The trace is recorded only when this template is read, not on every page built
                // from the cached copy.
                TraceManager.getInstance().trace("video_book")
            }
            coverContent = coverHtml763
            isVerticalHtml = true
            height = DeviceInfor.DisplayHeight() * 0.45f
            progress = 20
        }

        if (TextUtils.isEmpty(contentTemplate)) {
            contentTemplate = Util.readString("${PATH.getCoverDir()}order_content.xhtml")
        }
        val template = contentTemplate

        val rt = JNIHtmlItem()
        // The layout core works from htmlData, so no file path is set.
        rt.htmlPath = ""

        try {
            // An index outside the chapter list throws inside the try and ends in a null return.
            if (chapters == null) {
                chapters = finalFrag.bookInfo?.getChapterList(false)
            }
            if (chapters == null) return null

            var chapterTitle = chapters!![chapterIndex].mName
            if (TextUtils.isEmpty(chapterTitle)) chapterTitle = ""

            var html: String?
            if (previewEnabled) {
                val tempHtml: String?
                if (order == null || TextUtils.isEmpty(order.mPreReadValue)) {
                    val loadingHtml = "<p class=\"error_hint\" style=\"width:100%;height:" + progress +
                        "%;text-align:center;vertical-align: middle;color:text50color;font-size: 12px;zy-fontsize-adjust: fixed;\">" +
                        APP.getString(R.string.dealing_tip) + "</p>"
                    val content = template!!.replace("chapatername", chapterTitle)
                    // The title-only content is measured so the hint can sit below it. The budget
                    // is height minus progress percent of the display: in the 763 case, 0.45H -
                    // 0.20H = 0.25H.
                    val contentNoHtml = Regex("book_content").replace(content, "")

                    rt.htmlData = contentNoHtml.toByteArray(Charset.forName("utf-8"))
                    // Whatever fits is wrapped as the title heading; when nothing comes back, the
                    // plain chapter title is used instead.
                    var p = fragment.getLayoutCore().extractHtmlContentAbove(rt, height - DeviceInfor.DisplayHeight() * progress / 100)
                    if (p != null) {
                        p = "<h1 class=\"text-title-1\">$p</h1>"
                        tempHtml = Regex("book_content").replace(coverContent!!, p + loadingHtml)
                    } else {
                        val t = "<h1 class=\"text-title-1\">$chapterTitle</h1>"
                        tempHtml = Regex("book_content").replace(coverContent!!, t + loadingHtml)
                    }
                    // The preview state is true for the loading and text cases and false only for
                    // the load-error case.
                    finalFrag.setPreviewState(true)
                } else {
                    // The error marker is compared by reference, as it is stored by identity
                    if (order.mPreReadValue === "fee_preview_load_error") {
                        // The link target "fee_reload" has no branch in handleLinkClick, so that
                        // method returns false for it.
                        val errorHtml = "<p class=\"error_hint\" style=\"width:100%;height:" + progress +
                            "%;text-align:center;vertical-align: middle;\"><a href=\"fee_reload\" style=\"color:text50color;font-size: 12px;zy-fontsize-adjust: fixed;\">" +
                            APP.getString(R.string.idea_loading_fail) + "</a></p>"
                        val content = template!!.replace("chapatername", chapterTitle)
                        val contentNoHtml = Regex("book_content").replace(content, "")

                        rt.htmlData = contentNoHtml.toByteArray(Charset.forName("utf-8"))
                        var p = fragment.getLayoutCore().extractHtmlContentAbove(rt, height - DeviceInfor.DisplayHeight() * progress / 100)
                        if (p != null) {
                            p = "<h1 class=\"text-title-1\">$p</h1>"
                            tempHtml = Regex("book_content").replace(coverContent!!, p + errorHtml)
                        } else {
                            val t = "<h1 class=\"text-title-1\">$chapterTitle</h1>"
                            tempHtml = Regex("book_content").replace(coverContent!!, t + errorHtml)
                        }
                        finalFrag.setPreviewState(false)
                    } else {
                        val content = template!!.replace("chapatername", chapterTitle)
                        LOG.D("new_charge", "getFeeHtml()获取到预览内容:$chapterTitle")
                        // The real preview text takes the body slot here, and the full height is
                        // the budget because no hint paragraph is added.
                        val contentNoHtml = Regex("book_content").replace(content, order.mPreReadValue)

                        rt.htmlData = contentNoHtml.toByteArray(Charset.forName("utf-8"))
                        val p = fragment.getLayoutCore().extractHtmlContentAbove(rt, height)
                        if (!TextUtils.isEmpty(p)) {
                            // The formatted text replaces the whole body slot in the cover; if
                            // formatting or the cover is null, tempHtml stays null and is passed
                            // as is to buildFeeHtml.
                            val formatted = finalFrag.presenter.formatPreviewContent(p, true)
                            tempHtml = if (formatted != null && coverContent != null) {
                                Regex("book_content").replace(coverContent, formatted)
                            } else null
                        } else {
                            val t = "<h1 class=\"text-title-1\">$chapterTitle</h1>"
                            tempHtml = Regex("book_content").replace(coverContent!!, t)
                        }
                        finalFrag.setPreviewState(true)
                    }
                }
                // buildFeeHtml receives the order, the layout flags and the current page index,
                // and its result becomes the page bytes.
                html = finalFrag.presenter.buildFeeHtml(tempHtml, order, isVLayout, isVerticalHtml, pageIndex)
            } else {
                // With preview off, the steps run in reverse order: buildFeeHtml runs on the raw
                // cover first, then the body slot gets only the title heading. A null result
                // throws at the !! and is caught as a null return.
                val tempHtml = finalFrag.presenter.buildFeeHtml(coverContent, order, isVLayout, isVerticalHtml, pageIndex)
                val t1 = StringBuffer()
                t1.append("<h1 class=\"text-title-1\">")
                t1.append(chapterTitle)
                t1.append("</h1>")
                html = Regex("book_content").replace(tempHtml!!, t1.toString())
            }

            rt.htmlData = html!!.toByteArray(Charset.forName("utf-8"))
        } catch (e: Exception) {
            LOG.e(e)
            return null
        }

        // Updated only on the success path, so a failed build leaves the previous order in place.
        lastReadOrder = order
        return rt
    }

    override fun handleLinkClick(link: String, chapterIndex: Int): Boolean {
        val finalFrag = fragment
        if (!fragment.presenter.isViewAttached) return false

        // The on and off links each flip the switch to the opposite state and re-render the
        // chapter; both return true even when no order exists.
        if (link == "auto_buy_check_on") {
            val key = fragment.bookIdString + chapterIndex
            val order = BookBrowserPresenter.readOrders[key]
            if (order?.mFeePreInfo != null) {
                order.mFeePreInfo.mAutoBuySwitch = false
                finalFrag.postPageUpdate(chapterIndex)
            }
            return true
        } else if (link == "auto_buy_check_off") {
            val key = fragment.bookIdString + chapterIndex
            val order = BookBrowserPresenter.readOrders[key]
            if (order?.mFeePreInfo != null) {
                order.mFeePreInfo.mAutoBuySwitch = true
                finalFrag.postPageUpdate(chapterIndex)
            }
            return true
        } else if (link.startsWith("api_command")) {
            val params = link.split("@@").toTypedArray()
            if (params.size > 1 && !TextUtils.isEmpty(params[1])) {
                // The purchase request starts before the analytics calls, so a failure in building
                // the events does not keep the request from being sent.
                requestChapterPurchase(params[1], chapterIndex)

                val key = fragment.bookIdString + chapterIndex
                val order = BookBrowserPresenter.readOrders[key]
                if (order?.mFeePreInfo != null) {
                    val data = EventMapData()
                    data.page_type = "reading"
                    data.page_key = fragment.bookIdString
                    data.page_name = fragment.bookName2
                    data.cli_res_type = "button"
                    data.cli_res_name = "单章"
                    val ext = ArrayMap<String, String>()
                    ext["is_buy"] = if (order.mFeePreInfo.mAutoBuySwitch) "1" else "2"
                    ext["type"] = "inset_page"
                    ext["buy_type"] = "buy"
                    ext["see_video"] = if (APP.mIsSeeVideo) "1" else "2"
                    ActionTracker.appendVideoParams(ext, "video_book")
                    val feeButton = findFeeButtonByUrl(params[1], chapterIndex)
                    if (feeButton != null) {
                        ext["button_type"] = if (feeButton.isLight) "selected" else "unselected"
                    }
                    data.ext = ext
                    Util.clickEvent(data)
                }

                // The optional third part is the label for the read-content click; isAutoBuy and
                // showDesc become 1 when the switch is on and when the matched button has a
                // description.
                if (params.size > 2) {
                    var isAutoBuy = 0
                    var showDesc = 0
                    if (order?.mFeePreInfo != null) {
                        isAutoBuy = if (order.mFeePreInfo.mAutoBuySwitch) 1 else 0
                        val feeButton = findFeeButtonByUrl(params[1], chapterIndex)
                        if (feeButton != null && !TextUtils.isEmpty(feeButton.mDesc)) {
                            showDesc = 1
                        }
                    }
                    if (order != null) {
                        Util.clickReadContent(
                            fragment.bookIdString,
                            "支付模块",
                            params[2],
                            chapterIndex.toString(),
                            fragment.chapterName,
                            isAutoBuy,
                            showDesc,
                            if (order.mFeePreInfo == null) "" else order.mFeePreInfo.mAmount,
                            if (order.mFeePreInfo == null) "" else order.mFeePreInfo.mCouponDesc
                        )
                    }
                }
                return true
            }
        } else if (link.startsWith("api_recharge")) {
            val params = link.split("@@").toTypedArray()
            if (params.size > 1 && !params[1].isNullOrEmpty()) {
                val type = params[0]
                var url = params[1]
                // WeChat-type buttons get the app id appended, and every url with fee info gets
                // nextChapterAutoBuy set to 1 or 0. Example: "u?x=1" with the switch on becomes
                // "u?x=1&weixinId=…&nextChapterAutoBuy=1".
                if (FeeButton.isWeiXinType(type)) {
                    url = url + "&weixinId=" + AppIdUtil.getAppId(APP.getAppContext(), "weixin")
                }
                val key = fragment.bookIdString + chapterIndex
                val order = BookBrowserPresenter.readOrders[key]
                url = if (order?.mFeePreInfo != null) {
                    url + "&nextChapterAutoBuy=" + (if (order.mFeePreInfo.mAutoBuySwitch) 1 else 0)
                } else url
                loginAndPurchase(url, order)
                // The button is looked up by the link prefix, so the report fires only when that
                // prefix equals a button's mType exactly.
                val feeButton = findFeeButtonByType(type, chapterIndex)
                if (feeButton != null) {
                    reportChapterButtonClick(feeButton.mName)
                }
                if (params.size > 2) {
                    Util.clickReadContent("支付模块", params[2], chapterIndex.toString())
                }
            }
            // This branch returns true even when the url part is empty and nothing is requested.
            return true
        } else if (link.startsWith("api_pop")) {
            val params = link.split("@@").toTypedArray()
            if (params.size > 1 && !TextUtils.isEmpty(params[1])) {
                requestAndShowPopup(params[1], chapterIndex)
            }
            if (params.size > 2) {
                Util.clickReadContent("支付模块", params[2], chapterIndex.toString())
            }
            return true
        } else if (link.startsWith("half_h5")) {
            val params = link.split("@@").toTypedArray()
            if (params.size > 1 && !TextUtils.isEmpty(params[1])) {
                // The fee activity is started for a result with request code 4096; the url carries
                // the same nextChapterAutoBuy flag as the recharge path, and start_from is 1.
                val intent = Intent(finalFrag.activity, ActivityFee::class.java)
                val key = fragment.bookIdString + chapterIndex
                val order = BookBrowserPresenter.readOrders[key]
                val url = if (order?.mFeePreInfo != null) {
                    params[1] + "&nextChapterAutoBuy=" + (if (order.mFeePreInfo.mAutoBuySwitch) 1 else 0)
                } else params[1]
                intent.putExtra("feeUrl", url)
                intent.putExtra("start_from", 1)
                finalFrag.startActivityForResult(intent, 4096)
                Util.overridePendingTransition(finalFrag.activity, R.anim.slide_in_bottom_500, 0)
                Diagnosis.codeLog("唤起订单#电子书付费插页", 4)
                if (fragment.presenter.isViewAttached) {
                    finalFrag.setReadingStarted(true)
                }
                if (order?.mFeePreInfo != null) {
                    val feeButton = findFeeButtonByUrl(params[1], chapterIndex)
                    // These click events depend on exact button-name matches, so a button renamed
                    // on the server side stops producing them.
                    if (feeButton != null && "批量购买" == feeButton.mName) {
                        val data = EventMapData()
                        data.page_type = "reading"
                        data.page_key = fragment.bookIdString
                        data.page_name = fragment.bookName2
                        data.cli_res_type = "button"
                        data.cli_res_name = "批量购买"
                        val ext = ArrayMap<String, String>()
                        ext["type"] = "inset_page"
                        ext["see_video"] = if (APP.mIsSeeVideo) "1" else "2"
                        ext["button_type"] = if (feeButton.isLight) "selected" else "unselected"
                        data.ext = ext
                        Util.clickEvent(data)
                    }
                    if (feeButton != null && "充值购买本章" == feeButton.mName) {
                        val data = EventMapData()
                        data.page_type = "reading"
                        data.page_key = fragment.bookIdString
                        data.page_name = fragment.bookName2
                        data.cli_res_type = "button"
                        data.cli_res_name = "单章"
                        val ext = ArrayMap<String, String>()
                        ext["is_buy"] = if (order.mFeePreInfo.mAutoBuySwitch) "1" else "2"
                        ext["type"] = "inset_page"
                        ext["buy_type"] = "recharge"
                        ext["see_video"] = if (APP.mIsSeeVideo) "1" else "2"
                        ActionTracker.appendVideoParams(ext, "video_book")
                        ext["button_type"] = if (feeButton.isLight) "selected" else "unselected"
                        data.ext = ext
                        Util.clickEvent(data)
                    }
                    if (order.mFeePreInfo.mAdInfo != null) {
                        val adButton = findAdButtonByUrl(params[1], chapterIndex)
                        if (adButton != null && adButton.mName.startsWith("充值其他金额")) {
                            reportRechargeOtherClick()
                        }
                    }
                }
                // These prefix checks run on the whole link, so half_h5_PaidPackage and
                // half_h5_micropayment links also go through the generic half_h5 handling above.
                if (link.startsWith("half_h5_PaidPackage")) {
                    reportPaidPackageClick()
                }
                if (link.startsWith("half_h5_micropayment")) {
                    reportBuyChapterClick()
                }
            }
            // Runs even when the url part is empty, and the order is looked up again because the
            // earlier lookup is scoped to the block above.
            if (params.size > 2) {
                val key2 = fragment.bookIdString + chapterIndex
                val order2 = BookBrowserPresenter.readOrders[key2]
                var isAutoBuy = 0
                var showDesc = 0
                if (order2?.mFeePreInfo != null) {
                    isAutoBuy = if (order2.mFeePreInfo.mAutoBuySwitch) 1 else 0
                    val feeButton = findFeeButtonByUrl(params[1], chapterIndex)
                    if (feeButton != null && !TextUtils.isEmpty(feeButton.mDesc)) {
                        showDesc = 1
                    }
                }
                if (order2 != null) {
                    Util.clickReadContent(
                        fragment.bookIdString,
                        "支付模块",
                        params[2],
                        chapterIndex.toString(),
                        fragment.chapterName,
                        isAutoBuy,
                        showDesc,
                        if (order2.mFeePreInfo == null) "" else order2.mFeePreInfo.mAmount,
                        if (order2.mFeePreInfo == null) "" else order2.mFeePreInfo.mCouponDesc
                    )
                }
            }
            return true
        } else if (link.startsWith("full_h5")) {
            val params = link.split("@@").toTypedArray()
            if (params.size > 1 && !TextUtils.isEmpty(params[1])) {
                // The page opens before the analytics step; a Throwable from decoding or reporting
                // is only logged.
                PluginRouter.openUrl(true, finalFrag.activity, params[1], null, -1, true)
                try {
                    val key = fragment.bookIdString + chapterIndex
                    val order = BookBrowserPresenter.readOrders[key]
                    if (order?.mFeePreInfo?.mAdInfo != null) {
                        val name = order.mFeePreInfo.mAdInfo.mName
                        // The ad click is reported only when the opened url equals the URL-decoded
                        // ad url and the ad has a name.
                        if (!TextUtils.isEmpty(name) &&
                            params[1] == URLDecoder.decode(order.mFeePreInfo.mAdInfo.mUrl, "utf-8")
                        ) {
                            val data = EventMapData()
                            data.page_type = "reading"
                            data.page_key = fragment.bookIdString
                            data.page_name = fragment.bookName2
                            data.cli_res_type = "inset_page"
                            data.cli_res_name = name
                            val ext = ArrayMap<String, String>()
                            ext["type"] = "inset_page"
                            data.ext = ext
                            Util.clickEvent(data)
                        }
                    }
                } catch (e: Throwable) {
                    LOG.E("log", e.message)
                }
            }
            if (params.size > 2) {
                Util.clickReadContent("支付模块", params[2], chapterIndex.toString())
            }
            return true
        } else if (link.startsWith("video_ad")) {
            // When a reward video completes with the view still attached and bookInfo present, the
            // current chapter is unlocked and a layout pass is requested 200 ms later. The click
            // event below is sent whether or not a proxy exists or the video finishes.
            val adProxy = ProxyFactory.createProxy(AdProxy::class.java)
            if (adProxy != null) {
                val extra = Bundle()
                extra.putInt("reward_video_action", 100)
                extra.putString("reward_video_position", "video_book")
                extra.putString("reward_video_book_id", fragment.bookIdString)
                extra.putString("reward_video_book_name", bookName)
                extra.putString("reward_video_chapter_index", currentChapterNumber.toString())
                extra.putBoolean("reward_video_is_read_page", true)
                adProxy.transact(extra) { _, _ ->
                    if (fragment.presenter.isViewAttached && finalFrag.bookInfo != null) {
                        APP.mIsSeeVideo = true
                        finalFrag.presenter.unlockChapterByVideo(finalFrag.bookInfo!!.curChapterIndex)
                        IreaderApplication.getInstance().mainHandler.postDelayed({
                            if (fragment.presenter.isViewAttached) {
                                try {
                                    finalFrag.requestBookViewLayout()
                                } catch (e: Exception) {
                                    // ignore
                                }
                            }
                        }, 200L)
                    }
                }
            }
            val data = EventMapData()
            data.page_type = "reading"
            data.page_key = fragment.bookIdString
            data.page_name = fragment.bookName2
            data.cli_res_type = "video_unlock"
            data.cli_res_name = "视频解锁"
            data.station_uid = "S161854883655023"
            // If lastReadOrder has no fee info, the exception is logged and the event is sent
            // without ext.
            try {
                val ext = ArrayMap<String, String>()
                val aboutToClose = lastReadOrder
                ext["signed_type"] = if (aboutToClose != null && aboutToClose.mFeePreInfo.mAutoBuySwitch) "1" else "0"
                data.ext = ext
            } catch (e: Exception) {
                LOG.E("log", e.message)
            }
            Util.clickEvent(data)
            return true
        }
        return false
    }

    override fun setPreviewMode(preview: Boolean) {
        previewEnabled = preview
    }

    /**
     * The cast throws ClassCastException if the callback is not a BookFeeController; this is what
     * makes curtView usable in getPageHtml.
     */
    override fun attachListener(view: ReaderCallback) {
        curtView = view as BookFeeController
    }

    override fun onPageIndexChanged(index: Int) {
        pageIndex = index
    }
}
