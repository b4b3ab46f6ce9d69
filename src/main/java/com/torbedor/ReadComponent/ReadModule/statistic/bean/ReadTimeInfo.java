package com.torbedor.ReadComponent.ReadModule.statistic.bean;

/**
 * 一本书一天的阅读时长记录：mData 为按分钟记录的位图（BASE64）
 */
public class ReadTimeInfo {
    public long mId = -1;
    public int mType;
    public int mBookId;
    public String mUserName;
    /** yyyy-MM-dd 形式的日期 */
    public String mFormatDate;
    public String mData;
}
