/*
 * Modal loading indicator with one line of text. The text is kept in mText, so setShowTextId or
 * setShowTextStr can be called before the views exist; onCreate applies a non-empty stored value,
 * and later calls update the TextView directly. The three-argument constructor, which the
 * single-Context one uses, shows the dialog at once.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;

public class DialogLoadProgressBar extends Dialog {
    /** 显示的文本 */
    private TextView   mShowTextView;
    /** 显示文本对象 */
    private String     mText;

    public DialogLoadProgressBar(Context context) {
        this(context, R.style.dialog, false);
    }

    public DialogLoadProgressBar(Context context, int theme, boolean cancelable) {
        super(context, theme);
        // Shows during construction, so onCreate and the view lookup run before the constructor
        // returns.
        show();
        
    }

    public DialogLoadProgressBar(Context context, boolean isShow) {
        super(context, R.style.dialog);
    }

    public DialogLoadProgressBar(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_text_progress);
        mShowTextView = (TextView) findViewById(R.id.alert_text_show_id);
        // Only a non-empty stored text replaces the layout's default text.
        if (mText != null && !mText.equals("")) {
            mShowTextView.setText(mText);
        }
    }
    
    public void setShowTextId(int showTextId) {
        // Resolves the resource right away and caches it, so it still applies if set before
        // onCreate.
        mText = APP.getString(showTextId);
        if (mShowTextView != null) {
            mShowTextView.setText(mText);
        }
    }
    
    public String getShowText() {
        return mText;
    }

    public void setShowTextStr(String showText) {
        mText = showText;
        if (mShowTextView != null) {
            mShowTextView.setText(mText);
        }
    }
}
