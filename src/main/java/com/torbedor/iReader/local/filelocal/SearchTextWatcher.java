package com.torbedor.iReader.local.filelocal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Searches again at each change of the search box; the clear button shows while it holds text. */
class SearchTextWatcher implements TextWatcher {
	private final BookSearchFragment mFragment;

	SearchTextWatcher(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mFragment.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		mFragment.doSearch(s.toString());
	}
}
