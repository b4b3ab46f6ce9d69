package com.torbedor.iReader.online.core;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;

/**
 * The chapter list request of a ChapListData: the saved XML is parsed into the list and the cache,
 * and the event listener hears how many chapters are new and how many there are. A list kept only
 * as a count (no chapters list) starts the next book from its cache again.
 */
class ChapListHttpListener implements OnHttpEventListener {
	private final ChapListData mData;

	ChapListHttpListener(ChapListData data) {
		mData = data;
	}

	@Override
	public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
		if (event != HttpChannel.EVENT_FILE_DONE && event != HttpChannel.EVENT_ERROR) {
			return;
		}
		boolean wasLoading = mData.loading;
		mData.loading = false;
		if (wasLoading) {
			APP.hideProgressDialog();
		}
		OnChapListUpdateEventListener listener = mData.eventListener;
		if (event == HttpChannel.EVENT_ERROR) {
			if (listener != null) {
				listener.onUpdateError(0);
			}
			return;
		}
		int before = mData.sectionId;
		ChapListData.createListFromXML(mData);
		int newCount = mData.sectionId - before + mData.pendingCount;
		int total = mData.sectionId + mData.pendingCount;
		if (mData.chapters == null) {
			ChapListData.clearSectionId(mData, total);
		}
		if (listener != null) {
			listener.onUpdateFinish(newCount, total);
		}
	}
}
