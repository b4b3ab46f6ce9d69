package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/** 页面提示；isShort 为 false 时提示时间长一些 */
public class STool {
	private final Context context;
	private final boolean isShort;

	public STool(Activity activity, Context context, boolean isShort) {
		this.context = context;
		this.isShort = isShort;
	}

	public void showInfo(String info) {
		Toast.makeText(context, info, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
