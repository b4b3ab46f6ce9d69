/*
 * One whole-book download of EBK3DownloadManager. Its booklist row keeps the download (downurl,
 * downtotalsize, downstatus non-zero until done) so that init can restore it; a finished or failed
 * task lets the next waiting one start.
 */
package com.torbedor.iReader.online.core;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.online.Download;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

class EBK3Task extends Download {
	private int mBookId;

	void setTaskInfo(int bookId, String downURL, String bookPathName, int totalBytes) {
		init(downURL, bookPathName, totalBytes, true);
		mBookId = bookId;
	}

	@Override
	public void save() {
		DBAdapter db = DBAdapter.getInstance();
		BookItem item = db.queryBook(mFilePathName);
		boolean isNew = item == null;
		if (isNew) {
			item = new BookItem();
			item.mFile = mFilePathName;
			item.mName = FILE.getNameNoPostfix(mFilePathName);
			item.mBookID = mBookId;
			item.mType = 10;
		}
		item.mDownUrl = mUrl;
		item.mDownTotalSize = getDownloadInfo().fileTotalSize;
		item.mDownStatus = getRunStatus() == STATUS_FINISH ? 0 : 1;
		if (isNew) {
			db.insertBook(item);
		} else {
			db.updateBook(item);
		}
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		save();
		EBK3DownloadManager.getInstance().removeTask(mFilePathName);
		EBK3DownloadManager.getInstance().startWaitingTask();
	}

	@Override
	protected void onError() {
		pause();
		EBK3DownloadManager.getInstance().startWaitingTask();
	}
}
