/*
 * The app's folders, all under the Application's files dir. Each getter makes its folder when
 * missing and returns it ending with "/", so callers append file names.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.tools.MD5;

import java.io.File;

public final class PATH {
	private static String getRootDir() {
		return APP.getAppContext().getFilesDir().getAbsolutePath() + "/iReader/";
	}

	private static String dir(String name) {
		File f = new File(getRootDir() + name);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath() + "/";
	}

	public static String getBookDir() {
		return dir("books");
	}

	public static String getCacheDir() {
		return dir("cache");
	}

	/** Cache folder that stays in the app's own storage. */
	public static String getCacheDirInternal() {
		return dir("cache_internal");
	}

	public static String getCoverDir() {
		return dir("covers");
	}

	/** Downloaded skins and splash images. */
	public static String getSkinDir() {
		return dir("skin");
	}

	public static String getFontDir() {
		return dir("fonts");
	}

	public static String getBackupDir() {
		return dir("backup");
	}

	public static String getMMKVDir() {
		return dir("mmkv");
	}

	/** Where the app's shared preferences files (name.xml) are kept. */
	public static String getSharePrefsDir() {
		return APP.getAppContext().getApplicationInfo().dataDir + "/shared_prefs/";
	}

	public static String getDataBaseDir() {
		return APP.getAppContext().getDatabasePath("iReader").getParent() + "/";
	}

	/** Copies of books opened from other apps' content URIs. */
	public static File getDuplicatesDir() {
		return new File(dir("duplicates"));
	}

	/** The file that keeps the state of the last shelf sync with the cloud. */
	public static String getCloudCachePath() {
		return getCacheDirInternal() + "cloud/sync_cache";
	}

	/** The cover image path kept for a book file. */
	public static String getCoverPathName(String bookPath) {
		return getCoverDir() + MD5.md5(bookPath) + ".jpg";
	}

	/** The cache file name (without suffix) of the book at bookPath. */
	public static String getBookCachePathName(String bookPath) {
		return getCacheDir() + MD5.md5(bookPath);
	}

	/** Whether path lies in this app's private storage. */
	public static boolean isSandBox(String path) {
		if (path == null) {
			return false;
		}
		String data = APP.getAppContext().getApplicationInfo().dataDir;
		String files = APP.getAppContext().getFilesDir().getParent();
		return (data != null && path.startsWith(data)) || (files != null && path.startsWith(files))
				|| path.startsWith("/data/data/" + APP.getAppContext().getPackageName());
	}

	/** The cover file of the book at bookPath (as getCoverPathName). */
	public static String getBookCoverPath(String bookPath) {
		return getCoverPathName(bookPath);
	}
}
