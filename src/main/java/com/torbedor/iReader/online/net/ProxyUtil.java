package com.torbedor.iReader.online.net;

import android.content.Context;
import android.net.Proxy;

/** 网络代理 */
public final class ProxyUtil {
    /** 当前网络是否设置了代理 */
    public static boolean isProxyEnabled(Context context) {
        String host = Proxy.getDefaultHost();
        return host != null && host.length() > 0;
    }
}
