package app.reader.action

import org.json.JSONObject

/**
 * Sets the "add to bookshelf" window name on the dialog's confirm tracking event.
 */
val ShelfConfirmNameSetter: (JSONObject) -> Unit = {
    it.put("window_name", "加入书架")
}
