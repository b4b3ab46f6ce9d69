package com.torbedor.iReader.share.tencent;

import com.torbedor.iReader.share.ShareWbProviderEventHandler;

/**
 * An authorization under way: who hears how it ends.
 */
public class OAuthRequest {
	final ShareWbProviderEventHandler handler;

	public OAuthRequest(ShareWbProviderEventHandler handler) {
		this.handler = handler;
	}
}
