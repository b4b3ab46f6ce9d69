/*
 * Base for stream parsers that keep chapters in a sorted map from Integer chapter index to
 * StreamChap, which holds chapter length, start percent, load flag and AbsStreamBlock list.
 * Chapter navigation uses the map's sorted keys (first, last, tail and head), and -1 means no
 * chapter. Positions convert between three forms: a flat old position counted across chapter
 * lengths, a percent of mLength, and a Positon of chapter, block and offset. Each conversion walks
 * chapters and then blocks, subtracting lengths as it goes. Subclasses fill the map, mChapters and
 * mLength through parse and the cache loaders.
 */
package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.StreamChap;
import com.torbedor.iReader.read.Core.File.AbsFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract class AbsStreamParser implements IStreamParser {

	/**
	 * Raw list of AbsChapter, searched by getChapterByPosition and returned as is by
	 * getChapterList.
	 */
	protected ArrayList mChapters;
	protected static final int VERSION = 2;
	/**
	 * Total length used as the denominator for percentages. At zero or below, percent adds nothing
	 * beyond a chapter's start percent.
	 */
	protected int mLength;
	protected TreeMap<Integer, StreamChap> mStreamBlocksMap;
	protected AbsFile mFile;

	public AbsStreamParser(AbsFile file) {
		mFile = file;
	}

	/**
	 * Always consumes one int from the stream, even when the versions differ.
	 */
	public boolean checkVersion(DataInputStream ds) throws IOException {
		int version = ds.readInt();
		if (version == VERSION) {
			return true;
		}
		return false;
	}

	@Override
	public int getChapBlocksCount(int nChapIndex) {
		StreamChap cChap = mStreamBlocksMap.get(new Integer(nChapIndex));
		if (cChap == null) {
			return 0;
		}
		if (cChap.mBlocks == null) {
			return 0;
		}
		return cChap.mBlocks.size();
	}

	@Override
	public String getChapCharset(int chapIndex) {
		return null;
	}

	@Override
	public int getChapCount() {
		// This is the number of stored chapters, which is not the highest index when keys have
		// gaps.
		return mStreamBlocksMap.size();
	}

	@Override
	public int getChapIndexByOldPosition(int nOldPosition) {
		// Example: chapter 0 of length 100 and chapter 1 of length 50. Position 120 skips chapter
		// 0 (leaving 20) and stops in chapter 1. Positions past the end fall back to the first
		// chapter, and an empty map gives -1.
		int nChapIndex = getMinChapIndex();
		while (nChapIndex >= 0) {
			int nChapLen = getChapLength(nChapIndex);
			if (nOldPosition < nChapLen)
				break;
			nOldPosition -= nChapLen;
			nChapIndex = getNextChapIndex(nChapIndex);
		}
		if (nChapIndex == -1) {
			return getMinChapIndex();
		}
		return nChapIndex;
	}

	@Override
	public int getChapLength(int nChapIndex) {
		StreamChap cChap = mStreamBlocksMap.get(new Integer(nChapIndex));
		if (cChap == null) {
			return 0;
		}
		return cChap.mChapLen;
	}

	@Override
	public AbsChapter getChapterByPosition(Positon pPosition) {
		// Picks the chapter whose mPositon.mChapIndex is the largest one not above the requested
		// index. On a tie the earlier entry wins. Because nChapter starts at -100, indices of -100
		// or less never match. Null entries are skipped.
		if (mChapters != null) {
			int nSize = mChapters.size();
			int nChapter = -100;
			int nResult = -1;
			for (int i = 0; i < nSize; i++) {
				AbsChapter cChapter = (AbsChapter) mChapters.get(i);
				if (cChapter == null)
					continue;
				if (pPosition.mChapIndex >= cChapter.mPositon.mChapIndex
						&& nChapter < cChapter.mPositon.mChapIndex) {
					nResult = i;
					nChapter = cChapter.mPositon.mChapIndex;
				}
			}
			if (nResult == -1)
				return null;

			return (AbsChapter) mChapters.get(nResult);
		}
		return null;
	}

	@Override
	public List getChapterList() {
		return mChapters;
	}

	@Override
	public int getMaxChapIndex() {
		int nChapIndex = -1;

		try {
			// lastKey throws on an empty map, and that case becomes -1.
			nChapIndex = mStreamBlocksMap.lastKey().intValue();
		} catch (Exception e) {
			nChapIndex = -1;
		}

		return nChapIndex;
	}

	@Override
	public int getMinChapIndex() {
		int nChapIndex = -1;

		try {
			nChapIndex = mStreamBlocksMap.firstKey().intValue();
		} catch (Exception e) {
			nChapIndex = -1;
		}

		return nChapIndex;
	}

	@Override
	public abstract void loadChapFromCache(int nChapIndex) throws IOException;

	@Override
	public void loadChapFromCacheByOffset(int nOffset) throws IOException {
	}

	@Override
	public abstract void loadFromCache(DataInputStream in) throws IOException;

	@Override
	public boolean needLoadChap(int nChapIndex) {
		return false;
	}

	@Override
	public abstract void parse(String charset) throws IOException;

	@Override
	public abstract void saveToCache(DataOutputStream out);

	@Override
	public float getPercentByPosition(Positon pPosition) {
		int nChapIndex = pPosition.mChapIndex;
		int nStreamBlockIndex = pPosition.mStreamBlockIndex;
		int nOffset = pPosition.mOffset;
		float fPercent = 0;

		// Example: start percent 0.25, blocks of 40 and 60, block index 2, offset 10, mLength
		// 1000. That gives 0.25 + 110/1000 = 0.36. The block index must not exceed the list size,
		// or list.get throws.
		StreamChap cChap = mStreamBlocksMap.get(new Integer(nChapIndex));
		if (cChap == null) {
			return fPercent;
		}
		fPercent = cChap.mChapStartPercent;
		List list = cChap.mBlocks;
		if (list == null)
			return fPercent;
		int nLen = 0;
		for (int i = 0; i < nStreamBlockIndex; i++) {
			nLen += ((AbsStreamBlock) list.get(i)).getLength();
		}
		nLen += nOffset;
		if (mLength > 0) {
			fPercent += ((float) nLen) / ((float) mLength);
		} else {
			fPercent += 0.0f;
		}

		return fPercent;
	}

	@Override
	public Positon getPositionByOldPosition(int nOldPos, boolean bChapterIndex,
			int nChapterIndex) {
		Positon result = new Positon();

		// In flat mode the old position is first reduced chapter by chapter, as in
		// getChapIndexByOldPosition.
		if (!bChapterIndex) {
			int nChapIndex = getMinChapIndex();
			while (nChapIndex >= 0) {
				int nChapLen = getChapLength(nChapIndex);
				if (nOldPos < nChapLen)
					break;
				nOldPos -= nChapLen;
				nChapIndex = getNextChapIndex(nChapIndex);
			}
			if (nChapIndex == -1) {
				return result;
			}
			StreamChap cChap = mStreamBlocksMap.get(new Integer(nChapIndex));
			// Unloaded chapters return block and offset as -1, so the caller must load the chapter
			// and resolve again.
			if (cChap.mIsLoaded == false) {
				result.mChapIndex = nChapIndex;
				result.mStreamBlockIndex = -1;
				result.mOffset = -1;
				return result;
			}

			List list = cChap.mBlocks;
			if (list == null) {
				return result;
			}
			int nLen = 0;
			int nStreamBlockCount = list.size();
			// past the last block the index stays at the block count
			int nStreamBlockIndex = nStreamBlockCount;
			for (int i = 0; i < nStreamBlockCount; i++) {
				if (i < 0 || i >= nStreamBlockCount)
					break;
				AbsStreamBlock cStreamBlock = (AbsStreamBlock) list.get(i);
				if (cStreamBlock == null)
					continue;
				nLen = cStreamBlock.getLength();
				if (nOldPos < nLen) {
					nStreamBlockIndex = i;
					if (cStreamBlock.canSplitOffset()) {
						nOldPos--;
					} else {
						nOldPos = 0;
					}
					break;
				}
				nOldPos -= nLen;
			}
			result.mChapIndex = nChapIndex;
			result.mStreamBlockIndex = nStreamBlockIndex;
			result.mOffset = nOldPos;

		} else {
			// In this mode nOldPos is already an offset inside the given chapter.
			StreamChap cChap = mStreamBlocksMap.get(new Integer(nChapterIndex));
			if (cChap.mIsLoaded == false) {
				result.mChapIndex = nChapterIndex;
				result.mStreamBlockIndex = -1;
				result.mOffset = -1;
				return result;
			}
			List list = cChap.mBlocks;
			if (list == null) {
				return result;
			}
			int nLen = 0;
			int nStreamBlockCount = list.size();
			int nStreamBlockIndex = nStreamBlockCount;
			for (int i = 0; i < nStreamBlockCount; i++) {
				if (i < 0 || i >= nStreamBlockCount)
					break;
				AbsStreamBlock cStreamBlock = (AbsStreamBlock) list.get(i);
				if (cStreamBlock == null)
					continue;
				nLen = cStreamBlock.getLength();
				if (nOldPos < nLen) {
					nStreamBlockIndex = i;
					if (cStreamBlock.canSplitOffset()) {
						nOldPos--;
					} else {
						nOldPos = 0;
					}
					break;
				}
				nOldPos -= nLen;
			}
			result.mChapIndex = nChapterIndex;
			result.mStreamBlockIndex = nStreamBlockIndex;
			result.mOffset = nOldPos;
		}
		return result;
	}

	@Override
	public Positon getPositionByPercent(float fPercent) {
		Positon result = new Positon();      
		// The product is truncated; for example, mLength 1000 at 0.5 gives 500.
		int nOldPos = (int) (mLength * fPercent);
		int nChapIndex = getMinChapIndex();
		if (fPercent != 1.0) {
			while (nChapIndex >= 0) {
				int nChapLen = getChapLength(nChapIndex);
				if (nOldPos < nChapLen)
					break;
				nOldPos -= nChapLen;
				nChapIndex = getNextChapIndex(nChapIndex);
			}
			if (nChapIndex == -1) {
				return result;
			}
			StreamChap cChap = mStreamBlocksMap.get(new Integer(nChapIndex));
			if (cChap.mIsLoaded == false) {
				result.mChapIndex = nChapIndex;
				result.mStreamBlockIndex = -1;
				result.mOffset = -1;
				return result;
			}
			List list = cChap.mBlocks;
			if (list == null) {
				return result;
			}
			int nLen = 0;
			int nStreamBlockCount = list.size();
			int nStreamBlockIndex = nStreamBlockCount;
			for (int i = 0; i < nStreamBlockCount; i++) {
				if (i < 0 || i >= nStreamBlockCount)
					break;
				AbsStreamBlock cStreamBlock = (AbsStreamBlock) list.get(i);
				if (cStreamBlock == null)
					continue;
				nLen = cStreamBlock.getLength();
				if (nOldPos < nLen) {
					nStreamBlockIndex = i;
					if (cStreamBlock.canSplitOffset()) {
						nOldPos--;
					} else {
						nOldPos = 0;
					}
					break;
				}
				nOldPos -= nLen;
			}
			result.mChapIndex = nChapIndex;
			result.mStreamBlockIndex = nStreamBlockIndex;
			result.mOffset = nOldPos;
		} else{
			// Exactly 1.0 goes to the last chapter's last block. The offset is set 21 before its
			// end, or to 0 when the block is 21 or shorter, so length 100 gives 79.
			result.mChapIndex = getMaxChapIndex();
			StreamChap cChap = mStreamBlocksMap.get(new Integer( result.mChapIndex));
			if (cChap != null && cChap.mIsLoaded == false) {
				result.mChapIndex = result.mChapIndex ;
				result.mStreamBlockIndex = -1;
				result.mOffset = -1;
				return result;
			}
			List sbBlockList = getStreamBlocks(result.mChapIndex);
			if (sbBlockList == null || sbBlockList.isEmpty()) {
				return result;
			}
			result.mStreamBlockIndex = sbBlockList.size() - 1;
			AbsStreamBlock block = (AbsStreamBlock) (sbBlockList.get(sbBlockList.size() - 1));
			if (block.getLength()>21) {
				result.mOffset = block.getLength()-21;
			}else{
				result.mOffset = 0;
			}
		}

		return result;
	}

	@Override
	public int getNextChapIndex(int nChapIndex) {
		int ret = -1;
		try {
			// tailMap from nChapIndex + 1 finds the smallest larger key even with gaps; for keys
			// 1, 3 and 7, the next after 3 is 7. No such key gives -1.
			ret = (mStreamBlocksMap.tailMap(Integer.valueOf(
					nChapIndex + 1)).firstKey()).intValue();
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	@Override
	public int getPreChapIndex(int nChapIndex) {
		int ret = -1;
		try {
			// headMap excludes nChapIndex itself, so this gives the largest smaller key, or -1.
			ret = (mStreamBlocksMap.headMap(Integer.valueOf(nChapIndex))
					.lastKey()).intValue();
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	@Override
	public AbsStreamBlock getStreamBlock(int nChapIndex, int nStreamBlockIndex) {
		StreamChap cChap = mStreamBlocksMap.get(new Integer(nChapIndex));
		if (cChap == null) {
			return null;
		}

		if (cChap.mBlocks == null) {
			return null;
		}
		// An out-of-range block index throws inside get and is turned into null.
		try {
			return (AbsStreamBlock) cChap.mBlocks.get(nStreamBlockIndex);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public List getStreamBlocks(int nChapIndex) {
		StreamChap cChap = mStreamBlocksMap.get(new Integer(nChapIndex));
		if (cChap == null) {
			return null;
		}
		return cChap.mBlocks;
	}

}
