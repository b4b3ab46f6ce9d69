package com.torbedor.iReader.JNI.ui;

/**
 * 打开加密章节时，引擎向宿主要这一章的解密令牌
 */
public interface JNITokenLoader {
    byte[] loadToken(int bookId, int chapterIndex);
}
