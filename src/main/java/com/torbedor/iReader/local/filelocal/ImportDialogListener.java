package com.torbedor.iReader.local.filelocal;

import android.content.DialogInterface;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.local.fileindex.FileInfo;
import com.vellelor.iReaderFree15.R;

import java.util.ArrayList;

/** OK on the import question adds the files; unless importOnly, a single added book is opened. */
class ImportDialogListener implements DialogInterface.OnClickListener {
	private final BookSearchFragment mFragment;
	private final ArrayList<FileInfo> mList;
	private final boolean mImportOnly;

	ImportDialogListener(BookSearchFragment fragment, ArrayList<FileInfo> list, boolean importOnly) {
		mFragment = fragment;
		mList = list;
		mImportOnly = importOnly;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && !mFragment.checkStorageError()) {
			mFragment.showProgressDialog(APP.getString(R.string.loading_add_book));
			mFragment.addToBookshelf(mList, !mImportOnly, true);
		}
	}
}
