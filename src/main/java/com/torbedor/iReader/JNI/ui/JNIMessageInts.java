package com.torbedor.iReader.JNI.ui;

/**
 * 引擎发给宿主的消息中带的整数参数（如想法所在章节的序号 x，从 0 起）
 */
public class JNIMessageInts {
    public int x;

    public JNIMessageInts(int x) {
        this.x = x;
    }
}
