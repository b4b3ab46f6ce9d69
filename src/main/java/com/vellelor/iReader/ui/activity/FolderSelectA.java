/*
 * Lists directories, with a filter built from a `.ttf`/`.ttc` pattern, so the user can choose a
 * folder. Browsing starts at the saved font path, and on pause the path is saved back.
 */
package com.vellelor.iReader.ui.activity;

import android.os.Bundle;

import com.vellelor.iReader.data.BrowserFileFilter;
import com.vellelor.iReader.ui.extension.activity.AbsFileBrowser;
import com.torbedor.iReader.online.config.NetworkConfig;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FolderSelectA extends AbsFileBrowser {
	public FolderSelectA() {
		Matcher matcher = Pattern.compile("\\.(ttf|ttc)$",
				Pattern.CASE_INSENSITIVE).matcher("");
		fileFilter = new BrowserFileFilter(matcher);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen = getIntent().getBooleanExtra("FullScreen", false);
		initViews();
		listView.setOnItemClickListener(new FolderItemClickListener(this));
		currentPath = settings.prefs.fontPath;
		// Keeps calling `loadFiles` until it succeeds or the path is "/". Here the path only
		// changes when it equals the sdcard path, which jumps to "/" and ends the loop.
		while (!loadFiles() && !currentPath.equals("/")) 
		{
			if(currentPath.equalsIgnoreCase(NetworkConfig.getSdcardPath())) 
			{
				currentPath = "/";
			}
		}
	}

	@Override
	public boolean onOptionMenuSelected(final int featureId)
	{
		boolean handled = true;
		switch (featureId) {
		case 65:
			createFolder();
			break;
		case 79:
			finish();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		File f = new File(currentPath);
		// Saves the path if it is readable, else its parent if that is readable; otherwise the
		// saved font path stays as it was.
		if (f.canRead())
			settings.prefs.saveFontPath(settings, currentPath);
		else {
			String p = f.getParent();
			if (p != null && (new File(p)).canRead())
				settings.prefs.saveFontPath(settings, p);
		}
	}
}
