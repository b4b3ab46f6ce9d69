package com.vellelor.iReader.listener;

/** 章节列表点中一行：id 为该行在列表中的序号 */
public interface ChapterClickListener {
	void ChapterClicked(long id);
}
