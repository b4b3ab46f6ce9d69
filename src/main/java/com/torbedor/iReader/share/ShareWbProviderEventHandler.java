/*
 * Callbacks through which a provider's authorization reports its outcome.
 */
package com.torbedor.iReader.share;

import android.os.Bundle;

public interface ShareWbProviderEventHandler {
	void onComplete(Bundle values);
	void onError(Exception e);
	void onCancel();
}
