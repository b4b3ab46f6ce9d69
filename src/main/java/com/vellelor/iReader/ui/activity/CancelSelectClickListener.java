package com.vellelor.iReader.ui.activity;

import android.view.View;

/** 取消多选：回到浏览模式（消息 903） */
class CancelSelectClickListener implements View.OnClickListener {
	private final FileBrowserA activity;

	CancelSelectClickListener(final FileBrowserA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.handler.sendEmptyMessage(903);
	}
}
