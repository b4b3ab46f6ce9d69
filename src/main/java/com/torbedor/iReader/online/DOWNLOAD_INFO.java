package com.torbedor.iReader.online;

/** 一个下载任务的进度（Download.getDownloadInfo） */
public class DOWNLOAD_INFO {
	public String filePathName;
	/** 文件总字节数，不知道时为 0 */
	public int fileTotalSize;
	/** 已写入本地的字节数 */
	public int fileCurrSize;
	/** 任务开始时本地已有的字节数 */
	public int downloadSize;
	/** Download.STATUS_* */
	public int downloadStatus;
}
