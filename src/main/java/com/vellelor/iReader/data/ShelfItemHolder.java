package com.vellelor.iReader.data;

import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.item.BookStatus;

/** 书架上一本书的格子（格子 View 的 tag） */
public class ShelfItemHolder {
	public ImageView coverView;
	public String title;
	/** 书的文件路径 */
	public String fileName;
	public String coverPath;
	/** 封面图文件读不出 */
	public boolean coverBroken;
	/** 书籍库的文件类型 */
	public int type;
	/** 下载状态，没有下载时 status 为 0 */
	public BookStatus downloadInfo = new BookStatus();
	public float progress;
	/** 封面要重画 */
	public boolean needsRefresh;
}
