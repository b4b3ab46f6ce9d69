package com.torbedor.iReader.share.tencent;

import android.net.Uri;

import com.torbedor.iReader.app.URL;

/**
 * Addresses of the Tencent Weibo open API (on the share server of the URL class).
 */
public class OAuthUrls {
	public static String getAuthorizeUrl(OAuthInfo info) {
		return URL.URL_SHARE_BASE + "/cgi-bin/oauth2/authorize?response_type=token&client_id=" + Uri.encode(info.clientId)
				+ "&redirect_uri=" + Uri.encode(info.redirectUri);
	}

	public static String getAddUrl() {
		return URL.URL_SHARE_BASE + "/t/add";
	}
}
