/*
 * Applies the result of a cloud reading-progress restore to an open reader fragment. On success it
 * posts a bookmark refresh to the handler. Once layout is ready and book info exists, it stores
 * the first remote progress entry, picks a jump position from a pending highlight, a pending jump
 * or the cover view, and then messages the handler. An empty result or any failure shows the
 * voucher dialog instead.
 */
package app.reader.action

import android.text.TextUtils
import th.ReadProgress
import app.cloud.SyncListener
import reader.BookOpener
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.tools.LOG

/**
 * Callback for the cloud restore result.
 * Refreshes the bookmarks, restores the remote, local or cloud reading position
 * and notifies the fragment's handler.
 */
class CloudRestoreListener(private val fragment: BookBrowserFragment) : SyncListener {

    override fun onSuccess(arrayList: ArrayList<*>?) {
        // Posted to the handler, so the bookmark refresh runs later and does not depend on the
        // layout check below.
        fragment.handler.post {
            if (fragment.browserPresenter.highLighter != null && fragment.bookInfo != null) {
                fragment.browserPresenter.highLighter!!.setBookMarks(fragment.bookInfo?.getBookMarks())
                fragment.layoutCore.onRefreshPage(false)
            }
        }
        // Stays 0 unless a highlight or jump position was applied; only then is the cover-view
        // comparison skipped.
        var charset = 0
        val remoteSize = arrayList?.size ?: 0
        if (fragment.isLayoutReady && fragment.bookInfo != null) {
            if (remoteSize > 0) {
                fragment.readProgress = arrayList!!.get(0) as ReadProgress
                fragment.pendingRefresh = false
                if (BookOpener.needHighlight && !TextUtils.isEmpty(BookOpener.highlightStart) && !TextUtils.isEmpty(BookOpener.highlightEnd)) {
                    fragment.bookInfo!!.setJumpPosition(BookOpener.highlightStart)
                    charset = 1
                }
                // Checked after the highlight start, so when both exist the jump position wins.
                if (BookOpener.needJump && !TextUtils.isEmpty(BookOpener.jumpPosition)) {
                    fragment.bookInfo!!.setJumpPosition(BookOpener.jumpPosition)
                    charset = 1
                }
                // The cover view position is used only when it lies after the stored position
                // (comparePosition < 0), the screen isn't locked and the book isn't at its end.
                if (charset == 0 && !fragment.isScreenLocked && !fragment.isBookEnd &&
                    core.comparePosition(fragment.bookInfo!!.getPosition(), fragment.coverView!!.position) < 0
                ) {
                    fragment.bookTitle = fragment.coverView!!.position
                    fragment.bookInfo!!.setJumpPosition(fragment.coverView!!.position)
                }
                LOG.D("Cloud", "open book position:" + fragment.bookInfo!!.getPosition())
                if (fragment.handler != null) {
                    fragment.handler.sendEmptyMessage(2006)
                }
            } else {
                fragment.browserPresenter.showVoucherDialog()
            }
            // Runs whether or not remote entries arrived and passes the negation of the current
            // end flag.
            fragment.updateBookEnd(!fragment.isBookEnd)
        }
    }

    /**
     * The failure code is ignored; every failure shows the voucher dialog.
     */
    override fun onFailure(code: Int) {
        fragment.browserPresenter.showVoucherDialog()
    }
}
