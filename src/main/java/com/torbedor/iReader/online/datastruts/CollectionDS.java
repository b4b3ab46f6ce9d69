package com.torbedor.iReader.online.datastruts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 收藏夹中的一条：键、封面图路径、书名、作者、下载地址与收藏时间（yyyyMMddHHmmss） */
public class CollectionDS {
	private final String key, imgPath, title, author, downUrl;
	private long saveDate;

	public CollectionDS(String key, String imgPath, String title, String author, String downUrl) {
		this.key = key;
		this.imgPath = imgPath;
		this.title = title;
		this.author = author;
		this.downUrl = downUrl;
	}

	public String getCollect_key() { return key; }
	public String getDownLoadURL() { return downUrl; }
	public String getmTitle() { return title; }
	public String getmAuthor() { return author; }
	public long getSaveDate() { return saveDate; }
	public void setSaveDate(long date) { saveDate = date; }

	/** 封面图；没有封面文件时为 null */
	public Bitmap getBitmap(Context context) {
		return BitmapFactory.decodeFile(imgPath);
	}
}
