package com.torbedor.iReader.online.core;

import com.torbedor.iReader.app.APP;

/** Cancelling the chapter list refresh stops its request; the next getChapList asks again. */
class RefreshProgressListener implements APP.OnDialogEventListener {
	private final ChapListData mData;

	RefreshProgressListener(ChapListData data) {
		mData = data;
	}

	@Override
	public void onCancel(Object tag) {
		mData.release();
		mData.loading = false;
		ChapListData.clearSectionId(mData, 0);
	}
}
