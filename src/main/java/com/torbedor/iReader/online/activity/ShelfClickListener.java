package com.torbedor.iReader.online.activity;

import android.view.View;

/** 标题栏的“我的书架”：关掉在线页面回到书架 */
class ShelfClickListener implements View.OnClickListener {
    private final OnlineAcivity mActivity;

    ShelfClickListener(OnlineAcivity activity) {
        mActivity = activity;
    }

    public void onClick(View v) {
        mActivity.closeOnlinePage();
    }
}
