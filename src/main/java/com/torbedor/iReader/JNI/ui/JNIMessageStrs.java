package com.torbedor.iReader.JNI.ui;

/**
 * 引擎发给宿主的消息中带的字符串参数
 */
public class JNIMessageStrs {
    public String str1;
    public String str2;

    public JNIMessageStrs(String str1, String str2) {
        this.str1 = str1;
        this.str2 = str2;
    }
}
