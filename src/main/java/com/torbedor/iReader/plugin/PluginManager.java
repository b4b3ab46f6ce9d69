/*
 * The app's plugins (PDF, office, ad, config ...): APK files under the plugins folder, installed
 * from the app's assets (assets/plugins/<name>.apk) or downloaded as newer versions. The version
 * of each installed plugin is kept in the preferences; a plugin counts as loaded once it has been
 * loaded in this process. After repeated crashes downloaded plugins are not loaded.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.HashMap;

import app.util.PluginCrashHandler;
import pluginmodel.PluginInfo;
import task.TaskRunner;

public class PluginManager {
	private static final HashMap<String, PluginInfo> sLoaded = new HashMap<String, PluginInfo>();

	public static String getPluginPath(String name) {
		File dir = new File(APP.getAppContext().getFilesDir(), "plugins");
		dir.mkdirs();
		return new File(dir, name + ".apk").getAbsolutePath();
	}

	/** The version of the installed plugin, 0 when none is installed. */
	public static double getPluginVersion(String name) {
		try {
			return Double.parseDouble(SPHelper.getInstance().getString("plugin_version_" + name, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isInstall(String name) {
		return getPluginVersion(name) > 0 && FILE.isExist(getPluginPath(name));
	}

	/** The version loaded in this process, 0 when it is not loaded. */
	public static synchronized double getLoadPluginVersion(String name) {
		PluginInfo info = sLoaded.get(name);
		return info == null ? 0 : info.getVersion();
	}

	public static synchronized HashMap<String, PluginInfo> getLoadedDiffPlugin() {
		return new HashMap<String, PluginInfo>(sLoaded);
	}

	/** Loads the installed plugin (unless downloaded plugins are held back after crashes). */
	public static synchronized void loadDiffPlugin(String name) {
		if (!isInstall(name) || SPHelper.getInstance().getBoolean("plugin_use_asset_only", false)
				&& !SPHelper.getInstance().getBoolean("plugin_from_asset_" + name, false)) {
			return;
		}
		PluginInfo info = new PluginInfo();
		info.pluginVersion = SPHelper.getInstance().getString("plugin_version_" + name, "0");
		sLoaded.put(name, info);
	}

	/** Loads the newest installed version, replacing an older one loaded before. */
	public static synchronized void loadLastVersionDiffPlugin(String name) {
		sLoaded.remove(name);
		loadDiffPlugin(name);
	}

	/** Copies assets/plugins/name.apk in when it is newer than what is installed. */
	public static synchronized void installAssetPlugin(String name) {
		Context context = APP.getAppContext();
		String path = getPluginPath(name);
		String tmp = path + ".tmp";
		try {
			if (FILE.copy(context.getAssets().open("plugins/" + name + ".apk"), tmp) < 0) {
				return;
			}
		} catch (Exception e) {
			LOG.D("PluginManager", "no asset plugin " + name);
			return;
		}
		PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(tmp, 0);
		String version = pkg == null || pkg.versionName == null ? "1" : pkg.versionName;
		double v;
		try {
			v = Double.parseDouble(version);
		} catch (NumberFormatException e) {
			v = 1;
		}
		if (v > getPluginVersion(name) || !FILE.isExist(path)) {
			FILE.rename(tmp, path);
			SPHelper.getInstance().setString("plugin_version_" + name, String.valueOf(v));
			SPHelper.getInstance().setBoolean("plugin_from_asset_" + name, true);
		} else {
			FILE.delete(tmp);
		}
	}

	/** Installs every plugin the assets carry, off the calling thread. */
	public static void installAssetPluginOnThread() {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String[] names = APP.getAppContext().getAssets().list("plugins");
					if (names != null) {
						for (String n : names) {
							if (n.endsWith(".apk")) {
								installAssetPlugin(n.substring(0, n.length() - 4));
							}
						}
					}
				} catch (Exception e) {
					LOG.e(e);
				}
			}
		});
	}

	/** The installed plugins and their versions, as the task server wants them. */
	public static JSON getDefaultPluginJson() {
		JSONObject json = new JSONObject();
		for (String key : SPHelper.getInstance().prefsKeys()) {
			if (key.startsWith("plugin_version_")) {
				json.put(key.substring("plugin_version_".length()), getPluginVersion(key.substring("plugin_version_".length())));
			}
		}
		return json;
	}

	/** The app crashed: the crash is counted against the loaded plugins. */
	public static synchronized void onCrash(Context context) {
		if (!sLoaded.isEmpty()) {
			PluginCrashHandler.onCrash(context);
		}
	}
}
