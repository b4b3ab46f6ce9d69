/*
 * Holds one laid-out text line as an ordered list of paint blocks drawn left to right on a shared
 * bottom. The line's height is its margins plus its tallest block, and its width is the sum of the
 * block widths. Its reading range runs from what the first block reports to what the last block
 * reports. The position tests compare a chapter, stream block and offset triple against those two
 * ends, in that order.
 */
package com.torbedor.iReader.read.Core.Block;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torbedor.iReader.read.Core.Class.AlignType;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.ReaderPosition;
import com.torbedor.iReader.read.Core.IReader;

import java.util.ArrayList;

public class LinePaintBlock
{
	/**
	 * Holds AbsPaintBlock items in drawing order, as LinePaintBlockManager appends them.
	 */
	public ArrayList mPaintBlocks;
	public float mWidth;
	public float mHeight;
	public float mMarginBottom;
	public float mMarginTop;
	public boolean mHasReturnChar;
	public boolean mIsHeadLine,mIsNewPage,mAliCenter,mHasZoomPaintBlock,mHasLinkPaintBlock;
	public boolean mHasSearchWords;
	/**
	 * Stays null until the manager copies in the align type of the first block with nonzero width;
	 * getAlign reports null as none.
	 */
	protected AlignType mAlign;
	/**
	 * Stays at -1 until the line is drawn, then holds the x where drawing started.
	 */
	private float lineLeft;

	public LinePaintBlock()
	{
		lineLeft = -1;
		mPaintBlocks = new ArrayList();
	}
	
	// true only if exactly one block with width and it can be centered
	private boolean hasCenterableSingleBlock()
	{
		int loop, len, loopBlock = 0;
		AbsPaintBlock block = null;
		if (mPaintBlocks != null){
			len = mPaintBlocks.size();
			// Zero-width blocks are ignored. A second block with width, or a lone one that cannot
			// be centered, ends the test at once, so [0, 20 centerable] gives true and [20, 30]
			// gives false.
			for (loop = 0; loop < len; loop++){
				block = (AbsPaintBlock) mPaintBlocks.get(loop);
				if (block.getPaintWidth() > 0.0f) {
					loopBlock++;
					if (loopBlock >= 2) {
						return false;
					}
					if (block.canAlignCenter_SingleInline() == false) {
						return false;
					}
				}
			}
			if (loopBlock == 1) {
				return true;
			}
		}
		return false;
	}

	public void drawToCanvas(Canvas canvas, Paint paint, float left, float bottom)
	{
		AbsPaintBlock paintBlock;
		// All blocks share one bottom, raised by mMarginBottom, and each block starts where the
		// previous block's width ended.
		float blockBottom = bottom - mMarginBottom;
		lineLeft = left;
		int loop, len = mPaintBlocks.size();
		for (loop = 0; loop < len; loop++)
		{
			paintBlock = (AbsPaintBlock) mPaintBlocks.get(loop);
			if (paintBlock == null){
				continue;
			}
			paintBlock.drawToCanvas(canvas, paint, left, blockBottom);
			
			// Drawing only ever sets these flags to true and never clears them, so one block with
			// a link or zoom marks the line.
			mHasLinkPaintBlock = (paintBlock.getPaintBlockLinkUrl() != null) | mHasLinkPaintBlock;
			mHasZoomPaintBlock = paintBlock.canZoom() | mHasZoomPaintBlock;
			left += paintBlock.getPaintWidth();
		}
	}

	public AlignType getAlign()
	{
		if (mAlign == null) {
			return AlignType.none;
		}
		
		// An unaligned line holding exactly one centerable block is reported as centered.
		if ((mAlign == AlignType.none) && (hasCenterableSingleBlock())){
			return AlignType.center;
		}
		return mAlign;
	}

	public float getLineHeight()
	{
		AbsPaintBlock paintBlock;
		float maxN = 0;
		int loop, len = mPaintBlocks.size();
		float N = 0;
		for (loop = 0; loop < len; loop++){
			paintBlock = (AbsPaintBlock) mPaintBlocks.get(loop);
			N = paintBlock.getPaintHeight();
			// maxN is replaced whenever N is not smaller, so an empty line has a height of just
			// mMarginTop + mMarginBottom.
			if (!(maxN > N)){
				maxN = N;
			}
		}
		return mMarginTop + mMarginBottom + maxN;
	}
	public float getLineLeft() {
		return lineLeft;
	}
	/**
	 * Returns null for an empty line. Otherwise the true-flagged setters receive the first block's
	 * chapter, stream block and offset, asked with false, and the false-flagged setters receive
	 * the last block's, with its offset asked with true.
	 */
	public ReaderPosition getLineReaderPosition(IReader iReader) {
		AbsPaintBlock first = getPaintBlockFirest();
		AbsPaintBlock last = getPaintBlockLast();
		ReaderPosition readerPosition = new ReaderPosition();
		if (first == null || last == null) {
			return null ;
		}
		readerPosition.setChapIndex(true, first.getPaintChap());
		readerPosition.setStreamBlockIndex(true, first.getPaintChapStreamBlockIndex());
		readerPosition.setOffset(true, first.getPaintOffset(false,iReader));
		
		readerPosition.setChapIndex(false, last.getPaintChap());
		readerPosition.setStreamBlockIndex(false, last.getPaintChapStreamBlockIndex());
		readerPosition.setOffset(false, last.getPaintOffset(true,iReader));
		
		return readerPosition;
	}

	public String getLineText()
	{
		AbsPaintBlock paintBlock;
		// Texts are joined in block order, skipping blocks whose text is null; an empty line gives
		// an empty string.
		String result = "";
		int loop, len = mPaintBlocks.size();
		String text = null;
		for (loop = 0; loop < len; loop++)
		{
			paintBlock = (AbsPaintBlock) mPaintBlocks.get(loop);
			text = paintBlock.getPaintBlockText();
			if (text != null){
				result = result.concat(text);
			}
		}
		return result;
	}

	public float getLineWidth()
	{
		AbsPaintBlock paintBlock;
		float result = 0;
		int loop, len = mPaintBlocks.size();
		for (loop = 0; loop < len; loop++)
		{
			paintBlock = (AbsPaintBlock) mPaintBlocks.get(loop);
			result += paintBlock.getPaintWidth();
		}
		return result;
	}
	
	public AbsPaintBlock getPaintBlockFirest(){
		AbsPaintBlock block = null;
		try {
			block = (AbsPaintBlock) mPaintBlocks.get(0);
		} catch (IndexOutOfBoundsException e) {
			//mPaintBlocks 为空时返回 null
		}
		return block;
	}
	
	public AbsPaintBlock getPaintBlockLast(){
		AbsPaintBlock block = null;
		try {
			block = (AbsPaintBlock) mPaintBlocks.get(mPaintBlocks.size()-1);
		} catch (IndexOutOfBoundsException e) {
			//mPaintBlocks 为空时返回 null
		}
		return block;
	}
	
	/**
	 *
	 * 在当前行找到一个 PaintBlock，获取它的 chapIndex
	 * @param isLast 是否用当前行的最后一个 PaintBlock
	 */
	public int getPaintChapIndex(boolean isLast){
		// Returns -1 when the line is empty or the block at the chosen end is null.
		int index = -1;
		int size = mPaintBlocks.size();
		if (size <= 0) {
			return index;
		}
		AbsPaintBlock block;
		if (isLast == false) {
			block = (AbsPaintBlock) mPaintBlocks.get(0);
			index = block == null ? -1 : block.getPaintChap();
		}else {
			block = (AbsPaintBlock) mPaintBlocks.get(size-1);
			if (block != null) {
				index = block.getPaintChap();
			}
		}
		return index;
	}
	
	/**
	 * 
	 * 在当前行找到一个 PaintBlock，获取它的 StreamBlockIndex
	 * @param isLast 是否用当前行的最后一个 PaintBlock
	 */
	public int getPaintStreamBlockIndex(boolean isLast){
		int index = -1;
		int size = mPaintBlocks.size();
		if (size <= 0) {
			return index;
		}
		AbsPaintBlock block;
		if (isLast == false) {
			block = (AbsPaintBlock) mPaintBlocks.get(0);
			index = block == null ? -1 : block.getPaintChapStreamBlockIndex();
		}else {
			block = (AbsPaintBlock) mPaintBlocks.get(size-1);
			if (block != null) {
				index = block.getPaintChapStreamBlockIndex();
			}
		}
		return index;
	}
	
	/**
	 * 
	 * 在当前行找到一个 PaintBlock，获取它的 Offset
	 * @param isLast 是否用当前行的最后一个 PaintBlock
	 */
	public int getPaintOffset(boolean isLast,IReader iReader){
		// isLast is passed through to the block, so the first block answers for false and the last
		// block for true.
		int index = -1;
		int size = mPaintBlocks.size();
		if (size <= 0) {
			return index;
		}
		AbsPaintBlock block;
		if (isLast == false) {
			block = (AbsPaintBlock) mPaintBlocks.get(0);
			index = block == null ? -1 : block.getPaintOffset(isLast, iReader);
		}else {
			block = (AbsPaintBlock) mPaintBlocks.get(size-1);
			if (block != null) {
				index = block.getPaintOffset(isLast, iReader);
			}
		}
		return index;
	}
	
	/**
	 * Returns true when position lies before the last block's end, comparing chapter, then stream
	 * block, then offset, with an equal offset counting as not before. With the end at (2,0,150),
	 * (2,0,149) gives true and (2,0,150) gives false; an empty line gives false.
	 */
	public boolean isPositionBefLine(Positon position,IReader iReader)
	{
		AbsPaintBlock last = getPaintBlockLast();
		if (last == null) {
			return false;
		}
		int chapIndex = last.getPaintChap();
		int streamBlockIndex = last.getPaintChapStreamBlockIndex();
		int offset = last.getPaintOffset(true,iReader);
		if ((chapIndex < position.mChapIndex)
				|| ((chapIndex == position.mChapIndex) && (streamBlockIndex < position.mStreamBlockIndex))
				|| ((chapIndex == position.mChapIndex) && (streamBlockIndex == position.mStreamBlockIndex) && (offset <= position.mOffset))) {
			return false;
		}
		return true;
	}
	/**
	 * 判断position 是否在当前行之间
	 *
	 */
	public boolean isPositionInLine(Positon position,IReader iReader)
	{
		// A position is inside when it is at or after the first block's start and strictly before
		// the last block's end, compared in the same order; with ends (1,0,10) and (1,0,50),
		// offset 10 is inside and 50 is not.
		AbsPaintBlock first = getPaintBlockFirest();
		AbsPaintBlock last = getPaintBlockLast();
		if (first == null || last == null) {
			return false;
		}
		int chapIndexFirst = first.getPaintChap();
		int chapIndexLast = last.getPaintChap();
		int streamBlockIndexFirst = first.getPaintChapStreamBlockIndex();
		int streamBlockIndexLast = last.getPaintChapStreamBlockIndex();
		int offsetFirst = first.getPaintOffset(false,iReader);
		int offsetLast = last.getPaintOffset(true,iReader);
		if (chapIndexFirst > position.mChapIndex
				|| chapIndexLast < position.mChapIndex
				|| ((chapIndexFirst == position.mChapIndex) && (streamBlockIndexFirst > position.mStreamBlockIndex))
				|| ((chapIndexFirst == position.mChapIndex) && (streamBlockIndexFirst == position.mStreamBlockIndex) && (offsetFirst > position.mOffset))
				|| ((chapIndexLast == position.mChapIndex) && (streamBlockIndexLast < position.mStreamBlockIndex))
				|| ((chapIndexLast == position.mChapIndex) && (streamBlockIndexLast == position.mStreamBlockIndex) && (offsetLast <= position.mOffset))){
			return false;
		}
		return true;
	}
	
	/**
	 * Runs the same kind of test through a ReaderPosition built from the line's first and last
	 * blocks.
	 */
	public boolean isPositionInLineL(Positon position,IReader iReader) {
		ReaderPosition lineReaderPosition = getLineReaderPosition(iReader);
		if (lineReaderPosition == null) {
			return false;
		}
		return lineReaderPosition.isInReaderPosition(position);
	}
	public boolean isPositionBefLineL(Positon position, IReader iReader) {
		ReaderPosition lineReaderPosition = getLineReaderPosition(iReader);
		if (lineReaderPosition == null) {
			return false;
		}
		return lineReaderPosition.isPosBefReaderPosition(position);
	}

	public void setAlign(AlignType align)
	{
		mAlign = align;
	}
}
