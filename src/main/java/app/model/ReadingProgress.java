package app.model;

import android.database.Cursor;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import app.cloud.BookFileUtil;

import java.util.ArrayList;

import note.Bookmark;
import store.IdeaStore;

/**
 * 本机最近读过的一本书（上次同步之后）：云端键、阅读位置与时间，以及它的书签、划线和想法
 */
public class ReadingProgress {
	public String bookId;
	public String readPosition;
	public String readPercent;
	public long readTime;
	private BookItem item;

	public ReadingProgress(long lastSyncTime) {
		Cursor c = DBAdapter.getInstance().queryBooks("readlasttime > ?", "readlasttime desc",
				new String[]{String.valueOf(lastSyncTime)});
		try {
			if (c.moveToFirst()) {
				item = DBAdapter.getInstance().queryBook(c.getLong(c.getColumnIndex("id")));
			}
		} finally {
			c.close();
		}
		if (item != null) {
			bookId = BookFileUtil.getFileUnique(item);
			readPosition = item.mReadPosition;
			readPercent = item.mReadPercent;
			readTime = item.mReadTime;
		}
	}

	public boolean isValid() {
		return item != null && bookId != null && bookId.length() > 0;
	}

	public ArrayList<BookMark> getMarks() {
		return DBAdapter.getInstance().queryBookMarksA(item.mID);
	}

	public ArrayList<BookHighLight> getNotes() {
		return DBAdapter.getInstance().queryHighLightsList(item.mID);
	}

	public ArrayList<Bookmark> getScaleNotes() {
		return IdeaStore.getInstance().queryByBookId(item.mID);
	}
}
