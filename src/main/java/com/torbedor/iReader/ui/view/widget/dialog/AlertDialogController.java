package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.vellelor.iReaderFree.R;

/**
 * Shows one alert dialog at a time (a new one replaces the one showing) and reports its buttons
 * to the listener set with setListenerResult, as IDefaultFooterListener describes.
 */
public class AlertDialogController {

    private static final int EVENT_CLOSED = 1;
    private static final int EVENT_BUTTON_FIRST = 11;

    private AlertDialog mDialog;
    private IDefaultFooterListener mListener;
    private DialogInterface.OnKeyListener mOnKeyListener;
    private boolean mButtonPressed;

    public void setListenerResult(IDefaultFooterListener listener) {
        mListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
        if (mDialog != null) {
            mDialog.setOnKeyListener(listener);
        }
    }

    /**
     * A dialog with a message and the buttons named in the string array buttonArrayId.
     */
    public void showDialog(Context context, String message, String title, int buttonArrayId) {
        showDialog(context, message, title, buttonArrayId, true);
    }

    public void showDialog(Context context, String message, String title, int buttonArrayId, boolean cancelable) {
        String[] buttons = context.getResources().getStringArray(buttonArrayId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        show(context, builder, title, buttons, cancelable);
    }

    /** A dialog with a message and one OK button. */
    public void showDialog(Context context, String message, String title) {
        showDialog(context, message, title, R.array.btn_ok, true);
    }

    /** As showDialog, with the title first. */
    public void showDialogCompat(Context context, String title, String message, int buttonArrayId, boolean cancelable) {
        showDialog(context, message, title, buttonArrayId, cancelable);
    }

    /**
     * A dialog with the given view under its message and one button, btnTitle.
     */
    public void showDialog(Context context, View content, String title, String message, String btnTitle,
                           boolean cancelable) {
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        show(context, builder, title, new String[]{btnTitle}, cancelable);
    }

    /**
     * A dialog with the given view and the buttons named in the string array buttonArrayId.
     */
    public void showDialog(Context context, View content, String title, int buttonArrayId, boolean cancelable,
                           boolean cancelOnTouchOutside) {
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        show(context, builder, title, context.getResources().getStringArray(buttonArrayId), cancelable);
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    /**
     * A dialog with a message and two buttons: the right one reports 11, the left one 12.
     */
    public void showDialog(Context context, String message, String title, String leftBtn, String rightBtn,
                           boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        show(context, builder, title, labels(rightBtn, leftBtn, ""), cancelable);
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    /**
     * A dialog with a message and up to three buttons: the right one reports 11, the left one 12
     * and the middle one 13; a button with an empty label is left out.
     */
    public void showDialog(Context context, String message, String title, String leftBtn, String middleBtn,
                           String rightBtn, boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        show(context, builder, title, labels(rightBtn, leftBtn, middleBtn), cancelable);
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    /**
     * A dialog with the given view and up to three buttons: the right one reports 11, the left one
     * 12 and the middle one 13; a button with an empty label is left out.
     */
    public void showDialogSingle(Context context, View content, String title, String leftBtn, String middleBtn,
                                 String rightBtn, boolean cancelable, boolean cancelOnTouchOutside) {
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        show(context, builder, title, labels(rightBtn, leftBtn, middleBtn), cancelable);
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    private static String[] labels(String first, String second, String third) {
        java.util.ArrayList<String> list = new java.util.ArrayList<>();
        for (String label : new String[]{first, second, third}) {
            list.add(TextUtils.isEmpty(label) ? "" : label);
        }
        return list.toArray(new String[0]);
    }

    private void show(Context context, AlertDialog.Builder builder, String title, String[] buttons,
                      boolean cancelable) {
        dismiss();
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = which == DialogInterface.BUTTON_POSITIVE ? 0
                        : which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2;
                mButtonPressed = true;
                report(EVENT_BUTTON_FIRST + index);
            }
        };
        if (buttons.length > 0 && !TextUtils.isEmpty(buttons[0])) {
            builder.setPositiveButton(buttons[0], click);
        }
        if (buttons.length > 1 && !TextUtils.isEmpty(buttons[1])) {
            builder.setNegativeButton(buttons[1], click);
        }
        if (buttons.length > 2 && !TextUtils.isEmpty(buttons[2])) {
            builder.setNeutralButton(buttons[2], click);
        }
        builder.setCancelable(cancelable);
        mButtonPressed = false;
        final AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(mOnKeyListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                boolean current = mDialog == dialog;
                if (current) {
                    mDialog = null;
                }
                if (current && !mButtonPressed) {
                    report(EVENT_CLOSED);
                }
            }
        });
        mDialog = dialog;
        dialog.show();
    }

    private void report(int event) {
        if (mListener != null) {
            mListener.onEvent(event, null);
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            AlertDialog dialog = mDialog;
            mDialog = null;
            mButtonPressed = true;
            dialog.dismiss();
        }
    }

    /** Lays the dialog shown now out again, e.g. after the screen turned. */
    public void requestView() {
        if (mDialog != null && mDialog.getWindow() != null) {
            mDialog.getWindow().getDecorView().requestLayout();
        }
    }
}
