/*
 * Base for chapter entries, holding a name, a level that starts at 1, and a Positon. The chapter
 * index lives inside that Positon rather than in a field of its own.
 */
package com.torbedor.iReader.read.Core.Class;

public abstract class AbsChapter {
	public static final int DEFAULT_LEVEL = 1;
	public int mLen;
	public String mName;
	public Positon mPositon;
	public int mLevel;

	public AbsChapter(String name, Positon position) {
		mName = name;
		mPositon = position;
		mLevel = DEFAULT_LEVEL;
	}

	public int getChapIndex() {
		return mPositon.mChapIndex;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Writes into the Positon given to the constructor, so every holder of that object sees the
	 * new index.
	 */
	public void setIndex(int index) {
		mPositon.mChapIndex = index;
	}

	public void setName(String name) {
		mName = name;
	}
}
