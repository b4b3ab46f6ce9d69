package com.vellelor.iReader.ui.extension.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReader.data.BookFileInfo;

import java.io.File;
import java.util.ArrayList;

/** 文件浏览的列表：hasParentEntry 时第一项为上一级（".."），目录名后带 "/" */
public class FileListAdapter extends BaseAdapter {
	protected final Context context;
	private ArrayList<BookFileInfo> items;
	public boolean hasParentEntry;

	public FileListAdapter(final Context context, final ArrayList<BookFileInfo> items, final boolean hasParentEntry) {
		this.context = context;
		setItems(items, hasParentEntry);
	}

	public void setItems(final ArrayList<BookFileInfo> items, final boolean hasParentEntry) {
		this.items = items;
		this.hasParentEntry = hasParentEntry;
	}

	public ArrayList<BookFileInfo> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	protected int rowLayout() {
		return android.R.layout.simple_list_item_1;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(rowLayout(), parent, false);
		}
		final BookFileInfo f = items.get(position);
		((TextView) view).setText(hasParentEntry && position == 0 ? ".."
				: new File(f.getPath()).getName() + (f.isFolder() ? "/" : ""));
		return view;
	}
}
