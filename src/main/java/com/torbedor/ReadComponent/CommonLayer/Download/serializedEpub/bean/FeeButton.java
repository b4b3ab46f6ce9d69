package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * 付费预览页上的一个按钮（也用于广告与充值入口）。
 */
public class FeeButton {
    public String mName;
    public String mDesc;
    public String mType;
    public String mUrl;
    public boolean isLight;

    /** 微信支付类按钮 */
    public static boolean isWeiXinType(String type) {
        return type != null && type.toLowerCase().contains("weixin");
    }

    /** 支付宝类按钮 */
    public static boolean isAliPayType(String type) {
        return type != null && type.toLowerCase().contains("alipay");
    }
}
