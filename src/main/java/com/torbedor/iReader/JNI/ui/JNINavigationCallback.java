package com.torbedor.iReader.JNI.ui;

/**
 * 引擎生成目录（导航）完成时回调
 */
public interface JNINavigationCallback {
    void onNavigationSuccess();
}
