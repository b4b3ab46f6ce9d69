/*
 * Handles taps on dictionary lookup buttons for a text selection. Each tap is reported with the
 * button text, chapter number and highlighted paragraph id. The button's integer tag then picks a
 * search URL for the selected text. Finally the presenter hides the highlight and the URL opens in
 * a web page with an enter animation.
 */
package app.reader.browser

import android.view.View
import android.widget.TextView
import app.beldavik.Contents
import app.beldavik.ReadingTracker
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.dict.DictWrapper
import com.torbedor.iReader.tools.Util
import org.json.JSONException
import plugin.install.DictPlugin
import web.WebOpener

class DictClickListener(
    private val fragment: BookBrowserFragment,
    private val selectedText: String,
    private val presenter: ReadHighlightPresenter,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The tag selects the lookup, so untagged views are ignored before anything is reported.
        if (v.tag == null) {
            return
        }

        // The reported text is the button label for a TextView and empty for any other view.
        val text = if (v is TextView) v.text as String else ""
        val path = fragment.bookFilePath
        val contents = ArrayList<Contents>()
        contents.add(Contents(text, null, null, "button"))
        ReadingTracker.reportReadContentClick(
            "文本浮层", path, contents,
        ) { jsonObject ->
            try {
                jsonObject.put("cid", fragment.chapterNumber.toString())
                jsonObject.put("paragraph_id", fragment.layoutCore.highlightParagraphID)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The tag's string form is parsed as an integer. For example, tag 5 with no dictionary
        // plugin dict loaded falls back to the same URL builder and event as tag 3.
        val index = v.tag.toString().toInt()
        var url: String? = null
        when (index) {
            3 -> {
                BEvent.event("baike_inquiry")
                url = DictWrapper.generateBaikeSearchUrl(selectedText)
            }

            4 -> {
                url = DictWrapper.generateIcibaSearchUrl(selectedText)
            }

            5 -> {
                url = if (presenter.dictPlugin != null && presenter.dictPlugin!!.dict != null) {
                    BEvent.event("youdao_inquiry")
                    DictPlugin.youdaoSearchUrl(selectedText)
                } else {
                    BEvent.event("baike_inquiry")
                    DictWrapper.generateBaikeSearchUrl(selectedText)
                }
            }
        }

        // The highlight is hidden before the page opens, for every tagged click.
        presenter.setHighlightVisible(false)
        WebOpener.open(fragment.activity, url, false)
        Util.overridePendingTransition(
            fragment.activity,
            R.anim.options_panel_enter, 0,
        )
    }
}
