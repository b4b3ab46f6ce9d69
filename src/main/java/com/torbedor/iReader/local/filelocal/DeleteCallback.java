package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.local.fileindex.FileIndexManager;
import com.torbedor.iReader.local.fileindex.FileInfo;

import java.util.ArrayList;

/** Files were deleted: they leave the lists and the page's caller hears of it. */
class DeleteCallback implements FileIndexManager.Callback {
	private final BookSearchFragment mFragment;

	DeleteCallback(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onFinish(ArrayList<FileInfo> done) {
		mFragment.progressDialogHelper.hide();
		if (mFragment.fileList != null) {
			mFragment.fileList.removeAll(done);
		}
		if (mFragment.searchResult != null) {
			mFragment.searchResult.removeAll(done);
			mFragment.adapter.setData(mFragment.searchResult);
			mFragment.setSelectedCount(mFragment.adapter.getSelected().size());
		}
		if (!done.isEmpty() && mFragment.callback != null) {
			mFragment.callback.onDelete(done);
		}
	}
}
