/*
 * Writes the current chapter index plus one into paragraph_id as a double, so index 0 is stored as
 * 1.0.
 */
package app.reader.browser

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import org.json.JSONObject

public class ParagraphIdWriter(private val host: BookBrowserFragment) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.put("paragraph_id", host.layoutCore.getChapIndexCur() + 1.0)
    }
}
