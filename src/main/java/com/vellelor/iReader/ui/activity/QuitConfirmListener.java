package com.vellelor.iReader.ui.activity;

import android.content.DialogInterface;

/** 确认退出：关掉程序的全部界面 */
class QuitConfirmListener implements DialogInterface.OnClickListener {
	private final FileBrowserA activity;

	QuitConfirmListener(final FileBrowserA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.finishAffinity();
	}
}
