package com.vellelor.iReader.d;

import com.torbedor.iReader.app.PATH;
import com.vellelor.iReader.g.LocalBookShelf;

import java.util.logging.Logger;

/** 旧书城的目录与本地书架：booksDir 下载的书，coverDir 封面，pageCacheDir 页面缓存；fromShelf 为书城由旧书架界面打开 */
public class StoreContext {
	public static String booksDir = PATH.getBookDir();
	public static String coverDir = PATH.getCoverDir();
	public static String pageCacheDir = PATH.getCacheDir() + "online/";
	public static boolean fromShelf;
	private static StoreContext sInstance;
	public final LocalBookShelf shelf = new LocalBookShelf();

	public static synchronized StoreContext getInstance() {
		if (sInstance == null) sInstance = new StoreContext();
		return sInstance;
	}

	public static Logger getLogger() {
		return Logger.getLogger("iReader");
	}
}
