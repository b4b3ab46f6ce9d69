package com.torbedor.iReader.online.core;

import com.torbedor.iReader.online.EBK3_TASK_INFO;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.view.dialog.DialogSimpleConfirm;

/** On confirm, the existing book file is replaced: deleted and downloaded again. */
class FileReplaceConfirmListener implements DialogSimpleConfirm.OnConfirmEventListener {
	private final EBK3DownloadManager mManager;

	FileReplaceConfirmListener(EBK3DownloadManager manager) {
		mManager = manager;
	}

	@Override
	public void onResult(boolean isConfirm, Object param) {
		if (isConfirm) {
			EBK3_TASK_INFO info = (EBK3_TASK_INFO) param;
			FILE.delete(info.bookPathName);
			mManager.startTask(info.bookId, info.bookPathName, info.totalBytes, info.urlConfirm, info.downURL);
		}
	}

	@Override
	public void onKeyBack() {
	}
}
