package com.vellelor.iReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReader.R;
import com.vellelor.iReader.data.Bookmark;

import java.util.ArrayList;

/** 书签列表：每行一个书签名 */
public class BookmarkAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<Bookmark> items;

	public BookmarkAdapter(Context context, ArrayList<Bookmark> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(ArrayList<Bookmark> items) {
		this.items = items;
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
		v.setText(items.get(position).name);
		return v;
	}
}
