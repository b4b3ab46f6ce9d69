package com.torbedor.iReader.share.tencent;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.Platform.Share.ShareUtil;

/**
 * Follows the authorization page until it redirects back to the app: a token ends it done, an
 * error ends it failed, and the page closes.
 */
class OAuthWebViewClient extends WebViewClient {
	private final OAuthV2AuthorizeWebView mActivity;

	OAuthWebViewClient(OAuthV2AuthorizeWebView activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null || mActivity.oauthInfo == null || !url.startsWith(mActivity.oauthInfo.redirectUri)) {
			return false;
		}
		Bundle values = ShareUtil.parseUrl(url);
		OAuthRequest request = OAuthV2AuthorizeWebView.request;
		if (request != null) {
			if (values.getString("access_token") != null) {
				request.handler.onComplete(values);
			} else {
				request.handler.onError(new Exception(values.getString("error", "no token")));
			}
		}
		mActivity.finish();
		return true;
	}
}
