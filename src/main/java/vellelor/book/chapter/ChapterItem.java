package vellelor.book.chapter;

/** 书中的一章：数据库行号、章名与在书中的位置（字符序号） */
public class ChapterItem {
	protected long id;
	protected String name;
	protected final long position;

	public ChapterItem(long id, String name, long position) {
		this.id = id;
		this.name = name;
		this.position = position;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getPosition() {
		return position;
	}
}
