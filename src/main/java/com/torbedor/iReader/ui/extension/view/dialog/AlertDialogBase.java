/*
 * Base for alert dialogs built around a GroupButtonUnSelected row; AlertDialogTextBox assigns
 * mCompoundButton in onCreate. Presses on that row go through compoundChangeListener, which
 * dismisses the dialog and then forwards to whatever setCompoundChangeListener stored. mGravity is
 * kept here for subclasses to apply to their content.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

public abstract class AlertDialogBase extends Dialog {
	// 对话按钮
	protected GroupButtonUnSelected mCompoundButton;

	// 对话父组件
	public AlertDialogBase(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public AlertDialogBase(Context context, int theme) {
		super(context, theme);
	}
	
	// 对话父组件
	public AlertDialogBase(Context context, int gravity, int dp_height) {
		// Always uses the alert_dialog style; the gravity is only stored here and read by
		// subclasses.
		super(context, R.style.alert_dialog);
		mGravity = gravity;
	}

	/**
	 * mCompoundButton is null until the subclass assigns it, so both overloads need the dialog to
	 * be created first.
	 */
	public void setCompoundButton(int btnShowTextArrayId, Object[] arrayValue, boolean isSplit) {
		mCompoundButton.setShowItem(btnShowTextArrayId, isSplit);
		mCompoundButton.setItemValue(arrayValue);
	}
	
	public void setCompoundButton(int btnShowTextArrayId, Object[] arrayValue) {
		mCompoundButton.setShowItem(btnShowTextArrayId);
		mCompoundButton.setItemValue(arrayValue);
	}
	
	public abstract void setTitle(String title);
	
	public abstract void setCompoundButtonColor(int color);

	// 对话框按钮选择监听：先关闭对话框，再转发给外部监听
	protected Listener_CompoundChange compoundChangeListener = new Listener_CompoundChange() {
		public void onCompoundChangeListener(View v, CharSequence characterSequence, int id, Object object) {
			dismiss();
			if (mCompoundChangeListener != null) {
				mCompoundChangeListener.onCompoundChangeListener(v, characterSequence, id, object);
			}
		}
	};

	/**
	 * This is optional; when it is null, a press only dismisses the dialog.
	 */
	protected Listener_CompoundChange mCompoundChangeListener;

	public void setCompoundChangeListener(Listener_CompoundChange listener) {
		mCompoundChangeListener = listener;
	}
	protected int mGravity;
	public int getGravity() {
		return mGravity;
	}

	/**
	 * AlertDialogTextBox reads mGravity in onCreate, so changing it after the first show has no
	 * visible effect there.
	 */
	public void setGravity(int gravity) {
		this.mGravity = gravity;
	}
	

}
