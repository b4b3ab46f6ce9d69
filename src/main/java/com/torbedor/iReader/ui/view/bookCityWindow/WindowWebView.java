package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ui.popup.OnWebEventListener;

/**
 * The web page of a common window; reports its loading to an OnWebEventListener.
 */
public class WindowWebView extends WebView {
    private OnWebEventListener mListener;

    public WindowWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                fire(OnWebEventListener.EVENT_START, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                fire(OnWebEventListener.EVENT_FINISH, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                fire(OnWebEventListener.EVENT_ERROR, description);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                fire(OnWebEventListener.EVENT_LOADING, newProgress);
            }
        });
    }

    public void setWebEventListener(OnWebEventListener listener) {
        mListener = listener;
    }

    private void fire(int event, Object data) {
        if (mListener != null) {
            mListener.onWebEvent(this, event, data);
        }
    }
}
