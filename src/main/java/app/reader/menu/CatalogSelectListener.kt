/*
 * Handles drag and drop on catalog entries and branches on the tag type that comes with each
 * entry. A drag on a bookmark or note asks the presenter's annotation panel for the matching menu.
 * A drop closes the secondary window and clears the catalog flag. It then sends the layout core to
 * the chosen chapter or position, logs an event, and marks the book loaded. Chapters arrive as
 * ChapterItem from the tree adapter or as CatalogChapterBean from the list adapter. Both paths
 * report cid as the id plus one.
 */
package app.reader.menu

import android.support.v4.util.ArrayMap
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.JNI.parser.ChapterItem
import com.torbedor.iReader.read.Book.BookHighLight
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import app.beldavik.ReadingTracker
import app.reader.chapter.CatalogChapterBean
import app.reader.chapter.ChapterListAdapter
import app.reader.chapter.ChapterTreeAdapter
import app.reader.chapter.BookMarkTag
import app.reader.chapter.NotesAdapter
import app.reader.chapter.ReadCallback
import note.Bookmark
import autobuy.AutoBuySettings
import com.torbedor.iReader.ui.window.WindowUtil

class CatalogSelectListener(
    private val fragment: BookBrowserFragment,
    private val presenter: ReadMenuPresenterImpl
) : ReadCallback {

    /**
     * Only bookmark and note tags open a menu; chapter tags and unknown tags do nothing.
     */
    override fun onItemDrag(item: Any?, tag: Any?, position: Int) {
        if (tag is BookMarkTag) {
            val panel = presenter.getAnnotationPanel()
            panel!!.showMarkMenu(fragment.activity, item)
        } else if (tag is NotesAdapter) {
            val panel = presenter.getAnnotationPanel()
            panel!!.showNoteMenu(fragment.activity, item, position)
        }
    }

    override fun onItemDrop(item: Any?, tag: Any?, position: Int) {
        // Closing and flag reset happen for every tag, including ones that match no branch below.
        fragment.mControl.dissmiss(WindowUtil.ID_WINDOW_SECOND)
        fragment.getBrowserPresenter().setCatalogShowing(false)

        if (tag is ChapterTreeAdapter) {
            // Precondition: tree adapter entries are ChapterItem; any other item throws
            // ClassCastException here.
            item as ChapterItem
            fragment.getLayoutCore().onGotoChap(item.id)

            AutoBuySettings.getInstance().onClickEvent("CLI_bkmu0901", "chapList")

            val map = ArrayMap<String, String>()
            // Logs one above the navigation id, so id 0 is logged as "1". ChapterJsonUpdater
            // applies the same shift to the tracker JSON.
            map["cid"] = (item.id + 1).toString()
            BEvent.event("bkmu0901", map)

            ReadingTracker.reportCatalogClick("None", fragment.getBookInfo()!!.file4Book().mBookID, null, ChapterJsonUpdater(item))
        } else if (tag is ChapterListAdapter) {
            item as CatalogChapterBean
            fragment.getLayoutCore().onGotoChap(item.chapterId)

            AutoBuySettings.getInstance().onClickEvent("CLI_bkmu0901", "chapList")

            val map = ArrayMap<String, String>()
            map["cid"] = (item.chapterId + 1).toString()
            BEvent.event("bkmu0901", map)

            ReadingTracker.reportCatalogClick("None", fragment.getBookInfo()!!.file4Book().mBookID, null, CatalogChapterJsonUpdater(item))
        } else if (tag is BookMarkTag) {
            item as BookMark
            fragment.getLayoutCore().onGotoPosition(item.mPositon)
            BEvent.event("bkmarkList")
        } else if (tag is NotesAdapter) {
            // A highlight jumps to its start position; any other note item is cast to Bookmark and
            // jumps to its end position.
            if (item is BookHighLight) {
                fragment.getLayoutCore().onGotoPosition(item.positionS)
            } else {
                fragment.getLayoutCore().onGotoPosition((item as Bookmark).positionE)
            }
            BEvent.event("notesList")
        }

        // Runs after every branch, even when the tag matched nothing.
        fragment.setBookLoaded(true)
    }
}
