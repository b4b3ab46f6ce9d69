package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** 对话框上的返回键：关掉对话框与等待框 */
class OnlineKeyListener implements DialogInterface.OnKeyListener {
    private final OnlineAcivity mActivity;

    OnlineKeyListener(OnlineAcivity activity) {
        mActivity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        dialog.dismiss();
        mActivity.dismissDialogs();
        return true;
    }
}
