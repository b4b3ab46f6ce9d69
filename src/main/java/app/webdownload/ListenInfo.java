package app.webdownload;

import android.net.Uri;

import com.torbedor.iReader.app.URL;

/**
 * The address an app download reports its result to (ApkInfo's callback), on the app's server.
 */
public class ListenInfo {
	public static String buildResultUrl(String appId) {
		return URL.URL_SYS_BASE + "/app/download/result?appId=" + Uri.encode(appId == null ? "" : appId);
	}
}
