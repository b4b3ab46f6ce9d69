package com.vellelor.iReader.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vellelor.iReader.data.AppState;
import com.vellelor.iReaderFree.R;

/** 旧界面的确认对话框；按钮次序随 AppState.isReverseButtonOrder */
public final class SystemConfirmD {
	/** 付费提示：message 为费用说明，确定即同意付费 */
	public static AlertDialog.Builder buildSmsDialog(final Context context, final String message,
			final DialogInterface.OnClickListener confirm, final DialogInterface.OnClickListener cancel) {
		final AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(R.string.dialog_confirm_title)
				.setMessage(message);
		if (AppState.isReverseButtonOrder()) {
			b.setNegativeButton(R.string.fee_confirm, confirm).setPositiveButton(R.string.action_cancel, cancel);
		} else {
			b.setPositiveButton(R.string.fee_confirm, confirm).setNegativeButton(R.string.action_cancel, cancel);
		}
		return b;
	}

	/** 退出程序的确认，确定时调 confirm */
	public static AlertDialog.Builder buildQuitSystemDialog(final Context context, final DialogInterface.OnClickListener confirm) {
		final AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(R.string.dialog_confirm_title)
				.setMessage(R.string.quit_confirm);
		if (AppState.isReverseButtonOrder()) {
			b.setNegativeButton(R.string.menu_quit, confirm).setPositiveButton(R.string.action_cancel, null);
		} else {
			b.setPositiveButton(R.string.menu_quit, confirm).setNegativeButton(R.string.action_cancel, null);
		}
		return b;
	}

	/** 退出程序的确认，确定时关掉 activity */
	public static AlertDialog.Builder buildQuitSystemDialog(final android.app.Activity activity) {
		return buildQuitSystemDialog(activity, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				activity.finish();
			}
		});
	}
}
