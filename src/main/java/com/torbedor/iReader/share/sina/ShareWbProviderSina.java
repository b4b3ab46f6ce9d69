package com.torbedor.iReader.share.sina;

import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.share.AuthCallback;
import com.torbedor.iReader.share.ShareWbProviderBase;

import platform.AppIdUtil;

/**
 * Weibo posts through the Weibo open API (on the share server of the URL class): the user
 * authorizes the app in a web page, the token it gives is kept until it expires, and a post is a
 * status update with it.
 */
public class ShareWbProviderSina extends ShareWbProviderBase implements AuthCallback, AuthListener {
	public static final String REDIRECT_URL = "https://www.reader.example/weibo/callback";
	private static final String KEY_TOKEN = "sina.accessToken";

	@Override
	protected String getProviderName() {
		return "sina";
	}

	@Override
	public void authorize(Activity act) {
		String url = URL.URL_SHARE_BASE + "/oauth2/authorize?response_type=token&client_id="
				+ AppIdUtil.getAppKey(act, "weibo") + "&redirect_uri=" + android.net.Uri.encode(REDIRECT_URL);
		SinaAuthActivity.start(url, this, this);
		act.startActivity(new Intent(act, SinaAuthActivity.class));
	}

	/** Keeps the token of the redirect (expires_in seconds from now), then posts the waiting text. */
	@Override
	public void onComplete(Bundle values) {
		keepToken(KEY_TOKEN, values, "uid");
		super.onComplete(values);
	}

	@Override
	public void shareTextImg(String text, String imgPath) {
		postText(URL.URL_SHARE_BASE + "/2/statuses/update.json", KEY_TOKEN, "status", text);
	}
}
