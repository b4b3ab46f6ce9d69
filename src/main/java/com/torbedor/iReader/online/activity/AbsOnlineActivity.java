/*
 * Base for the online screens: it shares three lazily created progress dialogs and a progress
 * broadcast receiver with subclasses. Each show method builds its dialog on first use and reuses
 * it until the matching dismiss method drops the reference, so the next show builds a fresh one.
 * Subclasses call registerProgressReceiver in onCreate and unregisterProgressReceiver in
 * onDestroy; the receiver is built in the constructor so it exists before either call.
 */
package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.view.CustomWebView;

public class AbsOnlineActivity extends Activity {
    /**
     * Dismissible by the user, unlike loadingDialog; both are cleared together by dismissDialogs.
     */
    private ProgressDialog cancelableDialog;
    private ProgressDialog loadingDialog;
    protected BroadcastReceiver progressReceiver;
    protected ProgressDialog waitDialog;
    protected CustomWebView webView;

    public AbsOnlineActivity() {
        this.webView = null;
        this.loadingDialog = null;
        this.cancelableDialog = null;
        // Created per instance so the same object is both registered and unregistered, as Android
        // requires for unregisterReceiver.
        this.progressReceiver = new ProgressReceiver(this);
        this.waitDialog = null;
    }

    protected final void showLoadingDialog() {
        // Any failure while building or showing the dialog, such as showing it for a finishing
        // activity, is swallowed, so the call never throws.
        try {
            if (this.loadingDialog == null) {
                this.loadingDialog = new ProgressDialog(this);
                this.loadingDialog.setMessage(getResources().getText(R.string.loading));
                this.loadingDialog.setCancelable(false);
            }
            // The isShowing check keeps repeated calls from stacking a second show on the same
            // dialog.
            if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
                this.loadingDialog.show();
            }
        } catch (Exception e) {
        }
    }

    protected final void showCancelableDialog() {
        try {
            if (this.cancelableDialog == null) {
                this.cancelableDialog = new ProgressDialog(this);
                this.cancelableDialog.setMessage(getResources().getText(R.string.loading));
                this.cancelableDialog.setCancelable(true);
                // Keys pressed on this dialog go to DialogKeyListener, which holds this activity.
                this.cancelableDialog.setOnKeyListener(new DialogKeyListener(this));
            }
            if (this.cancelableDialog != null && !this.cancelableDialog.isShowing()) {
                this.cancelableDialog.show();
            }
        } catch (Exception e) {
        }
    }

    protected final void dismissDialogs() {
        try {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
            // The reference is dropped even if the dialog was never shown, so the next show call
            // creates a new dialog.
            this.loadingDialog = null;
            if (this.cancelableDialog != null) {
                this.cancelableDialog.dismiss();
            }
            this.cancelableDialog = null;
        } catch (Exception e) {
        }
    }

    protected final void unregisterProgressReceiver() {
        // Android throws IllegalArgumentException if the receiver is not registered, so this must
        // follow a matching registerProgressReceiver.
        unregisterReceiver(this.progressReceiver);
    }

    protected final void registerProgressReceiver() {
        // The three progress actions below are the ones the receiver answers: start, start with a
        // cancel option, and stop.
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.torbedor.ireader.progress.start");
        actionFilter.addAction("com.torbedor.ireader.progress.start_cancel");
        actionFilter.addAction("com.torbedor.ireader.progress.stop");
        registerReceiver(this.progressReceiver, actionFilter);
    }

    protected final void showWaitDialog() {
        try {
            if (this.waitDialog == null) {
                this.waitDialog = new ProgressDialog(this);
                this.waitDialog.setMessage(getResources().getText(R.string.loading));
            }
            if (this.waitDialog != null) {
                // Unlike the other two dialogs there is no isShowing check here, and the dialog
                // keeps the default cancelable setting.
                this.waitDialog.show();
            }
        } catch (Exception e) {
        }
    }

    protected final void dismissWaitDialog() {
        try {
            if (this.waitDialog != null && this.waitDialog.isShowing()) {
                this.waitDialog.dismiss();
            }
            this.waitDialog = null;
        } catch (Exception e) {
        }
    }
}
