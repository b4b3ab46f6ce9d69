/*
 * Parses a book file into chapters of stream blocks and maps between positions, percentages and
 * chapter indexes, with cache save and load. CoreContext treats null from getStreamBlocks as a
 * chapter with nothing to render and -1 from getMinChapIndex, getPreChapIndex or getNextChapIndex
 * as no such chapter.
 */
package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Positon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public interface IStreamParser {
	public void parse(String path) throws IOException;

	public float getPercentByPosition(Positon position);

	public Positon getPositionByPercent(float percent);

	public AbsChapter getChapterByPosition(Positon position);

	public int getMaxChapIndex();

	public int getMinChapIndex();

	public int getChapIndexByOldPosition(int chapIndex);

	public Positon getPositionByOldPosition(int chapIndex, boolean srceenNext, int offset);

	/**
	 * canForwardRead compares this count with a position's block index to tell whether it lies in
	 * the chapter's last block.
	 */
	public int getChapBlocksCount(int chapIndex);

	public AbsStreamBlock getStreamBlock(int chapIndex, int sBlockIndex);

	public List<AbsStreamBlock> getStreamBlocks(int chapIndex);

	public int getChapCount();

	public int getPreChapIndex(int chapIndex);

	public int getNextChapIndex(int chapIndex);

	public List<AbsChapter> getChapterList();

	public String getChapCharset(int chapIndex);

	public int getChapLength(int chapIndex);

	public boolean needLoadChap(int chapIndex);

	public void saveToCache(DataOutputStream dos);

	public void loadFromCache(DataInputStream dis) throws IOException;

	public void loadChapFromCache(int chapindex) throws IOException;

	public void loadChapFromCacheByOffset(int offset) throws IOException;
}
