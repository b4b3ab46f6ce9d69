package com.torbedor.iReader.JNI.ui;

/**
 * 引擎发给宿主的消息中带的整数参数（如想法所在章节的序号 x，从 0 起）
 */
public class JNIMessageInts {
    public int x;
    /** 带一个点时的纵坐标（x 为横坐标） */
    public int y;

    public JNIMessageInts(int x) {
        this.x = x;
    }
}
