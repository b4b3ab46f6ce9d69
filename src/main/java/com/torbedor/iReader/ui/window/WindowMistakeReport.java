package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vellelor.iReaderFree.R;

/**
 * Asks which kind of mistake the selected text has; the kind chosen (1-based, as text) is
 * submitted.
 */
public class WindowMistakeReport {
    public interface OnSubmitListener {
        void onSubmit(String type);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnSubmitListener mSubmitListener;
    private OnDismissListener mDismissListener;

    public void setOnSubmitListener(OnSubmitListener listener) {
        mSubmitListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void showWindow(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(R.array.mistake_report_types, (DialogInterface dialog, int which) -> {
                    if (mSubmitListener != null) {
                        mSubmitListener.onSubmit(String.valueOf(which + 1));
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (mDismissListener != null) {
                        mDismissListener.onDismiss();
                    }
                })
                .show();
    }
}
