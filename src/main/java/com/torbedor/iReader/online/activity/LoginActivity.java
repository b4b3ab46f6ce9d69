/*
 * Login page shown in a WebView that fills four fifths of the screen width and three fifths of its
 * height, with a close button. LoginReceiver, LoginHandler, LoginWebViewClient and the click
 * listener are all built from this activity and share its loggedIn flag and URLs. The finish
 * override turns loggedIn into follow-up work chosen by the intent's action: running the collect
 * request or saving the fee login setting. Login broadcasts and the progress receiver are
 * registered in onCreate and released in onDestroy.
 */
package com.torbedor.iReader.online.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.view.CustomWebView;
import com.torbedor.iReader.settings.SettingManager;

public class LoginActivity extends AbsOnlineActivity {
    private String action;
    private FrameLayout container;
    private ImageView closeButton;
    /**
     * Set to false in onCreate; finish reads it to decide what to do after closing.
     */
    boolean loggedIn;
    ProgressBar progressBar;
    String url;
    String collectUrl = "";
    private WebViewClient webViewClient = new LoginWebViewClient(this);
    private BroadcastReceiver receiver = new LoginReceiver(this);
    Handler handler = new LoginHandler(this);
    private View.OnClickListener clickListener = new LoginButtonClickListener(this);

    @Override
    public void finish() {
        // The loading dialog covers the collect request started below.
        if (this.loggedIn) {
            showLoadingDialog();
        }
        // action comes from the Action extra, so a missing extra makes these equals calls throw.
        if (this.action.equals("com.vellelor.iReader.online.collect.login") && this.loggedIn) {
            // The collect request runs on its own thread so finish does not block the UI thread.
            Thread thread = new Thread(new CollectRunnable(this));
            thread.start();
        } else if (this.action.equals("com.vellelor.iReader.online.down.fee.login")) {
            SettingManager sm = SettingManager.getInstance(getApplicationContext());
            // The setting stores whether login succeeded, including false when the user closed
            // without logging in.
            sm.setLoginFeeTip(this.loggedIn);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = getIntent().getStringExtra("url");
        this.action = getIntent().getStringExtra("Action");
        this.collectUrl = getIntent().getStringExtra("CollectUrl");
        this.container = (FrameLayout) getLayoutInflater().inflate(R.layout.login_layout, null);
        this.progressBar = (ProgressBar) this.container.findViewById(R.id.progressBar1);
        this.loggedIn = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        this.webView = (CustomWebView) this.container.findViewById(R.id.login_webView);
        this.webView.setVerticalScrollBarEnabled(false);
        // Integer math, so on a 1080 by 1920 screen the view is 864 by 1152 pixels.
        FrameLayout.LayoutParams margin = new FrameLayout.LayoutParams((screenWidth * 4) / 5, (screenHeight * 3) / 5);
        this.webView.setLayoutParams(margin);
        this.closeButton = (ImageView) this.container.findViewById(R.id.login_close_button);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so the login page is always fetched from the
        // network.
        this.webView.getSettings().setCacheMode(2);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.loadUrl(this.url);
        this.closeButton.setOnClickListener(this.clickListener);
        setContentView(this.container);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vellelor.iReader.online.login.success");
        filter.addAction("com.vellelor.iReader.online.login.fail");
        filter.addAction("com.vellelor.iReader.online.req.fail");
        filter.addAction("com.vellelor.iReader.online.req.ok");
        filter.addAction("com.vellelor.iReader.online.liofce.findPassword");
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(this.receiver, filter);
        registerProgressReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.receiver);
        unregisterProgressReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            // Back walks the WebView history first; with no history it falls through to the
            // default back handling, and only a missing WebView calls finish directly.
            case KeyEvent.KEYCODE_BACK:
                if (this.webView != null) {
                    if (this.webView.canGoBack()) {
                        this.webView.goBack();
                        return true;
                    }
                    break;
                } else {
                    finish();
                    break;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
