/*
 * Plain data record for one highlight, holding its database ids, style, start and end offsets in
 * string and long form, its text and its screen regions.
 */
package com.torbedor.iReader.read.Book;

import android.graphics.Region;

import app.note.IdeaInfo;
import note.Note2;

public class BookHighLight extends Note2 {
	public int color;
	
	
	public long positionSL;	//LONG offset
	public long positionEL;
	
	
	public Region mHighLightPath;
	public Region mMarkPath;
	public IdeaInfo mIdea;

	@Override
	public boolean isPrivate() {
		return mIdea != null && mIdea.privacyType == 1;
	}

	@Override
	public int getChapterId() {
		return mIdea != null && mIdea.chapterId > 0 ? mIdea.chapterId : super.getChapterId();
	}

	/** An idea was written on it. */
	public boolean getHasRemark() {
		return remark != null && !remark.isEmpty();
	}

	public void setSummary(String summary){
		this.summary = summary;
	}
	
}
