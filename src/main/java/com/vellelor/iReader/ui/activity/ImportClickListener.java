package com.vellelor.iReader.ui.activity;

import android.view.View;

/** 导入：转入多选导入模式 */
class ImportClickListener implements View.OnClickListener {
	private final FileBrowserA activity;

	ImportClickListener(final FileBrowserA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.mode = 1;
		activity.needReload = true;
		activity.updateBottomButtons();
		activity.loadFiles();
	}
}
