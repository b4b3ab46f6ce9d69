/*
 * Runs a keyword search through a book's text on its own thread. It starts from a saved chapter,
 * stream block and byte offset and moves forward chapter by chapter until the last chapter, a
 * chapter that cannot be read, or a stop request. run drives the chapter loop, searchInChap reads
 * one chapter's text blocks in bounded chunks, and toFind scans each decoded chunk and reports
 * every hit with a context snippet through the listener. The position fields are shared by all
 * three methods and advance as the scan proceeds, so each onFind reports the block being scanned.
 */
package com.torbedor.iReader.read.Search;

import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.ReadResult;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.IReader;
import com.torbedor.iReader.read.Core.IStreamParser;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

public class AbsSearcher extends Thread implements ISearch {

	/**
	 * Largest length requested from one readString call: 10 * 2 * 1024 = 20480.
	 */
	private static final int MAX_READ_LEN = 10 * 2 * 1024;

	private IStreamParser mParser;
	private IReader mReader;
	
	private String mKeyWords;

	private int mCurChapIndex;
	private int mCurStreamBlockIndex;
	private int mCurOffset;
	private boolean mIsForward;
	private OnSearchListener mListener;
	/**
	 * Set from another thread by stopSearch and polled between chapters, between reads and between
	 * matches; onSearchEnd still fires after a stop.
	 */
	private volatile boolean mStop;

	/**
	 * Text scanned by toFind: the prefix left by the previous call followed by the newly read
	 * string.
	 */
	private StringBuilder mSBuilder;
	
	/**
	 * Only copies the parser, reader and start position; no work happens until search is called.
	 */
	public AbsSearcher(CoreContext core, Positon positon) {
		mParser = core.mParser;
		mReader = core.mReader;

		mCurChapIndex = positon.mChapIndex;
		mCurStreamBlockIndex = positon.mStreamBlockIndex;
		mCurOffset = positon.mOffset;

	}

	@Override
	public void search(String keyWord, boolean isForward) {
		mKeyWords = keyWord;
		mIsForward = isForward;

		mSBuilder = new StringBuilder();
		// Thread.start may be called only once, so one instance runs one search; a second search
		// call throws IllegalThreadStateException.
		start();
	}

	@Override
	public void setSearchListener(OnSearchListener listener) {
		mListener = listener;

	}

	@Override
	public void stopSearch() {
		mStop = true;
	}

	@Override
	public void run() {
		if (mListener != null)
			mListener.onSearchStart();

			// The upper bound is read once and is inclusive, so the last chapter is searched too.
			int maxChap = mParser.getMaxChapIndex();
			for (; !mStop && mCurChapIndex <= maxChap;) {
				// 查找失败跳中断查找
				if (!searchInChap()) {
					break;
				}
				
				// Only the first chapter resumes at the saved block and offset; every later
				// chapter is scanned from its beginning.
				mCurChapIndex++;
				mCurStreamBlockIndex = 0;
				mCurOffset = 0;
			}

		if (mListener != null)
			mListener.onSearchEnd();

	}

	/**
	 * Returns true when the chapter was scanned to its end, and false when stopped or when the
	 * chapter's blocks are unavailable and cannot be loaded. A false result makes run end the
	 * search.
	 */
	private boolean searchInChap() {
		int offset_s = mCurOffset;
		int chapIndex_s = mCurChapIndex;
		int streamIndex_s = mCurStreamBlockIndex;

			mCurChapIndex = chapIndex_s;
			List<AbsStreamBlock> list = mParser.getStreamBlocks(chapIndex_s);
			if (list != null) {
			    LOG.E("LOG", "chapindex:" + chapIndex_s);
				int endBlockIndex = list.size();
				for (int i = streamIndex_s;i < endBlockIndex;++i) {
					mCurStreamBlockIndex = i;
					AbsStreamBlock streamBlock = list.get(i);
					// Null and non-text blocks are skipped, but they still update
					// mCurStreamBlockIndex.
					if (streamBlock == null || !streamBlock.isTextType()) {
						continue;
					}
					
					int read_offset, read_len_Left;
					
					if (i == streamIndex_s) {
						read_offset = offset_s;
						read_len_Left = streamBlock.getLength() - offset_s;
					} else {
						read_offset = 0;
						read_len_Left = streamBlock.getLength();
					}
					
					
					while (read_len_Left > 0) {
						if (mStop) {
							return false;
						}
						
						int read_len;
						// For example, a 50000-long block read from offset 0 gives requests of
						// 20480, 20480 and 9040, provided each result covers the whole request.
						if (read_len_Left > MAX_READ_LEN) {
							read_len = MAX_READ_LEN;

						} else {
							read_len = read_len_Left;
						}
						
						ReadResult result = mReader.readString(streamBlock,
								read_offset, read_len);
						// An empty result ends this block, so the while loop cannot spin without
						// progress.
						if (result.byteDataLen == 0) {
							break;
						}
						toFind(result, read_offset);

						// Advances past both the skipped lead-in (byteOffsetS) and the decoded
						// bytes, so the next request starts right after this text.
						read_offset = read_offset + result.byteOffsetS
								+ result.byteDataLen;
						read_len_Left = read_len_Left - result.byteOffsetS
								- result.byteDataLen;
					}

				}

			} else {
				// A missing block list gets one reload attempt from cache, followed by a recursive
				// retry; if no load is needed or the load throws, the search stops.
				if (mParser.needLoadChap(mCurChapIndex)) {
					try {
						mParser.loadChapFromCache(mCurChapIndex);
						return searchInChap();
					} catch (Exception e) {}
				}
				return false;
			}

		return true;

	}

	private boolean toFind(ReadResult result, int off) {

		int offset = off;

		// Moves the base offset back by the byte length of the carried prefix, so that builder
		// position 0 maps onto a block byte offset. For example, off 1000 with a 3-byte prefix
		// gives 997.
		offset = offset
				- mReader.getStrBytes(mSBuilder
						.toString());

		mSBuilder.append(result.resultStr);

		int ptr = 0;

		while (ptr >= 0) {
			if (mStop) {
				return false;
			}

			ptr = mSBuilder.indexOf(mKeyWords, ptr);

			// The snippet ends at most 10 characters after the start of the match, clipped to the
			// text length.
			int ptr_e = ptr + 10 > mSBuilder.length() ? mSBuilder
					.length() : ptr + 10;

			if (ptr >= 0) {

				// The context starts up to 20 characters before the match, clamped at 0.
				int ptr_s = ptr - 20 >= 0 ? ptr - 20 : 0;

				// Example: a match at 30 gives ptr_s 10. With a newline at 25, the snippet runs
				// from 25 to 40 and findOffset adds the byte length of the first 25 characters.
				int ptr_n = mSBuilder.indexOf("\n", ptr_s);
				// 如果出现换行符并在匹配符之前，则重新定位到换行符
				if (ptr_n <= ptr && ptr_n >= 0) {

					// findOffset locates the start of the snippet, not the match itself.
					int findOffset = offset + mReader.getStrBytes(mSBuilder.substring(0, ptr_n));

					if (mListener != null)
						mListener.onFind(mCurChapIndex,
								mCurStreamBlockIndex, findOffset,
								mSBuilder.substring(ptr_n, ptr_e));

				} else {

					int findOffset = offset + mReader.getStrBytes(mSBuilder.substring(0, ptr_s));

					if (mListener != null)
						mListener.onFind(mCurChapIndex,
								mCurStreamBlockIndex, findOffset,
								mSBuilder.substring(ptr_s, ptr_e));
				}

				// Stepping one character past the hit lets overlapping occurrences be found as
				// well.
				++ptr;

			}
		}

		// The builder keeps only its last (keyword length - 1) characters, which become the
		// carried prefix for the next call.
		int keep = Math.max(0, Math.min(mKeyWords.length() - 1, mSBuilder.length()));
		mSBuilder.delete(0, mSBuilder.length() - keep);

		return true;

	}
}
