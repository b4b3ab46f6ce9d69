/*
 * Chooses the app's base storage directory and reports free space there. getStoragePathWithSlash
 * prefers the external storage root when it is mounted and write permission is granted; otherwise
 * it uses the app files directory, which is the external files dir or, failing that, the internal
 * one. Both paths are cached in static fields, and a trailing slash is added. Mount state is
 * cached in mStorageState by checkExternalStorage. The space methods run StatFs on the chosen path
 * and return 11 when StatFs throws.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.File;
import java.text.DecimalFormat;

import permission.PermissionChecker;

public class StorageUtils {
	/**
	 * 是否有外部存储
	 */
	public static boolean isExternalStorageAvailable() {
		// Uses the cached mount state, so it queries the system at most once until a recheck is
		// forced.
		return checkExternalStorage(true);
	}

	// -1 未检查，0 不可用，1 可用
	public static int mStorageState = -1;

	/**
	 * 检查SD卡或SD挂载点是否可用。
	 * isLocalReadOK 为 true 时优先使用已缓存的检查结果。
	 */
	public static boolean checkExternalStorage(boolean isLocalReadOK) {
		boolean ret = false;
		try {
			if (isLocalReadOK) {
				if (mStorageState > 0)
					ret = true;
				else {
					if (mStorageState == -1) {
						if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

							mStorageState = 1;
							ret = true;
						} else {
							mStorageState = 0;
						}
					}
				}
			} else {
				if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

					mStorageState = 1;
					ret = true;
				} else {
					mStorageState = 0;
				}
			}
		} catch (Throwable e) {
			Log.e("SDCARD", "Error:" + e.getMessage());
		}

		return ret;
	}

	public static File getFilesDirectory(Context content) {
		File defaultpath;

		// The argument "" gives the app's external files root; it is null when external storage is
		// unavailable, in which case the internal files dir is used instead.
		defaultpath = content.getExternalFilesDir("");

		if (defaultpath == null) {
			defaultpath = content.getFilesDir();
		}

		if (defaultpath != null && !defaultpath.exists()) {
			// The mkdirs result is not checked, so the returned directory may still be missing.
			defaultpath.mkdirs();
		}

		return defaultpath;
	}

	@SuppressWarnings("deprecation")
	public static long getAvailableBytesAt(String path) {
		if (path == null) {
			return 0;
		}
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static final boolean hasFreeSpace(double allNeedSpaceMB) {
		// Requires 100 MB of headroom beyond the request. Example: 50 needs at least 150 MB
		// available.
		return StorageUtils.getAvailableMegabytes() >= (100 + allNeedSpaceMB);
	}

	/**
	 * 返回可用存储路径
	 * 
	 * @return
	 */
	@SuppressLint("SdCardPath")
	public static String getStoragePath() {
		return StorageUtils.getStoragePathWithSlash();
	}

	/**
	 * 返回当前存储器可用字节数
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorageBytes() {
		if (StorageUtils.getStoragePath().equals("")) {
			return 0;
		}
		long result = 0;
		try {
			StatFs stat = new StatFs(StorageUtils.getStoragePath());
			// 获取SDCard上一个block的SIZE
			long blockSize = stat.getBlockSize();
			// 获取可供程序使用的Block的数量
			long availableBlocks = stat.getAvailableBlocks();
			result = blockSize * availableBlocks;
		} catch (Exception e) {
			result = 11;
		}
		return result;
	}

	public static String externalPath;
	public static String internalPath;

	/**
	 * 返回可用存储路径
	 * 
	 * @return
	 */
	@SuppressLint("SdCardPath")
	public static String getStoragePathWithSlash() {
		// The external root is used only when the cached mount state says mounted and write
		// permission is held. An exception from the permission check is logged, and the internal
		// path is used instead.
		if (StorageUtils.isExternalStorageAvailable()) {
			try {
				if (PermissionChecker.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
					if (externalPath == null)
						externalPath = Environment.getExternalStorageDirectory().toString();
					return externalPath + "/";
				}
			} catch (Throwable e) {
				Log.e("SDCARD", "Error:" + e.getMessage());
			}
		}
		if (internalPath == null)
			internalPath = getFilesDirectory(IreaderApplication.getInstance()).getAbsolutePath();
		return internalPath + "/";
	}

	public static String defaultPath = "";

	/**
	 * 返回可用存储路径即根目录
	 */
	public static String getBasePath() {
		return getStoragePathWithSlash();
	}

	/**
	 * 最少可用空间（MB）
	 */
	public static final int MIN_FREE_SPACE_MB = 10;

	/**
	 * 获取SDCard可用空间
	 * 
	 * @return 可用MB
	 */
	@SuppressWarnings("deprecation")
	public static int getAvailableMegabytes() {
		if (StorageUtils.getStoragePathWithSlash().equals("")) {
			return 0;
		}
		int result = 0;
		try {
			StatFs stat = new StatFs(StorageUtils.getBasePath());
			// 获取SDCard上一个block的SIZE
			long blockSize = stat.getBlockSize();
			// 获取可供程序使用的Block的数量
			long availableBlocks = stat.getAvailableBlocks();
			// Division happens in long before the cast. Example: 262,144 blocks of 4096 bytes are
			// 1,073,741,824 bytes, which gives 1024 MB.
			result = (int) (blockSize * availableBlocks / 1024 / 1024);
		} catch (Exception e) {
			result = 11;
		}
		return result;
	}

	/**
	 * 获取SDCard可用空间
	 * 
	 * @return 可用Byte
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableBytes() {
		if (StorageUtils.getStoragePathWithSlash().equals("")) {
			return 0;
		}
		long result = 0;
		try {
			StatFs stat = new StatFs(StorageUtils.getBasePath());
			// 获取SDCard上一个block的SIZE
			long blockSize = stat.getBlockSize();
			// 获取可供程序使用的Block的数量
			long availableBlocks = stat.getAvailableBlocks();
			result = blockSize * availableBlocks;
		} catch (Exception e) {
			result = 11;
		}
		return result;
	}

	/**
	 * 判断外部存储器是否有至少MIN_FREE_SPACE_MB大小可用空间。
	 * 
	 * @return 可用空间是否大于 {@value #MIN_FREE_SPACE_MB}
	 */
	public static boolean hasEnoughSpace() {
		// The comparison is strict, so exactly 10 MB available returns false.
		return getAvailableMegabytes() > MIN_FREE_SPACE_MB;
	}

	/**
	 * @param sizeInt 字节数
	 */
	public static String formatSize(long sizeInt) {
		if (sizeInt <= 0) {
			return "0 KB";
		}
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// Uses decimal units of 1000. Example: 1,536,000 has log10 of about 6.19; divided by 3
		// that is about 2.06, truncated to 2, so 1,536,000 / 1000^2 = 1.536 is formatted as "1.5
		// MB". Values from 1 to 999 stay in "B".
		int digitGroups = (int) (Math.log10(sizeInt) / Math.log10(1000));
		return new DecimalFormat("#,##0.#").format(sizeInt / Math.pow(1000, digitGroups)) + " " + units[digitGroups];

	}

}
