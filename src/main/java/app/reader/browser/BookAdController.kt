/*
 * Connects a reader fragment with its ad position managers and the native layout core. It builds
 * three managers from a proxy that is created once and kept, asks them which ad ids to show, wraps
 * each id as a LifecycleAdItem of the between-page type, and hands those items to the layout core.
 * resumeAd must run first: until it does, the manager fields are null, and getAdItems,
 * loadPrefaceAd, destroyAd and pauseAd skip their ad work. Show, hide and destroy events from the
 * layout core come back through the cached item callback and go to one manager, chosen by the type
 * code of the ad id. The prefaceAdItem field, filled by loadPrefaceAd, is what isAdLoaded checks
 * and what onManageDetailPage inserts.
 */
package app.reader.browser

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.download.fee.ReadRecordManager
import util.StringUtil
import app.tts.playback.BookFileUtils
import book.Book
import book.TextBook
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.free.FreeControl
import com.torbedor.iReader.module.idriver.ad.AdIdSpec
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.ad.IAdPosManager
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.app.DeviceInfor
import config.ConfigCenter
import app.reader.ReaderCallback
import app.reader.ReaderHost

/**
 * Holds the fragment for its whole life and reads all reading state from it on each call, so every
 * result reflects the fragment at the moment of the call.
 */
class BookAdController(val fragment: BookBrowserFragment) :
    BookBrowserAdPresenter, ReaderHost {
    /**
     * Set only by attachListener, which casts the callback. setAdTag reads this field, so calling
     * setAdTag before attachListener throws UninitializedPropertyAccessException.
     */
    lateinit var curtView: BookBrowserAdView

    /**
     * getAdProxy fills this on first use. resumeAd and setAdTag go through getAdProxy, so once a
     * proxy exists the same one is reused.
     */
    var adProxyInstance: AdProxy? = null // 广告代理

    /**
     * Records whether the layout core currently holds the detail page, so onManageDetailPage
     * inserts it at most once and removes only a page it inserted.
     */
    var isDetailPageInserted = false
    /**
     * Created by setAdTag for the READ_END position. Each setAdTag call replaces it; until the
     * first call it stays null.
     */
    var pageAdView: IAdView? = null
    /**
     * Between-page ad manager, built in resumeAd. getAdItems and pauseAd use it, and the item
     * callback falls back to it for ids that match neither of the other two types.
     */
    var pagePatchPosManager: IAdPosManager? = null
    /**
     * Built in resumeAd. destroyAd asks it for ids to insert into the current page, and the item
     * callback routes ids of type 50331648 to it.
     */
    var prefacePosManager: IAdPosManager? = null // 内页头部广告坑
    /**
     * Built in resumeAd with the book id. It drives loadPrefaceAd and onCommentResult and receives
     * callback events for ids of type 67108864.
     */
    var bookDetailPosManager: IAdPosManager? = null // 头部广告位
    /**
     * Cached by getAdItemCallback, so the layout core is always handed the same callback object.
     */
    var itemCallback: JNIAdItemCallback? = null //内页广告回调
    /**
     * Set to true just before the first setAdPosition call from onHide2 or refreshAd. onHide2
     * checks it so it pushes the initial position only once.
     */
    var isInitialized = false
    /**
     * First preface ad id returned by the book detail manager. When this is non-null, isAdLoaded
     * returns true.
     */
    private var prefaceAdItem: JNIAdItem? = null

    // 内页头部广告参数
    private fun buildPrefaceBundle(detailData: String?): Bundle? {
        // Returns null when there is no detail data, the layout is not ready, no book is open, or
        // the activity is missing or finishing. loadPrefaceAd passes that null straight to
        // needShowAd. Otherwise it fills a bundle with the current read state.
        val fragment = fragment
        if (detailData == null || !fragment.isLayoutReady || !fragment.layoutCore.isBookOpened || fragment.activity == null || fragment.activity!!.isFinishing) {
            return null
        }
        val prefaceBundle = Bundle()
        // True only when the fragment reports it is on the first page.
        prefaceBundle.putBoolean("is_show_detail_read_preface", fragment.isFirstPage())
        prefaceBundle.putString("book_detail_data", detailData)
        prefaceBundle.putBoolean("isPreface", true)
        prefaceBundle.putInt("book_effect_mode", ConfigMgr.getInstance().readConfig.mBookEffectMode)
        // The screen direction is stored under the key screen_duration, so any reader of this
        // bundle must use that exact key.
        prefaceBundle.putInt(
            "screen_duration",
            ConfigMgr.getInstance().readConfig.mScreenDirection
        )
        prefaceBundle.putBoolean("is_auto_scrolling", fragment.layoutCore.mIsAutoScrolling)
        // Playback is checked against this book's file path.
        prefaceBundle.putBoolean("is_playing_tts", BookFileUtils.isBookPlaying(fragment.bookFilePath))
        prefaceBundle.putBoolean("is_vlayout", fragment.isVerticalLayout())
        return prefaceBundle
    }

    private fun buildReadPageBundle(): Bundle? {
        val fragment = fragment
        // Uses the same readiness checks as buildPrefaceBundle, without the detail data check.
        // destroyAd relies on the null result when the book is not ready.
        if (fragment.isLayoutReady && fragment.layoutCore.isBookOpened && fragment.activity != null && !fragment.activity!!.isFinishing) {
            val paramAdIsVisible: Boolean = fragment.isGuideShowing
            val paramAdBookId: String = fragment.bookIdString
            val paramAdBookName: String = fragment.bookName2
            val paramAdBookChapNum =
                fragment.bookInfo!!.getChapterId(fragment.layoutCore.chapIndexCur)
            val paramReadProgress = fragment.layoutCore.pageMinPercentInChapter
            val paramHasPrePage = fragment.layoutCore.hasPrevChap()
            val mIsAutoScrolling = fragment.layoutCore.mIsAutoScrolling
            val pageSwitchListenerStatus: Boolean = fragment.layoutCore.isChapTailPageCur
            val mBookEffectMode: Int = ConfigMgr.getInstance().readConfig.mBookEffectMode
            val mScreenDirection: Int = ConfigMgr.getInstance().readConfig.mScreenDirection
            // isAd is the inverse of isFooterAllowed. adLoaded is true once loadPrefaceAd has
            // stored an item.
            val isAd = !fragment.isFooterAllowed
            val adLoaded = isAdLoaded()
            // The arguments are positional: an empty string fills the fifth slot and a fixed true
            // fills the fifteenth, so inserting or reordering values shifts their meaning.
            return AdUtil.getReadPageAdBundle(
                paramAdIsVisible,
                paramAdBookId,
                paramAdBookName,
                paramAdBookChapNum,
                "",
                paramReadProgress,
                paramHasPrePage,
                mIsAutoScrolling,
                ConfigMgr.getInstance().readConfig.mEnableVolumeKey,
                pageSwitchListenerStatus,
                mBookEffectMode,
                fragment.isSinglePageMode(),
                mScreenDirection,
                BookFileUtils.isBookPlaying(fragment.bookFilePath),
                true,
                fragment.isVerticalLayout(),
                fragment.isLocalBook,
                fragment.isTokenExpired,
                isAd,
                adLoaded
            )
        }
        return null
    }

    /**
     * Builds the READ_END ad view on the menu bar and tags it with the given tag, the book name
     * and single page mode. Nothing is created when getAdProxy returns null.
     */
    override fun setAdTag(tag: String?) {
        val fragment = fragment
        adProxyInstance = getAdProxy()
        if (adProxyInstance != null) {
            pageAdView = curtView.createAdView(adProxyInstance!!, "READ_END", fragment.readMenuBar)
            AdUtil.setExtras(
                pageAdView,
                tag,
                fragment.bookName2,
                fragment.isSinglePageMode()
            )
        }
    }

    /**
     * Always records book info and posts the progress to pageAdView first. At book end, for
     * non-local books with free ads, it also binds the end model. Then it asks the page patch
     * manager for ids. It returns null when that manager is missing or gives no ids; otherwise it
     * returns one between-page item per id, in the manager's order.
     */
    override fun getAdItems(
        i: Int,
        readProgress: Int,
        chapterIndex: Int,
        chapterCount: Int,
        hasPrePage: Boolean,
        pageSwitchListenerStatus: Boolean
    ): Array<JNIAdItem?>? {
        var adItem: JNIAdItem?
        val fragment = fragment
        AdUtil.setBookInfo(
            fragment.bookIdString,
            fragment.bookName2, readProgress
        )
        // Read once on the calling thread, so the posted runnable and the later calls all use the
        // same value.
        val canShowAnnotation: Boolean = fragment.canShowAnnotation()
        // handler is nullable here; when it is null the progress notice is not sent.
        fragment.handler?.post {
            AdUtil.notifyChapIndex2Ad(
                this@BookAdController.pageAdView,
                readProgress,
                fragment.isChapterTokenExpired(i),
                canShowAnnotation
            )
        }
        // All four conditions must hold: an end model exists, the reader is at book end, free ads
        // are allowed, and the book is not local.
        if (fragment.bookEndModel != null && fragment.isBookEnd && fragment.shouldShowFreeAd && !fragment.isLocalBook) {
            fragment.bookEndModel!!.bindChapter(
                fragment.bookFilePath, fragment.isSinglePageMode(), readProgress, fragment.isChapterTokenExpired(i), canShowAnnotation,
                { fragment.refreshPageLayout() },
                { fragment.refreshPresenterState() }
            )
        }
        // Checked only after book info and the progress notice are sent, so those always happen,
        // even before resumeAd.
        if (pagePatchPosManager == null) {
            return null
        }
        val outAdList = AdUtil.adPosNeedShowAd(
            pagePatchPosManager, readProgress, chapterIndex,
            chapterCount, hasPrePage, pageSwitchListenerStatus,
            fragment.isChapterTokenExpired(i), canShowAnnotation
        )
        if (outAdList == null || outAdList.isEmpty()) {
            return null
        }
        val adItems: ArrayList<JNIAdItem?> = ArrayList<JNIAdItem?>()
        var index = 0
        val size: Int = outAdList.size
        while (index < size) {
            adItem = LifecycleAdItem()
            // Each returned value is narrowed with toInt; for example, a returned 7 becomes an
            // item with adId 7 and the between-page type.
            adItem.adId = (outAdList[index].toInt())
            adItem.adType = (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
            adItems.add(adItem)
            index++
        }
        return adItems.toTypedArray()
    }

    override fun getAdPosManager(): IAdPosManager? {
        return bookDetailPosManager
    }

    override fun attachListener(callback: ReaderCallback) {
        // A ReaderCallback that is not a BookBrowserAdView makes this cast throw
        // ClassCastException.
        curtView = callback as BookBrowserAdView
    }

    /**
     * Asks the book detail manager whether a preface ad should show and keeps only the first id of
     * param_ad_id: a result of [12, 15] stores an item with adId 12 and drops 15. If no result or
     * an empty list comes back, prefaceAdItem keeps its previous value.
     */
    override fun loadPrefaceAd(detailData: String?) {
        if (bookDetailPosManager != null) {
            val resultBundle = bookDetailPosManager!!.needShowAd(buildPrefaceBundle(detailData))
            if (resultBundle != null) {
                val prefaceAds = resultBundle.getIntegerArrayList("param_ad_id")
                if (prefaceAds != null && prefaceAds.size > 0) {
                    val adItem: JNIAdItem = LifecycleAdItem()
                    adItem.adId = prefaceAds[0]
                    adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value
                    prefaceAdItem = adItem
                }
            }
        }
    }

    override fun onCommentResult(requestCode: Int, data: Intent?) {
        // Only request code 65540 is handled. The comment parcelable from the result intent, or
        // null when the intent is null, goes to the book detail manager as a comment_result_ok
        // transaction with no reply callback.
        if (bookDetailPosManager != null && requestCode == 65540) {
            val commentBundle = Bundle()
            commentBundle.putString("transact_command", "comment_result_ok")
            commentBundle.putParcelable("comment", data?.getParcelableExtra("comment"))
            bookDetailPosManager?.transact(commentBundle, null)
        }
    }

    /**
     * Calls onDestroy on the page view and on each of the three managers that exists; the fields
     * themselves keep their references.
     */
    override fun onDestroy() {
        if (pageAdView != null) {
            pageAdView!!.onDestroy()
        }
        if (pagePatchPosManager != null) {
            pagePatchPosManager!!.onDestroy()
        }
        if (prefacePosManager != null) {
            prefacePosManager!!.onDestroy()
        }
        if (bookDetailPosManager != null) {
            bookDetailPosManager!!.onDestroy()
        }
    }

    /**
     * Runs a fixed sequence: start the book status check unless loading, refresh the extras, push
     * the initial ad position once, insert preface ads into the current page, load page patch ads,
     * and rebuild footer ads for text books.
     */
    override fun onHide2() {
        super.onHide2()
        val fragment = fragment
        if (!fragment.isLoading) {
            AdUtil.openBook(
                fragment.bookIdString, fragment.isSinglePageMode(),
                BookStatusCallback(fragment)
            )
        }
        hideAd()
        if (!isInitialized) {
            // The flag is set before the call, so only the first pass pushes a position. A
            // negative chapter index from the stored position is clamped to 0, e.g. -1 becomes 0.
            // bookInfo must be non-null here.
            isInitialized = true
            setAdPosition(fragment.bookInfo!!.getPosition().let(core::getPositionChapIndex)
                .coerceAtLeast(0))
        }
        // destroyAd inserts preface ad items into the current page, and pauseAd then loads page
        // patch ads; both return early until the layout is ready.
        destroyAd()
        pauseAd()
        if (fragment.bookInfo is TextBook) {
            // Order matters: the layout core is set before the cache is cleared and ads are
            // loaded, and binding and measuring come after loading.
            if (fragment.footerAdManager != null) {
                fragment.footerAdManager!!.setLayoutCore(fragment.layoutCore)
                fragment.footerAdManager!!.clearViewCache()
                fragment.footerAdManager!!.initVoteLoader()
                fragment.footerAdManager!!.loadChapterAdsWithRefresh()
                fragment.footerAdManager!!.bind(fragment, fragment.bookInfo)
                fragment.footerAdManager!!.measureAdViewHeight(false)
            }
        }
    }

    override fun onPageEventChange(
        i: Int,
        i2: Int,
        curtChapIndex: Int,
        layoutPercentOfTotalChars: Int,
        layoutProgress: Int
    ) {
        val fragment = fragment
        // Only the hide event records the reading track. The presenter and menu bar updates run
        // for every event type.
        if (i == JNIEventCallback.EventType.EventTypeHide.value) {
            fragment.recordTrack(curtChapIndex, layoutPercentOfTotalChars)
        }
        if (fragment.presenter != null) {
            // checkFastTurn is skipped while the menu bar is shown. showTopHotAnimation always
            // runs.
            if (fragment.readMenuBar == null) {
                fragment.presenter.checkFastTurn(curtChapIndex)
            } else if (!fragment.readMenuBar!!.isShown) {
                fragment.presenter.checkFastTurn(curtChapIndex)
            }
            fragment.presenter.showTopHotAnimation(
                curtChapIndex, layoutPercentOfTotalChars
            )
        }
        // The progress bar alert is refreshed with the current chapter index whenever a menu bar
        // exists, shown or not.
        if (fragment.readMenuBar != null) {
            fragment.readMenuBar!!.updateProgressBarCoolAlertView(curtChapIndex)
        }
    }

    override fun onPause() {
        // Pauses the three managers and then the page view. Any of them may still be null if
        // resumeAd or setAdTag has not run; they are passed to AdUtil as they are.
        super.onPause()
        AdUtil.notifyAdPause(prefacePosManager)
        AdUtil.notifyAdPause(pagePatchPosManager)
        AdUtil.notifyAdPause(bookDetailPosManager)
        AdUtil.notifyAdPause(pageAdView)
    }

    override fun getPrefaceAdManager(): IAdPosManager? {
        return prefacePosManager
    }

    /**
     * Builds the callback once and caches it. Each callback method acts only on between-page items
     * and picks a manager by AdIdSpec.getAdType of the item's id.
     */
    override fun getAdItemCallback(): JNIAdItemCallback {
        if (itemCallback != null) {
            return itemCallback!!
        }
        val fragment = fragment
        itemCallback = object : JNIAdItemCallback {
            override fun onDestory(adItem: JNIAdItem) {//通知广告销毁
                // Destroy notices are posted to the fragment handler; show and hide notices run on
                // the calling thread.
                fragment.handler.post {
                    if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                        // Type 50331648 goes to the preface manager, 67108864 to the book detail
                        // manager, and any other type to the page patch manager.
                        if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                            AdUtil.notifyAdDestroy(this@BookAdController.prefacePosManager, fragment.activity, adItem.adId)
                        } else if (AdIdSpec.getAdType(adItem.adId) == 67108864) {
                            AdUtil.notifyAdDestroy(
                                this@BookAdController.bookDetailPosManager, fragment.activity, adItem.adId
                            )
                        } else {
                            AdUtil.notifyAdDestroy(this@BookAdController.pagePatchPosManager, fragment.activity, adItem.adId)
                        }
                    }
                }
            }

            override fun onHide(adItem: JNIAdItem) {//通知隐藏广告
                // Only book detail ids are reported as hidden; hide events for other types are
                // ignored.
                if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value && (67108864 == AdIdSpec.getAdType(
                        adItem.adId
                    ))
                ) {
                    AdUtil.notifyAdHide(this@BookAdController.bookDetailPosManager, fragment.activity, adItem.adId)
                }
            }

            override fun onShow(adItem: JNIAdItem) {//通知显示广告
                if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                    if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                        AdUtil.notifyAdShow(this@BookAdController.prefacePosManager, fragment.activity, adItem.adId)
                    } else if (AdIdSpec.getAdType(adItem.adId) == 67108864) {
                        AdUtil.notifyAdShow(
                            this@BookAdController.bookDetailPosManager, fragment.activity, adItem.adId
                        )
                    } else {
                        //通知原页内广告
                        AdUtil.notifyAdShow(this@BookAdController.pagePatchPosManager, fragment.activity, adItem.adId)
                        // For type 33554432, after the show notice, the name of the chapter after
                        // the current one is also sent; e.g. current index 4 looks up the name at
                        // index 5.
                        if (AdIdSpec.getAdType(adItem.adId) == 33554432) {
                            //通知下章节名
                            val bookChapIndex = fragment.bookInfo!!.getCurChapterIndex() + 1
                            val catalogItem = fragment.getChapterName(bookChapIndex)
                            AdUtil.notifyNextChapName2Ad(
                                this@BookAdController.pagePatchPosManager,
                                adItem.adId, catalogItem
                            )
                        }
                    }
                }
            }

            override fun onManageDetailPage() {
                // Does nothing until a preface item is loaded. With screen direction 0 and an
                // effect mode other than 3, the detail page is inserted at -1 with that item; in
                // any other setting an inserted page is removed. The flag keeps both actions from
                // repeating.
                if (isAdLoaded()) {
                    if (ConfigMgr.getInstance().readConfig.mScreenDirection == 0 && ConfigMgr.getInstance().readConfig.mBookEffectMode != 3) {
                        if (!isDetailPageInserted) {
                            fragment.layoutCore.insertDetailPage(-1, prefaceAdItem)
                            isDetailPageInserted = true // 标识头部广告插入
                        }
                    } else if (isDetailPageInserted) {
                        fragment.layoutCore.removeDetailPage()
                        isDetailPageInserted = false // 标识头部广告不存在
                    }
                }
            }
        }
        return itemCallback!!
    }

    override fun pauseAd() {
        // Loads page patch ads for the current chapter; returns early until the layout is ready.
        val fragment = fragment
        if (!fragment.isLayoutReady) {
            return
        }
        if (pagePatchPosManager != null) {
            val chapterPayBundle = Bundle()
            chapterPayBundle.putString("book_id", fragment.bookIdString)
            chapterPayBundle.putBoolean("is_finebook", fragment.isSinglePageMode())
            chapterPayBundle.putInt(
                "chapter_index", fragment.bookInfo!!.getChapterId(fragment.layoutCore.chapIndexCur)
            )
            chapterPayBundle.putBoolean("is_tokenExpireTime", fragment.isTokenExpired)
            chapterPayBundle.putBoolean("is_RejectADSettingsClose", fragment.canShowAnnotation())
            pagePatchPosManager!!.loadAd(fragment.activity, chapterPayBundle)
        }
    }

    override fun resumeAd() {
        // Builds new managers on each call and replaces the fields; the earlier managers are not
        // destroyed here. Most other methods need this to have run before they can do any ad work.
        val fragment = fragment
        adProxyInstance = getAdProxy()
        prefacePosManager = AdUtil.getAdPosManager(adProxyInstance, fragment.activity, "AD_POS_READ_PREFACE", fragment.handler)
        pagePatchPosManager = AdUtil.getAdPosManager(adProxyInstance, fragment.activity, "AD_POS_PAGE_PATCH", fragment.handler)
        bookDetailPosManager = AdUtil.getBookDetailPosManager(adProxyInstance, fragment.activity, "AD_POS_BOOK_DETAIL_PREFACE", fragment.handler, fragment.bookIdString)
    }

    override fun destroyAd() {
        // Asks the preface manager for ids using the read page bundle, which is null when the book
        // is not ready. It inserts one between-page item per id into the current page, in the
        // manager's order. Nothing is torn down here.
        val fragment = fragment
        if (!fragment.isLayoutReady) {
            return
        }
        if (prefacePosManager != null) {
            val fileBundle = prefacePosManager!!.needShowAd(buildReadPageBundle())
            if (fileBundle != null) {
                val pList = fileBundle.getIntegerArrayList("param_ad_id")
                var adItem: JNIAdItem?
                if (pList != null && pList.size > 0) {
                    val pAdItems: Array<JNIAdItem?> = arrayOfNulls<JNIAdItem>(pList.size)
                    var j = 0
                    val size3: Int = pList.size
                    while (j < size3) {
                        adItem = LifecycleAdItem()
                        adItem.adId = pList[j]
                        adItem.adType = (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
                        pAdItems[j] = adItem
                        j++
                    }
                    fragment.layoutCore.insertAdItemInCurtPage(pAdItems)
                }
            }
        }
    }

    override fun setAdPosition(index: Int) {
        // Pushes the chapter index to pageAdView with the book-level token expiry, whereas
        // getAdItems passes the per-chapter expiry.
        val fragment = fragment
        AdUtil.notifyChapIndex2Ad(
            pageAdView,
            index, fragment.isTokenExpired, fragment.canShowAnnotation()
        )
    }

    override fun notifyAdsResume() {
        // Scans the current page items. The last between-page item of type 50331648 becomes the
        // preface id, and the last of any other type becomes the page id; each stays 0 when
        // nothing matches. The page id is also given to the book detail manager.
        val curtPageAdList = fragment.layoutCore.curtPageAdList
        var prefaceAdId = 0
        var pageAdId = 0
        if (curtPageAdList != null && curtPageAdList.isNotEmpty()) {
            for (adItem in curtPageAdList) {
                if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                    if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                        prefaceAdId = adItem.adId
                        continue
                    }
                    pageAdId = adItem.adId
                }
            }
        }
        // Transaction bundles from the resumed managers are sent to handleTransactCommand. After
        // all resumes, key and touch events are enabled.
        AdUtil.notifyAdResume(prefacePosManager, prefaceAdId) { paramBundle, _ -> handleTransactCommand(paramBundle) }
        AdUtil.notifyAdResume(pageAdView)
        AdUtil.notifyAdResume(pagePatchPosManager, pageAdId) { paramBundle, _ -> handleTransactCommand(paramBundle) }
        AdUtil.notifyAdResume(bookDetailPosManager, pageAdId) { paramBundle, _ -> handleTransactCommand(paramBundle) }
        setAdVisible(true)
    }

    /**
     * 处理广告界面的TransactCmd
     */
    fun handleTransactCommand(prefacePayBundle: Bundle?) {
        // Ignores null bundles, and any command while the fragment is paused.
        val fragment = fragment
        if (prefacePayBundle != null && !fragment.isPaused) {
            val action = prefacePayBundle.getString("transact_command")
            if (action != null) {
                // disable_turn_page turns key and touch events off. enable_turn_page turns them
                // back on, or, while the book is loading, only sets the deferred task flag. Any
                // other command is ignored.
                when (action) {
                    "disable_turn_page" -> setAdVisible(false)
                    "enable_turn_page" -> if (fragment.isLoading) {
                        fragment.setDeferredTaskFlag(true)
                    } else {
                        setAdVisible(true)
                    }
                }
            }
        }
    }

    override fun getAdProxy(): AdProxy? {
        // Creates the proxy on first use; if the factory returns null, the next call tries again.
        if (adProxyInstance == null) {
            adProxyInstance = ProxyFactory.createProxy(AdProxy::class.java)
        }
        return adProxyInstance
    }

    override fun getAdView(): IAdView? {
        return pageAdView
    }

    override fun getBannerPosManager(): IAdPosManager? {
        return pagePatchPosManager
    }

    override fun isAdShowing(): Boolean
        {
            // Returns true only when none of the blocking modes is on: screen direction 1, channel
            // mode, TTS playing for this book, vertical layout, double page in either orientation,
            // auto scroll, or effect mode 3.
            val BFragment = fragment
            val miguModel: Boolean = ConfigCenter.getInstance().isChannelMode()
            val voiceReadModel = BookFileUtils.isBookPlaying(BFragment.bookFilePath)
            val isSingleReadMode: Boolean =
                ConfigMgr.getInstance().readConfig.mScreenDirection == 1
            val isVerticalLayoutMode: Boolean =
                ConfigMgr.getInstance().readConfig.mIsVLayout
            val isHorizontalDoublePage: Boolean =
                isSingleReadMode && ConfigMgr.getInstance().readConfig.mEnableTwoPage
            // Vertical double page needs a direction other than 1, two-page mode, a tablet, and a
            // screen wider than it is tall, e.g. 1280 by 800 dp counts.
            val isVerticalDoublePage = isSingleReadMode == false && ConfigMgr.getInstance().readConfig.mEnableTwoPage && DeviceInfor.isTabletDevice() && BFragment.resources != null && BFragment.resources.configuration != null && BFragment.resources.configuration.screenHeightDp < BFragment.resources.configuration.screenWidthDp
            // Auto scroll counts only once the layout is ready, so it reads as false before that.
            val autoScroll = BFragment.isLayoutReady && BFragment.layoutCore.mIsAutoScrolling
            val slideMode = ConfigMgr.getInstance().readConfig.mBookEffectMode == 3

            return (isSingleReadMode == false && !miguModel && !voiceReadModel &&
            !isVerticalLayoutMode && !isVerticalDoublePage &&
            !isHorizontalDoublePage && !autoScroll && !slideMode)
        }

    override fun hideAd() {
        // Hides nothing by itself: it refreshes the book id, name and single page mode extras on
        // the preface manager, page view and page patch manager, where they exist. The book detail
        // manager is not updated.
        val fragment = fragment
        if (prefacePosManager != null) {
            AdUtil.setExtras(
                prefacePosManager,
                fragment.bookIdString,
                fragment.bookName2,
                fragment.isSinglePageMode()
            )
        }
        if (pageAdView != null) {
            AdUtil.setExtras(
                pageAdView,
                fragment.bookIdString,
                fragment.bookName2, fragment.isSinglePageMode()
            )
        }
        if (pagePatchPosManager != null) {
            AdUtil.setExtras(
                pagePatchPosManager,
                fragment.bookIdString,
                fragment.bookName2,
                fragment.isSinglePageMode()
            )
        }
    }

    override fun setAdVisible(show: Boolean) {
        // Turns the layout core's key and touch events on or off. The call is skipped until the
        // layout is ready, so a change requested before then is lost.
        val fragment = fragment
        if (!fragment.isLayoutReady) {
            return
        }
        fragment.layoutCore.setConfigEnableKeyTouchEvent(show)
    }

    override fun isAdLoaded(): Boolean {
        // Depends only on loadPrefaceAd having stored an item.
        return prefaceAdItem != null
    }

    override fun getLayoutCore(): LayoutCore {
        return fragment.layoutCore
    }

    override fun getBookInfo(): Book? {
        return fragment.bookInfo
    }

    override fun getPresenter(): BookBrowserPresenter =
        fragment.bookBrowserPresenter

    override fun isReadyToRead(): Boolean =
        fragment.isLayoutReady
    override fun getBookPath(): String? =
        fragment.bookFilePath

    override fun refreshAd() {
        // Starts from the reading or TTS state. If that is false and the chapter index is valid,
        // it runs the fee book free chapter check (skipped for big VIP), then syncs the read
        // record and runs the DRM chapter check. The result also needs free mode or annotations to
        // be allowed.
        val fragment = fragment
        var isAd: Boolean = fragment.isReadingOrTtsNow()
        if (!isAd && fragment.bookInfo != null) {
            val positionChapIndex: Int = core.getPositionChapIndex(fragment.bookInfo!!.getPosition())
            if (positionChapIndex >= 0) {
                if (!FreeControl.getInstance().isBigVip) {
                    isAd = AdUtil.isFeeBookAndFreeChapter(
                        fragment.bookIdString,
                        positionChapIndex
                    )
                }
                if (!isAd) {
                    // The synced chapter number is the index plus one, e.g. index 0 is synced as
                    // 1.
                    ReadRecordManager.syncChapter(fragment.bookNumber, positionChapIndex + 1, null)
                    isAd = AdUtil.isChapterShowADByDrm(
                        fragment.bookIdString,
                        positionChapIndex
                    )
                }
            }
        }
        // Even a true result from the checks above is dropped unless free mode is on or
        // annotations can be shown.
        isAd = isAd && (FreeControl.getInstance().isCurrentFreeMode || fragment.canShowAnnotation())
        if (pageAdView != null && fragment.presenter != null && isAd && fragment.bookInfo != null) {
            val bookTitle: String? = fragment.bookIdString
            val book: Book? = fragment.bookInfo
            var chapIndex = 0
            var chapId: String? = null
            if (book != null) {
                chapId = book.getPosition()
            }
            // An empty position leaves chapIndex at 0.
            if (!StringUtil.isEmpty(chapId)) {
                chapIndex = core.getPositionChapIndex(chapId)
            }
            // The book id must be non-empty and not "0", and the book status for the chapter must
            // be known, before initialization is marked and the position is pushed.
            if (!TextUtils.isEmpty(bookTitle) && "0" != bookTitle && AdUtil.hasGetBookStatus(
                    bookTitle,
                    chapIndex
                )
            ) {
                isInitialized = true
                setAdPosition(chapIndex)
            }
        }
    }

    override fun isAdEnabled(): Boolean
        {
            // Returns true only when the layout is ready and the current page holds a between-page
            // item of type 67108864. Null entries are skipped, and a null list returns false.
            val fragment = fragment
            if (!fragment.isLayoutReady) {
                return false
            }
            val curtPageAdList: Array<JNIAdItem?> = fragment.layoutCore.curtPageAdList ?: return false
            val length = curtPageAdList.size
            var index = 0
            while (index < length) {
                val adItem: JNIAdItem? = curtPageAdList[index]
                if (adItem != null) {
                    if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                        if (AdIdSpec.getAdType(adItem.adId) == 67108864) {
                            return true
                        }
                    }
                }
                ++index
            }
            return false
        }
}
