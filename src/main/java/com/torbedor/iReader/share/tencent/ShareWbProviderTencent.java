package com.torbedor.iReader.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.share.ShareWbProviderBase;

import platform.AppIdUtil;

/**
 * Tencent Weibo posts: OAuth 2.0 in a web page (OAuthV2AuthorizeWebView), the token kept until it
 * expires, and a post is "t/add" with it.
 */
public class ShareWbProviderTencent extends ShareWbProviderBase {
	public static final String REDIRECT_URL = "https://www.reader.example/tencent/callback";
	private static final String KEY_TOKEN = "tencent.accessToken";

	@Override
	protected String getProviderName() {
		return "tencent";
	}

	@Override
	public void authorize(Activity act) {
		OAuthV2AuthorizeWebView.setRequest(new OAuthRequest(this));
		Intent intent = new Intent(act, OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", new OAuthInfo(AppIdUtil.getAppKey(act, "tencent_weibo"), REDIRECT_URL));
		act.startActivity(intent);
	}

	@Override
	public void onComplete(Bundle values) {
		keepToken(KEY_TOKEN, values, "name");
		super.onComplete(values);
	}

	@Override
	public void shareTextImg(String text, String imgPath) {
		postText(OAuthUrls.getAddUrl(), KEY_TOKEN, "content", text);
	}
}
