/*
 * Runs Sina Weibo authorization in a WebView page. start stores the URL, listener and callback in
 * static AuthConfig fields, and onCreate copies them into the activity and loads the URL.
 * handleRedirectUrl turns the redirect's query values into either a completion or an error on the
 * callback. Session cookies are removed when the activity is destroyed.
 */
package com.torbedor.iReader.share.sina;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.share.AuthCallback;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.share.WindowFrameView;

public class SinaAuthActivity extends ActivityBase {
	private String authUrl;
	AuthListener authListener;
	AuthCallback callback;

	/**
	 * 解析授权回调地址，并把结果交给回调
	 */
	static void handleRedirectUrl(SinaAuthActivity activity, String url) {
		// The redirect URL's parameters end up in a Bundle, and success is judged only by the
		// error and error_code keys both being absent.
		Bundle values = ShareUtil.parseUrl(url);
		String error = values.getString("error");
		String errorCode = values.getString("error_code");
		String debug = "handleRedirectUrl URL: " + error + ":" + errorCode;
		if (error == null && errorCode == null) {
			activity.callback.onComplete(values);
		} else if ("access_denied".equals(error)) {
			// 用户拒绝授权，不回调
			AuthCallback deniedCallback = activity.callback;
		} else {
			// A missing error_code becomes -1, so a redirect carrying error=invalid_request and no
			// code yields SinaAuthError("invalid_request", -1).
			activity.callback.onError(new SinaAuthError(error, errorCode == null ? -1 : Integer.parseInt(errorCode)));
		}
	}

	/**
	 * Only records the arguments; nothing is launched here. It must run before the activity is
	 * created, because onCreate reads them back from AuthConfig, and a later call replaces them
	 * for any activity created afterwards.
	 */
	public static void start(String authUrl, AuthListener a, AuthCallback c) {
		AuthConfig.url = authUrl;
		AuthConfig.listener = a;
		AuthConfig.callback = c;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authListener = AuthConfig.listener;
		authUrl = AuthConfig.url;
		callback = AuthConfig.callback;
		WindowFrameView titleBarView = new WindowFrameView(this ,this);
		setContentView(titleBarView);
		titleBarView.setTitle(getString(R.string.share_weibo_sina));

		LinearLayout layout = new LinearLayout(this);
		WebView webView = new WebView(this);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		layout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The client set here handles the page's navigation, and it is set before loadUrl so that
		// it covers the very first load.
		webView.setWebViewClient(new AuthWebViewClient(this, (byte) 0));
		webView.loadUrl(authUrl);

		titleBarView.setContentView(layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//清除Cookies。
		CookieSyncManager.createInstance(this);  
        CookieSyncManager.getInstance().startSync();  
        CookieManager.getInstance().removeSessionCookie(); 
	}
}
