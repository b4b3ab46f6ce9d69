package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.local.fileindex.FileIndexManager;
import com.torbedor.iReader.local.fileindex.FileInfo;

/** A file was opened in the reader: its row shows it on the shelf and the page's caller hears of it. */
class OpenFileCallback implements FileIndexManager.OpenCallback {
	private final BookSearchFragment mFragment;

	OpenFileCallback(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onOpen(FileInfo info) {
		if (mFragment.adapter != null) {
			mFragment.adapter.notifyDataSetChanged();
		}
		if (mFragment.callback != null) {
			mFragment.callback.onOpen(info.filePath, info.fileName);
		}
	}
}
