package com.vellelor.iReader.ui.activity;

import android.view.View;

/** 确定导入：导入选中的书 */
class ImportConfirmClickListener implements View.OnClickListener {
	private final FileBrowserA activity;

	ImportConfirmClickListener(final FileBrowserA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.processSelected();
	}
}
