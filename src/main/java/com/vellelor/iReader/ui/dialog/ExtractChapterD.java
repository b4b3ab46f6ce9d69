package com.vellelor.iReader.ui.dialog;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.vellelor.iReader.R;
import com.vellelor.iReader.book.BookData;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.ui.activity.BookBrowserA1;
import vellelor.book.chapter.ChapterItem;
import vellelor.book.chapter.EditableChapterItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 从正在读的文本书中找出章标题（“第…章/节/回/卷”或 Chapter N 开头的短行），换下书的章节后关闭 */
public class ExtractChapterD extends ProgressDialog {
	private static final Pattern TITLE = Pattern.compile(
			"^[ \\t\u3000]*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇]|chapter\\s+\\d+\\b)[^\\r\\n]{0,40}$",
			Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

	public ExtractChapterD(BookBrowserA1 browser) {
		super(browser);
		setMessage(browser.getString(R.string.extracting_chapter));
		setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		final BookData book = UserData.getInstance().currentBook;
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final ArrayList<ChapterItem> found = extract(book.bookInfo.path, book.bookInfo.encoding);
				ui.post(new Runnable() {
					@Override
					public void run() {
						apply(book, found);
					}
				});
			}
		}.start();
	}

	private void apply(BookData book, ArrayList<ChapterItem> found) {
		if (found == null || found.isEmpty()) {
			Toast.makeText(getContext(), found == null ? R.string.msg_error : R.string.no_chapter, Toast.LENGTH_SHORT).show();
		} else {
			final ArrayList<ChapterItem> chapters = book.getChapters();
			chapters.clear();
			chapters.addAll(found);
			if (2 == book.bookInfo.bookType) {
				final UserData ud = UserData.getInstance();
				ud.bookDatabase.open();
				ud.bookDatabase.saveChapters(chapters, book.bookInfo.bookId);
			}
		}
		dismiss();
	}

	/** 书中的章标题，位置为行首的字符序号；读不了书时为 null */
	static ArrayList<ChapterItem> extract(String path, String encoding) {
		final StringBuilder text = new StringBuilder();
		try (Reader r = new InputStreamReader(new FileInputStream(path),
				encoding == null || encoding.length() == 0 ? "UTF-8" : encoding)) {
			final char[] buf = new char[8192];
			for (int n; (n = r.read(buf)) > 0;) {
				text.append(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		final ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
		for (final Matcher m = TITLE.matcher(text); m.find();) {
			list.add(new EditableChapterItem(-1, m.group().trim(), m.start()));
		}
		return list;
	}
}
