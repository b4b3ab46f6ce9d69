/*
 * Handles the add-to-bookshelf dialog shown when leaving the reader. Confirming marks the current
 * book in BookshelfSyncManager's recommend list as on the shelf, saves that list as JSON under
 * "shelfRecommend", records click and pop-window tracking, and then exits. Cancelling dismisses
 * the menu through the exit presenter, logs cancel tracking and exits; any other event just exits.
 */
package app.reader.action

import android.support.v4.util.ArrayMap
import app.beldavik.Contents
import app.beldavik.ReadingTracker
import app.bookshelf.sync.BookshelfSyncManager
import app.reader.chapend.BookReadLogger
import com.google.gson.Gson
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener

/**
 * Listener for the "add to bookshelf" dialog shown when exiting the reader.
 */
class ShelfDialogClickListener(
    private val fragment: BookBrowserFragment,
    private val exitPresenter: ReaderExitPresenter
) : IDefaultFooterListener {

    override fun onEvent(type: Int, value: Any?) {
        // A cancel is ignored unless the book is special and not at its end; in that case it falls
        // into the cancel branch below.
        if (type == APP.EVENT_CANCEL && (!fragment.isSpecialBook || fragment.isBookEnd)) {
            return
        }
        when (type) {
            APP.EVENT_BUTTON_RIGHT -> {
                val list = BookshelfSyncManager.getInstance().recommendBeans
                // Every bean whose bookId equals the current book ID as a string is updated, so
                // duplicates are all marked. If no bean matches, the list is left unchanged.
                for (bookBean in list) {
                    if (bookBean.bookId == fragment.bookInfo!!.bookItem.mBookID.toString()) {
                        bookBean.isOnBookShelf = true
                        bookBean.isShow = true
                    }
                }
                // The whole recommend list is read again and serialised after the update, so the
                // saved JSON carries the new flags.
                val videoRecommend = Gson().toJson(BookshelfSyncManager.getInstance().recommendBeans)
                SPHelper.getInstance().setString("shelfRecommend", videoRecommend)
                val map = ArrayMap<String, String>()
                map["page_type"] = "reading"
                map["page_key"] = fragment.bookInfo!!.bookItem.mBookID.toString()
                map["cli_res_type"] = "confirm"
                map["block_type"] = "window"
                map["block_name"] = "加入书架弹窗"
                BEvent.clickEvent(map, true, null)
                BookReadLogger.logDialogConfirm(fragment.bookIdString, fragment.bookName2)
                // ShelfConfirmNameSetter adds the window name to this report's JSON.
                ReadingTracker.reportPopWindowClick(
                    "弹窗",
                    fragment.bookFilePath,
                    arrayListOf(
                        Contents(
                            "确认",
                            null,
                            fragment.bookFilePath,
                            "button"
                        )
                    ),
                    ShelfConfirmNameSetter
                )
                fragment.exitReader()
            }

            // Event 13 is handled the same way as cancel and the left button.
            APP.EVENT_CANCEL,
            APP.EVENT_BUTTON_LEFT,
            13 -> {
                exitPresenter.dismissMenu()
                BookReadLogger.logDialogCancel(fragment.bookIdString, fragment.bookName2)
                ReadingTracker.reportPopWindowClick(
                    "弹窗",
                    fragment.bookFilePath,
                    arrayListOf(
                        Contents(
                            "取消",
                            null,
                            fragment.bookFilePath,
                            "button"
                        )
                    ),
                    ShelfCancelNameSetter
                )
                fragment.exitReader()
            }

            else -> {
                // Any other event type exits without tracking.
                fragment.exitReader()
            }
        }
    }
}
