/*
 * Lists book files in a local directory tree, lets the user browse folders, scan the storage card
 * by chosen file types, and import, open, rename or delete files. Navigation, scanning and bulk
 * actions all go through startSearchThread and the handler inherited from ActivityLocalBase;
 * results come back in onHandleMessage and are pushed into one AdapterLocalFileAdapter.
 * mCurrSearchPath, mRegex and mIsSearchDir are shared by every listener and decide whether a click
 * re-lists a folder or leaves the screen. Per-item actions work on mCurrFileItem, which a long
 * press must set before the context menu's actions can use it.
 */
package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.item.AdapterLocalFileAdapter;
import com.torbedor.iReader.local.item.LocalTryAdd2BookShelf;
import com.torbedor.iReader.local.item.LocalTryBook;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.dialog.DialogButtonBase;
import com.torbedor.iReader.ui.extension.view.dialog.DialogContextMenu;
import com.torbedor.iReader.ui.extension.view.dialog.DialogEdit;
import com.torbedor.iReader.ui.extension.view.dialog.DialogSimpleConfirm;
import com.torbedor.iReader.ui.extension.view.dialog.PopWindowBase;
import com.torbedor.iReader.ui.extension.view.dialog.PopWindowFilePathTree;
import com.torbedor.iReader.ui.extension.view.dialog.PopWindowFileScan;
import com.torbedor.iReader.ui.extension.view.dialog.item.MenuID;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityLocalBook extends ActivityLocalBase {

	/** search dir */
	private Button mSearchButton;
	/**
	 * Set in onCreate to simply finish the activity and return to the shelf.
	 */
	private Button mBackBookShelfButton;

	/**
	 * 全选按钮
	 */
	private Button mBtnSelectedAll;

	/** cancel selected */
	private Button mBtnCancelSelected;

	/** Import */
	private Button mBtnImprot;

	/** delete */
	private Button mBtnDelete;

	/**
	 * Item last long-pressed; the context menu's add, rename and delete actions act on it, and a
	 * normal item click resets it to null.
	 */
	private FileItem mCurrFileItem;

	/** file path click,ui */
	private View.OnClickListener mCurrPathClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Builds a drop-down of the current path's ancestors, nearest folder first, so the
			// user can jump up to any of them.
			String root = Util.getExtendsCardPath();
			final PopWindowFilePathTree pop = new PopWindowFilePathTree(PopWindowBase.getLayout(
					getApplicationContext(), 20), null, getApplication());
			File file = new File(mCurrSearchPath);
			int max = 0;
			boolean flag = file.exists();
			// Depth label for each entry; it starts at 1 and drops by one per parent, so it goes
			// negative above the start folder.
			int lever = 1;
			while (flag) {
				String currPath = file.getAbsolutePath();
				// getAbsolutePath has no trailing slash except for "/", so one is added before
				// comparing with "/" and with the card root.
				if (!currPath.endsWith("/")) {
					currPath += "/";
				}
				// The filesystem root itself is never listed.
				if (currPath.equals("/")) {
					break;
				}
				PopWindowFilePathTree.TreeItem item = new PopWindowFilePathTree.TreeItem();
				item.isRoot = false;
				item.itemName = file.getName();
				item.itemLever = lever;
				item.itemPath = currPath;
				pop.addItems(item, true);
				// A null or missing parent ends the walk, as does reaching the card root below.
				file = file.getParentFile();
				if (file == null) {
					flag = false;
				} else {
					flag = file.exists();
				}
				lever--;
				// max ends as the lowest depth used. For a start of /sdcard/Books/ with root
				// /sdcard/, Books gets 1 and /sdcard/ gets 0, so max is -1.
				max = lever;
				if (currPath.equals(root)) {
					break;
				}
			}
			pop.setOnItemClickListener(new PopWindowFilePathTree.OnItemPathListener() {

				@Override
				public void onRecItem(PopWindowFilePathTree.TreeItem item) {
					pop.dismiss();
					// Picking the folder already shown does nothing, unless a type scan is
					// showing, in which case the folder is listed again to leave the scan view.
					if (item.itemPath == null || !item.itemPath.equals(mCurrSearchPath) || mIsSearchDir) {
						startSearchThread(item.itemPath, mRegex, true, false);
					}
				}
			});
			pop.init();
			pop.setMax(max);
			pop.showAsDropDown(v, 0, Util.dipToPixel(APP.getAppContext(), 12));
		}
	};

	/** select all action */
	private View.OnClickListener mSelectedOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mAdapterLocalFileAdapter != null) {
				// mAvailableCount is the value last given to changeMode; zero means nothing to
				// select, so the user gets a toast and selection is left alone.
				if (mAvailableCount == 0) {
					APP.showToast(getResources().getString(R.string.file_curr_noFile));
					return;
				}
				mAdapterLocalFileAdapter.selectedAll();
			}
		}
	};

	/** cancel select all action */
	private View.OnClickListener mCancelSelectedOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mAdapterLocalFileAdapter != null) {
				if (mAvailableCount == 0) {
					APP.showToast(getResources().getString(R.string.file_curr_noFile));
					return;
				}
				mAdapterLocalFileAdapter.cancelSelectedAll();
			}
		}
	};

	/** Import action */
	private View.OnClickListener mImportOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mAdapterLocalFileAdapter != null) {
				// Import needs at least one checked file; the adapter keeps the count as boxes are
				// ticked.
				if (mAdapterLocalFileAdapter.mCheckedBookCount == 0) {
					APP.showToast(getResources().getString(R.string.not_select_book_add));
					return;
				}
				startAddBook2ShelfThread();
			}
		}
	};

	/** Delete action */
	private View.OnClickListener mDeleteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Deleting checked files needs at least one selected, then a confirm dialog; only a
			// positive answer starts the delete thread.
			if (mAdapterLocalFileAdapter.mCheckedBookCount == 0) {
				APP.showToast(getResources().getString(R.string.not_select_book_del));
				return;
			}
			APP.showConfirmDialog(
					getResources().getString(R.string.ask_tital), 
					getResources().getString(R.string.file_delete), 
					new DialogSimpleConfirm.OnConfirmEventListener() {

						@Override
						public void onResult(boolean isSave, Object cookObject) {
							if (isSave) {
								startDeleteThread();
							}
						}

						@Override
						public void onKeyBack() {
						}
					},null);
		}
	};

	private View.OnClickListener m2ShelfClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mBackImageClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// backReadFile supplies the folder to return to. While a type scan is shown, Back
			// first re-lists the current folder; otherwise an empty or "/" result means there is
			// nowhere further up, so the screen closes.
			String path = backReadFile();
			if (mIsSearchDir) {
				startSearchThread(mCurrSearchPath, mRegex, true, false);
			} else {
				if (path == null || path.equals("") || path.equals("/")) {
					finish();
				} else {
					startSearchThread(path, mRegex, true, false);
				}
			}
		}
	};

	private View.OnClickListener mSearchClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			PopWindowFileScan fileScan = new PopWindowFileScan(PopWindowBase.getLayout(getApplicationContext(),
					9));
			fileScan.setListener_SearchSub(new PopWindowFileScan.Listener_SearchSub() {

				// Builds a regex from the ticked file types and scans the whole card root with it.
				public void onSearchSub(List<PopWindowFileScan.ScanItem> list) {
					if (list != null && list.size() > 0) {
						int length = list.size();
						// exp has one slot per offered type, but only ticked types get a name; the
						// array goes to makeRegex as it is.
						String[] exp = new String[length];
						for (int i = 0; i < length; i++) {
							PopWindowFileScan.ScanItem item = list.get(i);
							if (item.mSelected) {
								exp[i] = item.mName;
							}
						}
						String regex = makeRegex("", exp);
						startSearchThread(Util.getExtendsCardPath(), regex, false, true, true);
					}
				}
			});
			fileScan.showAsDropDown(view, 0, 0);
		}
	};

	private View.OnClickListener mSortClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int openCount = 0;
			// Acts only in display mode 1: it imports the checked files, or shows a toast if none
			// are checked.
			switch (mAdapterLocalFileAdapter.getModeDisplay()) {
			case 1:
				openCount = mAdapterLocalFileAdapter.mCheckedBookCount;
				if (openCount == 0) {
					APP.showToast(getResources().getString(R.string.not_select_book_add));
					return;
				}
				startAddBook2ShelfThread();
				break;
			default:
				break;
			}
		}
	};

	/** back state, ui */
	private View.OnClickListener mBackClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int openCount = 0;
			if (mAdapterLocalFileAdapter == null) {
				finish();
			} else {
				// Mode 2 closes the screen; mode 1 deletes the checked files straight away, with
				// no confirm dialog, or shows a toast if none are checked.
				switch (mAdapterLocalFileAdapter.getModeDisplay()) {
				case 2:
					finish();
					break;
				case 1:
					openCount = mAdapterLocalFileAdapter.mCheckedBookCount;
					if (openCount == 0) {
						APP.showToast(getResources().getString(R.string.not_select_book_del));
						return;
					}
					startDeleteThread();
					break;
				}
			}
		}
	};

	/** init ui */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser_list);
		mListView = (ListView) findViewById(R.id.file_browser_list_id);
		// Single-choice, fast-scroll list; a cache color hint of 0 makes it transparent so the
		// background shows while scrolling.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setSmoothScrollbarEnabled(true);
		mListView.setFastScrollEnabled(true);
		mListView.setCacheColorHint(0);
		Intent intent = getIntent();
		if (intent != null) {
			mCurrSearchPath = intent.getStringExtra("openPath");
			mRegex = intent.getStringExtra("regex");
		}
		// Start folder falls back in order: the intent's "openPath", the app book dir if it exists
		// and can be read, then the card root.
		if (mCurrSearchPath == null || mCurrSearchPath.equals("")) {
			mCurrSearchPath = PATH.getBookDir();
			File currFile = new File(mCurrSearchPath);
			if (!currFile.exists() || !currFile.canRead()) {
				mCurrSearchPath = Util.getExtendsCardPath();
			}
		}
		// Without a regex from the intent, files are matched against the default set of searchable
		// extensions in PATH.SEARCH_EXT.
		if (mRegex == null || mRegex.equals("")) {
			mRegex = makeRegex(null, PATH.SEARCH_EXT);
		}

		TextView mTopTitleTextView = (TextView) findViewById(R.id.public_top_text_Id);
		mTopTitleTextView.setVisibility(View.VISIBLE);
		mTopTitleTextView.setText(R.string.file_title_manager);

		mSearchButton = (Button) findViewById(R.id.public_top_btn_r);
		mSearchButton.setOnClickListener(mSearchClickListener);
		mSearchButton.setText(R.string.file_search_textView);
		mSearchButton.setVisibility(View.VISIBLE);

		setListOnItemListener();

		mBackBookShelfButton = (Button) findViewById(R.id.public_top_btn_l);
		mBackBookShelfButton.setText(R.string.top_bookshelf);
		mBackBookShelfButton.setVisibility(View.VISIBLE);
		mBackBookShelfButton.setOnClickListener(m2ShelfClickListener);
		// The adapter is given mHandler and display mode 1, and starts with no items; the first
		// search fills it.
		mAdapterLocalFileAdapter = new AdapterLocalFileAdapter(getApplicationContext(), mHandler, null,
				1);
		mListView.setAdapter(mAdapterLocalFileAdapter);

		mCurrPathTextView = (TextView) findViewById(R.id.local_path);
		mCurrPathTextView.setText(mCurrSearchPath);
		mCurrPathTextView.setOnClickListener(mCurrPathClickListener);
		mBackImageView = (ImageView) findViewById(R.id.local_back);
		mBackImageView.setOnClickListener(mBackImageClickListener);
		// Listing starts only when the card state check passes; otherwise the list stays empty
		// until the user navigates.
		if (Util.getSDCardState()) {
			setDialogParam(1);
			startSearchThread(mCurrSearchPath, mRegex, true, false);
			// Saves the scroll position under the start path so later navigation has an entry for
			// it.
			mBackIndexMap.put(mCurrSearchPath, mListView.getFirstVisiblePosition());
		}
		mBtnSelectedAll = (Button) findViewById(R.id.file_selected_all_btn);
		mBtnCancelSelected = (Button) findViewById(R.id.file_cancel_select_btn);
		mBtnImprot = (Button) findViewById(R.id.file_add2shelf_btn);
		mBtnDelete = (Button) findViewById(R.id.file_remove_btn);
		mBtnCancelSelected.setOnClickListener(mCancelSelectedOnClickListener);
		mBtnDelete.setOnClickListener(mDeleteOnClickListener);
		mBtnImprot.setOnClickListener(mImportOnClickListener);
		mBtnSelectedAll.setOnClickListener(mSelectedOnClickListener);

		registerForContextMenu(mListView);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/** sdcard change msg */
	@Override
	protected void onResume() {
		super.onResume();
		// If the card is gone when the screen returns, the list is cleared so no entries for
		// missing files remain.
		if (!Util.getSDCardState()) {
			mAdapterLocalFileAdapter.setItems(null);
			mAdapterLocalFileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setListOnItemListener() {
		if (mListView != null) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mCurrFileItem = null;
					AdapterLocalFileAdapter adapter = (AdapterLocalFileAdapter) mListView.getAdapter();
					FileItem item = (FileItem) adapter.getItem(position);
					// Before leaving, stores the first visible row under the folder being left,
					// for when the user comes back.
					mBackIndexMap.put(mCurrSearchPath, mListView.getFirstVisiblePosition());
					if (item.isDirectory()) {
						String filePathName = item.mFile.getAbsolutePath();
						startSearchThread(filePathName, mRegex, true, false);
					} else {
						// Plain files open in the TXT reader only if the item reports it can be
						// imported; other files ignore the tap.
						if (item.canImport()) {
							Intent intent = new Intent(ActivityLocalBook.this, 
									Activity_BookBrowser_TXT.class);
							intent.putExtra("FilePath", item.getFullPath());
							startActivity(intent);
						}
					}
				}
			});

			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					AdapterLocalFileAdapter adapter = (AdapterLocalFileAdapter) mListView.getAdapter();
					mCurrFileItem = (FileItem) adapter.getItem(position);
					// Only importable files get the menu. Returning true consumes the long press
					// in all cases, so the normal click handler does not also fire.
					if (mCurrFileItem.canImport()) {
						openContextMenu(mListView);
					}
					return true;
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The platform menu is left empty; a custom dialog shows the item's actions instead, and
		// currObject carries the chosen action id.
		final DialogContextMenu dialog = new DialogContextMenu(this);
		dialog.show(R.array.local_content_menu, MenuID.MENU_CONTENT_LOCAL_ITEM);
		dialog.setListener_CompoundChange(new Listener_CompoundChange() {

			@Override
			public void onCompoundChangeListener(View view, CharSequence text, int index, Object currObject) {
				int cases = (Integer) currObject;
				switch (cases) {
				// 1 adds to the shelf, 2 renames and 3 deletes; rename and delete close the dialog
				// first, since they open dialogs of their own.
				case 1:
					onAdd2Shelf();
					dialog.dismiss();
					break;
				case 2:
					dialog.dismiss();
					tryReNameFileItem();
					break;
				case 3:
					dialog.dismiss();
					onDeleteBookItem();
					break;
				}
			}
		});
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		// 802 carries the finished search result list; the list is shown first, then the progress
		// dialog is closed.
		case 802:
			@SuppressWarnings("unchecked")
			ArrayList<FileItem> fileItems = (ArrayList<FileItem>) msg.obj;
			fileSearchOver(fileItems);
			dismissProgressDialog();
			break;
		// 807 carries the folder being listed; the path label only follows it in folder mode, so a
		// type scan does not overwrite the folder shown.
		case 807:
			if (!mIsSearchDir) {
				mCurrSearchPath = (String) msg.obj;
				mCurrPathTextView.setText(mCurrSearchPath);
				mCurrPathTextView.invalidate();
			}
			break;
		}
	}

	@Override
	public void changeMode(int mode) {
		// The mode value is stored as the available count that the select-all and cancel buttons
		// check for zero.
		mAvailableCount = mode;
	}

	private void onAdd2Shelf() {
		if (mCurrFileItem != null) {
			// Runs later through the handler rather than inside the menu callback; the toast
			// appears only when tryAnalyBook returns true.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					LocalTryAdd2BookShelf add = new LocalTryAdd2BookShelf();
					boolean addState = add.tryAnalyBook(mCurrFileItem, true);
					if (addState) {
						APP.showToast(R.string.file_tip_add2shelf);
					}
				}
			});
		}
	}

	private void onDeleteBookItem() {
		if (mCurrFileItem != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					tryDeleteFileItem();
				}
			});
		}
	}

	private void tryReNameFileItem() {
		if (mCurrFileItem != null) {
			// Prefills the current name; only a confirmed, non-empty and changed name goes on to
			// the rename.
			final DialogEdit dialog = new DialogEdit(this, DialogButtonBase.getLayout(getApplicationContext(),
					5));
			dialog.show(getResources().getString(R.string.rename), mCurrFileItem.mName);
			Boolean[] arrayBooleans = { true };
			dialog.setCompoundButton(R.array.btn_ok, R.drawable.setting_mid_button_selector, arrayBooleans);
			dialog.setCompoundChangeListener(new Listener_CompoundChange() {

				@Override
				public void onCompoundChangeListener(View view, CharSequence text, int index, Object currObject) {
					boolean isConfrim = (Boolean) currObject;
					if (!isConfrim) {
						return;
					}
					String text1 = dialog.getEditText();
					if (text1 == null || text1.equals("")) {
						APP.showToast(getResources().getString(R.string.tip_input_null));
						return;
					}
					if (!mCurrFileItem.mName.equals(text1)) {
						LocalTryBook book = new LocalTryBook();
						// The new path keeps the folder and extension: in "/sdcard/Books/", a txt
						// named "a" renamed to "b" gives "/sdcard/Books/b.txt".
						String dst = mCurrFileItem.getDirName() + text1 + "." + mCurrFileItem.mStrType;
						// An existing file at the target stops the rename with a toast, so it is
						// never overwritten; otherwise the adapter's entry is updated to the new
						// path.
						if (!FILE.isExist(dst)) {
							book.tryReNameBook(mCurrFileItem.getFullPath(), dst);
							mAdapterLocalFileAdapter.update(mCurrFileItem, dst);
						} else {
							APP.showToast(getResources().getString(R.string.local_file_rename_fail));
							return;
						}
					}
				}
			});
		}
	}

	private void tryDeleteFileItem() {
		// Nothing is deleted until the user confirms; then the file at mCurrFileItem's path, as it
		// stands at that moment, is deleted and its row removed from the adapter.
		APP.showConfirmDialog(getResources().getString(R.string.ask_tital),
				getResources().getString(R.string.file_delete), new DialogSimpleConfirm.OnConfirmEventListener() {

					@Override
					public void onResult(boolean isSave, Object cookObject) {
						if (isSave) {
							LocalTryBook mLocal = new LocalTryBook();
							mLocal.tryDeleteBook(mCurrFileItem.getFullPath());
							mAdapterLocalFileAdapter.remove(mCurrFileItem);
						}
					}

					@Override
					public void onKeyBack() {
					}
				},null);
	}
}
