/*
 * Facts about the device that decide which plugin build fits it, and where plugins are kept: a
 * plugin's package (getZipPath) is unpacked into its folder under a version name,
 * and the version in use is remembered.
 */
package com.torbedor.iReader.plugin;

import android.os.Build;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

import app.playback.TtsUtil;

public class PluginUtil {
	public static boolean is64Cpu() {
		return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
	}

	public static String getCpuArchitecture() {
		return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "armeabi";
	}

	/** The folder the plugin is unpacked in, ending with "/". */
	public static String getPlugDir(String name) {
		return APP.getAppContext().getFilesDir().getAbsolutePath() + "/plugins/" + name + "/";
	}

	/** Where the plugin's package is downloaded to (the path the plugin centre is given). */
	public static String getZipPath(String name) {
		return FileDownloadConfig.getDownloadFullPath(name);
	}

	public static void createDir(String path) {
		new File(path).mkdirs();
	}

	public static boolean deleteFile(File file) {
		return file.isFile() && file.delete();
	}

	public static boolean deleteDirectory(File dir) {
		return FILE.deleteDirectory(dir);
	}

	public static boolean unZipPlugin(String name, String version) {
		return TtsUtil.unzip(getZipPath(name), getPlugDir(name) + version, true);
	}

	public static void writePathInfo(String name, String version) {
		SPHelper.getInstance().setString("plugin_path_" + name, version);
	}

	/** The unpacked version in use, null before the first install. */
	public static String readPathInfo(String name) {
		return SPHelper.getInstance().getString("plugin_path_" + name, null);
	}

	/** The version of the newest package at hand (from the assets or a download). */
	public static double getPluginNewestVersion(String name) {
		return PluginManager.getPluginVersion(name);
	}
}
