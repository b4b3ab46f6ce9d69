/*
 * On click, the listener resolves a group id for the idea list. When one is found, it opens an
 * online page for that list, keyed by book id, extraId and the group id. Whether or not a page
 * opened, it then dismisses the popup, disables reader touch and sends a click event.
 */
package idea.ui

import android.content.Intent
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.online.ui.ActivityOnline
import com.torbedor.iReader.tools.Util
import oi.Annotation
import java.math.BigDecimal

/**
 * 点击“全部想法”：打开想法列表页，并上报点击事件
 */
class NoteListClickListener(
    private val hasHighlight: Boolean,
    private val type: Int,
    private val keyId: Int,
    private val ideas: java.util.ArrayList<Annotation>?,
    private val fragment: BookBrowserFragment,
    private val extraId: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // A quick repeated click returns before anything else, including the event.
        if (Util.inQuickClick()) return

        // An empty result opens no page, but the dismissal, touch change and event below still
        // run.
        val annotationId = if (hasHighlight) {
            when (type) {
                -3 -> BigDecimal(keyId).toString()
                // Type 1 takes the group id of the highlight row with this keyId. If there is no
                // row, it falls back to the first idea's groupId, and a null or empty list gives
                // "".
                1 -> {
                    val bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId.toLong())
                    if (bookHighLight != null) {
                        BigDecimal(bookHighLight.groupId).toString()
                    } else {
                        val noteList = ideas
                        if (noteList == null || noteList.size <= 0) {
                            ""
                        } else {
                            BigDecimal(noteList[0].groupId).toString()
                        }
                    }
                }
                else -> ""
            }
        } else {
            ""
        }

        if (!TextUtils.isEmpty(annotationId)) {
            val intent = Intent(fragment.activity, ActivityOnline::class.java)
            // The format is filled with the book id, extraId and annotationId, in that order. A
            // missing book id is formatted as "null".
            val urlStr = String.format(
                URL.URL_IDEA_NOTE_LIST,
                fragment.bookInfo?.bookItem?.mBookID,
                extraId,
                annotationId
            )
            intent.putExtra("url", URL.appendURLParam(urlStr))
            // The result returns with request code 4099.
            fragment.startActivityForResult(intent, 4099)
            Util.overridePendingTransition(fragment.activity, R.anim.push_left_in, R.anim.push_left_out)
        }

        fragment.mControl.dissmiss(900000002)
        // Runs even when no page was opened.
        fragment.browserPresenter.setTouchEnabled(false)

        val otherMap = ArrayMap<String, String>()
        otherMap["page_type"] = "reading"
        otherMap["page_name"] = "书籍阅读页"
        // A missing book id becomes the string "null" through the nullable toString.
        otherMap["page_key"] = fragment.bookInfo?.bookItem?.mBookID.toString()
        otherMap["cli_res_type"] = "total_note"
        otherMap["cli_res_name"] = "全部想法"
        otherMap["block_name"] = "想法弹窗"
        otherMap["block_type"] = "window"
        BEvent.clickEvent(otherMap, true, null)
    }

}
