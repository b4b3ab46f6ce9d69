/*
 * Builds the lines of a page one paint block at a time. mCurLine is the current line and the last
 * entry of mLines; starting a new line replaces it. clearLines resets the list and passes the
 * painter the state it needs to continue from the kept line.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.read.Core.AbsPainter;

import java.util.ArrayList;

public class LinePaintBlockManager
{
	public ArrayList<LinePaintBlock> mLines;
	public LinePaintBlock mCurLine;
	public long mSingle;

	public LinePaintBlockManager()
	{
		mLines = new ArrayList();
		mCurLine = new LinePaintBlock();
		mLines.add(mCurLine);
	}

	public void addNewLinePaintBlock(boolean isHeadLine)
	{
		mCurLine = new LinePaintBlock();
		mCurLine.mIsHeadLine = isHeadLine;
		mLines.add(mCurLine);
	}

	public void addPaintBlock(AbsPaintBlock paintBlock, boolean hasReturnChar)
	{
		mCurLine.mPaintBlocks.add(paintBlock);
		mCurLine.mHasReturnChar |= hasReturnChar;
		mCurLine.mHasSearchWords |= paintBlock.getHasSearchWords();
		// A line takes its alignment from the first block with width, and later blocks leave it
		// unchanged.
		if ((paintBlock.getPaintWidth() > 0) && (mCurLine.mAlign == null)){
			mCurLine.setAlign(paintBlock.getAlignType());
		}
	}

	public void addPaintBlockToPreLine(AbsPaintBlock paintBlock,
			boolean hasReturnChar)
	{
		// If the current line is first in the list or not found, there is no previous line, so the
		// block goes to the current line.
		int indexOfCurLine = mLines.lastIndexOf(mCurLine);
		if (indexOfCurLine > 0)
		{
			LinePaintBlock lastLine = mLines
					.get(indexOfCurLine - 1);
			lastLine.mPaintBlocks.add(paintBlock);
			lastLine.mHasReturnChar |= hasReturnChar;
			lastLine.mHasSearchWords |= paintBlock.getHasSearchWords();
			if ((paintBlock.getPaintWidth() > 0) && (lastLine.mAlign == null))
				lastLine.setAlign(paintBlock.getAlignType());
		} else {
			addPaintBlock(paintBlock, hasReturnChar);
		}
	}

	/**
	 * Reads the line at mLastLineIndex before clearing. The painter restarts at (0,0), and the
	 * next line is a head line if requested or if that line ended with a return. With saveMLast,
	 * that line is kept ahead of a fresh current line.
	 */
	public void clearLines(AbsPainter painter, boolean mCurLineIsHeadLine, boolean saveMLast, int mLastLineIndex)
	{
		try {
			LinePaintBlock lastLine = mLines
					.get(mLastLineIndex);
			painter.mCurLineIsHeadLine = mCurLineIsHeadLine | lastLine.mHasReturnChar;
			painter.mX = 0.0F;
			painter.mY = 0.0F;
			if (lastLine.mPaintBlocks.size() > 0) {
				painter.mLastPTextStreamBlockIndex = (((AbsPaintBlock)lastLine.mPaintBlocks
						.get(lastLine.mPaintBlocks.size() - 1))
						.getPaintChapStreamBlockIndex());
			}
			mLines.clear();
			if (saveMLast) {
				mLines.add(lastLine);
				mCurLine = new LinePaintBlock();
				mLines.add(mCurLine);
			} else {
				mCurLine = new LinePaintBlock();
				mLines.add(mCurLine);
			}
			mCurLine.mIsHeadLine = painter.mCurLineIsHeadLine;
		} catch (Exception e) {
			mLines.clear();
			mCurLine = new LinePaintBlock();
			mLines.add(mCurLine);
			mCurLine.mIsHeadLine = (mCurLineIsHeadLine|painter.mCurLineIsHeadLine);
			// mLines index 越界 没有历史行 直接设置为换行
			if (mCurLineIsHeadLine) {
				painter.mCurLineIsHeadLine=true;
			}
		}
	}

	public void closeAndAddNewLinePaintBlock()
	{
		// Marks the current line as ended by a return and starts a new head line.
		mCurLine.mHasReturnChar = true;
		addNewLinePaintBlock(true);
	}
}
