package com.torbedor.iReader.JNI.engine;

/**
 * 全书分页的进度：开始、进度变化（status）、结束
 */
public interface JNIDividePageCallback {
    void onStart();

    void onChange(int status);

    void onEnd();
}
