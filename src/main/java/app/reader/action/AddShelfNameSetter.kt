package app.reader.action

import org.json.JSONObject

/**
 * Sets the "add to bookshelf" window name on a tracking event.
 */
val AddShelfNameSetter: (JSONObject) -> Unit = {
    it.put("window_name", "加入书架")
}
