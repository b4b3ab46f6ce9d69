package com.torbedor.ReadComponent.ReadModule.ui

import abtest.FeeAbTest
import account.AccountManager
import android.content.BroadcastReceiver
import android.graphics.RectF
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.MotionEvent
import android.widget.FrameLayout
import autobuy.AutoBuySettings
import book.Book
import book.OnlineBook
import idea.ui2.BookmarkManager
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNIHtmlItem
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import fee.ChapterFeeLogger
import app.misc.DownloadOrder
import promote.RecommendManager
import app.reader.PageAdListener
import app.reader.ReaderHost
import app.reader.chapend.BookReadInfo
import serial.SerialBookSource
import app.beldavik.ReadingTracker

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(),JNITokenLoader, GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, PageAdListener, JNIChapterGraphKeywordCallback, ReaderHost {
  val bookPresenter: BookBrowserPresenter = BookBrowserPresenter(this)
  lateinit var browserPresenter: BookBrowserPresenter
  var bookKey: String? = null
  var systemBarTintManager: SystemBarTintManager? = null
  var readDuration: ReadDuration? = null
  lateinit var core: LayoutCore
  var bookId: String? = null
  var bookKey2: String = ""
  var guideUI: GuideUI? = null
  var bookActivity: Activity_BookBrowser_TXT? = null
  var frameLayout: FrameLayout? = null
  var bookView: BookView? = null
  var launchArgs: Bundle? = null
  var book: Book? = null
  var isBookOpened: Boolean = false
  var isBookEnd2: Boolean = false
  var isPaused: Boolean = false

  var hasRegisteredReceiver: Boolean = false
  var dirty: Boolean = false
  var pendingPageEvent: Boolean = false
  var bookDetail: SerialBookSource? = null
  val networkReceiver: BroadcastReceiver
  var isAdShown: Boolean = false
  var isChapterChanged: Boolean = false

  var hasBookmark: Boolean = false
  var isLandscape2: Boolean = false
  var isMenuShown: Boolean = false

  var isBookmarkShown: Boolean = false
  var isGuideShown: Boolean = false
  var isBookReady: Boolean = false
  var fromRecommend: Boolean = false
  lateinit var actionId: String
  var lastMotionEvent: MotionEvent? = null
  var isAnimating = true
  var hasDeferredTask: Boolean = false
  val bookStateHolder = BookReadInfo()
  var hasLayout: Boolean = false
  var readWidget: IReadWidget? = null
  lateinit var bookmarkManager: BookmarkManager
  var isCompatibleDevice: Boolean = isAdDisabled()
  val extraParams = ArrayMap<String, String>()
  var hasOpenError: Boolean = false
  var hasPendingChapter: Boolean = false

  var chapterIndex: Int = -1

  val actionReceiver: ActionObservable.ActionReceiver

  /**
   * 阅读器排版时，各广告位触发回调
   */
  override fun onLoadPageAdItem(chapterIndex: Int, catalogIndex: Int, pageIndex: Int, pageCount: Int, pageRect: RectF, layoutRect: RectF, pos: Int, insertedAd: Boolean): JNIAdItem? {
    // The parameter chapterIndex shadows the field of the same name. An end-of-page ad slot is
    // returned only for page 0 of chapter 0 with catalogIndex -1, and only while auto scroll is
    // possible. Every other slot gets null.
    if (pos == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value && canAutoScroll()) {
      if (catalogIndex == -1 && pageIndex == 0
          && chapterIndex == 0) {
        val item = JNIAdItem()
        item.adType = pos
        item.adForbidSelfPage = false
        return item
      }
    }
    return null
  }

  /**
   * 页面插广告接口回调
   */
  override fun onLoadPagePatchAdItem(chapterIndex: Int, catalogIndex: Int, pageIndex: Int, pageCount: Int, isChapterLastPage: Boolean, isNextFlip: Boolean): Array<JNIAdItem>? {
    return bookPresenter.buildPagePatchAds(chapterIndex, catalogIndex, pageIndex, pageCount, isChapterLastPage, isNextFlip)
  }

  /**
   * Layout state is released and reset before the widget and any showing dialog hear about the new
   * mode.
   */
  override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
    super.onMultiWindowModeChanged(isInMultiWindowMode)

    bookPresenter.releaseResources()
    bookPresenter.resetLayoutState()
    resetMultiWindowMode()
    if (readWidget != null) {
      readWidget!!.onCustomMultiWindowChanged(isInMultiWindowMode)
    }

    val dialog = bookPresenter.getActiveDialog()
    if (null != dialog && dialog.isShowing()) {
      bookPresenter.getActiveDialog().onMultiWindowChanged(isInMultiWindowMode)
    }
  }

  inner class RefreshRunnable : Runnable {
    override fun run() {
      setReaderReady(true)
    }
  }

  inner class CancelCallback : APP.CancelListener {
    override fun onCancel(params: Any?) {
      finishWithCode(2)
      getActivity().finish()
    }
  }

  /**
   * 引擎排版回调
   */
  override fun onPageEventChange(eventTypeOrdinal: Int, chapterIndex: Int, catalogIndex: Int, pageIndex: Int, pageCount: Int) {
    // The pending flag is cleared before the presenter handles the event, so anything the
    // presenter sets again is kept.
    pendingPageEvent = false
    bookPresenter.onPageEventChange(eventTypeOrdinal, chapterIndex, catalogIndex, pageIndex, pageCount)
  }

  override fun onPause() {
    super.onPause()
    // The position is synced before resources are released and progress is saved below.
    syncBookPosition()
    val ViewID_ReadDialog = 900000003
    isPaused = true
    hasBookmark = true
    bookPresenter.releaseResources()
    if (isReadyToRead()) {
      getLayoutCore().onSuspendAutoScroll()
      getLayoutCore().exitHighlight()
    }
    mControl?.dissmiss(ViewID_ReadDialog)
    if (getBookInfo() != null) {
      getBookInfo()!!.setScrollOffset(0f, 0f)
    }
    unregisterNetworkReceiver()
    // readDuration must be non-null here; it is set up outside this method.
    readDuration!!.pause()
    val dialog = bookPresenter.getActiveDialog()
    // Only a dialog that is currently showing is told about the pause.
    if (dialog == null || !dialog.isShowing()) {

    } else {
      bookPresenter.getActiveDialog().onReaderPause()
    }
    AccountManager.getInstance().refresh()
    readDuration!!.event(false)
    bookPresenter.saveReadProgress()
    if (mPresenter != null) (mPresenter as BookBrowserPresenter).notifyCoinView(3, null)

    // The close time is stored on every pause.
    SPHelperTemp.getInstance().setLong("state_recover_close_book_time", System.currentTimeMillis())
    bookPresenter.setReaderVisible(false)
    // Clearing this lets the book-open tracking in onResume fire again after each resume.
    isMenuShown = false
  }

  override fun onResume() {
    super.onResume()
    LOG.D("BookFragment", "onResume")
    // A finishing fragment skips all resume work, including starting readDuration.
    if (isFinishing) {
      return
    }
    if (bookmarkManager.pendingSync) {
      bookmarkManager.sync()
    }
    ReadingTracker.markResume()

    this.bookPresenter.refreshUserState()

    // The page info is built only once. It is written into the fragment's own arguments bundle,
    // with "none" as page_key when there is no book item.
    if (launchArgs == null) {
      launchArgs = arguments
      launchArgs?.putString("page", "阅读器")
      launchArgs?.putString("page_type", "reading")
      launchArgs?.putString("page_key", if (getBookInfo() == null || getBookInfo()!!.bookItem == null) "none" else getBookInfo()!!.bookItem.mBookID.toString())
    }
    PluginRely.setPageInfo(launchArgs)
    isPaused = false
    refreshPageState()

    this.bookPresenter.refreshFloatViews()
    // A full SD card stops resume here, so the timer, ad config and tracking below do not run.
    if (checkSdcardFull()) {
      return
    }

    // The add-shelf action runs only while the read menu is showing, but the deferred flag is set
    // either way.
    if (isTtsAddShelfPending()) {
      val viewID_readMenu = 900000000
      if (mControl != null && getReadMenuBar() != null && mControl.isShowing(viewID_readMenu)) {
        isAnimating = false
        getReadMenuBar()!!.performAddShelf()
      }
      hasDeferredTask = true
    }
    if (DownloadOrder.getInstance().hasPendingOrder()) {
      isBookOpened = false
      // An invalid pending order closes the book, finishes and clears the order before anything
      // else resumes.
      if (!DownloadOrder.getInstance().isOrderValid()) {
        Book.closeBook(getBookInfo()!!.bookItem)
        finish()
        DownloadOrder.getInstance().clearOrder()
        return
      }
    }
    refreshEyeProtect()
    updateSystemBar()
    this.bookPresenter.refreshReadConfig()

    this.bookPresenter.refreshChapterTail()

    registerTimeReceiver()
    bookView!!.isEnabled = true
    closeNavigationBarIfNeeded()
    bookActivity!!.setBrightnessToConfig()
    this.bookPresenter.refreshListenEntrance()

    this.bookPresenter.setActive(true)
    val ViewID_AutoScroll: Int = 900000001
    if (isReadyToRead()) {
      if (mControl != null && !mControl.isShowing(ViewID_AutoScroll)) {
        getLayoutCore().onResumeAutoScroll()
      }
    }

    // With an empty book path, the book ID string stands in as the key for duration and
    // recommendations.
    var bookPath = if (TextUtils.isEmpty(getBookPath())) getBookInfo()!!.bookItem.mBookID.toString()
    else getBookPath()!!
    readDuration!!.setBookId(bookPath).setBookType(bookKey2).setBookSrc(getBookInfo()!!.bookItem.mBookSrc)
    readDuration!!.start()
    val dialog = bookPresenter.getActiveDialog()
    if (dialog != null && dialog.isShowing()) {
      bookPresenter.getActiveDialog().onReaderResume()
    }
    if (getReadMenuBar() != null && getReadMenuBar()!!.isShown()) {
      getReadMenuBar()!!.refreshChapUI()
    }
    AccountManager.getInstance().refresh()
    // Patch items are reloaded only when not reading aloud. Any failure is ignored so resume
    // continues.
    if (!isReadingOrTts()) {
      try {
        getLayoutCore().reloadChapterPatchItem(false)
        requestBookViewLayout()
      } catch (e: Exception) {
        // 异常不处理
      }

    }

    if (bookDetail != null && isReadyToRead()) {
      val isCacheChapter = bookDetail!!.isChapterCached()
      val isTempChapter = getLayoutCore().isTempChapterCur()
      // A cached flag on a temp chapter is cleared and the chapter refreshed, so the real content
      // is loaded.
      if (isCacheChapter && isTempChapter) {
        bookDetail!!.setChapterCached(false)
        bookDetail!!.refreshChapter()
      }
    }
    this.bookPresenter.refreshAdConfig()
    this.bookPresenter.setReaderVisible(true)
    if (isBookEnd2 && !isEndPageShowing()) {
      bookPresenter.showEndPage()
    }

    this.bookPresenter.checkReadTask()

    this.bookmarkManager.resume()

    if (mControl != null && !mControl.isShowing(900000013)) {
      if (activity != null) {
        if (handler != null) {
          // Posted so the bar is hidden after the current resume pass.
          handler.post { hideNavigationBarStatic(this@BookBrowserFragment) }
        }
      }
    }
    // Runs once per resume while the book end flag is set. Empty or non-positive database fields
    // are sent as "none".
    if (!isMenuShown && isBookEnd2) {
      if (getBookNumber() == 0) {
        if (mPresenter == null || !(mPresenter as BookBrowserPresenter).isViewAttached() || getBookInfo() == null || getBookInfo()!!.bookItem == null) {
          // This early return also skips RecommendManager.onBookOpened below.
          return
        }
        val bookItem = DBAdapter.getInstance().queryBook(getBookInfo()!!.bookItem!!.mFile)
        if (bookItem != null) {
          val fileSize = FILE.getFileSizeForLong(getBookInfo()!!.bookItem!!.mFile).toString()
          val extension = FILE.getExt(getBookInfo()!!.bookItem!!.mFile)
          ReadingTracker.setCurrentBook(getBookNumber(), getBookName2())
          ReadingTracker.trackBookOpen(
              getBookNumber(), getBookName2(),
              if (bookItem.mAuthor != null && !TextUtils.isEmpty(bookItem.mAuthor)) bookItem.mAuthor else "none",
              if (bookItem.mISBN != null && !TextUtils.isEmpty(bookItem.mISBN)) bookItem.mISBN else "none",
              fileSize, extension,
              if (bookItem.mWordCount > 0) bookItem.mWordCount.toString() else "none",
              if (bookItem.mChapterCount > 0) bookItem.mChapterCount.toString() else "none",
              if (bookItem.mFrom != null && !TextUtils.isEmpty(bookItem.mFrom)) bookItem.mFrom else "none")
        }
      } else {
        // For a non-zero book number, only the number and name are sent, with empty strings for
        // the rest.
        ReadingTracker.setCurrentBook(getBookNumber(), getBookName2())
        ReadingTracker.trackBookOpen(
            getBookNumber(), getBookName2(),
            "", "", "", "", "", "", "")
      }

      // Set even when the database has no entry for the file, so tracking is not retried until the
      // next pause.
      isMenuShown = true
    }

    RecommendManager.getInstance().onBookOpened(bookPath, fromRecommend)
  }

  override fun onStart() {
    LOG.D("BookFragment", "onStart")
    super.onStart()
    // Any Throwable during view or reader setup finishes the activity instead of crashing.
    try {
      initBookView()
      if (readDuration != null) {
        readDuration!!.setmCore(getLayoutCore())
      }
      bookPresenter.initReader()
      bookPresenter.registerObservers()
    } catch (t: Throwable) {
      getActivity().finish()
    }

  }

  override fun onStop() {
    super.onStop()

  }

  /**
   * 引擎请求付费章节模板
   */
  override fun onLoadFeeHtml(chapterIndex: Int): JNIHtmlItem? {
    LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248\uff1a$chapterIndex")
    // On a device where isCompatibleDevice is false, only the current chapter is served a fee
    // template.
    if (!isCompatibleDevice && getBookInfo()!!.getCurrentChapterIndex() != chapterIndex) {
      return null
    }
    if (!isSpecialBook() || isReadingOrTts()) {
      return null
    }
    // For a non-free book, getBookInfo() must be an OnlineBook for this cast.
    if (getBookInfo()!!.isFreeBook() || !(getBookInfo() as OnlineBook).isFeeChapter(chapterIndex)) {
      return null
    }
    if (AutoBuySettings.isAutoBuyOn(getBookInfo()!!.bookItem.mBookID)) {
      if (!ChapterFeeLogger.supportVoucherTypeMap().containsKey(chapterIndex + 1)) {
        LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248,supportVoucherTypeMap \u9a8c\u8bc1\u4e0d\u901a\u8fc7\uff1a$chapterIndex+1")
        // 已加载的章节数覆盖到下一章时，再去查询代金券支持情况
        if ((getBookInfo()?.getLoadedChapterCount() ?: Int.MAX_VALUE) >= chapterIndex + 1) {
          // The re-run of onLoadFeeHtml on the UI thread throws away its return value, so it acts
          // only through side effects such as the payment listener or setShowBuyState. Meanwhile
          // this call goes on to the later checks instead of returning.
          ChapterFeeLogger.requestVoucherSupport(getBookPath(), (chapterIndex + 1).toString()) { _, _ ->
            PluginRely.runOnUiThread {
              onLoadFeeHtml(chapterIndex)
              LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248,supportVoucherTypeMap \u9a8c\u8bc1\u4e0d\u901a\u8fc7\uff1a" + chapterIndex + "+1 \u91cd\u65b0\u8c03\u7528onLoadFeeHtml")
            }
          }
        }
      } else if (ChapterFeeLogger.supportVoucherTypeMap()[chapterIndex + 1] === ChapterFeeLogger.VoucherState.SupportVoucher) {
        LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248,\u5df2\u5f00\u542f\u81ea\u52a8\u8d2d\u4e70\uff0c\u5e76\u4e14\u652f\u6301\u4ee3\u91d1\u5238\u652f\u4ed8\uff1a$chapterIndex+1")
        if (!FeeAbTest.isEnabled()) {
          return null
        }
        onSupportMeCoinChapterPaymentListener(chapterIndex)
      } else if (ChapterFeeLogger.supportVoucherTypeMap()[chapterIndex + 1] === ChapterFeeLogger.VoucherState.NotSupportVoucher) {
        // Only an auto-buy state of exactly "None" hides the buy state and goes on. Any other
        // state returns null.
        if (ChapterFeeLogger.autoBuyState(getBookPath()!!) != "None") {
          return null
        }
        LOG.D("new_charge", "onLoadFeeHtml\u5f15\u64ce\u8c03\u7528\u6a21\u7248,\u5df2\u5f00\u542f\u81ea\u52a8\u8d2d\u4e70\uff0c\u4e0d\u652f\u6301\u4ee3\u91d1\u5238\u652f\u4ed8\uff0c\u6ca1\u6709\u5c55\u793a\u6539\u53d8\u8d2d\u4e70\u72b6\u6001\uff1a$chapterIndex+1")
        ChapterFeeLogger.setShowBuyState(getBookInfo()!!.bookItem.mBookID, false)
      } else {
        return null
      }

    }
    if (RecommendManager.getInstance().isRecommendOn() && RecommendManager.getInstance().hasRecommendData()) return null
    if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) return null
    if (FeeAbTest.isEnabled()) {
      return bookPresenter.loadFeeHtml(getBookInfo()!!.bookItem.mBookID.toString(), chapterIndex, getBookInfo()!!.getCurrentChapterIndex())
    }

    return null
  }

  override fun onLoadInformationIdeaCountEvent(minChapIndex: Int, minPercent: Float, maxChapIndex: Int, maxPercent: Float): String {
    return bookPresenter.buildIdeaCountEvent(minChapIndex, minPercent, maxChapIndex, maxPercent)
  }
}
