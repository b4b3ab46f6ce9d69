package com.torbedor.iReader.ui.view.widget.editor;

import android.text.Html;
import android.text.TextUtils;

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
}
