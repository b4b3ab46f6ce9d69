package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.ui.view.AbsDownloadWebView;

/**
 * 书城等在线网页的显示控件：页面的开始、结束、出错、标题和进度通过 OnWebViewEventListener 报给宿主
 */
public class CustomWebView extends AbsDownloadWebView {
    private OnWebViewEventListener mListener;
    private LoadUrlProcesser mProcesser;
    private boolean mNeedRound;
    private final Path mClip = new Path();

    /** Sees each url the page goes to; true keeps the page from loading it. */
    public interface LoadUrlProcesser {
        boolean process(CustomWebView child, String url);
    }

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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return mProcesser != null && mProcesser.process(CustomWebView.this, url);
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

    public void setLoadUrlProcesser(LoadUrlProcesser processer) {
        mProcesser = processer;
    }

    public String getCurrentUrl() {
        return getUrl();
    }

    /** The page asks (hideBackIcon=1 in its url) for no back button. */
    public boolean needHideBackIcon() {
        String url = getUrl();
        return url != null && url.contains("hideBackIcon=1");
    }

    /** Rounds the page's top corners. */
    public void setNeedRound(boolean needRound) {
        mNeedRound = needRound;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mNeedRound) {
            super.draw(canvas);
            return;
        }
        float r = 12 * getResources().getDisplayMetrics().density;
        mClip.reset();
        mClip.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()),
                new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.draw(canvas);
        canvas.restore();
    }

    private void notifyEvent(int what, Object extra) {
        if (mListener != null) {
            mListener.onWebViewEvent(this, what, extra);
        }
    }
}
