/*
 * Confirmation helper that wraps an AlertDialogTextBox shown over the current activity. Every
 * showConfirm overload builds a new dialog, shows it with the text, picks the button labels and
 * the Boolean each button reports, then calls setChangeListener. A button press is passed to
 * OnConfirmEventListener as onResult with that Boolean and the object given to
 * setConfirmEventListener. A back key press reaches it as onKeyBack. mGravity is shared state: an
 * overload that takes a gravity keeps it for later calls that do not.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

public class DialogSimpleConfirm {
	/** 弹出框 */
	private AlertDialogTextBox mDialogBase;
	/** 点击按钮监听 */
	private OnConfirmEventListener mConfirmListener;
	/** 自定义参数 */
	private Object mParam;
	/** 提示语文本排布方式 */
	private int mGravity = Gravity.NO_GRAVITY;

	/**
	 * 添加确认事件监听
	 * 
	 * @param confirmListener
	 *            响应回调
	 * @param object
	 *            自定义参数
	 */
	public void setConfirmEventListener(OnConfirmEventListener confirmListener,
			Object object) {
		mConfirmListener = confirmListener;
		mParam = object;
	}

	/**
	 * 显示简单确认框，默认确认取消
	 * 
	 * @param showText
	 *            提示内容
	 */
	public void showConfirm(String showText) {
		// Goes to the two-string overload, so the title is skipped as empty and the buttons are
		// alert_btn_d with results true and false.
		showConfirm(showText, "");
	}

	/**
	 * 显示简单确认框
	 * 
	 * @param showText
	 *            提示内容
	 * @param btnBackgroundArrayId
	 *            按钮文本数组
	 * @param gravity
	 *            提示语排布方式 @see{Gravity}
	 */
	public void showConfirm(String showText, int btnBackgroundArrayId,
			int gravity) {
		mGravity = gravity;
		mDialogBase = new AlertDialogTextBox(APP.getCurrActivity());
		// Only the forced-update button set makes the dialog non-cancelable, so the user must
		// choose a button.
		if (btnBackgroundArrayId == R.array.version_update_force_btn) {
			// 升级 需选择，不能点击别的地方消失
			mDialogBase.setCancelable(false);
		}
		if (mGravity != Gravity.NO_GRAVITY) {
			mDialogBase.setGravity(mGravity);
			mDialogBase.show(showText);
		} else {
			mDialogBase.show(showText);
		}

		// The first button reports true (confirm), the second false.
		Boolean[] results = { true, false };
		mDialogBase.setCompoundButton(btnBackgroundArrayId, results, true);
		setChangeListener();
	}

	/**
	 * 显示简单确认框
	 * 
	 * @param showText
	 *            提示内容
	 * @param titleText
	 *            标题
	 * @param isShowOnlySure
	 *            是否只显示确认按钮
	 */
	public void showConfirm(String showText, String titleText,
			boolean isShowOnlySure) {
		mDialogBase = new AlertDialogTextBox(APP.getCurrActivity());
		if (mGravity != Gravity.NO_GRAVITY) {
			mDialogBase.setGravity(mGravity);
		}
		mDialogBase.show(showText);
		if (titleText != null && !titleText.equals("")) {
			mDialogBase.setTitle(titleText);
		}
		if (isShowOnlySure) {
			// Only-sure gives a single btn_ok button reporting true; otherwise the alert_btn_d
			// buttons report true and false.
			Boolean[] result = { true };
			mDialogBase.setCompoundButton(R.array.btn_ok, result, true);
		} else {
			Boolean[] result = { true, false };
			mDialogBase.setCompoundButton(R.array.alert_btn_d, result, true);
		}
		setChangeListener();
	}

	/**
	 * 显示简单确认框
	 * 
	 * @param showText
	 *            提示内容
	 * @param titleText
	 *            标题
	 */
	public void showConfirm(String showText, String titleText) {
		mDialogBase = new AlertDialogTextBox(APP.getCurrActivity());
		if (mGravity != Gravity.NO_GRAVITY) {
			mDialogBase.setGravity(mGravity);
		}
		mDialogBase.show(showText);
		if (titleText != null && !titleText.equals("")) {
			mDialogBase.setTitle(titleText);
		}
		Boolean[] result = { true, false };
		mDialogBase.setCompoundButton(R.array.alert_btn_d, result, true);
		setChangeListener();
	}

	/**
	 * 显示简单确认框
	 * 
	 * @param showText
	 *            提示内容
	 * @param titleText
	 *            标题
	 * @param isShowOnlySure
	 *            是否只包含确认按钮
	 * @param gravity
	 *            提示语排布方式 @see{Gravity}
	 */
	public void showConfirm(String showText, String titleText,
			boolean isShowOnlySure, int gravity) {
		// Stored before delegating, so the gravity also stays for later calls.
		mGravity = gravity;
		showConfirm(showText, titleText, isShowOnlySure);
	}

	/**
	 * 显示简单确认框
	 * 
	 * @param showText
	 *            提示内容
	 * @param titleText
	 *            标题
	 * @param gravity
	 *            提示语排布方式 @see{Gravity}
	 */
	public void showConfirm(String showText, String titleText, int gravity) {
		mGravity = gravity;
		showConfirm(showText, titleText);
	}

	/**
	 * 隐藏对话框
	 */
	public void dismiss() {
		if (mDialogBase != null) {
			// Safe before any showConfirm; otherwise closes the most recently built dialog only.
			mDialogBase.dismiss();
		}
	}

	/**
	 * 设置改变监听和按键监听
	 */
	private void setChangeListener() {
		mDialogBase
				.setCompoundChangeListener(new Listener_CompoundChange() {
					@Override
					public void onCompoundChangeListener(View v,
							CharSequence text,
							int switchNum,
							Object currObject) {
						// Each showConfirm passes only Boolean values, so this cast matches what
						// they supply.
						boolean isConfrim = (Boolean) currObject;
						if (mConfirmListener != null) {
							//通知给调用者确认消息
							mConfirmListener.onResult(isConfrim, mParam);
						}
					}
				});

		// Reports only the release of the back key, once per press.
		mDialogBase.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (mConfirmListener != null && keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					mConfirmListener.onKeyBack();
				}
				// Returning false lets the dialog handle the key as usual, so back still cancels a
				// cancelable dialog.
				return false;
			}
		});
	}

	/**
	 * @Description 弹出框是否正在显示
	 * @return
	 */
	public boolean isShowing() {
		// False when no dialog has been built yet or the latest one is not showing.
		if (mDialogBase != null) {
			if (mDialogBase.isShowing()) {
				return mDialogBase.isShowing();
			}
		}
		return false;
	}

	/**
	 * Callback for the result of a confirmation and for key events on the dialog.
	 */
	public interface OnConfirmEventListener {
		/**
		 * 结果回调
		 * 
		 * @param isConfirm
		 *            是否确认
		 * @param param
		 *            自定义参数，{@link DialogSimpleConfirm#mParam}
		 */
		public void onResult(boolean isConfirm, Object param);

		/**
		 * 按键监听
		 */
		public void onKeyBack();
	}
}
