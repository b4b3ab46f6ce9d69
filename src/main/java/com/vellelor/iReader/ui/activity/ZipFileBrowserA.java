package com.vellelor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.vellelor.iReader.R;
import com.vellelor.iReader.data.BookFileInfo;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.ui.extension.activity.AbsFileBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** 压缩包（"zipFile"）里的书：列出包中的书，点一本即解到临时目录并打开 */
public class ZipFileBrowserA extends AbsFileBrowser {
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		currentPath = getIntent().getStringExtra("zipFile");
		initViews();
		initListeners();
		setTitle(new File(currentPath).getName());
		loadFiles();
	}

	/** 列出包中的书（目录与包中的包除外）；包读不了时提示并返回 false */
	@Override
	public boolean loadFiles() {
		entries.clear();
		try {
			final ZipFile zip = new ZipFile(currentPath);
			try {
				for (final Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					final ZipEntry z = e.nextElement();
					if (!z.isDirectory() && new BookFileInfo(new File(z.getName()), (byte) 0).isSelectable()) {
						entries.add(z.getName());
					}
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (final IOException e) {
			showToast(R.string.browser_file_not_found);
			return false;
		} finally {
			((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClicked(final long id) {
		final String name = entries.get((int) id);
		final File out = new File(UserData.tmpDir, new File(name).getName());
		try {
			final ZipFile zip = new ZipFile(currentPath);
			try {
				out.getParentFile().mkdirs();
				final InputStream in = zip.getInputStream(zip.getEntry(name));
				final OutputStream os = new FileOutputStream(out);
				try {
					final byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			} finally {
				zip.close();
			}
			openFile(new BookFileInfo(out, (byte) 0));
		} catch (final IOException e) {
			showToast(R.string.browser_file_not_found);
		}
	}

	/** 没有自己的选项菜单 */
	@Override
	public boolean onOptionMenuSelected(final int menuId) {
		return false;
	}
}
