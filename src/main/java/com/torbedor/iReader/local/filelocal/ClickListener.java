package com.torbedor.iReader.local.filelocal;

import android.view.View;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

/** A tap in a dialog over the page closes it and gives the search box the keyboard back. */
class ClickListener implements OnZYClickListener {
	private final BookSearchFragment mFragment;

	ClickListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(ZYDialog dialog, View view) {
		if (dialog != null) {
			dialog.dismiss();
		}
		mFragment.showKeyboard();
	}
}
