package com.torbedor.iReader.online.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** 系统对话框：标题、内容与至多两个按钮，按钮的处理由子类给出 */
public abstract class SystemBox {
	private final AlertDialog.Builder builder;
	private int buttons;

	public SystemBox(Context context) {
		builder = new AlertDialog.Builder(context).setCancelable(false);
	}

	public void addTitle(String title) {
		builder.setTitle(title);
	}

	public void addMessage(String message) {
		builder.setMessage(message);
	}

	public void addButton(String text) {
		if (buttons++ == 0) {
			builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					OnFirstButtonClickData();
				}
			});
		} else {
			builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					OnSecondButtonClickData();
				}
			});
		}
	}

	public void Show() {
		builder.show();
	}

	public abstract void OnFirstButtonClickData();

	public abstract void OnSecondButtonClickData();
}
