/*
 * Builds and runs the reading-page idea popup, and forwards most lifecycle and data calls to an
 * injected IdeaView presenter. The controller registers itself with that presenter on construction
 * and asks it for the idea list. showIdeaPopup queries ideas, builds a list view with a loading
 * footer, and has layoutIdeaWindow assemble a WindowIdea above or below the tapped anchor. It
 * shows the window under key 900000002 and starts paged loading. adjustWindowHeight later resizes
 * and animates that same window through reflective setFrame calls. Tapping an idea or the write
 * entry closes the window and opens an edit dialog or an online detail page, recording analytics
 * events along the way.
 */
package idea.ui

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.read.Book.BookHighLight
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.cache.VolleyLoader
import com.torbedor.iReader.online.ui.ActivityOnline
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.view.widget.IdeaListView
import com.torbedor.iReader.ui.window.AbsWindow
import com.torbedor.iReader.ui.window.WindowIdea

import idea.ui2.ContentItem
import idea.ui2.ReadingTracker
import app.idea.IdeaDialog
import app.idea.IdeaManager
import oi.Annotation
import ideas.TopicIdea
import app.beldavik.EventTracker
import app.util.DeviceUtil
import app.util.ListViewHelper
import book.Book
import app.reader.ReaderCallback
import app.reader.ReaderHost
import reader.BrowserEventCallbacks
import app.reader.chapend.ThemeColors

import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.URLEncoder

/**
 * Glue between the book browser fragment, the idea presenter and the popup window; it implements
 * the popup contract itself and passes nearly every presenter-style call straight to presenter.
 */
class IdeaPopupController(bookBrowserFragment: BookBrowserFragment, ideaPresenter: IdeaView) : IdeaPopupContract, IdeaView, BrowserEventCallbacks {

    /**
     * Host fragment; supplies the layout core, resources, window manager (mControl), browser
     * presenter and book info used by every UI path here.
     */
    private val fragment: BookBrowserFragment = bookBrowserFragment
    /**
     * The real IdeaView implementation that queries, loads and saves ideas; this controller only
     * delegates to it.
     */
    private val presenter: IdeaView = ideaPresenter
    /**
     * True when the current window was opened from a non-summary entry (set as !isSummary in
     * layoutIdeaWindow); offsetBottomView does nothing unless it is set.
     */
    private var isBottomWindow: Boolean = false
    /**
     * Current popup window; replaced each time layoutIdeaWindow builds a window, or when setWindow
     * is called.
     */
    private var window: AbsWindow? = null
    /**
     * Cached distance between the window bottom and its bottom view's bottom; 0 means not yet
     * measured, so offsetBottomView computes it lazily.
     */
    private var bottomOffset: Int = 0

    /**
     * Registers this controller as the presenter's listener so the presenter can call back into it
     * during loads.
     */
    init {
        presenter.attachListener(this)
    }

    /**
     * Overrides the cached bottom offset; passing 0 makes offsetBottomView measure it again on its
     * next call.
     */
    fun setBottomOffset(d: Int) {
        this.bottomOffset = d
    }

    override fun getWindow(): AbsWindow? {
        return window
    }

    /**
     * Entry point for tapping an idea marker. On a patch page it hands off to the browser
     * presenter and stops. Otherwise it hides the menu, queries the ideas for the position and
     * bails out when the reported count is zero. It then builds the list view and adapter,
     * collects the ids of the user's public ideas, lays out and shows the window, and records a
     * click event whose note_type depends on isSummary.
     */
    override fun showIdeaPopup(listTips: Rect?, isSummary: Boolean, lineStart: Int, charIndex: Int, position: Int) {
        val fragment = this.fragment
        // Patch pages take a separate path, so no popup is built and no analytics are sent.
        if (fragment.isReadyToRead() && fragment.layoutCore.isPatchPageCur) {
            fragment.browserPresenter.onPatchPageIdea()
            return
        }
        fragment.browserPresenter.hideMenu()
        // Pair.first is a count of ideas and Pair.second the initial list, which may be null; the
        // count, not the list size, decides whether a popup appears.
        val paragraph = queryIdeas(isSummary, lineStart, charIndex, position)
        var othersCount = paragraph.first
        val commons = paragraph.second
        if (othersCount == 0) {
            return
        }

        // A null list is treated as empty, so no footer loading starts and the window later gets
        // the no-ideas layout.
        val listCount = commons?.size ?: 0
        // The list id is set so adjustWindowHeight and the ALIGN_TOP rule in layoutIdeaWindow can
        // refer to it.
        val listView = IdeaListView(fragment.activity)
        val footView = View.inflate(fragment.activity, R.layout.dialog_idea_list_view_foot_layout, null)
        listView.id = R.id.idea_dialog_listView
        listView.dividerHeight = 0
        listView.cacheColorHint = 0
        listView.selector = ColorDrawable(0)
        listView.isVerticalScrollBarEnabled = false
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        // Adding a footer makes ListView wrap the adapter in a HeaderViewListAdapter, which is why
        // adjustWindowHeight unwraps it.
        listView.addFooterView(footView)

        val adapter = IdeaListAdapter(commons,
                ConfigMgr.getInstance().getGeneralConfig().mEnableNight, isSummary,
                this.fragment)
        listView.adapter = adapter
        // The loading footer only animates when there are already rows; with no rows the window
        // shows a loading tip text instead.
        if (listCount > 0)
            showFooterLoading(listView, footView)

        // Builds a comma-separated list of the user's own public idea ids, which is passed to
        // every loadIdeas call. Ideas from other users are skipped, and each private own idea
        // lowers othersCount by one. For example, own public "a", own private, and another user's
        // idea give "a" and othersCount - 1.
        val sb = StringBuilder()
        for (index in 0 until listCount) {
            val item = commons?.get(index)
            if (item != null && !item.isOrthersIdea()) {
                if (item.isPrivate()) {
                    --othersCount
                } else {
                    sb.append(item.unique).append(",")
                }
            }
        }
        // Removes the trailing comma, so "a,b," becomes "a,b"; an empty builder is left as is.
        if (sb.isNotEmpty())
            sb.deleteCharAt(sb.length - 1)

        // 设置窗口
        layoutIdeaWindow(isSummary, lineStart, position, commons, charIndex, othersCount, listView, sb, listTips, footView, adapter)

        // Analytics payload; page_key becomes the text "null" when the book id is unreachable.
        val params = ArrayMap<String, String>()
        params["page_type"] = "reading"
        params["page_name"] = "书籍阅读页"
        params["page_key"] = fragment.bookInfo?.bookItem?.mBookID.toString()
        // Summary taps and bottom taps differ only in note_type and the event name sent.
        if (isSummary) {
            params["cli_res_type"] = "entre_note"
            params["cli_res_name"] = "想法入口"
            params["note_type"] = "number"
            BEvent.clickEvent(params, true, null)
            BEvent.event("visitCtt_d")
        } else {
            params["cli_res_type"] = "entre_note"
            params["cli_res_name"] = "想法入口"
            params["note_type"] = "bottom"
            BEvent.clickEvent(params, true, null)
            BEvent.event("visitCtt_b")
        }
    }

    // 想法对话框
    override fun showIdeaMenu(isSummary: Boolean, startY: Int, endY: Int, paragraphIndex: Int, position: Int) {
        // Configures the fragment's chapterLoader for this position, wires its write and click
        // callbacks, then shows it. prepare must run before show.
        fragment.apply {
            chapterLoader.setup(fragment.activity, getIdeaManager(), startY, paragraphIndex, endY, bookName, position)
            chapterLoader.prepare()
            // The write callback opens the editor in summary mode with the loader's list; after
            // saving, the loader is refreshed and a publish button click is tracked.
            chapterLoader.setOnWriteIdeaListener { list ->
                openIdeaEditor(list, true, "发布自己的想法…", startY, paragraphIndex) { context, book, z ->
                    chapterLoader.onIdeaUpdated(context, book, z)
                    ReadingTracker.trackClickWindow(bookName, position, "None", "None",
                            arrayListOf(ContentItem("发布", null, null, "button")))
                }
            }
            // Tapping an entry opens it like a popup item. Only TopicIdea entries are tracked,
            // with the hot flag taken from the label and the resource type "idea" or "button"
            // taken from the click type.
            chapterLoader.setOnIdeaClickListener { _, index, item, type ->
                openIdeaItem(item, index) { content, bookHighLight, z ->
                    chapterLoader.onIdeaUpdated(content, bookHighLight, z)
                }
                if (item is TopicIdea) {
                    val isHot = if (item.label == "热门") "是" else "否"
                    val resType = if (type == "想法") "idea" else "button"
                    ReadingTracker.trackClickWindow(bookName, position, item.topic_id, isHot,
                            arrayListOf(ContentItem(type, index.toString(), item.topic_id, resType)))
                }
            }
            chapterLoader.show()
        }
    }

    /**
     * Forwards the given callback to the presenter rather than registering it here.
     */
    override fun attachListener(view: ReaderCallback) {
        presenter.attachListener(view)
    }

    /**
     * Lets the presenter add its own arguments to a dialog bundle before the dialog is created.
     */
    override fun fillBundle(idearBundle: Bundle) {
        presenter.fillBundle(idearBundle)
    }

    /**
     * 进入想法详情界面：
     */
    fun openIdeaItem(poplistItem: Annotation, i: Int, onIdeaUpdateFinish: (String, BookHighLight, Boolean) -> Unit) {
        // A rapid second tap is ignored entirely, analytics included.
        if (Util.inQuickClick())
            return
        fragment.apply {
            // Private ideas are edited locally in an IdeaDialog; all others open an online detail
            // page in ActivityOnline.
            if (poplistItem.isPrivate()) {
                val openIdea = !poplistItem.isPrivate()
                val isEmptyRemark = TextUtils.isEmpty(poplistItem.remark)
                val content = poplistItem.summary
                val remark = poplistItem.remark
                // Sending is allowed only when the book has a positive id.
                val isCanSend = bookInfo != null && bookInfo!!.bookItem != null && bookInfo!!.bookItem.mBookID > 0
                val bundle = IdeaDialog.createBaseArgs(content, remark, true, isCanSend)
                browserPresenter.fillBundle(bundle)
                // The dialog is stored as the browser presenter's highlight style so the presenter
                // can reach it, then shown, and the popup window is dismissed.
                browserPresenter.setHighlightStyle(IdeaDialog(activity, IdeaEditHandler(poplistItem, fragment, onIdeaUpdateFinish, openIdea, isEmptyRemark), bundle))
                browserPresenter.getHighlightStyle()?.show()
                mControl.dissmiss(900000002)
            } else {
                val intent = Intent(activity, ActivityOnline::class.java)
                // The online path dereferences bookInfo and bookItem with !!, so it requires both
                // to be present. Another user's idea builds its URL from the idea id, cycle id,
                // book id and URL-encoded unique, while the user's own idea uses only the book id
                // and encoded unique.
                if (poplistItem.isOrthersIdea()) {
                    try {
                        val id = poplistItem.id
                        val url = String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + id,
                                id, poplistItem.cycleId, bookInfo!!.bookItem.mBookID.toString(), URLEncoder.encode(poplistItem.unique, "utf-8"))
                        intent.putExtra("url", URL.appendURLParam(url))
                    } catch (e: UnsupportedEncodingException) {
                        LOG.e(e)
                    }

                } else {
                    try {
                        val bookId = bookInfo!!.bookItem.mBookID.toString()
                        val url = String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bookId,
                                bookId, URLEncoder.encode(poplistItem.unique, "utf-8"))
                        intent.putExtra("url", URL.appendURLParam(url))
                    } catch (e: UnsupportedEncodingException) {
                        LOG.e(e)
                    }

                }
                // The result comes back through onActivityResult, which forwards to the presenter.
                startActivityForResult(intent, 4099)
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out)
            }
        }

        // Both analytics events are sent on both branches, after the dialog or activity has been
        // launched.
        val params = ArrayMap<String, String>()
        params["idear id"] = poplistItem.id
        params["pca"] = "readingMenu"
        BEvent.event("contEntra_user", params)

        val params2 = ArrayMap<String, String>()
        params2["page_type"] = "reading"
        params2["page_name"] = "书籍阅读页"
        // If bookInfo or its bookItem is null, this stores the text "null".
        params2["page_key"] = fragment.bookInfo?.bookItem?.mBookID.toString()
        params2["cli_res_type"] = "note"
        params2["cli_res_name"] = "想法"
        params2["block_type"] = "window"
        params2["block_name"] = "想法弹窗"
        params2["cli_res_pos"] = "$i"
        params2["cli_res_id"] = poplistItem.id
        BEvent.clickEvent(params2, true, null)
    }

    override fun onRegister() {
        presenter.onRegister()
    }

    /**
     * Shows the footer's loading state: progress root visible, failure text hidden and the loading
     * image animating. It acts only when the list has exactly one footer. If the image drawable is
     * not an AnimationDrawable, the footer is removed, which also stops the scroll listener in
     * layoutIdeaWindow from loading more.
     */
    override fun showFooterLoading(listView: ListView?, footView: View?) {
        if (listView == null || listView.footerViewsCount != 1)
            return
        val idea_list_view_foot_progress = footView?.findViewById<View>(R.id.root_view)
        idea_list_view_foot_progress?.visibility = View.VISIBLE
        val idea_list_view_foot_fail = footView?.findViewById<TextView>(R.id.idea_list_view_foot_fail_txt)
        idea_list_view_foot_fail?.visibility = View.INVISIBLE
        val loadingView = footView?.findViewById<ImageView>(R.id.idea_list_view_foot_loading_img)
        loadingView?.visibility = View.VISIBLE
        val frameAnim = loadingView?.drawable
        if (frameAnim != null && frameAnim is AnimationDrawable) {
            frameAnim.start()
        } else {
            listView.removeFooterView(footView)
        }
    }

    /**
     * Resizes the currently shown idea window to fit the list's measured height and animates the
     * change. With animation true the window grows downward from a fixed top. With false it grows
     * upward by pulling its top margin up. Synchronized on this controller so that concurrent
     * calls do not interleave layout-param updates.
     */
    @Synchronized
    override fun adjustWindowHeight(mListView: ListView, animation: Boolean) {
        val dp10 = fragment.resources.getDimensionPixelSize(R.dimen.padding_margin_10)
        val w = fragment.resources.getDimensionPixelSize(R.dimen.dialog_idea_lr_margin)

        // The footer added in showIdeaPopup wraps the adapter in a HeaderViewListAdapter, so the
        // real IdeaListAdapter is unwrapped here; any other adapter type yields null.
        val adapter: IdeaListAdapter?
        if (mListView.adapter is IdeaListAdapter) {
            adapter = mListView.adapter as IdeaListAdapter
        } else if (mListView.adapter is HeaderViewListAdapter) {
            adapter = (mListView.adapter as HeaderViewListAdapter).wrappedAdapter as IdeaListAdapter
        } else {
            adapter = null
        }
        // An empty or missing adapter means the 54dp minimum; otherwise the height is measured
        // with the same count argument 3 that layoutIdeaWindow uses. The width here subtracts
        // dialog_idea_lr_margin on each side.
        val min_listview_height = Util.dipToPixel(fragment.activity, 54)
        // 动态计算的listview 高度
        val needHeight = if (adapter == null || adapter.count == 0) min_listview_height else ListViewHelper.measureListHeight(mListView, adapter, 3, fragment.frameLayout!!.measuredWidth - 2 * w)
        // Nothing happens unless the window under key 900000002 is showing and is a WindowIdea.
        val manager = fragment.mControl
        if (manager.isShowing(900000002)) {
            val idea = manager.getWindow(900000002)
            if (idea != null && idea is WindowIdea) {
                // The window's first child is the all_content_res built in layoutIdeaWindow;
                // bodyArea and upOrDownArea are found by the ids assigned there.
                val mContentArea = idea.getChildAt(0)
                val bodyArea = mContentArea.findViewById<View>(R.id.idea_dialog_bg_context_view)
                val upOrDownArea: View?
                if (bodyArea != null) {
                    upOrDownArea = bodyArea.findViewById(R.id.idea_dialog_out_list_control)
                } else {
                    upOrDownArea = null
                }

                // 计算高度
                var animH = needHeight - min_listview_height
                // 整体高度超过屏高时，增加的高度 = 屏幕高度 - 弹窗底部
                if (animation) {
                    // Downward growth is capped at the frame bottom. For example, frame height
                    // 1000, content height 400, top margin 500 and animH 200 give 1100 >= 1000, so
                    // animH becomes 1000 - 900 = 100.
                    val wh = fragment.frameLayout!!.measuredHeight
                    val ml = (mContentArea.layoutParams as RelativeLayout.LayoutParams).topMargin
                    if ((mContentArea.layoutParams as RelativeLayout.LayoutParams).height + ml + animH >= wh) {
                        animH = wh - ((mContentArea.layoutParams as RelativeLayout.LayoutParams).height + (mContentArea.layoutParams as RelativeLayout.LayoutParams).topMargin)
                    }
                } else {
                    // Upward growth cannot exceed the current top margin. For example, top margin
                    // 80 and animH 120 clamp to 80, so the window ends at top margin 0.
                    val ml = (mContentArea.layoutParams as RelativeLayout.LayoutParams).topMargin
                    if (animH > ml) {
                        animH = ml
                    }
                }
                // In animated mode the top stays put; otherwise it moves up by exactly the added
                // height.
                val marginTop: Int
                if (animation) {
                    // 基准线不变
                    marginTop = (mContentArea.layoutParams as RelativeLayout.LayoutParams).topMargin
                } else { // 基准线上移 增加的高度
                    marginTop = (mContentArea.layoutParams as RelativeLayout.LayoutParams).topMargin - animH
                }
                // New LayoutParams replace the old ones, keeping only the left margin and the
                // computed top margin; width comes from the view's current measured width.
                var allParam = RelativeLayout.LayoutParams(mContentArea.width, mContentArea.height + animH)
                allParam.leftMargin = (mContentArea.layoutParams as RelativeLayout.LayoutParams).leftMargin
                allParam.topMargin = marginTop
                mContentArea.layoutParams = allParam
                if (bodyArea != null) {
                    allParam = RelativeLayout.LayoutParams(bodyArea.width, bodyArea.height + animH)
                    bodyArea.layoutParams = allParam
                }

                // Only the upward (non-animated) layout has the list container that needs to grow
                // with the body.
                if (!animation && upOrDownArea != null) {
                    allParam = RelativeLayout.LayoutParams(upOrDownArea.width, upOrDownArea.height + animH)
                    upOrDownArea.layoutParams = allParam
                }

                var param: ViewGroup.LayoutParams
                // The list itself always grows by animH, whichever direction is used.
                param = mListView.layoutParams
                param.height = mListView.height + animH
                mListView.layoutParams = param

                // Downward case: animates the body height from h to h + animH and moves the
                // up-arrow click layout's top margin down by animH. A 0 pair in either array means
                // that property is left alone for that view.
                if (animation) {
                    var click_layout: View? = null
                    if (bodyArea != null) {
                        click_layout = bodyArea.findViewById<View>(R.id.idea_dialog_bottom_click_layout_up)
                    }
                    if (bodyArea == null || click_layout == null) {
                        return
                    }
                    // Parallel arrays indexed by view: the first two hold heights, the second two
                    // hold top margins.
                    val animViews = arrayOf(bodyArea, click_layout)
                    val startWidthAnim = intArrayOf(bodyArea.height, 0)
                    val endWidthAnim = intArrayOf(bodyArea.height + animH, 0)
                    val startHightAnim = intArrayOf(0, (click_layout
                            .layoutParams as RelativeLayout.LayoutParams).topMargin)
                    val endHightAnim = intArrayOf(0, (click_layout
                            .layoutParams as RelativeLayout.LayoutParams).topMargin + animH)
                    animateViews(animViews, startWidthAnim, endWidthAnim, startHightAnim, endHightAnim, 300)
                } else {
                    // Upward case: the body's top margin slides from top + animH + dp10 back to
                    // top + dp10, while its height and the list container grow by animH and the
                    // down click layout moves down by animH.
                    var click_layout_up: View? = null
                    if (bodyArea != null) {
                        click_layout_up = bodyArea
                                .findViewById(R.id.idea_dialog_bottom_click_layout_down)
                    }
                    if (bodyArea == null || click_layout_up == null || upOrDownArea == null) {
                        return
                    }
                    // 动画中的高度变化
                    val animViews = arrayOf(bodyArea, click_layout_up, upOrDownArea)
                    // Index 1 is 0 in both the start and end height arrays, so the click layout's
                    // height is not touched.
                    val startWidthAnim = intArrayOf(bodyArea.height, 0, upOrDownArea
                            .height)
                    val endWidthAnim = intArrayOf(bodyArea.height + animH, 0,
                            upOrDownArea.height + animH)
                    // 动画中的偏移
                    val startHightAnim = intArrayOf((bodyArea
                            .layoutParams as RelativeLayout.LayoutParams).topMargin + animH + dp10, (click_layout_up
                            .layoutParams as RelativeLayout.LayoutParams).topMargin, 0)
                    // Index 2 is 0 in both, so the list container's top margin is not animated.
                    val endHightAnim = intArrayOf((bodyArea
                            .layoutParams as RelativeLayout.LayoutParams).topMargin + dp10, (click_layout_up
                            .layoutParams as RelativeLayout.LayoutParams).topMargin + animH, 0)
                    animateViews(animViews, startWidthAnim, endWidthAnim, startHightAnim, endHightAnim, 300)
                }
            }
        }
    }

    /**
     * Keeps the window's bottom view at a fixed distance above the window bottom after a relayout.
     * It only runs for a view with a content child, an existing window with a bottom view, and the
     * bottom-window flag set.
     */
    override fun offsetBottomView(view: View?) {
        if (view == null || view.findViewById<View>(android.R.id.content) == null) {
            return
        }
        if (window == null || window!!.bottomView == null || !isBottomWindow) {
            return
        }

        // 窗口底部与底部栏bottom值的差
        if (bottomOffset == 0) {
            // Measured once per controller. If the true difference is 0, it is measured again on
            // every call.
            bottomOffset = window!!.bottom - window!!.bottomView.bottom
        }
        // The shift is target minus current bottom. For example, window bottom 1200, offset 100
        // and bottom view bottom 1050 move the view down by 50.
        val l = window!!.bottomView.bottom
        val t = window!!.bottom - bottomOffset

        window?.let {
            val v = it.bottomView
            v?.offsetTopAndBottom(t - l)
        }
    }

    /**
     * Runs a 0..1 ValueAnimator for animationTime ms and applies each frame through
     * updateViewFrames. The four arrays must each have one entry per view.
     */
    private fun animateViews(views: Array<View>?, startViewWidth: IntArray, endViewWidth: IntArray, startViewTop: IntArray, endViewTop: IntArray, animationTime: Int) {
        if (views == null) {
            return
        }
        // View.setFrame is looked up by reflection so frames can be moved without a full layout
        // pass; if the lookup gives null, only layout params are changed.
        val func = Util.getMethod(View::class.java, "setFrame", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener { updateViewFrames(views, endViewTop, startViewTop, endViewWidth, startViewWidth, func, it) }
        animator.setDuration(animationTime.toLong()).start()
    }

    /**
     * Per frame, interpolates each view's top margin and height between start and end, writes them
     * into its existing layout params, and then forces its frame. Left and right stay as they are.
     */
    private fun updateViewFrames(views: Array<View>, endViewTop: IntArray, startViewTop: IntArray, endViewWidth: IntArray, startViewWidth: IntArray, func: Method?, animation: ValueAnimator) {
        // 总的Progress
        val fraction = animation.animatedValue as Float
        // Views whose start and end are both 0 for a property skip that property.
        for (i in views.indices) {
            val view = views[i]
            val params = view.layoutParams as RelativeLayout.LayoutParams
            if (startViewTop[i] != 0 || endViewTop[i] != 0) {// 为0时不需要处理
                // Positive fractional offsets are rounded up before the Int conversion, e.g. start
                // 100 + 12.3 gives 113. Negative offsets are truncated toward zero, e.g. 100 -
                // 12.3 gives 87.
                val offSetY = fraction * (endViewTop[i] - startViewTop[i])
                // 有小数部分时向上补齐
                val t = startViewTop[i] + if (offSetY > 0 && offSetY % 1 != 0f) offSetY + 1 else offSetY
                params.topMargin = t.toInt()
            }

            // Same interpolation for height; for example, from 300 to 400 at fraction 0.25 gives
            // 325.
            if (startViewWidth[i] != 0 || endViewWidth[i] != 0) {
                val offSetx = fraction * (endViewWidth[i] - startViewWidth[i])
                val x = startViewWidth[i] + if (offSetx > 0 && offSetx % 1 != 0f) offSetx + 1 else offSetx
                params.height = x.toInt()
            }
            // The frame becomes top = topMargin and bottom = topMargin + height; reflective
            // failures are logged and the frame for that view is skipped.
            if (func != null) {
                try {
                    func.invoke(view, view.left, params.topMargin, view.right, params.topMargin + params.height)
                } catch (e: IllegalAccessException) {
                    LOG.e(e)
                } catch (e: InvocationTargetException) {
                    LOG.e(e)
                }

            }
        }
    }

    /**
     * Builds the whole popup view tree, picks whether it opens below or above the anchor rect,
     * starts the first load, then creates and shows the WindowIdea and installs paging on scroll.
     * When listTips is null, only views are created and nothing is shown or loaded.
     */
    private fun layoutIdeaWindow(isSummary: Boolean, startY: Int, endY: Int, commons: ArrayList<Annotation>?,
                                 page: Int, othersCount: Int, listView: IdeaListView, sb: StringBuilder, listTips: Rect?,
                                 footView: View, adapter: IdeaListAdapter) {
        val fragment = this.fragment
        // With no page frame, no window is built and no load is started.
        if (fragment.frameLayout != null) {
            // Night mode chooses day or night variants of every drawable and text color below.
            val isNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight
            val height = fragment.frameLayout!!.measuredHeight
            // The horizontal margin adds the left screen inset, and the window width is the frame
            // width minus that margin on both sides.
            val marginLR = fragment.resources.getDimensionPixelSize(R.dimen.padding_margin_15) + DeviceUtil.getScreenInsets()[0]
            val marginTB = fragment.resources.getDimensionPixelSize(R.dimen.padding_margin_10)
            val width = fragment.frameLayout!!.measuredWidth - 2 * marginLR
            val min_list_view_height = Util.dipToPixel(fragment.activity, 54)
            val title_height = Util.dipToPixel(fragment.activity, 50)
            val switch_button_height = Util.dipToPixel(fragment.activity, 24)
            // The two arrow bitmaps are loaded only to read their sizes; the image views use
            // resource ids.
            val triangle_down_asset = VolleyLoader.getInstance().get(fragment.activity, R.drawable.idea_triangle_down)
            val triangle_on_asset = VolleyLoader.getInstance().get(fragment.activity, R.drawable.idea_triangle_on)
            // Vertical spacers are scaled from the up-arrow height by 10/23 and 3/23, so they
            // track the bitmap's density.
            val min_HEIGHT = (triangle_on_asset.height * 10) / 23
            val listCount = commons?.size ?: 0
            val hasIdeas = listCount > 0
            // The list height is measured with count argument 3 when there are ideas; otherwise it
            // is the 54dp minimum.
            val listViewHeight = if (hasIdeas) ListViewHelper.measureListHeight(listView, adapter, 3, width) else min_list_view_height
            val arrowMargin = triangle_on_asset.height * 3 / 23
            val open_idea_tip_min_height = listViewHeight + marginTB
            // Tallest height allowed for the above-anchor layout: list, bottom arrow, arrow margin
            // and the title row.
            val min_HEIGHT2 = open_idea_tip_min_height + triangle_down_asset.height + arrowMargin + title_height
            var arrowWidth = triangle_down_asset.width

            // Centered tip text that doubles as a retry or load button once the window is shown.
            val open_idea_tip = TextView(fragment.activity)
            open_idea_tip.gravity = Gravity.CENTER
            open_idea_tip.textSize = 13.5f
            val open_idea_tip_color = if (isNight) APP.getResources().getColor(R.color.color_dark_text_primary) else APP.getResources().getColor(R.color.color_common_text_primary)
            open_idea_tip.setTextColor(open_idea_tip_color)

            // all_content_res is the root handed to the window; adjustWindowHeight later reaches
            // it as child 0.
            val all_content_res = RelativeLayout(fragment.activity)
            // 弹窗中心部分
            val dialog_layout = RelativeLayout(fragment.activity)
            // These ids are how adjustWindowHeight finds the body and arrow again.
            dialog_layout.id = R.id.idea_dialog_bg_context_view
            val up_down_icon = ImageView(fragment.activity)
            up_down_icon.id = R.id.idea_dialog_arrow_icon
            // tips部分 在中心部分的底部
            val tips_Layout = RelativeLayout(fragment.activity)

            // One-pixel divider across the top of the tips row.
            val view = View(fragment.activity)
            val tipView_line_color = fragment.resources.getColor(R.color.color_common_text_tertiary)
            view.setBackgroundColor(tipView_line_color)
            tips_Layout.addView(view, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
            // “写想法”入口
            val openIdeaTipView = TextView(fragment.activity)
            openIdeaTipView.textSize = 14f
            openIdeaTipView.isSingleLine = true
            openIdeaTipView.gravity = Gravity.CENTER_VERTICAL
            val ideaTips = fragment.resources.getString(R.string.idea_list_bottom_tip)
            openIdeaTipView.text = ideaTips
            openIdeaTipView.setTextColor(if (isNight) APP.getResources().getColor(R.color.bookshelf_idea_night_click_color) else APP.getResources().getColor(R.color.color_common_text_tertiary))
            // The write entry sits on the left with the title height; its drawable is a 20dp icon
            // with 5dp padding.
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, title_height)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.leftMargin = Util.dipToPixel(fragment.activity, 12)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

            val dimen = Util.dipToPixel(fragment.context, 20)
            val icon = fragment.resources.getDrawable(R.drawable.icon_idea_bottom_write)
            icon.setBounds(0, 0, dimen, dimen)
            openIdeaTipView.compoundDrawablePadding = Util.dipToPixel(fragment.context, 5)
            openIdeaTipView.setCompoundDrawables(icon, null, null, null)
            tips_Layout.addView(openIdeaTipView, params)

            // Opens the editor with the popup's list and the tip string; the finish callback does
            // nothing here.
            openIdeaTipView.setOnClickListener { openIdeaEditor(commons, isSummary, ideaTips, startY, endY) { _, _, _ -> } }

            // “看所有想法”位置按钮
            if (othersCount > 0 && isSummary)
                // The all-ideas button appears only for summary popups with other users' ideas
                // left after private ones are subtracted.
                addAllIdeaButton(tips_Layout, isSummary, startY, endY, commons, page, othersCount)
            if (listTips != null) {
                // Despite the names, start_x is the space above the anchor and start_y the space
                // below it, each less marginTB.
                var start_x = listTips.top - marginTB
                var start_y = height - listTips.bottom - marginTB
                val top: Int
                val up_or_down: Boolean
                val arrowParam: RelativeLayout.LayoutParams
                val positionXRadio: Float

                // Opens below the anchor when there is more room below. For example, frame 2000,
                // anchor top 600 and bottom 650 with marginTB 20 give 580 above and 1330 below, so
                // this branch runs.
                if (start_x < start_y) {
                    // Below-anchor height cap: list, up arrow, bottom spacer and title row.
                    val min_HEIGHT3 = open_idea_tip_min_height + triangle_on_asset.height + min_HEIGHT + title_height
                    arrowWidth = triangle_on_asset.width
                    // In this branch the window's top is the anchor's bottom.
                    top = listTips.bottom
                    if (start_y > min_HEIGHT3) {
                        start_y = min_HEIGHT3
                    }

                    up_down_icon.setImageResource(if (isNight)
                        R.drawable.idea_triangle_night_on
                    else
                        R.drawable.idea_triangle_on)
                    arrowParam = RelativeLayout.LayoutParams(triangle_on_asset.width, triangle_on_asset.height)
                    arrowParam.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    // 箭头为了居中需要的偏移
                    val center_res = Util.dipToPixel(fragment.activity, 4)
                    val left = listTips.left
                    // The arrow is centered on the anchor, clamped to 4dp from either edge. For
                    // example, anchor 100..300, arrow 40 and marginLR 45 give 100 + 100 - 20 - 45
                    // = 135.
                    arrowParam.leftMargin = Math.min(Math.max(center_res, left + (listTips.right - left) / 2 - arrowWidth / 2 - marginLR), width - arrowWidth - Util.dipToPixel(fragment.activity, 4))
                    arrowParam.topMargin = 0
                    dialog_layout.addView(up_down_icon, arrowParam)

                    // The dialog keeps marginTB free at the bottom, and the title row is taken
                    // from its height before sizing the list.
                    val dialogHeight = start_y - marginTB
                    val contentHeight = dialogHeight - title_height
                    // The list sits right under the arrow, and its height also leaves out the
                    // bottom spacer.
                    var param = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight - min_HEIGHT - triangle_on_asset.height)
                    param.setMargins(0, triangle_on_asset.height, 0, 0)
                    dialog_layout.addView(listView, param)

                    // The tips row goes inside a container with the id adjustWindowHeight animates
                    // in the downward case.
                    val up_click_layout = RelativeLayout(fragment.activity)
                    up_click_layout.id = R.id.idea_dialog_bottom_click_layout_up
                    param = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, title_height)
                    param.leftMargin = Util.dipToPixel(fragment.activity, 3)
                    param.rightMargin = Util.dipToPixel(fragment.activity, 3)
                    param.bottomMargin = min_HEIGHT
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    up_click_layout.addView(tips_Layout, param)

                    val topAlllayout = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            fragment.resources.getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + title_height)
                    // Places the click container at the bottom of the dialog through its top
                    // margin, computed from start_y.
                    topAlllayout.topMargin = start_y - title_height - fragment.resources.getDimensionPixelSize(R.dimen.item_idea_bottom_margin) - marginTB
                    topAlllayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    dialog_layout.addView(up_click_layout, topAlllayout)

                    val top_line = View(fragment.activity)
                    top_line.setBackgroundResource(if (isNight) R.drawable.idea_night_top_layer else R.drawable.idea_day_top_layer)
                    var allParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fragment.resources.getDimensionPixelSize(R.dimen.item_idea_top_margin))
                    allParam.topMargin = triangle_on_asset.height
                    allParam.leftMargin = fragment.resources.getDimensionPixelSize(R.dimen.item_idea_content_padding)
                    allParam.rightMargin = fragment.resources.getDimensionPixelSize(R.dimen.item_idea_content_padding)
                    dialog_layout.addView(top_line, allParam)

                    allParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, switch_button_height)
                    // Centers the tip vertically in the content area below the arrow.
                    allParam.topMargin = triangle_on_asset.height / 2 + contentHeight / 2 - allParam.height / 2
                    allParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    dialog_layout.addView(open_idea_tip, allParam)
                    dialog_layout.setBackgroundResource(if (isNight) R.drawable.idea_content_night_on else R.drawable.idea_content_on)

                    // The body takes the full dialog height with marginTB below it.
                    val alllayout = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight)
                    alllayout.bottomMargin = marginTB
                    all_content_res.addView(dialog_layout, alllayout)

                    // With no ideas, the tips row gets its own rounded background since the list
                    // is empty.
                    if (listCount == 0)
                        tips_Layout.setBackgroundResource(if (isNight) R.drawable.shape_bookshelf_idealist_bottom_bg_night else R.drawable.shape_bookshelf_idealist_bottom_bg)

                    // 0 and true mark the below-anchor layout; the values feed the window pivot
                    // and every loadIdeas call.
                    positionXRadio = 0f
                    up_or_down = true
                } else {
                    // Above-anchor layout: the height is capped at min_HEIGHT2, and the window top
                    // is the anchor top minus that height.
                    if (start_x > min_HEIGHT2) {
                        start_x = min_HEIGHT2
                    }
                    top = listTips.top - start_x

                    // The list is wrapped in a container with the id adjustWindowHeight grows in
                    // the upward case.
                    val cLayout = RelativeLayout(fragment.activity)
                    cLayout.id = R.id.idea_dialog_out_list_control
                    val dialogHeight = start_x - marginTB
                    val contentHeight = dialogHeight - title_height
                    // In this layout the list starts arrowMargin below the top and leaves room for
                    // the bottom arrow.
                    val param = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight - triangle_down_asset.height)
                    param.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    param.topMargin = arrowMargin
                    val listTopMargin = param.topMargin
                    cLayout.addView(listView, param)
                    dialog_layout.addView(cLayout, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight - triangle_down_asset.height))

                    // The bottom click container holds the tips row and the down arrow, with the
                    // id used by the upward animation.
                    val bottom_click_layout = RelativeLayout(fragment.activity)
                    bottom_click_layout.id = R.id.idea_dialog_bottom_click_layout_down
                    val allParam3 = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, title_height)
                    allParam3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    allParam3.bottomMargin = triangle_down_asset.height
                    allParam3.leftMargin = Util.dipToPixel(fragment.activity, 3)
                    if (isNight)
                        allParam3.rightMargin = Util.dipToPixel(fragment.activity, 3)
                    else
                        allParam3.rightMargin = Util.dipToPixel(fragment.activity, 3)

                    bottom_click_layout.addView(tips_Layout, allParam3)
                    up_down_icon.setImageResource(if (isNight) R.drawable.idea_triangle_night_down else R.drawable.idea_triangle_down)
                    arrowParam = RelativeLayout.LayoutParams(triangle_down_asset.width, triangle_down_asset.height)
                    arrowParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    // 箭头为了居中需要的偏移
                    val center_res = Util.dipToPixel(fragment.activity, 4)
                    val left = listTips.left
                    // Same centering clamp as the below-anchor arrow, using the down-arrow width.
                    arrowParam.leftMargin = Math.min(Math.max(center_res, left + (listTips.right - left) / 2 - arrowWidth / 2 - marginLR), width - arrowWidth - Util.dipToPixel(fragment.activity, 4))
                    bottom_click_layout.addView(up_down_icon, arrowParam)

                    val clickLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            fragment.resources.getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + title_height + triangle_down_asset.height)
                    // Pins the click container to the bottom of the dialog height, less marginTB.
                    clickLayoutParams.topMargin = start_x - clickLayoutParams.height - marginTB
                    clickLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    dialog_layout.addView(bottom_click_layout, clickLayoutParams)

                    val top_line = View(fragment.activity)
                    top_line.setBackgroundResource(if (isNight) R.drawable.idea_night_top_layer else R.drawable.idea_day_top_layer)
                    val allParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fragment.resources.getDimensionPixelSize(R.dimen.item_idea_top_margin))
                    // The top shading line is aligned to the list through its id and offset by the
                    // list's top margin.
                    allParam.addRule(RelativeLayout.ALIGN_TOP, R.id.idea_dialog_listView)
                    allParam.topMargin = listTopMargin
                    allParam.leftMargin = fragment.resources.getDimensionPixelSize(R.dimen.item_idea_content_padding)
                    allParam.rightMargin = fragment.resources.getDimensionPixelSize(R.dimen.item_idea_content_padding)
                    dialog_layout.addView(top_line, allParam)

                    val allParam1 = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, switch_button_height)
                    // Centers the tip within the list area above the down arrow.
                    allParam1.topMargin = (contentHeight - triangle_down_asset.height) / 2 - allParam1.height / 2
                    allParam1.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    dialog_layout.addView(open_idea_tip, allParam1)
                    dialog_layout.setBackgroundResource(if (isNight) R.drawable.idea_content_night_down else R.drawable.idea_content_down)
                    val allParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight)
                    allParams.topMargin = marginTB
                    all_content_res.addView(dialog_layout, allParams)

                    // The window height is the capped space above, and 1 and false mark the
                    // above-anchor layout.
                    start_y = start_x
                    positionXRadio = 1f
                    up_or_down = false
                }
                // Copy captured by the click and scroll lambdas.
                val lastOpenStatue = up_or_down
                // The tip is disabled while a load runs. Its text is cleared if rows already
                // exist, or else set to the loading text, before the same load is requested again.
                open_idea_tip.setOnClickListener {
                    fragment.browserPresenter.hideMenu()
                    open_idea_tip.isEnabled = false
                    if (listView.adapter.count > 0) {
                        open_idea_tip.text = ""
                    } else {
                        open_idea_tip.text = fragment.resources.getString(R.string.idea_loading_tip)
                    }
                    loadIdeas(listView, open_idea_tip, isSummary, startY, page, endY, sb.toString(), lastOpenStatue, footView)
                }
                // The tip starts disabled because a load is started immediately below.
                open_idea_tip.isEnabled = false

                if (listCount == 0)
                    open_idea_tip.text = fragment.resources.getString(R.string.idea_loading_tip)

                // The first page load starts before the window is shown.
                loadIdeas(listView, open_idea_tip, isSummary, startY, page, endY, sb.toString(), lastOpenStatue, footView)

                // With no ideas, the window is built with its extra flag false.
                val ideaWindow = if (!hasIdeas) {
                    WindowIdea(fragment.activity!!.applicationContext, marginLR, top, width, start_y, false)
                } else {
                    WindowIdea(fragment.activity!!.applicationContext, marginLR, top, width,
                            start_y)
                }
                this.window = ideaWindow
                // Non-summary popups are treated as bottom windows, which enables
                // offsetBottomView.
                isBottomWindow = !isSummary
                ideaWindow.noPaddingTop = true
                // The second value is the arrow center as a fraction of the width, e.g. (135 + 20)
                // / 990 for the example above.
                ideaWindow.setWindowPivotY(positionXRadio, (arrowParam.leftMargin + arrowWidth / 2) * 1.0f / width)
                ideaWindow.setBodyView(all_content_res)
                ideaWindow.setListenerWindowStatus(IdeaWindowCloseListener(fragment, isSummary, this))
                // Shown under key 900000002, the same key that adjustWindowHeight and the editors
                // look up or dismiss.
                fragment.mControl.show(900000002, ideaWindow)

                // Paging: a new load starts within 3 rows of the end, provided no load is running
                // and the footer is still attached and visible. For example, 20 rows, first
                // visible 12 and 5 visible give 17 >= 17, so it loads.
                listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
                    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                        // 滚动到底部时
                        if (!isLoading() && firstVisibleItem + visibleItemCount >= totalItemCount - 3 && listView.footerViewsCount > 0 && footView.findViewById<View>(R.id.root_view)!!.visibility == View.VISIBLE) {
                            loadIdeas(listView, open_idea_tip, isSummary, startY, page, endY, sb.toString(), lastOpenStatue, footView)
                        }
                    }
                })
            }
        }
    }

    /**
     * Adds the right-aligned all-ideas button and a thin divider to its left inside the tips row;
     * tapping it is handled by NoteListClickListener with the popup's positions and list.
     */
    private fun addAllIdeaButton(tips_Layout: RelativeLayout, isSummary: Boolean, startY: Int, endY: Int, commons: ArrayList<Annotation>?, page: Int, othersCount: Int) {
        fragment.run {
            // “看所有想法”位置按钮
            val all_idea_btn_layout = LinearLayout(fragment.activity)
            all_idea_btn_layout.setPadding(Util.dipToPixel2(fragment.activity, 15), 0, Util.dipToPixel2(fragment.activity, 15), 0)
            all_idea_btn_layout.id = R.id.idea_dialog_bottom_all_idea
            all_idea_btn_layout.gravity = Gravity.CENTER

            val all_idea_icon = ImageView(fragment.activity)
            all_idea_icon.setImageResource(R.drawable.icon_for_all_idea)
            all_idea_icon.setPadding(0, Util.dipToPixel2(fragment.activity, 1), 0, 0)
            all_idea_btn_layout.addView(all_idea_icon)

            val all_idea_tip = TextView(fragment.activity)
            all_idea_tip.textSize = 14f
            all_idea_tip.isSingleLine = true
            all_idea_tip.gravity = Gravity.CENTER_VERTICAL
            all_idea_tip.setPadding(Util.dipToPixel(fragment.activity, 6), 0, 0, 0)
            all_idea_tip.setTextColor(resources.getColor(R.color.color_common_text_secondary))
            // Counts up to 20 use a fixed label; larger counts go through the formatted template
            // with Util.getFormatNum.
            if (othersCount <= 20) {
                all_idea_tip.text = resources.getString(R.string.idea_list_bottom_all_text)
            } else {
                val ideaTips = fragment.resources.getString(R.string.idea_list_bottom_text)
                all_idea_tip.text = String.format(ideaTips, Util.getFormatNum(othersCount))
            }
            all_idea_btn_layout.addView(all_idea_tip)

            // Fixed 50dp height to match the title row height used in layoutIdeaWindow.
            val oriParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel(fragment.activity, 50))
            oriParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            tips_Layout.addView(all_idea_btn_layout, oriParam)

            all_idea_btn_layout.setOnClickListener(NoteListClickListener(isSummary, endY, startY, commons, fragment, page))

            val line = View(fragment.activity)
            line.setBackgroundColor(ThemeColors.withAlpha(resources.getColor(com.apm.applog.R.color.colorPrimaryDark), 0.15f))
            // The divider is at least 2 pixels wide, even where 1dp converts to fewer pixels.
            val lineParams = RelativeLayout.LayoutParams(kotlin.math.max(2, Util.dipToPixel(fragment.activity, 1)), ViewGroup.LayoutParams.MATCH_PARENT)
            lineParams.topMargin = Util.dipToPixel(fragment.activity, 8)
            lineParams.bottomMargin = lineParams.topMargin
            // LEFT_OF works only because the button was given an id above.
            lineParams.addRule(RelativeLayout.LEFT_OF, all_idea_btn_layout.id)
            tips_Layout.addView(line, lineParams)
        }
    }

    /**
     * Opens the write dialog for a paragraph (summary) or the whole page, saves through
     * IdeaSaveHandler, closes the popup window and records analytics. The string passed as unique
     * is the second argument of IdeaDialog.createArgs.
     */
    private fun openIdeaEditor(listItems: ArrayList<Annotation>?, isSummary: Boolean, unique: String, startY: Int, endY: Int, onIdeaUpdateFinish: (String, BookHighLight, Boolean) -> Unit) {
        fragment.apply {
            var paragraphIndex = startY
            val content: String?
            val sendState: Boolean
            val vaildContent: String?
            val ENABLE_SEND_PRIVATE: Boolean
            val isEmptyContent: Boolean
            // Summary mode picks the paragraph to highlight from endY. -3 keeps startY as the
            // paragraph, and 1 looks up the highlight whose key id is startY. Any other value
            // means -1.
            if (isSummary) {
                if (endY != -3) {
                    if (endY == 1) {
                        // If no highlight exists, the first list item's group is used, or -1 when
                        // the list is null or empty.
                        val paragraphInfo = DBAdapter.getInstance().queryHighLightByKeyID(startY)
                        if (paragraphInfo != null) {
                            paragraphIndex = paragraphInfo.groupId.toInt()
                        } else if (listItems == null || listItems.size <= 0) {
                            paragraphIndex = -1
                        } else {
                            val mChangeIdeaItem = listItems[0]
                            paragraphIndex = mChangeIdeaItem.groupId.toInt()
                        }
                    } else {
                        paragraphIndex = -1
                    }
                }
                // The paragraph must be highlighted first so getHighlightContent returns its text.
                layoutCore.highlightParagraph(paragraphIndex)
                content = layoutCore?.getHighlightContent(-1, 0)
                // The idea manager is given the highlighted chapter index plus one together with
                // the paragraph.
                vaildContent = getIdeaManager()?.getValidContent(layoutCore.highlightParagraphChapterIndex + 1, paragraphIndex)
                isEmptyContent = TextUtils.isEmpty(vaildContent)
                ENABLE_SEND_PRIVATE = ConfigMgr.getInstance().readConfig.mEnableSendIdeaOnlyForself
                // sendState is true only in summary mode; page-level ideas pass false and an empty
                // valid content.
                sendState = true
                val param = ArrayMap<String, String>()
                param["way"] = "1"
                BEvent.event("ps_note", param)
            } else {
                // Page mode uses the whole page text and no paragraph index.
                content = layoutCore.pageContent
                ENABLE_SEND_PRIVATE = ConfigMgr.getInstance().readConfig.mEnableSendIdeaOnlyForself
                val param = ArrayMap<String, String>()
                param["way"] = "1"
                BEvent.event("bkmu_idea", param)
                vaildContent = ""
                paragraphIndex = -1
                isEmptyContent = true
                sendState = false
            }
            val bookId = bookInfo?.bookItem?.mBookID
            // Sharing needs a known positive book id; a null book yields false.
            val canShare = bookId != null && bookId > 0
            val bundle = IdeaDialog.createArgs(content, unique, vaildContent, ENABLE_SEND_PRIVATE, canShare)
            browserPresenter.fillBundle(bundle)
            // The dialog is stored as the browser presenter's highlight style, then shown, and the
            // popup window under key 900000002 is dismissed.
            browserPresenter.setHighlightStyle(IdeaDialog(activity, IdeaSaveHandler(fragment,
                    sendState, paragraphIndex, onIdeaUpdateFinish, this@IdeaPopupController, ENABLE_SEND_PRIVATE, isEmptyContent), bundle))
            browserPresenter.getHighlightStyle()?.show()
            mControl.dissmiss(900000002)

            // 打开想法打点
            val params = ArrayMap<String, String>()
            params["page_type"] = "reading"
            params["page_name"] = "书籍阅读页"
            params["page_key"] = bookInfo?.bookItem?.mBookID.toString()
            params["cli_res_type"] = "take_note"
            params["cli_res_name"] = "写想法"
            params["block_type"] = "window"
            params["block_name"] = "想法弹窗"
            BEvent.clickEvent(params, true, null)
            EventTracker.trackPageShow("想法编辑器", bookFilePath, null)
        }
    }

    /**
     * Gives the presenter access to the fragment's layout core.
     */
    override fun getLayoutCore(): LayoutCore {
        return fragment.layoutCore
    }

    /**
     * Paging is done entirely by the presenter; the controller only passes the views and state
     * through.
     */
    override fun loadIdeas(listView: ListView?, openText: TextView?, isSummary: Boolean, startY: Int, endY: Int, page: Int, uuids: String, lastOpenStatue: Boolean, footView: View) {
        return presenter.loadIdeas(listView, openText, isSummary, startY, endY, page, uuids, lastOpenStatue, footView)
    }

    /**
     * The scroll listener in layoutIdeaWindow checks this to avoid overlapping loads.
     */
    override fun isLoading(): Boolean {
        return presenter.isLoading()
    }

    /**
     * Returns the fragment's BookBrowserPresenter, not the idea presenter held here.
     */
    override fun getPresenter(): BookBrowserPresenter {
        return fragment.presenter
    }

    override fun onInit() {
        presenter.onInit()
    }

    override fun resetPage() {
        presenter.resetPage()
    }

    /**
     * Forwarded; the controller keeps no idea data itself.
     */
    override fun addIdea(content: String, summary: String, isSuccessEdit: Boolean) {
        presenter.addIdea(content, summary, isSuccessEdit)
    }

    /**
     * May be null; openIdeaEditor then gets null valid content and treats it as empty.
     */
    override fun getIdeaManager(): IdeaManager? {
        return presenter.getIdeaManager()
    }

    /**
     * Forwarded; the returned string is the presenter's idea count for the given position.
     */
    override fun countIdeas(cacheIndex: Int, fontSize: Float, screenTop: Int, screenStart: Float): String {
        return presenter.countIdeas(cacheIndex, fontSize, screenTop, screenStart)
    }

    /**
     * Read from the fragment; showIdeaPopup uses the same check before its patch-page test.
     */
    override fun isReadyToRead(): Boolean {
        return fragment.isReadyToRead()
    }

    /**
     * Returns the presenter's chapter listener.
     */
    override fun getHighlightInfo(): IdeaPresenter.ChapterListener? {
        return presenter.getHighlightInfo()
    }

    override fun getBookPath(): String? {
        return fragment.bookFilePath
    }

    /**
     * Pair of idea count and optional initial list, as used by showIdeaPopup.
     */
    override fun queryIdeas(isSummary: Boolean, startY: Int, endY: Int, position: Int): Pair<Int, ArrayList<Annotation>?> {
        return presenter.queryIdeas(isSummary, startY, endY, position)
    }

    /**
     * Receives results such as the online detail page opened with request code 4099.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, idearDataBundle: Intent?) {
        presenter.onActivityResult(requestCode, resultCode, idearDataBundle)
    }

    /**
     * Lifecycle callbacks from onCreate through onViewCreated below are forwarded unchanged to the
     * presenter.
     */
    override fun onCreate(idearBundle: Bundle?) {
        presenter.onCreate(idearBundle)
    }

    override fun onDestroy() {
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        presenter.onDestroyView()
    }

    override fun onPause() {
        presenter.onPause()
    }

    override fun onResume() {
        presenter.onResume()
    }

    override fun onStart() {
        presenter.onStart()
    }

    override fun onStop() {
        presenter.onStop()
    }

    override fun onViewCreated(view: View?, idearBundle: Bundle?) {
        presenter.onViewCreated(view, idearBundle)
    }

    /**
     * Saving is done by the presenter; IdeaSaveHandler reaches it through this controller.
     */
    override fun saveNote(content: String, isSummary: Boolean, vaildContent: String?, vaildScope: Boolean, editContentOrNot: Boolean) {
        presenter.saveNote(content, isSummary, vaildContent, vaildScope, editContentOrNot)
    }

    /**
     * Builds the chapter listener through the presenter for the given fragment.
     */
    override fun createChapterListener(bookBrowserFragment: BookBrowserFragment?): IdeaPresenter.ChapterListener {
        return presenter.createChapterListener(bookBrowserFragment)
    }

    /**
     * Forwarded to the presenter unchanged.
     */
    override fun updateIdeaContent(content: String) {
        presenter.updateIdeaContent(content)
    }

    /**
     * Binding goes to the presenter, while getBookInfo below reads from the fragment.
     */
    override fun bindBook(bookInfo: Book?) {
        presenter.bindBook(bookInfo)
    }

    /**
     * Read from the fragment on every call.
     */
    override fun getBookInfo(): Book? {
        return fragment.bookInfo
    }

    /**
     * Exposes the host fragment to collaborators such as the window close listener.
     */
    fun getFragment(): BookBrowserFragment {
        return fragment
    }

    /**
     * Lets collaborators replace or clear the tracked window; a null window disables
     * offsetBottomView.
     */
    override fun setWindow(window: AbsWindow?) {
        this.window = window
    }

    /**
     * Overrides the flag that layoutIdeaWindow sets from isSummary.
     */
    fun setBottomWindow(b: Boolean) {
        isBottomWindow = b
    }

    /**
     * Returns 0 until offsetBottomView has measured it, or after setBottomOffset(0).
     */
    fun getBottomOffset(): Int {
        return bottomOffset
    }

    /**
     * Returns whether the current window counts as a bottom window for offsetBottomView.
     */
    fun isBottomWindowFlag(): Boolean {
        return isBottomWindow
    }
}
