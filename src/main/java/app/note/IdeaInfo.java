package app.note;

/**
 * 划线上挂着的想法：所在章节和段落、可见范围、笔记类型
 */
public class IdeaInfo {
	public long noteId;
	/** 从 1 起的章节号，0 表示还没填 */
	public int chapterId;
	public String chapterName;
	public int paragraphId;
	public int paragraphOffset;
	/** 1 仅自己可见，2 公开 */
	public int privacyType;
	public int notesType;
	public int index;
}
