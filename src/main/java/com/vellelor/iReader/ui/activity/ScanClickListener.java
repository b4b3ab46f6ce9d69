package com.vellelor.iReader.ui.activity;

import android.view.View;

import com.vellelor.iReader.data.BookFileInfo;
import com.vellelor.iReader.data.BrowserFileFilter;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/** 扫描：把当前目录及其下各层中可导入的书全部导入 */
class ScanClickListener implements View.OnClickListener {
	private final FileBrowserA activity;

	ScanClickListener(final FileBrowserA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final ArrayList<BookFileInfo> books = new ArrayList<BookFileInfo>();
		scan(new File(activity.currentPath), new BrowserFileFilter(), books);
		activity.processFiles(books);
	}

	private void scan(final File dir, final BrowserFileFilter filter, final ArrayList<BookFileInfo> books) {
		final File[] files = dir.listFiles(filter);
		if (files == null) {
			return;
		}
		for (final File f : files) {
			try {
				if (FileUtil.shouldHide(activity, f.getAbsolutePath())) {
					continue;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (f.isDirectory()) {
				scan(f, filter, books);
			} else {
				final BookFileInfo info = new BookFileInfo(f, (byte) 0);
				if (info.isSelectable()) {
					books.add(info);
				}
			}
		}
	}
}
