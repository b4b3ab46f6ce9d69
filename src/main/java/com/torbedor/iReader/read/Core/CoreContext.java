/*
 * Lays out one chapter's text into lines for a page. Each render reads a position from the page's
 * ReaderPosition, fetches that chapter's stream blocks from mParser and hands the chapter charset
 * to mReader. It then clears mPainter.mLinePaintBlockManager and has blocks build lines into it
 * through buildAbsBlock until a character budget is spent. render builds from the page start after
 * seeking back, renderBack fills the text before the page start, and renderForward continues from
 * the stored later position, each jumping chapters and recursing when the current one has nothing
 * to build. mPainter, mParser and mReader must be set before any render or draw call.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlock;
import com.torbedor.iReader.read.Core.Block.PaintBlock_CHAP_S;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Information;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.ReaderPosition;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

public class CoreContext implements IRender {
	public boolean mCoreReady = false; // 正文引擎是否准备完毕
	public boolean mViewReady = false; // 正文view是否就绪
	public Object mWaiter = new Object();
	public AbsPainter mPainter; // 文本绘制者
	public IReader mReader; // 读取者
	public IStreamParser mParser; // 解析者
	/**
	 * Character budgets: backRenderLimit caps renderBack, forwardRenderLimit caps render and
	 * renderForward, and backSeekLimit is how far render steps back before building.
	 */
	private int backRenderLimit = 20000; // 向后引擎容量
	private int forwardRenderLimit = 15000; // 向前引擎容量
	private int backSeekLimit = 7000; // 渲染前向前回溯的字数
	/**
	 * Static, so every CoreContext shares one search term; it is passed to each buildAbsBlock call
	 * and cleared by stopSearch.
	 */
	public static String mSearchWords = null;
	public Page mFrontPage = new Page();
	public Page mBackPage = new Page();

	/**
	 * Stamps the line manager with uptime milliseconds; render paths call it only after building
	 * succeeds.
	 */
	private void markRenderTime() {
		mPainter.mLinePaintBlockManager.mSingle = SystemClock.uptimeMillis();
	}

	public CoreContext() {
	}

	public void applyRenderConfig() {
		mPainter.applyRenderConfig();
	}

	/**
	 * Looks only inside the chapter: false exactly at offset 0 of stream block 0, even if an
	 * earlier chapter exists.
	 */
	public boolean canBackRead(Positon p) {
		return p.mStreamBlockIndex > 0 || p.mOffset > 0;
	}

	/**
	 * False only when p is in or past the last stream block and that block is null or p is on its
	 * last character; e.g. a 100-character last block gives false at offset 99 and true at offset
	 * 98.
	 */
	public boolean canForwardRead(Positon p) {
		boolean ret = true;
		if (mParser.getChapBlocksCount(p.mChapIndex) <= p.mStreamBlockIndex + 1) {
			AbsStreamBlock lastBlock = mParser.getStreamBlock(p.mChapIndex, p.mStreamBlockIndex);
			if (lastBlock == null) {
				ret = false;
			} else if (lastBlock.getLength() <= p.mOffset + 1) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The page argument is not read; the bar comes from the shared Information instance, whose
	 * fields drawPageToCanvas fills first.
	 */
	public void drawInfoBarToCanvas(Page page, Canvas canvas) {
		Information info = Information.getInstance();
		mPainter.drawInfoBarToCanvas(info, canvas, this);
	}

	/**
	 * Synchronized on this CoreContext. Chapter name and percent come from the page's start
	 * position, and a null chapter shows an empty name.
	 */
	public synchronized void drawPageToCanvas(Page page, Canvas canvas, boolean drawInfo) {
		mPainter.drawPageToCanvas(page, canvas, this);
		if (drawInfo) {
			Information info = Information.getInstance();
			AbsChapter chap = mParser.getChapterByPosition(page.mReadPosition.getPosition(true));
			info.setChapNameStr(chap == null ? "" : chap.mName);
			info.setReadPercent(mParser.getPercentByPosition(page.mReadPosition.getPosition(true)));
			drawInfoBarToCanvas(page, canvas);
		}
	}

	public Page getBackPage() {
		return mBackPage;
	}

	public Page getFrontPage() {
		return mFrontPage;
	}

	public RenderConfig getRenderConfig() {
		return mPainter.mRenderCfg;
	}

	/**
	 * 渲染当前页：先从起始位置向前回溯一段文本，再向后构建行
	 * 
	 * @return
	 */
	public boolean render(Page page) {
		// Returns false when no chapter has a block list or a block is null mid-build, otherwise
		// true with the lines left in the line manager.
		int offset, chapIdx, sBlockIdx, renderLimit, seekLimit;
		renderLimit = forwardRenderLimit;
		seekLimit = backSeekLimit;

		ReaderPosition readPos = page.mReadPosition;
		offset = readPos.getOffset(true);
		chapIdx = readPos.getChapIndex(true);
		sBlockIdx = readPos.getStreamBlockIndex(true);

		List<AbsStreamBlock> sBlockList = mParser.getStreamBlocks(chapIdx);
		// With no block list, both stored positions reset to the first chapter's beginning and
		// rendering retries; -1 (no chapter) or a first chapter that is this one gives false.
		if (sBlockList == null) {
			int firstChapIdx = mParser.getMinChapIndex();
			if (firstChapIdx != -1 && firstChapIdx != chapIdx) {
				readPos.setChapIndex(true, firstChapIdx);
				readPos.setChapIndex(false, firstChapIdx);
				readPos.setStreamBlockIndex(true, 0);
				readPos.setStreamBlockIndex(false, 0);
				readPos.setOffset(true, 0);
				readPos.setOffset(false, 0);
				return render(page);
			}
			return false;
		}

		boolean restPainter = false;
		// A chapter start needs no seek-back: the painter is reset and a chapter-start block leads
		// the lines.
		boolean isChapStart = readPos.getPosition(true).isChapStart();
		if (isChapStart) {
			restPositionBeforeRender();
			restPainter = true;
		}
		if (!restPainter) {
			int lastSearchLimit;
			// Spends seekLimit walking back over text before the start. Example: start at block 2
			// offset 3000, block 1 of length 5000: block 2 uses 3000 leaving 4000, block 1 holds
			// 5000 >= 4000, so building starts at block 1 offset 1000.
			for (; sBlockIdx >= 0; sBlockIdx--) {
				if (seekLimit <= 0) {
					break;
				}
				AbsStreamBlock block = sBlockList.get(sBlockIdx);
				if (block == null) {
					break;
				}
				lastSearchLimit = sBlockIdx == readPos.getStreamBlockIndex(true) ? offset : block.getLength();
				if (seekLimit <= lastSearchLimit) {
					offset = lastSearchLimit - seekLimit;
					break;
				}
				seekLimit -= lastSearchLimit;
			}
			// Passing block 0 means less than backSeekLimit characters precede the start, so
			// building begins at the chapter beginning, handled as a chapter start.
			if (sBlockIdx < 0) {
				restPainter = true;
				sBlockIdx = 0;
				offset = 0;
			}
		}
		String charset = mParser.getChapCharset(chapIdx);
		mReader.tryChangeCharset(charset);
		mPainter.mLinePaintBlockManager.clearLines(mPainter, restPainter, false, -1);
		if (restPainter) {
			PaintBlock_CHAP_S textPaintBlock = new PaintBlock_CHAP_S(chapIdx);
			mPainter.mLinePaintBlockManager.addPaintBlock(textPaintBlock, false);
		}
		boolean end = false;
		// renderLimit drops by the count buildAbsBlock returns; end stops the loop once a block's
		// remaining text reaches the budget, and blocks with nothing left after offset are
		// skipped.
		for (int i = sBlockIdx; i < sBlockList.size(); i++) {
			if (renderLimit <= 0) {
				break;
			}
			AbsStreamBlock block = sBlockList.get(i);
			if (block == null) {
				return false;
			}
			Positon p = new Positon();
			p.mChapIndex = chapIdx;
			p.mStreamBlockIndex = i;
			if (i == sBlockIdx) {
				p.mOffset = offset;
			}
			int len = i == sBlockIdx ? block.getLength() - offset : block.getLength();
			end = len >= renderLimit;
			len = Math.min(renderLimit, len);
			if (!(len > 0)) {
				continue;
			}
			renderLimit -= block.buildAbsBlock(this, p, mSearchWords, len);
			if (end) {
				break;
			}
		}

		// Removes null or empty lines, then every line before the first one marked mIsHeadLine; if
		// none is marked, all lines go.
		for (int i = 0; i < mPainter.mLinePaintBlockManager.mLines.size();) {
			LinePaintBlock lineBlock = mPainter.mLinePaintBlockManager.mLines.get(i);
			if (lineBlock == null || lineBlock.mPaintBlocks.size() <= 0) {
				mPainter.mLinePaintBlockManager.mLines.remove(i);
				continue;
			}
			i++;
		}

		for (int i = 0; i < mPainter.mLinePaintBlockManager.mLines.size();) {
			LinePaintBlock lineBlock = mPainter.mLinePaintBlockManager.mLines.get(i);
			if (lineBlock != null && lineBlock.mIsHeadLine) {
				break;
			}
			mPainter.mLinePaintBlockManager.mLines.remove(i);
		}
		markRenderTime();
		return true;
	}

	/**
	 * 向后渲染，从 page 的当前位置往回构建行。
	 * <p>
	 * 如无内容可渲染，返回false。
	 * 
	 * @param page
	 * @return
	 */
	public boolean renderBack(Page page) {
		// Builds up to backRenderLimit characters ending at the start position; false when nothing
		// precedes it in any chapter or a block is null.
		boolean ret = false, isChapStart;
		int offset, chapIdx, sBlockIdx, renderLimit, tmp, tmp2;
		ReaderPosition readPos = page.mReadPosition;
		renderLimit = backRenderLimit;
		offset = readPos.getOffset(true);
		chapIdx = readPos.getChapIndex(true);
		sBlockIdx = readPos.getStreamBlockIndex(true);

		List<AbsStreamBlock> sBlockList = mParser.getStreamBlocks(chapIdx);
		// Without a block list this falls back to renderForward from the first chapter's
		// beginning.
		if (sBlockList == null) {
			int firstChapIdx = mParser.getMinChapIndex();
			if (firstChapIdx != -1) {
				readPos.setChapIndex(true, firstChapIdx);
				readPos.setChapIndex(false, firstChapIdx);
				readPos.setStreamBlockIndex(true, 0);
				readPos.setStreamBlockIndex(false, 0);
				readPos.setOffset(true, 0);
				readPos.setOffset(false, 0);
				return renderForward(page);
			}
			return ret;
		}

		// A negative block index moves the position to the end of the previous chapter's last
		// block and retries.
		if (sBlockIdx < 0) {
			int preChapIdx = mParser.getPreChapIndex(chapIdx);
			if (preChapIdx != -1) {
				List<AbsStreamBlock> preChapSBlockList = mParser.getStreamBlocks(preChapIdx);
				while (preChapSBlockList == null || preChapSBlockList.size() == 0) {
					preChapIdx = mParser.getPreChapIndex(preChapIdx);
					if (preChapIdx == -1) {
						return ret;
					} else {
						preChapSBlockList = mParser.getStreamBlocks(preChapIdx);
					}
				}
				int tmpSBlockIdx = 0;
				if (preChapSBlockList != null) {
					tmpSBlockIdx = preChapSBlockList.size();
				}
				readPos.setChapIndex(true, preChapIdx);
				readPos.setChapIndex(false, preChapIdx);
				readPos.setStreamBlockIndex(true, tmpSBlockIdx > 0 ? tmpSBlockIdx - 1 : 0);
				readPos.setStreamBlockIndex(false, tmpSBlockIdx > 0 ? tmpSBlockIdx - 1 : 0);
				readPos.setOffset(true, preChapSBlockList.get(readPos.getStreamBlockIndex(true)).getLength());
				readPos.setOffset(false, preChapSBlockList.get(readPos.getStreamBlockIndex(true)).getLength());
				return renderBack(page);
			}
			return ret;
		}
		if (sBlockIdx == 0 && offset <= 0) {
			// 已在章节开头，转到前一个有内容的章节末尾继续向后渲染
			int preChapIdx = mParser.getPreChapIndex(chapIdx);
			if (preChapIdx != -1) {
				List<AbsStreamBlock> preChapSBlockList = mParser.getStreamBlocks(preChapIdx);
				// Returns false when getPreChapIndex runs out before a chapter with blocks is
				// found.
				while (preChapSBlockList == null || preChapSBlockList.size() == 0) {
					preChapIdx = mParser.getPreChapIndex(preChapIdx);
					if (preChapIdx == -1) {
						return ret;
					} else {
						preChapSBlockList = mParser.getStreamBlocks(preChapIdx);
					}
				}
				int tmpSBlockIdx = 0;
				if (preChapSBlockList != null) {
					tmpSBlockIdx = preChapSBlockList.size();
				}
				readPos.setChapIndex(true, preChapIdx);
				readPos.setChapIndex(false, preChapIdx);
				readPos.setStreamBlockIndex(true, tmpSBlockIdx > 0 ? tmpSBlockIdx - 1 : 0);
				readPos.setStreamBlockIndex(false, tmpSBlockIdx > 0 ? tmpSBlockIdx - 1 : 0);
				readPos.setOffset(true, preChapSBlockList.get(readPos.getStreamBlockIndex(true)).getLength());
				readPos.setOffset(false, preChapSBlockList.get(readPos.getStreamBlockIndex(true)).getLength());
				return renderBack(page);
			}
			return ret;
		}

		String charset = mParser.getChapCharset(chapIdx);
		mReader.tryChangeCharset(charset);
		int newSblockIndex;
		// Subtracts lengths from backRenderLimit walking back until it reaches zero or below,
		// leaving renderLimit as minus the overshoot. Example: start at block 3 offset 4000, block
		// 2 length 10000, block 1 length 8000: 20000-4000-10000-8000 = -2000, so building starts
		// at block 1 offset 2000.
		for (newSblockIndex = sBlockIdx; newSblockIndex >= 0; newSblockIndex--) {
			AbsStreamBlock block = sBlockList.get(newSblockIndex);
			if (block == null) {
				return ret;
			}
			tmp = newSblockIndex == sBlockIdx ? offset : block.getLength();
			renderLimit -= tmp;
			if (renderLimit <= 0) {
				break;
			}
		}
		// A positive remainder means all text up to the start fits, so building begins at the
		// chapter beginning.
		if (renderLimit > 0) {
			newSblockIndex = 0;
		}
		if (newSblockIndex < 0) {
			newSblockIndex = 0;
		}

		Positon firstSearchPos = new Positon();
		firstSearchPos.mChapIndex = chapIdx;
		firstSearchPos.mStreamBlockIndex = newSblockIndex;
		firstSearchPos.mOffset = renderLimit > 0 ? 0 : renderLimit * -1;

		isChapStart = firstSearchPos.isChapStart();
		mPainter.mLinePaintBlockManager.clearLines(mPainter, isChapStart, false, -1);
		if (isChapStart) restPositionBeforeRender();
		if (isChapStart) {
			PaintBlock_CHAP_S textPaintBlockS = new PaintBlock_CHAP_S(chapIdx);
			mPainter.mLinePaintBlockManager.addPaintBlock(textPaintBlockS, false);
		}
		tmp = newSblockIndex;
		for (int i = tmp; i <= sBlockIdx; i++) {
			AbsStreamBlock block = sBlockList.get(i);
			if (block == null) {
				return ret;
			}
			tmp2 = 0;

			Positon p = new Positon();
			p.mChapIndex = chapIdx;
			p.mStreamBlockIndex = i;
			// The first block takes what follows its start offset, middle blocks their full
			// length, the start block only text before offset; in the example block 1 builds 6000
			// from offset 2000, block 2 10000 and block 3 4000, totaling 20000.
			if (i == tmp) {
				if (renderLimit > 0) {
					tmp2 = block.getLength();
					// backRenderLimit - renderLimit is the text counted before the start, so a
					// lone block builds only up to offset; e.g. offset 500 leaves 19500 and builds
					// 500.
					if (tmp2 > backRenderLimit - renderLimit) {
						tmp2 = backRenderLimit - renderLimit;
					}
					p.mOffset = 0;
				} else {
					if (i == sBlockIdx) {
						// One oversized block: offset 25000 gives renderLimit -5000, start 5000
						// and 20000 characters, the full budget.
						tmp2 = offset + renderLimit;
						p.mOffset = renderLimit * -1;
					} else {
						tmp2 = block.getLength() + renderLimit;
						p.mOffset = renderLimit * -1;
					}
				}
			} else {
				if (i == sBlockIdx) {
					// A start at offset 0 of a later block adds nothing, so building stops.
					if (offset == 0) {
						break;
					}
					tmp2 = offset;
				} else {
					tmp2 = block.getLength();
				}
			}
			if (tmp2 > 0) {
				block.buildAbsBlock(this, p, mSearchWords, tmp2);
			}
		}

		tmp = 0;
		// Trims leading lines up to the first mIsHeadLine line before removing empty ones; both
		// loops drop null lines.
		while (tmp < mPainter.mLinePaintBlockManager.mLines.size()) {
			LinePaintBlock line = mPainter.mLinePaintBlockManager.mLines.get(tmp);
			if (line != null && line.mIsHeadLine) {
				break;
			}
			mPainter.mLinePaintBlockManager.mLines.remove(tmp);
		}
		tmp = 0;
		while (tmp < mPainter.mLinePaintBlockManager.mLines.size()) {
			LinePaintBlock line = mPainter.mLinePaintBlockManager.mLines.get(tmp);
			if (line == null || line.mPaintBlocks.size() <= 0) {
				mPainter.mLinePaintBlockManager.mLines.remove(tmp);
				continue;
			}
			tmp += 1;
		}
		markRenderTime();
		return true;
	}

	public boolean renderBackSearch(Page frontPage, String key) {
		return false;
	}

	/**
	 * Reads the position stored under false, where render and renderBack read the one under true,
	 * and builds up to forwardRenderLimit characters; false only when no chapter follows or a
	 * block is null.
	 */
	public boolean renderForward(Page page) {
		boolean ret = false;
		boolean isChapStart;
		ReaderPosition readPos = page.mReadPosition;

		LOG.E("LOG", page.mReadPosition.getPositionStr(true));

		int offset, chapIdx, sBlockIdx, renderLimit;
		renderLimit = forwardRenderLimit;
		offset = readPos.getOffset(false);
		chapIdx = readPos.getChapIndex(false);
		sBlockIdx = readPos.getStreamBlockIndex(false);

		List<AbsStreamBlock> sBlockList = mParser.getStreamBlocks(chapIdx);
		if (sBlockList == null) {
			int firstChapIdx = mParser.getMinChapIndex();
			if (firstChapIdx != -1 && firstChapIdx != chapIdx) {
				readPos.setChapIndex(true, firstChapIdx);
				readPos.setChapIndex(false, firstChapIdx);
				readPos.setStreamBlockIndex(true, 0);
				readPos.setStreamBlockIndex(false, 0);
				readPos.setOffset(true, 0);
				readPos.setOffset(false, 0);
				mPainter.mCurLineIsHeadLine = true;
				return renderForward(page);
			}
			return ret;
		}

		// An index past this chapter's blocks jumps to the next chapter's start; preChapIdx holds
		// the next chapter's index here.
		if (sBlockIdx > sBlockList.size() - 1) {// 重新生成Page
			int preChapIdx = mParser.getNextChapIndex(chapIdx);
			if (preChapIdx != -1) {
				readPos.setChapIndex(true, preChapIdx);
				readPos.setChapIndex(false, preChapIdx);
				readPos.setStreamBlockIndex(true, 0);
				readPos.setStreamBlockIndex(false, 0);
				readPos.setOffset(true, 0);
				readPos.setOffset(false, 0);
				mPainter.mCurLineIsHeadLine = true;
				return renderForward(page);
			}
			return ret;
		}

		if (sBlockIdx == sBlockList.size() - 1) {
			// Sitting on the last character of the last block leaves nothing to build; e.g. offset
			// 99 in a 100-character block moves on.
			if (offset >= sBlockList.get(sBlockIdx).getLength() - 1) {// 该章节已经无法build出任何Block，直接重绘next
				int preChapIdx = mParser.getNextChapIndex(chapIdx);
				if (preChapIdx != -1) {
					readPos.setChapIndex(true, preChapIdx);
					readPos.setChapIndex(false, preChapIdx);
					readPos.setStreamBlockIndex(true, 0);
					readPos.setStreamBlockIndex(false, 0);
					readPos.setOffset(true, 0);
					readPos.setOffset(false, 0);
					return renderForward(page);
				}
				return ret;
			}
		}

		String charset = mParser.getChapCharset(chapIdx);
		mReader.tryChangeCharset(charset);
		isChapStart = readPos.getPosition(false).isChapStart();
		mPainter.mLinePaintBlockManager.clearLines(mPainter, isChapStart, false, page.mEndLineIndex);
		if (isChapStart) restPositionBeforeRender();
		if (isChapStart) {
			PaintBlock_CHAP_S textPaintBlock = new PaintBlock_CHAP_S(chapIdx);
			mPainter.mLinePaintBlockManager.addPaintBlock(textPaintBlock, false);
		}
		boolean end = false;
		// Same budget loop as render but with no seek-back or head-line trimming, so building
		// starts exactly at the stored position.
		for (int i = sBlockIdx; i < sBlockList.size(); i++) {
			if (renderLimit <= 0) break;

			AbsStreamBlock block = sBlockList.get(i);
			if (block == null) return ret;

			Positon p = new Positon();
			p.mChapIndex = chapIdx;
			p.mStreamBlockIndex = i;
			if (i == sBlockIdx) {
				p.mOffset = offset;
			}
			int len = i == sBlockIdx ? block.getLength() - offset : block.getLength();
			end = len >= renderLimit;
			len = Math.min(renderLimit, len);
			if (len > 0) {
				renderLimit -= block.buildAbsBlock(this, p, mSearchWords, len);
				if (end) break;
			}
		}
		int i = 0;
		while (i < mPainter.mLinePaintBlockManager.mLines.size()) {
			LinePaintBlock lineBlock = mPainter.mLinePaintBlockManager.mLines.get(i);
			if (lineBlock == null || lineBlock.mPaintBlocks.size() <= 0) {
				mPainter.mLinePaintBlockManager.mLines.remove(i);
				continue;
			}
			i++;
		}
		markRenderTime();
		return true;
	}

	public boolean renderForwardSearch(Page frontPage, String key) {
		return false;
	}

	/**
	 * 根据百分比 重绘页面
	 * 
	 * @param page
	 * @param percent
	 * @return
	 */
	public boolean renderSeekToPercent(Page page, float percent) {
		// Accepts 0 to 100 inclusive; out-of-range returns false without rendering. Both positions
		// are set from the parser, and renderForward's result is ignored, so a valid percent
		// returns true.
		boolean ret = true;
		if (percent < 0 || percent > 100) {
			ret = false;
		} else {
			Positon position = mParser.getPositionByPercent(percent);
			page.mReadPosition.setPosition(true, position);
			page.mReadPosition.setPosition(false, position);
			renderForward(page);
		}
		return ret;
	}

	/**
	 * Resets the painter and always returns true; called whenever building starts at a chapter
	 * beginning.
	 */
	public boolean restPositionBeforeRender() {
		mPainter.restPainter();
		return true;
	}

	public void stopSearch() {
		mSearchWords = null;
	}

}
