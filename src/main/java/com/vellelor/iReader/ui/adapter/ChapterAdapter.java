package com.vellelor.iReader.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReader.R;
import vellelor.book.chapter.ChapterItem;

import java.util.ArrayList;

/** 章节列表：每行一个章名，正在读的一章（selected）标上底色 */
public class ChapterAdapter extends NameListAdapter<ChapterItem> {
	private int selected = -1;

	public ChapterAdapter(Context context, ArrayList<ChapterItem> items) {
		super(context, items);
	}

	public void setSelectedItem(int position) {
		selected = position;
	}

	public void removeItem(ChapterItem item) {
		items.remove(item);
	}

	@Override
	String getName(ChapterItem item) {
		return item.getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		v.setBackgroundResource(position == selected ? R.drawable.border_blue : 0);
		return v;
	}
}
