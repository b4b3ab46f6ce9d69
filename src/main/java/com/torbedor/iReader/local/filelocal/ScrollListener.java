package com.torbedor.iReader.local.filelocal;

import android.widget.AbsListView;

/** Scrolling the list by hand puts the keyboard away. */
class ScrollListener implements AbsListView.OnScrollListener {
	private final BookSearchFragment mFragment;

	ScrollListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && mFragment.inputMethodManager != null) {
			mFragment.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
