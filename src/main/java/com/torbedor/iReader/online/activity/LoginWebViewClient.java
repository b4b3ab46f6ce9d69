package com.torbedor.iReader.online.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 登录页面的加载：开始、结束告诉 LoginHandler；页面要回书架（gobackbookshelf）时关掉登录 */
class LoginWebViewClient extends WebViewClient {
    private final LoginActivity mActivity;

    LoginWebViewClient(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.toLowerCase().contains("gobackbookshelf")) {
            mActivity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mActivity.handler.sendEmptyMessage(1301);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mActivity.handler.sendEmptyMessage(1302);
    }
}
