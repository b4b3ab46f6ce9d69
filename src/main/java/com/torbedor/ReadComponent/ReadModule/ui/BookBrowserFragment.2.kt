package com.torbedor.ReadComponent.ReadModule.ui

import android.os.Bundle
import android.os.Message
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.text.format.Time
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import bookdata.Book
import idea.ui2.BookmarkManager
import bookshelf.BookOpenRecorder
import bookshelf.BookProgressManager
import com.alibaba.fastjson.JSON
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.BID
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.chaprec.ChapterRec
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.MD5
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView
import com.torbedor.iReader.ui.window.ReadMenu_Bar
import config.PopupConfig
import ui.popup.CommonWindowManager
import ui.popup.OnLinkClickListener
import ui.popup.OnWebEventListener
import app.reader.PageAdListener
import app.reader.ReaderHost
import readstate.ReadState
import recommend.RecommendHolder
import account.login.AccountRequest
import storage.SPStorage
import web.WebOpener
import java.io.UnsupportedEncodingException
import java.util.TimeZone
import org.json.JSONObject

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver,
    JNIEventCallback, JNITokenLoader, PageAdListener, JNIChapterGraphKeywordCallback, ReaderHost {

    private var longPressRunnable: RefreshRunnable? = null

    var isMenuShown: Boolean = false
        private set
    private var chapterTitle: String? = null

    private fun loadRecommendBooks(typekey: String, value: String) {
        try {
            // 拼接url
            val proKey = MD5.md5(typekey + value)

            val recUrl = URL.URL_REC_BOOK
            val urlParamMap = ArrayMap<String, String>()

            val usr = Account.getInstance().getUserName()
            urlParamMap.put("usr", usr)
            urlParamMap.put("p2", Device.getP2())
            // Only "book_name_" means a local book sent by title. Any other type key is sent as a
            // store book ID.
            if ("book_name_" == typekey) {
                urlParamMap.put("type", "local")    // 本地书
            } else {
                urlParamMap.put("type", "store")    // 商店书
            }
            AccountRequest.addAccountParams(urlParamMap)
            if ("book_name_" == typekey) {
                urlParamMap.put("bookTitle", value)
            } else {
                urlParamMap.put("bookId", value)                // 商店书id
            }

            val sign_url = Util.getUrledParamStr(urlParamMap, "")

            PluginRely.postUrlString(false, PluginRely.appendURLParam(recUrl), object : PluginRely.IPluginHttpListener {
                override fun <T> onHttpEvent(plugInID: Int, obj: Any, vararg pArgs: Any) {
                    if (plugInID == 5) {
                        try {
                            // 解析推荐书,正常情况下，此处可以执行成功
                            val result = obj as String
                            val objData = JSONObject(result)
                            LOG.D("recommend", objData.toString())
                            val code = objData.getString("code")
                            // A non-"0" code, a missing body or a missing localBookRecommend stops
                            // before anything is cached or stamped.
                            if ("0" != code) {
                                return
                            }
                            val recommendBody = objData.optJSONObject("body") ?: return
                            val localRecommendObj = recommendBody.optJSONObject("localBookRecommend") ?: return
                            // Parsed from the body before bookId is put into localRecommendObj, so
                            // the parsed object gets the ID separately on the next lines.
                            val chapterRec = JSON.parseObject(recommendBody.toString(), ChapterRec::class.java)
                            localRecommendObj.put("bookId", getBookInfo()!!.getBookItem().mBookID)
                            chapterRec.getLocalBookRecommend().setBookId(getBookInfo()!!.getBookItem().mBookID)
                            // 保存推荐书本地缓存
                            // 保存最后一次读取推荐数据的时间
                            val curTime = System.currentTimeMillis() / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000) - TimeZone.getDefault().rawOffset
                            SPStorage.getInstance().putLong(proKey, curTime)
                            // 保存版本号
                            val iReader_version = PluginRely.getAPIVersion()
                            // The stored version is only ever raised, never lowered.
                            if (iReader_version > SPStorage.getInstance().getInt("iReader_version", 0)) {
                                SPStorage.getInstance().putInt("iReader_version", iReader_version)
                            }
                            // 保存推荐书
                            val localRecommendStr = localRecommendObj.toString()
                            val content = localRecommendStr.toByteArray(Charsets.UTF_8)
                            RecommendHolder.writeCache(content, RecommendHolder.getCachePath(proKey))

                            // 更新最新的推荐数据至当前的 RecommendHolder
                            getBookInfo2()!!.localBookRecommend = chapterRec.getLocalBookRecommend()
                            getBookInfo2()!!.setChapIndex(getLayoutCore().getChapIndexCur())
                        } catch (e: Exception) {
                            LOG.E("rec_book", e.toString())
                        }
                    }
                }
            }, null, sign_url, "")
        } catch (e: UnsupportedEncodingException) {
            LOG.e(e.toString())
        }
    }

    private fun postLongPressCheck() {
        // Without a handler nothing is scheduled.
        val handler = getHandler() ?: return
        // One runnable is reused. Each call queues another run after the system long-press
        // timeout, and nothing is removed here.
        if (longPressRunnable == null) {
            longPressRunnable = RefreshRunnable()
        }
        handler.postDelayed(longPressRunnable!!, ViewConfiguration.getLongPressTimeout().toLong())
    }

    inner class RefreshRunnable : Runnable {
        override fun run() {
            setReaderReady(true)
        }
    }

    object ArgKeys {
        const val CALLBACK_KEY = "callback"
        const val DATA_KEY = "data"
        const val BEFORE_CLOSE_KEY = "before_close"
        const val LOCATION_KEY = "location"
    }

    var frameLayout : FrameLayout? = null

    var guideUI : GuideUI? = null

    var bookName : String? = null

    var bookType : Boolean = false

    var guideDismissed: Boolean = false

    var bookKey: String? = null

    var openFlags: Int = 0

    var isFullScreen = false

    var recommendCache: RecommendHolder? = null

    // 书籍ID
    var mBookId : String? = null

    var bookArgument : String? = null

    lateinit var mLayoutCore: LayoutCore

    // 书籍路径
    var bookPath : String? = null

    // 书籍信息
    var book : Book? = null

    var hasBookmark : Boolean = false

    lateinit var presenter: BookBrowserPresenter

    var isBookOpened: Boolean = false

    var bookOpen: Boolean = false

    var dirty: Boolean = false

    var fontScale: Float = 0f

    var touchSlop: Int = 0

    var isAutoScrolling: Boolean = false

    var hasOpenError: Boolean = false

    var isSingleClickMode: Boolean = false

    var adLoaded: Boolean = false

    var isLandscape2: Boolean = false

    val bookPresenter = BookBrowserPresenter(this)

    private var lastEvent: MotionEvent? = null
    //装载网页的窗口
    private var commonWindow: CommonWindow? = null

    var chapterIndex = -1
    var chapterIndex2 = -1
    val time: Time = Time()

    lateinit var bookmarkManager : BookmarkManager
    val actionRecorder: OnLinkClickListener
    val actionListener: OnWebEventListener
    val actionReceiver: ActionObservable.ActionReceiver
    public var lastChapterIndex = -1

    // -2: 刷新全部；-1: 刷新当前章；其他: 刷新指定章（从1开始）
    fun reloadFeePages(index: Int) {
        var chapter = index
        LOG.D("new_charge", "refreshFeeHtml()\u5237\u65b0\u6a21\u7248\u9875:" + chapter)
        val chapters: IntArray?
        if (chapter != -2) {
            if (chapter != -1) {
                chapters = intArrayOf(chapter - 1)
            } else {
                chapters = IntArray(1)
                chapters[0] = getBookInfo()!!.getCurChapterIndex()
                chapter = getBookInfo()!!.getCurChapterIndex() + 1
            }
        } else {
            chapters = null
            chapter = getBookInfo()!!.getCurChapterIndex() + 1
        }
        getLayoutCore().reloadFeeHtml(chapters)
        if (getHandler() != null) {
            val message = Message()
            message.what = 920038
            message.arg1 = chapter
            getHandler().sendMessage(message)
        }
    }

    private fun saveSerialReadProgress() {
        // Progress is saved only for serial-type books that the progress manager already holds.
        if (getBookInfo()!!.getBookItem() != null) {
            if (BookProgressManager.getInstance().containsBook(getBookInfo()!!.getBookItem().mFile)) {
                if (BookProgressManager.getInstance().isSerialType(getBookInfo()!!.getBookItem().mType)) {
                    // Any non-zero custom progress mode switches the core to full serial progress
                    // before the values are read.
                    if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0) {
                        getLayoutCore().setEnableSerialFullProgress(true)
                    }
                    val progressManager = BookProgressManager.getInstance()
                    val mBookID = getBookInfo()!!.getBookItem().mBookID
                    val mName = getBookInfo()!!.getBookItem().mName
                    val mFile = getBookInfo()!!.getBookItem().mFile
                    val chapterCount = getBookInfo()!!.getChapterCount()
                    val chapterId = getBookInfo()!!.getChapterId(getLayoutCore().getChapIndexCur())
                    val positionPercent = getLayoutCore().getPositionPercent()
                    // && binds tighter than ||, so bookType alone makes this true. Otherwise it
                    // needs the tail page of the last catalog entry and a position above 0.
                    val isReadToEnd = getLayoutCore().isChapTailPageCur() && isLastCatalog() && getLayoutCore().getPositionPercent() > 0.0f || bookType
                    val singlePage = isSinglePageMode()
                    progressManager.saveReadProgress(mBookID, mName, mFile, chapterCount, chapterId, positionPercent,
                        isReadToEnd, singlePage, getBookInfo()!!.getBookItem().isEnd())
                }
            }
        }
    }

    fun applyPopupConfig() {
        PopupConfig.getInstance().refresh()
    }

    private fun saveReadMoreBookInfo() {
        if (getBookInfo() != null) {
            if (getBookInfo()!!.getCore() != null) {
                if (getBookInfo()!!.getCore().isBookOpened()) {
                    if (getBookInfo()!!.getBookItem() != null) {
                        if (getBookInfo()!!.getBookItem().mBookID > 0) {
                            val bookInfoJson = com.alibaba.fastjson.JSONObject()
                            if (getBookInfo()!!.getBookItem() != null) {
                                bookInfoJson.put("bookId", getBookInfo()!!.getBookItem().mBookID)
                                bookInfoJson.put("bookName", getBookInfo()!!.getBookItem().mName)
                                bookInfoJson.put("readPosition", getBookInfo()!!.getBookItem().mReadPosition)
                                bookInfoJson.put("filePath", getBookInfo()!!.getBookItem().mFile)
                                val coverUrl = URL.URL_COVER_DOWNLOAD
                                bookInfoJson.put("bookPic", URL.appendURLParam(coverUrl + getBookInfo()!!.getBookItem().mBookID))
                            }
                            if (getBookInfo()!!.getCore() != null) {
                                // Falls back to the chapter name at the saved read position when
                                // the core reports a blank current name.
                                if (!getBookInfo()!!.getCore().getChapterNameCur().isBlank()) {
                                    bookInfoJson.put("chapterName", getBookInfo()!!.getCore().getChapterNameCur())
                                } else {
                                    if (getBookInfo()!!.getBookItem() != null) {
                                        if (!getBookInfo()!!.getBookItem().mReadPosition.isBlank()) {
                                            val bookCore: core = getBookInfo()!!.getCore()
                                            bookInfoJson.put("chapterName",
                                                bookCore.getChapterNameByPosition(getBookInfo()!!.getBookItem().mReadPosition))
                                        }
                                    }
                                }
                            }
                            // -1 until lastChapterIndex has been set.
                            bookInfoJson.put("chapterID", lastChapterIndex)
                            // Stored only when the serialized JSON and its chapter name are
                            // non-blank. A blank chapter name clears the entry instead.
                            if (!JSON.toJSONString(bookInfoJson).isBlank() && !bookInfoJson.getString("chapterName").isBlank()) {
                                PluginRely.setSPString("mReadMoreBookInfo", JSON.toJSONString(bookInfoJson))
                                return
                            }
                            PluginRely.setSPString("mReadMoreBookInfo", "")
                            return
                        }
                    }
                }
            }
        }
        // Reached when the book is not open, has no core or has no positive ID. The entry is
        // cleared only for a non-positive ID, so an unopened book with a valid ID keeps the
        // earlier entry.
        if (getBookInfo()!!.getBookItem() != null) {
            if (getBookInfo()!!.getBookItem().mBookID <= 0) {
                PluginRely.setSPString("mReadMoreBookInfo", "")
            }
        }
    }

    fun notifyPresenterReady() {
        bookPresenter.setReady(true)
    }

    fun sendSelectedText(tempSb: StringBuilder) {
        mPresenter.handleText(tempSb.toString())
    }

    fun openBookForum() {
        val map = ArrayMap<String, String>()
        map.put("pos", BID.Position.bookview_top_menu.ordinal.toString())
        map.put("bid", getBookInfo()!!.getBookItem().mBookID.toString())
        // cid is 1-based, one more than the core's current chapter index.
        map.put("cid", (getLayoutCore().getChapIndexCur() + 1).toString())
        BEvent.event("bkmu14", map)
        val chapterNumber = getChapterNumber()
        val forumUrl = URL.URL_BOOK_BBS
        val url = forumUrl + getBookInfo()!!.getBookItem().mBookID + "&cid=" + chapterNumber + "&pk=client_readMenu"
        WebOpener.open(getActivity(), url, false, false)
    }

    fun onWindowEvent(view: WindowWebView?, type: Int, data: Any?) {
        if (type == 2) {
            // Only type 2 is handled, and its result is shown on the UI thread.
            getActivity().runOnUiThread { showWindowResult(data) }
        }
    }

    fun showWindowResult(data: Any?) {
        val window = commonWindow
        if (window != null) {
            // data must be a String for this cast.
            window.notifyResult(true, data as String)
        }
    }

    fun onTtsRewardCheck(runnable: Runnable?, bundle: Bundle?, args: Array<Any>?) {
        // With no bundle, nothing runs.
        if (bundle != null) {
            if (bundle.getBoolean("COMMAND_tts_reward_show")) {
                if (mPresenter != null) {
                    bookPresenter.reportAdEvent("1", "TTS_UNLOCK_VIDEO")
                }
                // The runnable runs only after the reward video reports success, and then still
                // passes the chapter pay check.
                AdUtil.showTtsBookRewardVideoDialog { resultBundle, resultArgs -> onTtsRewardResult(runnable, resultBundle, resultArgs) }
            } else {
                // No reward is required, so only the pay check runs.
                checkChapterPayAndRun(runnable)
            }
        }
    }

    fun refreshPageTheme() {
        getLayoutCore().onRefreshPage(true)
        // Cleared only after the page is redrawn with the new theme.
        dirty = false
        val bar: ReadMenu_Bar? = getReadMenuBar()
        if (bar != null) {
            bar.setReadTheme()
        }
    }

    fun onTtsRewardResult(runnable: Runnable?, bundle: Bundle?, args: Array<Any>?) {
        if (bundle != null && bundle.getBoolean("reward_video_success", false)) {
            checkChapterPayAndRun(runnable)
        }
    }

    fun refreshPresenterState() {
        bookPresenter.refreshState()
    }

    private fun applyFontSettings() {
        if (getBookInfo() != null && isReadyToRead()) {
            val readerCore = getLayoutCore()
            readerCore.setFineBook(getBookInfo()!!.isFineBook())
            // Fine books follow the EPUB font setting. All other books always use the system font
            // for the main text.
            if (getBookInfo()!!.isFineBook()) {
                getLayoutCore().setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont)
            } else {
                getLayoutCore().setIsMainTextUseSystemFont(true)
            }
        }
    }

    private fun initFromArguments() {
        // Runs only while no book is set, so a second call keeps the current book state.
        if (getBookInfo() == null) {
            val arguments: Bundle = getArguments()
            bookPath = arguments.getString(Activity_BookBrowser_TXT.KEY_BOOK_PATH)
            setBookId(arguments.getString(Activity_BookBrowser_TXT.KEY_BOOK_ID, ""))
            var chapter = arguments.getInt(Activity_BookBrowser_TXT.KEY_CHAPTER, -1)
            // Only a chapter above 0 turns on full screen; 0 does not.
            if (chapter > 0) {
                isFullScreen = true
            }
            val skipPosition = arguments.getBoolean(Activity_BookBrowser_TXT.KEY_SKIP_POSITION, false)
            val hideFromShelf = arguments.getBoolean(Activity_BookBrowser_TXT.KEY_HIDE_FROM_SHELF, false)
            bookOpen = arguments.getBoolean(Activity_BookBrowser_TXT.KEY_BOOK_OPEN, false)
            openFlags = arguments.getInt(Activity_BookBrowser_TXT.KEY_OPEN_FLAGS, 0)
            bookArgument = arguments.getString(Activity_BookBrowser_TXT.KEY_BOOK_ARGUMENT, null)
            bookKey = arguments.getString(Activity_BookBrowser_TXT.KEY_BOOK_KEY, "")
            setBookInfo(Book.create(bookPath))
            if (getBookInfo() != null) {
                getBookInfo()!!.setBookOpen(bookOpen)
                // The item's ID is used and recorded only when the arguments gave an empty ID.
                if (getBookInfo()!!.getBookItem() != null && TextUtils.isEmpty(getBookId())) {
                    setBookId(getBookInfo()!!.getBookItem().mBookID.toString())
                    BookOpenRecorder.getInstance().record(getBookInfo()!!.getBookItem().mBookID)
                }
            }
            if (getBookInfo() != null && chapter >= 0 && !skipPosition && Activity_BookBrowser_TXT.sApplyChapterIndex) {
                val fromStart: Boolean
                // bookKey is read with a "" default, so chapter 0 takes this branch unless the
                // stored value is null. The position is then built from 100000 with fromStart set.
                if (bookKey != null && chapter == 0) {
                    chapter = 100000
                    fromStart = true
                } else {
                    fromStart = false
                }
                val position = core.createPosition(chapter, 0, fromStart)
                if (position != null) {
                    getBookInfo()!!.setReadPosition(position)
                }
            }
            if (getBookInfo() != null) {
                if (getBookInfo()!!.getBookItem() != null && hideFromShelf) {
                    getBookInfo()!!.getBookItem().mShelfHide = true
                }
            }
            // Cleared after one use whether or not a position was applied, so a later open does
            // not reapply the chapter index.
            Activity_BookBrowser_TXT.sApplyChapterIndex = false
            if (getBookInfo() != null) {
                if (getBookInfo()!!.getBookItem() != null) {
                    ReadState.currentBookType = getBookInfo()!!.getBookItem().mType
                }
            }
        }
    }

    fun removeCommonWindow() {
        CommonWindowManager.getInstance().close(4, commonWindow)
    }

    fun refreshLayout() {
        updateFullscreenLayout()
        setupTouchListener()
    }

    fun finishReading() {
        finish()
    }

    fun onSurfaceSizeChanged(width: Int, height: Int) {
        bookPresenter.updateSurfaceState(false, false)
        // chapterIndex and chapterIndex2 hold the last applied width and height. A repeated size,
        // or a zero or negative one, does nothing beyond the state update above. onSurfaceChanging
        // runs before the stored size changes and onSurfaceChanged after.
        if ((chapterIndex != width || chapterIndex2 != height) && width > 0 && height > 0) {
            mPresenter.onSurfaceChanging()
            bookPresenter.setBookKey(bookKey)
            chapterIndex = width
            chapterIndex2 = height
            mPresenter.onSurfaceChanged()
            initKeyListener()
            getLayoutCore().onSurfaceChange(width, height)
            isSingleClickMode = true
        }
    }
}
