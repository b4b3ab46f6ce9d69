/*
 * Single-line edit dialog built on DialogButtonBase. The EditText is looked up in the content view
 * during onCreate, so show must be called before getEditText. show fills the field with a default
 * value and places the cursor after it.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vellelor.iReaderFree15.R;

public class DialogEdit extends DialogButtonBase {
    private EditText mEditText;

    public DialogEdit(Context context, View showView) {
        super(context, showView);
    }

    public DialogEdit(Context context, int theme) {
        super(context, theme);
    }

    public DialogEdit(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must contain this id, as the alert_simple_edit_confirm layout from
        // getLayout is expected to.
        mEditText = (EditText) (mShowView.findViewById(R.id.alert_simple_confirm_tip));
        mEditText.setBackgroundResource(R.drawable.round_edittext_shape);
    }

    public void show(String title, String defualt) {
        // show runs first so onCreate has assigned mEditText before it is used.
        super.show();
        setTitleText(title);
        mEditText.setText(defualt);
        // Puts the cursor at the end of the default text, for example "abc" gives 3; null gives 0.
        mEditText.setSelection(defualt == null ? 0 : defualt.length());
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }
}
