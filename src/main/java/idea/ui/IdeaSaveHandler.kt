/*
 * Handles the submission of a new idea. Every submission first pushes the content to the presenter
 * and reports a publish click. For highlights on a TextBook, the paragraph is highlighted and a
 * highlight is created, and its id is resolved through the presenter or by a database lookup on a
 * unique key. Other books get the id from bookInfo.addIdea. Once an id is known, the highlight is
 * reloaded from the database and controller.saveNote finishes the save. A non-highlight idea goes
 * to controller.addIdea unless its content is empty.
 */
package idea.ui

import android.text.TextUtils
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.read.Book.BookHighLight
import app.idea.IdeaDialog
import app.beldavik.Contents
import app.beldavik.ReadingTracker
import book.TextBook

/**
 * 提交想法的回调：新建想法
 */
class IdeaSaveHandler(
    private val fragment: BookBrowserFragment, private val isHighlight: Boolean,
    private val paragraphIndex: Int, private val callback: (String, BookHighLight, Boolean) -> Unit,
    private val controller: IdeaPopupController, private val notifyFlag: Boolean,
    private val syncFlag: Boolean
) :
    IdeaDialog.SubmitCallback {

    override fun onSubmit(content: String, summary: String, onlyForSelf: Boolean) {

        // Runs before any check, so an empty non-highlight submission is still pushed and
        // reported.
        fragment.browserPresenter.updateIdeaContent(content)
        ReadingTracker.reportReadContentClick(
            "想法编辑器",
            fragment.bookFilePath,
            arrayListOf(Contents("发布", null, fragment.bookFilePath, "button"))
        )

        if (isHighlight) {
            var hasRemark = false
            var highlightId = -1L
            var bookHighLight: BookHighLight? = null
            // -36352 is used when no color is stored.
            val color = SPHelper.getInstance().getInt("HighlightColor", -36352)

            if (fragment.bookInfo is TextBook) {
                fragment.layoutCore.highlightParagraph(paragraphIndex)
                fragment.browserPresenter.setHighlight(
                    (fragment.bookInfo as TextBook?)?.createHighlight(null, color, false)
                )
                bookHighLight = fragment.browserPresenter.getCurrentHighlight()
                // The !! requires setHighlight to have stored the highlight created above. The
                // callback runs before the id is resolved.
                callback(content, bookHighLight!!, onlyForSelf)
                // Read after the callback and used later, once the highlight is reloaded from the
                // database.
                hasRemark = fragment.browserPresenter.getCurrentHighlight()?.hasRemark ?: false

                // Selects id 0 when there is no current highlight. Below, -1 from getHighlightId
                // is treated as no id.
                fragment.browserPresenter.selectHighlight(
                    fragment.browserPresenter.getCurrentHighlight()?.id ?: 0L
                )
                highlightId = fragment.browserPresenter.getHighlightId()
                // The key is the book id, '_', then getHighlightPosition(true) and
                // getHighlightPosition(false) joined with no separator. For example, book 12 with
                // positions "a" and "b" gives "12_ab".
                if (highlightId == -1L) {
                    // 按书籍id与高亮位置查找已存在的高亮，并同步其备注与id
                    val highLight = DBAdapter.getInstance()
                        .queryHighLightByUnique(
                            (fragment.bookInfo as TextBook).bookItem.mBookID,
                            (fragment.bookInfo as TextBook).bookItem.mBookID.toString() + '_' + fragment.layoutCore
                                .getHighlightPosition(true) + fragment.layoutCore
                                .getHighlightPosition(false)
                        )
                    // With no matching row, highlightId stays -1 and saveNote is skipped.
                    if (highLight != null) {
                        if (fragment.browserPresenter.getCurrentHighlight() != null) {
                            fragment.browserPresenter.getCurrentHighlight()?.remark =
                                highLight.remark
                            fragment.browserPresenter.getCurrentHighlight()?.id = highLight.id
                            // The !! is covered by the null check just above.
                            highlightId = fragment.browserPresenter.getCurrentHighlight()!!.id
                        }
                        DBAdapter.getInstance()
                            .updateHighLight(fragment.browserPresenter.getCurrentHighlight())
                    }
                }
            } else {
                fragment.browserPresenter.selectHighlight(
                    fragment.bookInfo!!.addIdea(content, color)
                )
                highlightId = fragment.browserPresenter.getHighlightId()
            }

            // Enabled whether or not an id was found.
            fragment.browserPresenter.setHighlightEnabled(true, false)
            if (highlightId != -1L) {
                // The database copy replaces the highlight built above. If that one had a remark,
                // a fixed non-empty string is then set on the reloaded copy.
                fragment.browserPresenter.setHighlight(
                    DBAdapter.getInstance().queryHighLightByKeyID(highlightId)
                )
                if (hasRemark) {
                    if (fragment.browserPresenter.getCurrentHighlight() != null) {
                        fragment.browserPresenter.getCurrentHighlight()!!
                            .remark = "remark"
                    }
                }
                // Reached only with a known id. notifyFlag and syncFlag are passed on unchanged.
                controller.saveNote(content, onlyForSelf, summary, notifyFlag, syncFlag)
            }
        } else if (TextUtils.isEmpty(content)) {
            // Empty non-highlight content stops here, after the presenter update and report above.
            return
        }
        else {
            controller.addIdea(content, summary, onlyForSelf)
        }
    }

}
