package com.vellelor.iReader.ui.extension.activity;

import android.os.FileObserver;

/** 盯着浏览中的目录：其中有文件建立、删除或移入移出时，浏览界面重新列出 */
public class FileDirObserver extends FileObserver {
	private final AbsFileBrowser browser;

	public FileDirObserver(final AbsFileBrowser browser, final String path) {
		super(path, CREATE | DELETE | MOVED_FROM | MOVED_TO);
		this.browser = browser;
	}

	@Override
	public void onEvent(final int event, final String path) {
		browser.handler.post(new Runnable() {
			public void run() {
				browser.loadFiles();
			}
		});
	}
}
