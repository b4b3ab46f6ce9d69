package app.reader.menu

import app.reader.style.CustomStyleSummary
import styleaction.ItemActionListener

class ChapterActionListener(private val presenter: ReadMenuPresenterImpl) : ItemActionListener {

    /**
     * Action 1 (WindowReadMenu.CHANGE_THEME) applies the theme, action 2 (CHANGE_STYLE) the spacing
     * style; a null style or any other action does nothing.
     */
    override fun onAction(style: CustomStyleSummary?, action: Int) {
        if (style != null) {
            when (action) {
                1 -> presenter.onChapterChanged(style)
                2 -> presenter.onBookChanged(style)
            }
        }
    }
}
