/*
 * Connects the reader fragment's UI callbacks to several helper objects that are created lazily
 * and to a set of popups, and hands the rest of the ReadPageView contract to toolPresenter. Each
 * helper stays null until a particular callback builds it: showBrightnessBar builds
 * pictureTransfer, hideSettings builds gallery, resetView builds bannerView, and showErrorMenu and
 * showLongMessage build the two popups. Touch handlers that use !! on these fields must only run
 * after the matching builder has run. Key events go through the showing popups in a fixed order,
 * and the first one that consumes the event wins. showActionButton and showTaggingWindowCallback
 * place a popup over the pageBottom anchor with the same arithmetic and show it as window
 * ID_WINDOW_THREE.
 */
package app.reader.action

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.read.ui.PictureTransferManager
import com.torbedor.ReadComponent.ReadModule.Tools.gallery.GalleryManager
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.JNI.controler.MainView
import com.torbedor.iReader.read.Book.BookHighLight
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIMessageStrs
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.HighLine.TaggingLayout
import com.torbedor.iReader.read.HighLine.TaggingView
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.window.WindowBackConfirm
import com.torbedor.iReader.ui.window.WindowSite
import com.torbedor.iReader.ui.window.WindowUtil
import app.reader.ReaderCallback
import app.reader.ReaderHost
import app.reader.chapend.ReadTrackHelper
import book.Book
import download.DownloadManager
import popup.ReadCommentPopup
import popup.ReadPopupListener
import popup.ReadPopupWindow
import promote.RecommendManager
import tagging.TaggingPopupView

/**
 * Any ReadPageView member not overridden here falls through to toolPresenter by delegation. Many
 * members are overridden explicitly even though they only forward.
 */
class BookToolController(val fragment: BookBrowserFragment, private val toolPresenter: ReadPageView) : ReadTouchEvents, ReadPageView by toolPresenter, ReaderHost {
    /**
     * Created only in showBrightnessBar, and each call replaces the old instance. onViewTouch
     * dereferences it with !!, so a touch that arrives before showBrightnessBar throws.
     */
    private var pictureTransfer: PictureTransferManager? = null

    /**
     * Written by setTouchEnabled and by resetView. In resetView, a true value leads to
     * setBrightnessLevel(0), which resets the banner.
     */
    private var bannerShown: Boolean = false

    /**
     * Assigned in showErrorMenu. It is cleared by the popup's own onDismiss and by refreshMenu.
     * isSpeaking treats a non-null value as busy even when the popup is not showing.
     */
    var popupWindow: ReadPopupWindow? = null

    /**
     * Only resetView creates this, and only for resource type 1. Every use goes through ?. so it
     * does nothing for other books.
     */
    private var bannerView: ReadBannerView? = null

    /**
     * Created by hideSettings. onTouchGesture and the replay branch of onTouchEvent use !! on it,
     * so they need hideSettings to have run first.
     */
    private var gallery: GalleryManager? = null

    var commentPopup: ReadCommentPopup? = null

    init {
        // Registers this controller, not the fragment, as the presenter's callback, so presenter
        // events reach the overrides below.
        toolPresenter.attachListener(this)
    }

    override fun setNightMode(changed: Boolean, immediate: Boolean) {
        toolPresenter.setNightMode(changed, immediate)
    }

    override fun updateBrightness() {
        toolPresenter.updateBrightness()
    }

    /**
     * A pending upEvent stored on the fragment is replayed to the manager before the current
     * event. It is then recycled and cleared, so it is delivered and recycled exactly once. The
     * result comes only from the current event.
     */
    override fun onViewTouch(v: View, event: MotionEvent, eventType: Int): Boolean {
        if (fragment.upEvent != null) {
            pictureTransfer?.onTouchEvent(fragment.upEvent)
            fragment.upEvent?.recycle()
            fragment.upEvent = null
        }
        return pictureTransfer!!.onTouchEvent(event)
    }

    override fun hideLoading() {
        gallery?.release()
    }

    override fun showLongMessage(message: JNIMessageStrs) {
        // Any earlier comment popup is dismissed before a new one replaces it.
        commentPopup?.dismiss()
        val popup = ReadCommentPopup(fragment.activity, fragment.rootLayout, fragment.bookInfo)
        commentPopup = popup
        commentPopup?.setCommentListener(object : ReadCommentPopup.CommentPopupListener {
            override fun onDismiss() {
                // The identity check stops a late onDismiss from an older popup from clearing the
                // reference to a newer one. When the old popup is dismissed above, commentPopup
                // still points to it, so it is nulled and then immediately replaced.
                if (commentPopup === popup) {
                    commentPopup = null
                }
            }

            override fun onConfirm() {
            }

        })
        commentPopup?.setCommentText(message.str1)
    }

    override fun showErrorMenu(message: JNIMessageStrs, pageBottom: Rect?) {
        // refreshMenu releases any popup that is still showing before the field is overwritten.
        refreshMenu()
        popupWindow = ReadPopupWindow(fragment.activity, fragment.bookInfo, fragment.rootLayout, pageBottom)
        popupWindow?.setPopupListener(object : ReadPopupListener {
            override fun onDismiss() {
                popupWindow = null
                // This restores the reading pendant that was hidden just before show, so the
                // pendant stays hidden only while the popup is up.
                fragment.readWidget?.showReadingPendantView()
            }

            override fun onShow() {
            }

            override fun onConfirm() {
            }
        })
        fragment.readWidget?.hideReadingPendantView()
        popupWindow?.show(message.str1)
    }

    override fun showSelectionMenu(message: JNIMessageStrs, pageBottom: Rect?, showIcon: Boolean) {
        // Nothing is shown on a fee page or on a page that carries ads.
        if (fragment.layoutCore.isHtmlFeePageCur) {
            return
        }
        val adList = fragment.layoutCore.curtPageAdList
        if (adList != null && adList.isNotEmpty()) {
            return
        }
        // Only str2 reaches the manager as the displayed text. str1 only gates the call.
        if (!TextUtils.isEmpty(message.str2) && !TextUtils.isEmpty(message.str1)) {
            // Both strings must be non-empty to reach this.
            pictureTransfer?.show(pageBottom, true, message.str2)
        }
    }

    override fun showBrightnessBar() {
        pictureTransfer = PictureTransferManager(fragment.bookActivity, fragment.layoutCore, fragment.bookInfo)
    }

    override fun setOrientationLock(isLandscape: Boolean, toggleMode: Boolean) {
        // If toggleMode is true, a banner ad is loaded, and nothing appears when either adProxy or
        // the returned ad view is null. If it is false, a back-confirm window opens right away and
        // the book close is reported.
        if (toggleMode) {
            val adProxy = fragment.browserPresenter.adProxy
            if (adProxy != null) {
                fragment.setAdView(
                    adProxy.getAdView(
                        "QUIT_READING_BANNER",
                        PluginRely.getCurrActivity(),
                        fragment.handler
                    )
                )
                val adView = fragment.adView
                if (adView != null) {
                    val data = Bundle()
                    data.putString("book_id", fragment.bookIdString)
                    adView.setExtras(data)
                    // The ad's callback bundle is handled by onBannerCallback, which may close the
                    // book.
                    AdUtil.loadAd(adView) { bundle, args ->
                        onBannerCallback(isLandscape, this, fragment, bundle, args)
                    }
                }
            }
        } else {
            ReadTrackHelper.onQuitBannerShown()
            val windowBackConfirm = WindowBackConfirm(fragment.activity)
            windowBackConfirm.setOnBottomBtnClickListener(
                BackConfirmListener(
                    isLandscape,
                    this,
                    fragment,
                    windowBackConfirm
                )
            )
            // The confirm window occupies slot ID_WINDOW_SECOND of the fragment's window control.
            fragment.mControl.show(WindowUtil.ID_WINDOW_SECOND, windowBackConfirm)
            val bookId = fragment.bookIdString
            val bookName = fragment.bookName2
            // With no pendant, toString on the null status gives the text "null".
            val uiId = fragment.presenter!!.getPendant()?.statusCode.toString()
            val name = fragment.presenter!!.getPendant()?.summary
            ReadTrackHelper.reportBookClose(bookId, bookName, uiId, name)
            windowBackConfirm.setTvTitle(fragment.presenter!!.getPendant()?.title)
            windowBackConfirm.setImageResource(fragment.presenter!!.getPendant()?.imageRes)
        }
        // Both branches post the navigation-bar hide to the handler, so it runs after the current
        // message rather than inline.
        fragment.handler.post { hideNavigationBarCallback(fragment) }
    }

    override fun hideBrightnessBar() {
        pictureTransfer?.release()
    }

    override fun showBookTitle(title: String?) {
        bannerView?.updateTitle(title)
    }

    override fun isLocked(): Boolean {
        // Returns true once gallery exists and has a gesture detector, and false before
        // hideSettings has run.
        return gallery?.gestureDetector != null
    }

    override fun setTouchEnabled(enabled: Boolean) {
        bannerShown = enabled
    }

    /**
     * Uses the same replay-then-recycle pattern as onViewTouch, but through the gallery's gesture
     * detector. Both calls need gallery to be non-null.
     */
    override fun onTouchGesture(event: MotionEvent): Boolean {
        if (fragment.upEvent != null) {
            gallery!!.gestureDetector.onTouchEvent(fragment.upEvent!!)
            fragment.upEvent!!.recycle()
            fragment.upEvent = null
        }
        return gallery!!.gestureDetector.onTouchEvent(event)
    }

    override fun isPageFlipping(): Boolean {
        return pictureTransfer?.isShowing() == true
    }

    override fun resetLayout() {
        // Dismisses the comment popup and drops the reference, even if its listener does not fire.
        commentPopup?.dismiss()
        commentPopup = null
    }

    /**
     * Checks, in order: the comment popup (only while showing), popupWindow, gallery, then
     * pictureTransfer. The first handler that returns true consumes the key. If none does, false
     * lets the caller handle it.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (commentPopup?.isShowing() == true) {
            if (commentPopup?.handleKeyUp(keyCode, event) == true) {
                return true
            }
        }
        if (popupWindow?.handleKeyUp(keyCode, event) == true) {
            return true
        }
        if (gallery?.handleKeyUp(keyCode, event) == true) {
            return true
        }
        if (pictureTransfer?.onKeyDown(keyCode) == true) {
            return true
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean? {
        // Replays the stored lastEvent, not upEvent, to the gallery first. That branch throws if
        // gallery is null.
        if (fragment.lastEvent != null) {
            gallery!!.onTouch(fragment.lastEvent)
            fragment.lastEvent!!.recycle()
            fragment.lastEvent = null
        }
        // The return type is Boolean? because this is null whenever gallery has not been created.
        return gallery?.onTouch(event)
    }

    override fun hideMenuBar() {
        // Releases the manager only while it is showing, and keeps the reference for later reuse.
        if (pictureTransfer?.isShowing() == true) {
            pictureTransfer?.release()
        }
    }

    override fun isMenuShowing(): Boolean {
        // A non-null current view in the manager counts as the menu showing.
        return pictureTransfer?.currentView != null
    }

    override fun setProgress(percent: Int) {
        popupWindow?.updateProgress(percent)
    }

    override fun setBook(newBook: Book) {
        toolPresenter.setBook(newBook)
    }

    override fun onPageTurn(fromPage: Int, toPage: Int, flag: Boolean, confidence: Float, speed: Float) {
        toolPresenter.onPageTurn(fromPage, toPage, flag, confidence, speed)
    }

    /**
     * The content width is the display width minus four horizontal margins. For example, a 1080 px
     * display with 45 px margins gives 1080 - 180 = 900.
     */
    override fun showTip(message: String, pageBottom: Rect?) {
        val horizontalMargin = fragment.resources.getDimensionPixelSize(R.dimen.padding_margin_15)
        val verticalMargin = fragment.resources.getDimensionPixelSize(R.dimen.padding_margin_10)
        val screenWidth = DeviceInfor.DisplayWidth(fragment.activity) - 4 * horizontalMargin
        val taggingPopupView = TaggingPopupView(fragment.activity, message, screenWidth, horizontalMargin, verticalMargin)
        taggingPopupView.setOnConfirmListener(object : TaggingPopupView.OnConfirmListener {
            override fun onConfirm(message: String?) {
                onPopupConfirm(fragment, message)
            }
        })
        // The layout listener receives the measured size once the view has laid out.
        // showTaggingWindowCallback then moves it into a positioned window.
        taggingPopupView.setOnLayoutListener { maxWidth, maxHeight ->
            showTaggingWindowCallback(
                taggingPopupView,
                screenWidth,
                fragment,
                horizontalMargin,
                verticalMargin,
                pageBottom,
                maxWidth,
                maxHeight
            )
        }
        // The view is attached to the content area only when the activity has a window. This lets
        // it be measured before showTaggingWindowCallback detaches it from that parent.
        if (fragment.activity!!.window != null) {
            fragment.activity!!.addContentView(
                taggingPopupView,
                LinearLayout.LayoutParams(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            )
        }
        // Stays hidden until it has been measured and moved into the popup window
        taggingPopupView.visibility = View.INVISIBLE
        taggingPopupView.show()
    }

    override fun showSettings() {
        // Only dismisses here, and does not clear the field.
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    override fun hideSettings() {
        // Each call builds a fresh GalleryManager, and the touch methods rely on it afterwards.
        gallery = GalleryManager(fragment.bookActivity, fragment.layoutCore)
    }

    override fun showPopupAt(
        page: Rect,
        pageWidth: Int,
        pageHeight: Int,
        x: Int,
        flag: Boolean
    ) {
        // Forwards the page bounds so the gallery can position itself. It does nothing before
        // hideSettings.
        gallery?.updateBounds(page, pageWidth, pageHeight, x, flag)
    }

    override fun isReadyToRead(): Boolean {
        return fragment.isLayoutReady
    }

    override fun refreshMenu() {
        // Releases only a showing popup, but always drops the reference.
        if (popupWindow?.isShowing == true) {
            popupWindow?.release()
        }
        popupWindow = null
    }

    override fun setStatusBarVisible(visible: Boolean) {
        bannerView?.titleView?.isEnabled = visible
    }

    override fun isSpeaking(): Boolean {
        // Returns true while either popup reference is set. Otherwise it reports whether
        // pictureTransfer is showing, which is false when that is null.
        if (popupWindow == null && commentPopup == null) {
            return pictureTransfer?.isShowing() == true
        }
        return true
    }

    override fun animateMenu(shouldShow: Boolean, onAnimationEnd: Runnable?) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back only consumes the key when the banner is expanded: it collapses the banner instead
        // of leaving.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (bannerView?.isExpanded == true) {
                bannerView?.hide()
                return true
            }
        }
        return false
    }

    override fun hideMask() {
        bannerView?.let {
            it.hideMaskView()
        }
    }

    override fun showMask() {
        bannerView?.let {
            it.showMaskView()
        }
    }

    override fun resolveAdUrl(adInfo: String, userLoggedIn: Boolean): String? {
        return toolPresenter.resolveAdUrl(adInfo, userLoggedIn)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        return popupWindow?.handleKeyLongPress(keyCode, event) == true
    }

    override fun setBrightnessLevel(level: Int) {
        // A non-zero level is passed to mControl.dissmiss as the window id. Zero skips the dismiss
        // and only resets the banner, which is how resetView uses it.
        if (level != 0) {
            fragment.mControl.dissmiss(level)
        }
        bannerView?.reset()
    }

    override fun interceptTouchEvent(e: MotionEvent): Boolean {
        val action = e.action
        // The gallery decides on ACTION_DOWN, or whenever the fragment has no pending task. While
        // a task is pending, every non-down event is consumed here. With gallery null, the gallery
        // branch yields false.
        if (action == MotionEvent.ACTION_DOWN || !fragment.hasPendingTask()) {
            return gallery?.interceptTouch(e) == true
        }
        return true
    }

    override fun resetView() {
        val bookType = fragment.bookInfo!!.bookItem.mResourceType
        // Resource type 1 is a magazine
        if (bookType == 1) {
            val params = ArrayMap<String, String>()
            params["bid"] = fragment.bookInfo!!.bookItem.mBookID.toString()
            params["magazingID"] = fragment.bookInfo!!.bookItem.mResourceId.toString()
            params["src"] = fragment.bookInfo!!.bookItem.mBookSrc.toString()
            params["bookname"] = fragment.bookInfo!!.bookItem.mName
            // Reports the magazine open with book id, resource id, source and name before the
            // banner is built.
            BEvent.event("bk_magazine", params)
            bannerView = ReadBannerView(fragment.bookActivity, fragment.layoutCore, fragment.bookInfo)
            // An earlier true value wins. Otherwise the first check is a stored int keyed by the
            // resource id, where any non-zero value counts.
            if (!bannerShown) {
                bannerShown = SPHelper.getInstance()
                    .getInt(fragment.bookInfo!!.bookItem.mResourceId.toString(), 0) != 0
            }
            // The fallback check is whether the download manager reports at least one download for
            // this resource.
            if (!bannerShown) {
                bannerShown =
                    DownloadManager.getInstance().getDownloadCount(fragment.bookInfo!!.bookItem.mResourceId) > 0
            }
            if (bannerShown) {
                // Level 0 skips the window dismiss in setBrightnessLevel and only resets the new
                // banner.
                setBrightnessLevel(0)
            }
        }
    }

    override fun enterFullScreen() {
        toolPresenter.enterFullScreen()
    }

    override fun refreshPage() {
        toolPresenter.refreshPage()
    }

    override fun attachListener(callback: ReaderCallback) {
        toolPresenter.attachListener(callback)
    }

    override fun getPresenter(): BookBrowserPresenter {
        return fragment.bookPresenter
    }

    override fun getBookInfo(): Book? {
        return fragment.bookInfo
    }

    override fun getBookPath(): String? {
        return fragment.bookPath
    }

    override fun showNoteDialog() {
        toolPresenter.showNoteDialog()
    }

    override fun getLayoutCore(): LayoutCore {
        return fragment.layoutCore
    }

    override fun onShow2() {
        toolPresenter.onShow2()
    }

    override fun onHide2() {
        toolPresenter.onHide2()
    }

    override fun showHighLight(light: BookHighLight?) {
        toolPresenter.showHighLight(light)
    }

    override fun removeHighLight(light: BookHighLight?) {
        toolPresenter.removeHighLight(light)
    }

    override fun attachMainView(main: MainView) {
        toolPresenter.attachMainView(main)
    }

    override fun clearSelection() {
        toolPresenter.clearSelection()
    }

    /**
     * The popup is centred horizontally over pageBottom and placed 5 px above it. For example,
     * left 100, right 300 and a popup width of 200 give x = 200 - 100 = 100, and a top of 400 with
     * height 150 gives y = 245. pageBottom!! throws if the anchor is null.
     */
    override fun showActionButton(message: String, pageBottom: Rect?, listener: View.OnClickListener?) {
        val paddingScreenHeight = fragment.frameLayout!!.measuredHeight
        val paddingScreenWidth = fragment.frameLayout!!.measuredWidth

        val horizontalMargin = fragment.resources.getDimensionPixelSize(R.dimen.padding_margin_15)
        val verticalMargin = fragment.resources.getDimensionPixelSize(R.dimen.padding_margin_10)
        val screenWidth = DeviceInfor.DisplayWidth(fragment.activity) - 4 * horizontalMargin
        val taggingLayout = TaggingLayout(fragment.activity)
        val taggingView = TaggingView(fragment.activity!!.applicationContext, message, screenWidth)
        // The popup is as wide as the text view plus horizontal padding on both sides. Its height
        // also includes the triangle that points at the anchor.
        val taggingPopupWidth = taggingView.mWidth + horizontalMargin * 2
        var taggingPopupHeight =
            taggingView.mHeight + verticalMargin * 2 + taggingLayout.getTriangleHeight()
        var taggingPopupPosX = pageBottom!!.left +
                (pageBottom.right - pageBottom.left) / 2 -
                taggingPopupWidth / 2
        var taggingPopupPosY = pageBottom.top - taggingPopupHeight - 5

        var pivotType: Float

        val taggingTriangleWidth = taggingLayout.getTriangleWidth()
        // Clamping: an x below 0 becomes one margin. If the right edge passes the frame width, x
        // becomes the frame width minus the popup width minus one margin.
        taggingPopupPosX =
            if (taggingPopupPosX < 0) horizontalMargin else if (taggingPopupPosX + taggingPopupWidth > paddingScreenWidth) paddingScreenWidth - taggingPopupWidth - horizontalMargin else taggingPopupPosX
        // The triangle offset is measured from the popup's left edge to the anchor centre, less
        // half the triangle width. For example, 200 - (100 + 10) = 90 for a 20 px triangle.
        var anchorX =
            pageBottom.left + (pageBottom.right - pageBottom.left) / 2 - (taggingPopupPosX + taggingTriangleWidth / 2)
        taggingLayout.setTriangle(anchorX, true)

        // No room above the anchor: use whichever side has more space
        if (taggingPopupPosY < 0) {
            val availableHeight1 = pageBottom.top - 5
            val availableHeight2 = paddingScreenHeight - pageBottom.bottom - 5
            // Below is chosen only when it has strictly more room. For example, with a top of 50,
            // a bottom of 90 and a frame height of 1000, there are 45 px above and 905 px below,
            // so the popup goes at y = 90 and its height is capped at 905.
            if (availableHeight1 < availableHeight2) {
                taggingPopupPosY = pageBottom.bottom
                pivotType = 0.0f
                anchorX = pageBottom.left +
                        (pageBottom.right - pageBottom.left) / 2 -
                        (taggingPopupPosX + taggingTriangleWidth / 2)
                // false flips the triangle so it points up at the anchor from below.
                taggingLayout.setTriangle(anchorX, false)
                taggingPopupHeight =
                    if (availableHeight2 > taggingPopupHeight) taggingPopupHeight else availableHeight2
            } else {
                // Above: if the popup fits, it sits flush on top with no gap. Otherwise its height
                // is cut to the room above, which leaves y at 5.
                if (availableHeight1 > taggingPopupHeight) {
                    taggingPopupPosY = pageBottom.top - taggingPopupHeight
                } else {
                    taggingPopupPosY = pageBottom.top - availableHeight1
                    taggingPopupHeight = availableHeight1
                }
                pivotType = 1.0f
            }
        } else {
            pivotType = 1.0f
        }

        // The scroll view lets text whose popup height was clipped above still be read by
        // scrolling.
        val scrollView = ScrollView(fragment.activity)
        val layoutParams =
            WindowManager.LayoutParams(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        scrollView.setLayoutParams(layoutParams)
        scrollView.addView(taggingView)
        scrollView.setVerticalScrollBarEnabled(false)
        taggingLayout.addView(scrollView)
        // Colour 0 is fully transparent, so the TaggingLayout draws the only visible background.
        taggingLayout.setBackgroundColor(0)
        taggingLayout.setPadding(
            horizontalMargin,
            verticalMargin,
            horizontalMargin,
            verticalMargin
        )

        if (listener != null) {
            taggingView.setOnClickListener(listener)
        }

        // The window takes the clamped position and the possibly clipped height.
        val params =
            WindowSite(fragment.activity!!.applicationContext, taggingPopupPosX, taggingPopupPosY, taggingPopupWidth, taggingPopupHeight)
        // pivotType is 0 when the popup sits below the anchor and 1 otherwise. The second argument
        // is the anchor centre as a fraction of the popup width. For example, (200 - 100) / 200 =
        // 0.5.
        params.setWindowPivotY(
            pivotType,
            1.0f * (pageBottom.left + (pageBottom.right - pageBottom.left) / 2 - taggingPopupPosX) / taggingPopupWidth,
        )
        params.setBodyView(taggingLayout)
        // Slot ID_WINDOW_THREE is the same one that onPopupConfirm dismisses.
        fragment.mControl.show(WindowUtil.ID_WINDOW_THREE, params)
    }

    override fun showSharePanel(
        shouldAnimate: Boolean,
        elapsedSeconds: Int,
        currentPageNumber: Int,
        isPremiumSeries: Boolean,
        popBookId: String,
        bookId: String
    ) {
        // RecommendManager chooses between a recommendation dialog and a direct exit.
        // currentBookId!! throws if no book id is set.
        if (RecommendManager.getInstance()
                .shouldShow(
                    shouldAnimate,
                    elapsedSeconds,
                    currentPageNumber,
                    fragment.browserPresenter.currentBookId!!,
                    isPremiumSeries,
                    popBookId,
                    bookId
                )
        ) {
            fragment.showExitDialog(currentPageNumber, fragment.browserPresenter.currentBookId!!)
        } else {
            fragment.exitReader()
        }
    }

    companion object {
        fun hideNavigationBarCallback(fragment: BookBrowserFragment) {
            SystemBarUtil.closeNavigationBar(fragment.activity)
        }

        /**
         * A null bundle does nothing. The two flags are independent, so a single callback can both
         * record the banner and close the book.
         */
        fun onBannerCallback(
            isLandscape: Boolean,
            buttonPresenter: BookToolController,
            fragment: BookBrowserFragment,
            bundle: Bundle?,
            any: Array<Any?>
        ) {
            bundle?.let {
                if (it.getBoolean("quit_banner_show")) {
                    LOG.E("退出阅读banner", "唤起弹窗")
                    ReadTrackHelper.onQuitBannerShown()
                }
                if (it.getBoolean("close_book")) {
                    LOG.E("退出阅读banner", "关书")
                    if (isLandscape) {
                        // In landscape the menu is dismissed before exiting the reader.
                        buttonPresenter.dismissMenu()
                    }
                    fragment.exitReader()
                }
            }
        }

        fun onPopupConfirm(fragment: BookBrowserFragment, message: String?) {
            // The tagging window is closed before the link is handled.
            fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_THREE)
            // Requires the link handler to be non-null. The message is passed on to handleLink
            // unchanged.
            fragment.getReadLinkHandler()!!.handleLink(fragment.activity, fragment.bookInfo, message)
        }

        /**
         * Completes showTip after layout. The measured width is capped at the content width, for
         * example a measured 1000 against 900 gives 900. The popup is then placed over pageBottom
         * with the same clamping and above/below choice as showActionButton.
         */
        fun showTaggingWindowCallback(
            taggingPopupView: TaggingPopupView,
            taggingContentWidth: Int,
            fragment: BookBrowserFragment,
            horizontalMargin: Int,
            verticalMargin: Int,
            pageBottom: Rect?,
            taggingWidth: Int,
            taggingHeight: Int
        ) {
            (taggingPopupView.parent as ViewGroup).removeView(taggingPopupView)
            // The removeView above is needed because Android refuses to add a view that still has
            // a parent. Visibility is restored now that the view will live inside the window.
            taggingPopupView.visibility = View.VISIBLE

            val taggingPopupWidth = if (taggingWidth > taggingContentWidth) taggingContentWidth else taggingWidth
            val paddingScreenWidth = fragment.frameLayout!!.measuredWidth
            val paddingScreenHeight = fragment.frameLayout!!.measuredHeight
            val taggingLayout = TaggingLayout(fragment.activity)
            // The window is the capped content width plus a horizontal margin on each side.
            val taggingPopupWidth2 = taggingPopupWidth + horizontalMargin * 2
            var taggingPopupHeight =
                taggingHeight + verticalMargin * 2 + taggingLayout.getTriangleHeight()
            var taggingPopupPosX = pageBottom!!.left +
                    (pageBottom.right - pageBottom.left) / 2 -
                    taggingPopupWidth2 / 2
            var taggingPopupPosY = pageBottom.top - taggingPopupHeight - 5
            val pivotType: Float
            val taggingTriangleWidth = taggingLayout.getTriangleWidth()
            // The clamp uses the padded width, so the right-edge test accounts for both margins.
            taggingPopupPosX =
                if (taggingPopupPosX < 0) horizontalMargin else if (taggingPopupPosX + taggingPopupWidth2 > paddingScreenWidth) paddingScreenWidth - taggingPopupWidth2 - horizontalMargin else taggingPopupPosX
            taggingLayout.setTriangle(
                pageBottom.left +
                        (pageBottom.right - pageBottom.left) / 2 -
                        (taggingPopupPosX + taggingTriangleWidth / 2), true
            )
            // No room above the anchor: use whichever side has more space
            pivotType = if (taggingPopupPosY < 0) {
                val availableHeight1 = pageBottom.top - 5
                val availableHeight2 = paddingScreenHeight - pageBottom.bottom - 5
                if (availableHeight1 < availableHeight2) {
                    taggingPopupPosY = pageBottom.bottom
                    taggingLayout.setTriangle(
                        pageBottom.left +
                                (pageBottom.right - pageBottom.left) / 2 -
                                (taggingPopupPosX + taggingTriangleWidth / 2), false
                    )
                    taggingPopupHeight =
                        if (availableHeight2 > taggingPopupHeight) taggingPopupHeight else availableHeight2
                    0.0f
                } else {
                    if (availableHeight1 > taggingPopupHeight) {
                        taggingPopupPosY = pageBottom.top - taggingPopupHeight
                    } else {
                        taggingPopupPosY = pageBottom.top - availableHeight1
                        taggingPopupHeight = availableHeight1
                    }
                    1.0f
                }
            } else {
                1.0f
            }
            val scrollView = ScrollView(fragment.activity)
            scrollView.layoutParams =
                WindowManager.LayoutParams(taggingPopupWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            // The same measured view is reused rather than a new TaggingView, so its click
            // listener and text carry over.
            scrollView.addView(taggingPopupView)
            scrollView.isVerticalScrollBarEnabled = false
            taggingLayout.addView(scrollView)

            taggingLayout.setBackgroundColor(0)
            taggingLayout.setPadding(
                horizontalMargin,
                verticalMargin,
                horizontalMargin,
                verticalMargin
            )

            val params = WindowSite(
                fragment.activity!!.applicationContext,
                taggingPopupPosX,
                taggingPopupPosY,
                taggingPopupWidth2,
                taggingPopupHeight
            )
            // The pivot is computed the same way as in showActionButton, using the padded width as
            // the denominator.
            params.setWindowPivotY(
                pivotType,
                1.0f * (pageBottom.left + (pageBottom.right - pageBottom.left) / 2 - taggingPopupPosX) / taggingPopupWidth2,
            )
            params.setBodyView(taggingLayout)
            fragment.mControl.show(WindowUtil.ID_WINDOW_THREE, params)
        }
    }
}
