package com.vellelor.iReader.listener;

/** 书签列表点中一行：id 为该行在列表中的序号 */
public interface BookmarkClickListener {
	void BookmarkClicked(long id);
}
