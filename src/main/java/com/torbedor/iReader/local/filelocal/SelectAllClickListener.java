package com.torbedor.iReader.local.filelocal;

import android.view.View;

/** Chooses all rows, or none when the box was unticked. */
class SelectAllClickListener implements View.OnClickListener {
	private final BookSearchFragment mFragment;

	SelectAllClickListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (mFragment.adapter != null) {
			mFragment.adapter.selectAll(mFragment.selectAllBox.isChecked());
		}
	}
}
