/*
 * Handles the three bottom buttons of the back-confirm window shown while reading. Each handler
 * may first dismiss the tool menu. When the presenter and its pendant exist, it reports a back
 * click through ReadTrackHelper. Every handler ends with fragment.exitReader(). The exit button
 * also closes the window, while the go-look and pic buttons clear BookShelfFragment.sShowGuide and
 * open the pendant's URL through PluginRouter before exiting.
 */
package app.reader.action

import app.reader.chapend.ReadTrackHelper
import router.PluginRouter
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment
import com.torbedor.iReader.ui.window.WindowBackConfirm

/**
 * Click listener for the back-confirm window buttons (exit / go-look / pic).
 */
class BackConfirmListener(
    private val shouldDismissMenu: Boolean,
    private val toolController: BookToolController,
    private val fragment: BookBrowserFragment,
    private val confirm: WindowBackConfirm
) : WindowBackConfirm.OnBottomBtnClickListener {

    /**
     * Exit path: the click is tracked with true and an empty action label. This is the only
     * handler that closes the window itself.
     */
    override fun onExitClick() {
        if (shouldDismissMenu) {
            toolController.dismissMenu()
        }
        if (fragment.presenter != null) {
            val pendant = fragment.presenter.getPendant()
            if (pendant != null) {
                ReadTrackHelper.trackBackClick(
                    true,
                    fragment.bookIdString,
                    fragment.bookName2,
                    pendant.chapterNum.toString(),
                    pendant.extra,
                    ""
                )
            }
        }
        confirm.close()
        fragment.exitReader()
    }

    /**
     * Go-look path: the click is tracked with false and "confirm", then the pendant URL is opened.
     * exitReader() still runs when there is no presenter or pendant.
     */
    override fun onGoLookClick() {
        if (shouldDismissMenu) {
            toolController.dismissMenu()
        }
        if (fragment.presenter != null) {
            val pendant = fragment.presenter.getPendant()
            if (pendant != null) {
                ReadTrackHelper.trackBackClick(
                    false,
                    fragment.bookIdString,
                    fragment.bookName2,
                    pendant.chapterNum.toString(),
                    pendant.extra,
                    "confirm"
                )
            }
        }
        BookShelfFragment.sShowGuide = false
        // The pendant is fetched again rather than reused from the tracking block, so each block
        // uses whatever getPendant() returns at that call.
        if (fragment.presenter != null) {
            val url = fragment.presenter.getPendant()
            if (url != null) {
                PluginRouter.openUrl(true, fragment.activity, url.url, null, -1, true)
            }
        }
        fragment.exitReader()
    }

    /**
     * Pic path: the steps match go-look and differ only in the "pic" label passed to the tracker.
     */
    override fun onPicClick() {
        if (shouldDismissMenu) {
            toolController.dismissMenu()
        }
        if (fragment.presenter != null) {
            val pendant = fragment.presenter.getPendant()
            if (pendant != null) {
                ReadTrackHelper.trackBackClick(
                    false,
                    fragment.bookIdString,
                    fragment.bookName2,
                    pendant.chapterNum.toString(),
                    pendant.extra,
                    "pic"
                )
            }
        }
        BookShelfFragment.sShowGuide = false
        if (fragment.presenter != null) {
            val pendant = fragment.presenter.getPendant()
            if (pendant != null) {
                PluginRouter.openUrl(true, fragment.activity, pendant.url, null, -1, true)
            }
        }
        fragment.exitReader()
    }
}
