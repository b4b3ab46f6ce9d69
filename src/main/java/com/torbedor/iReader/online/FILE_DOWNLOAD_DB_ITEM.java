package com.torbedor.iReader.online;

/** 一个可下载文件（字体、皮肤）在 downloadlist 表中的一行 */
public class FILE_DOWNLOAD_DB_ITEM {
	public int id;
	/** FileDownload.FILE_TYPE_* */
	public int type;
	public String filePathName;
	public String showName;
	public String url;
	public String imageURL;
	public int fileTotalSize;
	/** Download.STATUS_* */
	public int status;
	public String sizeString;
	public String progressInfo;
	public int isHidden;
}
