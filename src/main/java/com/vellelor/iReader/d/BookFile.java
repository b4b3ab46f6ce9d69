package com.vellelor.iReader.d;

import java.io.File;

/** 要加上书架的一个书文件；getType() 为它的格式（CommonUtil.addBook2Shelf 按此选处理的类） */
public class BookFile {
	private static final String[] TYPES = { "txt", "epub", "umd", "chm", "ebk2", "pdb", "html", "htm", "ebk3" };
	public final File file;

	public BookFile(File file) {
		this.file = file;
	}

	/** 0 txt，1 epub，2 umd，3 chm，4 ebk2，5 pdb，6 html，8 ebk3；其他为 -1 */
	public int getType() {
		String name = file.getName().toLowerCase();
		for (int i = 0; i < TYPES.length; i++) {
			if (name.endsWith("." + TYPES[i])) return i == 7 ? 6 : i;
		}
		return -1;
	}
}
