package com.torbedor.iReader.local.filelocal;

import android.content.DialogInterface;

/** The action list was left without a choice: no file is the chosen one any more. */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final BookSearchFragment mFragment;

	DialogCancelListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mFragment.fileInfo = null;
	}
}
