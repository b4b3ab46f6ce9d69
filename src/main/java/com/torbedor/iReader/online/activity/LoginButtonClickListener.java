package com.torbedor.iReader.online.activity;

import android.view.View;

/** 登录页面的关闭按钮 */
class LoginButtonClickListener implements View.OnClickListener {
    private final LoginActivity mActivity;

    LoginButtonClickListener(LoginActivity activity) {
        mActivity = activity;
    }

    public void onClick(View v) {
        mActivity.finish();
    }
}
