/*
 * Base for dialogs that slide in from the bottom of the screen and close on an outside tap or on
 * the back, menu or search key.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;

import com.vellelor.iReaderFree15.R;

/**
 * 从底部弹出的自定义对话框
 * 
 */
public abstract class DialogButtomBase extends Dialog {

	public DialogButtomBase (Context context) {
		super(context);
	}
	
	public DialogButtomBase(Context context, int theme) {
		super(context, theme);
	}
	
	public DialogButtomBase(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	protected void setTheme() {
	}

	
	protected void onCreate(Bundle savedInstanceState){
		// The slide animation and bottom gravity are set on the window before super.onCreate runs.
		Window m_Window = getWindow();
		m_Window.setWindowAnimations(R.style.window_anim_menu_push);
		m_Window.setGravity(Gravity.BOTTOM);
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
	}
	/**
	 * The key action is not checked, so dismiss runs for both press and release. The event is
	 * still passed to super afterwards.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				dismiss();
				break;
			case KeyEvent.KEYCODE_MENU:
				dismiss();
				break;
			case KeyEvent.KEYCODE_SEARCH:
				dismiss();
				break;
		}

   return super.dispatchKeyEvent(event);

	}
	
	
}
