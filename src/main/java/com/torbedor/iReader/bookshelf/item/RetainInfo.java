package com.torbedor.iReader.bookshelf.item;

/**
 * 退出挽留弹窗的数据
 */
public class RetainInfo {
    /** sign / read / ad / other */
    public String retainType;
    /** vip / voucher */
    public String giftType;
    public int giftNum;
    public int target;
    public String desc;
    public String image;
    public String jumpUrl;
}
