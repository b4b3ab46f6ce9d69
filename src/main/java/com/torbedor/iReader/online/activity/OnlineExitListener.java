package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;

/** 网络出错后退出在线页面 */
class OnlineExitListener implements DialogInterface.OnClickListener {
    private final OnlineAcivity mActivity;

    OnlineExitListener(OnlineAcivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.closeOnlinePage();
    }
}
