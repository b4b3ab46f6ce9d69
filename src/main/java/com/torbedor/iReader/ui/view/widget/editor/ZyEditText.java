package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The note editor's input: its text is kept in the editor's HTML form (ZyEditorHelper reads it back).
 */
public class ZyEditText extends AppCompatEditText {
    public ZyEditText(Context context) {
        super(context);
    }

    public ZyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextFormated() {
        return TextUtils.htmlEncode(getEditableText().toString()).replace("\n", "<br>");
    }

    public void setTextFormated(String html) {
        setText(ZyEditorHelper.fromHtml(html));
        setSelection(length());
    }
}
