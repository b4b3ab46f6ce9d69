/*
 * Logs exposure and click events for the play trends view on the reading page, keyed by the book
 * id string.
 */
package app.reader.menu

import android.support.v4.util.ArrayMap
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.ui.view.widget.PlayTrendsView

class PlayTrendsEventListener(private val fragment: BookBrowserFragment) : PlayTrendsView.IEventListener {

    override fun onFirstVisible() {
        // Exposure is logged and TTS marked running only when no chapter is pending; otherwise
        // this first visibility is dropped.
        if (!fragment.hasPendingChapter) {
            val map = ArrayMap<String, String>()
            map["page_type"] = "reading"
            map["page_key"] = fragment.getBookIdString()
            map["cli_res_type"] = "expose"
            map["block_type"] = "fn_play"
            BEvent.showEvent(map as MutableMap<String, String>, true, null)
            
            fragment.setTtsRunning(true)
        }
    }

    /**
     * Clicks are logged even with a pending chapter, using fn_play as the resource type and no
     * block type.
     */
    override fun onClick() {
        val map = ArrayMap<String, String>()
        map["page_type"] = "reading"
        map["page_key"] = fragment.getBookIdString()
        map["cli_res_type"] = "fn_play"
        BEvent.clickEvent(map as MutableMap<String, String>, true, null)
    }
}
