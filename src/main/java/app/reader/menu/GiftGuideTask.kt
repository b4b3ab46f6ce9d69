/*
 * Shows the send-gift guide only when every check passes, and returns at the first failure. No
 * other guide may be showing, and the book needs a nonzero id. The stored flag must not be true,
 * and the book must be a finished TextBook. A menu bar, if present, must report its gift as shown.
 * The fragment's GuideUI is created on first need and reused.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.guide.GuideUI
import book.TextBook

class GiftGuideTask(
    private val fragment: BookBrowserFragment,
    private val presenter: ReadMenuPresenterImpl
) : Runnable {

    override fun run() {
        if (fragment.isGuideShowing) {
            return
        }
        if (fragment.getBookInfo() == null || fragment.getBookInfo()!!.file4Book() == null || fragment.getBookInfo()!!.file4Book().mBookID == 0) {
            return
        }
        
        // The preference defaults to false, so a missing entry lets the guide continue.
        if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false)) {
            return
        }
        
        var isFinish = false
        // Only a TextBook with a book record can count as finished; other book types never show this
        // guide.
        if (fragment.getBookInfo() is TextBook && (fragment.getBookInfo() as TextBook).getBookItem() != null) {
            isFinish = (fragment.getBookInfo() as TextBook).isCompleted()
        }
        if (!isFinish) {
            return
        }
        
        // A null menu bar does not block the guide; only a bar whose gift is not yet shown does.
        if (presenter.getReadMenuBar() != null && !presenter.getReadMenuBar()!!.isGiftShown()) {
            return
        }
        
        if (fragment.getGuideUI() == null) {
            fragment.setGuideUI(GuideUI())
        }
        fragment.getGuideUI()!!.postShow(
            fragment.activity,
            fragment.rootLayout,
            "guide_send_gift"
        )
    }
}
