/*
 * Shows the idea-menu guide only if the book has a nonzero id and the current page supports
 * writing ideas. GuideUtil must also report the guide as due for 1001. Any failed check returns
 * silently.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.guide.GuideUtil

class IdeaGuideTask(private val fragment: BookBrowserFragment) : Runnable {

    override fun run() {
        if (fragment.getBookInfo() == null || fragment.getBookInfo()!!.file4Book() == null || fragment.getBookInfo()!!.file4Book().mBookID == 0) {
            return
        }
        
        if (!fragment.getLayoutCore().isCurtPageSupportWriteIdea) {
            return
        }
        
        if (!GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
            return
        }
        
        // Reuses the fragment's GuideUI, creating one only when none exists.
        if (fragment.getGuideUI() == null) {
            fragment.setGuideUI(GuideUI())
        }
        fragment.getGuideUI()!!.postShow(fragment.activity, fragment.rootLayout, "guide_idea_menu_bottom")
    }
}
