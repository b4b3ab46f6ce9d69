package com.vellelor.iReader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.torbedor.iReader.online.loader.BookListLoader;
import com.torbedor.iReader.online.util.PrefsStore;
import com.torbedor.iReader.online.util.UpdateChecker;
import com.vellelor.iReaderFree.R;

/* RecentBookListA 的对话框按钮；Reversed* 为按钮次序对调时放在另一边的同一动作 */

/** 只关掉对话框的按钮 */
class DismissListener implements DialogInterface.OnClickListener {
	final RecentBookListA activity;

	DismissListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}

class DialogClickListener extends DismissListener {
	DialogClickListener(final RecentBookListA activity) {
		super(activity);
	}
}

class StorageAlertClickListener extends DismissListener {
	StorageAlertClickListener(final RecentBookListA activity) {
		super(activity);
	}
}

class MissingFileAlertListener extends DismissListener {
	MissingFileAlertListener(final RecentBookListA activity) {
		super(activity);
	}
}

class OpenFileAlertListener extends DismissListener {
	OpenFileAlertListener(final RecentBookListA activity) {
		super(activity);
	}
}

class AboutPositiveListener extends DismissListener {
	AboutPositiveListener(final RecentBookListA activity) {
		super(activity);
	}
}

class AboutNegativeListener extends DismissListener {
	AboutNegativeListener(final RecentBookListA activity) {
		super(activity);
	}
}

class DeleteBookCancelListener extends DismissListener {
	DeleteBookCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class ReversedDeleteBookCancelListener extends DeleteBookCancelListener {
	ReversedDeleteBookCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class DeleteAllCancelListener extends DismissListener {
	DeleteAllCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class ReversedDeleteAllCancelListener extends DeleteAllCancelListener {
	ReversedDeleteAllCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class CountCancelListener extends DismissListener {
	CountCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class ReversedCountCancelListener extends CountCancelListener {
	ReversedCountCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class LoadCancelListener extends DismissListener {
	LoadCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class ReversedLoadCancelListener extends LoadCancelListener {
	ReversedLoadCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class UpdateCancelListener extends DismissListener {
	UpdateCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class ReversedUpdateCancelListener extends UpdateCancelListener {
	ReversedUpdateCancelListener(final RecentBookListA activity) {
		super(activity);
	}
}

class DisclaimerDeclineListener extends DismissListener {
	DisclaimerDeclineListener(final RecentBookListA activity) {
		super(activity);
	}
}

/** 提示后确定：exitAfterClick 时关掉书架 */
class AlertClickListener extends DismissListener {
	private final boolean exit;

	AlertClickListener(final RecentBookListA activity, final boolean exitAfterClick) {
		super(activity);
		exit = exitAfterClick;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		super.onClick(dialog, which);
		if (exit) {
			activity.finish();
		}
	}
}

/** 删去选中的书；勾上时连文件一起删 */
class DeleteBookListener extends DismissListener {
	private final CheckBox deleteFile;

	DeleteBookListener(final RecentBookListA activity, final CheckBox deleteFile) {
		super(activity);
		this.deleteFile = deleteFile;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.deleteItem(deleteFile.isChecked());
	}
}

class ReversedDeleteBookListener extends DeleteBookListener {
	ReversedDeleteBookListener(final RecentBookListA activity, final CheckBox deleteFile) {
		super(activity, deleteFile);
	}
}

/** 清空书架；勾上时连文件一起删 */
class DeleteAllListener extends DismissListener {
	private final CheckBox deleteFile;

	DeleteAllListener(final RecentBookListA activity, final CheckBox deleteFile) {
		super(activity);
		this.deleteFile = deleteFile;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.deleteAllBooks(deleteFile.isChecked());
	}
}

class ReversedDeleteAllListener extends DeleteAllListener {
	ReversedDeleteAllListener(final RecentBookListA activity, final CheckBox deleteFile) {
		super(activity, deleteFile);
	}
}

/** 留言：正文空时再开对话框（留着填过的名字与联系方式），否则在后台发出 */
class CountConfirmListener extends DismissListener {
	CountConfirmListener(final RecentBookListA activity) {
		super(activity);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.defaultName = activity.edName.getText().toString();
		activity.defaultPath = activity.edPath.getText().toString();
		final String text = activity.edSizeLimit.getText().toString().trim();
		if (text.length() == 0) {
			activity.showCountDialog();
		} else {
			RecentBookListA.runInBackground(activity, activity.defaultName + "\n" + activity.defaultPath + "\n" + text);
		}
	}
}

class ReversedCountConfirmListener extends CountConfirmListener {
	ReversedCountConfirmListener(final RecentBookListA activity) {
		super(activity);
	}
}

/** 留言正文还能写几个字 */
class CountTextWatcher implements TextWatcher {
	private final RecentBookListA activity;

	CountTextWatcher(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void afterTextChanged(final Editable s) {
		activity.remaining = 200 - s.length();
		activity.tvSceneLabelEdit.setText(activity.getString(R.string.old_shelf_chars_left) + activity.remaining);
	}

	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}

/** 把书库目录中的书记入书架 */
class LoadConfirmListener extends DismissListener {
	LoadConfirmListener(final RecentBookListA activity) {
		super(activity);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		RecentBookListA.showProgress(activity, R.string.old_shelf_load_books);
		new BookListLoader(activity.getApplicationContext(), activity.uiHandler, "", true, activity.userData);
	}
}

class ReversedLoadConfirmListener extends LoadConfirmListener {
	ReversedLoadConfirmListener(final RecentBookListA activity) {
		super(activity);
	}
}

class UpdateSuccessListener extends DismissListener {
	UpdateSuccessListener(final RecentBookListA activity) {
		super(activity);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		RecentBookListA.installUpdate(activity);
	}
}

/** 再查一次新版本 */
class UpdateRetryListener extends DismissListener {
	UpdateRetryListener(final RecentBookListA activity) {
		super(activity);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final UpdateChecker checker = new UpdateChecker();
		checker.addTask(1);
		checker.start();
	}
}

class ReversedUpdateRetryListener extends UpdateRetryListener {
	ReversedUpdateRetryListener(final RecentBookListA activity) {
		super(activity);
	}
}

/** 同意声明：以后不再问，开书城 */
class DisclaimerAcceptListener extends DismissListener {
	private final PrefsStore prefs;
	private final Intent online;

	DisclaimerAcceptListener(final RecentBookListA activity, final PrefsStore prefs, final Intent online) {
		super(activity);
		this.prefs = prefs;
		this.online = online;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		prefs.putBoolean("enable_disclaimer_show", false);
		activity.disclaimerDialog = null;
		activity.startActivityForResult(online, 0);
	}
}

class DisclaimerCancelListener implements DialogInterface.OnCancelListener {
	private final RecentBookListA activity;

	DisclaimerCancelListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onCancel(final DialogInterface dialog) {
		activity.disclaimerDialog = null;
	}
}

/** 返回键如取消 */
class DisclaimerKeyListener implements DialogInterface.OnKeyListener {
	private final RecentBookListA activity;

	DisclaimerKeyListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.disclaimerDialog = null;
		}
		return false;
	}
}

class DetailCancelListener implements DialogInterface.OnCancelListener {
	private final RecentBookListA activity;

	DetailCancelListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onCancel(final DialogInterface dialog) {
		activity.detailDialog = null;
	}
}

/** 选书架的排列方向，记入设置 */
class ScrollDirectionClickListener extends DismissListener {
	ScrollDirectionClickListener(final RecentBookListA activity) {
		super(activity);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.userData.systemSettings.scrollDirection = which;
		activity.userData.setIntSetting("ScrollDirection", which);
		dialog.dismiss();
	}
}

/** 下载书：reserve 为书的地址，存成它最后一段的文件名 */
class ConfirmPositiveListener extends DismissListener {
	private final String url;

	ConfirmPositiveListener(final RecentBookListA activity, final boolean isEmptyCheckNeeded, final String reserve) {
		super(activity);
		url = reserve;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.obk.download(url, Uri.parse(url).getLastPathSegment());
	}
}

/** 不下载：要查空书架时，书架空着就问要不要把书库目录的书记入 */
class ConfirmNegativeListener extends DismissListener {
	private final boolean checkEmpty;

	ConfirmNegativeListener(final RecentBookListA activity, final boolean isEmptyCheckNeeded) {
		super(activity);
		checkEmpty = isEmptyCheckNeeded;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (checkEmpty && activity.userData.bookDatabase.listBooks(null, null).isEmpty()) {
			activity.buildLoadBooksConfirm();
		}
	}
}

class ConfirmCancelListener extends ConfirmNegativeListener implements DialogInterface.OnCancelListener {
	ConfirmCancelListener(final RecentBookListA activity, final boolean isEmptyCheckNeeded) {
		super(activity, isEmptyCheckNeeded);
	}

	public void onCancel(final DialogInterface dialog) {
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}

/** 返回键如取消 */
class ConfirmKeyListener implements DialogInterface.OnKeyListener {
	ConfirmKeyListener(final RecentBookListA activity, final boolean isEmptyCheckNeeded) {
	}

	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.cancel();
			return true;
		}
		return false;
	}
}

/** 下载进度框不让返回键关掉 */
class DownloadKeyListener implements DialogInterface.OnKeyListener {
	DownloadKeyListener(final RecentBookListA activity) {
	}

	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
