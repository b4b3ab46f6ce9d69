package com.torbedor.iReader.online.activity;

import android.net.Uri;

import com.torbedor.iReader.online.js.CollectAction;

import org.json.JSONObject;

/** 为收藏而登录，登录后收藏收藏地址（带 bid）所指的书 */
class CollectRunnable implements Runnable {
    private final LoginActivity mActivity;

    CollectRunnable(LoginActivity activity) {
        mActivity = activity;
    }

    public void run() {
        String url = mActivity.collectUrl;
        String bid = url == null ? null : Uri.parse(url).getQueryParameter("bid");
        JSONObject params = new JSONObject();
        try {
            params.put("BookId", bid == null ? "" : bid);
        } catch (Exception e) {
            // put 只在键为 null 时出错
        }
        new CollectAction(params, mActivity.getApplicationContext(), url).execute();
    }
}
