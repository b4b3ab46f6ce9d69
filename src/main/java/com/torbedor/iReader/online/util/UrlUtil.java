package com.torbedor.iReader.online.util;

import com.torbedor.iReader.tools.MD5;

/** 网址工具 */
public final class UrlUtil {
    /** 网址的哈希（MD5），用作本地文件名 */
    public static String toHash(String url) {
        return MD5.md5(url);
    }
}
