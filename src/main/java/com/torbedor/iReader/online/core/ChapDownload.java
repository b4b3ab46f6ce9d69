/*
 * Downloads one chapter file through the base Download machinery. When that finishes, it may fetch
 * a cover, and it either downloads the whole book or, if the book file already exists, appends the
 * chapter to it and asks the app to open it. init must run before the task starts, since it sets
 * the ids and paths that onFinish, openBook and save read. Completion and failure are reported to
 * ChapDownloadManager under the chapter file path, so its single-slot queue can move on. cancel
 * stops the follow-up channels opened in onFinish and deletes their files.
 */
package com.torbedor.iReader.online.core;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.online.Download;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

public class ChapDownload extends Download 
{
	private HttpChannel coverChannel;
	private int bookId;
	private int chapId;
	/**
	 * Target path of the whole book; when null or empty, onFinish only posts message 111 and save
	 * writes nothing.
	 */
	private String bookPathName;
	private HttpChannel downloadChannel;
	
	public static final int CHAP_LIVE_NOT_EXIST = 0;
	public static final int CHAP_LIVE_WAIT_SHOW_ORDER = 5;

	
	
	@Override
	public void cancel()
	{
		super.cancel();
		if(downloadChannel != null)
		{
			downloadChannel.cancel();
			downloadChannel.deleteFile();
			downloadChannel = null;
		}
		if(coverChannel != null)
		{
			coverChannel.cancel();
			coverChannel.deleteFile();
			coverChannel = null;
		}
	}
	
	
	
	public void init(int bookId, int cpId, String urlPathName, String bookPathName, 
			String filePathName)
	{
		super.init(urlPathName, filePathName,0,true);	
		this.bookId = bookId;
		this.chapId = cpId;
		this.bookPathName = bookPathName;
		// Deletes any file already at the chapter path before the download begins.
		FILE.delete(filePathName);
	}

	
	
	@Override
	public void onError()
	{
		// The manager keys tasks by chapter path, so the same key drops the task and goes into the
		// posted message.
		ChapDownloadManager.getInstance().cancelTask(mFilePathName);
		ChapDownloadManager.getInstance().startNextWaitingTask();
		APP.sendMessage(112, mFilePathName);
	}
	
	
	
	@Override
	public void onFinish()
	{
		ChapDownloadManager.getInstance().removeTask(mFilePathName);
		// The finished task must be removed first to free the only run slot (getMAXExecNum returns
		// 1); otherwise startNextWaitingTask would see the slot taken and return without starting
		// anything.
		ChapDownloadManager.getInstance().startNextWaitingTask();
				
		if(bookPathName != null && bookPathName.length() > 0)
		{
			//封面
			String coverUrl = URL.appendURLParam(URL.URL_BASE_PHP + "/i/f/jpg/100125/" + bookId + ".jpg");
			String coverFile = PATH.getCoverPathName(bookPathName);
			if(!FILE.isExist(coverFile))
			{
				coverChannel = new HttpChannel();
				coverChannel.setOnHttpEventListener(new CoverDownloadListener(this));
				coverChannel.getUrlFile(coverUrl, coverFile);
			}
			
			//判断文件是否需要下载。已存在文件则无需下载
			if(FILE.isExist(bookPathName))
				openBook();
			else
			{
				//普通下载
				String downloadUrl = URL.appendURLParam(URL.URL_BASE_PHP + "/r/download?type=3&bid=" + bookId);
				downloadChannel = new HttpChannel();
				downloadChannel.setAddedData(String.valueOf(this.chapId));
				downloadChannel.setOnHttpEventListener(new ChapDownloadListener(this));
				downloadChannel.getUrlFile(downloadUrl, bookPathName);
			}
		}
		else
			APP.sendMessage(111, mFilePathName);
	}
	

	
	final void openBook()
	{
		// Passes the book, chapter and cache paths plus the book id to FileEbk3.append before the
		// open message for chapId is sent.
		FileEbk3.append(bookPathName, mFilePathName, PATH.getBookCachePathName(bookPathName), this.bookId);

		ChapDownloadManager.sendOpenBookMSG(bookPathName, chapId, false);
	}
	
	
	
	@Override
	public void save()
	{
		if(bookPathName == null || bookPathName.length() == 0) 
			return;
		// A library row is inserted only when none exists for this path, so repeated saves add no
		// duplicates; the cover path is recorded even if the cover has not been fetched yet.
		BookItem item = DBAdapter.getInstance().queryBook(bookPathName);
		if(item != null)
			return;
		item = new BookItem();
		item.mFile = bookPathName;
		item.mName = FILE.getNameNoPostfix(bookPathName);
		item.mCoverPath = PATH.getCoverPathName(bookPathName); 
		item.mBookID = bookId;
		item.mType = 10;
		DBAdapter.getInstance().insertBook(item);
	}
}
