/*
 * Handles the page seek control's buttons. The file name is first stored as the book's jump
 * position. For book types other than 10, both buttons move one page. For type 10, the next button
 * moves to the next chapter and the book is marked loaded. A head jump goes to curPage + maxPage;
 * otherwise the sign of maxPage picks next or previous page, and zero does nothing.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick

// 页码跳转按钮点击
class PageSeekClickListener(
    private val fragment: BookBrowserFragment,
    private val fileName: String,
    private val gotoFileHead: Boolean
) : ListenerSeekBtnClick {

    override fun onClick(curPage: Int, maxPage: Int, pressNextBtn: Boolean, pressPreBtn: Boolean) {
        val book = fragment.getBookInfo()
        // Stored before any move, even on the zero-offset path that moves nothing.
        book!!.setJumpPosition(fileName)
        
        val book1 = fragment.getBookInfo()
        if (book1!!.file4Book().mType != 10) {
            // The previous flag is checked first, so it wins when both flags are set.
            if (pressPreBtn) {
                // 上一页
                fragment.getLayoutCore().onPrevPage(0, 0)
            } else if (pressNextBtn) {
                // 下一页
                fragment.getLayoutCore().onNextPage(0, 0)
            } else if (gotoFileHead) {
                // 跳转到指定页
                fragment.getLayoutCore().onGotoPage(curPage + maxPage)
            } else {
                // 页码偏移
                if (maxPage > 0) {
                    // 下一页
                    fragment.getLayoutCore().onNextPage(0, 0)
                } else if (maxPage < 0) {
                    // 上一页
                    fragment.getLayoutCore().onPrevPage(0, 0)
                }
            }
        } else {
            // Both button paths return early, so setBookLoaded below runs only for the head jump
            // or offset path.
            if (pressNextBtn) {
                // 下一章
                fragment.getLayoutCore().onNextChap()
                return
            }
            if (pressPreBtn) {
                // 上一页
                fragment.getLayoutCore().onPrevPage(0, 0)
                return
            }
            // Example: curPage 3 with maxPage 2 goes to page 5.
            if (gotoFileHead) {
                // 跳转到指定页
                fragment.getLayoutCore().onGotoPage(curPage + maxPage)
            } else {
                // 页码偏移
                if (maxPage > 0) {
                    // 下一页
                    fragment.getLayoutCore().onNextPage(0, 0)
                } else if (maxPage < 0) {
                    // 上一页
                    fragment.getLayoutCore().onPrevPage(0, 0)
                }
            }
            fragment.setBookLoaded(true)
        }
    }
}
