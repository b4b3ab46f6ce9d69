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
	final RecentBookListA a;

	DismissListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}

class DialogClickListener extends DismissListener {
	DialogClickListener(final RecentBookListA a) {
		super(a);
	}
}

class StorageAlertClickListener extends DismissListener {
	StorageAlertClickListener(final RecentBookListA a) {
		super(a);
	}
}

class MissingFileAlertListener extends DismissListener {
	MissingFileAlertListener(final RecentBookListA a) {
		super(a);
	}
}

class OpenFileAlertListener extends DismissListener {
	OpenFileAlertListener(final RecentBookListA a) {
		super(a);
	}
}

class AboutPositiveListener extends DismissListener {
	AboutPositiveListener(final RecentBookListA a) {
		super(a);
	}
}

class AboutNegativeListener extends DismissListener {
	AboutNegativeListener(final RecentBookListA a) {
		super(a);
	}
}

class DeleteBookCancelListener extends DismissListener {
	DeleteBookCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class ReversedDeleteBookCancelListener extends DeleteBookCancelListener {
	ReversedDeleteBookCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class DeleteAllCancelListener extends DismissListener {
	DeleteAllCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class ReversedDeleteAllCancelListener extends DeleteAllCancelListener {
	ReversedDeleteAllCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class CountCancelListener extends DismissListener {
	CountCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class ReversedCountCancelListener extends CountCancelListener {
	ReversedCountCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class LoadCancelListener extends DismissListener {
	LoadCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class ReversedLoadCancelListener extends LoadCancelListener {
	ReversedLoadCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class UpdateCancelListener extends DismissListener {
	UpdateCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class ReversedUpdateCancelListener extends UpdateCancelListener {
	ReversedUpdateCancelListener(final RecentBookListA a) {
		super(a);
	}
}

class DisclaimerDeclineListener extends DismissListener {
	DisclaimerDeclineListener(final RecentBookListA a) {
		super(a);
	}
}

/** 提示后确定：exitAfterClick 时关掉书架 */
class AlertClickListener extends DismissListener {
	private final boolean exit;

	AlertClickListener(final RecentBookListA a, final boolean exitAfterClick) {
		super(a);
		exit = exitAfterClick;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		super.onClick(dialog, which);
		if (exit) {
			a.finish();
		}
	}
}

/** 删去选中的书；勾上时连文件一起删 */
class DeleteBookListener extends DismissListener {
	private final CheckBox deleteFile;

	DeleteBookListener(final RecentBookListA a, final CheckBox deleteFile) {
		super(a);
		this.deleteFile = deleteFile;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		a.deleteItem(deleteFile.isChecked());
	}
}

class ReversedDeleteBookListener extends DeleteBookListener {
	ReversedDeleteBookListener(final RecentBookListA a, final CheckBox deleteFile) {
		super(a, deleteFile);
	}
}

/** 清空书架；勾上时连文件一起删 */
class DeleteAllListener extends DismissListener {
	private final CheckBox deleteFile;

	DeleteAllListener(final RecentBookListA a, final CheckBox deleteFile) {
		super(a);
		this.deleteFile = deleteFile;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		a.deleteAllBooks(deleteFile.isChecked());
	}
}

class ReversedDeleteAllListener extends DeleteAllListener {
	ReversedDeleteAllListener(final RecentBookListA a, final CheckBox deleteFile) {
		super(a, deleteFile);
	}
}

/** 留言：正文空时再开对话框（留着填过的名字与联系方式），否则在后台发出 */
class CountConfirmListener extends DismissListener {
	CountConfirmListener(final RecentBookListA a) {
		super(a);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		a.defaultName = a.edName.getText().toString();
		a.defaultPath = a.edPath.getText().toString();
		final String text = a.edSizeLimit.getText().toString().trim();
		if (text.length() == 0) {
			a.showCountDialog();
		} else {
			RecentBookListA.runInBackground(a, a.defaultName + "\n" + a.defaultPath + "\n" + text);
		}
	}
}

class ReversedCountConfirmListener extends CountConfirmListener {
	ReversedCountConfirmListener(final RecentBookListA a) {
		super(a);
	}
}

/** 留言正文还能写几个字 */
class CountTextWatcher implements TextWatcher {
	private final RecentBookListA a;

	CountTextWatcher(final RecentBookListA a) {
		this.a = a;
	}

	public void afterTextChanged(final Editable s) {
		a.remaining = 200 - s.length();
		a.tvSceneLabelEdit.setText(a.getString(R.string.old_shelf_chars_left) + a.remaining);
	}

	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}

/** 把书库目录中的书记入书架 */
class LoadConfirmListener extends DismissListener {
	LoadConfirmListener(final RecentBookListA a) {
		super(a);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		RecentBookListA.showProgress(a, R.string.old_shelf_load_books);
		new BookListLoader(a.getApplicationContext(), a.uiHandler, "", true, a.userData);
	}
}

class ReversedLoadConfirmListener extends LoadConfirmListener {
	ReversedLoadConfirmListener(final RecentBookListA a) {
		super(a);
	}
}

class UpdateSuccessListener extends DismissListener {
	UpdateSuccessListener(final RecentBookListA a) {
		super(a);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		RecentBookListA.installUpdate(a);
	}
}

/** 再查一次新版本 */
class UpdateRetryListener extends DismissListener {
	UpdateRetryListener(final RecentBookListA a) {
		super(a);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final UpdateChecker checker = new UpdateChecker();
		checker.addTask(1);
		checker.start();
	}
}

class ReversedUpdateRetryListener extends UpdateRetryListener {
	ReversedUpdateRetryListener(final RecentBookListA a) {
		super(a);
	}
}

/** 同意声明：以后不再问，开书城 */
class DisclaimerAcceptListener extends DismissListener {
	private final PrefsStore prefs;
	private final Intent online;

	DisclaimerAcceptListener(final RecentBookListA a, final PrefsStore prefs, final Intent online) {
		super(a);
		this.prefs = prefs;
		this.online = online;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		prefs.putBoolean("enable_disclaimer_show", false);
		a.disclaimerDialog = null;
		a.startActivityForResult(online, 0);
	}
}

class DisclaimerCancelListener implements DialogInterface.OnCancelListener {
	private final RecentBookListA a;

	DisclaimerCancelListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onCancel(final DialogInterface dialog) {
		a.disclaimerDialog = null;
	}
}

/** 返回键如取消 */
class DisclaimerKeyListener implements DialogInterface.OnKeyListener {
	private final RecentBookListA a;

	DisclaimerKeyListener(final RecentBookListA a) {
		this.a = a;
	}

	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			a.disclaimerDialog = null;
		}
		return false;
	}
}

class DetailCancelListener implements DialogInterface.OnCancelListener {
	private final RecentBookListA a;

	DetailCancelListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onCancel(final DialogInterface dialog) {
		a.detailDialog = null;
	}
}

/** 选书架的排列方向，记入设置 */
class ScrollDirectionClickListener extends DismissListener {
	ScrollDirectionClickListener(final RecentBookListA a) {
		super(a);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		a.userData.systemSettings.scrollDirection = which;
		a.userData.setIntSetting("ScrollDirection", which);
		dialog.dismiss();
	}
}

/** 下载书：reserve 为书的地址，存成它最后一段的文件名 */
class ConfirmPositiveListener extends DismissListener {
	private final String url;

	ConfirmPositiveListener(final RecentBookListA a, final boolean isEmptyCheckNeeded, final String reserve) {
		super(a);
		url = reserve;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		a.obk.download(url, Uri.parse(url).getLastPathSegment());
	}
}

/** 不下载：要查空书架时，书架空着就问要不要把书库目录的书记入 */
class ConfirmNegativeListener extends DismissListener {
	private final boolean checkEmpty;

	ConfirmNegativeListener(final RecentBookListA a, final boolean isEmptyCheckNeeded) {
		super(a);
		checkEmpty = isEmptyCheckNeeded;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (checkEmpty && a.userData.bookDatabase.listBooks(null, null).isEmpty()) {
			a.buildLoadBooksConfirm();
		}
	}
}

class ConfirmCancelListener extends ConfirmNegativeListener implements DialogInterface.OnCancelListener {
	ConfirmCancelListener(final RecentBookListA a, final boolean isEmptyCheckNeeded) {
		super(a, isEmptyCheckNeeded);
	}

	public void onCancel(final DialogInterface dialog) {
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}

/** 返回键如取消 */
class ConfirmKeyListener implements DialogInterface.OnKeyListener {
	ConfirmKeyListener(final RecentBookListA a, final boolean isEmptyCheckNeeded) {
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
	DownloadKeyListener(final RecentBookListA a) {
	}

	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
