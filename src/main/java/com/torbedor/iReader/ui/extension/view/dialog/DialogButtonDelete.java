/*
 * Delete confirmation built on DialogButtonBase that can also show a check box, for example to ask
 * whether a source should be deleted too. The check box and its label are looked up in the content
 * view during onCreate, so showConfim calls show before it touches them, and isChecked reads the
 * box afterwards. The buttons use the alert_btn_d labels with values 0 and 1.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.CheckBox;

public class DialogButtonDelete extends DialogButtonBase {
    /** 选框，删除时显示 */
    private CheckBox mCheckBox;

    /** 选框文本 */
    private TextView mCheckTextView;

    public DialogButtonDelete(Context context, View showView) {
        super(context, showView);
    }

    public DialogButtonDelete(Context context, int theme) {
        super(context, theme);
    }

    public DialogButtonDelete(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both widgets are looked up in the content view passed to the constructor, so that view
        // must contain these ids.
        mCheckBox = (CheckBox) mShowView.findViewById(R.id.delete_source_checkbox);
        mCheckTextView = (TextView) mShowView.findViewById(R.id.delete_source_show);
    }

    public void showConfim(int titleId, int showTextId, boolean isShowCheckItem) {
        // show runs first because it triggers onCreate, which assigns mCheckBox and mCheckTextView
        // used below.
        super.show();
        setTitleID(titleId);
        if (isShowCheckItem) {
            ((View) mCheckTextView.getParent()).setVisibility(View.VISIBLE);
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckTextView.setVisibility(View.VISIBLE);
            mCheckTextView.setText(showTextId);
        } else {
            ((View) mCheckTextView.getParent()).setVisibility(View.GONE);
            mCheckBox.setVisibility(View.GONE);
        }
        setCompoundButton(R.array.alert_btn_d, -1, BTN_DEFAULT_VALUE, true);
    }

    /**
     * Reports false when the box itself is GONE, otherwise its checked state.
     */
    public boolean isChecked() {
        if (mCheckBox.getVisibility() == View.GONE) {
            return false;
        }
        return mCheckBox.isChecked();
    }

}
