package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * 章节订购信息：服务端下发的计费、下载与目录数据（fastjson 按字段名解析）。
 * action 为 ChapterDownloadDispatcher 的 ACTION_* 之一。
 */
public class ReadOrder {
    public String action;
    public boolean startBookShelfWhenClosed;
    public boolean isOpenTTS;
    /** 试读内容，加载失败时为 "fee_preview_load_error" */
    public String mPreReadValue;
    public FeePreInfo mFeePreInfo;
    public DownloadInfo downloadInfo;
    public ChargingInfo chargingInfo;
    public BookCatalog bookCatalog;
    public ChapPackFeeInfo mChapPackInfo;

    /** 付费预览页：按钮、广告与充值入口、自动购买开关、价格 */
    public static class FeePreInfo {
        public FeeButton[] mFeeButtons;
        public FeeButton mAdInfo;
        public FeeButton mRechargeInfo;
        public boolean mAutoBuySwitch;
        public String mAmount;
        public String mPrice;
        public String mCouponDesc;
        public boolean isVistor;
    }

    /** 计费信息：feeType -1 免费、2 可自动购买；price 为 0 表示无需付费 */
    public static class ChargingInfo {
        public int feeType;
        public float price;
        public String orderUrl;
        public int nextCacheMaxNum;
        public int IsAsset;
    }
}
