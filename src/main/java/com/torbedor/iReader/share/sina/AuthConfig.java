package com.torbedor.iReader.share.sina;

import com.torbedor.iReader.share.AuthCallback;

/**
 * The authorization SinaAuthActivity shows next (set by SinaAuthActivity.start).
 */
class AuthConfig {
	static String url;
	static AuthListener listener;
	static AuthCallback callback;
}
