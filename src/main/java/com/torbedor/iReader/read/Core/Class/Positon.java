/*
 * Identifies a character by chapter index, block index within the chapter, and offset within the
 * block. It parses from and prints to the form "chap_block_offset", and it can pack into one long
 * so positions compare as numbers.
 */
package com.torbedor.iReader.read.Core.Class;

import java.util.StringTokenizer;

/**
 * The position of character
 */
public class Positon {
	/**
	 * chapter's index
	 */
	public int mChapIndex;

	/**
	 * stream block's index in one chapter
	 */
	public int mStreamBlockIndex;

	/**
	 * offset in on block
	 */
	public int mOffset;

	public static Positon createFromString(String positionStr) {

		// A field that is not parsed stays 0: the string "3_x_5" gives chapter 3, block 0 and
		// offset 0, and a string without exactly three tokens gives 0_0_0.
		Positon position = new Positon();
		position.mChapIndex = 0;
		position.mStreamBlockIndex = 0;
		position.mOffset = 0;
		try {
			StringTokenizer strTok = new StringTokenizer(positionStr, "_");
			
			if (strTok.countTokens() == 3) {
				position.mChapIndex = Integer.parseInt(strTok.nextToken());
				position.mStreamBlockIndex = Integer.parseInt(strTok.nextToken());
				position.mOffset = Integer.parseInt(strTok.nextToken());	
			}	
		} catch (Exception e) {
		}
		return position;
	}

	/**
	 * Returns true when position2 lies after position1, comparing chapter first, then block, then
	 * offset; equal positions give false.
	 */
	public static boolean isForward(Positon position1, Positon position2) {
		boolean flag;
		if (position2.mChapIndex > position1.mChapIndex || (position2.mChapIndex == position1.mChapIndex && position2.mStreamBlockIndex > position1.mStreamBlockIndex) || (position2.mChapIndex == position1.mChapIndex && position2.mStreamBlockIndex == position1.mStreamBlockIndex && position2.mOffset > position1.mOffset)) {
			flag = true;
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * if two positions are same
	 */
	@Override
	public boolean equals(Object obj) {
		// The cast has no type check, so an argument that is not a Positon throws
		// ClassCastException.
		Positon pos = (Positon) obj;
		if (mChapIndex == pos.mChapIndex && 
			mStreamBlockIndex == pos.mStreamBlockIndex && 
			mOffset == pos.mOffset) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get the only long num by the three indexes
	 */
	public long getPositionLong() {


		// The chapter sits at bit 47 and the block at bit 28, so the long orders by chapter, then
		// block, then offset while offset stays below 2^28 and block below 2^19. Chapter 1, block
		// 2, offset 5 gives 140738025226245.
		return ((long) mStreamBlockIndex << 28 )+ 
			((long) mChapIndex << 47) + mOffset;

	}

	/**
	 * get position string
	 */
	public String getPositionString() {
		return mChapIndex + "_" + mStreamBlockIndex + "_" + mOffset;
	}

	/**
	 * if it is the begining of a chapter
	 */
	public boolean isChapStart() {
		if (mStreamBlockIndex == 0 && mOffset == 0)
			return true;
		else
			return false;
	}
}
