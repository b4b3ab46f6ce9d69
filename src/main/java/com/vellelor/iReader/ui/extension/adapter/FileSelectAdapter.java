package com.vellelor.iReader.ui.extension.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.vellelor.iReader.data.BookFileInfo;

import java.util.ArrayList;

/** 多选导入的列表：勾上即 selected（目录与压缩包不可勾） */
public class FileSelectAdapter extends FileListAdapter {
	public FileSelectAdapter(final Context context, final ArrayList<BookFileInfo> items, final boolean hasParentEntry) {
		super(context, items, hasParentEntry);
	}

	@Override
	protected int rowLayout() {
		return android.R.layout.simple_list_item_multiple_choice;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		final CheckedTextView row = (CheckedTextView) super.getView(position, view, parent);
		final BookFileInfo f = getItems().get(position);
		row.setChecked(f.isSelectable() && f.selected);
		return row;
	}
}
