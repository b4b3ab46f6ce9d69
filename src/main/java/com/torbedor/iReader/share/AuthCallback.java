package com.torbedor.iReader.share;

import android.os.Bundle;

/**
 * How an authorization page ends: the values of its redirect (access_token, expires_in …) or
 * the error.
 */
public interface AuthCallback {
	void onComplete(Bundle values);

	void onError(Exception e);
}
