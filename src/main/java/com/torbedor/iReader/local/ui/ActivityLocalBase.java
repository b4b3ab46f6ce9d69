package com.torbedor.iReader.local.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.item.AdapterLocalFileAdapter;
import com.torbedor.iReader.local.thread.ThreadLocalBase;
import com.torbedor.iReader.local.thread.ThreadLocalFileAdd2Shelf;
import com.torbedor.iReader.local.thread.ThreadLocalFileDelete;
import com.torbedor.iReader.local.thread.ThreadLocalFileSearch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地文件浏览的公共部分：列目录、按类型扫描、导入与删除都在后台线程里做，结果经 mHandler 回到
 * onHandleMessage（802 列表、805 导入数、806 删除完成）。
 */
public abstract class ActivityLocalBase extends Activity {

	protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};
	protected AdapterLocalFileAdapter mAdapterLocalFileAdapter;
	protected ListView mListView;
	protected TextView mCurrPathTextView;
	protected ImageView mBackImageView;
	/** 当前列出的目录（以 / 结尾） */
	protected String mCurrSearchPath;
	/** 列目录时用的文件名匹配 */
	protected String mRegex;
	/** 显示的是按类型扫描的结果，而不是一个目录 */
	protected boolean mIsSearchDir;
	/** 当前列表里可导入的书的数量 */
	protected int mAvailableCount;
	/** 各目录离开时的首个可见行，回到该目录时恢复 */
	protected final HashMap<String, Integer> mBackIndexMap = new HashMap<>();
	/** 1：列目录时显示等待框 */
	private int mDialogParam;
	private ThreadLocalBase mWork;

	/** 可导入的书的数量变了 */
	public abstract void changeMode(int mode);

	public abstract void setListOnItemListener();

	public void setDialogParam(int param) {
		mDialogParam = param;
	}

	/** 名字以 prefix 开头（可为空）、扩展名为 exts 之一（空项跳过）的文件 */
	public String makeRegex(String prefix, String[] exts) {
		StringBuilder types = new StringBuilder();
		for (String ext : exts) {
			if (ext != null && ext.length() > 0) {
				types.append(types.length() > 0 ? "|" : "").append(java.util.regex.Pattern.quote(ext));
			}
		}
		return "^" + java.util.regex.Pattern.quote(prefix == null ? "" : prefix) + ".*\\.(" + types + ")$";
	}

	public void startSearchThread(String path, String regex, boolean showDir, boolean recursive) {
		startSearchThread(path, regex, showDir, recursive, false);
	}

	public void startSearchThread(String path, String regex, boolean showDir, boolean recursive, boolean isSearchDir) {
		mIsSearchDir = isSearchDir;
		if (mDialogParam == 1) {
			APP.showProgressDialog(getString(R.string.file_come_frist), null);
		}
		start(new ThreadLocalFileSearch(path, mHandler, regex, new FileItem.ComparatorByName(), showDir, recursive));
	}

	public void startAddBook2ShelfThread() {
		APP.showProgressDialog(getString(R.string.loading_add_book), null);
		start(new ThreadLocalFileAdd2Shelf(mAdapterLocalFileAdapter.getItems(), mHandler));
	}

	public void startDeleteThread() {
		APP.showProgressDialog(getString(R.string.hint_book_del), null);
		start(new ThreadLocalFileDelete(mAdapterLocalFileAdapter.getItems(), mHandler));
	}

	private void start(ThreadLocalBase work) {
		if (mWork != null) {
			mWork.stop();
		}
		mWork = work;
		work.startRun();
	}

	/** 上一级目录（以 / 结尾）；已在存储卡根目录或更上面时为 "" */
	public String backReadFile() {
		if (mCurrSearchPath == null || mCurrSearchPath.equals(com.torbedor.iReader.tools.Util.getExtendsCardPath())) {
			return "";
		}
		File parent = new File(mCurrSearchPath).getParentFile();
		if (parent == null) {
			return "";
		}
		String path = parent.getAbsolutePath();
		return path.endsWith("/") ? path : path + "/";
	}

	/** 显示列出的文件，回到该目录上次的位置 */
	public void fileSearchOver(ArrayList<FileItem> items) {
		mAdapterLocalFileAdapter.setItems(items);
		mAdapterLocalFileAdapter.notifyDataSetChanged();
		int books = 0;
		if (items != null) {
			for (FileItem item : items) {
				if (item.canImport()) {
					books++;
				}
			}
		}
		changeMode(books);
		Integer index = mBackIndexMap.get(mCurrSearchPath);
		mListView.setSelection(index == null ? 0 : index);
	}

	public void dismissProgressDialog() {
		APP.hideProgressDialog();
	}

	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 805:
			dismissProgressDialog();
			APP.showToast(getString(R.string.file_added_count, (Integer) msg.obj));
			mAdapterLocalFileAdapter.cancelSelectedAll();
			break;
		case 806:
			dismissProgressDialog();
			startSearchThread(mCurrSearchPath, mRegex, true, false, mIsSearchDir);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mWork != null) {
			mWork.stop();
		}
		super.onDestroy();
	}
}
