package com.vellelor.iReader.d;

import com.torbedor.iReader.app.PATH;
import com.vellelor.iReader.g.LocalBookShelf;

import java.util.logging.Logger;

/** 旧书城的目录与本地书架：c 下载的书，d 封面，e_2 页面缓存；p_2 为书城由旧书架界面打开 */
public class m {
	public static String c = PATH.getBookDir();
	public static String d = PATH.getCoverDir();
	public static String e_2 = PATH.getCacheDir() + "online/";
	public static boolean p_2;
	private static m sInstance;
	public final LocalBookShelf i = new LocalBookShelf();

	public static synchronized m a() {
		if (sInstance == null) sInstance = new m();
		return sInstance;
	}

	public static Logger b() {
		return Logger.getLogger("iReader");
	}
}
