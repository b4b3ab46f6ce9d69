// Stand-in for the plugin net proxy's cache modes; the values are those of the app's
// HttpRequest.CachePolicy.
package com.torbedor.iReader.module.proxy;

public interface NetProxy {

    enum CacheMode {
        NET_ONLY(0),
        NET_ELSE_CACHE(1),
        CACHE_ELSE_NET(2);

        private final int requstType;

        CacheMode(int requstType) {
            this.requstType = requstType;
        }

        public int getRequstType() {
            return requstType;
        }
    }
}
