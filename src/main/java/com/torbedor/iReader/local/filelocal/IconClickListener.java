package com.torbedor.iReader.local.filelocal;

import android.view.View;

/** The search icon searches for what the box holds. */
class IconClickListener implements View.OnClickListener {
	private final BookSearchFragment mFragment;

	IconClickListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		mFragment.doSearch(mFragment.searchEdit.getText().toString());
	}
}
