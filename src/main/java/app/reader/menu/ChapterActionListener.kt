package app.reader.menu

import app.reader.style.CustomStyleSummary
import styleaction.ItemActionListener

class ChapterActionListener(private val presenter: ReadMenuPresenterImpl) : ItemActionListener {

    /**
     * Action 1 edits and action 2 deletes; a null style or any other action does nothing.
     */
    override fun onAction(style: CustomStyleSummary?, action: Int) {
        if (style != null) {
            when (action) {
                1 -> presenter.editCustomStyle(style)
                2 -> presenter.deleteCustomStyle(style)
            }
        }
    }
}
