package com.vellelor.iReader.ui.activity;

import android.view.View;

/** 刷新：重新列出当前目录 */
class RefreshClickListener implements View.OnClickListener {
	private final FileBrowserA activity;

	RefreshClickListener(final FileBrowserA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.refresh();
	}
}
