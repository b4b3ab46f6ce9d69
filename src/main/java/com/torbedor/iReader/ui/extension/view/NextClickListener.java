package com.torbedor.iReader.ui.extension.view;

import android.view.View;

/**
 * A press on a GroupTextByNext row asks its pop listener for the next page.
 */
class NextClickListener implements View.OnClickListener {
	private final GroupTextByNext mRow;

	NextClickListener(GroupTextByNext row) {
		mRow = row;
	}

	@Override
	public void onClick(View v) {
		if (mRow.popListener != null) {
			mRow.popListener.popNext();
		}
	}
}
