package com.torbedor.iReader.online.a;

/** 页面取图：a[i] 为第 i 张图（Opnp_View_Parser.imgStruct）是否已取，b 为取图线程 */
public class c {
	public static boolean[] a = new boolean[0];
	public static PageImageThread[] b;

	/** 每个空位起一个取图线程 */
	public static void a() {
		for (int i = 0; i < b.length; i++) {
			if (b[i] == null) {
				b[i] = new PageImageThread();
				b[i].start();
			}
		}
	}

	/** 停止取图 */
	public static void b() {
		if (b == null) return;
		for (PageImageThread t : b) {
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
