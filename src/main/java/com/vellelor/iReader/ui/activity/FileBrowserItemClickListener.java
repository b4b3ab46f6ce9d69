package com.vellelor.iReader.ui.activity;

import android.widget.AdapterView;

/** 文件浏览：点一行交给 onItemClicked */
class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {
	private final FileBrowserA activity;

	FileBrowserItemClickListener(final FileBrowserA activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final android.view.View view, final int position, final long id) {
		activity.onItemClicked(position);
	}
}
