package com.vellelor.iReader.data;

/** 旧阅读器的书签（BookDatabase 书签表的一行） */
public class Bookmark {
	public long id;
	public String name;
	/** 书中的位置 */
	public long position;
}
