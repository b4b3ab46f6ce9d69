package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The text view the note editor's text is shown in (ZyEditorHelper turns its HTML into text).
 */
public class ZyTextView extends AppCompatTextView {
    public ZyTextView(Context context) {
        super(context);
    }

    public ZyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
