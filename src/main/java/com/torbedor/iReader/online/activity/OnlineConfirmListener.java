package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;

/** 书已存在、确认重新下载：删掉旧书后重新下载 */
class OnlineConfirmListener implements DialogInterface.OnClickListener {
    private final OnlineAcivity mActivity;

    OnlineConfirmListener(OnlineAcivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.webView.alertDelete(true);
    }
}
