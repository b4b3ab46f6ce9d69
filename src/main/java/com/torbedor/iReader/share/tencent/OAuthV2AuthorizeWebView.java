/*
 * Shows the Tencent Weibo OAuth 2.0 authorize page in a WebView. onCreate takes an OAuthInfo from
 * the launching intent, builds the authorize URL from it and loads that URL, with
 * OAuthWebViewClient handling navigation.
 */
package com.torbedor.iReader.share.tencent;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.share.WindowFrameView;

/**
 * 用户打开认证页面，以OAuth2.0方式进行认证。该界面用于处理认证流程。
 */
public class OAuthV2AuthorizeWebView extends ActivityBase {
	
	/**
	 * Stores the request in a static field, so it is shared by every instance and outlives any
	 * single activity.
	 */
	public static void setRequest(OAuthRequest request) {
		OAuthV2AuthorizeWebView.request = request;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowFrameView titleBarView = new WindowFrameView(this ,this);
		setContentView(titleBarView);
		titleBarView.setTitle(getString(R.string.share_weibo_tencent));

		LinearLayout layout = new LinearLayout(this);
		WebView webView = new WebView(this);
		layout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		titleBarView.setContentView(layout);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a Serializable OAuthInfo under "oauth". Without extras,
		// getExtras returns null and this line throws.
		oauthInfo = (OAuthInfo)extras.getSerializable("oauth");

		String url = OAuthUrls.getAuthorizeUrl(oauthInfo);	// 获取认证的URL。
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);	// 设置支持JavaScript脚本。
		settings.setSupportZoom(true);			// 设置支持缩放控件。
		webView.requestFocus();					// 设置页面获取焦点。
		
		webView.setWebViewClient(new OAuthWebViewClient(this));

		webView.loadUrl(url);
	}

	/**
	 * Set in onCreate from the intent, and passed on when the authorize URL is built.
	 */
	OAuthInfo oauthInfo;
	static OAuthRequest request;
}
