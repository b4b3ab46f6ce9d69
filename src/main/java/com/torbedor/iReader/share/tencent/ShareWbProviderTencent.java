package com.torbedor.iReader.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.share.ShareWbProviderBase;
import com.vellelor.iReaderFree.R;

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
		SPHelper.getInstance().setString(KEY_TOKEN, values.getString("access_token"));
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
			com.torbedor.iReader.tools.LOG.e(e);
		}
		setExpiredDate(System.currentTimeMillis() + expiresIn * 1000);
		setUserName(values.getString("name"));
		setUserLogin(true);
		super.onComplete(values);
	}

	@Override
	public void shareTextImg(String text, String imgPath) {
		try {
			String body = "access_token=" + java.net.URLEncoder.encode(SPHelper.getInstance().getString(KEY_TOKEN, ""), "UTF-8")
					+ "&content=" + java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8");
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(OAuthUrls.getAddUrl()).openConnection();
			c.setConnectTimeout(CON_TIME_OUT_MS);
			c.setReadTimeout(CON_TIME_OUT_MS);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes("UTF-8"));
			int code = c.getResponseCode();
			if (code == 401) {
				logoutUser();
			}
			APP.showToast(APP.getString(code == 200 ? R.string.errcode_success : R.string.share_fail));
		} catch (Exception e) {
			com.torbedor.iReader.tools.LOG.e(e);
			APP.showToast(APP.getString(R.string.share_fail));
		}
	}
}
