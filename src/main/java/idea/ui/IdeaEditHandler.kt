/*
 * Applies an edit of an existing idea (remark, summary, privacy) to its annotation when the idea
 * dialog is submitted. Chapter-position annotations are written through IdeaStore, and highlights
 * through the book info and the callback. Afterwards the previous public state and the new privacy
 * decide what happens next: only a relayout, or a save through ideaManager with an optional like
 * sync and a bookmark privacy update. Callers must pass a Note2 that is also a Bookmark or a
 * BookHighLight, matching its branch, or the casts throw.
 */
package idea.ui

import android.text.TextUtils
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.read.Book.BookHighLight
import app.idea.IdeaDialog
import oi.Annotation
import note.Bookmark
import note.Note2
import store.IdeaStore

/**
 * 修改已有想法的提交回调
 */
class IdeaEditHandler(
    private val annotation: Annotation,
    private val fragment: BookBrowserFragment,
    private val callback: (String, BookHighLight, Boolean) -> Unit,
    private val wasPublic: Boolean,
    private val isRemarkEnabled: Boolean
) : IdeaDialog.SubmitCallback {

    override fun onSubmit(remark: String, summary: String, isPrivate: Boolean) {
        // 内容与私密状态均未变化时不做处理
        if (!TextUtils.isEmpty(remark) && remark == annotation.remark && annotation.isPrivate == isPrivate) return
        (annotation as Note2).summary = summary
        annotation.style = System.currentTimeMillis()
        // Taken before the branches. An empty remark never meets the unchanged-content return
        // above, so clearing a remark is always processed.
        val isRemarkEmpty = TextUtils.isEmpty(remark)
        // privacyType uses 1 for private and 2 for public in both branches.
        if (annotation.isPercent) { //章节位置
            (annotation as Bookmark).privacyType = if (isPrivate) 1 else 2
            (annotation as Note2).style = System.currentTimeMillis()
            (annotation as Note2).remark = remark
            IdeaStore.getInstance().update(annotation)
        } else { //高亮
            (annotation as BookHighLight).mIdea.privacyType = if (isPrivate) 1 else 2
            fragment.bookInfo!!.updateRemark(annotation as Note2, remark)
            callback(remark, annotation, isPrivate)
        }
        if (annotation is BookHighLight) {
            fragment.browserPresenter.ideaManager?.refreshHighlightIdea(annotation)
        }
        // An idea that was not public and is private now is only relaid out; it gets no saveIdea,
        // scheduleRefresh or updateIdeaContent.
        if (!wasPublic && isPrivate) {
            fragment.layoutCore.applyConfigChange()
            return
        }

        var shouldSyncToServer = false
        if (!isPrivate) {
            // Parsed as (isRemarkEnabled && !isRemarkEmpty) || !wasPublic. For example, wasPublic
            // true with remarks enabled and an empty remark gives false, so saveIdea receives
            // true.
            if (isRemarkEnabled && !isRemarkEmpty || !wasPublic) {
                shouldSyncToServer = true
            }
            fragment.browserPresenter.ideaManager?.saveIdea(annotation, !shouldSyncToServer, null)
            if (annotation is Bookmark && !wasPublic) {
                fragment.browserPresenter.ideaManager?.updateBookmarkIdea(annotation, 1)
            }
        } else {
            // Reached only when wasPublic is true, because the not-public private case returned
            // above.
            fragment.browserPresenter.ideaManager?.saveIdea(annotation, true, null)
            // The like state is synced only when the remark has text.
            if (!isRemarkEmpty) fragment.browserPresenter.ideaManager?.syncLike(annotation, false)
            if (annotation is Bookmark) {
                fragment.browserPresenter.ideaManager?.updateBookmarkIdea(annotation, 2)
            }
        }
        fragment.scheduleRefresh()
        fragment.browserPresenter.updateIdeaContent(remark)
    }
}
