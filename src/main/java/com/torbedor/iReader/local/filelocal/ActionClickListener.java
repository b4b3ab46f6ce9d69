package com.torbedor.iReader.local.filelocal;

import android.content.DialogInterface;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogUtil;
import com.torbedor.iReader.local.fileindex.FileInfo;
import com.vellelor.iReaderFree15.R;

import java.util.ArrayList;

/** Deletes files after a question: the given ones, or else the chosen rows. */
class ActionClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final BookSearchFragment mFragment;
	private final ArrayList<FileInfo> mList;

	ActionClickListener(BookSearchFragment fragment) {
		this(fragment, null);
	}

	ActionClickListener(BookSearchFragment fragment, ArrayList<FileInfo> list) {
		mFragment = fragment;
		mList = list;
	}

	@Override
	public void onClick(View v) {
		BookshelfDialogUtil.showConfirmDialog(mFragment.getActivity(), APP.getString(R.string.ask_tital),
				APP.getString(R.string.file_delete), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ArrayList<FileInfo> list = mList != null ? mList : mFragment.adapter == null ? null : mFragment.adapter.getSelected();
		if (which == DialogInterface.BUTTON_POSITIVE && list != null && !list.isEmpty()) {
			mFragment.showProgressDialog(APP.getString(R.string.hint_book_del));
			mFragment.deleteFiles(list, false);
		}
	}
}
