package com.vellelor.iReader.ui.adapter;

import android.content.Context;

import vellelor.book.chapter.ChapterItem;

import java.util.ArrayList;

/** CHM 书当前目录层的章节列表 */
public class ChmChapterAdapter extends ChapterAdapter {
	public ChmChapterAdapter(Context context, ArrayList<ChapterItem> items) {
		super(context, items);
	}
}
