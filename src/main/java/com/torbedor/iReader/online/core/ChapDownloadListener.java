package com.torbedor.iReader.online.core;

import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.tools.LOG;

/** The whole book of a downloaded chapter: once it is saved, the chapter is appended and the book opened. */
class ChapDownloadListener implements OnHttpEventListener {
	private final ChapDownload mDownload;

	ChapDownloadListener(ChapDownload download) {
		mDownload = download;
	}

	@Override
	public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
		if (event == HttpChannel.EVENT_FILE_DONE) {
			mDownload.openBook();
		} else if (event == HttpChannel.EVENT_ERROR) {
			LOG.E("chap", "book of chapter " + httpClient.getAddedData() + ": " + msg);
			httpClient.deleteFile();
			mDownload.onError();
		}
	}
}
