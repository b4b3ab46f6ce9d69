// Stand-in for the Hyphenate chat SDK's push client (not served): keeps the HMS token it is
// given for the chat server, which is not reachable from here.
package com.hyphenate.chat;

public class EMPushClient {
	private static final EMPushClient INSTANCE = new EMPushClient();
	private volatile String hmsToken;

	public static EMPushClient getInstance() {
		return INSTANCE;
	}

	public void sendHMSPushTokenToServer(String token) {
		hmsToken = token;
	}
}
