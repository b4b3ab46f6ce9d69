package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;

/** 网络出错后重试：重新加载页面 */
class OnlineRetryListener implements DialogInterface.OnClickListener {
    private final OnlineAcivity mActivity;

    OnlineRetryListener(OnlineAcivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.layout.reLoadWebView();
    }
}
