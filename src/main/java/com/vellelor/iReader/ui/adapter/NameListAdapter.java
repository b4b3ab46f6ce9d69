package com.vellelor.iReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReader.R;

import java.util.ArrayList;

/** 名称列表：每行一项的名称 */
public abstract class NameListAdapter<T> extends BaseAdapter {
	private final Context context;
	ArrayList<T> items;

	NameListAdapter(Context context, ArrayList<T> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(ArrayList<T> items) {
		this.items = items;
	}

	abstract String getName(T item);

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
		v.setText(getName(items.get(position)));
		return v;
	}
}
