package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.local.fileindex.FileIndexManager;
import com.torbedor.iReader.local.fileindex.FileInfo;
import com.vellelor.iReaderFree15.R;

import java.util.ArrayList;

import app.ui.widget.ToastUtil;

/** Files were added: the rows and the count are drawn again and the page's caller hears of it. */
class AddToBookshelfCallback implements FileIndexManager.Callback {
	private final BookSearchFragment mFragment;

	AddToBookshelfCallback(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onFinish(ArrayList<FileInfo> done) {
		mFragment.progressDialogHelper.hide();
		mFragment.adapter.notifyDataSetChanged();
		mFragment.setSelectedCount(mFragment.adapter.getSelected().size());
		ToastUtil.showToast(String.format(APP.getString(R.string.file_added_count), done.size()));
		if (!done.isEmpty()) {
			mFragment.shouldRefresh = true;
			if (mFragment.callback != null) {
				mFragment.callback.onAddToShelf(done);
			}
		}
	}
}
