package com.vellelor.iReader.a;

import filetype.FileTypeHelper;

import java.io.File;

/** 本地书架上的一本书：a 文件路径，b 书名，p 书籍类型，time 加入时间 */
public class o {
	public String a;
	public String b;
	public int p;
	public long time;

	/** 补全未给的书名、类型，记下加入时间 */
	public void j() {
		String name = new File(a).getName();
		int dot = name.lastIndexOf('.');
		if (b == null) b = dot > 0 ? name.substring(0, dot) : name;
		if (p == 0 && dot > 0) p = FileTypeHelper.getType(name.substring(dot + 1));
		time = System.currentTimeMillis();
	}
}
