package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 书城等在线网页的显示控件：页面的开始、结束、出错、标题和进度通过 OnWebViewEventListener 报给宿主
 */
public class CustomWebView extends WebView {
    private OnWebViewEventListener mListener;

    public CustomWebView(Context context) {
        super(context);
        setup();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                notifyEvent(OnWebViewEventListener.EVENT_ON_START, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                notifyEvent(OnWebViewEventListener.EVENT_ON_FINISH, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                notifyEvent(OnWebViewEventListener.EVENT_ON_ERROR, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                notifyEvent(OnWebViewEventListener.EVENT_ON_RECV_TITLE, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    notifyEvent(OnWebViewEventListener.EVENT_ON_HIDE_PROGRESS, null);
                }
            }
        });
    }

    /** 设置页面事件的接收者（后设的替换先设的） */
    public void init(OnWebViewEventListener listener) {
        mListener = listener;
    }

    private void notifyEvent(int what, Object extra) {
        if (mListener != null) {
            mListener.onWebViewEvent(this, what, extra);
        }
    }
}
