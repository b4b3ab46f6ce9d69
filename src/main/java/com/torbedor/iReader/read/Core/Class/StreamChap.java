/*
 * One chapter's entry in the parser's chapter map: where its data starts in the cache, its
 * uncompressed length, its charset, its fraction of the book, and its block list.
 */
package com.torbedor.iReader.read.Core.Class;

import java.util.ArrayList;

public class StreamChap
{
	/**
	 * Start percent of the chapter in the book
	 */
	public float mChapStartPercent;

	public byte mChapCharset;

	/**
	 * The len is uncompressed ，use it to compute offset
	 */
	public int mChapLen;

	/**
	 * offset of the chapter data in the cache
	 */
	public int mOffset;

	public boolean mIsLoaded;

	/**
	 * Each LineBlock
	 */
	public ArrayList mBlocks;

	public StreamChap(ArrayList blocks)
	{
		mBlocks = blocks;
	}

}
