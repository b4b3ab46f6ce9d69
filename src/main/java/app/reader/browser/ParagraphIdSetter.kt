/*
 * A JSON callback that writes the stored chapter id into the paragraph_id field.
 */
package app.reader.browser

import org.json.JSONObject

public class ParagraphIdSetter(private val chapterId: Int) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.put("paragraph_id", chapterId)
    }
}
