/*
 * Tracks which slice of the painter's laid-out line list forms one screen page, together with a
 * reading position that has a start side (true) and an end side (false). draw lays out a page from
 * the start position. drawForward and drawBack move the line window by adding up line heights
 * against the paintable height. When the current buffer runs out, they ask the context to render
 * the next or previous buffer and retry once. mLineMgrCacheSingle records the line manager's
 * mSingle at layout time, so a later mismatch shows that the indices refer to a different line
 * list.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torbedor.iReader.read.Core.Block.AbsPaintBlock;
import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlock;
import com.torbedor.iReader.read.Core.Class.ReaderPosition;
import com.torbedor.iReader.read.Core.Class.RenderArea;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

public class Page {

	private final boolean hasMoreContent(CoreContext ctx) {

		// Uses the end side of the position. The page can advance if the chapter has a later
		// stream block, or if the current block extends past offset+1. For example, with length
		// 10, offset 8 gives 10 > 9 (true), and offset 9 gives 10 > 10 (false).
		int offset = mReadPosition.getOffset(false);

		int bufferIndex = mReadPosition.getChapIndex(false);

		int blockIndex = mReadPosition.getStreamBlockIndex(false);

		int chapBlocks = ctx.mParser.getChapBlocksCount(bufferIndex);

		if (chapBlocks > blockIndex + 1)
			return true;

		AbsStreamBlock block = ctx.mParser.getStreamBlock(bufferIndex,
				blockIndex);
		if (block == null)
			return false;

		if (block.getLength() > ++offset)
			return true;

		return false;
	}

	private final boolean hasPreviousContent(CoreContext ctx) {
		// Uses only the start side's block and offset, so a start at block 0, offset 0 counts as
		// having nothing before it, whatever the chapter index is.
		int offset = mReadPosition.getOffset(true);
		int blockIndex = mReadPosition.getStreamBlockIndex(true);

		if (blockIndex > 0 || offset > 0)
			return true;

		return false;
	}

	private void updateLineCache(CoreContext ctx) {
		this.mLineMgrCacheSingle = ctx.mPainter.mLinePaintBlockManager.mSingle;
	}

	/**
	 * 查询能否返回上一页
	 */
	public final boolean canBack(CoreContext ctx) {
		if (mStartLineIndex > 0)
			return true;

		return hasPreviousContent(ctx);
	}

	/**
	 * 查询能否返回下一页
	 */
	public final boolean canForward(CoreContext ctx) {
		int size = ctx.mPainter.mLinePaintBlockManager.mLines.size();

		// Lines already laid out past the page end mean the next page can come from the buffer
		// without rendering.
		if (size > mEndLineIndex + 1) {
			return true;
		}
		return hasMoreContent(ctx);
	}

	public final boolean canZoom() {
		return zoomable;
	}

	/**
	 * 当前line缓存块的性质
	 */
	public long mLineMgrCacheSingle;

	/**
	 * 百分比
	 */
	public float mPagePercentStart, mPagePercentEnd;

	/**
	 * 行信息的缓存
	 */
	public float[] mLineY = new float[200];
	/**
	 * These parallel per-line caches have a fixed size of 200 and are always copied in full by
	 * toPage.
	 */
	public int[] mLinePos_ChapIndex = new int[200];
	public int[] mLinePos_STMBIndex = new int[200];
	public int[] mLinePos_Offset = new int[200];

	public int mStartLineIndex;
	public int mEndLineIndex;
	public ReaderPosition mReadPosition = new ReaderPosition();
	public RenderArea mRenderArea = new RenderArea();
	public ReaderPosition mHighLightPosition;
	public ArrayList mHighLights;

	private boolean zoomable;

	// ////////////////////////////////////////////////////////////////////////////
	// 绘制相关
	// /////////////////////////////////////////////////////////////////////////////

	public boolean draw(CoreContext ctx) {
		// Collapses the end position onto the start, so canForward and hasMoreContent measure from
		// where this page begins.
		mReadPosition.setOffset(false, mReadPosition.getOffset(true));
		mReadPosition.setChapIndex(false, mReadPosition.getChapIndex(true));
		mReadPosition.setStreamBlockIndex(false, mReadPosition
				.getStreamBlockIndex(true));

		if (canForward(ctx)) {
			if (ctx.render(this) == false)
				return false;
			// The page starts at the first line for which isPositionBefLine returns true for the
			// start position. If no line matches, the index equals the list size and only a log is
			// written.
			for (mStartLineIndex = 0; mStartLineIndex < ctx.mPainter.mLinePaintBlockManager.mLines
					.size(); mStartLineIndex++) {
				LinePaintBlock line = ctx.mPainter.mLinePaintBlockManager.mLines
						.get(mStartLineIndex);
				if (line != null
						&& line.isPositionBefLine(mReadPosition
								.getPosition(true), ctx.mReader)) {
					break;
				}
			}
			if (mStartLineIndex == ctx.mPainter.mLinePaintBlockManager.mLines
					.size()) {
				LOG.E("LOG", "有问题了");
			}
			// The page is empty here (start equals end); drawForward or drawBack must run next to
			// fill it.
			mEndLineIndex = mStartLineIndex;
			updateLineCache(ctx);
			return true;
		}
		return false;
	}

	public boolean drawBack(CoreContext ctx, boolean goPrevChapter) {
		AbsPainter painter = ctx.mPainter;
		ArrayList lines = painter.mLinePaintBlockManager.mLines;
		int lineIndex = mStartLineIndex - 1;

		float Y = 0;
		float lineHeight = 0;

		int drawableHeight = 0;
		boolean found = false;

		drawableHeight = painter.getCanPaintHeight();

		switch (painter.getPageNum()) {
		default:
			// Walks upward from the line above the current page, adding each line's full height
			// until the total passes the paintable height.
			while (lineIndex >= 0) {
				LinePaintBlock line = (LinePaintBlock) lines.get(lineIndex);
				lineHeight = (line == null) ? 0
						: painter.getDrawLineHeight(line, false);
				Y += lineHeight;

				if (Y > drawableHeight) {
					found = true;

					// The overflow is compared with the difference between the full and the
					// true-variant height of the crossing line. With a height of 100, lines of 40,
					// 40 and 30 give Y = 110 and an overflow of 10. If the heights differ by 5,
					// then 10 > 5, so the crossing line is dropped and the page starts one line
					// lower.
					if (Y - drawableHeight > lineHeight
							- painter.getDrawLineHeight(line, true)) {
						mStartLineIndex = lineIndex + 1;
					}
					else {
						mStartLineIndex = lineIndex;
					}

					break;
				}
				lineIndex--;
			}
			break;

		case 2:
			// For two pages per screen, the first column fills up to half the height, with the
			// same overflow test.
			int h = drawableHeight / 2;
			int colSlot = 1;

			while (lineIndex >= 0) {
				LinePaintBlock line = (LinePaintBlock) lines.get(lineIndex);
				lineHeight = (line == null) ? 0
						: painter.getDrawLineHeight(line, false);
				Y += lineHeight;

				if (colSlot != 0 && Y > h) {
					// 超出半页时从半页处开始计算第二栏
					if (Y - h > lineHeight
							- painter.getDrawLineHeight(line, true)) {
						// The crossing line is moved to the top of the other column, so Y restarts
						// at half height plus that line. After that, only the full-height test
						// applies.
						Y = h + lineHeight;
						colSlot = 0;
					}
				} else if (colSlot == 0 && Y > drawableHeight) {

					found = true;

					if (Y - drawableHeight > lineHeight
							- painter.getDrawLineHeight(line, true)) {
						mStartLineIndex = lineIndex + 1;
					}
					else {
						mStartLineIndex = lineIndex;
					}

					break;
				}
				lineIndex--;
			}

			break;
		}

		// 指定用上一个语义块来装填缓冲区
		if (found == false && goPrevChapter && hasPreviousContent(ctx)) {

			// Loads the previous buffer and places the window at its end, then retries once with
			// goPrevChapter false so that it cannot recurse again.
			if (ctx.renderBack(this)) {
				mStartLineIndex = ctx.mPainter.mLinePaintBlockManager.mLines
						.size();
				mEndLineIndex = mStartLineIndex;

				return drawBack(ctx, false);
			}

		}

		if (found) {
			updateLineCache(ctx);
			return true;
		}

		// With no earlier content found, the page falls back to block 0, offset 0 of the start
		// position and is laid out forward from there.
		mReadPosition.setStreamBlockIndex(true, 0);
		mReadPosition.setOffset(true, 0);
		mStartLineIndex = 0;
		mEndLineIndex = 0;
		return draw(ctx);
	}

	public boolean drawForward(CoreContext ctx, boolean goNextBuffer) {
		AbsPainter painter = ctx.mPainter;

		int startLineIndex = mEndLineIndex + 1;
		int endLineIndex = mEndLineIndex;

		ArrayList lines = painter.mLinePaintBlockManager.mLines;
		int lineIndex = mEndLineIndex + 1;
		int lineCount = lines.size();

		int drawableHeight = painter.getCanPaintHeight();
		float height = 0;
		boolean found = false;

		for (; lineIndex < lineCount; lineIndex++, endLineIndex++) {
			LinePaintBlock line = (LinePaintBlock) lines.get(lineIndex);
			if (line != null)
				height += ctx.mPainter.getDrawLineHeight(line, false);
			if (height > drawableHeight) {
				mStartLineIndex = startLineIndex;
				mEndLineIndex = endLineIndex;

				// A line flagged mIsNewPage is kept on this page instead.
				if (line.mIsNewPage)
					mEndLineIndex = lineIndex;

				found = true;
				break;
			}
		}

		// 缓冲区内行不够了
		if (found == false && goNextBuffer && hasMoreContent(ctx)) {
			LOG.E("LOG", "缓冲区内行不够了");
			if (ctx.renderForward(this)) {
				mStartLineIndex = -1;
				mEndLineIndex = -1;
				return drawForward(ctx, false);
			}
		}

		if (found == false) {
			// If the remaining lines never fill the height, they all become the last page. The
			// method still reports true.
			mStartLineIndex = startLineIndex;
			mEndLineIndex = lineCount - 1;
		}

		updateLineCache(ctx);
		return true;

	}

	public boolean drawSeekToPercent(CoreContext mReader, float mPer) {

		return false;
	}

	public boolean drawSearch(CoreContext mReader, String mStr) {
		// The search words are kept in a static field, so they are shared by every CoreContext.
		CoreContext.mSearchWords = mStr;
		if (mReader.renderForwardSearch(this, mStr)) {
			drawSearchForward(mReader);
			return true;
		}
		return false;

	}

	public boolean drawSearchForward(CoreContext mReader) {

		return false;
	}

	public boolean drawSearchBack(CoreContext mReader) {
		return false;
	}

	public final boolean isLineCacheExpire(CoreContext ctx) {
		// True once the line manager's mSingle has changed since this page last stored it in
		// updateLineCache.
		return this.mLineMgrCacheSingle != ctx.mPainter.mLinePaintBlockManager.mSingle;
	}

	public AbsPaintBlock getFirstAbsPaintBlock(CoreContext ctx) {
		LinePaintBlock line = ctx.mPainter.mLinePaintBlockManager.mLines
				.get(this.mStartLineIndex);

		return line.getPaintBlockFirest();
	}

	public float getReadPercent(CoreContext ctx, boolean isLast) {
		float width = 0;

		IStreamParser parser = ctx.mParser;
		if (parser != null && this.mReadPosition != null) {
			ReaderPosition pos = this.mReadPosition;

			// isLast false reads the start side and true reads the end side. Without a parser, the
			// result is 0.
			width = parser.getPercentByPosition(pos.getPosition(!isLast));
		}

		return width;
	}

	/*
	 * 取得本页开头的文字
	 */
	public String getStartSummary(CoreContext ctx, int size) {

		int mLineIndex = mStartLineIndex;
		String desc = "";

		AbsPainter painter = ctx.mPainter;

		// Stale or out-of-range line indices yield an empty summary instead of reading the wrong
		// lines.
		if (this.mLineMgrCacheSingle != painter.mLinePaintBlockManager.mSingle)
			return desc;

		if (mEndLineIndex >= painter.mLinePaintBlockManager.mLines.size())
			return desc;

		for (; mLineIndex <= mEndLineIndex; mLineIndex++) {
			LinePaintBlock line = painter.mLinePaintBlockManager.mLines
					.get(mLineIndex);

			String str = line.getLineText();
			int length = str.length();

			// A line is appended whole while any budget remains, so the text can go past size. For
			// example, size 10 with lines of 6 chars gives 12 chars before the loop stops. The
			// loop also stops at a headline that is not the page's first line.
			int leftSize = size - desc.length();
			if (leftSize <= 0) {
				length = length + leftSize;
			}
			if (leftSize <= 0 || (line.mIsHeadLine && mLineIndex != mStartLineIndex))
				break;

			desc += str.substring(0, length);
		}

		return desc;
	}

	public int getReadPercentI(CoreContext ctx, boolean isLast) {
		// Scales the fraction to hundredths of a percent and truncates, so 0.12345 becomes 1234.
		return (int) (this.getReadPercent(ctx, isLast) * 10000);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 调试
	// /////////////////////////////////////////////////////////////////////////////

	public void printPageStr() {
		LOG.E("LOG", "PageLine: Start[" + mStartLineIndex + "]->End["
				+ mEndLineIndex + "]");
		mReadPosition.printPosition();
	}

	public void printPageToCanvas(Canvas canvas) {
		Paint p = new Paint();
		p.setTextSize(40);
		canvas.drawText("Line[" + mStartLineIndex + "->" + mEndLineIndex + "]",
				0, 0, p);
		canvas.drawText(mReadPosition.getPositionStr(true), 0, p.getTextSize(),
				p);
		canvas.drawText(mReadPosition.getPositionStr(false), 0,
				p.getTextSize() * 2 + 10, p);
	}

	/**
	 * 复制另一个page对象
	 */
	public final void toPage(Page page) {
		// Copies every field except mHighLightPosition and mHighLights, which keep their current
		// values.
		mLineMgrCacheSingle = page.mLineMgrCacheSingle;
		mStartLineIndex = page.mStartLineIndex;
		mEndLineIndex = page.mEndLineIndex;
		mPagePercentStart = page.mPagePercentStart;
		mPagePercentEnd = page.mPagePercentEnd;

		mReadPosition.setChapIndex(true, page.mReadPosition.getChapIndex(true));
		mReadPosition
				.setChapIndex(false, page.mReadPosition.getChapIndex(false));

		mReadPosition.setStreamBlockIndex(true, page.mReadPosition
				.getStreamBlockIndex(true));
		mReadPosition.setStreamBlockIndex(false, page.mReadPosition
				.getStreamBlockIndex(false));

		mReadPosition.setOffset(true, page.mReadPosition.getOffset(true));
		mReadPosition.setOffset(false, page.mReadPosition.getOffset(false));

		mRenderArea.left = page.mRenderArea.left;
		mRenderArea.top = page.mRenderArea.top;
		mRenderArea.right = page.mRenderArea.right;
		mRenderArea.bottom = page.mRenderArea.bottom;

		zoomable = page.canZoom();

		System.arraycopy(page.mLineY, 0, this.mLineY, 0, 200);
		System.arraycopy(page.mLinePos_ChapIndex, 0, this.mLinePos_ChapIndex,
				0, 200);
		System.arraycopy(page.mLinePos_STMBIndex, 0, this.mLinePos_STMBIndex,
				0, 200);
		System.arraycopy(page.mLinePos_Offset, 0, this.mLinePos_Offset, 0, 200);
	}
}
