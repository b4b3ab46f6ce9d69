package com.vellelor.iReader.ui.extension.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vellelor.iReader.data.BrowserFileFilter;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.ui.menu.FileBrowserCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 旧界面的文件浏览：一列当前目录 currentPath 下的项（第一项 ".." 为上一级），只列 fileFilter 放过的。
 */
public abstract class AbsFileBrowser extends Activity implements FileBrowserCallback {
	/** 浏览记下的目录（默认设置中） */
	public static class Settings {
		public final Prefs prefs = new Prefs();
		SharedPreferences sp;
	}

	public static class Prefs {
		/** 字体目录，默认 UserData.fontsDir */
		public String fontPath;

		public void saveFontPath(final Settings settings, final String path) {
			fontPath = path;
			settings.sp.edit().putString("FontPath", path).commit();
		}
	}

	protected BrowserFileFilter fileFilter;
	protected boolean fullScreen;
	protected ListView listView;
	public String currentPath;
	protected Settings settings;
	/** 当前列出的项，与 listView 的各行对应 */
	public final List<String> entries = new ArrayList<String>();
	private boolean busy;

	protected void initViews() {
		settings = settingsOf(this);
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
		setContentView(listView);
	}

	static Settings settingsOf(final Context context) {
		final Settings s = new Settings();
		s.sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		s.prefs.fontPath = s.sp.getString("FontPath", UserData.fontsDir);
		return s;
	}

	/**
	 * 列出 currentPath。目录读不了时 currentPath 退到上一级（没有上一级时为 "/"）并返回 false。
	 */
	public boolean loadFiles() {
		busy = true;
		try {
			final File dir = new File(currentPath);
			final File[] files = dir.isDirectory() ? dir.listFiles(fileFilter) : null;
			if (files == null) {
				final String parent = dir.getParent();
				currentPath = parent == null ? "/" : parent;
				return false;
			}
			final String[] names = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
			}
			Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
			entries.clear();
			entries.add("..");
			entries.addAll(Arrays.asList(names));
			((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
			setTitle(currentPath);
			return true;
		} finally {
			busy = false;
		}
	}

	/** 在当前目录建一个新目录（New folder、New folder 2 …）并重新列出 */
	protected void createFolder() {
		File f = new File(currentPath, "New folder");
		for (int n = 2; f.exists(); n++) {
			f = new File(currentPath, "New folder " + n);
		}
		if (f.mkdir()) {
			loadFiles();
		}
	}

	@Override
	public boolean isBusy() {
		return busy;
	}
}
