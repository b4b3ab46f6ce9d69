package com.torbedor.iReader.http;

/** 收到答复头时的信息 */
public class DATA_ON_RECV {
    /** 本次答复的正文长度（不知道时为 -1） */
    public int contentLength;
}
