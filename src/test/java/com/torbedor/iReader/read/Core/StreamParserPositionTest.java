package com.torbedor.iReader.read.Core;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.StreamChap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.Test;

/** Percent and position of a chapter of a 40-unit text block and a 60-unit image block. */
public class StreamParserPositionTest {

	private static AbsStreamBlock block(final int len, final boolean text) {
		return new AbsStreamBlock() {
			public int getLength() { return len; }
			public boolean canSplitOffset() { return text; }
			public boolean isTextType() { return text; }
			public int buildAbsBlock(CoreContext c, Positon p, String w, int n) { return 0; }
		};
	}

	private static AbsStreamParser parser() {
		AbsStreamParser p = new AbsStreamParser(null) {
			public void loadChapFromCache(int i) {}
			public void loadFromCache(DataInputStream in) {}
			public void parse(String charset) {}
			public void saveToCache(DataOutputStream out) {}
		};
		ArrayList blocks = new ArrayList();
		blocks.add(block(40, true));
		blocks.add(block(60, false));
		StreamChap chap = new StreamChap(blocks);
		chap.mChapLen = 100;
		chap.mIsLoaded = true;
		p.mStreamBlocksMap = new TreeMap();
		p.mStreamBlocksMap.put(0, chap);
		p.mLength = 100;
		return p;
	}

	@Test
	public void percentCountsTheBlocksBeforeThePosition() {
		Positon pos = new Positon();
		pos.mStreamBlockIndex = 1;
		pos.mOffset = 10;
		assertEquals(0.5f, parser().getPercentByPosition(pos), 1e-6);
	}

	@Test
	public void percentInsideAnImageGoesToItsStartAndTheEndStopsBeforeTheLastUnits() {
		Positon mid = parser().getPositionByPercent(0.5f);
		assertEquals(1, mid.mStreamBlockIndex);
		assertEquals(0, mid.mOffset);
		Positon end = parser().getPositionByPercent(1.0f);
		assertEquals(1, end.mStreamBlockIndex);
		assertEquals(39, end.mOffset);
	}
}
