package com.torbedor.iReader.online.core;

import com.torbedor.iReader.app.APP;

/** Cancelling the chapter download's progress dialog cancels the current fee and its task. */
class ProgressCancelListener implements APP.OnDialogEventListener {
	@Override
	public void onCancel(Object tag) {
		FeeManager.getInstance().cancelCurrDownloadTask();
	}
}
