package com.torbedor.iReader.local.filelocal;

import android.view.View;
import android.widget.AdapterView;

/** A long press offers the file's actions; a book already on the shelf is not offered for adding. */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final BookSearchFragment mFragment;

	ItemLongClickListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mFragment.fileInfo = mFragment.adapter.getItem(position);
		mFragment.showListDialog(mFragment.fileInfo.isImported);
		return true;
	}
}
