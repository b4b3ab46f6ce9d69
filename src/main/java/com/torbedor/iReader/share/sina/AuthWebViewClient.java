package com.torbedor.iReader.share.sina;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the authorization page until it redirects to the app's address, whose values it hands
 * to the activity's callback, and then closes the page.
 */
class AuthWebViewClient extends WebViewClient {
	private final SinaAuthActivity mActivity;

	AuthWebViewClient(SinaAuthActivity activity, byte unused) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith(ShareWbProviderSina.REDIRECT_URL)) {
			SinaAuthActivity.handleRedirectUrl(mActivity, url);
			mActivity.finish();
			return true;
		}
		return false;
	}
}
