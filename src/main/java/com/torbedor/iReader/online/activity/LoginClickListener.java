package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;
import android.content.Intent;

/** 登录提示上的“登录”：打开登录页面（带上原来的动作与收藏地址） */
class LoginClickListener implements DialogInterface.OnClickListener {
    private final TipToLoginActivity mActivity;

    LoginClickListener(TipToLoginActivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        mActivity.startActivity(new Intent(mActivity, LoginActivity.class).putExtra("url", mActivity.url)
                .putExtra("Action", mActivity.action).putExtra("CollectUrl", mActivity.collectUrl));
        mActivity.finish();
    }
}
