/*
 * Wraps one DialogLoadProgressBar built on the current activity and forwards its cancel to a
 * listener. init must run before show, because show uses mProgressDialog without a null check,
 * while release, cancel and hide do nothing when init was never called. The Back key cancels the
 * dialog, which fires the cancel listener, which passes the stored mDialogParam to
 * mDialogListener. setDialogListener may be called before or after init, since the listener fields
 * are read only when a cancel happens.
 */
package com.torbedor.iReader.app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.view.dialog.DialogLoadProgressBar;

public class DialogProgress {

	// 加载图标，数据加载中显示
	private DialogLoadProgressBar mProgressDialog = null;
	
	private APP.OnDialogEventListener mDialogListener;
	private Object mDialogParam;

	public DialogProgress() {
	}
	
	public void init() {
		if (mProgressDialog == null)
		{
			mProgressDialog = new DialogLoadProgressBar(APP.getCurrActivity(), false);

			// The dialog is not cancelable by the system, so the key listener below calls cancel
			// itself, which still reaches the cancel listener.
			mProgressDialog.setCancelable(false);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (null != mDialogListener) {
								mDialogListener.onCancel(mDialogParam);
							}
						}
					});
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean bDispose = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Only the key-down event cancels and is consumed, so one press cancels
						// once.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							mProgressDialog.cancel();
							bDispose = true;
						}
						break;
					// Home and Menu return false and keep their default handling.
					case KeyEvent.KEYCODE_HOME:
						break;
					case KeyEvent.KEYCODE_MENU:
						break;
					}
					return bDispose;
				}
			});
		}
	}

	/**
	 * mProgressDialog is kept, so a later init returns without building a new dialog; only the
	 * listener and param are cleared.
	 */
	public void release() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mDialogListener = null;
			mDialogParam = null;
		}
	}
	
	public void show(String msg) 
	{
		LOG.I("ireader2", "ProgressDialog show");
		// A null or empty message falls back to the loading string resource.
		if(msg == null || msg.equals(""))
		{
			LOG.E("ireader", "show:null");
	        mProgressDialog.setShowTextId(R.string.loading);
		}
		else{
	        mProgressDialog.setShowTextStr(msg);
		}
		// The text is updated even when the dialog is already visible; show is called only when it
		// is hidden.
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	
	public void cancel() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	public void hide() {
		
		if (mProgressDialog != null){
			LOG.I("ireader2", "ProgressDialog hide");
		mProgressDialog.dismiss();
	}
	}

	public APP.OnDialogEventListener getDialogListener() {
		return mDialogListener;
	}

	/** The text of the dialog while it shows, else null. */
	public String getShowingText() {
		return mProgressDialog != null && mProgressDialog.isShowing() ? mProgressDialog.getShowText() : null;
	}

	public void setDialogListener(APP.OnDialogEventListener listen, Object param) {
		mDialogListener = listen;
		mDialogParam = param;
	}

}
