package com.torbedor.iReader.online.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** 登录页面发出的指令的结果：登录成功即关掉登录页面，其他结果提示 Message */
class LoginReceiver extends BroadcastReceiver {
    private final LoginActivity mActivity;

    LoginReceiver(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.dismissDialogs();
        String message = intent.getStringExtra("Message");
        if (message != null && message.length() > 0) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
        if ("com.vellelor.iReader.online.login.success".equals(intent.getAction())) {
            mActivity.loggedIn = true;
            mActivity.finish();
        }
    }
}
