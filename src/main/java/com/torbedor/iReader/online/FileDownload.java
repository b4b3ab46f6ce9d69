/*
 * Ties a Download to the FileDownloadManager singleton: each state change refreshes that manager's
 * info for the path and posts message 126. Finishing or pausing also saves the info and lets the
 * next waiting task start.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

public class FileDownload extends Download 
{
	public static final int		FILE_TYPE_FONT		= 1;		//字体文件
	public static final int		FILE_TYPE_SKIN		= 2;		//皮肤文件
	public static final int		FILE_TYPE_MAX		= 8;		//最大

	protected void onFileTotalSize()
	{
		onRecv();
	}
	
	protected void onError()
	{
		// pause already saves the info and starts the next waiting task before message 125 is
		// posted.
		pause();
		APP.sendMessage(125, mFilePathName);
	}
	
	protected void onRecv()
	{
		FileDownloadManager.getInstance().updateDownloadInfo(mFilePathName);
		APP.sendMessage(126, mFilePathName);
	}
	
	protected void onFinish()
	{
		super.onFinish();
		updateStatus(getRunStatus());
		FileDownloadManager.getInstance().saveDownloadInfo(mFilePathName);		
		
		APP.sendMessage(127, mFilePathName);
		
		FileDownloadManager.getInstance().startWaitingTask();
	}

	public void start()
	{
		super.start();
		updateStatus(getRunStatus());
		
		LOG.I("ireader2", "start:" + mFilePathName);
	}
	
	public void pause()
	{
		super.pause();
		updateStatus(getRunStatus());
		
		LOG.I("ireader2", "pause:" + mFilePathName);
		
		FileDownloadManager.getInstance().saveDownloadInfo(mFilePathName);
		
		//start waiting task 
		FileDownloadManager.getInstance().startWaitingTask();		
	}
	
	public void waiting()
	{
		super.waiting();
		updateStatus(getRunStatus());
	}
	
	//----------------------------------------------------------------------------------------
	
	//更新item中的下载状态
	private void updateStatus(int runStatus)
	{
		// The status argument is unused; every status change just reports through onRecv.
		onRecv();
	}	
}
