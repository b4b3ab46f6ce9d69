package com.vellelor.iReader.data;

import java.io.File;

/** 文件浏览中的一项（目录或文件），type 按扩展名定：0 非书，1 chm，2 txt，3 html，6 zip，10 epub，12 ebk2，14/15 ebk3 */
public class BookFileInfo {
	private final File file;
	public final int type;
	/** 多选导入时是否选中 */
	public boolean selected;

	/** selected 为初始的选中状态（非 0 为选中） */
	public BookFileInfo(final File file, final byte selected) {
		this.file = file;
		this.selected = selected != 0;
		type = file.isDirectory() ? 0 : typeOf(file.getName());
	}

	/** 与 UserData 入库时相同的扩展名对应 */
	static int typeOf(final String name) {
		final String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("htm") || ext.equals("html")) {
			return 3;
		} else if (ext.equals("chm")) {
			return 1;
		} else if (ext.equals("txt") || ext.equals("text")) {
			return 2;
		} else if (ext.equals("zip")) {
			return 6;
		} else if (ext.equals("epub")) {
			return 10;
		} else if (ext.equals("ebk2")) {
			return 12;
		} else if (ext.equals("ebk3")) {
			return name.toLowerCase().indexOf("oo") >= 0 ? 15 : 14;
		}
		return 0;
	}

	public boolean isFolder() {
		return file.isDirectory();
	}

	public boolean isBook() {
		return type != 0;
	}

	public boolean isZip() {
		return type == 6;
	}

	/** 可多选导入的：书，压缩包除外（压缩包点开浏览） */
	public boolean isSelectable() {
		return isBook() && !isZip();
	}

	public int getType() {
		return type;
	}

	/** 阅读页打开它的方式（与旧书架打开书时的对应相同；压缩包为 5） */
	public int getOpenMode() {
		switch (type) {
		case 2:
			return 1;
		case 3:
			return 2;
		case 6:
			return 5;
		case 10:
			return 7;
		case 12:
			return 8;
		case 14:
		case 15:
			return type;
		default:
			return 3;
		}
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	/** 阅读页用的书名（"BookName"）：文件的完整路径 */
	public String getBookName() {
		return file.getAbsolutePath();
	}
}
