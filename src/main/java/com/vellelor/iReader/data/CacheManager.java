package com.vellelor.iReader.data;

import java.io.File;

/** 翻页缓存目录 UserData.pageCacheDir：init 时建好目录，并清掉上次留下的缓存页 */
public final class CacheManager {
	public void init() {
		final File dir = new File(UserData.pageCacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
			return;
		}
		final File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}
}
