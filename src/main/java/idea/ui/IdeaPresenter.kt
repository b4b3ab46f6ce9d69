/*
 * Loads, counts and saves the annotation entries called ideas for the book shown in a
 * BookBrowserFragment, reading page positions from the fragment's LayoutCore. bindBook creates the
 * IdeaManager and ChapterListener, onRegister registers that listener under the fragment's
 * lastChapterIndex2, and onDestroy unregisters it under the same key and drops both references.
 * Most calls use ideaModel with !!, so they need bindBook to have run with a non-null book first.
 * Paged loading shares the page and loading fields across loadIdeas, requestIdeas,
 * IdeaLoadCallback and the retry listener, and results reach the ListView and footer only through
 * that callback. saveNote and addIdea write ideas and then go through recordShow.
 */
package idea.ui

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import app.cloud.BookFileUtil
import app.idea.IdeaDialog
import app.idea.IdeaManager
import app.reader.ReaderCallback
import app.reader.ReaderHost
import book.Book
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.read.Book.BookHighLight
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.guide.GuideUtil
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import java.lang.ref.WeakReference
import java.util.UUID
import oi.Annotation
import note.Bookmark
import store.IdeaStore

/**
 * Acts as both the IdeaView and the ReaderHost. Most of the host getters below read straight
 * through to the fragment, so their values change whenever the fragment's state does.
 */
class IdeaPresenter(bookBrowserFragment: BookBrowserFragment) : IdeaView, ReaderHost {

    val fragment: BookBrowserFragment = bookBrowserFragment
    /**
     * The popup view that receives window-height and footer updates. attachListener sets it, and
     * the load callback and retry listener read it.
     */
    lateinit var curtView: IdeaPopupContract
    override fun getLayoutCore(): LayoutCore = fragment.layoutCore
    override fun getPresenter(): BookBrowserPresenter = fragment.bookPresenter
    override fun isReadyToRead(): Boolean = fragment.isLayoutReady
    override fun getBookPath(): String? = fragment.bookFilePath
    override fun getBookInfo(): Book? = fragment.bookInfo
    /**
     * Null until bindBook receives a non-null book, and null again after onDestroy.
     */
    var ideaModel: IdeaManager? = null
    override fun getIdeaManager(): IdeaManager? = ideaModel
    var chapterListener: ChapterListener? = null
    override fun getHighlightInfo(): ChapterListener? = chapterListener
    /**
     * Set true when a load starts or fails, or when a successful load reports isEnableLoadMore. It
     * is set false only after a successful load that reports no more pages. Callers read it
     * through isLoading.
     */
    var loading = false
    override fun isLoading(): Boolean = loading
    /**
     * The next page number to request. requestIdeas passes the current value and then increments
     * it, resetPage sets it back to 1, and a retry steps it back by one.
     */
    var page = 1

    override fun attachListener(view: ReaderCallback) {
        // The view must be an IdeaPopupContract, or the cast throws. curtView is lateinit, so using it
        // before this call throws.
        curtView = view as IdeaPopupContract
    }

    override fun onInit() {
       super.onInit()
    }

    override fun resetPage() {
        page = 1
    }

    /**
     * Starts a paged load and wires a retry path to the same callback. The retry listener is
     * attached after the first request is issued, and the callback reads it only when results
     * arrive.
     */
    override fun loadIdeas(listView: ListView?, emptyTxtView: TextView?, isBook: Boolean, bookID: Int, bookIDEx: Int, chapterID: Int, uuids: String, isCurrentChapterTab: Boolean, footView: View) {
        loading = true
        val timeCallback = IdeaLoadCallback(listView, emptyTxtView, fragment.resources, footView, isBook)
        requestIdeas(isBook, bookID, bookIDEx, chapterID, uuids, timeCallback)
        timeCallback.setRetryListener(object : BookBrowserFragment.ChapterListCallback {
            // Runs when the first page lands in an empty adapter, so the popup can resize to the
            // new list.
            override fun onChaptersLoaded(view: ListView?, chapters: ArrayList<Annotation>?) {
                if (view != null) {
                    curtView.adjustWindowHeight(view, isCurrentChapterTab)
                }
            }

            // A failed request has already advanced page. Stepping it back makes the retry ask for
            // the same page again: a failed page-2 request leaves page at 3, this sets it to 2,
            // and requestIdeas then passes 2.
            override fun onReset() {
                page--
                footView.findViewById<View>(R.id.idea_list_view_foot_loading_img)!!.visibility = View.VISIBLE//风火轮
                footView.findViewById<View>(R.id.idea_list_view_foot_fail_txt)!!.visibility = View.INVISIBLE//重试
                requestIdeas(isBook, bookID, bookIDEx, chapterID, uuids, timeCallback)
            }
        })
    }

    /**
     * Finds the IdeaListAdapter behind the list, unwrapping it when ListView has wrapped it in a
     * HeaderViewListAdapter because header or footer views were added. If neither matches, it
     * returns a new empty adapter that is not attached to the list. listView must not be null.
     */
    fun getAdapter(listView: ListView?, isCurrentChapterTab: Boolean): IdeaListAdapter? {
        var ideaAdapter: IdeaListAdapter = IdeaListAdapter(null, false, isCurrentChapterTab, fragment)
        if (listView!!.adapter is IdeaListAdapter) {
            ideaAdapter = listView.adapter as IdeaListAdapter
        } else if (listView.adapter is HeaderViewListAdapter) {
            ideaAdapter = (listView.adapter as HeaderViewListAdapter).wrappedAdapter as IdeaListAdapter
        }
        return ideaAdapter
    }

    /**
     * Synchronously returns the count and the list of ideas. With isBook, chapterID selects the
     * highlight group: -3 uses bookID as the group id, and only while hasHighlightIdea is false. 1
     * looks up the highlight by key and falls back to group -1.0 when none is found. Any other
     * chapterID returns (0, null). Without isBook, it covers the current page's chapter span.
     */
    override fun queryIdeas(isBook: Boolean, bookID: Int, bookIDEx: Int, chapterID: Int): Pair<Int, ArrayList<Annotation>?> {
        var count = 0
        var result: ArrayList<Annotation>? = null
        if (isBook) {
            if (chapterID == -3) {
                if (!ideaModel!!.hasHighlightIdea(bookIDEx, bookID)) {
                    val bookHighLight = null
                    var mGroupId = bookID.toDouble()
                    count = ideaModel!!.countHighlightIdeas(bookIDEx, mGroupId, bookHighLight)
                    result = ideaModel!!.getHighlightIdeas(bookIDEx, mGroupId, bookHighLight)
                }
            } else if (chapterID == 1) {
                val bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(bookID)
                var mGroupId = -1.0
                if (bookHighLight != null) {
                    mGroupId = bookHighLight.groupId
                }
                count = ideaModel!!.countHighlightIdeas(bookIDEx, mGroupId, bookHighLight)
                result = ideaModel!!.getHighlightIdeas(bookIDEx, mGroupId, bookHighLight)
            }
        } else {
            // On the page path, a missing ideaModel gives (0, null) instead of throwing.
            if (ideaModel == null) {
                return Pair(count, result)
            }
            val indexStart = layoutCore.pageMinChapterIndex + 1
            val indexEnd = layoutCore.pageMaxChapterIndex + 1
            val startPercent = layoutCore.pageMinPercentInChapter
            var stopPercent = layoutCore.pageMaxPercentInChapter
            // When the page crosses into another chapter, the range runs to the end of the first
            // chapter. Example: min index 4 at 0.9 and max index 5 at 0.1 give indexStart 5 and
            // indexEnd 6, so the range is 0.9 to 1.0 of chapter 5.
            if (indexEnd != indexStart) stopPercent = 1f
            // This condition reduces to "bottom infobar enabled, or the book says to show the
            // infobar". Otherwise count stays 0 while the list is still fetched.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar && bookInfo!!.shouldShowInfobar() || ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar) {
                count = ideaModel!!.countIdeas(indexStart, startPercent, stopPercent)
            }
            result = ideaModel!!.getChapterIdeas(indexStart, startPercent, stopPercent)
        }
        return Pair(count, result)
    }

    /**
     * Uses the same chapter-span rule as queryIdeas, with the +1 shift applied here. Any
     * exception, including a null ideaModel, is logged and gives "0".
     */
    override fun countIdeas(indexStart: Int, startPercent: Float, indexEnd: Int, stopPercent: Float): String {
        var count = 0
        try {
            count = ideaModel!!.countIdeas(indexStart + 1, startPercent, if (indexEnd != indexStart) 1f else stopPercent)
        } catch (e: Exception) {
            LOG.e(e)
        }
        return Integer.toString(count)
    }

    /**
     * Issues one asynchronous page request. Highlight groups follow the same chapterID rules as
     * queryIdeas, and chapterID -3 sends no highlight object. The highlight path passes 20 and the
     * page path passes 3 after the page number.
     */
    private fun requestIdeas(isBook: Boolean, bookID: Int, bookIDEx: Int, chapterID: Int, uuid: String, bCallback: IdeaLoadCallback) {
        if (isBook) {
            var bookHighLight: BookHighLight? = null
            var groupId = -1.0
            if (chapterID == -3) {
                groupId = bookID.toDouble()
            } else if (chapterID == 1) {
                bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(bookID)
                if (bookHighLight != null) {
                    groupId = bookHighLight.groupId
                }
            }
            // page++ passes the current value and then advances it, so resetPage followed by the
            // first request sends page 1 and leaves page at 2.
            ideaModel!!.loadHighlightIdeas(bookIDEx, groupId, bookHighLight, page++, 20, uuid, bCallback)
        } else {
            val indexStart = layoutCore.pageMinChapterIndex + 1
            val indexEnd = layoutCore.pageMaxChapterIndex + 1
            val startPercent = layoutCore.pageMinPercentInChapter
            var stopPercent = layoutCore.pageMaxPercentInChapter
            if (indexEnd != indexStart) stopPercent = 1f
            ideaModel!!.loadChapterIdeas(indexStart, startPercent, stopPercent, page++, 3, uuid, bCallback)
        }
        // page is already incremented here, so the click event fires only from the second request
        // onward, and that includes retries of later pages. bookInfo must be non-null at this
        // point.
        if (page > 2) {
            val mEvent = ArrayMap<String, String>()
            mEvent.put("page_type", "reading")
            mEvent.put("page_name", "书籍阅读页")
            mEvent.put("page_key", bookInfo!!.bookItem.mBookID.toString())
            mEvent.put("cli_res_type", "load")
            mEvent.put("cli_res_name", "加载")
            mEvent.put("block_type", "window")
            mEvent.put("block_name", "想法弹窗")
            BEvent.clickEvent(mEvent, true, null)
        }
    }

    /**
     * Only acts when the list has a footer attached. It hides the spinner, keeping its space, and
     * turns the failure text into a clickable retry.
     */
    fun showFootRetry(pView: ListView?, pFoot: View?, pListener: BookBrowserFragment.ChapterListCallback?) {
        if (pView!!.footerViewsCount > 0) {
            pFoot!!.findViewById<View>(R.id.idea_list_view_foot_loading_img)!!.visibility = View.INVISIBLE
            val viewRetry = pFoot.findViewById<View>(R.id.idea_list_view_foot_fail_txt) as TextView
            viewRetry.visibility = View.VISIBLE
            viewRetry.setOnClickListener { retryOrHide(pListener, pFoot, it) }
        }
    }

    /**
     * Holds the list, empty-state text, resources and footer only weakly, so a pending load does
     * not keep the fragment's views alive. isLoadAllowed is the isBook flag from loadIdeas, and it
     * is passed to getAdapter as its tab flag.
     */
    inner class IdeaLoadCallback(listView: ListView?, emptyTxtView: TextView?, resources: Resources?, foot: View?, val isLoadAllowed: Boolean) : IdeaManager.LoadCallback {

        val listViewRef: WeakReference<ListView?>?
        val textViewRef: WeakReference<TextView?>?
        val resourcesRef: WeakReference<Resources?>?
        val footRef: WeakReference<View?>
        /**
         * Set by setRetryListener. It is used both for the first-page resize and for footer retry
         * clicks.
         */
        var listener: BookBrowserFragment.ChapterListCallback? = null

        init {
            listViewRef = WeakReference(listView)
            textViewRef = WeakReference(emptyTxtView)
            resourcesRef = WeakReference(resources)
            footRef = WeakReference(foot)
        }

        override fun onIdeasLoaded(success: Boolean, chapters: java.util.ArrayList<Annotation>?, page: Int, count: Int, isEnableLoadMore: Boolean) {
            // If the list, text view or resources have been collected, the result is dropped. The
            // footer reference is not checked here.
            if (listViewRef == null || listViewRef!!.get() == null || textViewRef == null || textViewRef!!.get() == null || resourcesRef == null || resourcesRef!!.get() == null) return
            if (success) {
                val adapter = getAdapter(listViewRef!!.get(), isLoadAllowed)
                if (adapter != null) {
                    if (chapters != null && chapters!!.size > 0) {
                        val empty = adapter.getCount() == 0
                        adapter.refreshItems(chapters, page)
                        // Only the first page that fills an empty adapter triggers the resize, so
                        // later pages and refreshes of an already populated list do not.
                        if (empty && page == 1) {
                            listener!!.onChaptersLoaded(listViewRef!!.get(), chapters)
                        }
                    }
                }
                if (!isEnableLoadMore && page == 1) {
                    curtView.showFooterLoading(listViewRef!!.get(), footRef.get())
                }
                // When isEnableLoadMore is true, scroll-driven loading is switched off and loading
                // stays true. With 20 or more items the footer shows the end text; with fewer, the
                // footer is removed, and it is hidden if removal throws.
                if (isEnableLoadMore) {
                    loading = true
                    listViewRef!!.get()!!.setOnScrollListener(null)
                    if (adapter!!.getCount() >= 20) {
                        showFootText(listViewRef!!.get(), footRef.get(), APP.getResources().getString(R.string.idea_loading_end))
                    } else {
                        if (listViewRef!!.get()!!.footerViewsCount > 0) {
                            try {
                                listViewRef!!.get()!!.removeFooterView(footRef.get())
                            } catch (ex: Throwable) {
                                if (footRef.get() != null) footRef.get()!!.setVisibility(View.GONE)
                            }

                        }
                    }
                } else {
                    loading = false
                }
                // An empty first page shows the all-deleted message and hides the list only when
                // the adapter is empty too. Otherwise the empty text is cleared.
                if ((chapters == null || chapters!!.size == 0) && page <= 1) {
                    if (adapter!!.getCount() == 0) {
                        listViewRef!!.get()!!.visibility = View.INVISIBLE
                        textViewRef!!.get()!!.setText(resourcesRef!!.get()!!.getString(R.string.idea_delete_all))
                    } else {
                        textViewRef!!.get()!!.setText("")
                    }
                } else {
                    textViewRef!!.get()!!.setText("")
                }
                textViewRef!!.get()!!.isEnabled = false
            } else {
                loading = true
                if (listViewRef!!.get()!!.footerViewsCount > 0) {
                    showFootRetry(listViewRef!!.get(), footRef.get(), listener)
                }
                if (page <= 1) {
                    if (listViewRef!!.get()!!.adapter.count > 0) {
                        textViewRef!!.get()!!.isEnabled = false
                        textViewRef!!.get()!!.setText("")
                    } else {
                        textViewRef!!.get()!!.isEnabled = true
                        textViewRef!!.get()!!.setText(resourcesRef!!.get()!!.getString(R.string.idea_loading_error))
                    }
                }
            }
        }

        fun setRetryListener(listener: BookBrowserFragment.ChapterListCallback?) {
            this.listener = listener
        }
    }

    /**
     * With no retry listener, the click just hides the footer.
     */
    private fun retryOrHide(pListener: BookBrowserFragment.ChapterListCallback?, pFoot: View, clickedView: View?) {
        if (pListener != null) {
            pListener.onReset()
        } else {
            pFoot.visibility = View.GONE
        }
    }

    /**
     * Holds the fragment weakly. When the manager reports changed chapters that include the
     * fragment's lastChapterIndex2, it makes the layout reapply its configuration. Nothing happens
     * before the layout is ready or after the fragment is gone.
     */
    class ChapterListener(fragment: BookBrowserFragment?) : IdeaManager.ChapterChangeCallback {
        val fragmentRef: WeakReference<BookBrowserFragment?>?

        init {
            this.fragmentRef = WeakReference(fragment)
        }

        override fun onChaptersChanged(changedAnnotation: Boolean, chapterIds: java.util.ArrayList<Int>) {
            if (fragmentRef == null || fragmentRef!!.get() == null) {
                return
            }
            if (!fragmentRef!!.get()!!.isLayoutReady) {
                return
            }
            val chapterId = fragmentRef!!.get()!!.lastChapterIndex2
            if (chapterIds.contains(chapterId)) {
                fragmentRef!!.get()!!.layoutCore.applyConfigChange()
            }
        }
    }

    /**
     * Both early returns skip work: nothing to save when old and new text are both empty, and no
     * change when the text and the flag both match. If no highlight is current, one is loaded from
     * the database by highlightId first.
     */
    override fun saveNote(content: String, isPublic: Boolean, oldRes: String?, isPublicOld: Boolean, isNewEditText: Boolean) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(oldRes)) return
        if (!TextUtils.isEmpty(content) && content == oldRes && isPublicOld == isPublic) return
        val isDelete = TextUtils.isEmpty(content)
        val isNewNote = !TextUtils.isEmpty(content)
        if (isNewNote) {
            BEvent.event("ps_note01")
        }
        if (fragment.highlightHelper.currentHighlight == null) {
            fragment.highlightHelper.setHighlight(DBAdapter.getInstance().queryHighLightByKeyID(fragment.highlightHelper.highlightId))
        }

        if (fragment.highlightHelper.currentHighlight != null && fragment.highlightHelper.currentHighlight.mIdea != null) {   //更新想法信息字段
            // isPublic carries the dialog's only-for-self choice: privacyType 1 marks a private
            // idea and 2 a public one. addIdea uses the same values.
            fragment.highlightHelper.currentHighlight.mIdea.privacyType = if (isPublic) 1 else 2
            // The unique key is rebuilt from the book file's key and the highlight's start and end
            // positions.
            fragment.highlightHelper.currentHighlight.unique = BookFileUtil.getHighlightUnique(BookFileUtil.getFileUnique(bookInfo!!.bookItem), fragment.highlightHelper.currentHighlight.positionS, fragment.highlightHelper.currentHighlight.positionE)
            // On first save, the idea takes its chapter and paragraph from the layout and its
            // noteId from the highlight. The chapter name falls back to a numbered label when the
            // layout has none.
            if (fragment.highlightHelper.currentHighlight.mIdea.chapterId == 0) {   //章节index为0刷新划线章节信息
                fragment.highlightHelper.currentHighlight.mIdea.chapterId = layoutCore.highlightParagraphChapterIndex + 1
                fragment.highlightHelper.currentHighlight.mIdea.paragraphId = layoutCore.highlightParagraphID
                fragment.highlightHelper.currentHighlight.mIdea.paragraphOffset = layoutCore.highlightParagraphSrcOff
                fragment.highlightHelper.currentHighlight.mIdea.noteId = fragment.highlightHelper.currentHighlight.id
                fragment.highlightHelper.currentHighlight.mIdea.chapterName = if (TextUtils.isEmpty(layoutCore.chapterNameCur)) String.format(APP.getString(R.string.idea_from_chapter), bookInfo!!.curChapterIndex + 1) else layoutCore.chapterNameCur
                if (ideaModel != null) ideaModel!!.refreshHighlightIdea(fragment.highlightHelper.currentHighlight)
            }
        }
        bookInfo!!.updateRemark(fragment.highlightHelper.currentHighlight, content)

        // This condition reduces to isPublic && (isPublicOld || content empty || isNewEditText),
        // which leads to a refresh only. The next branch is reached only with !isPublic and empty
        // content, where it removes the idea unless it came from a new edit text.
        if ((!isPublic || isPublicOld || TextUtils.isEmpty(content) || isNewEditText) && isPublic) {
            if (ideaModel != null) ideaModel!!.refreshHighlightIdea(fragment.highlightHelper.currentHighlight)
        } else if (TextUtils.isEmpty(content)) {
            if (!isNewEditText) {
                if (ideaModel != null) ideaModel!!.removeIdea(fragment.highlightHelper.currentHighlight)
                if (!isPublicOld) {
                    if (ideaModel != null) ideaModel!!.syncLike(fragment.highlightHelper.currentHighlight, false)
                }
            }
        } else {
            // Content is non-empty here. With !isPublic, saveIdea gets !(isNewEditText ||
            // isPublicOld). The isPublic branch is reached only when isPublicOld and isNewEditText
            // are both false, so its argument works out to true and syncLike runs on every pass.
            if (!isPublic) {
                if (ideaModel != null) ideaModel!!.saveIdea(fragment.highlightHelper.currentHighlight, !(isNewEditText && !isDelete || isPublicOld), null)
            } else {
                if (ideaModel != null) ideaModel!!.saveIdea(fragment.highlightHelper.currentHighlight, isDelete == isNewEditText, null)
                if (!isDelete) {
                    if (ideaModel != null) ideaModel!!.syncLike(fragment.highlightHelper.currentHighlight, false)
                }
            }
        }
        // Every save path ends by re-enabling highlights, dismissing the control by its id and
        // recording the guide state.
        fragment.highlightHelper.setHighlightEnabled(true, true)
        fragment.mControl.dissmiss(900000002)
        recordShow(isPublic)
    }

    /**
     * Builds a new page-level idea from the current page: the chapter and percent come from the
     * page's last position, and the range runs from the page's minimum to its maximum position.
     * Its unique key is the percent plus a random UUID, for example "0.25_" followed by the UUID.
     * It is saved through the manager and the IdeaStore, and listeners are then notified.
     */
    override fun addIdea(content: String, summary: String, isPublic: Boolean) {
        val bookmark = Bookmark()
        bookmark.bookId = bookInfo!!.bookItem.mID
        bookmark.percent = fragment.layoutCore.pageMaxPercentInChapter
        bookmark.chapterId = fragment.layoutCore.pageMaxChapterIndex + 1
        bookmark.positionS = fragment.layoutCore.pageMinPosition
        bookmark.positionE = fragment.layoutCore.pageMaxPosition
        // style holds the creation time in milliseconds.
        bookmark.style = System.currentTimeMillis()
        bookmark.chapterName = if (TextUtils.isEmpty(fragment.layoutCore.chapterNameCur)) String.format(APP.getString(R.string.idea_from_chapter), bookInfo!!.curChapterIndex + 1) else fragment.layoutCore.chapterNameCur
        bookmark.remark = content
        bookmark.privacyType = if (isPublic) 1 else 2
        bookmark.unique = bookmark.percent.toString() + "_" + UUID.randomUUID()
        bookmark.summary = summary
        ideaModel!!.saveIdea(bookmark, false, null)
        IdeaStore.getInstance().save(bookmark)
        ideaModel!!.notifyIdeaAdded(bookmark)
        layoutCore.onRefreshInfobar()
        recordShow(isPublic)

    }

    /**
     * Only for a false isPublic, this bumps a per-book counter in SPHelper whose key is the prefix
     * plus mBookID. It then shows the guide right away when the menu is open. Otherwise, if
     * GuideUtil says the guide is due, it opens the menu and posts the guide 300 ms later on the
     * fragment's handler.
     */
    fun recordShow(isPublic: Boolean) {
        if (!isPublic) {
            val recConnt = SPHelper.getInstance().getInt("circle_recent_count" + bookInfo!!.bookItem.mBookID, 0)
            SPHelper.getInstance().setInt("circle_recent_count" + bookInfo!!.bookItem.mBookID, recConnt + 1)
            if (fragment.mControl.hasShowMenu()) {
                if (fragment.guideUI == null) {
                    fragment.guideUI = GuideUI()
                }
                fragment.guideUI!!.postShow(fragment.activity, fragment.rootLayout, "guide_idea_circel_communication")
            } else if (GuideUtil.needShowGuide("guide_idea_circel_communication", 1001)) {
                val presenter = fragment.presenter
                presenter.showMenu()
                val controlSelf = fragment
                controlSelf.handler.postDelayed({ showGuide(controlSelf) }, 300)
            }
        }
    }

    /**
     * Creates the fragment's GuideUI lazily so repeated calls reuse one instance.
     */
    private fun showGuide(thisRun: BookBrowserFragment) {
        if (thisRun.guideUI == null) {
            thisRun.guideUI = GuideUI()
        }
        thisRun.guideUI!!.postShow(thisRun.activity, thisRun.rootLayout, "guide_idea_circel_communication")
    }

    /**
     * Adds the book id and name only when both the book and its item are present, and otherwise
     * leaves the bundle unchanged.
     */
    override fun fillBundle(idearBundle: Bundle) {
        //IDEA 获取数据的key
        if (bookInfo != null && bookInfo!!.bookItem != null) {
            IdeaDialog.putBookInfo(idearBundle, bookInfo!!.bookItem.mBookID.toString(), bookInfo!!.bookItem.mName)
        }
    }

    /**
     * This and the other lifecycle overrides below only forward to the inherited implementations;
     * onDestroy alone adds cleanup.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
       super.onStart()
    }

    override fun onStop() {
       super.onStop()
    }

    /**
     * Shows a fixed text in the footer, but only when the list has a footer. Unlike showFootRetry,
     * it removes the spinner from layout with GONE and adds no click handler.
     */
    fun showFootText(pView: ListView?, pFoot: View?, footText: String) {
        if (pView!!.footerViewsCount > 0) {
            pFoot!!.findViewById<View>(R.id.idea_list_view_foot_loading_img)!!.visibility = View.GONE
            val viewTxt = pFoot.findViewById<View>(R.id.idea_list_view_foot_fail_txt) as TextView
            viewTxt.visibility = View.VISIBLE
            viewTxt.text = footText
        }
    }

    /**
     * Unregisters with the same lastChapterIndex2 key that onRegister used, so a change to that
     * index between the two calls affects which registration is removed. Afterwards, calls that
     * use ideaModel with !! throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (ideaModel != null) {
            ideaModel!!.unregisterListener(fragment.lastChapterIndex2)
        }
        ideaModel = null
        chapterListener = null
        bookInfo?.presenterRef = null
    }

    override fun createChapterListener(fragment: BookBrowserFragment?): ChapterListener {
        return IdeaPresenter.ChapterListener(fragment)
    }

    /**
     * A null book leaves any previous manager and listener in place. The book keeps only a weak
     * reference to the new manager.
     */
    override fun bindBook(book: Book?) {
        if (book != null) {
            chapterListener = createChapterListener(fragment)
            ideaModel = IdeaManager(book.bookItem)
            book.presenterRef = WeakReference(ideaModel)
        }
    }

    /**
     * Refreshes the infobar only for non-empty content and only once the layout is ready.
     */
    override fun updateIdeaContent(content: String) {
        if (content.isNotEmpty() && fragment.isLayoutReady) layoutCore.onRefreshInfobar()
    }

    /**
     * Needs bindBook to have run first, or no listener is registered.
     */
    override fun onRegister() {
        super.onRegister()
        if (ideaModel != null) {
            ideaModel!!.registerListener(fragment.lastChapterIndex2, chapterListener)
        }
    }


}
