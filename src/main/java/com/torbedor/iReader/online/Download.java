/*
 * Downloads one URL into a local file with resume: init records the target and the size of any
 * partial file, start or reStart open a fresh HttpChannel with a Range header built from that
 * size, and one listener turns channel events into progress, retry, error and finish handling.
 * Data can go to a ".tmp" file that is renamed to the final path on completion. Subclasses react
 * through the on* hooks.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.http.DATA_ON_RECV;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.tools.FILE;

public class Download 
{
	public static final int		STATUS_STOP				= 0;						//停止
	public static final int		STATUS_RUN				= 1;						//运行
	public static final int		STATUS_PAUSE			= 2;						//暂停
	public static final int		STATUS_WAIT				= 3;						//等待中
	public static final int		STATUS_FINISH			= 4;						//完成
	public static final int		MAX_RETRY_COUNT			= 3;						//最大重试次数

	protected String			mUrl;												//URL
	protected String			mFilePathName;										//文件路径名
	protected int				mFileSize;											//文件大小
	protected int	    		mLiveStatus				= STATUS_STOP;
	private int					mRunStatus;											//运行状态
	private HttpChannel			mHttpChannel;
	protected DOWNLOAD_INFO		mDownloadInfo;
	private int					mRetryCount;										//重试次数
	/**
	 * Either mFilePathName itself or mFilePathName plus ".tmp"; all sizes and Range offsets are
	 * read from this file.
	 */
	private String				mFiltpathNameTmp;									//下载中写入的文件路径名
	
	public String getFilePathName()
	{
		return mFilePathName;
	}
	
	public DOWNLOAD_INFO getDownloadInfo()
	{
		mDownloadInfo.downloadStatus = mRunStatus;
		return mDownloadInfo;
	}

	public int getRunStatus()
	{
		return mRunStatus;
	}

	//------------------------------------------------------------------------------
	public void save() {}
	public void setRunStatus(int runStatus)		{mRunStatus = runStatus;}								
	//------------------------------------------------------------------------------

	public static String createTmpPathName(String filePathName)
	{
		return filePathName + ".tmp";
	}

	public void init(String URL, String filePathName, int fileSize, boolean isTmpName)
	{
		mUrl				= URL;
		mFilePathName 		= filePathName;
		mFiltpathNameTmp	= isTmpName ? createTmpPathName(mFilePathName) : mFilePathName;
		mFileSize			= fileSize;
		mRunStatus 			= STATUS_STOP;
		
		mDownloadInfo 		= new DOWNLOAD_INFO();		
		mDownloadInfo.filePathName	= mFilePathName;
		mDownloadInfo.fileTotalSize	= mFileSize;			
		// Size of any partial file already on disk, so a resumed task reports its progress before
		// it starts.
		mDownloadInfo.fileCurrSize	= (int)FILE.getSize(mFiltpathNameTmp);
		mDownloadInfo.downloadSize  = mDownloadInfo.fileCurrSize;
		
		mRetryCount			= 0;
	}
	
	private void initHttp()
	{
		// Cancels and drops any earlier channel before building a new one, so each start or
		// reStart has its own channel and listener.
		if (mHttpChannel != null)
		{
			mHttpChannel.cancel();
			mHttpChannel = null;
		}

		mHttpChannel = new HttpChannel();		
		mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() 
		{
			public void onHttpEvent(HttpChannel httpClient, int event, Object msg) 
			{
				switch (event) 
				{
					case HttpChannel.EVENT_ERROR:													//接收错误
						
						String errorMsg = (String)msg;
						// Only this message counts toward retries; with MAX_RETRY_COUNT 3 the
						// first two failures call reStart and the third calls onError. Any other
						// error goes straight to onError.
						if (errorMsg.equals("recv body error"))
						{
							mRetryCount++;
							if (mRetryCount < MAX_RETRY_COUNT)
								reStart();
							else
								onError();
						}
						else
						{
							onError();
						}
						break;
						
					case HttpChannel.EVENT_HEADER:													//接收到头
					
						DATA_ON_RECV dataOnRecv = (DATA_ON_RECV)msg;
						// Only when init got no size: e.g. 1000 bytes already on disk plus a
						// Content-Length of 4000 gives 5000.
						if (mDownloadInfo.fileTotalSize == 0)
						{
							mDownloadInfo.fileTotalSize = dataOnRecv.contentLength + mDownloadInfo.fileCurrSize;
							onFileTotalSize();
						}
						break;
						
					case HttpChannel.EVENT_FILE_DONE:													//接收完成	

						if (FILE.isExist(mFiltpathNameTmp) == false)
						{
							onError();
						}
						else
						{
							// The rename runs only in temp-file mode, and before onFinish, so
							// subclasses see the file at its final path.
							if (mFiltpathNameTmp.equals(mFilePathName) == false)
								FILE.rename(mFiltpathNameTmp, mFilePathName);
								
							onFinish();
						}
						break;
						
					case HttpChannel.EVENT_TIMER:													//计时器	
					
					   	mDownloadInfo.fileCurrSize = (int)FILE.getSize(mFiltpathNameTmp);
						onRecv();
						break;
				}
			}
		});
	}
	
	public void start()
	{
		initHttp();
		
		mRunStatus = STATUS_RUN;
		// Re-read the partial size so the Range starts where the file ends: 1000 bytes on disk
		// gives "bytes=1000-".
		mDownloadInfo.fileCurrSize = (int)FILE.getSize(mFiltpathNameTmp);
		
		String range = new String("bytes=" + mDownloadInfo.fileCurrSize + "-"); 
		mHttpChannel.setRequestProperty("Range", range);		
		mHttpChannel.getUrlFileContinue(mUrl, mFiltpathNameTmp);
	}
	
	protected void reStart()
	{
		initHttp();
				
		mRunStatus = STATUS_RUN;
		mDownloadInfo.fileCurrSize = (int)FILE.getSize(mFiltpathNameTmp);

		String range = new String("bytes=" + mDownloadInfo.fileCurrSize + "-"); 
		mHttpChannel.setRequestProperty("Range", range);
		mHttpChannel.getUrlFileContinue(mUrl, mFiltpathNameTmp);
	}
	
	public void setURL(String URL)
	{
		mUrl = URL;
	}
	
	public void pause()
	{
		mRunStatus 	= 	STATUS_PAUSE;
		mRetryCount	=	0;
		
		if (mHttpChannel != null)		
			mHttpChannel.cancel();
	}
	
	public void waiting()
	{
		mRunStatus 	=	STATUS_WAIT;
		mRetryCount	= 	0;
		
		if (mHttpChannel != null)		
			mHttpChannel.cancel();
	}

	public void cancel()
	{
		mRunStatus = STATUS_STOP;
		if (mHttpChannel != null)		
		{
			mHttpChannel.cancel();
			// Unlike pause and waiting, also asks the channel to delete its file; a task never
			// started has no channel, so nothing is deleted.
			mHttpChannel.deleteFile();
		}
	}
	
	//------------------------------------------------------------------------------
	
	protected void onFileTotalSize()					//文件总字节数
	{
		
	}
	
	protected void onError()							//发生错误时
	{
		
	}
	
	protected void onRecv()								//定时器用于更新下载项信息
	{
		
	}
	
	protected void onFinish()
	{	
		mRunStatus = STATUS_FINISH;
	}
}
