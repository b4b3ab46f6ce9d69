// Stand-in for the Alipay share SDK (no registry serves it).
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
