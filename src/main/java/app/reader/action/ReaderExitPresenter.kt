/*
 * Handles reader-page actions for a BookBrowserFragment: leaving the reader, sharing and reporting
 * highlighted text, restoring the open position when the page is shown, and filling a chapter-end
 * HTML template from fee data. Most methods read state from the fragment and its LayoutCore, then
 * hand results back to them, to a ReadTouchEvents view or to a ReadTimeTracker held in popup. The
 * exit path picks one of four outcomes: a quit banner, a time tip, an add-to-bookshelf dialog or a
 * direct exit. lastOpenTime is set in showNoteDialog and opens the 90-second window that
 * clearSelection checks. curtView must be attached through attachListener or setCurtView before
 * any method that calls getCurtView runs.
 */
package app.reader.action

import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import book.Book
import book.BookReadModelExt
import book.CircleBook
import app.tts.playback.BookFileUtils
import app.cloud.BookStore
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.FeeButton
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.Entrance.Plugin
import com.torbedor.iReader.JNI.controler.MainView
import com.torbedor.iReader.JNI.controler.MyGestureDetector
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.read.Book.BookHighLight
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.Platform.Share.MessageReqNote
import com.torbedor.iReader.Platform.Share.Share
import com.torbedor.iReader.Platform.Share.ShareEnum
import com.torbedor.iReader.Platform.Share.ShareStatus
import com.torbedor.iReader.Platform.Share.ShareUtil
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.cache.VolleyLoader
import com.torbedor.iReader.fileDownload.FileDownloadConfig
import com.torbedor.iReader.fileDownload.FileDownloadManager
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.proxy.BusinessProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.window.WindowMistakeReport
import config.ConfigCenter
import app.reader.ReaderCallback as AdViewHost
import app.reader.ReaderHost
import app.http.HttpEvent
import app.http.HttpRequest
import idea.IdeaConfig
import book.TextBook
import org.json.JSONObject
import promote.RecommendManager
import app.readtime.ReadTimeTracker
import app.reader.chapend.BookReadLogger as BookLogHolder
import app.reader.chapend.ReadTrackHelper
import app.download.fee.ReadRecordManager
import share.NoteShareDialog as NoteShare
import bookshelf.BookProgressManager as ReadProgressStore
import app.download.fee.ReadRecordManager as ReadStatistics
import app.beldavik.ReadingTracker
import util.StringUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern

/**
 * Keeps one fragment for its whole life. The companion helpers take the fragment or presenter as
 * an argument instead of reading this field, so lambdas pass it in explicitly.
 */
class ReaderExitPresenter(private val fragment: BookBrowserFragment) : ReadPageView, ReaderHost {
    /**
     * Wall-clock milliseconds, written only by showNoteDialog and setLastOpenTime. While it is
     * still 0, the elapsed time in clearSelection is the full epoch value, far above
     * readingTimeLimit, so the banner and time-tip branches there are skipped.
     */
    private var lastOpenTime: Long = 0L // 上一次开书
    /**
     * 90 × 1000 = 90,000 ms, compared against the time elapsed since lastOpenTime.
     */
    private val readingTimeLimit = 90 * 1000L // 在阅读器时间不超过90秒
    /**
     * Created lazily by showChapterEnd and replaced in saveProgress when the user changes. Every
     * forwarding call uses ?., so before creation those calls do nothing.
     */
    private var popup: ReadTimeTracker? = null
    private var idea: String? = null
    /**
     * Stays true until showMessage receives non-empty text and is returned by isHighLightMode;
     * setIdea and getIdea do not touch it.
     */
    private var noIdea = true
    /**
     * lateinit: reading it through getCurtView before attachListener or setCurtView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var curtView: ReadTouchEvents

    /**
     * Posts an error report for the current book and chapter to URL_FIND_ERROR, and
     * onFeedbackResult shows the outcome as a toast. getBookInfo() is force-unwrapped, so a
     * missing book throws here.
     */
    private fun reportMistake(errorType: String, message: String?, word: String?) {
        val frag = fragment
        val book = frag.getBookInfo()!!.bookItem
        val bookName: String = book.mName
        val retval = StringBuffer()
        // The body is form-style key=value pairs joined by &. Only type, message and context go
        // through URLEncoder; a null message or word becomes the text "null" through the string
        // template before it is encoded.
        retval.append("time=" + System.currentTimeMillis())
        retval.append("&user=" + Account.getInstance().getUserName())
        retval.append("&book=" + bookName)
        retval.append("&bookid=" + frag.getBookInfo()!!.bookItem.mBookID)
        retval.append("&chap=" + frag.chapterNumber)
        retval.append("&type=" + URLEncoder.encode(errorType, "UTF-8"))
        retval.append("&message=" + URLEncoder.encode("$message", "UTF-8"))
        retval.append("&context=" + URLEncoder.encode("$word", "UTF-8"))
        val request = HttpRequest()
        request.setOnHttpEventListener { event, resultCode, data -> onFeedbackResult(event, resultCode, data) }
        val url = URL.appendURLParam(URL.URL_FIND_ERROR)
        try {
            request.doPost(url, retval.toString().toByteArray(charset("UTF-8")))
        } catch (e: UnsupportedEncodingException) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error")
        }

        // Reached once doPost returns or its encoding error has been logged, so highlighting is
        // turned back on without waiting for the server's reply.
        frag.getBrowserPresenter().setHighlightEnabled(true, true)
    }

    /**
     * Treats a non-null download property for the plugin_dict2 path as the dictionary plugin being
     * present and starts it; otherwise it shows an install prompt handled by InstallDictListener.
     */
    override fun enterFullScreen() {
        val frag = fragment
        val pluginPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2")
        if (FileDownloadManager.getInstance().getProperty(pluginPath) != null) {
            Plugin.startPluginDICT(frag.getActivity())
        } else {
            val title = frag.getString(R.string.dict_dlg_restmind_title)
            val msg = frag.getString(R.string.dict_dlg_notinstall_message)
            APP.showDialog_custom(
                title, msg, R.array.alert_btn_tip_install_dict,
                InstallDictListener(frag), true, null
            )
        }
    }

    /**
     * Passes the LayoutCore and the book's mID to BookStore.restoreBook; CloudRestoreListener
     * receives the result.
     */
    override fun updateBrightness() {
        val frag = fragment
        BookStore.getInstance().restoreBook(frag.getLayoutCore(), frag.getBookInfo()!!.bookItem.mID, CloudRestoreListener(frag))
    }

    /**
     * Records the open time only when tracking is enabled, no backup-DB book is opening and
     * dialogs aren't suppressed. Otherwise lastOpenTime keeps its previous value, which can leave
     * clearSelection outside its 90-second window.
     */
    override fun showNoteDialog() {
        val frag = fragment
        if (ReadTrackHelper.isTrackingEnabled()) {
            if (!ConfigMgr.getInstance().mBakDBBookOpening && !frag.isDialogSuppressed()) {
                lastOpenTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Builds and sends a note share for a highlight. With a BookHighLight it uses that highlight's
     * summary, notes type and remark; with null it reads the live selection from LayoutCore with
     * arguments (-1, 0), an empty remark and type -1.
     */
    override fun removeHighLight(light: BookHighLight?) {
        val frag = fragment
        val idea: String
        val summary: String?
        val type: Int
        if (light != null) {
            summary = light.summary
            type = light.mIdea.notesType
            idea = light.remark
        } else {
            val core = frag.getLayoutCore()
            if (core != null) {
                summary = core.getHighlightContent(-1, 0)
            } else {
                summary = null
            }
            idea = ""
            type = -1
        }
        var shareContent = summary
        // When the read config's mLanguage flag is set, the summary is passed through
        // convertStrFanJian with mode 1 before sharing; otherwise it is shared unchanged.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            shareContent = core.convertStrFanJian(summary, 1)
        }
        // Runs before the network check, so an offline early return still leaves highlighting
        // enabled.
        frag.getBrowserPresenter().setHighlightEnabled(true, true)

        // A network type of -1 counts as no connection: a toast is shown and no message or
        // analytics event is produced.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips)
            return
        }

        val book = frag.getBookInfo()!!.bookItem
        val msg = MessageReqNote(
            frag.getString(R.string.share_note_remark),
            shareContent,
            idea,
            ShareUtil.getPosReading(),
            ShareUtil.getTypeNote(),
            ""
        )
        msg.mShareType = NoteShare.ShareType.SHARE_TYPE_IDEA
        msg.mBookName = book.mName
        // An empty author is normalised to "", so the share payload never carries a null author
        // from this path.
        msg.mAuthor = if (!StringUtil.isEmpty(book.mAuthor)) book.mAuthor else ""
        msg.isHideEdit = false
        msg.mIconPath = PATH.getBookCoverPath(book.mFile)
        msg.mBookId = frag.getBookIdString()
        msg.mChapterId = frag.chapterNumber.toString()
        msg.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + frag.getBookInfo()!!.bookItem.mBookID)
        msg.mNoteType = type
        // While the current chapter is temporary, the fixed label 附章 replaces the fragment's
        // chapter name.
        if (frag.getLayoutCore().isTempChapterCur) {
            msg.chapterName = "附章"
        } else {
            msg.chapterName = frag.chapterName
        }

        // Analytics failures are logged and swallowed so they never block the share below.
        try {
            val js = JSONObject()
            js.put("pos", ShareUtil.getPosReading())
            BEvent.event("share", js.toString())
        } catch (e: Exception) {
            LOG.e(e)
        }

        // Attaches a JSON string with the book id and a boolean that is true only when the remark
        // is non-empty.
        try {
            val js = JSONObject()
            js.put("id", book.mBookID.toString())
            js.put("remark", !StringUtil.isEmpty(idea))
            msg.add(js.toString())
        } catch (e: Exception) {
            LOG.e(e)
        }

        // Two click events go out for each share: one for line_share, then one for line_theme
        // fixed to style 0 ("style-0", id "0").
        var dat = EventMapData()
        dat.page_type = "reading"
        dat.page_name = frag.getBookName2()
        dat.page_key = frag.getBookPath()
        dat.cli_res_type = "line_share"
        Util.clickEvent(dat)

        dat = EventMapData()
        dat.page_type = "reading"
        dat.page_name = frag.getBookName2()
        dat.page_key = frag.getBookPath()
        dat.cli_res_type = "line_theme"
        dat.cli_res_id = "0"
        dat.cli_res_name = "style-0"
        Util.clickEvent(dat)

        // The highlight is hidden before Share.onShare opens the note share UI.
        frag.getBrowserPresenter().setHighlightVisible(false)
        Share.getInstance().onShare(frag.getActivity(), ShareEnum.NOTE, msg, ShareStatus())
    }

    /**
     * Opens the mistake-report window. Submitting routes the chosen error type through
     * onHighlightSubmit to reportMistake; dismissing re-enables highlighting and closes the
     * navigation bar.
     */
    override fun showHighLight(light: BookHighLight?) {
        val frag = fragment
        val menu = WindowMistakeReport()
        menu.setOnSubmitListener { result -> onHighlightSubmit(frag, light, this, result) }
        menu.setOnDismissListener { onReportDismiss(frag) }
        menu.showWindow(frag.getActivity())
    }

    /**
     * Asks whether to update; the button choice goes to DictPluginListener with the fragment.
     */
    override fun refreshPage() {
        val frag = fragment
        val title = frag.getString(R.string.ask_tital)
        val msg = frag.getString(R.string.dict_dlg_has_update_message)
        APP.showDialog_custom(
            title, msg, R.array.alert_btn_tip_update_tts,
            DictPluginListener(frag), true, null
        )
    }

    override fun dismissMenu() {
        val frag = fragment
        val book = frag.getBookInfo()?.bookItem
        // closeBook is called even for a null book; statistics and progress are cleared only
        // when a book exists.
        Book.closeBook(book)
        if (book != null) {
            ReadStatistics.getInstance().clearByBookId(book.mBookID)
            ReadProgressStore.getInstance().clearByBookId(book.mBookID)
        }
    }

    /**
     * Forwards both flags unchanged to the tracker's uploadIfNeeded; it does nothing while popup
     * is null.
     */
    override fun setNightMode(nightMode: Boolean, theme: Boolean) {
        popup?.uploadIfNeeded(nightMode, theme)
    }

    override fun closeReadMenu() {
        popup?.onReadResumed()
    }

    /**
     * True while no non-empty idea text has arrived through showMessage.
     */
    override fun isHighLightMode(): Boolean {
        return noIdea
    }

    /**
     * Sets both fields together: empty or null-like text keeps noIdea true, and any other text
     * makes it false.
     */
    override fun showMessage(msg: String) {
        idea = msg
        noIdea = TextUtils.isEmpty(msg)
    }

    /**
     * The cast throws ClassCastException if the host isn't a ReadTouchEvents.
     */
    override fun attachListener(view: AdViewHost) {
        curtView = view as ReadTouchEvents
    }

    /**
     * In teenager mode, reads the private mGestureDetector field by reflection and turns off
     * long-press only when that field holds a MyGestureDetector; any other value is left alone.
     */
    override fun attachMainView(mainView: MainView) {
        if (ConfigCenter.getInstance().isTeenagerMode()) {
            val filed: Any = Util.getField(mainView, "mGestureDetector")
            if (filed is MyGestureDetector) {
                filed.setIsLongpressEnabled(false)
                LOG.D("TEENAGERS_MODE_TAG", "青少年模式，屏蔽阅读页长按事件！！！")
            }
        }
    }

    /**
     * Runs the base hook, then several setup steps in order: preload sizes, the read widget, the
     * cover cache, view resets, book binding, the jump to the open position and a read report.
     * getBookInfo() is force-unwrapped throughout, so a book must be loaded.
     */
    override fun onHide2() {
        super<ReadPageView>.onHide2()
        val frag = fragment
        // For special local books, the catalog update is posted to the fragment's handler so it
        // runs after this method returns. It is skipped if there is no handler.
        if (frag.isSpecialBook && frag.getBookInfo()!!.isLocal) {
            if (frag.getHandler() != null) {
                frag.getHandler().post { updateCatalogStatus(frag) }
            }
        }
        // Special local books preload 8 chapters before and after with a cap of 20; all other
        // books use 1, 1 and 4.
        if (frag.isSpecialBook && frag.getBookInfo()!!.isLocal) {
            IdeaConfig.preloadBefore = 8
            IdeaConfig.preloadAfter = 8
            TextBook.preloadBefore = 8
            TextBook.preloadAfter = 8
            TextBook.preloadMax = 20
        } else {
            IdeaConfig.preloadBefore = 1
            IdeaConfig.preloadAfter = 1
            TextBook.preloadBefore = 1
            TextBook.preloadAfter = 1
            TextBook.preloadMax = 4
        }
        // The widget is built only once per fragment; later calls keep the existing one and do not
        // refresh its name or file.
        if (frag.readWidget == null) {
            val busProxy: BusinessProxy = ProxyFactory.createProxy(BusinessProxy::class.java)
            val reader = busProxy.getReadWidget(frag.getActivity(), frag.rootLayout)
            frag.readWidget = reader
            frag.readWidget?.initDataManager(frag.getBookInfo()!!.bookItem.mBookID.toString(), frag.getCurrentPosition())
            frag.readWidget?.setBookName(frag.getBookInfo()!!.bookItem.mName)
            frag.readWidget?.setFileName(frag.getBookPathOverride())
        }
        val bookInfo = frag.getBookInfo()!!
        val item = bookInfo.bookItem
        frag.bookId = if (item == null) "0" else item.mBookID.toString()
        // Fetches a cover into the cache only for books with a non-zero id whose cover file is
        // missing. The URL is built from the book path, not the numeric id.
        if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
            val url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + frag.getBookPath())
            val coverFile = PATH.getCoverPathName(item.mFile)
            // 在缓存中创建封面
            VolleyLoader.getInstance().get(url, coverFile, null)
        }
        // Requires curtView to be attached already.
        getCurtView().showBrightnessBar()
        getCurtView().hideMask()
        getCurtView().resetView()

        val currentBook = frag.getBookInfo()
        if (currentBook != null) {
            frag.getBrowserPresenter().bindBook(currentBook)
        }

        // The first matching source wins: open flags, then a non-empty book-name position, then a
        // pending position for local or remote files. The flag is shifted down by one, so flags of
        // 3 pass 2 as the first argument to createPosition.
        if (frag.getOpenFlags() != 0) {
            frag.getLayoutCore().onGotoPosition(core.createPosition(frag.getOpenFlags() - 1, 0, false))
        } else if (!TextUtils.isEmpty(frag.getBookName())) {
            frag.getLayoutCore().onGotoPosition(frag.getBookName())
        } else if (BookFileUtils.isLocalBookFile(frag.getBookFilePath())) {
            val localBook = frag.getBookInfo()!!
            // 上次阅读位置与书籍记录不一致时不跳转
            val positionChanged = localBook.getPosition() != null &&
                    localBook.getPosition() != frag.getBookInfo()!!.bookItem.mReadPosition
            // A pending position is applied when the book has no saved position, or when its saved
            // position equals bookItem.mReadPosition.
            if (!positionChanged && BookFileUtils.getPendingPosition() != null) {
                frag.getLayoutCore().onGotoPosition(BookFileUtils.getPendingPosition())
            }
        } else if (BookFileUtils.isRemoteBookFile(frag.getBookFilePath())) {
            val remoteBook = frag.getBookInfo()!!
            // Remote files use a pending position only when the book has no saved position at all.
            if (remoteBook.getPosition() == null && BookFileUtils.getPendingPosition() != null) {
                frag.getLayoutCore().onGotoPosition(BookFileUtils.getPendingPosition())
            }
        }
        val readBook = frag.getBookInfo()!!
        // Books with id 0 are never reported; the others are reported with the fixed arguments 3
        // and 1.
        if (readBook.bookItem.mBookID != 0) {
            ReadRecordManager.getInstance().reportRead(readBook.bookItem.mBookID, 3, 1, null)
        }
    }

    /**
     * Creates the read-time tracker at most once and only after layout is ready. It is seeded with
     * the current chapter's id and that page's min and max percent within the chapter; if layout
     * isn't ready, nothing is created and a later call must retry.
     */
    override fun showChapterEnd() {
        val frag = fragment
        if (popup == null && frag.isLayoutReady) {
            val book = frag.getBookInfo()!!
            val cid = book.getChapterId(frag.getLayoutCore().getChapIndexCur())
            popup = ReadTimeTracker(
                1,
                frag.getBookNumber(),
                cid,
                0,
                frag.getLayoutCore().getPageMinPercentInChapter(),
                frag.getLayoutCore().getPageMaxPercentInChapter()
            )
        }
    }


    override fun isReadyToRead(): Boolean {
        return fragment.isLayoutReady
    }

    /**
     * Checks the outcomes in priority order: quit banner, then time tip, then the exit animation,
     * then a plain exit. A true shouldShowTimeTip starts tracking as a side effect, so it is
     * evaluated only after the banner check fails.
     */
    override fun showMenu() {
        val frag = fragment
        if (shouldShowQuitBanner()) {
            LOG.E("退出阅读banner", "书架有这本书直接弹")
            getCurtView().setOrientationLock(false, true)
        } else if (shouldShowTimeTip()) {
            getCurtView().setOrientationLock(false, false)
        } else if (!shouldShowQuitBanner() && !shouldShowTimeTip() && canShowExitDialog()) {
            getCurtView().animateMenu(false) {
                closeReader(frag)
            }
        } else {
            closeReader(frag)
        }

    }

    private fun canShowExitDialog(): Boolean {
        return false
    }

    /**
     * All six conditions must hold: ad enabled for QUIT_READING_BANNER, not single-page mode, not
     * a local book, at book end, tracking enabled and portrait orientation.
     */
    private fun shouldShowQuitBanner(): Boolean {
        val frag = fragment
        return AdUtil.isShowAd("QUIT_READING_BANNER") &&
                !frag.isSinglePageMode() && !frag.isLocalBook && frag.isBookEnd &&
                ReadTrackHelper.isTrackingEnabled() && APP.isScreenPortrait
    }

    /**
     * Compares the pendant's expireTime in seconds: at 1,000,500 ms the left side is 1,000, so the
     * tip is allowed while expireTime is above 1,000. getPresenter() and getPendant() are
     * force-unwrapped and must be non-null here.
     */
    private fun shouldShowTimeTip(): Boolean {
        val frag = fragment
        val shouldShow = frag.getPresenter()!!.isCoinLayoutReady && APP.isScreenPortrait && (System.currentTimeMillis() / 1000) < frag.getPresenter()!!.getPendant()!!.expireTime
        if (shouldShow) {
            // With tracking enabled, the track starts directly; otherwise canTrack must approve
            // the pendant's book first. Either way a true result leaves ReadTrackHelper.pending
            // set.
            if (ReadTrackHelper.isTrackingEnabled()) {
                ReadTrackHelper.startTrack(frag.getPresenter()!!.getPendant()!!.bookId, ReadTrackHelper.Type.TYPE_BOOK)
                // A true result starts a track and sets pending as side effects, so callers check
                // their other conditions first.
                ReadTrackHelper.pending = true
                return true
            } else {
                if (ReadTrackHelper.canTrack(frag.getPresenter()!!.getPendant()!!.bookId, frag.getPresenter()!!.getPendant()!!.bookName, ReadTrackHelper.Type.TYPE_BOOK)) {
                    ReadTrackHelper.startTrack(frag.getPresenter()!!.getPendant()!!.bookId, ReadTrackHelper.Type.TYPE_BOOK)
                    ReadTrackHelper.pending = true
                    return true
                }
            }
        }
        return false
    }

    /**
     * 弹窗询问是否加入书架
     */
    private fun showAddToBookshelfDialog() {
        // Recommended books skip the prompt and exit at once. Other books log the prompt, report
        // the pop window with AddShelfNameSetter, show the dialog and clear the highlight.
        // ShelfDialogClickListener gets both the fragment and this presenter to act on the choice.
        val frag = fragment
        val recommendManager = RecommendManager.getInstance()
        if (recommendManager.isRecommendedBook(frag.getBookIdString())) {
            closeReader(frag)
            return
        }
        BookLogHolder.logShelfPrompt(frag.getBookIdString(), frag.getBookName2())
        ReadingTracker.reportPopWindowInfo("None", frag.getBookPath(), null, AddShelfNameSetter)
        val listener = ShelfDialogClickListener(frag, this)
        APP.showDialogWithNoDismiesListener(APP.getString(R.string.add_to_bookshelf),
                APP.getString(R.string.wether_add_shelf), listener, null)
        frag.getBrowserPresenter().clearHighlight()
    }

    /**
     * Fills a chapter-end HTML template by replacing named placeholder tokens, and returns null
     * when text is null. Some steps leave a token that a later step replaces, so their order
     * matters. Each Regex pattern is compiled from the token string, and String.replace with
     * "tbtc" or "bbtc" swaps literal text.
     */
    override fun buildChapterUrl(text: String?, chapterData: ReadOrder?, isLight: Boolean, isDownload: Boolean, chapterEndType: Int): String? {
        var retval = text ?: return null
        if (Account.getInstance().hasZysid() && chapterData?.chargingInfo != null) {
            chapterData.chargingInfo?.price
        }
        // 广告
        val adButton = chapterData?.mFeePreInfo?.mAdInfo
        val feePre = chapterData?.mFeePreInfo
        // The ad button is shown only when both the fee info and the ad info exist and the ad has
        // a non-empty url and name; otherwise its container is hidden.
        if (feePre != null && adButton != null && !TextUtils.isEmpty(adButton.mUrl) && !TextUtils.isEmpty(adButton.mName)) {
            retval = Regex("ad_button_is_show").replace(retval, "block")
            retval = Regex("ad_button_text").replace(retval, adButton.mName)
            // Links are encoded as type@@url@@name, so type 2, url u and name n give "2@@u@@n".
            val href = "${adButton.mType}@@${adButton.mUrl}@@${adButton.mName}"
            retval = Regex("ad_button_href").replace(retval, href)
            LOG.E("html", "txt:" + adButton.mName + "href:" + href)
            if (adButton.isLight) {
                retval = Regex("ad_class_button_style").replace(retval, "ad_light_style")
                retval = Regex("ad_a_color_button").replace(retval, "#FFE8554D")
            } else {
                retval = Regex("ad_class_button_style").replace(retval, "ad_normal_style")
                retval = Regex("ad_a_color_button").replace(retval, "text80color")
            }
        } else {
            retval = Regex("ad_button_is_show").replace(retval, "none")
        }

        // 充值选项
        val rechargeInfo = chapterData?.mFeePreInfo?.mRechargeInfo
        // The recharge row needs a non-empty url and description; otherwise the whole recharge
        // container is hidden.
        if (feePre != null && rechargeInfo != null && !TextUtils.isEmpty(rechargeInfo.mUrl) && !TextUtils.isEmpty(rechargeInfo.mDesc)) {
            val desc = rechargeInfo.mDesc
            retval = Regex("recharge_options_txt").replace(retval, desc)
            retval = Regex("icon_more_recharge").replace(retval, "icon_more_recharge.png")
            // Screens at density 1.5 or lower get 0em top and bottom margins; density 2.0 gets
            // 2.5em on top and 1em at the bottom.
            val margin = if (APP.getResources().displayMetrics.density <= 1.5) "0em" else "2.5em"
            retval = Regex("recharge_options_margin_top").replace(retval, margin)
            val marginBottom = if (APP.getResources().displayMetrics.density <= 1.5) "0em" else "1em"
            retval = Regex("recharge_options_margin_bottom").replace(retval, marginBottom)
        } else {
            retval = Regex("recharge_container_is_show").replace(retval, "none")
        }

        // getPresenter() and getConfigChanger() are force-unwrapped, so a render config must exist
        // when this is called.
        val style = fragment.getPresenter()!!.getConfigChanger()!!
        // Integer.toHexString prints the ARGB int without a sign, so opaque white 0xFFFFFFFF
        // becomes "#ffffffff".
        val bgcolor = "#" + Integer.toHexString(style.getRenderConfig().getBgColor())
        val fontColor = Integer.toHexString(fragment.getPresenter()!!.getConfigChanger()!!.getRenderConfig().getFontColor())
        retval = Regex("filepath").replace(retval, PATH.getCoverDir())
        val feePageHint = APP.getString(R.string.book_pre_read_to_be_continued)
        retval = Regex("fee_page_hint").replace(retval, feePageHint)
        // The alpha arguments 4C, 7F and CC are 76, 127 and 204 out of 255, about 30, 50 and 80
        // percent, matching the placeholder names.
        val color30 = "#" + Util.colorChangeAlpha(fontColor, "4C")
        retval = Regex("text30color").replace(retval, color30)
        val color50 = "#" + Util.colorChangeAlpha(fontColor, "7F")
        retval = Regex("text50color").replace(retval, color50)
        val color80 = "#" + Util.colorChangeAlpha(fontColor, "CC")
        retval = Regex("text80color").replace(retval, color80)
        retval = Regex("text_color").replace(retval, "#" + fontColor)
        retval = Regex("bg_color").replace(retval, bgcolor)
        // The light layout swaps in the _v button and discount images and widens the bottom
        // container to 90%, against 85% otherwise.
        if (isLight) {
            retval = Regex("order_btn_bg").replace(retval, "order_btn_bg_v.png")
            retval = Regex("discount.png").replace(retval, "discount_v.png")
            retval = Regex("bottom_bottom_container_width").replace(retval, "90%")
        } else {
            retval = Regex("order_btn_bg").replace(retval, "order_btn_bg.png")
            retval = Regex("bottom_bottom_container_width").replace(retval, "85%")
        }


        // Type 10 fills a single full-buy button, type 20 builds the fee layout, and any other
        // value hides the buttons, the price and the gift tag.
        when (chapterEndType) {
            10 -> {
                retval = Regex("bottom_button_container_is_show").replace(retval, "block")
                if (TextUtils.isEmpty("")) {
                    val out = APP.getString(R.string.book_pre_read_full_buy)
                    retval = Regex("top_button_title").replace(retval, out)
                } else {
                    val out = APP.getString(R.string.book_pre_read_full_buy)
                    retval = Regex("top_button_title").replace(retval, "" + out)
                }
                // The class token is replaced first and the literal tbtc inside the result then
                // gets the background color, so this light button uses bgcolor.
                retval = Regex("top_button_class").replace(retval, "light_button_style").replace("tbtc", bgcolor)
                retval = Regex("more_chap_is_show").replace(retval, "none")
                retval = Regex("left_right_margin").replace(retval, "28")
                retval = Regex("pre_price_is_show").replace(retval, "none")
                retval = Regex("bottom_button_recharge_gift_is_show").replace(retval, "none")
            }
            20 -> {
                if (isDownload) {
                    var portrait = false
                    // portrait is true only when mScreenDirection equals 1; combined with isLight
                    // it hides the discount tags below.
                    if (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1) {
                        portrait = true
                    }
                    if (feePre != null && feePre.mFeeButtons != null) {
                        if (feePre.mPrice != null) {
                            retval = Regex("fee_pre_price").replace(retval, feePre.mPrice)
                        }

                        retval = if (feePre.mCouponDesc != null) {
                            Regex("pay_by_voucher_tip").replace(retval, feePre.mCouponDesc)
                        } else {
                            Regex("pay_by_voucher_tip").replace(retval, "")
                        }
                        if (feePre.mAmount != null) {
                            retval = Regex("fee_pre_balance").replace(retval, feePre.mAmount)
                        }
                        // When auto-buy is off, the checkbox image and class switch to their off
                        // variants; the template's defaults are the on variants.
                        if (!feePre.mAutoBuySwitch) {
                            retval = Regex("read_fee_auto_buy2.png").replace(retval, "read_fee_auto_buy1.png")
                            retval = Regex("auto_buy_check_on").replace(retval, "auto_buy_check_off")
                        }
                        retval = Regex("pre_price_is_show").replace(retval, "block")

                        if (feePre.mFeeButtons.isNotEmpty()) {
                            retval = Regex("bottom_button_container_is_show").replace(retval, "block")
                            // The first fee button drives the top button. Light buttons take
                            // bgcolor as text color and normal buttons take the font color.
                            val myData = feePre.mFeeButtons[0]
                            retval = if (myData.isLight) {
                                Regex("top_button_class").replace(retval, "light_button_style")
                                        .replace("tbtc", bgcolor)
                            } else {
                                Regex("top_button_class").replace(retval, "normal_button_style")
                                        .replace("tbtc", "#" + fontColor)
                            }
                            retval = Regex("top_button_title").replace(retval, myData.mName)
                            val href = "${myData.mType}@@${myData.mUrl}@@${myData.mName}"
                            retval = Regex("chapter_order").replace(retval, href)
                            LOG.E("html", "txt:" + myData.mName + "href:" + href)
                            // The gift description is hidden when it is empty, or when isLight and
                            // portrait are both true. Otherwise it is shown with a -0.5em margin
                            // and a tag width derived from countWords.
                            retval = if (StringUtil.isEmpty(myData.mDesc) || isLight && portrait) {
                                Regex("bottom_button_recharge_gift_is_show").replace(retval, "none")
                            } else {
                                retval = Regex("bottom_button_recharge_gift_is_show").replace(retval, "block")
                                retval = Regex("bottom_button_recharge_gift_desc").replace(retval, myData.mDesc)
                                retval = Regex("bottom_top_button_margin_top").replace(retval, "-0.5em")

                                LOG.D("NewFee", "android.os.Build.MODEL :" + Build.MODEL)
                                // For the description "10% off", countWords gives 6, so len is 7.
                                // That yields a 7em tag and the image discount_7words_763.png.
                                val len = countWords(myData.mDesc) + 1

                                LOG.D("NewFee", "desc :" + myData.mDesc + " len: " + len)
                                retval = Regex("firstDiscountTagWidth").replace(retval, "${len}em")

                                // Only lengths 2 to 8 have sized images; any other length keeps
                                // discount_first_763.png.
                                if (len in 2..8) {
                                    retval = retval.replace("discount_first_763.png", "discount_${len}words_763.png")
                                }

                                retval
                            }
                            retval = Regex("bottom_button_recharge_type_image_is_show").replace(retval, "block")
                            // WeiXin and AliPay types get their own icon; every other type hides
                            // the image slot.
                            retval = if (FeeButton.isWeiXinType(myData.mType)) {
                                Regex("recharge_image").replace(retval, "recharge_weixin.png")
                            } else if (FeeButton.isAliPayType(myData.mType)) {
                                Regex("recharge_image").replace(retval, "recharge_alipay.png")
                            } else {
                                Regex("bottom_button_recharge_type_image_is_show").replace(retval, "none")
                            }
                        } else {
                            retval = Regex("bottom_button_container_is_show").replace(retval, "none")
                        }

                        if (feePre.mFeeButtons.size >= 2) {
                            // The second fee button becomes the bottom "more chapters" button. Its
                            // isLight flag is set to true on the shared object inside feePre.
                            val myData = feePre.mFeeButtons[1]
                            myData.isLight = true
                            retval = Regex("bottom_button_class").replace(retval, "light_button_style")
                                    .replace("bbtc", bgcolor)
                            retval = Regex("more_chap_is_show").replace(retval, "block")
                            retval = Regex("fee_page_download_more").replace(retval, myData.mName)
                            val href = "${myData.mType}@@${myData.mUrl}@@${myData.mName}"
                            retval = Regex("batch_order").replace(retval, href)
                            LOG.E("html", "txt:" + myData.mName + "href:" + href)
                            // The discount tag is hidden, with a 100em bottom width, when the
                            // description is empty, the name is null, or isLight and portrait both
                            // hold. Otherwise it is shown at 10em with its own sized image.
                            retval = if (TextUtils.isEmpty(myData.mDesc) || myData.mName == null || isLight && portrait) {
                                retval = Regex("discountIsShow").replace(retval, "none")
                                retval = Regex("bottom2width").replace(retval, "100em")
                                retval
                            } else {
                                retval = Regex("discountIsShow").replace(retval, "block")
                                retval = Regex("discountText").replace(retval, myData.mDesc)
                                retval = Regex("bottom2width").replace(retval, "10em")
                                LOG.D("NewFee", "desc :" + myData.mDesc + " len: " + countWords(myData.mDesc))

                                val len2 = countWords(myData.mDesc) + 1
                                retval = Regex("secondDiscountTagWidth").replace(retval, "${len2}em")

                                if (len2 in 2..8) {
                                    retval = retval.replace("discount_second_763.png", "discount_${len2}words_763.png")
                                }

                                retval
                            }
                        } else {
                            retval = Regex("more_chap_is_show").replace(retval, "none")
                        }
                    } else {
                        retval = Regex("bottom_button_container_is_show").replace(retval, "none")
                        retval = Regex("pre_price_is_show").replace(retval, "none")
                    }
                    retval = Regex("left_right_margin").replace(retval, "3")
                } else {
                    // Without download, the price and gift tag are hidden. The batch-buy text
                    // fills the bottom button, and the first fee button, if any, supplies the top
                    // title and its chapter_order link.
                    retval = Regex("bottom_button_recharge_gift_is_show").replace(retval, "none")
                    retval = Regex("pre_price_is_show").replace(retval, "none")
                    retval = Regex("bottom_button_container_is_show").replace(retval, "block")
                    var out: String = APP.getString(R.string.book_pre_read_batch_buy)
                    retval = Regex("fee_page_download_more").replace(retval, out)
                    if (chapterData != null && chapterData.mFeePreInfo?.mFeeButtons != null
                            && chapterData.mFeePreInfo!!.mFeeButtons!!.isNotEmpty()) {
                        out = if (TextUtils.isEmpty("")) {
                            chapterData.mFeePreInfo!!.mFeeButtons!![0].mName
                        } else {
                            "" + APP.getString(R.string.book_pre_read_buy_chapter)
                        }
                        retval = Regex("top_button_title").replace(retval, out)
                    }

                    if (chapterData != null && chapterData.mFeePreInfo?.mFeeButtons?.isNotEmpty() == true) {
                        val data = chapterData.mFeePreInfo!!.mFeeButtons!![0]
                        val href = "${data.mType}@@${data.mUrl}@@${data.mName}"
                        retval = Regex("chapter_order").replace(retval, href)
                    }
                    retval = Regex("more_chap_is_show").replace(retval, "block")
                    retval = Regex("left_right_margin").replace(retval, "3")
                }
            }
            else -> {
                // All remaining chapter-end types show no purchase UI, only a margin of 3.
                retval = Regex("bottom_button_container_is_show").replace(retval, "none")
                retval = Regex("left_right_margin").replace(retval, "3")
                retval = Regex("pre_price_is_show").replace(retval, "none")
                retval = Regex("bottom_button_recharge_gift_is_show").replace(retval, "none")
            }
        }
        // The discount-text block is hidden only when isDownload is false.
        retval = if (!isDownload) {
            Regex("discountTextIsShow").replace(retval, "none")
        } else {
            retval
        }
        // A default for any margin token not already set to -0.5em in the gift branch, so the
        // returned HTML never keeps this placeholder.
        return Regex("bottom_top_button_margin_top").replace(retval, "0")
    }

    /**
     * Estimates a tag width in em. Empty text gives 4. Text with more than one digit-or-comma
     * character gives length minus half that count: "10% off" has length 7 and extracts "10", so 7
     * − 1 = 6. Otherwise the length is clamped to 2..8, so "3折" gives 2 and a ten-letter word
     * gives 8. The digit branch has no clamp.
     */
    fun countWords(words: String): Int {
        if (TextUtils.isEmpty(words)) {
            return 4
        }

        // The count includes the commas that extractNumbers inserts, so "1a2" extracts "1,2" with
        // length 3.
        val numLen = extractNumbers(words).length
        if (numLen > 1) {
            return words.length - numLen / 2
        } else if (words.length in 2..8) {
            return words.length
        } else if (words.length < 2) {
            return 2
        } else {
            return 8
        }
    }

    // 正则表达式提取数字
    private fun extractNumbers(text: String): String {
        // Each run of digits becomes one match, so "a12b3" yields 12 and 3.
        val pattern = Pattern.compile("\\d+")
        val matcher = pattern.matcher(text)

        var s = ""
        while (matcher.find()) {
            s += matcher.group(0) + ","
        }

        // Drops only the final comma: "a12b3" returns "12,3", and text without digits returns "".
        return s.replace(Regex("\\,\$"), "")
    }

    /**
     * Turns newline-separated text into HTML paragraphs and returns null for empty input. In
     * single mode, the first non-empty line becomes an h1 and the last split element is cut by one
     * character and given "...": "T\nbody." gives <h1>T</h1> followed by a paragraph "body...".
     */
    override fun resolveAdUrl(adInfo: String, isSingle: Boolean): String? {
        val text = adInfo
        if (TextUtils.isEmpty(text)) {
            return null
        }
        var index = 0
        // index counts every split element, empty ones included, so text ending in a newline has
        // an empty last element and no line is truncated.
        val strArr = text.split("\n")
        val retval = StringBuffer()
        for (s in strArr) {
            index++
            if (TextUtils.isEmpty(s)) {
                continue
            }

            // The heading is used only while nothing has been appended yet, so a single-line input
            // becomes a heading and is never truncated.
            if (isSingle && retval.length == 0) {
                retval.append("<h1 class=\"text-title-1\">")
                retval.append(s)
                retval.append("</h1>")
            } else {
                retval.append("<p class=\"bodytext\">")
                if (isSingle && index == strArr.size) {
                    retval.append(s.substring(0, s.length - 1) + "...")
                } else {
                    retval.append(s)
                }
                retval.append("</p>")
            }

        }
        return retval.toString()
    }

    override fun setBook(absBook: Book) {
        // 12 hours × 3,600,000 ms = 43,200,000 ms between circle-count refreshes per book.
        val updateInterval = 43200000L//12小时

        val localUpdateTime = SPHelper.getInstance().getLong("circle_update_time" + absBook.bookItem.mBookID, 0L)
        val currentTime = System.currentTimeMillis()
        // The stored time defaults to 0, so a book with no record always triggers a request.
        val localServerTime = localUpdateTime

        if (currentTime - localServerTime > updateInterval) {
            val request = HttpRequest()
            // currentTime is captured before the request and stored on success, so the next
            // 12-hour window starts at request time.
            request.setOnHttpEventListener { event, resultCode, data ->
                onCircleInfoLoaded(absBook, currentTime, event, resultCode, data)
            }
            request.getUrlString(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + absBook.bookItem.mBookID))
        }
    }

    /**
     * When the logged-in user differs from the tracker's user, the old tracker is resumed and
     * flushed with uploadIfNeeded(true, false). It is then dropped and rebuilt for the new user.
     */
    override fun saveProgress() {
        if (popup != null && !popup!!.isSameUser(PluginRely.getUserName())) {
            popup?.onReadResumed()
            popup?.uploadIfNeeded(true, false)
            popup = null

            // The rebuild succeeds only if layout is ready; otherwise popup stays null until
            // showChapterEnd is called again.
            showChapterEnd()
        }

    }

    override fun hideProgress() {
        popup?.onReadStopped()
    }

    override fun getLayoutCore(): LayoutCore {
        return fragment.getLayoutCore()
    }

    override fun getPresenter(): BookBrowserPresenter {
        return fragment.bookPresenter
    }

    override fun getBookPath(): String? {
        return fragment.getBookPath()
    }

    override fun getBookInfo(): Book? {
        return fragment.getBookInfo()
    }

    override fun onPageTurn(dir: Int, viewType: Int, letGo: Boolean, cancel: Float, off: Float) {
        popup?.onPageTurn(dir, viewType, letGo, cancel, off)
    }

    fun getFragment(): BookBrowserFragment = fragment

    /**
     * Chooses the exit path. With recommendations on, recommended books get a share panel if a
     * tracker exists and exit otherwise, and other books exit or get the shelf prompt. With
     * recommendations off, the banner and time tip are offered only within 90 s of lastOpenTime;
     * everything else falls back to the shelf prompt.
     */
    override fun clearSelection() {
        val frag = fragment
        if (RecommendManager.getInstance().isRecommendEnabled()) {
            if (RecommendManager.getInstance().isRecommendedBook(frag.getBookIdString())) {
                val phb = frag.bookPresenter.isFeePage() && frag.canTurnPage(frag.bookPresenter.getChapterIndex())
                if (popup != null) {
                    // Elapsed time in whole seconds, so an uptime of 125,000 ms against a saved
                    // 5,000 gives 120.
                    val time = (SystemClock.uptimeMillis() - frag.getSavedTimestamp()) / 1000
                    getCurtView().showSharePanel(phb, time.toInt(), popup!!.getTotalTime(), frag.isBookOpened2(), PluginRely.getSPString("popBookId", "-1"), frag.getBookIdString())
                } else {
                    getFragment().exitReader()
                }
            } else if (frag.isDialogSuppressed() || !frag.needAddToBookshelf()) {
                closeReader(frag)
            } else {
                showAddToBookshelfDialog()
            }

        } else if (shouldShowQuitBanner() && (System.currentTimeMillis() - lastOpenTime < readingTimeLimit)) {
            // Debug builds only log why the banner branch was taken.
            if (PluginRely.isDebug()) {
                LOG.E("退出阅读banner", "满足策略要求" + shouldShowQuitBanner())
                LOG.E("退出阅读banner", "当前开书时间" + (System.currentTimeMillis() - lastOpenTime).toString())
            }
            // (true, true) selects the banner and (true, false) the time tip; showMenu passes
            // false as the first argument for the same two cases.
            getCurtView().setOrientationLock(true, true)
        } else if ((System.currentTimeMillis() - lastOpenTime < readingTimeLimit) && shouldShowTimeTip()) {
            getCurtView().setOrientationLock(true, false)
        } else if (canShowExitDialog() && !shouldShowQuitBanner() && !shouldShowTimeTip()) {
            getCurtView().animateMenu(true) {
                finishAfterShelfPrompt(this)
            }

        } else {
            showAddToBookshelfDialog()
        }
    }

    /**
     * Throws if no view has been attached yet.
     */
    fun getCurtView(): ReadTouchEvents {
        return curtView
    }

    /**
     * Only replaces the text; unlike showMessage it leaves noIdea as it was.
     */
    fun setIdea(msg: String?) {
        idea = msg
    }

    fun setNoIdea(value: Boolean) {
        noIdea = value
    }

    fun setLastOpenTime(value: Long) {
        lastOpenTime = value
    }

    fun getReadingTimeLimit(): Long {
        return readingTimeLimit
    }

    fun getLastOpenTime(): Long {
        return lastOpenTime
    }

    fun getPopup(): ReadTimeTracker? {
        return popup
    }

    fun setPopup(popup: ReadTimeTracker?) {
        this.popup = popup
    }

    fun getIdea(): String? {
        return idea
    }

    fun setCurtView(curtView: ReadTouchEvents) {
        this.curtView = curtView
    }

    companion object {
        /**
         * Every exit path in this presenter ends here and calls exitReader on the fragment.
         */
        private fun closeReader(runFragment: BookBrowserFragment) {
            runFragment.exitReader()
        }

        /**
         * Used by the exit animation's callback so the shelf prompt appears after the animation
         * ends.
         */
        private fun finishAfterShelfPrompt(presenter: ReaderExitPresenter) {
            presenter.showAddToBookshelfDialog()
        }

        /**
         * Skips the update when the fragment has no activity or the view is detached. This matters
         * because the call arrives through a posted handler message, after onHide2 has returned.
         */
        private fun updateCatalogStatus(runFragment: BookBrowserFragment) {
            if (runFragment.getActivity() == null || !runFragment.getPresenter()!!.isViewAttached()) {
                return
            }
            // mBookOverStatus mirrors isCompleted as 1 or 0.
            runFragment.getLayoutCore().setCatalogStatus((runFragment.getBookInfo() as BookReadModelExt).isCompleted())
            if (runFragment.getBookInfo()!!.bookItem != null) {
                runFragment.getBookInfo()!!.bookItem.mBookOverStatus = if ((runFragment.getBookInfo() as BookReadModelExt).isCompleted()) 1 else 0
            }
        }


        /**
         * Result code 0 shows a failure toast. Code 5 treats data as the response string and
         * succeeds when it contains "ok" in any case. Other codes show nothing.
         */
        private fun onFeedbackResult(event: HttpEvent, resultCode: Int, data: Any?) {
            when (resultCode) {
                0 -> APP.showToast(R.string.feedback_false)
                5 -> {
                    val rs = (data as String).lowercase(Locale.getDefault())
                    if (rs.indexOf("ok") >= 0) {
                        APP.showToast(R.string.report_mistake_ok)
                    } else {
                        APP.showToast(R.string.feedback_false)
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Builds the report context from up to 20 surrounding characters: content "abc" with word
         * ["x", "y"] gives "xabcy", and a single element gives "xabc". With a highlight, the
         * summary is the content; otherwise the live selection is read from LayoutCore.
         */
        private fun onHighlightSubmit(runFragment: BookBrowserFragment, light: BookHighLight?, presenter: ReaderExitPresenter, errorType: String) {
            val word = runFragment.getLayoutCore().getHighlightContextContent(20)
            val content: String
            var word1: String
            if (light != null) {
                content = light.summary
                word1 = content
                if (word != null) {
                    if (word.size > 1) {
                        word1 = word[0] + content + word[1]
                    } else if (word.isNotEmpty()) {
                        word1 = word[0] + content
                    }
                }
            } else {
                content = runFragment.getLayoutCore().getHighlightContent(-1, 0)
                word1 = content
                if (word != null) {
                    if (word.size > 1) {
                        word1 = word[0] + content + word[1]
                    } else if (word.isNotEmpty()) {
                        word1 = word[0] + content
                    }
                }
            }
            presenter.reportMistake(errorType, content, word1)
        }

        /**
         * Restores highlighting and the navigation bar whether or not a report was submitted.
         */
        private fun onReportDismiss(runFragment: BookBrowserFragment) {
            runFragment.getBrowserPresenter().setHighlightEnabled(true, true)
            runFragment.closeNavigationBarIfNeeded()
        }

        /**
         * Accepts only result code 5 with data. The time is stored before parsing, so malformed
         * JSON still postpones the next refresh by 12 hours; parse errors are swallowed.
         */
        private fun onCircleInfoLoaded(absBook: Book, serverTime: Long, event: HttpEvent, resultCode: Int, data: Any?) {
            if (resultCode == 5 && data != null) {
                SPHelper.getInstance().setLong("circle_update_time" + absBook.bookItem.mBookID, serverTime)
                val json = data as String
                try {
                    val jsonObject = JSONObject(json)
                    val recentCount = jsonObject.optInt("recentCount")
                    SPHelper.getInstance().setInt("circle_recent_count" + absBook.bookItem.mBookID, recentCount)

                    // Only CircleBook updates the chapter-end text, with the first discussion's
                    // text or null when there is none; other books leave the stored text as it
                    // was.
                    if (absBook is CircleBook) {
                        val chapterDiscussion = jsonObject.optJSONArray("chapterDiscussion")
                        if (chapterDiscussion != null && chapterDiscussion.length() > 0) {
                            val jsonObject1 = chapterDiscussion[0] as JSONObject?
                            if (jsonObject1 != null) {
                                val text = jsonObject1.optString("text")
                                SPHelper.getInstance().setString("circle_read_chap_end_text", text)
                            } else {
                                SPHelper.getInstance().setString("circle_read_chap_end_text", null)
                            }
                        } else {
                            SPHelper.getInstance().setString("circle_read_chap_end_text", null)
                        }
                    }
                } catch (exception: Exception) {

                }
            }
        }

    }
}
