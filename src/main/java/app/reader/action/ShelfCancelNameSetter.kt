package app.reader.action

import org.json.JSONObject

/**
 * Sets the "add to bookshelf" window name on the dialog's cancel tracking event.
 */
val ShelfCancelNameSetter: (JSONObject) -> Unit = {
    it.put("window_name", "加入书架")
}
