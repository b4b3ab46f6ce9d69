package com.torbedor.iReader.local.filelocal;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.local.fileindex.FileInfo;

/** A tap opens a book already on the shelf and chooses or unchooses any other file. */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final BookSearchFragment mFragment;

	ItemClickListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo info = mFragment.adapter.getItem(position);
		if (info.isImported) {
			mFragment.fileInfo = info;
			mFragment.openFile();
		} else {
			mFragment.adapter.toggle(position);
		}
	}
}
