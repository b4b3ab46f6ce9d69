/*
 * Connects a book browser fragment to its highlight, note, dictionary, knowledge-page and
 * read-aloud features, mostly by delegating to the fragment, its layout core, its browser
 * presenter and the `BookFileUtils` player helpers. Selected text reaches the menu through
 * `getHighlightText`, which takes it from the stored highlight or from the layout core's current
 * selection; `showIdeaDialog` adds or reloads a highlight and opens a note dialog whose callback
 * saves the note. Most actions end in `setHighlightEnabled`, which can clear the stored highlight,
 * closes the highlight window, erases the drawing and leaves highlight mode. `hideHighlightMenu`
 * must create the dictionary plugins before either install check can return true. `attachListener`
 * must run before any method that touches `view`, and the `ttsEnabled` and `pageTurned` flags
 * carry read-aloud state between the foreground callback, `setHighlightVisible` and
 * `dismissHighlight`.
 */
package app.reader.browser

import analytics.StatsReporter
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v4.util.ArrayMap
import android.text.ClipboardManager
import android.text.TextUtils
import book.Book
import app.core.ActionCallback
import app.core.ActivityTracker
import app.idea.IdeaDialog
import app.reader.ReaderCallback
import app.reader.ReaderHost
import app.reader.chapend.ReadUtils
import app.tts.playback.AnnotationStore
import app.tts.playback.BookFileUtils
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.read.Book.BookHighLight
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Plug.Tts.LoadDirction
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.dict.DictWrapper
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge
import com.torbedor.iReader.plugin.PluginFactory
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.activity.ClubPlayerActivity
import com.torbedor.iReader.ui.window.WindowReadHighlight
import com.torbedor.iReader.ui.window.WindowUtil
import plugin.install.DictPlugin
import plugin.install.DictPluginV1
import java.util.Locale

/**
 * Serves as both the highlight presenter and the reader host; the host getters forward to the
 * fragment, apart from the three that return this presenter's own highlight state.
 */
class ReadHighlightPresenter(val fragment: BookBrowserFragment) :
    BookBrowserHighlightPresenter, ReaderHost {

    /**
     * Assigned only in `attachListener`; reading it earlier throws Kotlin's uninitialized-property
     * exception.
     */
    lateinit var view: BookBrowserReadView
    /**
     * Created on first demand in `getHighlightRange` and reused afterwards.
     */
    var ttsController: AnnotationStore? = null
    /**
     * Kept so that `onDestroy` removes the same listener that `registerActivityCallback` added.
     */
    var callback: ActionCallback? = null
    /**
     * Set by every foreground event and consumed once by `dismissHighlight`, which then resets it
     * to false.
     */
    var pageTurned: Boolean = false
    /**
     * Replaced on every `hideHighlightMenu` call; `dictPluginOld` is created only when this new
     * plugin is not usable.
     */
    var dictPlugin: DictPlugin? = null
    var dictPluginOld: DictPluginV1? = null
    private var highlight: BookHighLight? = null
    /**
     * Can point to a highlight that was just added but not yet loaded into `highlight`.
     */
    private var highlightId: Long = 0L
    private var ideaDialog: IdeaDialog? = null
    /**
     * Holds the last value `setHighlightVisible` applied; `onForeground` jumps back to the saved
     * read-aloud position only while it is true.
     */
    var ttsEnabled: Boolean = true

    override fun getLayoutCore(): LayoutCore = fragment.getLayoutCore()
    override fun getPresenter(): BookBrowserPresenter = fragment.getPresenter()
    override fun isReadyToRead(): Boolean = fragment.isReadyToRead()
    override fun getBookPath(): String? = fragment.getBookPath()
    override fun getBookInfo(): Book? = fragment.getBookInfo()
    override fun getHighlightStyle(): IdeaDialog? = ideaDialog
    override fun getCurrentHighlight(): BookHighLight? = highlight
    override fun getHighlightId(): Long = highlightId

    /**
     * The first call creates a `TtsListener` bound to this presenter, and every later call returns
     * that same instance.
     */
    override fun getHighlightRange(): AnnotationStore {
        val current = ttsController
        if (current != null) {
            return current
        }
        ttsController = TtsListener(fragment, this)
        return ttsController!!
    }

    fun showIdeaDialog() {
        val id: Long
        // With no current highlight, a new one is added in the stored highlight colour (the
        // literal applies only when the preference is unset) and its returned id is kept;
        // otherwise the current highlight's id is used.
        if (getCurrentHighlight() == null) {
            val color = SPHelper.getInstance().getInt("HighlightColor", -36352)
            setCurrentHighlightId(fragment.bookInfo!!.addHighlight(null, color))
            id = getHighlightId()
        } else {
            id = getCurrentHighlight()!!.id
        }
        // Reloads the record from the database, so the dialog always shows stored values rather
        // than stale in-memory ones.
        setCurrentHighlight(DBAdapter.getInstance().queryHighLightByKeyID(id))
        // Passing false for the second argument leaves the reloaded highlight in place, while the
        // window is still closed and a refresh is scheduled.
        setHighlightEnabled(true, false)
        // This branch is taken when no record was found and the id is not positive, for example
        // when `addHighlight` returns a negative id, which `sendHighlightColorEvent` also treats
        // as an existing note.
        if (getCurrentHighlight() == null && getHighlightId() <= 0L) {
            APP.showToast(R.string.add_bookNote_isExist)
            return
        }
        val remark = getCurrentHighlight()!!.remark
        var summary = getCurrentHighlight()!!.summary
        // The conversion runs only when the `mLanguage` read setting is on and the summary has
        // text.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(
                summary
            )
        ) {
            summary = core.convertStrFanJian(summary, 1)
        }
        val isRemarkEmpty = TextUtils.isEmpty(remark)
        // An existing note keeps its own privacy flag; a highlight without a remark starts from
        // the configured default for new ideas.
        val isPrivate =
            if (!isRemarkEmpty && getCurrentHighlight() != null) getCurrentHighlight()!!.isPrivate else ConfigMgr.getInstance()
                .getReadConfig().mEnableSendIdeaOnlyForself
        // Sharing is offered only for a book item with a positive book ID, such as a store book
        // rather than one with ID 0.
        val canShare = fragment.bookInfo != null && fragment.bookInfo!!.bookItem != null &&
                fragment.bookInfo!!.bookItem.mBookID > 0
        val args = IdeaDialog.createBaseArgs(
            summary,
            remark,
            isPrivate,
            canShare
        )
        fragment.browserPresenter.fillBundle(args)
        // The callback passes both the new values and the values the dialog opened with (old
        // remark, old privacy flag, whether the remark was empty), so the presenter can tell an
        // edit from a new note.
        setCurrentIdeaDialog(IdeaDialog(fragment.activity, { content, textStyle, isPrivateResult ->
            val presenter = fragment.browserPresenter
            presenter.saveNote(
                content,
                isPrivateResult,
                remark,
                isPrivate,
                isRemarkEmpty
            )
            fragment.browserPresenter.updateIdeaContent(content)
            val values = ArrayMap<String, String>()
            values["bid"] = fragment.bookIdString
            values["cid"] = fragment.chapterNumber.toString()
            // The event type depends only on whether the saved content is empty, and the scope
            // depends on the chosen privacy.
            values["type"] = if (TextUtils.isEmpty(content)) "shuzhai" else "xiangfa"
            values["scope"] = if (isPrivateResult) "private" else "all"
            BEvent.event("cpl_xiangfa", values)
        }, args))
        // Touch is turned off before the dialog appears; the dialog is read back through
        // `getHighlightStyle`, so whatever was just stored is shown.
        fragment.browserPresenter.setTouchEnabled(false)
        val dialog = getHighlightStyle()
        if (dialog != null) {
            dialog.show()
        }
    }

    /**
     * Drops the pending reminder message that `restartScreenTimeout` posts with the same code.
     */
    fun cancelScreenTimeout() {
        fragment.handler.removeMessages(451)
    }

    fun copySummary() {
        val highLight = getCurrentHighlight()
        // Without a stored highlight, the text comes from the layout core's current selection.
        var summary =
            if (highLight != null) highLight.summary else fragment.getLayoutCore().getHighlightContent(-1, 0)
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            summary = core.convertStrFanJian(summary, 1)
        }
        // A clipboard failure is only logged; in every case the method then leaves highlight mode
        // and clears the stored highlight.
        try {
            val clipboardManager =
                fragment.activity!!.applicationContext
                    .getSystemService("clipboard") as ClipboardManager
            clipboardManager.text = summary
            APP.showToast(fragment.resources.getString(R.string.content_copy))
        } catch (throwable: Throwable) {
            LOG.e(throwable)
        }
        setHighlightEnabled(true, true)
    }

    /**
     * Writes all four fields of the shared player status object, which `setHighlightMode` uses to
     * record whether the reader is the active source.
     */
    private fun setReadingStatus(
        source: String,
        scene: String?,
        state: String,
        flag: String
    ) {
        BookFileUtils.player.status.source = source
        BookFileUtils.player.status.scene = scene
        BookFileUtils.player.status.state = state
        BookFileUtils.player.status.flag = flag
    }

    fun sendHighlightColorEvent() {
        // Acts only when no highlight is selected. A negative id shows the already-exists toast; a
        // null id (no book info) falls through to the colour event, just like a success.
        if (getCurrentHighlight() == null) {
            val color = SPHelper.getInstance().getInt("HighlightColor", -36352)
            val id: Long? = fragment.bookInfo?.addHighlight(null, color)
            if (id != null && id < 0) {
                APP.showToast(R.string.add_bookNote_isExist)
            } else {
                val values = ArrayMap<String, String>()
                values["color"] = color.toString()
                values["tg"] = "pan"
                BEvent.event("ps_color", values)
            }
            setHighlightEnabled(true, true)
        }
    }

    fun setCurrentHighlight(highlight: BookHighLight?) {
        this.highlight = highlight
    }

    fun setCurrentHighlightId(id: Long) {
        this.highlightId = id
    }

    fun setCurrentIdeaDialog(dialog: IdeaDialog?) {
        this.ideaDialog = dialog
    }

    /**
     * Clearing the highlight here makes the next `getHighlightText` read from the live selection.
     */
    override fun showHighlightMenu() {
        setCurrentHighlight(null)
    }

    override fun setHighlight(highlight: BookHighLight?) {
        setCurrentHighlight(highlight)
    }

    /**
     * Null text leaves the menu untouched, and dictionary text is set only when one of the two
     * plugins is installed.
     */
    override fun showHighlightNote(menu: WindowReadHighlight, text: String?) {
        if (text == null) {
            return
        }
        val isString = fragment.getLayoutCore().isStringParticiple(text)
        if (isOldDictInstalled() || isNewDictInstalled()){
            var text2 = text
            // If lowercasing fails, the error is logged and the original text is used.
            try {
                text2 = text2.lowercase(Locale.getDefault())
            } catch (tr: Throwable) {
                LOG.e(tr)
            }
            // Example grammar is shown when the "dictionarySwitch" preference is off; otherwise it
            // depends on the new plugin's version, so "3.5" gives true and "4.0" gives false.
            var showExampleGrammar = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true)
            if (!showExampleGrammar) {
                if (dictPlugin != null && dictPlugin!!.getPluginInfo() != null) {
                    //版本小于4时才进行展示
                    showExampleGrammar = dictPlugin!!.getPluginInfo().version.toDouble() < 4.0
                }
            }
            // The dictionary argument is null when only the old plugin is present.
            menu.setDictText(
                text2, if (dictPlugin != null) dictPlugin!!.dict else null, isString,
                showExampleGrammar
            )
        }
    }

    override fun attachListener(view: ReaderCallback) {
        // The cast throws if the callback is not a `BookBrowserReadView`.
        this.view = view as BookBrowserReadView
    }

    override fun registerActivityCallback() {
        val fragment = fragment
        callback = object : ActionCallback {
            override fun onForeground() {
                pageTurned = true
                // The method returns unless read-aloud is enabled, this book is playing, the
                // reader is ready, and a saved position exists that is not on the current page;
                // only then does it jump there and re-enable zoom.
                if (!ttsEnabled || fragment.bookInfo == null || !BookFileUtils.isBookPlaying(
                        fragment.bookInfo!!.bookItem.mFile
                    ) || !fragment.isReadyToRead() || TextUtils.isEmpty(BookFileUtils.getSavedPosition()) || fragment.getLayoutCore().isPositionInCurPage(
                        BookFileUtils.getSavedPosition()
                    )
                ) {
                    return
                }
                fragment.getLayoutCore().onGotoPosition(BookFileUtils.getSavedPosition())
                view.setZoomEnabled(true)
            }

            override fun onBackground() = Unit
        }
        ActivityTracker.getInstance().addListener(callback)
    }

    /**
     * Restarts the rest reminder, then copies the system screen-off timeout into the activity
     * before resetting screen-on; any failure is only logged.
     */
    override fun clearHighlight() {
        restartScreenTimeout()
        try {
            fragment.bookActivity!!.mScreenTimeOut =
                Settings.System.getInt(fragment.activity!!.contentResolver, "screen_off_timeout")
            fragment.bookActivity!!.restScreenOn()
        } catch (throwable: Throwable) {
            LOG.e(throwable)
        }
    }

    override fun hideHighlightMenu() {
        // A fresh plugin object is created on each call, and it replaces any earlier one.
        dictPlugin = PluginFactory.createPlugin("plugin_dict2") as DictPlugin
        // Each dictionary is initialized only when it is installed and the
        // "sdk_manager_dictionary_status" preference is on; the old plugin is tried only when the
        // new one fails this check.
        if (isNewDictInstalled() && PluginRely.getSPBoolean("sdk_manager_dictionary_status", true)) {
            dictPlugin!!.initDict()
        } else {
            dictPluginOld = PluginFactory.createPlugin("plugin_dict") as DictPluginV1
            if (isOldDictInstalled() && PluginRely.getSPBoolean(
                    "sdk_manager_dictionary_status",
                    true
                )
            ) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true)
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb")
            }
        }
    }

    override fun dismissHighlight() {
        // Runs only when the fragment's `isBookEnd` flag is set and the reader is ready; otherwise
        // nothing, not even progress, is saved.
        if (!fragment.isBookEnd || !fragment.isReadyToRead()) {
            return
        }
        if (BookFileUtils.isTtsSupported(fragment.bookInfo!!.bookItem.mFile)) {
            BookFileUtils.attachLayout(fragment.getLayoutCore())
            // A page turn recorded by onForeground suppresses re-enabling TTS once, and the flag is
            // reset.
            if (!pageTurned) {
                setHighlightVisible(true)
            } else {
                pageTurned = false
            }
        }
        // Progress is saved whether or not the book supports read-aloud.
        BookFileUtils.saveReadingProgress(
            fragment.bookInfo!!.bookItem.mFile, fragment.browserPresenter.readingPosition
        )
    }

    /**
     * Does nothing while the fragment is paused; it removes any pending reminder first, so at most
     * one reminder is ever queued.
     */
    fun restartScreenTimeout() {
        if (fragment.isPaused) {
            return
        }
        fragment.handler.removeMessages(451)
        val restMindTime =
            ConfigMgr.getInstance().getReadConfig().mRestMindTime
        // rest reminder fires after the configured number of minutes
        if (restMindTime > 0 && !BookFileUtils.isBookPlaying(fragment.bookFilePath)) {
            // Example: an `mRestMindTime` of 30 gives 30 × 60000 = 1,800,000 ms; no reminder is
            // scheduled while this book is playing.
            fragment.handler.sendEmptyMessageDelayed(451, restMindTime * 60000L)
        }
    }

    fun isOldDictInstalled(): Boolean {
        // Requires the plugin object from `hideHighlightMenu`, a plugin.meta file in the plugin
        // directory, and the plugin's own install check to pass.
        return dictPluginOld != null &&
                FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && dictPluginOld!!.isInstall(
            0.0,
            false
        )
    }

    fun isNewDictInstalled(): Boolean {
        // This is the same three-part check as for the old dictionary, applied to the
        // "plugin_dict2" directory and object.
        return dictPlugin != null &&
                FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta") && dictPlugin!!.isInstall(
            0.0,
            false
        )
    }

    override fun saveHighlight(
        isPositionStr: Boolean,
        bookId: String?, chapterId: String, text: String?
    ) {
        // Without an attached activity there is nothing to launch, so nothing changes.
        if (fragment.activity == null) {
            return
        }
        fragment.browserPresenter.setActive(false)
        // For a position-based query, the reader first returns to the view's saved knowledge
        // position, if one exists.
        if (isPositionStr && fragment.isReadyToRead() &&
            !TextUtils.isEmpty(view.knowledgePosition)
        ) {
            fragment.getLayoutCore().onGotoPosition(view.knowledgePosition)
        }
        // Read-aloud page turning is switched off before the knowledge page opens.
        setHighlightVisible(false)
        val bundle = Bundle()
        bundle.putBoolean(
            "intent_key_knowledge_is_portrait",
            if (fragment.bookActivity != null) fragment.bookActivity!!.isScreenPortrait else true
        )
        bundle.putString(
            "intent_key_knowledge_from",
            "intent_value_knowledge_feed"
        )
        bundle.putString("intent_key_knowledge_bookid", bookId)
        bundle.putString("intent_key_knowledge_chap", chapterId)
        bundle.putString("intent_key_knowledge_query", text)
        bundle.putBoolean("intent_key_knowledge_is_recover", isPositionStr)
        val intent = Intent(fragment.activity, ActivityKnowledge::class.java)
        intent.putExtras(bundle)
        // The result comes back to the fragment's `onActivityResult` under request code 12289.
        fragment.startActivityForResult(intent, 12289)
        Util.overridePendingTransition(
            APP.getCurrActivity(),
            R.anim.push_bottom_in,
            R.anim.push_bottom_out
        )
    }

    override fun setHighlightMode(somePartsStopped: Boolean) {
        // Returns early when there is no book item or no usable player status.
        if (fragment.bookInfo == null || fragment.bookInfo!!.bookItem == null || !BookFileUtils.isPlayerAvailable()
            || BookFileUtils.player == null || BookFileUtils.player.status == null
        ) {
            return
        }
        // Updates the status only when the foreground activity is this fragment's activity or the
        // club player.
        if (APP.getCurrActivity() !== fragment.activity && APP.getCurrActivity() !is ClubPlayerActivity) {
            return
        }
        if (somePartsStopped) {
            // A stop resets source, scene and state to "none" and flags "reading"; otherwise a
            // local book is identified by its name and any other book by its ID string.
            setReadingStatus("none", "none", "none", "reading")
        } else {
            val bookId = if (fragment.isLocalBook) fragment.bookName else fragment.bookIdString
            setReadingStatus("阅读器", bookId, "reading", "none")
        }
    }

    override fun setHighlightVisible(isVisible: Boolean) {
        // Does nothing unless the reader is ready and the book supports read-aloud.
        if (!fragment.isReadyToRead() || !BookFileUtils.isTtsSupported(fragment.bookFilePath)) {
            return
        }
        // Turning read-aloud back on is skipped while an audio bean exists and window three is
        // showing.
        if (isVisible && fragment.browserPresenter.audioBean != null && fragment.mControl != null && fragment.mControl.isShowing(
                WindowUtil.ID_WINDOW_THREE
            )
        ) {
            return
        }
        // onForeground reads this flag to decide whether to jump back to the TTS position.
        ttsEnabled = isVisible
        fragment.getLayoutCore().setEnableTTSPageTurn(isVisible)
        // Only enabling read-aloud changes zoom (it disables it); disabling leaves zoom as it was.
        if (isVisible) {
            view.setZoomEnabled(false)
        }
    }

    override fun setHighlightStyle(dialog: IdeaDialog) {
        setCurrentIdeaDialog(dialog)
    }

    /**
     * Hides the cursor, restarts read-aloud and reattaches the layout when the book supports it,
     * then saves progress. The state refresh happens only when the toolbar is hidden.
     */
    override fun onHide2() {
        super.onHide2()
        view.hideCursor()
        if (BookFileUtils.isTtsSupported(
                fragment.bookInfo!!.bookItem.mFile
            )
        ) {
            fragment.getLayoutCore().startTTS()
            BookFileUtils.attachLayout(fragment.getLayoutCore())
        }
        BookFileUtils.saveReadingProgress(
            fragment.bookInfo!!.bookItem.mFile, fragment.browserPresenter.readingPosition
        )
        if (!fragment.toolbarShown) {
            fragment.browserPresenter.refreshState()
        }
    }

    override fun refreshHighlight() {
        // Only the new dictionary plugin is refreshed.
        if (dictPlugin != null) {
            dictPlugin!!.refresh()
        }
    }

    override fun setHighlightText(text: String) {
        val bookInfo =
            if (fragment.bookInfo != null) fragment.bookInfo!!.bookItem else null
        if (bookInfo == null || !fragment.isReadyToRead()) {
            return
        }
        val error = ZLError()
        // Requests one item of read-aloud content starting at the given position in the
        // `next_here` direction; the `ZLError` receives any engine error.
        val arrayOfBookOnePage = fragment.getLayoutCore().getTTSContent(
            text, LoadDirction.next_here.ordinal,
            1, 1, false, error
        )
        // A null result, an empty array or a null first item ends the method without reporting
        // anything.
        if (arrayOfBookOnePage == null || arrayOfBookOnePage.size <= 0 || arrayOfBookOnePage[0] == null) {
            return
        }
        // Only the first item is reported, together with the book ID, chapter name, format name,
        // chapter number and position percent.
        if (!TextUtils.isEmpty(arrayOfBookOnePage[0]!!.content)) {
            StatsReporter.reportReadContent(
                fragment.bookInfo!!.bookItem.mBookID,
                fragment.getLayoutCore().chapterNameCur,
                arrayOfBookOnePage[0]!!.content,
                ReadUtils.getFormatName(fragment.bookInfo!!.bookItem.mType),
                fragment.chapterNumber,
                fragment.getLayoutCore().getPositionPercent()
            )
        }
    }

    override fun getHighlightText(menu: WindowReadHighlight): String? {
        val summary: String =
            if (getCurrentHighlight() != null) getCurrentHighlight()!!.summary else fragment.getLayoutCore().getHighlightContent(
                -1,
                0
            )
        // Blank text exits highlight mode and clears the highlight; the dictionary listener is
        // attached only for non-blank text.
        if (summary.isBlank()) {
            setHighlightEnabled(true, true)
            return null
        }
        menu.setDictListener(
            DictClickListener(
                fragment, summary,
                this
            )
        )
        return summary
    }

    override fun updateHighlight(menu: WindowReadHighlight, color: Int) {
        // Each call installs a new menu listener that carries the given colour.
        menu.setListener(
            HighlightMenuClickListener(
                fragment,
                this, color, menu
            )
        )
    }

    override fun selectHighlight(id: Long) {
        // Stores only the id; the highlight itself stays as it was until something loads it.
        setCurrentHighlightId(id)
    }

    override fun onDestroy() {
        // The listener is removed only if `registerActivityCallback` created one.
        if (callback != null) {
            ActivityTracker.getInstance().removeListener(callback)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the rest reminder while the reader is paused.
        cancelScreenTimeout()
    }

    override fun onResume() {
        super.onResume()
        // Drops any text selection left from before the pause.
        view.clearSelection()
    }

    override fun setHighlightEnabled(doc: Boolean, empty: Boolean) {
        // The stored highlight is cleared even when no control exists and the rest of the method
        // is skipped.
        if (empty) {
            setCurrentHighlight(null)
        }
        val control = fragment.mControl ?: return
        control.dissmiss(WindowUtil.ID_WINDOW_HIGHLIGHT)
        // The drawing is erased and the layout core leaves highlight mode before the optional
        // refresh, so the refreshed page shows no highlight.
        val drawer = view.highLighter
        if (drawer != null) {
            drawer.clearPicture()
        }
        fragment.getLayoutCore().exitHighlight()
        if (doc) {
            fragment.scheduleRefresh()
        }
    }
}
