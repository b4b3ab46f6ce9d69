package com.torbedor.iReader.local.filelocal;

import android.content.DialogInterface;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYShowListener;

/** A dialog over the page puts the keyboard away. */
class ShowListener implements OnZYShowListener {
	private final BookSearchFragment mFragment;

	ShowListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if (mFragment.inputMethodManager != null) {
			mFragment.inputMethodManager.hideSoftInputFromWindow(mFragment.searchEdit.getWindowToken(), 0);
		}
	}
}
