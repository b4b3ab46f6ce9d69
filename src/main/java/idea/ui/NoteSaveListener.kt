/*
 * Saves the idea dialog's result into an annotation, which is either a percent bookmark stored
 * through IdeaStore or a highlight updated through the book. Privacy is written as privacyType 1
 * for private and 2 for public. Afterward, an existing annotation saved as private only reapplies
 * the layout config. Every other case saves the idea through the presenter's idea manager,
 * schedules a host refresh and updates the shown idea content.
 */
package idea.ui

import android.text.TextUtils
import app.idea.IdeaDialog
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.read.Book.BookHighLight
import oi.Annotation
import note.Bookmark
import note.Note2
import store.IdeaStore

public class NoteSaveListener(
        private val annotation: Annotation,
        private val host: BookBrowserFragment,
        private val isNew: Boolean,
        private val wasPrivate: Boolean) : IdeaDialog.SubmitCallback {

    override fun onSubmit(content: String, summary: String, isPrivate: Boolean) {
        // Non-empty content that equals the current remark, with privacy unchanged, returns
        // without saving; empty content is always processed.
        if (!TextUtils.isEmpty(content) && content == annotation.remark
                && annotation.isPrivate == isPrivate) {
            return
        }
        (annotation as Note2).summary = summary
        annotation.style = System.currentTimeMillis()
        val contentEmpty = TextUtils.isEmpty(content)
        // isPercent picks the concrete type: percent annotations are cast to Bookmark and all
        // others to BookHighLight.
        if (annotation.isPercent) {
            (annotation as Bookmark).privacyType = if (isPrivate) 1 else 2
            annotation.style = System.currentTimeMillis()
            annotation.remark = content
            IdeaStore.getInstance().update(annotation)
        } else {
            (annotation as BookHighLight).mIdea.privacyType = if (isPrivate) 1 else 2
            val book = host.bookInfo!!
            book.updateRemark(annotation, content)
        }
        if (annotation is BookHighLight) {
            val ideaMgr = host.browserPresenter.getIdeaManager()
            ideaMgr?.refreshHighlightIdea(annotation)
        }
        // Because an existing private annotation stops here, the private branch further down runs
        // only for new annotations.
        if (!isNew && isPrivate) {
            host.layoutCore.applyConfigChange()
        } else {
            if (!isPrivate) {
                // Example: a new note that was not private gives mayPublic false, so saveIdea
                // receives true; an edited existing note gives mayPublic true, so it receives
                // false.
                val mayPublic = (wasPrivate && !contentEmpty) || !isNew
                host.browserPresenter.getIdeaManager()?.saveIdea(annotation, !mayPublic, null)
                if (annotation is Bookmark && !isNew) {
                    host.browserPresenter.getIdeaManager()?.updateBookmarkIdea(annotation, 1)
                }
            } else {
                // Reached only for new private annotations. Likes are synced only when content is
                // non-empty, and bookmarks are updated with 2 instead of the 1 used for public
                // edits.
                host.browserPresenter.getIdeaManager()?.saveIdea(annotation, true, null)
                if (!contentEmpty) {
                    host.browserPresenter.getIdeaManager()?.syncLike(annotation, false)
                }
                if (annotation is Bookmark) {
                    host.browserPresenter.getIdeaManager()?.updateBookmarkIdea(annotation, 2)
                }
            }
            host.scheduleRefresh()
            host.browserPresenter.updateIdeaContent(content)
        }
    }

}
