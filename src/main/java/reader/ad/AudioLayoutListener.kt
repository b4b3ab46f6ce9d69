package reader.ad

import app.promo.VoicePlayInfo
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout
import android.view.View

/** The audio entrance's buttons: play opens the player on the audio book, close hides the entrance for this book. */
class AudioLayoutListener(
    private val audioBean: VoicePlayInfo,
    private val controller: BookAdController,
    private val fragment: BookBrowserFragment
) : BookBrowserAudioLayout.OnAudioListener {

    override fun onPlay() {
        if (fragment.activity != null && controller.getAudioBean() === audioBean) {
            controller.isPageAdVisible()
        }
    }

    override fun onClose() {
        controller.setAudioBean(null)
        controller.audioLayout2?.visibility = View.GONE
    }
}
