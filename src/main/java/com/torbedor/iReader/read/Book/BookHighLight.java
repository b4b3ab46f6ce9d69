/*
 * Plain data record for one highlight, holding its database ids, style, start and end offsets in
 * string and long form, its text and its screen regions.
 */
package com.torbedor.iReader.read.Book;

import android.graphics.Region;

public class BookHighLight {
	public long id;		// 数据库id
	public long bookId;	// 一本书的id
	public int style;
	public int color;
	
	public String positionS;	//原始offset
	public String positionE;
	
	public long positionSL;	//LONG offset
	public long positionEL;
	
	public String summary;
	public String remark;	
	
	public Region mHighLightPath;
	public Region mMarkPath;
	public void setSummary(String summary){
		this.summary = summary;
	}
	
}
