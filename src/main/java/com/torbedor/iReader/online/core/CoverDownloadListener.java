package com.torbedor.iReader.online.core;

import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;

/** The cover of a chapter's book: a failed download leaves no partial file. */
class CoverDownloadListener implements OnHttpEventListener {
	CoverDownloadListener(ChapDownload download) {
	}

	@Override
	public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
		if (event == HttpChannel.EVENT_ERROR) {
			httpClient.deleteFile();
		}
	}
}
