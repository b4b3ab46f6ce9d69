package com.torbedor.iReader.online.activity;

/** 打开在线页面后加载当前栏目的首页 */
class OnlineRunnable implements Runnable {
    private final OnlineAcivity mActivity;

    OnlineRunnable(OnlineAcivity activity) {
        mActivity = activity;
    }

    public void run() {
        mActivity.layout.requestWebView();
    }
}
