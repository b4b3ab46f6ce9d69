package com.torbedor.iReader.thirdAuthor;

import com.alipay.share.sdk.openapi.IAPApi;

/**
 * The one Alipay share API of the app.
 */
public class AlipayShareApiHolder {
    private static IAPApi sApi;

    public static synchronized IAPApi getApi() {
        if (sApi == null) {
            sApi = new IAPApi();
        }
        return sApi;
    }
}
