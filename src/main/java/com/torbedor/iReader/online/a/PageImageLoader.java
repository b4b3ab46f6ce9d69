package com.torbedor.iReader.online.a;

/** 页面取图：taken[i] 为第 i 张图（Opnp_View_Parser.imgStruct）是否已取，threads 为取图线程 */
public class PageImageLoader {
	public static boolean[] taken = new boolean[0];
	public static PageImageThread[] threads;

	/** 每个空位起一个取图线程 */
	public static void startThreads() {
		for (int i = 0; i < threads.length; i++) {
			if (threads[i] == null) {
				threads[i] = new PageImageThread();
				threads[i].start();
			}
		}
	}

	/** 停止取图 */
	public static void stopThreads() {
		if (threads == null) return;
		for (PageImageThread t : threads) {
			if (t != null) t.isStop = true;
		}
	}

	/** 下一张未取的图，没有时为 -1 */
	static synchronized int next(boolean[] flags) {
		for (int i = 0; i < flags.length; i++) {
			if (!flags[i]) {
				flags[i] = true;
				return i;
			}
		}
		return -1;
	}
}
