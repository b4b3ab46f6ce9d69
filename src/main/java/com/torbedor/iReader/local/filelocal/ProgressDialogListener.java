package com.torbedor.iReader.local.filelocal;

import android.content.DialogInterface;

import com.torbedor.iReader.local.fileindex.FileIndexManager;

/** Back on the progress dialog stops the running job. */
class ProgressDialogListener implements DialogInterface.OnCancelListener {
	ProgressDialogListener(BookSearchFragment fragment) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		FileIndexManager.getInstance().cancel();
	}
}
