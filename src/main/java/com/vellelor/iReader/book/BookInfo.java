package com.vellelor.iReader.book;

import java.io.File;

/** 书架上一本书的记录（BookDatabase 的一行） */
public class BookInfo {
	public long bookId = -1;
	public String path;
	/** 文件名（不含目录） */
	public String bookName;
	public String title;
	public String author;
	public String encoding;
	/** 按扩展名定的文件类型：0 未知，1 chm，2 txt，3 html，10 epub，12 ebk2，14/15 ebk3 */
	public int fileType;
	/** 打开时用的类型，initFileInfo 由 fileType 得来 */
	public int bookType;
	public String coverPath;
	/** 阅读时解出的临时文件 */
	public String tempPath;
	/** CHM 书：正在看的目录层（相对 tempPath） */
	public String currentPath;
	int chapterIndex = -1;
	int pageIndex = -1;
	/** 读到的位置，-1 为从头 */
	long position = -1;
	/** 书的标记，存在书籍库的 flags 列 */
	public final Flags flags = new Flags();

	/** 每 4 位一项：第 0 项为书签标记，第 7 项为不认得类型时的打开方式 */
	public static final class Flags {
		public long bits;

		public int getValue(final int index) {
			return (int) (bits >>> (index * 4)) & 0xF;
		}

		public boolean isMarked() {
			return getValue(0) != 0;
		}
	}

	public void setMarked(final boolean marked) {
		flags.bits = marked ? flags.bits | 1 : flags.bits & ~0xFL;
	}

	/** 压缩包里的书（zip） */
	public boolean isPacked() {
		return path != null && path.toLowerCase().endsWith(".zip");
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPosition(final long position) {
		this.position = position;
	}

	public void setFilePath(final String filePath) {
		path = filePath;
	}

	/** 由路径补齐文件名、标题与打开类型 */
	public void initFileInfo() {
		final String name = new File(path).getName();
		bookName = name;
		if (title == null || title.length() == 0) {
			final int dot = name.lastIndexOf('.');
			title = dot > 0 ? name.substring(0, dot) : name;
		}
		bookType = fileType;
	}
}
