package com.torbedor.iReader.online.activity;

import android.os.Handler;
import android.os.Message;

/** 网页加载的开始（1301）与结束（1302）：显示、关掉等待框 */
class OnlineHandler extends Handler {
    private final OnlineAcivity mActivity;

    OnlineHandler(OnlineAcivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1301) {
            mActivity.showCancelableDialog();
        } else if (msg.what == 1302) {
            mActivity.dismissDialogs();
        }
    }
}
