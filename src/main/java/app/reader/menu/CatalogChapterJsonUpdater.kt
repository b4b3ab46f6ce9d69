/*
 * Writes the list chapter's id plus one under "cid" into the given JSON; chapterId 4 writes 5.
 */
package app.reader.menu

import app.reader.chapter.CatalogChapterBean
import org.json.JSONObject

class CatalogChapterJsonUpdater(private val chapter: CatalogChapterBean) : Function1<JSONObject, Unit> {
    override fun invoke(jsonObject: JSONObject) {
        jsonObject.put("cid", chapter.chapterId + 1)
    }
}
