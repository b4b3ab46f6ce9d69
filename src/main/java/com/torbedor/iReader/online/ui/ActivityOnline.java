package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;

/**
 * The store portal page: shows "url" (the portal tab's page when it has none); with a back
 * action, the back key first leads to that portal tab.
 */
public class ActivityOnline extends ActivityOnlineBase {

	/** The portal is showing (between resume and pause). */
	public static boolean isAliving;

	/** The next page that finishes loading clears the web history (no way back past it). */
	public static boolean needClearHistory;

	private int backAction = -1;

	public static void startURL(String url, int tabIndex) {
		startURLWithBackAction(url, tabIndex, -1);
	}

	public static void startURLWithBackAction(String url, int tabIndex, int backAction) {
		Activity from = APP.getCurrActivity();
		if (from == null) {
			return;
		}
		if (TextUtils.isEmpty(url) && tabIndex >= 0 && tabIndex < URL.URL_ONLINE_NAVI.length) {
			url = URL.URL_ONLINE_NAVI[tabIndex];
		}
		Intent intent = new Intent(from, ActivityOnline.class);
		intent.putExtra("url", url);
		intent.putExtra("backAction", backAction);
		from.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new CustomWebView(this);
		setContentView(webView);
		backAction = getIntent().getIntExtra("backAction", -1);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void scheduleParentFix() {
		webView.requestLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		isAliving = true;
	}

	@Override
	public void onPause() {
		isAliving = false;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (backAction >= 0 && backAction < URL.URL_ONLINE_NAVI.length) {
			webView.loadUrl(URL.URL_ONLINE_NAVI[backAction]);
			backAction = -1;
		} else {
			super.onBackPressed();
		}
	}
}
