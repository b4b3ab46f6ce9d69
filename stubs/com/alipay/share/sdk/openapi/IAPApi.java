// Stand-in for the Alipay share SDK (no registry serves it): reads the answer the Alipay app put
// in the callback intent and hands it to the handler; an intent without one is a failed send.
package com.alipay.share.sdk.openapi;

import android.content.Intent;

public class IAPApi {
    public static final String EXTRA_ERR_CODE = "_alipay_resp_errcode";
    public static final String EXTRA_ERR_STR = "_alipay_resp_errstr";
    public static final String EXTRA_TRANSACTION = "_alipay_resp_transaction";

    public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -3);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
