package com.torbedor.iReader.ui.view.widget.editor;

import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

/**
 * Turns the HTML the note editor stores into text to show.
 */
public class ZyEditorHelper {
    public static CharSequence fromHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return Html.fromHtml(html);
    }

    /** The stored HTML as plain text (emoticons stay as their codes). */
    public static String fromHtmlOnlyHandleEmot(String html) {
        return fromHtml(html).toString();
    }

    public static boolean isLandscape() {
        return APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** What the editor's bar hands to its user. */
    public interface IInteractListener {
        void submit(ZyEditorView view, String content);

        void insertImg(ZyEditorView view);

        void insertBook(ZyEditorView view, String bookName);
    }

    /** Told when the editor's bar shows (its height, the text's maximum length) or hides. */
    public interface IUIListener {
        void show(int heightEditorView, int editTextMaxLength);

        void hide();
    }
}
