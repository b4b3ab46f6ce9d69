package com.torbedor.iReader.util;

import android.content.Context;

import com.vellelor.iReader.data.UserData;

import java.io.File;
import java.io.IOException;

/** 文件浏览中不列出的路径：应用的私有数据目录与它在存储卡上的工作目录 */
public final class FileUtil {
	public static boolean shouldHide(final Context context, final String path) throws IOException {
		final String p = new File(path).getCanonicalPath() + "/";
		final String[] dirs = { context.getApplicationInfo().dataDir, UserData.tmpDir, UserData.backupDir,
				UserData.coverDir, UserData.logDir, UserData.pageCacheDir, UserData.skinsDir, UserData.chapDir };
		for (final String dir : dirs) {
			if (p.startsWith(new File(dir).getCanonicalPath() + "/")) {
				return true;
			}
		}
		return false;
	}
}
