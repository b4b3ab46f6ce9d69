package com.torbedor.iReader.online.js;

import android.content.Context;
import android.content.Intent;

import com.vellelor.iReader.data.UserData;

import org.json.JSONObject;

/** 收藏一本书；没登录时请在线页面先登录，登录后再收藏 collectUrl 指的书 */
public class CollectAction extends AbsJs {
    private final String mCollectUrl;

    public CollectAction(JSONObject params, Context context, String collectUrl) {
        super(params, context);
        mCollectUrl = collectUrl;
    }

    @Override
    public void execute() {
        if (UserData.lastBookPath == null || UserData.lastBookPath.length() == 0) {
            mContext.sendBroadcast(new Intent("com.vellelor.iReader.online.collect.login").putExtra("CollectUrl", mCollectUrl));
            return;
        }
        try {
            mParams.put("UserName", UserData.lastBookPath);
        } catch (Exception e) {
            // put 只在键为 null 时出错
        }
        JSONObject ok = post("/online/collect");
        send(ok != null ? "com.vellelor.iReader.online.collect.ok" : "com.vellelor.iReader.online.collect.error",
                ok != null ? ok.optString("Message") : null);
    }
}
