/*
 * Time spent reading in the current reading screen: counted while started, added to today's and
 * the total reading time when reported. On a crash the running count is reported at once.
 */
package com.torbedor.iReader.task;

import android.os.SystemClock;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.DATE;

public class ReadDuration implements IDuration {
	private static ReadDuration sCurrent;

	private long mStart;
	private long mCounted;
	private String mReadType = "read";
	private String mBookId;
	private String mBookType;
	private String mBookSrc;
	private String mBookHash;
	private int mMaxChapterCount;
	private final java.util.Set<String> mChapters = new java.util.HashSet<>();
	private com.torbedor.iReader.JNI.runtime.LayoutCore mCore;

	public ReadDuration() {
		sCurrent = this;
	}

	public static ReadDuration create() {
		return new ReadDuration();
	}

	/** What is counted: "read" for reading, or listening. */
	public ReadDuration setReadType(String type) {
		mReadType = type;
		return this;
	}

	/** The book being read (its id, or its path for a local book), its format and its source. */
	public ReadDuration setBookId(String bookId) {
		mBookId = bookId;
		return this;
	}

	public ReadDuration setBookType(String type) {
		mBookType = type;
		return this;
	}

	public ReadDuration setBookSrc(int src) {
		mBookSrc = String.valueOf(src);
		return this;
	}

	public void setBookHash(String bookPath, String hash) {
		if (bookPath != null && bookPath.equals(mBookId)) {
			mBookHash = hash;
		}
	}

	public void setMaxChapterCount(int count) {
		mMaxChapterCount = count;
	}

	/** The layout core of the book: its current chapter counts as read when the time is reported. */
	public void setmCore(com.torbedor.iReader.JNI.runtime.LayoutCore core) {
		mCore = core;
	}

	public synchronized void appendChapter(String chapter) {
		if (chapter != null) {
			mChapters.add(chapter);
		}
	}

	@Override
	public void init() {
		mStart = 0;
		mCounted = 0;
	}

	@Override
	public synchronized void start() {
		if (mStart == 0) {
			mStart = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public synchronized void pause() {
		if (mStart != 0) {
			mCounted += SystemClock.elapsedRealtime() - mStart;
			mStart = 0;
		}
	}

	/** Adds the counted time (ms) to today's and the total reading time and starts a new count. */
	@Override
	public synchronized void event(boolean isCrash) {
		pause();
		if (mCounted > 0) {
			SPHelper sp = SPHelper.getInstance();
			String today = "read_duration_" + DATE.currDate();
			sp.setLong(today, sp.getLong(today, 0) + mCounted);
			sp.setLong("read_duration_total", sp.getLong("read_duration_total", 0) + mCounted);
			if (isCrash) {
				sp.setBoolean("read_duration_crash", true);
			}
			if (mBookId != null) {
				String book = "read_duration_" + mReadType + "_" + (mBookHash != null ? mBookHash : mBookId);
				sp.setLong(book, sp.getLong(book, 0) + mCounted);
				if (mCore != null && mCore.isBookOpened()) {
					mChapters.add(String.valueOf(mCore.getChapIndexCur() + 1));
				}
				int read = mMaxChapterCount > 0 ? Math.min(mChapters.size(), mMaxChapterCount) : mChapters.size();
				sp.setInt(book + "_chapters", Math.max(sp.getInt(book + "_chapters", 0), read));
				sp.setString(book + "_info", mBookType + "|" + mBookSrc);
			}
			mCounted = 0;
		}
	}

	/** The app crashes: the running reading screen's time is kept. */
	public static void eventOnCrach() {
		ReadDuration current = sCurrent;
		if (current != null) {
			current.event(true);
		}
	}
}
