package com.torbedor.iReader.online.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** 登录页面加载中（1301）显示进度条，加载完（1302）藏起 */
class LoginHandler extends Handler {
    private final LoginActivity mActivity;

    LoginHandler(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1301 || msg.what == 1302) {
            mActivity.progressBar.setVisibility(msg.what == 1301 ? View.VISIBLE : View.GONE);
        }
    }
}
