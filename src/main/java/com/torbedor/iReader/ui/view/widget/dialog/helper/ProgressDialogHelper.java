package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/** A progress dialog over one activity, shown with a message and hidden when the work is done. */
public class ProgressDialogHelper {
    private final ProgressDialog dialog;

    public ProgressDialogHelper(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
    }

    public ProgressDialogHelper show(String message) {
        dialog.setMessage(message);
        dialog.show();
        return this;
    }

    /** Shows message; back cancels the dialog and tells cancelListener. */
    public void showDialog(String message, android.content.DialogInterface.OnCancelListener cancelListener) {
        dialog.setCancelable(true);
        dialog.setOnCancelListener(cancelListener);
        show(message);
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
