/*
 * Shows a vertical button list, built in code, as a context menu. onCreate creates the
 * GroupButtonCompound_V and makes it the whole content, so both show overloads call the base show
 * first and then fill the list. setListener_CompoundChange forwards to that group, so it can only
 * be called once the dialog has been shown.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.GroupButtonCompound_V;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

public class DialogContextMenu extends Dialog {
    private GroupButtonCompound_V mCompound_V;

    public DialogContextMenu(Context context, int theme) {
        super(context, theme);
    }

    public DialogContextMenu(Context context) {
        super(context, R.style.alert_dialog);
    }

    public DialogContextMenu(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other dialogs here, the animation is set after super.onCreate; it still
        // precedes the window becoming visible.
        getWindow().setWindowAnimations(R.style.Animation_Dialog_Default);
        mCompound_V = new GroupButtonCompound_V(getContext());
        setContentView(mCompound_V);
    }

    public void show(int showTextID, Object[] values) {
        super.show();
        // Fills the list from a string-array resource and matching values after show has created
        // mCompound_V.
        mCompound_V.show(showTextID, values);
    }

    public void show(int showTextID, Object[] values, int[] imageRes, boolean isShowImage) {
        super.show();
        mCompound_V.show(showTextID, values, imageRes, isShowImage);
    }

    /**
     * Needs mCompound_V, which exists only after the first show.
     */
    public void setListener_CompoundChange(Listener_CompoundChange listener) {
        mCompound_V.setCompoundChangeListener(listener);
    }

}
