package com.vellelor.iReader.g;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.iReader.a.ShelfEntry;

import java.util.ArrayList;

/** 本地书架（书架数据库）上的书；files 为书架上书的路径 */
public class LocalBookShelf {
	private final ArrayList<String> files = new ArrayList<String>();

	/** 重读书架上的书 */
	public void reload() {
		files.clear();
		Cursor c = DBAdapter.getInstance().queryBooks(null, null);
		try {
			int col = c.getColumnIndex("path");
			while (c.moveToNext()) files.add(c.getString(col));
		} finally {
			c.close();
		}
	}

	/** 加一本书；已在书架上时不重复加 */
	public void addBook(ShelfEntry item) {
		if (files.contains(item.path)) return;
		BookItem b = new BookItem();
		b.mFile = item.path;
		b.mName = item.name;
		b.mType = item.type;
		b.mReadTime = item.time;
		DBAdapter.getInstance().insertBook(b);
		files.add(item.path);
	}

	/** 设书的封面 */
	public void setCover(String file, String cover) {
		BookItem b = DBAdapter.getInstance().queryBook(file);
		if (b == null) return;
		b.mCoverPath = cover;
		DBAdapter.getInstance().updateBook(b);
	}

	/** 下载完的书：加上书架 */
	public void addBook(String file) {
		ShelfEntry item = new ShelfEntry();
		item.path = file;
		item.fillIn();
		reload();
		addBook(item);
	}
}
