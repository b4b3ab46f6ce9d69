/*
 * Installs, checks and loads one named plugin on top of DictPluginBase. startInstall runs on a new
 * thread. It stops when the plugin's download record has an unfinished status. Otherwise, if the
 * adapter is not busy, it marks the install as started and checks isInstall and
 * isVersionCompatible before tryLoadClass loads the plugin's main class. Every result reaches the
 * PluginCallback through Runnables posted to the application handler, so callbacks run in the
 * order they were posted. install unpacks the downloaded zip into a fresh time-named version
 * folder, and for plugin_tts it also stores engine settings read from the plugin's extra config.
 */
package plugin.install;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.playback.TtsPluginManager;
import app.tts.playback.TtsPlaybackController;
import download.DownloadInfo2;
import pluginmodel.PluginInfo;

public class PluginInstaller extends DictPluginBase {
    // 标记：startInstall是否已进入安装流程
    private boolean installing = false;

    public PluginInstaller(String pluginName) {
        super(pluginName);
    }

    private boolean isInstalling() {
        return installing;
    }

    /**
     * Returns the value just stored, so the call can sit inside a condition.
     */
    private boolean setInstalling(boolean i) {
        installing = i;
        return installing;
    }

    /**
     * Delegates straight to tryLoadClass and returns true only when the plugin class was found.
     */
    private boolean loadPluginClass(PlatformAdapter adapter, PluginCallback callback) {
        return tryLoadClass(adapter, callback);
    }

    /**
     * 获取App的versionName
     */
    private String getAppVersionName() {
        // Returns null when the package lookup throws, after logging the message.
        String versionCode = null;
        try {
            versionCode = APP.getAppContext().getPackageManager().
                    getPackageInfo(APP.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return versionCode;
    }

    /**
     * A null or empty array counts as zero, and empty segments are skipped. The method returns
     * false at the first segment whose number is not 0, so 0.0 gives true and 0.1 gives false. A
     * non-numeric segment throws NumberFormatException, which isVersionCompatible catches and
     * turns into false.
     */
    private boolean isZeroVersion(String[] versions) {
        boolean flag = true;
        if (versions == null || versions.length == 0) {
            return flag;
        }
        for (String version : versions) {
            if (TextUtils.isEmpty(version)) {
                continue;
            }
            if (Integer.valueOf(version) != 0) {
                return false;
            }
        }
        return flag;
    }

    private boolean tryLoadClass(PlatformAdapter adapter, PluginCallback callback) {
        boolean finished;
        // The flag is captured on the worker thread before posting, so a later change to
        // installing cannot alter what the posted Runnable reports.
        final boolean installStarted = isInstalling();
        try {
            // Loads the class named in the plugin info through the class loader of the adapter's
            // context.
            final Class<?> pluginClass = adapter.getAPPContext()
                    .getClassLoader().loadClass(getPluginInfo().className);
            if (callback != null) {
                IreaderApplication.getInstance().getHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // installing is read before posting, not when the Runnable runs.
                                // onInstallFinish is sent only if startInstall passed its install
                                // checks; a busy adapter gets only the load result.
                                if (installStarted) {
                                    callback.onInstallFinish();
                                }
                                callback.onClassLoaded(pluginClass);
                            }
                        });
            }
            finished = true;
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
            if (callback != null) {
                IreaderApplication.getInstance().getHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (installStarted) {
                                    callback.onInstallFinish();
                                }
                                callback.onClassLoadFailed();
                            }
                        });
            }
            finished = false;
        }
        return finished;
    }

    @Override
    public boolean install() {
        // The base install runs first, before any files of this plugin are removed.
        super.install();
        try {
            String unzipDirPathStr = PATH.getInsidePluginPath() + pluginName + "/";
            File unzipDirPath = new File(unzipDirPathStr);
            // Whatever sits at the unzip path, a plain file or a directory, is removed so the
            // unzip below starts from nothing.
            if (!unzipDirPath.isDirectory()) {
                //说明此路径已经存在，且为非文件夹，删除文件
                PluginUtil.deleteFile(unzipDirPath);
            } else {
                PluginUtil.deleteDirectory(unzipDirPath);
            }
            File localPlugFile = new File(PluginUtil.getPlugDir(pluginName));
            if (!localPlugFile.isDirectory()) {
                //说明此路径已经存在，且为非文件夹，删除文件
                PluginUtil.deleteFile(localPlugFile);
            } else {
                PluginUtil.deleteDirectory(localPlugFile);
            }
        } catch (Exception e) {
            // A failed delete is only logged. The finally block still drops the plugin classes and
            // the install goes on.
            LOG.E("log", e.getMessage());
        } finally {
            // 卸载插件
            if ("plugin_tts".equals(pluginName)) {
                // The application class loader unloads a plugin only for plugin_tts and only when
                // it is a PluginClassLoader. The cached classes of every plugin name are dropped
                // via removePluginClasses.
                ClassLoader classLoader = IreaderApplication.getInstance().getClassLoader();
                if (classLoader instanceof PluginClassLoader) {
                    ((PluginClassLoader) classLoader).unloadPlugin(pluginName);
                }
            }
            PlatformAdapter.removePluginClasses(pluginName);
        }

        String path = PluginUtil.getPlugDir(pluginName);
        PluginUtil.createDir(path);
        // The current time in milliseconds becomes the version name shared by the unzip, the
        // architecture check and writePathInfo, so each install writes into a new version folder.
        tempVersion = String.valueOf(System.currentTimeMillis());
        // A missing zip or a failed unzip ends the install with false before any path info is
        // written.
        if (FILE.isExist(PluginUtil.getZipPath(pluginName))) {
            if (!PluginUtil.unZipPlugin(pluginName, tempVersion)) {
                return false;
            }
        } else {
            return false;
        }

        if (!verifyArchitecture(tempVersion, PluginUtil.getCpuArchitecture())) {
            return false;
        }

        // Path info is written only after unzip and the architecture check passed, and before
        // isInstall is asked to confirm the result.
        PluginUtil.writePathInfo(pluginName, tempVersion);

        boolean isInstallSucess = isInstall(0, true);
        if (pluginInfo != null && "plugin_tts".equals(pluginName)) {
            String extraConfig = pluginInfo.extraConfig;
            try {
                JSONObject extraConfigJSONObj = new JSONObject(extraConfig);
                TtsPlaybackController
                        .saveTtsType(TtsPlaybackController
                                .engineTypeName(extraConfigJSONObj.optInt("KEY_TTS_ENGINE")));
                String ttsDatURL = extraConfigJSONObj.optString("KEY_TTS_DATURL");
                int datVersion = extraConfigJSONObj.optInt("KEY_TTS_DAT_VERSION");
                String silentAudio = extraConfigJSONObj.optString("KEY_TTS_SLIENT_RESOURCE");
                // The three dat settings are kept only as a set. If the URL or the silent resource
                // is empty, or the version is 0 or less, all three are cleared, with -1 as the
                // version.
                if (TextUtils.isEmpty(ttsDatURL) || datVersion <= 0 || TextUtils.isEmpty(silentAudio)) {
                    TtsPluginManager.Companion.getInstance().setDatUrl(null);
                    TtsPluginManager.Companion.getInstance().setDatVersion(-1);
                    TtsPluginManager.Companion.getInstance().setSilentResource(null);
                } else {
                    TtsPluginManager.Companion.getInstance().setDatUrl(ttsDatURL);
                    TtsPluginManager.Companion.getInstance().setDatVersion(datVersion);
                    TtsPluginManager.Companion.getInstance().setSilentResource(silentAudio);
                }
            } catch (JSONException e) {
                // Extra config that does not parse falls back to engine type 1 and clears the dat
                // settings.
                TtsPlaybackController.saveTtsType(TtsPlaybackController.engineTypeName(1));
                TtsPluginManager.Companion.getInstance().setDatUrl(null);
                TtsPluginManager.Companion.getInstance().setDatVersion(-1);
                TtsPluginManager.Companion.getInstance().setSilentResource(null);
            }
            // The tracking event and the stored TTS version are written whether isInstall
            // succeeded or not, and the status field records which.
            ArrayMap<String, String> trackMap = new ArrayMap<>();
            trackMap.put("tts_type", TtsPlaybackController.getTtsType());
            trackMap.put("pluginVersion", pluginInfo.pluginVersion);
            trackMap.put("status", isInstallSucess ? "success" : "failed");
            BEvent.event("tts_install", trackMap);
            TtsPlaybackController.saveTtsVersion(pluginInfo.pluginVersion);
        }
        // TTS已加载时，标记需要重新安装
        if (APP.isLoadTTS) {
            APP.isTTSReInstall = true;
        }
        return isInstallSucess;

    }

    public boolean isCompatible() {
        return isVersionCompatible(getPluginInfo());
    }

    /**
     * Compares the plugin's minimum and maximum app versions segment by segment against the
     * current version. A null plugin, a null bound or a non-numeric segment gives false. A bound
     * made only of zeros or empty segments means no limit on that side.
     */
    public boolean isVersionCompatible(PluginInfo plugin) {
        if (plugin == null) {
            return false;
        }
        try {
            String minAppVersion = plugin.minAppVersion;
            String maxAppVersion = plugin.maxAppVersion;
            String minSpilt[] = minAppVersion.split("\\.");
            String maxSpilt[] = maxAppVersion.split("\\.");
            // The current version is the fixed string 7.98.3, not the value from
            // getAppVersionName.
            String current[] = "7.98.3".split("\\.");
            // Minimum check: a larger segment rejects and a smaller one accepts at once. For
            // example, minimum 7.97 stops at 97 < 98 and passes, while 8.0 fails at 8 > 7.
            if (!isZeroVersion(minSpilt)) {
                int lengtn = minSpilt.length < current.length ? minSpilt.length : current.length;
                boolean flag = true;
                for (int i = 0; i < lengtn; i++) {
                    if (Integer.valueOf(minSpilt[i]) > Integer.valueOf(current[i])) {
                        return false;
                    }
                    if (Integer.valueOf(minSpilt[i]) < Integer.valueOf(current[i])) {
                        flag = false;
                        break;
                    }
                }
                if (flag && minSpilt.length > current.length) {
                    return false;
                }
            }
            if (!isZeroVersion(maxSpilt)) {
                int lengtn = maxSpilt.length < current.length ? maxSpilt.length : current.length;
                boolean flag = true;
                for (int i = 0; i < lengtn; i++) {
                    // Maximum check mirrors the minimum: maximum 8 passes at 8 > 7, while 7.97
                    // fails at 97 < 98.
                    if (Integer.valueOf(maxSpilt[i]) < Integer.valueOf(current[i])) {
                        return false;
                    }
                    if (Integer.valueOf(maxSpilt[i]) > Integer.valueOf(current[i])) {
                        flag = false;
                        break;
                    }
                }
                return !flag || maxSpilt.length >= current.length;
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            return false;
        }
        // Reached only when the maximum is all zeros, meaning there is no upper bound.
        return true;
    }

    @Override
    public boolean uninstall() {
        // The stored TTS type and version are cleared for plugin_tts whatever the base uninstall
        // returned.
        boolean uninstall = super.uninstall();
        if ("plugin_tts".equals(pluginName)) {
            TtsPlaybackController.saveTtsType("");
            TtsPlaybackController.saveTtsVersion("");
        }

        return uninstall;
    }

    public void startInstall(final PlatformAdapter adapter, final PluginCallback callback) {
        // All checks and the class load run off the calling thread. Callbacks are posted back to
        // the application handler instead of being called from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset first, so a flag left over from an earlier run cannot make tryLoadClass
                // send onInstallFinish for a busy adapter.
                setInstalling(false);
                PluginInfo plugin = getPluginInfo();
                if (plugin != null && plugin.downloadUrl != null) {
                    DownloadInfo2 downloadTask = FileDownloadManager.getInstance().getProperty(FileDownloadConfig
                            .getDownloadFullPath(plugin.downloadUrl));
                    if (downloadTask != null) {
                        DownloadInfo2.FileInfo task = downloadTask.fileInfo;
                        if (task != null) {
                            // A download record with any status other than 4, 0 or 3 reports
                            // onInstallFailed and stops before the adapter is consulted. A missing
                            // record or file info lets the install go on.
                            if (task.status != 4
                                    && task.status != 0
                                    && task.status != 3) {
                                if (callback != null) {
                                    IreaderApplication.getInstance().getHandler().post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onInstallFailed();
                                                }
                                            });
                                }
                                return;
                            }
                        }
                    }
                }
                // With a busy adapter, onInstallStart and both checks are skipped and installing
                // stays false, so only the class load result is reported.
                if (adapter.isBusy() == false) {
                    setInstalling(true);
                    if (callback != null) {
                        IreaderApplication.getInstance().getHandler().post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onInstallStart();
                                    }
                                });
                    }
                    // Every failure after onInstallStart is preceded by onInstallFinish, so each
                    // start is paired with exactly one finish.
                    if (!isInstall(0, true)) {
                        if (callback != null) {
                            IreaderApplication.getInstance().getHandler().post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onInstallFinish();
                                            callback.onInstallFailed();
                                        }
                                    });
                        }
                        return;
                    }
                    if (!isCompatible()) {
                        if (callback != null) {
                            IreaderApplication.getInstance().getHandler().post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onInstallFinish();
                                            callback.onVersionIncompatible();
                                        }
                                    });
                        }
                        return;
                    }
                }
                // Reached when the adapter is busy or both checks passed. tryLoadClass posts the
                // load result, preceded by onInstallFinish if installing was set above.
                if (!loadPluginClass(adapter, callback)) {
                }
            }
        }).start();
    }
}
