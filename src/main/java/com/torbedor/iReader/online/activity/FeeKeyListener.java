package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** 付费提示上按返回键或搜索键：不付费 */
class FeeKeyListener implements DialogInterface.OnKeyListener {
    private final FeeDialogActivity mActivity;

    FeeKeyListener(FeeDialogActivity activity) {
        mActivity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_SEARCH) {
            return false;
        }
        dialog.dismiss();
        mActivity.finishWithResult(false);
        return true;
    }
}
