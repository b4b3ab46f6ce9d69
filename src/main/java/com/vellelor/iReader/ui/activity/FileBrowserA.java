/*
 * Shows the books and folders of one directory in a list and lets the user move through it, open
 * files, or pick several books to import. The activity has two modes: browse mode opens books, and
 * select mode toggles a check on each book. `loadFiles` lists `currentPath`, filters and sorts the
 * entries, and puts them in the adapter that matches the mode. `onItemClicked` changes
 * `currentPath` and reloads. `updateBottomButtons` binds the three bottom buttons to the mode.
 * `mode`, `needReload` and the selection counters are shared state, so a mode change must set
 * `needReload` before the next `loadFiles`.
 */
package com.vellelor.iReader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.FileProvider;

import com.vellelor.iReader.R;
import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.data.BookFileInfo;
import com.vellelor.iReader.data.BrowserFileFilter;
import com.vellelor.iReader.data.Constants;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.ui.dialog.SystemConfirmD;
import com.vellelor.iReader.ui.extension.activity.AbsFileBrowser;
import com.vellelor.iReader.ui.extension.activity.FileDirObserver;
import com.vellelor.iReader.ui.extension.adapter.FileListAdapter;
import com.vellelor.iReader.ui.extension.adapter.FileSelectAdapter;
import com.vellelor.iReader.ui.menu.FileBrowserCallback;
import com.vellelor.iReader.ui.menu.OptionsMenuDialog;
import com.vellelor.iReader.ui.preference.GeneralPreferenceA;
import com.torbedor.iReader.JNI.NativeInit;
import com.torbedor.iReader.local.ui.ActivityLocalBook;
import com.torbedor.iReader.online.config.NetworkConfig;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**	文件浏览活动
 */
public class FileBrowserA extends AbsFileBrowser implements FileBrowserCallback{
	/** 浏览模式，其他值为多选导入模式 */
	private static final int MODE_BROWSE = 0;
	/** 当前模式 */
	int mode = 0;
	/** 第一个按钮 */
	Button firstButton;
	/** 中间的按钮 */
	Button selectAllButton;
	/** 第三个按钮 */
	Button thirdButton;
	/** 是否需要重新创建适配器 */
	boolean needReload = false;
	/** 是否已全选 */
	private boolean allSelected = false;
	/** 可选择文件的数目 */
	private int selectableCount = 0;
	/** 已经选择的文件的数目 */
	private int selectedCount = 0;
	/** 是否已经选择 */
	Boolean flagSelected = false;
	/** 标题：当前目录名 */
	TextView titleView;
	/** 载入中 */
	View loadingView;
	/** 选项菜单 */
	OptionsMenuDialog optionsDialog;
	/** 盯着当前目录的变化 */
	FileDirObserver fileObserver;
	/** 列表的次序：目录在前，再按名字 */
	Comparator<BookFileInfo> comparator;
	/** 进入各层目录时列表停的位置，回上一级时取回 */
	final Stack<Integer> pathStack = new Stack<Integer>();

	/** 全选或取消全选 */
	private void toggleSelectAll()
	{
		allSelected = !allSelected;
		if(allSelected == true)
		{
			selectAllButton.setText(R.string.select_none);
		}
		else
		{
			selectAllButton.setText(R.string.select_all);
		}
	}

	public FileBrowserA()
	{
		// The filter is set in the constructor so that it is in place before `onCreate` lists the
		// first directory through `listFiles`.
		fileFilter = new BrowserFileFilter();
	}

	@Override
	public final void onItemClicked(long id) {
		FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
		// The click id is used as the list position; when `hasParentEntry` is true, position 0 is
		// the parent directory.
		BookFileInfo fileInfo = ((BookFileInfo) (adapter).getItem((int) id));
		if (fileInfo != null) {
			selectedIndex = (int) id;

			if (fileInfo.isFolder()) {
				currentPath = fileInfo.getPath();
				// This is computed before `loadFiles`, which fills the list for the new directory.
				boolean back = id == 0 && adapter.hasParentEntry;//返回状态
				loadFiles();

				if (!back) {
					// Going deeper pushes the list's first visible position; going back pops it to
					// restore where the user was. If the stack is empty, for example after
					// starting deep in a saved path, the `EmptyStackException` is swallowed and
					// the position is left alone.
					pathStack.push(listView.getFirstVisiblePosition());
				} else {
					try {
						listView.setSelection(pathStack.pop());
					} catch (Exception e) {

					}
				}
			} else if (fileInfo.isBook()) {
				if (fileInfo.isZip()) {
					Intent intent = new Intent(this, ZipFileBrowserA.class);
					intent.putExtra("zipFile", fileInfo.getPath());
					startActivity(intent);
				} else if (mode != MODE_BROWSE) {
					// 多选处理
					fileInfo.selected = !fileInfo.selected;
					// Keeps `selectedCount` in step with the flags. Unchecking any item clears the
					// "all selected" state, and reaching `selectableCount` sets it. Example: with
					// 3 selectable and 2 selected, checking the third gives 3 == 3, and
					// `toggleSelectAll` switches the label to "select none".
					if (fileInfo.selected == false) {
						selectedCount--;
						if (allSelected)
							toggleSelectAll();
					} else {
						selectedCount++;
						if (selectedCount == selectableCount)
							toggleSelectAll();
					}
					((FileSelectAdapter) listView.getAdapter())
							.notifyDataSetChanged();
				} else {
					// 浏览模式下直接打开
					openFile(fileInfo);
				}
			}
		}
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// Message 903 returns to browse mode. `needReload` forces a new adapter of the browse
		// type, so the select-mode adapter is not reused.
		case 903:
			mode = MODE_BROWSE;
			needReload = true;
			updateBottomButtons();
			loadFiles();
			break;
		default:
			break;
		}
	}

	@Override
	public final boolean loadFiles()
	{
		try
		{
			File dir = new File(currentPath);
			// 目录不存在时回到根目录
			if (!dir.exists() || !dir.isDirectory())
			{
				Toast.makeText(this, getString(R.string.browser_file_not_found) + ": " + currentPath, Toast.LENGTH_SHORT)
				.show();
				currentPath = "/";
				dir = new File(currentPath);
			}
			// The previous observer is stopped first, so only the current directory is watched.
			stopWatching();
			fileObserver = new FileDirObserver(this, currentPath);
			fileObserver.startWatching();
			File parent = dir.getParentFile();
			// `listFiles` gives null for a directory it cannot read, and `Arrays.asList` then
			// throws a `NullPointerException`; the catch below turns that into a toast and a
			// `false` result.
			File[] files1 = dir.listFiles(fileFilter);
			List<File> files = new ArrayList<File>(Arrays.asList(files1));
			// Removing through the iterator avoids a `ConcurrentModificationException`. A file
			// whose hide check throws is kept.
			Iterator<File> iter = files.iterator();// 过滤掉不应显示的文件
			while(iter.hasNext())
			{
				File f = iter.next();
				try 
				{
					if(FileUtil.shouldHide(this, f.getAbsolutePath()))
					{
						iter.remove();
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			// The extra slot is for the parent entry.
			ArrayList<BookFileInfo> list = new ArrayList<BookFileInfo>(files.size() +1);
			// The counters are reset for each directory and rebuilt from each item's selectable
			// and selected flags.
			selectableCount = 0;
			selectedCount = 0;
			BookFileInfo f;
			for (int i = 0; i < files.size(); i++) // 目录下所有内容
			{
				f = new BookFileInfo(files.get(i), (byte) 0);
				if (f.isSelectable()) {
					selectableCount++;
					if (f.selected)
						selectedCount++;
				}
				list.add(f); // 添加到这个list中
			}
			// Sorting happens before the parent is inserted, so the parent entry stays at index 0
			// whatever the comparator does; `onItemClicked` and the context menu rely on that.
			if(comparator != null)
				Collections.sort(list, comparator);
			if(parent!=null)
				list.add(0, new BookFileInfo(parent, (byte) 0));
			// The adapter class depends on the mode, so after a mode change a new adapter is
			// built. Otherwise the existing one is refilled in place.
			if (needReload) {
				if (mode == MODE_BROWSE) {
					FileListAdapter adapt = new FileListAdapter(this, list,
							(parent != null));
					listView.setAdapter(adapt);
				} else {
					FileSelectAdapter adapt = new FileSelectAdapter(this, list,
							(parent != null));
					listView.setAdapter(adapt);
				}
				needReload = false;
			}
			else
			{
				if (mode == MODE_BROWSE)
				{
					FileListAdapter adapt = (FileListAdapter) listView.getAdapter();
					// 第一次加载
					if (adapt == null)
					{
						adapt = new FileListAdapter(this, list, (parent != null));
						listView.setAdapter(adapt);
					}
					// 已有适配器时更新数据
					else
					{
						adapt.setItems(list, (parent != null));
						adapt.notifyDataSetChanged();
					}
				} 
				else 
				{
					FileSelectAdapter adapt = (FileSelectAdapter) listView.getAdapter();
					if (adapt == null) {
						adapt = new FileSelectAdapter(this, list,(parent != null));
						listView.setAdapter(adapt);
					}
					else
					{
						adapt.setItems(list, (parent != null));
						adapt.notifyDataSetChanged();
					}
				}
			}
			// Storage roots get display names. Without dual storage, a directory named "sdcard2"
			// leaves the previous title unchanged.
			if(NetworkConfig.isDualStorage())
			{
				if(dir.getName().equals("sdcard"))
				{
					titleView.setText("SD卡");
				} 
				else if (dir.getName().equals("sdcard2"))
				{
					titleView.setText("内部存储器");
				} 
				else
				{
					titleView.setText(dir.getName());
				}
			} 
			else 
			{
				if (dir.getName().equals("sdcard")) 
				{
					titleView.setText("内部存储器");
				} 
				else if(!dir.getName().equals("sdcard2"))
				{
					titleView.setText(dir.getName());
				}
			}
			// The first button works only when the directory holds selectable files. In select
			// mode a fresh listing starts with nothing selected, so an "all selected" label is
			// reset.
			if (selectableCount > 0)
			{
				firstButton.setEnabled(true);
				firstButton.setTextColor(Color.BLACK);
				if(mode != MODE_BROWSE)
				{
					if(allSelected)
					{
						allSelected = false;
						selectAllButton.setText(R.string.select_all);
					}
				}
			}
			else
			{
				if(mode != MODE_BROWSE)
				{
					// With nothing selectable, select mode drops back to browse mode, and
					// `needReload` makes the next load build a browse adapter.
					needReload = true;
					mode = MODE_BROWSE;
					updateBottomButtons();
					firstButton.setEnabled(false);
					firstButton.setTextColor(Color.rgb(103, 103, 103));
				}
				else 
				{
					firstButton.setEnabled(false);
					firstButton.setTextColor(Color.rgb(103, 103, 103));
				}
			}
			return true;
		} 
		catch (NullPointerException e1) 
		{
			// A `NullPointerException` and a `SecurityException` are both reported as "not found",
			// and the method returns `false`.
			Toast.makeText(this, getString(R.string.browser_file_not_found) + ": " + currentPath, Toast.LENGTH_SHORT)
			.show();
		} catch (SecurityException e2) 
		{
			Toast.makeText(this, getString(R.string.browser_file_not_found) + ": " + currentPath, Toast.LENGTH_SHORT)
			.show();
		} 
		return false;
	}

	@Override
	protected final void initListeners()
	{
		listView.setOnItemClickListener(new FileBrowserItemClickListener(this));
	}

	/**
	 * Called after the button fields are assigned in `onCreate`, and again whenever `mode`
	 * changes. Each call attaches new listeners for the current mode.
	 */
	protected final void updateBottomButtons()
	{
		if (mode == MODE_BROWSE)
		{
			firstButton.setText(R.string.menu_import);
			firstButton.setOnClickListener(new ImportClickListener(this));
			selectAllButton.setText(R.string.scan);
			selectAllButton.setOnClickListener(new ScanClickListener(this));
			thirdButton.setText(R.string.menu_refresh);
			thirdButton.setOnClickListener(new RefreshClickListener(this));
		}
		else
		{
			firstButton.setText(R.string.import_ok);
			firstButton.setOnClickListener(new ImportConfirmClickListener(this));
			selectAllButton.setText(R.string.select_all);
			selectAllButton.setOnClickListener(new SelectAllClickListener(this));
			thirdButton.setText(R.string.cancel);
			thirdButton.setOnClickListener(new CancelSelectClickListener(this));
		}
	}

	/**
	 * 全选或全部取消
	 */
	protected final void toggleAllSelection() 
	{
		if (listView == null)
			return;
		// The value of `allSelected` before it is flipped decides the action. If every item was
		// selected, each selectable item is cleared and the count stays 0; otherwise each one is
		// set and counted. Example: with 4 selectable items, `selectedCount` becomes 4, then
		// `toggleSelectAll` sets `allSelected` and shows "select none".
		FileListAdapter adapt = (FileListAdapter) listView.getAdapter();
		ArrayList<BookFileInfo> infoList = adapt.getItems();
		selectedCount = 0;
		for (int i = 0; i < infoList.size(); i++)
		{
			BookFileInfo f = infoList.get(i);
			if (f != null && f.isSelectable())
			{
				if (allSelected) {
					f.selected = false;
				} else {
					f.selected = true;
					selectedCount++;
				}
			}
		}
		adapt.notifyDataSetChanged();
		toggleSelectAll();
		((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 导入选择的书籍文件
	 */
	protected final void processSelected() 
	{
		FileListAdapter adapt = (FileListAdapter) listView.getAdapter();
		ArrayList<BookFileInfo> infoList = adapt.getItems();
		ArrayList<BookFileInfo> selectedList = new ArrayList<BookFileInfo>();
		for (int i = 0; i < infoList.size(); i++)
		{
			BookFileInfo f = infoList.get(i);
			// Only books with their `selected` flag set are imported; folders and the parent entry
			// are skipped. An empty choice gives a toast instead.
			if (f.isBook())
			{
				if (f.selected)
					selectedList.add(f);
			}
		}
		if(selectedList.size() == 0)
		{
			showToast(R.string.msg_select_nothing);
		}
		else
		{
			processFiles(selectedList);
		}
	}

	@Override
	public final boolean isSelectEnabled() {
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		listView.getSelectedItemPosition();

		// These ids are the ones added in `onCreateContextMenu`.
		switch (item.getItemId()) {

		case 81:
			openWith();
			break;
		case 22:
			deleteSelected();
			break;
		case 34:
			shareSelected();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reads the app's signing certificate through the package manager.
		PackageManager pm = AppContext.context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(AppContext.context.getApplicationInfo().packageName,
					PackageManager.GET_SIGNATURES);
			// Only the first signature is kept. If the lookup fails, the error is just logged and
			// Constants.appSignature is left as it was.
			Constants.appSignature = pi.signatures[0];
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new NativeInit();
		settings.attach(this, false);
		// `initViews` must run before `loadingView` and the buttons are used. `initState` comes
		// last because `loadFiles` writes to `titleView` and `firstButton`.
		initViews();
		loadingView.setVisibility(View.VISIBLE);
		firstButton = (Button) findViewById(R.id.bt_filebrowser_first);//导入
		selectAllButton = (Button) findViewById(R.id.bt_filebrowser_middle);//扫描
		thirdButton = (Button) findViewById(R.id.bt_filebrowser_third);//刷新
		updateBottomButtons();
		initListeners();
		initState();
		restoreSelection(settings.prefs.selection);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		FileListAdapter adapt = (FileListAdapter) listView.getAdapter();
		BookFileInfo f = ((BookFileInfo) adapt.getItem(selectedIndex));
		// Delete and share are disabled when the long-pressed row is the parent entry at index 0.
		boolean enabled = !(adapt.hasParentEntry && selectedIndex == 0);
		// Folders get no context menu items. "Open with" also needs a non-null item whose type is
		// neither 6 nor 0.
		if(f == null || !f.isFolder())
		{
			if(settings.menuConfig.openWithEnabled && f != null && f.getType() != 6 && f.getType() != 0)
				menu.add(0, 81, 0,R.string.open_with);
			if(settings.menuConfig.deleteEnabled)
			{
				MenuItem menuItem = menu.add(0, 22, 0, R.string.delete);
				menuItem.setEnabled(enabled);
			}
			if(settings.menuConfig.shareEnabled)
			{
				MenuItem menuItem = menu.add(0, 34, 0, R.string.global_share);
				menuItem.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		Boolean b = super.onCreateOptionsMenu(menu);
		return b;
	}

	@Override
	public boolean onOptionMenuSelected(final int featureId) 
	{
		boolean handled = true;
		Intent intent;
		// These ids come from the items added to `OptionsMenuDialog` in `onPrepareOptionsMenu` and
		// `showMoreMenu`.
		switch (featureId) 
		{
		case 50:
			SystemConfirmD.buildQuitSystemDialog(FileBrowserA.this, new QuitConfirmListener(this)).show();
			break;
		case 28:
			openBookshelf();
			break;
		case 9:
			intent = new Intent(this, GeneralPreferenceA.class);
			intent.putExtra("CanClearCache", true);
			startActivityForResult(intent, 0);
			break;
		case 29:
			refresh();
			break;
		case 65:
			createFolder();
			break;
		case 10:
			finish();
			break;
		case 63:
			showMoreMenu();
			break;
		default:
			handled = false;
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
		switch (item.getItemId()) {
		case 28:
			openBookshelf();
			break;
		case 65:
			createFolder();
			break;
		case 76:
			openSearch();
			break;
		case 63:
			showMoreMenu();
			break;
		case 10:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		File f = new File(currentPath);
		// Saves the current path if it is readable, otherwise its parent if that is readable; if
		// neither is, the saved path is left unchanged.
		if (f.canRead())
			settings.prefs.saveBrowserPath(settings, currentPath);
		else {
			File p = f.getParentFile();
			if (p != null && p.canRead())
				settings.prefs.saveBrowserPath(settings, p.getAbsolutePath());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		// These are parallel arrays read with the same index, so they must keep the same length
		// and order.
		int moreItems[] = {R.string.input_info, R.string.menu_more};
		int moreId[] = {R.drawable.menu_input, R.drawable.menu_more};
		int optionsItems[] = {65, 63};
		optionsDialog = new OptionsMenuDialog(this, 2, this);
		for (int i = 0; i < optionsItems.length; i++)
			optionsDialog.addItem(optionsItems[i], moreId[i], moreItems[i]);
		optionsDialog.show();
		// Returning `false` keeps the system menu hidden; the custom dialog shown above takes its
		// place.
		return false;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.old_file_browser);
		listView = (ListView) findViewById(R.id.lv_filebrowser);
		titleView = (TextView) findViewById(R.id.tv_filebrowser_title);
		loadingView = findViewById(R.id.pb_filebrowser_loading);
		super.initViews();
	}

	/** 起始目录（书库模式为设置中的书库目录，否则为上次浏览的目录），列出后收起载入中 */
	private void initState()
	{
		// Folders sort before files; within each group, full paths are compared ignoring case.
		comparator = new Comparator<BookFileInfo>() {
			public int compare(BookFileInfo a, BookFileInfo b) {
				if (a.isFolder() != b.isFolder())
					return a.isFolder() ? -1 : 1;
				return a.getPath().compareToIgnoreCase(b.getPath());
			}
		};
		// With the `LibraryMode` extra, browsing starts in the configured book directory;
		// otherwise it starts at the last saved browser path.
		currentPath = getIntent().getBooleanExtra("LibraryMode", false) ? UserData.getInstance().systemSettings.bookDir
				: settings.prefs.browserPath;
		loadFiles();
		// `loadFiles` runs synchronously, so the loading view is hidden as soon as it returns.
		loadingView.setVisibility(View.GONE);
	}

	void stopWatching()
	{
		if (fileObserver != null)
		{
			fileObserver.stopWatching();
			fileObserver = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		// The observer is stopped before the activity is destroyed, so it does not keep watching
		// the directory afterwards.
		stopWatching();
		super.onDestroy();
	}

	void refresh()
	{
		loadFiles();
	}

	/** 回到书架 */
	private void openBookshelf()
	{
		setResult(RESULT_OK);
		finish();
	}

	/** 本机找书 */
	private void openSearch()
	{
		startActivity(new Intent(this, ActivityLocalBook.class));
	}

	/** “更多”菜单：书架、刷新、设置、退出 */
	private void showMoreMenu()
	{
		optionsDialog = new OptionsMenuDialog(this, 2, this);
		optionsDialog.addItem(28, R.drawable.menu_more, R.string.menu_bookshelf);
		optionsDialog.addItem(29, R.drawable.menu_more, R.string.menu_refresh);
		optionsDialog.addItem(9, R.drawable.menu_more, R.string.setting);
		optionsDialog.addItem(50, R.drawable.menu_more, R.string.menu_quit);
		optionsDialog.show();
	}

	/** 删去长按的文件 */
	private void deleteSelected()
	{
		// The list is refreshed only when the delete succeeds.
		if (new File(selectedFile().getPath()).delete())
			refresh();
	}

	/** 用别的程序打开长按的文件 */
	private void openWith()
	{
		startActivity(Intent.createChooser(fileIntent(Intent.ACTION_VIEW), getString(R.string.open_with)));
	}

	private void shareSelected()
	{
		startActivity(Intent.createChooser(fileIntent(Intent.ACTION_SEND), getString(R.string.global_share)));
	}

	private BookFileInfo selectedFile()
	{
		return (BookFileInfo) ((FileListAdapter) listView.getAdapter()).getItem(selectedIndex);
	}

	/** 带着长按文件（经 FileProvider 给出读权限）的 Intent */
	private Intent fileIntent(String action)
	{
		File f = new File(selectedFile().getPath());
		Uri uri = FileProvider.getUriForFile(this, "com.vellelor.iReaderFree15.provider", f);
		String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null)
			type = "*/*";
		Intent intent = new Intent(action);
		// A send carries the URI in `EXTRA_STREAM`, while a view sets it as the data. The read
		// grant lets the receiving app open the content URI.
		if (Intent.ACTION_SEND.equals(action))
		{
			intent.setType(type);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		else
			intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
