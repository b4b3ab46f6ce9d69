package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.graphics.RectF
import android.text.TextUtils
import android.text.format.Time
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import book.Book
import idea.ui2.BookmarkManager
import campaign.CampaignApi
import app.reader.chapend.BookReadInfo
import com.alibaba.fastjson.JSON
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.Entrance.Plugin
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.chaprec.ChapterRec
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.MD5
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.chaprec.ChapterEndRecommendView
import com.torbedor.iReader.ui.window.WindowTouFangBackConfirm
import com.torbedor.iReader.ui.window.WindowTouFangBenefits
import com.torbedor.iReader.ui.window.WindowTouFangPush
import com.torbedor.iReader.ui.window.WindowTouFangRecommend
import com.torbedor.iReader.ui.window.WindowVipContinueBuy

import helper.ReaderHelper

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import promote.ClickReporter
import promote.RecommendManager

import app.reader.PageAdListener
import app.reader.ReaderHost

import recommend.RecommendHolder

import state.ReadStateManager

import storage.SpStore

import task.TaskRunner

import app.beldavik.Contents
import app.beldavik.ReadingTracker

/**
 * Reading-screen fragment that takes token, event and chapter keyword callbacks from the native
 * layout core, hosts page ads and observes EPUB font switches.
 */
class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), JNITokenLoader, JNIEventCallback, JNIChapterGraphKeywordCallback, ReaderHost, PageAdListener, GlobalObserver.EpubFontSwitchObserver {
    var gestureDetector: GestureDetector? = null
    var bottomBar: LinearLayout? = null
    var frameLayout: FrameLayout? = null
    var guideUI: GuideUI? = null
    var activeAdImageRect: RectF? = null
    var isOrderDialogShown = false
    var recommendCache: RecommendHolder? = null
    var bookId: String? = null

    override lateinit var mCore: LayoutCore

    var hasPendingChapter = false

    var lastPageCount = 0
    var isAutoScrolling = false
    var hasOpenError = false
    var isChapterChanged = false

    var chapterIds: List<Int>

    var isNightMode = false
    var isLandscape = false
    var isMenuShown = false
    var hasTopInfo = false
    var chapterCount = 0

    var chapterIndex = 0
    var chapterEndRecommendView: ChapterEndRecommendView? = null

    val actionReceiver: ActionObservable.ActionReceiver

    var bookActivity: Activity_BookBrowser_TXT? = null

    var isAdShown = false
    val bookPresenter = BookBrowserPresenter(this)

    val time = Time()
    val bookStateHolder = BookReadInfo()

    var isAnimating = true

    val networkReceiver: BroadcastReceiver
    var bookInfo: BookmarkManager
    var lastMotionEvent: MotionEvent? = null
    var readWidget: IReadWidget? = null
    /**
     * Evaluated once when the fragment is constructed; later changes behind isAdDisabled() are not
     * picked up.
     */
    var isCompatibleDevice = isAdDisabled()

    var pageTag: String
    val readerHelper: ReaderHelper

    object ArgKeys {
        const val DATA_KEY = "data"
        const val CALLBACK_KEY = "callback"
        const val BEFORE_CLOSE_KEY = "before_close"

        const val LOCATION_KEY = "location"
    }

    inner class DownloadCancelCallback : APP.DialogCancelListener {
        override fun onCancel(data: Any?) {
            // The cancel payload must be the download key as a String; any other type throws
            // ClassCastException before the core is told anything.
            ReadStateManager.getInstance().cancelDownload(data as String)
            mCore.onStopAutoScroll()
            // False tells the core the chapter download did not finish, after auto scroll has
            // already stopped.
            mCore.notifyDownLoadChapFinish(false)
        }
    }

    private fun checkShowOrderDialog(chapId: Int) {
        LOG.D("show_order_dialog", "chapId: " + chapId + " curChapIndex: " + mBook!!.curChapIndex)
        // Only the chapter being read can open the order dialog, and openOrderDialog sets
        // isOrderDialogShown, so later calls do nothing until that flag is cleared.
        if (chapId == mBook!!.curChapIndex && !isOrderDialogShown) {
            val runnable = Runnable { openOrderDialog(this, chapId) }
            if (handler != null) {
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 20L)
            }
        }
    }

    private fun loadLocalRecommend() {
        if (recommendCache == null) {
            recommendCache = RecommendHolder()
        }
        val name: String
        val type: String
        // A book id of 0 means the cache key falls back to the book name; the prefixes keep name
        // keys and id keys apart, e.g. id 1234 gives MD5 of "book_id_1234".
        if (mBook!!.bookItem.mBookID == 0) {
            name = mBook!!.bookItem.mName
            type = "book_name_"
        } else {
            name = mBook!!.bookItem.mBookID.toString()
            type = "book_id_"
        }
        val key = MD5.md5(type + name)
        val saveTime = SpStore.getInstance().getLong(key, 0L)
        val apiVersion = PluginRely.getAPIVersion()
        val savedVersion = SpStore.getInstance().getInt("iReader_version", 0)
        // The cached list is reused for one day, as long as the app version has not grown since it was saved.
        if (saveTime != 0L && System.currentTimeMillis() - saveTime <= 86400000L && apiVersion <= savedVersion) {
            // The cached file is read off the calling thread; an empty file falls back to a fresh
            // load inside loadCachedRecommend.
            TaskRunner.execute(Runnable { loadCachedRecommend(key, this, type, name) })
        } else {
            loadRecommendBooks(type, name)
        }
    }

    override fun updateActiveAdImageRect(rect: RectF?) {
        LOG.E("activeAdImageRect: ", "activeAdImageRect")
        // The caller's rect is copied, so later changes to it do not move the stored ad area.
        activeAdImageRect = if (rect != null) RectF(rect) else null
    }

    fun showChapterEndRecommend(book: ChapterRec.LocalBookRecommendBean.BooksBean?, chapterIndex: Int): ChapterEndRecommendView? {
        if (book == null) {
            return null
        }
        // A new view is built when none exists, when the cached one is still attached to a parent,
        // or when it belongs to another chapter; only a detached view for the same chapter is
        // reused.
        if ((chapterEndRecommendView != null && chapterEndRecommendView!!.parent != null) || chapterEndRecommendView == null || chapterEndRecommendView!!.position != chapterIndex) {
            chapterEndRecommendView = ChapterEndRecommendView(activity)
        }
        chapterEndRecommendView!!.bindBook(book)
        chapterEndRecommendView!!.position = chapterIndex
        return chapterEndRecommendView
    }

    fun isJsonParamString(base64String: String): Boolean {
        // Only the prefix is checked; the content after "JsonParam:" is not validated.
        return !TextUtils.isEmpty(base64String) && base64String.startsWith("JsonParam:")
    }

    fun showExitDialog(requestExitDialog: Int, curChapterIndex: String) {
        var windowType = ""
        val contents = ArrayList<Contents>()
        // windowType stays empty for every other view type, and it is only reported by the
        // back-confirm branch below.
        if (RecommendManager.ViewType.VIEW_TYPE_READ_TASK == RecommendManager.getInstance().getViewType()) {
            windowType = "阅读领优惠券"
        } else if (RecommendManager.ViewType.VIEW_TYPE_CHAP_PREVIEW == RecommendManager.getInstance().getViewType()) {
            windowType = "章节预告"
        }
        when (RecommendManager.getInstance().getViewType()) {
            RecommendManager.ViewType.VIEW_TYPE_RECOMMEND_BOOKS->{
                val withdraw = WindowTouFangRecommend(activity, { window ->
                    window.close()
                    exitReader()
                }) {
                }
                mControl.show(900000014, withdraw)
                ClickReporter.report("退出阅读器推单本书")
            }

            RecommendManager.ViewType.VIEW_TYPE_BENEFITS->{
                val benefits = WindowTouFangBenefits(activity, { window, hasActivity ->
                    window.close()
                    // The benefits window exits the reader only when hasActivity is true;
                    // otherwise it just closes.
                    if (hasActivity) {
                        exitReader()
                    }
                })
                mControl.show(900000016, benefits)
                ClickReporter.report("退出阅读器引导福利页")
            }

            else->{
                val withdraw = WindowTouFangBackConfirm(activity)
                withdraw.setContentView(activity, requestExitDialog, curChapterIndex)
                withdraw.setOnBottomBtnClickListener(object : WindowTouFangBackConfirm.OnBottomBtnClickListener {
                    override fun onBottomBtnClick(v: View?, backBtn: Boolean) {
                        withdraw.close()
                        // Only the back button leaves the reader; the other button just closes the
                        // window.
                        if (backBtn) {
                            exitReader()
                        }
                    }
                })
                mControl.show(900000013, withdraw)
                ReadingTracker.reportWindowShow(curChapterIndex, "投放退出挽留弹窗", windowType, contents)
            }
        }
        // Posted so the navigation bar is closed after the window show has run, not before.
        handler.post {
            closeNavigationBarLater(this)
        }
    }

    companion object {
        @JvmStatic
        fun runCloseNavigationBarIfNeeded(fragment: BookBrowserFragment) {
            fragment.closeNavigationBarIfNeeded()
        }

        @JvmStatic
        fun openOrderDialog(fragment: BookBrowserFragment, chapId: Int) {
            fragment.isOrderDialogShown = true
            fragment.bookPresenter.showOrderDialog(fragment.mBook!!.bookItem.mBookID, chapId, false)
        }

        @JvmStatic
        fun requestNewUserActivity(book: Book, fragment: BookBrowserFragment) {
            val bookName = book.bookItem.mName
            if (bookName != null) {
                // Both the success and failure callbacks reset "actid" and "actid-bid" to "-1", so
                // either outcome clears the stored activity ids the same way.
                CampaignApi.requestCampaign(fragment.getActId(), {
                    LOG.D("NewTouFangPop", "活动成功：" + fragment.getActId())
                    PluginRely.setSPString("actid", "-1")
                    PluginRely.setSPString("actid-bid", "-1")
                    val activity = fragment.activity
                    val push = WindowTouFangPush(activity, bookName) {
                    }
                    fragment.mControl.show(900000015, push)
                    ClickReporter.report("新人代金券领取弹窗")
                }, { message: String ->
                    LOG.D("NewTouFangPop", "活动失败：" + fragment.getActId() + " " + message)
                    PluginRely.setSPString("actid", "-1")
                    PluginRely.setSPString("actid-bid", "-1")
                })
            }
        }

        @JvmStatic
        fun setLandscapeOrientation(fragment: BookBrowserFragment) {
            // 0 is SCREEN_ORIENTATION_LANDSCAPE.
            fragment.bookActivity!!.setRequestedOrientation(0)
        }

        @JvmStatic
        fun restoreOrientation(fragment: BookBrowserFragment) {
            // -1 is SCREEN_ORIENTATION_UNSPECIFIED, handing orientation back to the system.
            fragment.bookActivity!!.setRequestedOrientation(-1)
            val activity: ActivityBase = fragment.bookActivity!!
            activity.alertDialogController.requestView()
        }

        @JvmStatic
        fun onSwitchFontClick(fragment: BookBrowserFragment, view: View?) {
            fragment.mControl.dissmiss(900000004)
            // The font plugin starts 300 ms after window 900000004 is dismissed, not in the same
            // pass.
            fragment.handler.postDelayed({ startFontPlugin(fragment) }, 300L)
        }

        @JvmStatic
        fun startFontPlugin(fragment: BookBrowserFragment) {
            Plugin.startFont(fragment.activity, null, 18)
        }

        @JvmStatic
        fun loadCachedRecommend(key: String?, fragment: BookBrowserFragment, type: String, name: String) {
            val json = FILE.read(RecommendHolder.getCachePath(key))
            // An empty or missing cache file triggers a fresh load; a file that fails to parse
            // does not, it only clears recommendBean.
            if (TextUtils.isEmpty(json)) {
                fragment.loadRecommendBooks(type, name)
            } else {
                try {
                    // If recommendCache is null, the parse result is dropped and no chapter is
                    // selected, with no error raised.
                    fragment.recommendCache?.recommendBean = JSON.parseObject(json, ChapterRec.LocalBookRecommendBean::class.java)
                    // Selection runs only after a successful parse, using the core's current
                    // chapter index.
                    fragment.recommendCache?.selectForChapter(fragment.mCore.chapIndexCur)
                } catch (e: Exception) {
                    fragment.recommendCache?.recommendBean = null
                }
            }
        }

        @JvmStatic
        fun showSuperVipBuyDialog(fragment: BookBrowserFragment, chapterId: Int, flags: Int) {
            val alertDialogController = (fragment.activity as ActivityBase).alertDialogController
            val inflater = LayoutInflater.from(fragment.activity)
            val group = inflater.inflate(R.layout.alert_vip_buy, null) as ViewGroup
            Util.applyAlertDialogCenterMargin(group)
            val tipView = group.findViewById<View>(R.id.alert_vip_buy) as TextView
            alertDialogController.setListenerResult { eventType, result ->
                onSuperVipBuyDialogResult(fragment, chapterId, flags, eventType, result)
            }
            // The dialog result listener is registered before the dialog is shown, so an early
            // result still reaches onSuperVipBuyDialogResult.
            tipView.setText(fragment.getString(R.string.super_vip_buy_tip))
            alertDialogController.showDialog(fragment.activity, group,
                    fragment.getString(R.string.super_vip_buy_title),
                    fragment.getString(R.string.cancel),
                    fragment.getString(R.string.vip_buy_yes), true)
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = fragment.getPageName()
            data.page_key = fragment.getPageKey()
            data.cli_res_type = "expose"
            data.block_type = "window"
            data.block_name = "svip购买书籍弹窗"
            Util.showEvent(data)
        }

        // 11 is the buy button, 12 the cancel button.
        @JvmStatic
        fun onSuperVipBuyDialogResult(fragment: BookBrowserFragment, chapterId: Int, flags: Int, eventType: Int, result: Any?) {
            // Event types other than 11 and 12 report nothing and buy nothing.
            if (eventType != 11) {
                if (eventType == 12) {
                    val data = EventMapData()
                    data.page_type = "reading"
                    data.page_name = fragment.getPageName()
                    data.page_key = fragment.getPageKey()
                    data.cli_res_type = "cancel"
                    data.block_type = "window"
                    data.block_name = "svip购买书籍弹窗"
                    Util.clickEvent(data)
                }
            } else {
                // The chapter id and flags are combined with a bitwise AND before being passed on.
                fragment.openBuyChapter(chapterId and flags)
                val data = EventMapData()
                data.page_type = "reading"
                data.page_name = fragment.getPageName()
                data.page_key = fragment.getPageKey()
                data.cli_res_type = "buy"
                data.block_type = "window"
                data.block_name = "svip购买书籍弹窗"
                Util.clickEvent(data)
            }
        }

        @JvmStatic
        fun closeNavigationBar(fragment: BookBrowserFragment) {
            SystemBarUtil.closeNavigationBar(fragment.activity)
        }

        @JvmStatic
        fun showVipContinueBuyWindow(expireTime: Long, fragment: BookBrowserFragment, chapterId: Int, flags: Int) {
            val buy = WindowVipContinueBuy()
            // expireTime is in seconds; e.g. 86400 becomes 86_400_000 ms.
            val date = Date(expireTime * 1000)
            // Formatted with the device's default locale and time zone, so the shown day can
            // differ across zones.
            buy.setVipBuyTips(SimpleDateFormat("yyyy.MM.dd").format(date))
            buy.setOnSubmitListener { onVipContinueBuySubmit(fragment, chapterId, flags) }
            buy.setOnDismissListener { reportVipDialogCancel(fragment) }
            buy.showWindow(fragment.activity)
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = fragment.getPageName()
            data.page_key = fragment.getPageKey()
            data.cli_res_type = "expose"
            data.block_type = "window"
            data.block_name = "vip购买书籍弹窗"
            Util.showEvent(data)
        }

        @JvmStatic
        fun onVipContinueBuySubmit(fragment: BookBrowserFragment, chapterId: Int, flags: Int) {
            fragment.openBuyChapter(chapterId and flags)
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = fragment.getPageName()
            data.page_key = fragment.getPageKey()
            data.cli_res_type = "buy"
            data.block_type = "window"
            data.block_name = "vip购买书籍弹窗"
            Util.clickEvent(data)
        }
    }
}
