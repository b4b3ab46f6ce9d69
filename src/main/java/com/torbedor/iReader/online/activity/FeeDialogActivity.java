/*
 * Shows a non-cancelable fee confirmation dialog whose text comes from the launching intent, then
 * records the user's answer and finishes. finishWithResult is the shared exit: the listeners built
 * from this activity, and the back and search keys, all route to it. On confirm it broadcasts the
 * progress-start action handled by AbsOnlineActivity's receiver, and it stores the answer in
 * SettingManager under the setting chosen by the intent's action.
 */
package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.ui.dialog.SystemConfirmD;
import com.torbedor.iReader.settings.SettingManager;

public class FeeDialogActivity extends Activity {
    private String action;
    /**
     * Both listeners and FeeKeyListener hold this activity so they can call finishWithResult.
     */
    private DialogInterface.OnClickListener confirmListener = new FeeConfirmListener(this);
    private DialogInterface.OnClickListener cancelListener = new FeeCancelListener(this);

    final void finishWithResult(boolean isConfirm) {
        // Only a confirm broadcasts progress start; a cancel just records false and finishes.
        if (isConfirm) {
            Intent itn = new Intent();
            itn.setAction("com.torbedor.ireader.progress.start");
            sendBroadcast(itn);
        }
        // The action string selects which tip flag is saved; any other action saves nothing.
        if ("com.vellelor.iReader.online.down.fee.down.tip".equals(this.action)) {
            SettingManager sm = SettingManager.getInstance(getApplicationContext());
            sm.setDownFeeTip(isConfirm);
        } else if ("com.vellelor.iReader.online.down.fee.tip".equals(this.action)) {
            SettingManager.getInstance(getApplicationContext()).setFeeTip(isConfirm);
        }
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and search cancel the fee.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult(false);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                finishWithResult(false);
                break;
        }
        // Returning true consumes every key event, so no key reaches the default handling.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared application context before SystemConfirmD builds the dialog.
        AppContext.context = getApplicationContext();
        this.action = getIntent().getStringExtra("action");
        String dialogContent = getIntent().getStringExtra("msg.alert.fee.msg");
        AlertDialog.Builder dialog = SystemConfirmD.buildSmsDialog(this, dialogContent, this.confirmListener, this.cancelListener);
        dialog.setOnKeyListener(new FeeKeyListener(this));
        // Non-cancelable, so the dialog closes only through its buttons or the key listener.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
