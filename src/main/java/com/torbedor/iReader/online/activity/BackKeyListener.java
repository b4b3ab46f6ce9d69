package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** 登录提示上按返回键：与“取消”相同 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    private final TipToLoginActivity mActivity;

    BackKeyListener(TipToLoginActivity activity) {
        mActivity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        dialog.dismiss();
        TipToLoginActivity.resetFeeLogin(mActivity);
        mActivity.finish();
        return true;
    }
}
