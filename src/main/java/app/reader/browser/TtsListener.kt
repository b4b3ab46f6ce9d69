/*
 * Bridges TTS playback callbacks to the reading view. Start and stop switch layoutCore's TTS mode
 * and the screen timeout, while status changes stop auto scroll or end the selection. Mark
 * requests are posted to the main thread, where applyTtsMark draws them only while the app is in
 * the foreground. classifyPosition sorts a TTS span against the current page into codes 1 to 3.
 * Whenever the span's start or end lies on the current page, zoom is re-enabled on the view.
 */
package app.reader.browser

import app.tts.playback.AnnotationStore
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Plug.Tts.TTSStatus
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication

class TtsListener(
    private val fragment: BookBrowserFragment,
    private val presenter: ReadHighlightPresenter,
) : AnnotationStore {
    companion object {
        @JvmStatic
        fun applyTtsMark(
            thisRun: BookBrowserFragment,
            posS: String,
            posE: String,
            flag: Boolean,
            thisPresenter: ReadHighlightPresenter,
        ) {
            // In the background the mark is skipped entirely, so zoom is not touched either.
            if (APP.sIsFontground) {
                thisRun.layoutCore.addTTSMark(posS, posE, flag)

                val posSInPage = thisRun.layoutCore.isPositionInCurPage(posS)
                val posEInPage = thisRun.layoutCore.isPositionInCurPage(posE)
                if (posSInPage || posEInPage) {
                    thisPresenter.view.setZoomEnabled(true)
                }
            }
        }
    }

    /**
     * Stopping restores the screen timeout that onStart cancelled.
     */
    override fun onStop() {
        fragment.layoutCore.stopTTS()
        presenter.restartScreenTimeout()
        presenter.view.setZoomEnabled(true)
    }

    override fun onStart() {
        fragment.layoutCore.startTTS()
        presenter.cancelScreenTimeout()
    }

    override fun onStatusChanged(status: TTSStatus) {
        when (status) {
            TTSStatus.Play -> fragment.stopAutoScroll()
            TTSStatus.Stop -> presenter.view.onSelectionEnd()
            else -> {}
        }
    }

    override fun classifyPosition(posS: String, posE: String, posCurt: String): Int {
        val posSInPage = fragment.layoutCore.isPositionInCurPage(posS)
        val posEInPage = fragment.layoutCore.isPositionInCurPage(posE)
        val posCurtInPage = fragment.layoutCore.isPositionInCurPage(posCurt)

        if (posSInPage || posEInPage) {
            presenter.view.setZoomEnabled(true)
        }

        // Returns 1 when start and end are both on the page or both off it. When exactly one is on
        // the page, it returns 3 if the start is on and the current position off, or the end and
        // current position are both on; otherwise it returns 2. For example, start on, end off and
        // current off gives 3 and adds an unflagged mark in the foreground.
        return if ((posSInPage && !posEInPage) || (!posSInPage && posEInPage)) {
            if ((posSInPage && !posEInPage && !posCurtInPage) || (!posSInPage && posEInPage && posCurtInPage)) {
                if (APP.sIsFontground) {
                    fragment.layoutCore.addTTSMark(posS, posE, false)
                }
                3
            } else {
                2
            }
        } else {
            1
        }
    }

    override fun addTtsMark(posS: String, posE: String, flag: Boolean) {
        // Fragment and presenter are captured so the static helper runs later on the main thread.
        IreaderApplication.getInstance().runOnMainThread {
            applyTtsMark(
                fragment,
                posS,
                posE,
                flag,
                presenter,
            )
        }
    }
}
