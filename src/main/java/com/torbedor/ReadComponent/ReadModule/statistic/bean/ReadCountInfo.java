package com.torbedor.ReadComponent.ReadModule.statistic.bean;

/**
 * 一章的阅读字数记录：mData 为按段记录的位图（BASE64）
 */
public class ReadCountInfo {
    public long mId = -1;
    public int mType;
    public int mBookId;
    public String mUserName;
    public int mChapId;
    public int mChapWordCount;
    public String mData;
}
