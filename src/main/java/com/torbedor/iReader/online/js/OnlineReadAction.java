package com.torbedor.iReader.online.js;

import android.content.Context;

import org.json.JSONObject;

/** 在线阅读：书先下到书籍目录，下完由在线页面打开（与下载同一途径） */
public class OnlineReadAction extends AbsJs {
    public OnlineReadAction(JSONObject params, Context context) {
        super(params, context);
    }

    @Override
    public void execute() {
        new DownloadAction(mParams, mContext).execute();
    }
}
