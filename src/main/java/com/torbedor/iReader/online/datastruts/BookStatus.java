package com.torbedor.iReader.online.datastruts;

/** 书架上一本下载中的书的状态：mPercent 已下载的比例，mStatus 下载状态（1 下载，2 暂停，3 等待） */
public class BookStatus {
	public final int mIndex;
	public float mPercent;
	public int mStatus;

	public BookStatus(int index) {
		mIndex = index;
	}
}
