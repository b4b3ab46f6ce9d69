// Stand-in for the Alipay share SDK (no registry serves it): the answer to a share, 0 done,
// -2 cancelled, -3 not sent, -4 refused.
package com.alipay.share.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
