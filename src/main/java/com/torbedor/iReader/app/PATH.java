/*
 * The app's folders, all under the Application's files dir. Each getter makes its folder when
 * missing and returns it ending with "/", so callers append file names.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.tools.MD5;

import java.io.File;

public final class PATH {
	/** File extensions of the books the local search and import look for. */
	public static final String[] SEARCH_EXT = { "txt", "umd", "chm", "htm", "html", "epub", "pdb", "prc", "mobi", "ebk2", "ebk3" };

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

	/** Where plugins are kept unpacked for loading. */
	public static String getInsidePluginPath() {
		return dir("plugins_inside");
	}

	/** Where a user's head picture (by its URL) is kept. */
	public static String getUsrHeadPicPath(String url) {
		return getCacheDir() + "head_" + MD5.getMD5(url == null ? "" : url);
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

	/** Books bundled with the app, and their covers (named after the book), once installed. */
	public static String getBookDirInternal() {
		return dir("book");
	}

	public static String getCoverDirInternal() {
		return dir("cover");
	}

	public static String getCoverDir() {
		return dir("covers");
	}

	/** Downloaded skins and splash images. */
	public static String getSkinDir() {
		return dir("skin");
	}

	/** Where files of the app market (downloaded packages) are kept. */
	public static String getMarketDir() {
		return dir("market");
	}

	public static String getFontDir() {
		return dir("fonts");
	}

	/** Where notes exported as text are saved. */
	public static String getNoteBook() {
		return dir("NoteBook");
	}

	public static String getBackupDir() {
		return dir("backup");
	}

	/** The settings zip that a backup uploads and a restore downloads. */
	public static String getConfigZipFile_Baidu() {
		return getBackupDir() + "config.zip";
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

	/** The book's name less one pair of 《》 around it. */
	public static String getBookNameNoQuotation(String name) {
		if (name != null && name.length() > 2 && name.startsWith("《") && name.endsWith("》")) {
			return name.substring(1, name.length() - 1);
		}
		return name;
	}

	/** Where older versions kept a book's cover: the book's file name with .jpg. */
	public static String getCoverPathByOld(String bookPath) {
		return getCoverDir() + com.torbedor.iReader.tools.FILE.getNameNoPostfix(bookPath) + ".jpg";
	}

	/** The folder of the chapter files of the serialized epub book bookId. */
	public static String getSerializedEpubBookDir(int bookId) {
		return dir("epub_serial/" + bookId);
	}

	/** The file name of the serialized epub book bookName (type 24) in its getSerializedEpubBookDir. */
	public static String getRealSerializedepubBookName(String bookName) {
		return getBookNameNoQuotation(bookName) + "." + cloudsync.BookshelfCloudSync.getBookExtension(24);
	}

	/** The file of chapter chapIndex of the serialized epub book bookId. */
	public static String getSerializedEpubChapPathName(int bookId, int chapIndex) {
		return getSerializedEpubBookDir(bookId) + chapIndex + ".chp";
	}

	/** The book's shared resources (fonts, styles, pictures) of the given version. */
	public static String getSerializedEpubResPathName(int bookId, int version) {
		return getSerializedEpubBookDir(bookId) + "res_" + version;
	}

	/** The folder of a cartoon's downloaded chapters. */
	public static String getCartoonDir(String bookId) {
		return dir("cartoon") + bookId + "/";
	}

	/** The folder of one cartoon chapter's page pictures (read in name order). */
	public static String getPaintPath(String bookId, String chapterId) {
		return getCartoonDir(bookId) + chapterId + "/";
	}

	/** The folder of downloaded chapters of online books. */
	public static String getChapDir() {
		return dir("chap");
	}

	/** The file of chapter chapId of the online book bookId: "bookId_chapId.chp". */
	public static String getChapPathName(int bookId, int chapId) {
		return getChapDir() + bookId + "_" + chapId + ".chp";
	}

	/** The chapter id in a name made by getChapPathName, or -1. */
	public static int getChapIDByChapPathName(String path) {
		String name = path == null ? "" : new File(path).getName();
		int us = name.lastIndexOf('_');
		int dot = name.lastIndexOf(".chp");
		try {
			return us < 0 || dot < us ? -1 : Integer.parseInt(name.substring(us + 1, dot));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Whether path is a chapter file made by getChapPathName. */
	public static boolean isChapPathName(String path) {
		return path != null && path.startsWith(getChapDir()) && getChapIDByChapPathName(path) >= 0;
	}

	/** The book id in a name made by getChapPathName, or -1. */
	public static int getBookIDByChapPathName(String path) {
		String name = path == null ? "" : new File(path).getName();
		int us = name.lastIndexOf('_');
		try {
			return us < 0 ? -1 : Integer.parseInt(name.substring(0, us));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The chapter list file of the online book bookId. */
	public static String getChapListPathName(int bookId) {
		return dir("chaplist") + bookId;
	}

	/** Where the app's update of version code version is downloaded. */
	public static String getAppDownloadPathName(int version) {
		return dir("download") + "app_" + version + ".apk";
	}

	/** The cache file name (without suffix) of the book at bookPath. */
	/** A book's recommendation folder: one numbered folder per version of its package. */
	public static String getBookRecomendPath(String bookPath) {
		return dir("recommend") + MD5.md5(bookPath) + "/";
	}

	/** Present when the server has no recommendations for the book any more: the folder goes. */
	public static String getBookRecomendDelSignalFile(String bookPath) {
		return getBookRecomendPath(bookPath) + "del.signal";
	}

	/** The downloaded, not yet unpacked package of the book's recommendations. */
	public static String getBookRecomendTmpFile(String bookPath) {
		return getBookRecomendPath(bookPath) + "update.zip";
	}

	/** The marker whose time tells when the recommendations in rootDir were last asked for. */
	public static String getBookRecomendUpdateFile(String rootDir) {
		return rootDir + "update.signal";
	}

	public static String getBookRecomendInfoFileName() {
		return "info.json";
	}

	/** The info file of an unpacked package folder (ends with /). */
	public static String getBookRecomendInfoFile(String dir) {
		return dir + getBookRecomendInfoFileName();
	}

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
