package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;

/** 不重新下载：关掉对话框与等待框 */
class OnlineCancelListener implements DialogInterface.OnClickListener {
    private final OnlineAcivity mActivity;

    OnlineCancelListener(OnlineAcivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.dismissDialogs();
    }
}
