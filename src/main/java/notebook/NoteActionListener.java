package notebook;

import note.Note2;

/** 笔记列表里一条笔记上的操作：1 删除，2 编辑想法，3 分享 */
public interface NoteActionListener {
	void onNoteAction(Note2 note, int type);
}
