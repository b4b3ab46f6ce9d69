/*
 * Forwards search start, changes and completion to the search window. Nothing happens when that
 * window is absent or of another type.
 */
package app.reader.menu

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.read.Search.Searcher
import com.torbedor.iReader.ui.window.WindowReadSearch
import com.torbedor.iReader.ui.window.WindowUtil

class ReaderSearchListener(private val fragment: BookBrowserFragment) : Searcher.OnSearchListener {

    /**
     * Returns the window only when the control holds a WindowReadSearch under the search id;
     * otherwise null.
     */
    fun getSearchWindow(): WindowReadSearch? {
        val window = fragment.mControl.getWindow(WindowUtil.ID_WINDOW_SERACH)
        return if (window is WindowReadSearch) window else null
    }

    override fun onSearchStart() {
        getSearchWindow()?.onSearchStart()
    }

    override fun onSearchComplete(isAll: Boolean, isClear: Boolean) {
        val window = getSearchWindow() ?: return
        // A full completion ends the search with the clear flag; a partial one calls onSearchOK
        // instead.
        if (isAll) {
            window.onSearchEnd(isClear)
        } else {
            window.onSearchOK()
        }
    }

    override fun onSearchChange() {
        getSearchWindow()?.onSearchChange()
    }
}
