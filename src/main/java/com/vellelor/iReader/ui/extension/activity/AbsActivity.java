package com.vellelor.iReader.ui.extension.activity;

import android.app.Activity;

import com.vellelor.iReader.data.UserData;

/** 旧界面的窗口，带着共用的 UserData */
public abstract class AbsActivity extends Activity {
	public UserData userData = UserData.getInstance();
}
