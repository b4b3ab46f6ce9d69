package com.torbedor.iReader.local.filelocal;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree15.R;

/** Puts the chosen rows on the shelf. */
class AddToShelfClickListener implements View.OnClickListener {
	private final BookSearchFragment mFragment;

	AddToShelfClickListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (mFragment.adapter == null || mFragment.selectedCount == 0 || mFragment.checkStorageError()) {
			return;
		}
		mFragment.showProgressDialog(APP.getString(R.string.loading_add_book));
		mFragment.addToBookshelf(mFragment.adapter.getSelected(), false, true);
	}
}
