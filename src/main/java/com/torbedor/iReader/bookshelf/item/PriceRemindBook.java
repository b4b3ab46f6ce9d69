package com.torbedor.iReader.bookshelf.item;

/**
 * 降价提醒的书
 */
public class PriceRemindBook {
    public int bookId;
    public String bookName;
    /** 封面图地址 */
    public String pic;
    /** 现价，以及订了降价提醒的人数 */
    public float price;
    public float remindPrice;
    /** 已购（可直接读） */
    public boolean isAsset;
    /** 立即阅读、立即购买的动作（PurchaseManager.handleAction），点整行打开的页面 */
    public String readStr;
    public String buyStr;
    public String url;
}
