package com.torbedor.iReader.JNI.engine;

/**
 * 排版内核返回的错误：code 为错误码（0 表示没有错误），msg 为说明。
 */
public class ZLError {
    public int code;
    public String msg;

    public ZLError() {
    }

    public ZLError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ZLError{code=" + code + ", msg=" + msg + "}";
    }
}
