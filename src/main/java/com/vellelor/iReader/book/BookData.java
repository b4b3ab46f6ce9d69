package com.vellelor.iReader.book;

import android.os.Handler;
import android.os.Looper;

import com.vellelor.iReader.data.Bookmark;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.ui.extension.view.BookView;
import vellelor.book.chapter.ChapterItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/** 正在阅读的书 */
public class BookData {
	public BookInfo bookInfo;
	private ArrayList<Bookmark> bookmarks;
	ArrayList<ChapterItem> chapters;
	/** 章节读完时收到消息的界面 */
	final ArrayList<Handler> handlers = new ArrayList<Handler>();

	/** 这本书的章节（首次从 BookDatabase 读出），列表与对话框共用同一份 */
	public ArrayList<ChapterItem> getChapters() {
		if (chapters == null) {
			final UserData ud = UserData.getInstance();
			ud.bookDatabase.open();
			chapters = ud.bookDatabase.loadChapters(bookInfo.bookId);
		}
		return chapters;
	}

	/** view 所在的章：起点不在它之后的最后一章，在第一章之前为 -1 */
	public int getChapterPosition(final BookView view) {
		final ArrayList<ChapterItem> list = getChapters();
		int i = 0;
		while (i < list.size() && list.get(i).getPosition() <= view.position) {
			i++;
		}
		return i - 1;
	}

	/** 新建一个主线程上的 Handler 并登记，章节读完时它收到消息 */
	public Handler addHandler() {
		final Handler h = new Handler(Looper.getMainLooper());
		synchronized (handlers) {
			handlers.add(h);
		}
		return h;
	}

	public void removeHandler(final Handler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	/** 这本书的书签（首次从 BookDatabase 读出），列表与对话框共用同一份 */
	public ArrayList<Bookmark> getBookmarks() {
		if (bookmarks == null) {
			final UserData ud = UserData.getInstance();
			ud.bookDatabase.open();
			bookmarks = ud.bookDatabase.loadBookmarks(bookInfo.bookId);
		}
		return bookmarks;
	}

	/** 第 index 个书签，没有时为 null */
	public Bookmark getBookmark(final int index) {
		final ArrayList<Bookmark> list = getBookmarks();
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public void removeBookmark(final int index) {
		getBookmarks().remove(index);
	}

	public void clearBookmarks() {
		getBookmarks().clear();
	}

	/**
	 * 把书中的一个文件（相对书所在目录的路径，如网页书引用的图片）取到流缓存 UserData.getStreamPath()；null 为书本身。
	 * 取不到时流缓存被清空。
	 */
	public void loadFile(final String fileName) throws UnsupportedEncodingException {
		final File out = new File(UserData.getInstance().getStreamPath());
		final File book = new File(bookInfo.path);
		final File in = fileName == null ? book : new File(book.getParentFile(), fileName);
		try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
			final byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0;) {
				os.write(buf, 0, n);
			}
		} catch (IOException e) {
			out.delete();
		}
	}
}
