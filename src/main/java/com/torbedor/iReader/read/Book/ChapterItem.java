/*
 * Chapter entry built from a label and a Positon, with an optional level. It returns the inherited
 * position, name and length, and always reports no path and no children, so every item is a leaf.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Positon;

public class ChapterItem extends AbsChapter {
	
	public ChapterItem(String label, Positon positon) {
		super(label, positon);
	}
	
	public ChapterItem(String label, Positon positon, int level) {
		super(label, positon);
		// mLevel is set after super runs. The two-argument constructor leaves it at whatever
		// AbsChapter sets.
		mLevel = level;
	}

	public Positon getOffset() {
		return mPositon;
	}

	@Override
	public String getName() {
		return mName;
	}
	
	public String getPath() {
		return null;
	}
	
	public long getLength() {
		return mLen;
	}
	
	public boolean hasChild() {
		return false;
	}

}
