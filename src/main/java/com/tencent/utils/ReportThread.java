/*
 * Once started, sends the given parameters as a GET request to the share base URL's /report/report
 * path on its own thread. Any exception is printed and dropped, so the caller never learns the
 * outcome.
 */
package com.tencent.utils;

import android.content.Context;
import android.os.Bundle;

final class ReportThread extends Thread {
	final Context reportContext;
	final Bundle reportParams;
	public ReportThread(Context context, Bundle params) {
		reportContext = context;
		reportParams = params;
	}

	public void run() {
		try {
			HttpUtils.openUrl2(reportContext, com.torbedor.iReader.app.URL.URL_SHARE_BASE + "/report/report", "GET", reportParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
