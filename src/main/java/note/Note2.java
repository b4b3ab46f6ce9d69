package note;

import model.ReaderItem;
import oi.Annotation;

/**
 * 书里自己记下的一条笔记（划线、书签）：库里的 id、所在的书、记下的时间（毫秒）和起止位置
 */
public class Note2 extends Annotation implements ReaderItem {
	public long id;
	public long bookId;
	public long style;
	public String positionS;
	public String positionE;
	public String chapterName;
	/** 笔记列表里的状态：本组第一条显示章节头、按章节排、勾选模式、组和条目的勾选 */
	public boolean showHeader;
	public boolean sortByChap;
	public boolean showCheckBox;
	public boolean isGroupChecked;
	public boolean isItemChecked;

	/** 所在章节，从 1 起（按起点位置） */
	public int getChapterId() {
		return com.torbedor.iReader.JNI.core.getPositionChapIndex(positionS) + 1;
	}

	/** 位置想法 5，写了想法的划线 3，划线 2（NotesAdapter 的 TYPE_*） */
	@Override
	public int getUIType() {
		return isPercent() ? 5 : remark == null || remark.isEmpty() ? 2 : 3;
	}
}
