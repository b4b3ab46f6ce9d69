package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;

/** 登录提示上的“取消”：不登录，关掉提示 */
class CancelClickListener implements DialogInterface.OnClickListener {
    private final TipToLoginActivity mActivity;

    CancelClickListener(TipToLoginActivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        TipToLoginActivity.resetFeeLogin(mActivity);
        mActivity.finish();
    }
}
