package com.torbedor.iReader.local.filelocal;

import android.view.View;

/** Empties the search box. */
class ClearClickListener implements View.OnClickListener {
	private final BookSearchFragment mFragment;

	ClearClickListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		mFragment.searchEdit.setText("");
	}
}
