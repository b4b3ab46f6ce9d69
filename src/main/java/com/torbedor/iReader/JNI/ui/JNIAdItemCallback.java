package com.torbedor.iReader.JNI.ui;

/**
 * 引擎通知广告位的显示、隐藏、销毁，以及详情页的插入时机
 */
public interface JNIAdItemCallback {
    void onShow(JNIAdItem adItem);

    void onHide(JNIAdItem adItem);

    void onDestory(JNIAdItem adItem);

    void onManageDetailPage();
}
