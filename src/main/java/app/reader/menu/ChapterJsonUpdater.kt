/*
 * Writes a tree chapter item's id plus one under "cid"; id 0 becomes 1.
 */
package app.reader.menu

import com.torbedor.iReader.JNI.parser.ChapterItem
import org.json.JSONObject

class ChapterJsonUpdater(private val item: ChapterItem) : Function1<JSONObject, Unit> {
    override fun invoke(jsonObject: JSONObject) {
        jsonObject.put("cid", item.id + 1)
    }
}
