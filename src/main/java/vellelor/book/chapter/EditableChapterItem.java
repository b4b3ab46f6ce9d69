package vellelor.book.chapter;

/** 用户提取的章节，章名可改 */
public class EditableChapterItem extends ChapterItem {
	public EditableChapterItem(long id, String name, long position) {
		super(id, name, position);
	}

	public void setName(String name) {
		this.name = name;
	}
}
