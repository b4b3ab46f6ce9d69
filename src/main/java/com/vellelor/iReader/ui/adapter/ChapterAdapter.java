package com.vellelor.iReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReader.R;
import vellelor.book.chapter.ChapterItem;

import java.util.ArrayList;

/** 章节列表：每行一个章名，正在读的一章（selected）标上底色 */
public class ChapterAdapter extends BaseAdapter {
	private final Context context;
	ArrayList<ChapterItem> items;
	private int selected = -1;

	public ChapterAdapter(Context context, ArrayList<ChapterItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setSelectedItem(int position) {
		selected = position;
	}

	public void removeItem(ChapterItem item) {
		items.remove(item);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.menu_list_item, parent, false));
		v.setText(items.get(position).getName());
		v.setBackgroundResource(position == selected ? R.drawable.border_blue : 0);
		return v;
	}
}
