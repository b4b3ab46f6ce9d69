package com.torbedor.iReader.online.ctrllor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** 格子控件的适配器：每格就是列表中的一个控件 */
public class ListAdapter extends BaseAdapter {
	private final ArrayList items;

	public ListAdapter(ArrayList items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return (View) items.get(position);
	}
}
