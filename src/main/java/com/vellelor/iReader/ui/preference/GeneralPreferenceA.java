package com.vellelor.iReader.ui.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.torbedor.iReader.JNI.util.ScanTool;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReaderFree.R;

/** 旧界面的常规设置；带 CanClearCache 时有“清除缓存”（删去翻页缓存与临时文件） */
public class GeneralPreferenceA extends PreferenceActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		if (getIntent().getBooleanExtra("CanClearCache", false)) {
			final Preference clear = new Preference(this);
			clear.setTitle(R.string.pref_clear_cache);
			clear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(final Preference preference) {
					ScanTool.delFilesInDir(UserData.pageCacheDir);
					ScanTool.delFilesInDir(UserData.tmpDir);
					setResult(RESULT_OK);
					return true;
				}
			});
			screen.addPreference(clear);
		}
		setPreferenceScreen(screen);
	}
}
