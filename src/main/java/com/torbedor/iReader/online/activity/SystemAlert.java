package com.torbedor.iReader.online.activity;

import android.app.AlertDialog;
import android.content.Context;

import com.vellelor.iReaderFree15.R;

/** 只有确定键的提示框 */
public class SystemAlert {
	private final AlertDialog.Builder builder;

	public SystemAlert(Context context, String message) {
		builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok_button, null);
	}

	public void show() {
		builder.show();
	}
}
