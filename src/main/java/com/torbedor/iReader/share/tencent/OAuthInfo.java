package com.torbedor.iReader.share.tencent;

import java.io.Serializable;

/**
 * The app's Tencent Weibo key and where the authorization page sends the user back to.
 */
public class OAuthInfo implements Serializable {
	public String clientId;
	public String redirectUri;

	public OAuthInfo(String clientId, String redirectUri) {
		this.clientId = clientId;
		this.redirectUri = redirectUri;
	}
}
