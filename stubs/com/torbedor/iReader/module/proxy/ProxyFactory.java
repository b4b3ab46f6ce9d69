// Stand-in for the plugin proxy factory: a proxy is the class named after the interface plus
// "Impl" when an installed module provides it, else null (no ad plugin in this build).
package com.torbedor.iReader.module.proxy;

import java.util.HashMap;
import java.util.Map;

public class ProxyFactory {

    private static final Map<Class<?>, Object> proxies = new HashMap<>();

    public static synchronized <T> T createProxy(Class<T> type) {
        Object proxy = proxies.get(type);
        if (proxy == null) {
            try {
                proxy = Class.forName(type.getName() + "Impl").newInstance();
                proxies.put(type, proxy);
            } catch (Throwable e) {
                return null;
            }
        }
        return type.isInstance(proxy) ? type.cast(proxy) : null;
    }

    public static synchronized void removeProxy(Class<?> type) {
        proxies.remove(type);
    }
}
