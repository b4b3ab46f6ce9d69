package com.torbedor.iReader.local.filelocal;

/** Fills the list for what the search box holds once the page is up. */
class DelayedInitTask implements Runnable {
	private final BookSearchFragment mFragment;

	DelayedInitTask(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void run() {
		if (mFragment.isAdded() && mFragment.searchEdit != null) {
			mFragment.doSearch(mFragment.searchEdit.getText().toString());
		}
	}
}
