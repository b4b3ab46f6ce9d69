package com.torbedor.iReader.sign;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import app.bookshelf.sign.BookShelfManorInfo;
import app.bookshelf.sign.BookShelfRecStreamer;
import app.bookshelf.sign.PopupConfig;

/**
 * 书架头部的一条书摘。mDataType：0 书摘，1 日历，2 每日推荐，3 推书，4 新用户，5 推荐信息，6 主播，99 庄园
 */
public class DigestData {
    public int mDataType;
    public String mID;
    public String mCardTitle;
    public String mPic;
    /** 书摘正文 */
    public String mDigest;
    public BookShelfHeaderRecData mBookShelfHeaderRecData;
    public BookShelfManorInfo mBookShelfManorInfo;
    public BookShelfRecStreamer mBookShelfRecStreamer;
    public PopupConfig mBookShelfRecInfo;
    /** 没有书摘时的默认数据 */
    public boolean isDefault;
    /** 默认数据的样子：1 网络错误，2 空 */
    public int defaultType;

    public String getId() {
        return mID;
    }

    public String getTitle() {
        return mCardTitle;
    }

    /** {"code":0,"body":[书摘…]}；出错时为 null */
    public static List<DigestData> parseBookDigestList(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            if (root.getIntValue("code") != 0) {
                return null;
            }
            return JSON.parseArray(root.getString("body"), DigestData.class);
        } catch (Exception e) {
            return null;
        }
    }
}
