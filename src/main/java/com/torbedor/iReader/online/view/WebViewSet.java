/*
 * Attaches an OnlineWebChromeClient and a WebViewClient to a WebView; the client only redraws the
 * view after each page finishes, ignoring page starts and errors.
 */
package com.torbedor.iReader.online.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewSet {
    WebView mWebView = null;

    public WebViewSet(WebView webView) {
        mWebView = webView;

        webView.setWebChromeClient(new OnlineWebChromeClient(this));
        webView.setWebViewClient(mWebViewClient);

    }

    /**
     * Field initializers run before the constructor body, so this is non-null when passed to
     * setWebViewClient.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            mWebView.invalidate(); // 重绘
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {

        }

    };

}
