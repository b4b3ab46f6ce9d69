package com.torbedor.iReader.online.js;

import android.content.Context;

import com.torbedor.iReader.online.download.manager.OnlineBookManager;

import org.json.JSONObject;

/** 下载网页上的书：Data 的 Url 下到书籍目录的 FileName */
public class DownloadAction extends AbsJs {
    public DownloadAction(JSONObject params, Context context) {
        super(params, context);
    }

    @Override
    public void execute() {
        String url = mParams.optString("Url");
        String name = mParams.optString("FileName");
        if (url.length() == 0 || name.length() == 0 || name.contains("/")) {
            send("com.vellelor.iReader.online.req.fail", name);
            return;
        }
        OnlineBookManager.getInstance(mContext).download(url, name);
    }
}
