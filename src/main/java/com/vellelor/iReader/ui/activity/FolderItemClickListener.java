package com.vellelor.iReader.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/** 选字体目录：点目录进入，点 ".." 回上一级；点文件不动 */
class FolderItemClickListener implements AdapterView.OnItemClickListener {
	private final FolderSelectA activity;

	FolderItemClickListener(final FolderSelectA activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final String name = activity.entries.get(position);
		final File current = new File(activity.currentPath);
		final String previous = activity.currentPath;
		if ("..".equals(name)) {
			if (current.getParent() == null) {
				return;
			}
			activity.currentPath = current.getParent();
		} else if (name.endsWith("/")) {
			activity.currentPath = new File(current, name.substring(0, name.length() - 1)).getPath();
		} else {
			return;
		}
		if (!activity.loadFiles()) {
			activity.currentPath = previous;
			activity.loadFiles();
		}
	}
}
