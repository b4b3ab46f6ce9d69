/*
 * Handles the quick-search bar. A null view only closes the bar, and search_quick closes it and
 * opens the full search window. Next and previous move pages through the presenter's searcher and
 * are skipped when it is null.
 */
package app.reader.menu

import android.view.View
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.ui.window.WindowReadQuick

class QuickSearchClickListener(private val quick: WindowReadQuick, private val presenter: ReadMenuPresenterImpl) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (v == null) {
            quick.close()
            return
        }
        when (v.id) {
            R.id.search_quick -> {
                quick.close()
                presenter.showSearchWindow()
            }
            R.id.search_next -> {
                presenter.getSearcher()?.gotoNextPage()
            }
            R.id.search_prev -> {
                presenter.getSearcher()?.gotoPrevPage()
            }
        }
    }
}
