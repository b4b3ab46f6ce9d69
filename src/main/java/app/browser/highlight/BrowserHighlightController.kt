/*
 * Connects a book reader fragment's reading and selection events to highlight editing, the
 * selection popup window, a knowledge float view and two text-to-speech views pinned to the bottom
 * of the fragment's frame layout. Highlight edits read the current highlight through the delegated
 * presenter, write to the fragment's book info and layout core, and then re-enable highlighting.
 * The TTS double-click tip and the return-to-TTS view take turns: onSelectionStart shows the tip
 * and hides the return view, and closing the tip or its 30-second timer calls onSelectionEnd and
 * then onLayoutChanged, which shows the return view. The mutable view fields are shared across
 * these callbacks, and each is created once and then re-attached as needed.
 */
package app.browser.highlight

import account.AccountManager
import analytics.StatsReporter
import android.content.Intent
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.reader.browser.BookBrowserHighlightPresenter
import app.reader.browser.BookBrowserReadView
import app.cloud.BookFileUtil
import app.cloud.BookStore
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.TTSDoubleClickTipsView
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.TTSReturnToTTSView
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.runtime.HighLighter
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView
import com.torbedor.iReader.read.Core.Class.TwoPointF
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.window.ListenerWindowStatus
import com.torbedor.iReader.ui.window.WindowReadHighlight
import app.reader.chapend.ReadWindowHelper
import book.Book
import app.playback.TtsUtil
import app.reader.ReaderHost
import tracker.OpenCallback
import app.beldavik.ReadingTracker
import app.tts.playback.BookFileUtils
import app.util.DeviceUtil
import util.StringUtil

/**
 * Implements the reader view and host contracts itself, while calls to
 * BookBrowserHighlightPresenter methods it does not override go to markPresenter.
 */
class BrowserHighlightController(val fragment: BookBrowserFragment, private val markPresenter: BookBrowserHighlightPresenter) :
    BookBrowserReadView, BookBrowserHighlightPresenter by markPresenter, ReaderHost {

    /**
     * Created on the first onPageFlip that finds a ready layout, so it stays null until then, and
     * getHighLighter can return null.
     */
    @JvmField var highLighter: HighLighter? = null
    override fun getHighLighter(): HighLighter? = highLighter
    /**
     * Built only for books that support TTS. onSelectionEnd detaches it but keeps the instance, so
     * a later onSelectionStart re-adds the same view.
     */
    var doubleClickTipsView: TTSDoubleClickTipsView? = null
    /**
     * Built once in onLayoutChanged, with its click handler bound at creation.
     */
    var returnToTtsView: TTSReturnToTTSView? = null
    /**
     * Replaced with a new helper on every hideCursor call. Until the first call, menu requests do
     * nothing.
     */
    var menuHelper: ReadWindowHelper? = null
    /**
     * Looked up again on each invalidatePage. Its tag holds the position string that
     * getKnowledgePosition returns.
     */
    var knowledgeFloatView: KnowledgeFloatView? = null
    /**
     * The pending 30-second auto-hide for the tip. onSelectionEnd removes it from the handler.
     */
    var hideRunnable: Runnable? = null

    init {
        // Registers this controller as the view of the presenter it delegates BookBrowserHighlightPresenter
        // calls to.
        markPresenter.attachListener(this)
    }

    /**
     * Being attached here means added to a parent, which says nothing about visibility.
     */
    private fun isAttached(v: View?): Boolean {
        return v != null && v.parent != null
    }

    fun hideTtsReturnToPositionView() {
        if (returnToTtsView != null && returnToTtsView!!.parent != null) {
            returnToTtsView?.hide()
        }
    }

    override fun clearSelection() {
        val layout = fragment.frameLayout
        // The menu is hidden only when the handler has no pending message with that code and the
        // layout is shifted vertically. Any nonzero translationY counts as shifted.
        if (!fragment.handler.hasMessages(910038) && layout != null) {
            if (layout.translationY != 0f) {
                if (menuHelper != null) {
                    menuHelper!!.hideMenu()
                }
            }
        }
    }

    override fun setPageIndex(index: Int, fromMenu: Boolean) {
        // The chosen index becomes the saved default color, which moveCursorTo later reads as the
        // paint color.
        SPHelper.getInstance().setInt("HighlightColor", index)
        highLighter?.setSelectColor(index)

        // An existing highlight is recolored in the book record, the layout core and any attached
        // idea, and then the page is redrawn.
        if (currentHighlight != null) {
            fragment.bookInfo!!.updateHighlightColor(currentHighlight, index)
            fragment.layoutCore?.editHighlightItem(currentHighlight!!.id, currentHighlight!!.color, currentHighlight!!.color)
            fragment.layoutCore?.onRefreshPage(true)
            fragment.browserPresenter.ideaManager?.refreshHighlightIdea(currentHighlight)

        } else {
            // With no current highlight, the selection is added as a new highlight in this color.
            // A negative id means it was not added, and a toast tells the user it already exists.
            val highlightId = fragment.bookInfo!!.addHighlight(null, index)
            if (highlightId < 0L) {
                APP.showToast(R.string.add_bookNote_isExist)
            }
        }

        setHighlightEnabled(true, true)

        // The color event is reported only when the change came from the menu.
        if (fromMenu) {
            val map = ArrayMap<String, String>()
            map["color"] = index.toString()
            BEvent.event("ps_color", map)
        }
    }

    /**
     * Builds a WindowReadHighlight anchored at the selection, picks its paint color and eraser
     * state, wires its open and close callbacks, and shows it through the fragment's window
     * control.
     */
    override fun moveCursorTo(twoPointF: TwoPointF, focus: Boolean, tg: Boolean) {
        if (!tg) {
            fragment.browserPresenter.dismissPopups()
        }

        val v = fragment.frameLayout!!
        // The measured size is used, so the frame layout must already be measured or the window
        // gets zero bounds.
        val screenWidth = v.measuredWidth
        val screenHeight = v.measuredHeight

        val margin = Util.dipToPixel(fragment.activity!!.applicationContext, 10)
        val activity_text_size = Util.dipToPixel(fragment.activity!!.applicationContext, 60)
        val insideY = Util.dipToPixel(fragment.activity!!.applicationContext, 5)
        val arrowSize = Util.dipToPixel(fragment.activity!!.applicationContext, 5).toFloat()
        val fontHalfSizeValue = (activity_text_size / 2).toFloat()
        // The anchor is pushed below the selection by half of activity_text_size. For example, if
        // activity_text_size is 120 px and mPoint1.y is 400, then pt_y is 460.
        val pt_y = twoPointF.mPoint1.y + fontHalfSizeValue
        val maxWidthSpace = Util.dipToPixel(fragment.activity!!.applicationContext, 350)
        // The width is capped at the 350 dp value, or at the screen width minus the margin when
        // the screen is narrower, and then both side paddings are subtracted. For example, with
        // maxWidthSpace 1050, screenWidth 1000, margin 30 and padding 0, widthSpace is 970.
        val widthSpace = (if (maxWidthSpace > screenWidth) screenWidth - margin else Util.dipToPixel(fragment.activity!!.applicationContext, 350)) - DeviceUtil.getPadding()[0] * 2

        //日志上报
        val param = ArrayMap<String, String>()
        // The event records whether the call came with tg set.
        param.put("tg", if (tg) "1" else "0")
        BEvent.event("ps_menu", param)

        // Without a book item, the window gets an empty id and name and chapter -1.
        var nBookId = "";
        var bookName = "";
        var nChapterId = -1;
        val book = fragment.bookInfo
        if (book != null && book.bookItem != null) {
            nBookId = book.bookItem.mBookID.toString()
            bookName = book.bookItem.mName
            nChapterId = book.curChapterIndex
        }

        val mOrderPending = fragment.browserPresenter.isOrderPending()

        // The third argument is true only when the book item has a positive id.
        val win = WindowReadHighlight(this.fragment.activity!!.applicationContext, twoPointF, book != null && book.bookItem != null && book.bookItem.mBookID > 0, nBookId, bookName, nChapterId, arrowSize.toInt(), pt_y.toInt(), widthSpace, activity_text_size, 0, mOrderPending)

        win.noPaddingTop = true
        val maskDict = SPHelperTemp.getInstance().getBoolean("guideDict", false);
        win.setDictGuide(maskDict)

        val paintColor: Int
        // A local copy lets the smart casts below work and keeps one snapshot of the delegated
        // property.
        val currentHighlight = currentHighlight
        win.setIsClickHighLightNote(currentHighlight != null && !TextUtils.isEmpty(currentHighlight.remark))
        if (currentHighlight != null) {
            win.setShowRubber(true)
            paintColor = currentHighlight.color
        } else {
            // With no highlight under the cursor, the eraser is still offered if the layout core
            // reports an overlap for either argument 0 or 1.
            if (fragment.layoutCore?.isHighlightOverlap(0) == true) {
                win.setShowRubber(true)
            } else if (fragment.layoutCore?.isHighlightOverlap(1) == true) {
                win.setShowRubber(true)
            }
            // Without a current highlight, the color comes from the saved preference, which
            // setPageIndex writes.
            paintColor = SPHelper.getInstance().getInt("HighlightColor", -36352)
        }

        win.setPaintColor(paintColor)
        if (focus) {
            win.enableFocus()
        } else {
            win.disableFocus()
        }

        win.setListenerWindowStatus(object : ListenerWindowStatus {
            override fun onOpened(id: Int) {
                // The page highlight is hidden while the popup is open and restored in onClosed.
                setHighlightVisible(false)

                val filePath = fragment.filePath
                if (filePath != null) {
                    ReadingTracker.track("文本浮层", filePath, win.showContents, object : OpenCallback {

                        override fun open(bookId: Int) {
                        }
                    })
                }
            }

            override fun onClosed(id: Int) {
                // Close events for other windows are ignored.
                if (id == win.id) {
                    // Highlight visibility is restored only when the fragment is not closing.
                    if (!fragment.isClosing) {
                        setHighlightVisible(true)
                    }
                    // Only a focused window leaves highlight mode on close, by clearing the
                    // picture and exiting the layout core's highlight state.
                    if (focus) {
                        highLighter?.clearPicture()
                        fragment.layoutCore?.exitHighlight()
                    }
                    if (fragment.guideUI != null) {
                        if (fragment.guideUI!!.guideSN == 9527) {
                            fragment.guideUI!!.dismiss()
                        }
                    }
                }
            }
        })

        // The highlight data and text are set before the window is shown. The note and the layout
        // parameters are applied after it is shown.
        updateHighlight(win, paintColor)
        val s = getHighlightText(win)
        fragment.mControl.show(900000003, win)

        showHighlightNote(win, s)
        win.setParams(
                arrowSize.toInt(), pt_y.toInt(), widthSpace, activity_text_size, twoPointF,
                screenWidth,
                screenHeight,
                0,
                insideY,
                margin)
    }

    /**
     * Despite its name, this sets the return-to-TTS view's visibility, and only while that view is
     * attached. The first matching rule wins: enabled true hides it, a visible double-click tip hides
     * it, and otherwise it shows only when the TTS position is off the current page.
     */
    override fun setZoomEnabled(enabled: Boolean) {
        if (enabled && isAttached(returnToTtsView)) {
            returnToTtsView?.visibility = View.GONE
            return
        }
        if (isAttached(doubleClickTipsView) && doubleClickTipsView?.visibility == View.VISIBLE && isAttached(returnToTtsView)) {
            returnToTtsView?.visibility = View.GONE
            return
        }
        if (fragment.isLayoutReady && fragment.layoutCore?.isInTTS == true && isAttached(returnToTtsView)) {
            val card = TtsUtil.getSaveBean()
            // The saved TTS bean is used only when BookFileUtils has no current item. In that case
            // the view is shown only when the saved position is off the current page.
            if (BookFileUtils.getCurrentItem() == null && card != null && !TextUtils.isEmpty(card.curPositon)) {
                val show = !(fragment.layoutCore?.isPositionInCurPage(card.curPositon) == true)
                returnToTtsView!!.visibility = if (show) View.VISIBLE else View.GONE
                return
            }
        }

        // With a current item, the view is shown only when neither the start position nor the end
        // position is on this page. For example, if the start is on the previous page and the end
        // is on this page, the view is hidden.
        if (fragment.isLayoutReady == true && returnToTtsView != null && returnToTtsView?.parent != null && BookFileUtils.getCurrentItem() != null) {
            var show = !(fragment.layoutCore?.isPositionInCurPage(BookFileUtils.getStartPosition()) == true)
            if (show && fragment.layoutCore?.isPositionInCurPage(BookFileUtils.getEndPosition()) == true) {
                show = false
            }
            // Visibility is written only when it actually changes.
            if (show && (returnToTtsView == null || returnToTtsView!!.visibility != View.VISIBLE)) {
                returnToTtsView?.visibility = View.VISIBLE
            } else if (!show && (returnToTtsView == null || returnToTtsView!!.visibility != View.GONE)) {
                returnToTtsView?.visibility = View.GONE
            }
            return
        }
        // Any case not matched above leaves an attached return view hidden.
        if (isAttached(returnToTtsView)) {
            returnToTtsView?.visibility = View.GONE
        }
    }

    override fun setScrollEnabled(enabled: Boolean) {
        // Despite its name, this method only shows or hides the knowledge float view.
        knowledgeFloatView?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun onPageDrawn() {
        // The menu is shown 200 ms later. menuHelper is read when the delayed call runs, so if it
        // is null at that moment, nothing happens.
        fragment.handler.postDelayed({ menuHelper?.showMenu() }, 200L)
    }

    override fun setNightMode(enabled: Boolean) {
        // The view and its close button are enabled together with the given flag.
        knowledgeFloatView?.isEnabled = enabled
        knowledgeFloatView?.closeView?.isEnabled = enabled
    }

    override fun onPageFlip() {
        // Nothing happens until book info exists and the layout is ready. After that, each flip
        // rebinds the same highlighter to the current orientation, idea manager, core and
        // bookmarks.
        if (fragment.bookInfo != null && fragment.isLayoutReady) {
            // 初始化画线行为管理器
            if (highLighter == null) {
                highLighter = HighLighter(fragment.handler)
            }
            highLighter?.setIsVertical(fragment.bookInfo!!.isVerticalLayout())
            highLighter?.setIdeaManager(fragment.browserPresenter.ideaManager)
            highLighter?.setCore(fragment.layoutCore)
            highLighter?.setBookMarks(fragment.bookInfo!!.bookMarks)
            // The highlighter becomes the core's draw callback, so it must be configured before
            // the core draws.
            fragment.layoutCore?.setCoreDrawCallback(highLighter)
            highLighter?.setInsertAdListener(fragment)
        }
    }

    override fun onPageFlipEnd() {
        // The tip flow starts from here only while no tip view has been created yet.
        if (doubleClickTipsView == null) {
            onSelectionStart()
        }
    }

    override fun zoomTo(which: Int, y: Int, textRelSize: Float) {
        menuHelper?.onZoom(y, textRelSize)
    }

    override fun onSelectionEnd() {
        // The view is detached but kept for reuse.
        if (doubleClickTipsView != null && doubleClickTipsView!!.parent != null) {
            (doubleClickTipsView?.parent as ViewGroup).removeView(doubleClickTipsView)
        }

        // The pending auto-hide is cancelled so it cannot run after a manual close.
        if (hideRunnable != null && fragment.handler != null) {
            fragment.handler.removeCallbacks(hideRunnable!!)
        }
    }

    override fun onSelectionStart() {
        val frameLayout = fragment.frameLayout
                ?: return

        if (isAttached(returnToTtsView)) {
            // While the return-to-TTS view is showing, the tip is not shown over it.
            if (returnToTtsView!!.visibility == View.VISIBLE) {
                return
            }
        }

        if (TtsUtil.isSupportTts(fragment.bookInfo)) {
            if (doubleClickTipsView == null) {
                doubleClickTipsView = TTSDoubleClickTipsView(fragment.context)
                if (doubleClickTipsView!!.closeButton != null) {
                    // Closing the tip ends it and hands over to the return-to-TTS view, the same
                    // as the timer does.
                    doubleClickTipsView!!.closeButton!!.setOnClickListener {
                        onSelectionEnd()
                        onLayoutChanged()
                    }
                }
            }

            if (doubleClickTipsView!!.parent == null) {
                val lpTips = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lpTips.bottomMargin = Util.dipToPixel2(4)
                lpTips.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                // The tip is added at the bottom center, 4 dp above the edge, only when it is not
                // already attached.
                frameLayout.addView(doubleClickTipsView, lpTips)
            }

            if (fragment.handler != null) {
                // 30 秒后自动隐藏提示
                hideRunnable = Runnable {
                    onSelectionEnd()
                    onLayoutChanged()
                }

                if (hideRunnable != null) {
                    fragment.handler.postDelayed(hideRunnable!!, 30000L)
                }
            }
            // Passing true hides the return view while the tip is up.
            setZoomEnabled(true)
        } else {
            // Books without TTS support go straight to the return-view setup.
            onLayoutChanged()
        }
    }

    override fun onLayoutChanged() {
        // Books that BookFileUtils reports as not supporting TTS get no return view at all.
        if (!BookFileUtils.isTtsSupported(fragment.bookPath)) {
            return
        }

        if (returnToTtsView == null) {
            returnToTtsView = TTSReturnToTTSView(fragment.context)
            returnToTtsView!!.setOnClickListener {
                // The position saved by BookFileUtils is preferred. The TTS save bean's position
                // is used only when no position is saved there.
                if (!TextUtils.isEmpty(BookFileUtils.getSavedPosition())) {
                    fragment.layoutCore?.onGotoPosition(BookFileUtils.getSavedPosition())
                } else {
                    val card = TtsUtil.getSaveBean()
                    if (card != null && !TextUtils.isEmpty(card.curPositon)) {
                        fragment.layoutCore?.onGotoPosition(card.curPositon)
                    }
                }

                val message = fragment.resources.getString(R.string.str_tts_return_tips)
                StatsReporter.report(fragment.bookNumber, message)

                // After the jump, the view hides itself.
                setZoomEnabled(true)
            }
        }

        if (returnToTtsView!!.parent == null) {
            // The return view is 22 dp tall and sits 11 dp above the bottom, centered, added only
            // once.
            val lpReturn = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(22))
            lpReturn.bottomMargin = Util.dipToPixel2(11)
            lpReturn.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            fragment.frameLayout!!.addView(returnToTtsView, lpReturn)
        }
        // Passing false lets setZoomEnabled decide visibility from the TTS position rules.
        setZoomEnabled(false)
    }

    override fun setCursor(oldCursor: Int) {
        menuHelper?.hideMenu()
    }

    override fun hideCursor() {
        // The helper captures the current highLighter, which is null if no ready page flip has run
        // yet.
        menuHelper = ReadWindowHelper(fragment.bookActivity, fragment.frameLayout, highLighter, fragment.layoutCore, fragment.bookInfo)
    }

    override fun onRecycle() {
        highLighter?.recycle()
    }

    override fun deleteHighlight() {
        if (currentHighlight != null) {
            // The current highlight is removed from the book first. Its cloud node is then deleted
            // using a key built from the file's unique id and the highlight's start and end
            // positions.
            fragment.bookInfo!!.deleteHighlight(currentHighlight)
            if (currentHighlight != null) {
                val fileUnique = BookFileUtil.getFileUnique(fragment.bookInfo!!.bookItem)
                // When the book has no file unique id, the cloud deletion is skipped.
                if (!StringUtil.isEmpty(fileUnique)) {
                    val highlightUnique = BookFileUtil.getHighlightUnique(fileUnique, currentHighlight!!.positionS, currentHighlight!!.positionE)
                    val list = ArrayList<String>()
                    list.add(highlightUnique)
                    BookStore.getInstance().deleteNodes(2, fileUnique, list)
                }
                fragment.browserPresenter.dismissPopups()
            }
        } else {
            // With no current highlight, only the text selection is cleared.
            fragment.bookInfo!!.removeSelection()
        }
        // Both branches end by re-enabling highlighting, the same as setPageIndex does.
        setHighlightEnabled(true, true)
    }

    override fun hideTtsTips() {
        // Each view is dismissed only when it is attached.
        if (doubleClickTipsView?.parent != null) {
            doubleClickTipsView?.dismiss()
        }
        if (returnToTtsView?.parent != null) {
            returnToTtsView?.hide()
        }
    }

    override fun addFloatViewToMenu() {
        val mControl = fragment.mControl
        // The float view is added to the menu bar only while the control reports that window as
        // showing and a menu bar exists.
        if (mControl != null && mControl.isShowing(900000000) && fragment.readMenuBar != null) {
            fragment.readMenuBar!!.addFloatViewIfNeed()
        }
    }

    override fun getKnowledgePosition(): String? {
        // The tag is written in handleActivityResult from the layout core's position.
        return knowledgeFloatView?.tag as String?
    }

    override fun invalidatePage() {
        // The view is looked up again on each call, and its listeners are re-bound to the new
        // reference.
        knowledgeFloatView = fragment.bookView?.findViewById(R.id.float_knowledge) as KnowledgeFloatView?
        knowledgeFloatView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Rapid repeat taps are dropped before saving.
                if (Util.inQuickClick()) {
                    return
                }
                saveHighlight(true, fragment.filePath, "", "")
            }
        })
        if (knowledgeFloatView != null && knowledgeFloatView!!.closeView != null) {
            // The close button hides the float view through setScrollEnabled(false).
            knowledgeFloatView!!.closeView!!.setOnClickListener { this@BrowserHighlightController.setScrollEnabled(false) }
        }
    }

    override fun handleActivityResult(requestCode: Int, data: Intent?) {
        // Any account action waiting for this result runs first.
        if (AccountManager.getInstance().hasPendingAction()) {
            AccountManager.getInstance().runPendingAction(fragment.activity)
        }

        if (fragment.isLayoutReady) {
            fragment.layoutCore?.exitHighlight()
        }

        // Only a GO_CHECK result with data shows the float view and jumps chapters.
        if (requestCode == GO_CHECK && knowledgeFloatView != null && data != null) {
            setScrollEnabled(true)
            if (fragment.isLayoutReady) {
                knowledgeFloatView!!.tag = fragment.layoutCore?.getPosition()
            }

            // The chapter defaults to the fragment's current chapter number and is passed to
            // onGotoChap minus one. For example, an extra of 5 calls onGotoChap(4).
            val chapter = data.getIntExtra("intent_key_knowledge_jump_chap", fragment.chapterNumber)
            if (fragment.isLayoutReady && fragment.handler != null) {
                // The jump is delayed by 200 ms and checks again that the layout is still ready.
                fragment.handler.postDelayed({
                    if (fragment.isLayoutReady) {
                        fragment.layoutCore?.onGotoChap(chapter - 1)
                    }
                }, 200L)
            }
        }
    }

    /**
     * These host accessors read the fragment at call time and cache nothing.
     */
    override fun getLayoutCore(): LayoutCore {
        return fragment.layoutCore
    }

    override fun getPresenter(): BookBrowserPresenter {
        return fragment.bookPresenter
    }

    override fun isReadyToRead(): Boolean {
        return fragment.isLayoutReady
    }

    override fun getBookPath(): String? {
        return fragment.filePath
    }

    override fun getBookInfo(): Book? {
        return fragment.bookInfo
    }

    companion object {
        /**
         * The request code that handleActivityResult checks before handling a knowledge jump.
         */
        private const val GO_CHECK = 12290
    }
}
