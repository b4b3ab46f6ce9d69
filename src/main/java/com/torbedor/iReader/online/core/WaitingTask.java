package com.torbedor.iReader.online.core;

/** A chapter waiting in ChapDownloadManager's queue. */
class WaitingTask {
	int bookId;
	int chapIndex;
	/** ChapDownloadManager.CHAP_DOWNLOAD_TYPE_* */
	int type;

	WaitingTask(ChapDownloadManager manager) {
	}
}
