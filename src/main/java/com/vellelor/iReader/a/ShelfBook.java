package com.vellelor.iReader.a;

import android.content.Context;

import com.vellelor.iReader.d.StoreContext;

import java.io.File;
import java.io.IOException;

/** 加上本地书架的一本书；各格式的书由子类给出 */
public abstract class ShelfBook {
	protected final String path;
	protected final Context context;
	protected final String cover;

	protected ShelfBook(String path, Context context, String cover) {
		this.path = path;
		this.context = context;
		this.cover = cover;
	}

	/** 书文件读不出（不在或为空）时为 -1 */
	public int checkReadable() {
		File file = new File(path);
		return file.isFile() && file.length() > 0 ? 0 : -1;
	}

	/** 把书加上书架，有封面时一并设上 */
	public void addToShelf() throws BookFormatException, IOException {
		if (checkReadable() == -1) throw new IOException("cannot read " + path);
		StoreContext.getInstance().shelf.addBook(path);
		if (cover != null) StoreContext.getInstance().shelf.setCover(path, cover);
	}
}
