/*
 * A WebChromeClient whose page-progress and page-title callbacks do nothing; it only keeps the
 * WebViewSet given to its constructor in a final field for the life of the client.
 */
package com.torbedor.iReader.online.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class OnlineWebChromeClient extends WebChromeClient {

    /**
     * 当前网页的加载进度
     * @param view
     *            当前WebView
     * @param newProgress
     *            (0~100)
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    /**
     * 页面title
     * @param view
     *            当前WebView
     * @param title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    final WebViewSet mSet;

    OnlineWebChromeClient(WebViewSet set) {
        super();
        mSet = set;
    }
}
