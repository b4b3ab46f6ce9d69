package com.torbedor.iReader.local.filelocal;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

/** Leaves the search for the book store tab of the main screen. */
class SearchBookCityClickListener implements View.OnClickListener {
	private final BookSearchFragment mFragment;

	SearchBookCityClickListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Activity activity = mFragment.getActivity();
		mFragment.onNavigationClick(v);
		if (activity instanceof ActivityBookShelf) {
			((ActivityBookShelf) activity).switchTabWithBundle(1, null);
		}
	}
}
