package com.vellelor.iReader.ui.extension.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torbedor.iReader.online.config.NetworkConfig;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.BookFileInfo;
import com.vellelor.iReader.data.BrowserFileFilter;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.db.BookDatabase;
import com.vellelor.iReader.ui.activity.BookBrowserA1;
import com.vellelor.iReader.ui.menu.FileBrowserCallback;
import com.vellelor.iReaderFree.R;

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
		public final MenuConfig menuConfig = new MenuConfig();
		SharedPreferences sp;
		AbsFileBrowser browser;

		/** 与浏览界面相连：saveBrowserPath 记下它列表的位置；fullScreen 为是否全屏 */
		public void attach(final AbsFileBrowser browser, final boolean fullScreen) {
			this.browser = browser;
			browser.fullScreen = fullScreen;
		}
	}

	public static class Prefs {
		/** 字体目录，默认 UserData.fontsDir */
		public String fontPath;
		/** 文件浏览的目录（默认存储卡根目录）与其中列表停的位置 */
		public String browserPath;
		public int selection;

		public void saveFontPath(final Settings settings, final String path) {
			fontPath = path;
			settings.sp.edit().putString("FontPath", path).commit();
		}

		public void saveBrowserPath(final Settings settings, final String path) {
			browserPath = path;
			selection = settings.browser.listView.getFirstVisiblePosition();
			settings.sp.edit().putString("BrowserPath", path).putInt("BrowserSelection", selection).commit();
		}
	}

	/** 文件长按菜单中各项是否可用（UserData 存的文件菜单设置） */
	public static class MenuConfig {
		public boolean openWithEnabled, deleteEnabled, shareEnabled;
	}

	protected BrowserFileFilter fileFilter;
	protected boolean fullScreen;
	protected ListView listView;
	public String currentPath;
	protected Settings settings;
	/** 当前列出的项，与 listView 的各行对应 */
	public final List<String> entries = new ArrayList<String>();
	private boolean busy;
	/** 长按（上下文菜单）所指的行 */
	protected int selectedIndex;
	/** 交给 handleMessage 的消息 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			AbsFileBrowser.this.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = settingsOf(this);
	}

	/** 子类已放好 listView（自己的布局）时用它，否则整页为一列 entries */
	protected void initViews() {
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (listView == null) {
			listView = new ListView(this);
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
			setContentView(listView);
		}
		// 长按一行时记下它，再弹出上下文菜单
		registerForContextMenu(listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				selectedIndex = position;
				return false;
			}
		});
	}

	static Settings settingsOf(final Context context) {
		final Settings s = new Settings();
		s.sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		s.prefs.fontPath = s.sp.getString("FontPath", UserData.fontsDir);
		s.prefs.browserPath = s.sp.getString("BrowserPath", NetworkConfig.getSdcardPath());
		s.prefs.selection = s.sp.getInt("BrowserSelection", 0);
		s.menuConfig.openWithEnabled = s.sp.getBoolean("FileMenuOpenEnable", true);
		s.menuConfig.deleteEnabled = s.sp.getBoolean("FileMenuDeleteEnable", true);
		s.menuConfig.shareEnabled = s.sp.getBoolean("FileMenuShareEnable", true);
		return s;
	}

	/** 列表中第 id 行被点 */
	public void onItemClicked(final long id) {
	}

	/** handler 收到的消息 */
	public void handleMessage(final Message message) {
	}

	protected void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				onItemClicked(id);
			}
		});
	}

	/** 列表能否选定一行（选定时 restoreSelection 选中它，否则只滚到它） */
	public boolean isSelectEnabled() {
		return listView.getChoiceMode() != ListView.CHOICE_MODE_NONE;
	}

	protected void restoreSelection(final int selection) {
		if (selection < 0 || selection >= listView.getCount()) {
			return;
		}
		if (isSelectEnabled()) {
			listView.setItemChecked(selection, true);
		}
		listView.setSelection(selection);
	}

	protected void showToast(final int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** 把书放上旧书架（BookDatabase）；已在书架上的不动（留着它的记录） */
	static void addToShelf(final BookDatabase db, final BookFileInfo f) {
		final BookInfo info = new BookInfo();
		if (db.loadBookInfo(f.getPath(), info)) {
			return;
		}
		info.setFilePath(f.getPath());
		info.fileType = f.getType();
		info.initFileInfo();
		db.insertBook(info);
	}

	/** 在后台把这些书放上旧书架，完成后提示本数并发 903（回到浏览模式） */
	public void processFiles(final List<BookFileInfo> files) {
		busy = true;
		new Thread() {
			@Override
			public void run() {
				final BookDatabase db = new BookDatabase(getApplicationContext());
				try {
					for (final BookFileInfo f : files) {
						addToShelf(db, f);
					}
				} finally {
					db.close();
				}
				handler.post(new Runnable() {
					public void run() {
						busy = false;
						Toast.makeText(AbsFileBrowser.this, getString(R.string.msg_import_done, files.size()), Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(903);
					}
				});
			}
		}.start();
	}

	/** 放上旧书架并在阅读页打开 */
	protected void openFile(final BookFileInfo f) {
		final BookDatabase db = new BookDatabase(getApplicationContext());
		try {
			addToShelf(db, f);
		} finally {
			db.close();
		}
		final Intent intent = new Intent(this, BookBrowserA1.class);
		intent.putExtra("Type", f.type);
		intent.putExtra("BookName", f.getBookName());
		intent.putExtra("OpenAs", f.getOpenMode());
		intent.putExtra("OpenFlag", 1);
		startActivityForResult(intent, 0);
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
