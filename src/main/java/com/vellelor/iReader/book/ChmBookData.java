package com.vellelor.iReader.book;

import android.os.Handler;
import android.webkit.WebView;

import vellelor.book.chapter.ChapterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** 正在阅读的 CHM 书：书解在 bookInfo.tempPath 下，章节为当前目录层 bookInfo.currentPath 里的各项 */
public class ChmBookData extends BookData {
	@Override
	public ArrayList<ChapterItem> getChapters() {
		if (chapters == null) {
			chapters = listLevel();
		}
		return chapters;
	}

	/** 打开第 chapterIndex 层的第 pageIndex 页：后台列出这一层，列完给 handler 与其他登记的 Handler 发消息 */
	public void openChapter(final int chapterIndex, final int pageIndex, final Handler handler) {
		bookInfo.chapterIndex = chapterIndex;
		bookInfo.pageIndex = pageIndex;
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
		new Thread() {
			@Override
			public void run() {
				chapters = listLevel();
				synchronized (handlers) {
					for (final Handler h : handlers) {
						h.sendEmptyMessage(chapterIndex);
					}
				}
			}
		}.start();
	}

	/** 网页视图正显示的那一章，没有为 -1 */
	public int getChapterPosition(final WebView view) {
		final String url = view.getUrl();
		final ArrayList<ChapterItem> list = getChapters();
		for (int i = 0; url != null && i < list.size(); i++) {
			if (url.endsWith('/' + list.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	private ArrayList<ChapterItem> listLevel() {
		final String level = bookInfo.currentPath == null ? "" : bookInfo.currentPath;
		final File[] files = new File(bookInfo.tempPath + level).listFiles();
		final ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
		if (files != null) {
			Arrays.sort(files);
			for (final File f : files) {
				list.add(new ChapterItem(list.size(), f.getName(), list.size()));
			}
		}
		return list;
	}
}
