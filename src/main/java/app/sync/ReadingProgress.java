package app.sync;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import app.cloud.BookFileUtil;

import java.util.LinkedHashMap;

import note.Bookmark;
import store.IdeaStore;

/**
 * 一本书在本机的笔记版本：书签、划线、想法按云端键（uniquecheck）记下 id 与修改时间，version 为最新的时间
 */
public class ReadingProgress {
	public long bookId;
	public String bookKey;
	public long version;
	public LinkedHashMap<String, ProgressStamp> marks;
	public LinkedHashMap<String, ProgressStamp> highlights;
	public LinkedHashMap<String, ProgressStamp> ideas;
	private BookItem bookItem;

	public ReadingProgress(long bookId) {
		this.bookId = bookId;
	}

	/** 打开着的书（同一 id 时）不再从库里读 */
	public void setBookItem(BookItem item) {
		bookItem = item;
	}

	/** 读本地数据；书不在库里或没有云端键时为 false */
	public boolean load() {
		BookItem item = bookItem != null && bookItem.mID == bookId ? bookItem : DBAdapter.getInstance().queryBook(bookId);
		bookKey = BookFileUtil.getFileUnique(item);
		if (bookKey.isEmpty()) {
			return false;
		}
		version = 0;
		marks = new LinkedHashMap<String, ProgressStamp>();
		highlights = new LinkedHashMap<String, ProgressStamp>();
		ideas = new LinkedHashMap<String, ProgressStamp>();
		for (BookMark m : DBAdapter.getInstance().queryBookMarksA(bookId)) {
			put(marks, BookFileUtil.getMarkUnique(bookKey, m.mPositon), m.mID, m.mDate);
		}
		for (BookHighLight h : DBAdapter.getInstance().queryHighLightsList(bookId)) {
			if (h != null) {
				put(highlights, BookFileUtil.getHighlightUnique(bookKey, h.positionS, h.positionE), h.id, h.style);
			}
		}
		for (Bookmark b : IdeaStore.getInstance().queryByBookId(bookId)) {
			put(ideas, b.unique, b.id, b.style);
		}
		return true;
	}

	private void put(LinkedHashMap<String, ProgressStamp> map, String key, long id, long time) {
		map.put(key, new ProgressStamp(id, time));
		version = Math.max(version, time);
	}
}
