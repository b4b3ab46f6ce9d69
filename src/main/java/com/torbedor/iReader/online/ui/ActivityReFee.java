/*
 * Shows a web-based fee or order page as a bottom-anchored panel. onCreate reads the URL and the
 * book, chapter and window ids from the intent, fills missing ids from the URL's query, starts a
 * CloseOrderFetcher whose result is kept in closeOrder, and may show the privacy dialog; onStart
 * then loads the URL once. applyUrlParams runs on the first URL and on each later load to set the
 * height scale and the title bar style. The close paths post message 603, whose handler asks the
 * page through JavaScript whether the balance is enough and passes that, with closeOrder, to
 * CloseOrderHelper.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.online.CloseOrderFetcher;
import com.torbedor.iReader.online.CloseOrderFetcher.CloseOrderBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import cartoontask.CartoonMessage;

import app.misc.DownloadOrder;

import org.json.JSONObject;

import session.ReadSessionManager;

import app.util.DeviceUtil;
import util.StringUtil;

import fee.FeeUrlHelper;

import app.payment.CloseOrderHelper;

import privacy.PrivacyDialogs;

import preference.ReadPreferenceHelper;

public class ActivityReFee extends ActivityOnlineBase {
    public View backButton;
    public TextView titleView;

    public String url;
    public ViewGroup titleBar;
    public String bookId;
    public String chapterId;
    public String windowId;
    public int startFrom;
    /**
     * Fraction of the screen the panel should cover, read from the heightScale URL parameter; 0
     * means none was given or it failed to parse.
     */
    public float heightScale = 0.0f;

    /**
     * Set in onStart so the URL is loaded only on the first start, not again each time the
     * activity comes back to the foreground.
     */
    public boolean urlLoaded;
    public Dialog dialog;

    /**
     * fee 的主体
     */
    public ViewGroup feeFrame;
    /**
     * Filled asynchronously by the fetcher started in onCreate; it stays null until a successful
     * reply and is reset to null on error.
     */
    public CloseOrderBean closeOrder;

    public FeeUrlHelper urlHelper;

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        boolean handled = false;
        // The nested checks dispatch on msg.what: 101 closes only when the web view has no
        // history, 603 runs the close-order flow, 80050 hides the progress dialog and finishes,
        // 90018 shows a toast and 910017 forwards a cartoon message. Any other value goes to the
        // superclass.
        if (what != 101) {
            if (what != 603) {
                if (what != 80050) {
                    if (what != 90018) {
                        if (what != 910017) {
                        } else {
                            CartoonHelper.onCartoonMessage((CartoonMessage) msg.obj);
                            handled = true;
                        }
                    } else {
                        APP.showToast(APP.getString(R.string.quit_auto_read));
                        handled = true;
                    }
                } else {
                    hideProgressDialog();
                    finish();
                    handled = true;
                }
            } else {
                DownloadOrder.getInstance().resetType();
                hideProgressDialog();
                // notifyOrderClose only starts an asynchronous JavaScript call, so finish() below
                // runs before its callback, which still reads closeOrder, bookId and the other
                // fields.
                notifyOrderClose();
                // The close click is reported only when the activity was started with start_from
                // 100.
                if (startFrom == 100) {
                    CloseOrderHelper.reportCloseClick(bookId, chapterId, windowId);
                }
                finish();
                handled = true;
            }
        } else {
            if (!this.webView.canGoBack()) {
                finish();
            }
            handled = true;
        }
        return handled || super.handleMessage(msg);
    }

    @Override
    public void scheduleParentFix() {
        // Triggered by web view event 6; fixParentRunnable then runs 200 ms later on the
        // activity's handler.
        this.getHandler().postDelayed(this.fixParentRunnable, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check is separate from the request codes below, so a result of 24576 first calls
        // clientWindowClose() in the page and then still goes through the request-code handling.
        if (resultCode == 24576) {
            this.webView.loadUrl("javascript:clientWindowClose()");
        }
        // For both request codes a successful result reloads the original URL; any other result,
        // or a missing URL or web view, closes the activity if the page is blank.
        if (requestCode == 8451) {
            if (resultCode == Activity.RESULT_OK) {
                if (!StringUtil.isEmpty(this.url) && this.webView != null) {
                    this.webView.loadUrl(this.url);
                    return;
                }
            }
            closeIfBlankPage();
        } else if (requestCode == 28672) {
            if (resultCode == Activity.RESULT_OK) {
                if (!StringUtil.isEmpty(this.url) && this.webView != null) {
                    this.webView.loadUrl(this.url);
                    return;
                }
            }
            closeIfBlankPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DeviceUtil.adaptWindow(this.getWindow(), null);
        super.onCreate(savedInstanceState);
        this.urlHelper = FeeUrlHelper.create(this);
        setContentView(R.layout.online_fee);
        ReadSessionManager.getInstance().setActive(true);
        this.titleBar = (ViewGroup) findViewById(R.id.online_title);
        this.feeFrame = (ViewGroup) findViewById(R.id.online_fee_frame);
        this.feeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the frame closes the panel after 200 ms, but only once the close-order
                // data has arrived; before that, taps are ignored.
                if (isCloseOrderPresent()) {
                    APP.sendMessageDelay(603, null, 200);
                }
            }
        });
        titleView = (TextView) findViewById(R.id.tv_order_title);
        // heightScale is still 0 here, so the first margin is a quarter of the long screen side;
        // the change is made on the frame's own params object and takes effect at first layout
        // without setLayoutParams.
        updateLayoutMargin(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the screen, is anchored at the bottom and is laid out under the system
        // decor; the visible panel height comes from feeFrame's top margin.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        getWindow().setAttributes(params);
        // 关闭按钮
        this.findViewById(R.id.online_fee_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APP.sendEmptyMessage(603);
            }
        });
        // 返回按钮
        this.backButton = this.findViewById(R.id.online_fee_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.goBack();
                    // Each back tap also sends a click event tagged as the order page, with
                    // cli_res_type set to "back".
                    ArrayMap<String, String> page_buriedPoint = new ArrayMap<>();
                    page_buriedPoint.put("page_type", "order");
                    page_buriedPoint.put("page_name", "订单页");
                    page_buriedPoint.put("page_key", "");
                    page_buriedPoint.put("cli_res_type", "back");
                    BEvent.clickEvent(page_buriedPoint, true, null);
                }
            }
        });

        this.webView = (CustomWebView) findViewById(R.id.online_fee_webview);

        if (this.webView != null) {
            this.webView.init(this.webViewListener);
        }

        // url
        Intent i = this.getIntent();
        if (i != null) {
            this.startFrom = this.getIntent().getIntExtra("start_from", 4);// 默认4
            this.url = i.getStringExtra("url");
            this.bookId = this.getIntent().getStringExtra("bookId");
            this.chapterId = this.getIntent().getStringExtra("chapterId");
            this.windowId = this.getIntent().getStringExtra("windowId");
        }
        if (this.url != null) {
            this.applyUrlParams(this.url);
            // Every later URL the web view loads is passed through applyUrlParams; returning false
            // leaves the load itself to the web view.
            this.webView.setLoadUrlProcesser(new CustomWebView.LoadUrlProcesser() {
                @Override
                public boolean process(final CustomWebView child, String url) {
                    applyUrlParams(url);
                    return false;
                }
            });

            // Missing ids fall back to URL query parameters in this order: bookId from bid, then
            // bookId; chapterId from cid, chapters, then chapterId. For example,
            // "...?bid=12&cid=3" with no extras gives bookId "12" and chapterId "3".
            if (TextUtils.isEmpty(bookId)) {
                bookId = Uri.parse(url).getQueryParameter("bid");
            }
            if (TextUtils.isEmpty(bookId)) {
                bookId = Uri.parse(url).getQueryParameter("bookId");
            }
            if (TextUtils.isEmpty(chapterId)) {
                chapterId = Uri.parse(url).getQueryParameter("cid");
            }
            if (TextUtils.isEmpty(chapterId)) {
                chapterId = Uri.parse(url).getQueryParameter("chapters");
            }
            if (TextUtils.isEmpty(chapterId)) {
                chapterId = Uri.parse(url).getQueryParameter("chapterId");
            }
            if (!TextUtils.isEmpty(url)) {
                CloseOrderFetcher fetcher = new CloseOrderFetcher(new CloseOrderFetcher.CloseOrderListener() {
                    @Override
                    public void onSuccess(final CloseOrderBean closeOrderBean) {
                        closeOrder = closeOrderBean;
                    }

                    @Override
                    public void onError() {
                        closeOrder = null;
                    }
                });
                // The book type sent is always 1, and the listener only stores the result in
                // closeOrder without showing anything.
                fetcher.fetchCloseOrder(bookId, 1);
            }
        }
        // Until the privacy terms are agreed a dialog is shown: event id 11 records agreement and
        // keeps the page, and any other id dismisses the dialog and closes the activity.
        if (!PrivacyDialogs.isPrivacyAgreed()) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = PrivacyDialogs.showUserAgreementDialog(this, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int id, Object obj) {
                        if (id == 11) {
                            PrivacyDialogs.setPrivacyAgreed();
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        // Recomputes the frame margin and applies it at once, because the layout already exists
        // when the multi-window mode changes.
        updateLayoutMargin(true);
    }

    public OnWebViewEventListener webViewListener = new OnWebViewEventListener() {
        @Override
        public void onWebViewEvent(CustomWebView child, int code, Object msg) {
            // Event 0 runs the page-finished handling, 4 sets the title and back button, 5 posts
            // message 4 to the handler, 3 reapplies the current URL's parameters and 6 schedules
            // the parent fix.
            switch (code) {
                case 0:
                    // needClearHistory is a shared static flag; clearing it here means the history
                    // is wiped only once, for the first page that finishes after the flag was set.
                    if (ActivityOnline.needClearHistory) {
                        ActivityOnline.needClearHistory = false;
                        ActivityReFee.this.webView.clearHistory();
                    }
                    onPageLoadFinished();
                    break;
                case 4:
                    ActivityReFee.this.titleView.setText((String) msg);
                    boolean hideBackIcon = false;
                    if (ActivityReFee.this.webView != null && ActivityReFee.this.webView.needHideBackIcon()) {
                        hideBackIcon = true;
                    }
                    // The back button shows only when the web view has history and does not ask to
                    // hide the icon.
                    if (ActivityReFee.this.webView != null && ActivityReFee.this.webView.canGoBack() && !hideBackIcon) {
                        ActivityReFee.this.backButton.setVisibility(View.VISIBLE);
                    } else {
                        ActivityReFee.this.backButton.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    ActivityReFee.this.getHandler().sendEmptyMessage(4);
                    break;
                case 3:
                    applyUrlParams(child.getCurrentUrl());
                    break;
                case 6:
                    scheduleParentFix();
                    break;
            }
        }
    };

    /**
     * 父布局中有多余的子View时将其移除，并重新设置可下拉的子View
     */
    public Runnable fixParentRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes swipeableView when the parent holds more than one child and registers the web
            // view as the swipeable child. A failed cast is only logged.
            ViewGroup parent = (ViewGroup) ActivityReFee.this.webView.getParent();
            if (parent == null) {
                return;
            }
            if (parent.getChildCount() > 1) {
                parent.removeView(ActivityReFee.this.swipeableView);
                try {
                    ((MultiSwipeRefreshLayout) parent).setSwipeableChildren(ActivityReFee.this.webView);
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
            // A redraw is requested whenever the parent exists, whether or not a view was removed.
            parent.postInvalidate();
        }
    };

    /**
     * 根据url中的参数调整高度比例和标题栏样式
     *
     * @param url
     */
    private void applyUrlParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LOG.D("xxx", "activity fee url:" + url);
        // heightScale changes only when the URL contains "heightScale=", and an empty or
        // non-numeric value resets it to 0. The new value reaches urlHelper, but the frame margin
        // changes only the next time updateLayoutMargin runs.
        if (url.contains("heightScale=")) {
            String heightScaleStr = Uri.parse(url).getQueryParameter("heightScale");
            if (!TextUtils.isEmpty(heightScaleStr)) {
                try {
                    heightScale = Float.parseFloat(heightScaleStr);
                } catch (Exception e) {
                    heightScale = 0;
                }
            } else {
                heightScale = 0;
            }
            if (urlHelper != null) {
                urlHelper.setHeightScale(heightScale);
            }
        }
        // These checks match substrings of the whole URL. With isShowTitle=0 the title bar is
        // hidden and isRoundTitle=1 rounds the web view itself; otherwise the title bar is shown,
        // and isRoundTitle=1 gives it the rounded background instead of plain white.
        if (url.contains("isShowTitle=0")) {
            titleBar.setVisibility(View.GONE);
            if (url.contains("isRoundTitle=1")) {
                webView.setNeedRound(true);
            } else {
                webView.setNeedRound(false);
            }
        } else {
            titleBar.setVisibility(View.VISIBLE);
            webView.setNeedRound(false);
            if (url.contains("isRoundTitle=1")) {
                titleBar.setBackgroundResource(R.drawable.bg_fee_title);
            } else {
                titleBar.setBackgroundColor(Color.WHITE);
            }
        }
    }

    private void updateLayoutMargin(boolean applyImmediately) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.feeFrame.getLayoutParams();
        if (APP.isInMultiWindowMode) {
            // In multi-window mode the margin is a fixed 100 dp, whatever heightScale holds.
            lp.topMargin = Util.dipToPixel2(this, 100);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // height ends up as the short screen side and top as the long side in either
            // orientation. On a 1080 by 2340 screen top is 2340, so heightScale 0.6 gives a margin
            // of 936 pixels and any value outside (0, 1) gives 585.
            int height = dm.widthPixels >= dm.heightPixels ? dm.heightPixels : dm.widthPixels;

            int top = dm.widthPixels == height ? dm.heightPixels : dm.widthPixels;
            if (this.heightScale > 0 && this.heightScale < 1) {
                lp.topMargin = (int) (top * (1 - this.heightScale));
            } else {
                lp.topMargin = top / 4;
            }
        }
        if (applyImmediately) {
            this.feeFrame.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first walks the web history; with none left it posts 603 so the close-order
                // flow runs, just as the close button does.
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                } else {
                    APP.sendEmptyMessage(603);
                }
                return true;
            // Volume keys are consumed on both key down and key up, so they have no effect while
            // this page is shown.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 加载URL处理
        if (!this.urlLoaded) {
            this.urlLoaded = true;
            // A start without a URL finishes the activity at once.
            if (this.url != null) {
                this.webView.loadUrl(this.url);
            } else {
                this.finish();
            }
        }
    }

    @Override
    public boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing transition with the slide-out-to-bottom animation; every close path
        // goes through here after super.finish().
        Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 判断close order弹窗是否出现
     *
     * @return true  出现
     * false 未出现
     */
    private boolean isCloseOrderPresent() {
        return this.closeOrder != null;
    }

    /**
     * 判断当前页面是否为空白页，是则结束activity
     */
    private void closeIfBlankPage() {
        if (this.webView != null) {
            String title = this.webView.getTitle();
            // A page counts as blank when its title is blank or equals "about:blank"; closing it
            // then also turns off the order toast preference.
            if (StringUtil.isBlank(title) || (TextUtils.equals("about:blank", title))) {
                ReadPreferenceHelper.setShowOrderToast(false);
                this.finish();
            }
        }
    }

    /**
     * 通知h5中订单页面弹窗已关闭
     */
    private void notifyOrderClose() {
        if (this.webView != null) {
            // evaluateJavascript hands back the script's result as a string, and the handling of
            // that result is posted 300 ms later on the activity's handler.
            this.webView.evaluateJavascript("javascript:orderCloseCallBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!StringUtil.isBlank(value)) {
                                    JSONObject obj = new JSONObject(value);
                                    // isBalanceEnough defaults to true when the reply lacks it;
                                    // closeOrder may still be null if the fetch failed or has not
                                    // finished, and it is passed on as it is.
                                    boolean isBalanceEnough = obj.optBoolean("isBalanceEnough", true);
                                    CloseOrderHelper.handleCloseOrder(closeOrder, isBalanceEnough, bookId, chapterId, startFrom, url, null);
                                } else {
                                    // An empty reply is only logged, and CloseOrderHelper is not
                                    // called.
                                    LOG.E("CloseOrder", "js没有响应数据");
                                }
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                        }
                    }, 300);
                }
            });
        }
    }

}
