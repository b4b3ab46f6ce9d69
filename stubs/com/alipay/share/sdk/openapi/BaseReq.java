// Stand-in for the Alipay share SDK (no registry serves it): a request the Alipay app sends.
package com.alipay.share.sdk.openapi;

public class BaseReq {
    public String transaction;
}
