/*
 * Dispatches clicks on the highlight popup menu by index, after reporting the click with the menu
 * text, chapter and paragraph id. Indices 1 to 4 and 11 pass an int to the view's setPageIndex.
 * Index 5 deletes the highlight, 6 opens the idea dialog and 7 copies unless the book forbids it.
 * Indices 8 and 9 show or remove the current highlight through the browser presenter. Index 10
 * drives dictionary lookup from WindowReadHighlight's install status, and 12 saves a shortened
 * summary. Several branches also log a BEvent with bid and cid parameters.
 */
package app.reader.browser

import android.support.v4.util.ArrayMap
import android.text.TextUtils
import app.beldavik.Contents
import app.beldavik.ReadingTracker
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.diagnosis.Diagnosis
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.window.WindowReadHighlight
import dialog.DialogUtil
import java.util.Locale
import org.json.JSONException

class HighlightMenuClickListener(
    private val fragment: BookBrowserFragment,
    private val presenter: ReadHighlightPresenter,
    private val highlightColor: Int,
    private val highlightWindow: WindowReadHighlight,
) : WindowReadHighlight.OnNewHighlightClickListener {
    /**
     * id is the menu index. Every click is reported first, including the ones that return early
     * below.
     */
    override fun onClick(id: Int, menuText: String) {
        val path = fragment.bookFilePath
        val contents = ArrayList<Contents>()
        contents.add(Contents(menuText, null, null, "button"))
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

        // map holds event parameters for branches 5, 6 and 11; summary is used only by branch 12.
        var map: ArrayMap<String, String>? = null
        var summary: String? = null
        when (id) {
            0 -> presenter.sendHighlightColorEvent()

            // Branches 1 to 4 pass fixed negative ints with true, while branch 11 passes the
            // constructor's highlightColor with false.
            1 -> presenter.view.setPageIndex(-0x8E00, true)

            2 -> presenter.view.setPageIndex(-0xA944CA, true)

            3 -> presenter.view.setPageIndex(-0xBD560F, true) // 蓝色划线

            4 -> presenter.view.setPageIndex(-0x5BA021, true)
            5 -> {
                BEvent.event("ps_delete")
                presenter.view.deleteHighlight()
                map = ArrayMap()
                map.put("bid", fragment.bookIdString)
                map.put("cid", fragment.chapterNumber.toString())
                BEvent.event("read_cachuhuaxian", map)
                Diagnosis.codeLog("擦除", 4)
            }

            6 -> {
                presenter.showIdeaDialog()
                map = ArrayMap()
                map.put("way", "0")
                BEvent.event("ps_note", map)
            }

            7 -> {
                BEvent.event("ps_copy")
                // Copying is refused only when book info exists and disallows it. A toast is
                // shown, highlighting is re-enabled and the method returns before copySummary.
                if (fragment.bookInfo != null && !fragment.bookInfo!!.isCopyAllowed) {
                    APP.showToast(R.string.book_forbiden_copy)
                    presenter.setHighlightEnabled(true, true)
                    return
                }

                presenter.copySummary()
            }

            8 -> {
                BEvent.event("ps_error_correct")
                fragment.browserPresenter.showHighLight(presenter.currentHighlight)
            }

            9 -> fragment.browserPresenter.removeHighLight(presenter.currentHighlight)

            10 -> {
                // Statuses 2 and 3 refresh the page, 1 enters full screen, and any other value
                // runs the lookup below.
                when (WindowReadHighlight.mInstallDictStatus) {
                    3, 2 -> {
                        fragment.browserPresenter.refreshPage()
                    };

                    1 -> {
                        fragment.browserPresenter.enterFullScreen()
                    };

                    else -> {
                        // If the stored sdk_manager_dictionary_status flag is false (it defaults
                        // to true when absent), a dialog is shown. The return then also skips the
                        // version bookkeeping after this when.
                        if (!PluginRely.getSPBoolean("sdk_manager_dictionary_status", true)) {
                            DialogUtil.showDialog(fragment.activity, "需要开启词典功能", "", "", null)
                            return
                        }

                        // The lookup runs only when the window has translate keys and an old or
                        // new dictionary is installed. Otherwise nothing is shown, but the version
                        // is still recorded.
                        var word: String? = highlightWindow.translateKeys
                        if (word != null) {
                            presenter.fragment.layoutCore.isStringParticiple(word)

                            if (presenter.isOldDictInstalled() || presenter.isNewDictInstalled()) {
                                // If lowercasing throws, the error is logged and the word is kept
                                // unchanged.
                                word = try {
                                    word.lowercase(Locale.getDefault())
                                } catch (e: Throwable) {
                                    LOG.e(e)
                                    word
                                }

                                // Lower-version mode is on when the dictionarySwitch preference is
                                // false, or when the plugin version parses below 4.0. For example,
                                // a version of 3.5 gives true and 4.0 gives false.
                                var isLowerVersion =
                                    !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true)
                                if (!isLowerVersion
                                    && presenter.dictPlugin != null
                                    && presenter.dictPlugin!!.getPluginInfo() != null
                                    && presenter.dictPlugin!!.getPluginInfo().version.toDouble() < 4.0
                                ) {
                                    isLowerVersion = true
                                }

                                highlightWindow.setShowDictLayout(true)

                                // The plugin's dict is passed when a plugin is present, null
                                // otherwise.
                                highlightWindow.setShowDictText(
                                    word,
                                    if (presenter.dictPlugin != null) presenter.dictPlugin!!.dict else null,
                                    true,
                                    isLowerVersion,
                                )
                            }
                        }
                    }
                }

                // Reached after all three status branches. It stores the newest plugin_dict2
                // version as a float and logs the dict event.
                val version = PluginUtil.getPluginNewestVersion("plugin_dict2")
                SPHelperTemp.getInstance()
                    .setFloat("plugin_dict2_version", version.toFloat())
                BEvent.event("dict")
            }

            11 -> {
                presenter.view.setPageIndex(highlightColor, false)
                map = ArrayMap()
                map.put("bid", fragment.bookIdString)
                map.put("cid", fragment.chapterNumber.toString())
                BEvent.event("read_huaxian", map)
                Diagnosis.codeLog("划线", 4)
            }

            12 -> {
                // The summary comes from the current highlight if there is one, else from
                // layoutCore's highlight content. A null summary ends the click and an empty one
                // skips saving.
                if (presenter.currentHighlight != null) {
                    summary = presenter.currentHighlight!!.summary
                } else if (fragment.layoutCore != null) {
                    summary = fragment.layoutCore.getHighlightContent(-1, 0)
                }

                if (summary == null) {
                    return
                }

                if (!TextUtils.isEmpty(summary)) {
                    // Summaries longer than 100 characters keep only their first 100, so 150
                    // characters become 100.
                    if (summary.length > 100) {
                        summary = summary.substring(0, 100)
                    }

                    val bookPath = fragment.bookFilePath
                    // The book id is turned into a string by concatenation before saving.
                    presenter.saveHighlight(
                        false,
                        bookPath,
                        "" + fragment.bookInfo!!.bookId,
                        summary,
                    )
                    // The click event describes a reading-page window. page_name is the category
                    // name, or empty when the book has no category.
                    val data = EventMapData()
                    data.page_type = "reading"
                    data.page_key = fragment.bookFilePath
                    data.page_name = if (fragment.bookInfo!!.category != null) fragment.bookInfo!!.category.mName else ""
                    data.cli_res_type = "search"
                    data.cli_res_name = summary
                    data.block_type = "window"
                    data.block_name = "划线主题弹窗"
                    data.station_uid = "S156522805597359"
                    Util.clickEvent(data)
                }
            }
        }
    }
}
