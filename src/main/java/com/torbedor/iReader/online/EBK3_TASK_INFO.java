package com.torbedor.iReader.online;

/** A whole-book download asked for again while its file exists (EBK3DownloadManager.startTask). */
public class EBK3_TASK_INFO {
	public int bookId;
	public String bookPathName;
	public int totalBytes;
	public String urlConfirm;
	public String downURL;
}
