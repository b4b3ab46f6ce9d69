package com.vellelor.iReader.ui.activity;

import android.view.View;

/** 全选或全不选 */
class SelectAllClickListener implements View.OnClickListener {
	private final FileBrowserA activity;

	SelectAllClickListener(final FileBrowserA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.toggleAllSelection();
	}
}
