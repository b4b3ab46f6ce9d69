package com.torbedor.iReader.share.sina;

import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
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
		SPHelper.getInstance().setString(KEY_TOKEN, values.getString("access_token"));
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
			com.torbedor.iReader.tools.LOG.e(e);
		}
		setExpiredDate(System.currentTimeMillis() + expiresIn * 1000);
		setUserName(values.getString("uid"));
		setUserLogin(true);
		super.onComplete(values);
	}

	@Override
	public void shareTextImg(String text, String imgPath) {
		String token = SPHelper.getInstance().getString(KEY_TOKEN, "");
		try {
			String body = "access_token=" + java.net.URLEncoder.encode(token, "UTF-8")
					+ "&status=" + java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8");
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(URL.URL_SHARE_BASE + "/2/statuses/update.json").openConnection();
			c.setConnectTimeout(CON_TIME_OUT_MS);
			c.setReadTimeout(CON_TIME_OUT_MS);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes("UTF-8"));
			int code = c.getResponseCode();
			if (code == 401) {
				logoutUser();
			}
			APP.showToast(code == 200 ? APP.getString(com.vellelor.iReaderFree.R.string.errcode_success)
					: APP.getString(com.vellelor.iReaderFree.R.string.share_fail));
		} catch (Exception e) {
			com.torbedor.iReader.tools.LOG.e(e);
			APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.share_fail));
		}
	}
}
