package com.vellelor.iReader.a;

import filetype.FileTypeHelper;

import java.io.File;

/** 本地书架上的一本书：path 文件路径，name 书名，type 书籍类型，time 加入时间 */
public class ShelfEntry {
	public String path;
	public String name;
	public int type;
	public long time;

	/** 补全未给的书名、类型，记下加入时间 */
	public void fillIn() {
		String fileName = new File(path).getName();
		int dot = fileName.lastIndexOf('.');
		if (name == null) name = dot > 0 ? fileName.substring(0, dot) : fileName;
		if (type == 0 && dot > 0) type = FileTypeHelper.getType(fileName.substring(dot + 1));
		time = System.currentTimeMillis();
	}
}
