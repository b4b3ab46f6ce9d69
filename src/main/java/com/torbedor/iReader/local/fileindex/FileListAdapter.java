package com.torbedor.iReader.local.fileindex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of files that can be chosen. Files already on the shelf cannot be chosen. Each change of
 * the choice sends message 8160 to the handler: arg1 the number chosen, arg2 1.
 * Mode 1 shows each file's folder under its name (the files come from many folders); rootPath,
 * when given, is left out of the folder shown.
 */
public class FileListAdapter extends ArrayAdapter<FileInfo> {
	private ArrayList<FileInfo> mList;
	private final Handler mHandler;
	private final int mMode;
	private final String mRootPath;

	public FileListAdapter(Context context, ArrayList<FileInfo> list, Handler handler, int mode, String rootPath) {
		super(context, android.R.layout.simple_list_item_multiple_choice, list);
		mList = list;
		mHandler = handler;
		mMode = mode;
		mRootPath = rootPath;
	}

	public void setData(ArrayList<FileInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return mList.get(position);
	}

	/** Drops the choice of every row, without telling the handler. */
	public void reset() {
		for (FileInfo info : mList) {
			info.selected = false;
		}
		notifyDataSetChanged();
	}

	private boolean isSelectable(FileInfo info) {
		return !info.isImported && !info.isDirectory();
	}

	public int getSelectableCount() {
		int n = 0;
		for (FileInfo info : mList) {
			if (isSelectable(info)) {
				n++;
			}
		}
		return n;
	}

	public ArrayList<FileInfo> getSelected() {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		for (FileInfo info : mList) {
			if (info.selected && isSelectable(info)) {
				list.add(info);
			}
		}
		return list;
	}

	public void selectAll(boolean select) {
		for (FileInfo info : mList) {
			info.selected = select && isSelectable(info);
		}
		changed();
	}

	public void toggle(int position) {
		FileInfo info = getItem(position);
		if (isSelectable(info)) {
			info.selected = !info.selected;
			changed();
		}
	}

	private void changed() {
		notifyDataSetChanged();
		if (mHandler != null) {
			mHandler.obtainMessage(8160, getSelected().size(), 1).sendToTarget();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		FileInfo info = getItem(position);
		String text = info.fileName;
		if (mMode == 1) {
			String dir = new File(info.filePath).getParent();
			if (dir != null && mRootPath != null && dir.startsWith(mRootPath)) {
				dir = dir.substring(mRootPath.length());
			}
			text += "\n" + dir;
		}
		row.setText(text);
		row.setChecked(info.selected || info.isImported);
		row.setAlpha(isSelectable(info) ? 1f : 0.5f);
		return row;
	}
}
