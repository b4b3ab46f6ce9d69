/*
 * Filters a file list, passed in through the fragment arguments, by a keyword and shows the
 * matches in a list where files can be selected, opened, added to the bookshelf, renamed or
 * deleted. onCreateView reads the arguments and finds the views, and assembleToolbar sets up the
 * search box. doSearch rebuilds the shared searchResult list and hands it to a single
 * FileListAdapter that it creates once. Selection counts reach setSelectedCount, directly or
 * through handleMessage, and it keeps the add-to-shelf button, the pop button and the select-all
 * box in step. File work is passed to the FileIndexManager singleton, with callback objects that
 * hold this fragment.
 */
package com.torbedor.iReader.local.filelocal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogUtil;
import com.torbedor.iReader.local.fileindex.FileIndexManager;
import com.torbedor.iReader.local.fileindex.FileInfo;
import com.torbedor.iReader.local.fileindex.FileListAdapter;
import com.torbedor.iReader.theme.loader.ThemeManager;
import app.util.StorageUtils;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import app.ui.widget.ToastUtil;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYShowListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * 书籍搜索Fragment
 */
public class BookSearchFragment extends BaseFragment {

	/**
	 * 文件回调接口
	 */
	public interface FileCallback {
		void onOpen(String filePath, String fileName);

		void onAddToShelf(ArrayList<FileInfo> infoList);

		void onDelete(ArrayList<FileInfo> infoList);
	}

	/** 刷新监听器接口 */
	public interface RefreshListener {
		void onRefresh();
	}
	// 是否需要刷新
	public boolean shouldRefresh;
	/**
	 * Called from onResume only while shouldRefresh is true; onResume does not reset the flag.
	 */
	private RefreshListener refreshListener;

	private View rootView; // Fragment根视图

	// UI组件
	ListView listView;           // 搜索结果列表
	ImageView clearButton;       // 清除按钮
	EditText searchEdit;         // 搜索输入框
	CheckBox selectAllBox;       // 全选复选框

	private LinearLayout noResultLayout;  // 无结果提示布局
	private TextView promptView;          // 提示文本视图
	private TextView bookCityButton;      // 书城跳转按钮
	private ImageView searchIcon;         // 搜索图标
	private View shadowView;              // 阴影视图
	private TextView addToShelfButton;    // 加入书架按钮
	private TextView popButton;           // 弹出按钮

	// 数据相关
	ArrayList<FileInfo> searchResult;     // 搜索结果列表
	ArrayList<FileInfo> fileList;         // 原始文件列表
	/**
	 * File that openFile passes to FileIndexManager, so it must be set before openFile runs.
	 */
	public FileInfo fileInfo;             // 当前选中文件

	public FileListAdapter adapter;      // 文件列表适配器
	/**
	 * Mirrors the number shown on the add-to-shelf button; it is written only through
	 * setSelectedCount so the buttons and the select-all box stay in step with it.
	 */
	int selectedCount;                   // 已选中数量

	// 对话框相关
	ProgressDialogHelper progressDialogHelper; // 进度对话框助手
	AlertDialog dialog;                  // 对话框实例

	// 输入法管理器
	InputMethodManager inputMethodManager;

	FileCallback callback; // 文件操作回调

	public BookSearchFragment() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/** 创建Fragment实例，初始化Presenter */
	public static BookSearchFragment newInstance() {
		// Use this factory rather than the bare constructor, since only here is a
		// BookSearchPresenter built around the fragment and attached to it.
		BookSearchFragment fragment = new BookSearchFragment();
		BookSearchPresenter presenter = new BookSearchPresenter(fragment);
		fragment.setPresenter(presenter);
		return fragment;
	}

	/** Fragment视图创建入口 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = View.inflate(getActivity(), R.layout.search_localindex_dialog, null);

		// finish() is called when the fragment is being restored, but the method still goes on to
		// inflate, bind and return the view.
		if (savedInstanceState != null) {
			finish();
		}
		loadArguments();
		initViews(rootView);
		// DelayedInitTask runs on the fragment's handler 1000 ms after the view is built, not at
		// once.
		getHandler().postDelayed(new DelayedInitTask(this), 1000);

		return rootView;
	}

	/** 视图创建完成后初始化监听器 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initListeners uses searchEdit, which is assigned in assembleToolbar, so the toolbar must
		// already be assembled when this runs.
		initListeners();
	}

	/**
	 * 加载Fragment参数
	 */
	private void loadArguments() {
		Bundle bundle = getArguments();
		// getArguments() must be non-null and hold the keys "list" and "callback"; the callback
		// must be Serializable to travel in the Bundle.
		fileList = (ArrayList<FileInfo>) bundle.getSerializable("list");
		callback = (FileCallback) bundle.getSerializable("callback");
	}

	/** 初始化视图 */
	private void initViews(View view) {
		listView = view.findViewById(R.id.lv_search_books);
		noResultLayout = view.findViewById(R.id.llNotResult);
		promptView = view.findViewById(R.id.tv_prompt);

		// 书城跳转按钮
		bookCityButton = view.findViewById(R.id.bt_search_to_bookcity);

		// 底部操作栏
		popButton = view.findViewById(R.id.pop_base);
		popButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(
				R.drawable.select_shape_button_bg));
		popButton.setOnClickListener(new ActionClickListener(this));

		addToShelfButton = view.findViewById(R.id.add2bookshelf);
		addToShelfButton.setOnClickListener(new AddToShelfClickListener(this));
		addToShelfButton.setTextColor(ThemeManager.getInstance().getColorStateList(
				R.color.select_local_book_text_color_red));
		addToShelfButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(
				R.drawable.select_shape_button_bg_red));

		selectAllBox = view.findViewById(R.id.bottom_tab_check_box);
		Drawable checkDrawable = ThemeManager.getInstance().getDrawable(
				R.drawable.switch_checkbox_selector_0);
		checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(),
				checkDrawable.getMinimumHeight());
		selectAllBox.setCompoundDrawables(checkDrawable, null, null, null);

		shadowView = view.findViewById(R.id.top_shadow_view);
		shadowView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(
				R.drawable.cloud_slid_bar_layer));
		shadowView.getLayoutParams().height = ThemeManager.getInstance()
				.getDimensionPixelSize(R.dimen.theme_shadow_up_height);

		selectAllBox.setOnClickListener(new SelectAllClickListener(this));

		progressDialogHelper = new ProgressDialogHelper(getActivity());

		// Applies the theme background to rootView as soon as the views exist.
		onThemeChanged(true);
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {

		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

		bookCityButton.setOnClickListener(new SearchBookCityClickListener(this));

		listView.setOnItemClickListener(new ItemClickListener(this));

		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

		APP.setPauseOnScrollListener(listView, new ScrollListener(this));
	}

	/**
	 * 根据关键字执行搜索
	 *
	 * @param keyword 搜索关键字
	 */
	void doSearch(String keyword) {
		// Search starts from a clean state: the adapter is reset, the same result list is cleared
		// and reused, and the selection count drops to 0.
		if (adapter != null) {
			adapter.reset();
		}
		if (searchResult == null) {
			searchResult = new ArrayList<FileInfo>();
		} else {
			searchResult.clear();
		}
		setSelectedCount(0);

		// An empty keyword, or a null or empty fileList, leaves searchResult empty; directories
		// and unnamed files are never matched.
		if (!TextUtils.isEmpty(keyword) && fileList != null && fileList.size() > 0) {
			// 遍历文件列表，匹配关键字
			for (FileInfo info : fileList) {
				if (!info.isDirectory() && !TextUtils.isEmpty(info.fileName)) {
					// Matching is case-sensitive on fileName first, then case-insensitive through
					// upperCaseName. For example, keyword "nov" does not match "Novel.txt"
					// directly, but does match if upperCaseName holds "NOVEL.TXT", since "NOV" is
					// contained in it.
					if (info.fileName.contains(keyword)) {
						searchResult.add(info);
					} else if (!TextUtils.isEmpty(info.upperCaseName)
							&& info.upperCaseName.contains(keyword.toUpperCase())) {
						searchResult.add(info);
					}
				}
			}
		}

		if (adapter == null) {
			// The adapter is created only once and wraps searchResult; later searches pass the
			// refilled list through setData.
			adapter = new FileListAdapter(getActivity(), searchResult, getHandler(),
					1, null);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(searchResult);
		}


		// 更新底部按钮状态
		if (searchResult != null && searchResult.size() > 0 && adapter.getSelectableCount() > 0 && selectedCount > 0) {
			popButton.setEnabled(true);
		} else {
			popButton.setEnabled(false);
		}

		// 更新UI显示
		if (!TextUtils.isEmpty(keyword)) {
			// A non-empty keyword with no match hides the list and shows the prompt, while an
			// empty keyword always shows the list.
			if (searchResult == null || searchResult.size() <= 0) {
				listView.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);

				// 设置无结果提示文本
				promptView.setText(APP.getString(R.string.search_no_data) + keyword.toString()
						+ APP.getString(R.string.search_no_data_other));

				SpannableStringBuilder builder = new SpannableStringBuilder(promptView.getText()
						.toString());
				// Colours only the keyword inside the prompt. The span starts at the length of the
				// search_no_data prefix and ends that many characters plus the keyword length
				// later: a 14-character prefix and keyword "abc" give a span from 14 to 17.
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#e8554d")),
						APP.getString(R.string.search_no_data).length(),
						APP.getString(R.string.search_no_data).length() + keyword.toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				promptView.setText(builder);

			} else {
				listView.setVisibility(View.VISIBLE);
				noResultLayout.setVisibility(View.GONE);
			}
		} else {
			listView.setVisibility(View.VISIBLE);
			noResultLayout.setVisibility(View.GONE);
		}

		updateSelectAllState();
	}

	/**
	 * 设置已选中文件数量
	 *
	 * @param count 选中数量
	 */
	public void setSelectedCount(int count) {
		this.selectedCount = count;

		// A count of 0 disables both buttons and shows the gray label.
		if (selectedCount == 0) {
			addToShelfButton.setText(Html.fromHtml(String.format(APP.getString(R.string.file_add2shelf_gray))));
			addToShelfButton.setEnabled(false);
			popButton.setEnabled(false);
		} else {
			// Counts over 999 are shown as 999 with the file_add2shelfjia format, so 1200 selected
			// files still read 999.
			if (selectedCount > 999) {
				addToShelfButton.setText(Html.fromHtml(String.format(
						APP.getString(R.string.file_add2shelfjia), 999)));
			} else {
				addToShelfButton.setText(Html.fromHtml(String.format(
						APP.getString(R.string.file_add2shelf), selectedCount)));
			}
			addToShelfButton.setEnabled(true);
			popButton.setEnabled(true);
		}

		updateSelectAllState();
	}

	/**
	 * 更新全选按钮状态
	 */
	private void updateSelectAllState() {
		// The box is checked only when every selectable row is selected. For example, with 5
		// selectable rows it is checked at 5 and unchecked at 4. With no selectable rows, or no
		// adapter yet, it is disabled and grayed.
		int resultCount = adapter == null ? 0 : adapter.getSelectableCount();
		if (resultCount > 0) {
			boolean selectAll = selectedCount == resultCount ? true : false;
			selectAllBox.setTextColor(APP.getResources().getColor(
					R.color.color_common_text_secondary));
			if (selectAll) {
				selectAllBox.setText(APP.getString(R.string.public_cancel_select_all));
				selectAllBox.setChecked(true);
			} else {
				selectAllBox.setText(APP.getString(R.string.public_select_all));
				selectAllBox.setChecked(false);
			}

			selectAllBox.setEnabled(true);
		} else {
			selectAllBox.setText(APP.getString(R.string.public_select_all));
			selectAllBox.setChecked(false);

			selectAllBox.setEnabled(false);
			selectAllBox.setTextColor(APP.getResources().getColor(
					R.color.color_ffcbcbcb));
		}
	}

	/**
	 * 主题变更回调
	 */
	@Override
	public void onThemeChanged(boolean isNightModeChange) {
		super.onThemeChanged(isNightModeChange);
		ThemeUtil.setViewBackground(rootView);
	}

	/**
	 * 显示进度对话框
	 *
	 * @param content 显示内容
	 */
	final void showProgressDialog(String content) {
			progressDialogHelper.showDialog(content, new ProgressDialogListener(this));
	}

	/**
	 * 检查存储空间是否可用
	 *
	 * @return 存储错误标志
	 */
	final boolean checkStorageError() {
		// Returns true when there is an error. Availability is checked before free space, so at
		// most one toast is shown.
		boolean isError = true;
		if (!StorageUtils.isExternalStorageAvailable()) {
			ToastUtil.showToast(R.string.tip_sdcard_error);
		} else if (!StorageUtils.hasEnoughSpace()) {
			ToastUtil.showToast(R.string.storage_not_min_freeSpcae);
		} else {
			isError = false;
		}

		return isError;
	}

	/**
	 * 显示操作列表对话框
	 *
	 * @param hideAddToShelf 是否隐藏加入书架选项
	 */
	void showListDialog(boolean hideAddToShelf) {
		// Calling this while the dialog is showing closes it instead of opening a second one.
		if (dialog != null && dialog.isShowing()) {
			// 关闭对话框
			dialog.dismiss();
		} else {
			Map<Integer, String> listDialogItems = new ArrayMap<Integer, String>();
			// Item keys 1, 2 and 3 stand for add to shelf, rename and delete; key 1 is left out
			// when hideAddToShelf is true.
			if (!hideAddToShelf) {
				listDialogItems.put(1, APP.getString(R.string.local_item_addshelf));
			}
			listDialogItems.put(2, APP.getString(R.string.local_item_rename));
			listDialogItems.put(3, APP.getString(R.string.local_item_delete));

			mListDialogHelper = new ListDialogHelper(getActivity(), listDialogItems);

			ListDialogItemListener listener = new ListDialogItemListener(this);
			// The dialog is built again on each call, with the items of the file chosen now.
			dialog = mListDialogHelper.buildDialogSys(getActivity(), listener,
					new DialogCancelListener(this));

			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 打开文件
	 */
	final void openFile() {
		FileIndexManager.getInstance().openFile(getActivity(), fileInfo, new OpenFileCallback(this));
	}

	/**
	 * 显示导入目录确认对话框
	 *
	 * @param infoList   文件信息列表
	 */
	final void showImportDialog(final ArrayList<FileInfo> infoList, final boolean importOnly) {
		// The list and importOnly flag are kept in ImportDialogListener and used only when the
		// user answers the confirm dialog.
		BookshelfDialogUtil.showConfirmDialog(getActivity(), APP.getString(R.string.tanks_tip),
				APP.getString(R.string.local_book_import_dir_content),
				new ImportDialogListener(this, infoList, importOnly));
	}

	/**
	 * 添加到书架
	 *
	 * @param infoList     文件信息列表
	 */
	final void addToBookshelf(ArrayList<FileInfo> infoList, boolean forceOpen,
							  boolean isChangeIcon) {
		// Work is done by the FileIndexManager singleton; AddToBookshelfCallback receives the
		// result together with this fragment.
		FileIndexManager.getInstance().addToBookshelf(infoList,
				new AddToBookshelfCallback(this), forceOpen, isChangeIcon);
	}

	/**
	 * Fragment 恢复回调，检查是否需要刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Refresh happens only when a listener has been set and shouldRefresh is true.
		if (refreshListener != null && shouldRefresh) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 删除文件
	 *
	 * @param infoList  文件信息列表
	 */
	final void deleteFiles(ArrayList<FileInfo> infoList, final boolean isFolder) {
		// Deletion runs in FileIndexManager, and DeleteCallback gets the result; isFolder is
		// passed through unchanged.
		FileIndexManager.getInstance().deleteFiles(getActivity(),
				infoList, new DeleteCallback(this), isFolder);
	}

	/**
	 * 显示键盘并聚焦搜索框
	 */
	public void showKeyboard() {
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();

		// The InputMethodManager is kept in a field so that onNavigationClick can hide the
		// keyboard later.
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(searchEdit, 0);
	}

	/**
	 * 使用工具栏
	 */
	@Override
	public boolean isUseToolbar() {
		return true;
	}

	/**
	 * 装配工具栏
	 */
	@Override
	public void assembleToolbar() {
		View toolbarRoot = rootView.findViewById(R.id.search_layout);
		toolbarRoot.setVisibility(View.VISIBLE);

		// 搜索输入框
		searchEdit = (EditText) rootView.findViewById(R.id.search_edit_id);
		try {
			// The cursor colour call is wrapped so that any Throwable only prints a stack trace
			// and toolbar setup goes on.
			Util.setCursorColor(searchEdit, ThemeManager.getInstance().getColor(
					R.color.theme_red_font_color));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		showKeyboard();

		// 清除按钮
		clearButton = (ImageView) rootView.findViewById(R.id.search_clear_btn);
		// The clear button starts hidden; nothing here makes it visible again.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new ClearClickListener(this));

		// 搜索图标
		searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
		searchIcon.setOnClickListener(new IconClickListener(this));
		// SRC_ATOP tints the icon's visible pixels with the theme title colour.
		searchIcon.setColorFilter(
				ThemeManager.getInstance().getColor(R.color.theme_big_title_color),
				PorterDuff.Mode.SRC_ATOP);

		showKeyboard();
	}

	/**
	 * 导航栏点击事件
	 */
	@Override
	public void onNavigationClick(View v) {
		// The keyboard is hidden only if showKeyboard has set inputMethodManager.
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					mToolbar.getWindowToken(), 0);
		}

		// 清空数据
		searchResult = null;
		fileList = null;

		finish();
	}

	/**
	 * 获取对话框显示监听器
	 */
	public OnZYShowListener getShowListener() {
		return new ShowListener(this);
	}

	/**
	 * 获取点击事件监听器
	 */
	public OnZYClickListener getClickListener() {
		return new ClickListener(this);
	}

	/**
	 * 消息处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
			// The message carries the count in arg1; arg2 equal to 1 means that count should be
			// applied. The message is treated as handled either way, so it never reaches the
			// superclass.
			case 8160:
				int count = msg.arg1;
				boolean shouldTipCurrent = (msg.arg2 == 1);
				if (shouldTipCurrent) {
					setSelectedCount(count);
					result = true;
				} else {
					result = true;
				}
				break;
			default:
				break;
		}

		if (result) {
			return result;
		} else {
			// Any other message goes to the base fragment's handler.
			return super.handleMessage(msg);
		}
	}
}
