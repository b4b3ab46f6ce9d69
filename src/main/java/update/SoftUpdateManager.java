/*
 * Manages the app's update lifecycle. Server responses are saved into SPHelper keys. Checks then
 * decide whether to report up to date, report a running download, auto-download over WiFi or post
 * a prompt message. Downloads of a full APK, or of a ".diff" patch next to it, go through
 * FileDownloadManager. A finished patch is applied, and the result is signature-checked and
 * installed. KEY_P2 and KEY_P3 record the customer id and update version last seen;
 * checkVersionChanged compares them with the current values and wipes saved info and tasks on
 * change, and most entry points call it first. Manual checks use saved info or request new info,
 * and parseUpdateResponse hands the result to checkUpdate.
 */
package update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import dalvik.system.DexClassLoader;

import download.DownloadInfo2;
import download.ApkInfo;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import app.webdownload.CloudSyncManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PackageUtils;
import app.util.StorageUtils;
import util.StringUtil;

/** 软件更新服务控制 */
public class SoftUpdateManager {
    public static final String TAG = "SoftUpdate";

    /**
     * Holds the bare file name. getApkFilePath resolves it into a full download path.
     */
    public static final String KEY_FILE_NAME = "SoftUpdateDownloadFileNAME";
    public static final String KEY_URL = "SoftUpdateDownloadURL";
    public static final String KEY_APP_SIZE = "SoftUpdateAppSize";
    public static final String KEY_DIFF_URL = "SoftUpdateDiffDownloadURL";

    /**
     * Written from the response's IsWIFIAuth flag. It allows automatic download over WiFi during
     * background checks.
     */
    public static final String KEY_WIFI_START = "SoftUpdateWifiStartDownload";
    public static final String KEY_DESCRIPTION = "SoftUpdateDownloadDes";
    public static final String KEY_VERSION = "SoftUpdateDownloadVersion";
    public static final String KEY_FORCE = "SoftUpdateDownloadForce";
    /**
     * Customer id seen at the last checkVersionChanged.
     */
    public static final String KEY_P2 = "SoftUpdateDownloadP2";

    /**
     * Update version seen at the last checkVersionChanged.
     */
    public static final String KEY_P3 = "SoftUpdateDownloadP3";
    /**
     * DATE.currDate() value of the last prompt. shouldNotifyUpdate uses it to limit background
     * prompts to once per day value.
     */
    public static final String KEY_TIP_TIME = "SoftUpdateTipstime";
    /**
     * True during background checks and false after any user-driven action. Both prompting and
     * WiFi auto download depend on it.
     */
    public static final String KEY_AUTO = "SoftUpdateByAuto";

    /** 根据已保存的更新信息：提示已是最新、提示正在下载、自动下载或发送更新提示消息 */
    public static void checkUpdate() {
        // Runs first so that info saved under a different customer id or app version is cleared
        // before it is read.
        checkVersionChanged();

        boolean hasPendingInfo = hasUpdateInfo();
        boolean isBackground = isAutoCheckEnabled();

        // With nothing saved, a background check stays silent. A manual check closes the request
        // progress dialog and shows the up-to-date dialog.
        if (!hasPendingInfo) {
            if (!isBackground) {
                APP.hideProgressDialog();
                showUpToDateDialog();
            }
            return;
        }

        String fullApkPath = getApkFilePath();
        DownloadInfo2 fullApkDownload = FileDownloadManager.getInstance().getProperty(fullApkPath);

        String diffPath = getDiffFilePath();
        DownloadInfo2 diffDownloadInfo = FileDownloadManager.getInstance()
                                                            .getProperty(diffPath);

        // 状态 1：下载中
        boolean isDownloading = (fullApkDownload != null && fullApkDownload.fileInfo.status == 1)
                || (diffDownloadInfo != null && diffDownloadInfo.fileInfo.status == 1);

        // Either a full or a diff task with status 1 stops the check. Only a manual check shows a
        // toast.
        if (isDownloading) {
            if (!isBackground) {
                APP.showToast(R.string.soft_update_downloading_status);
            }
            return;
        }

        // The prompt message is posted only when prompting is allowed and tryAutoDownload reports
        // that no download is running or starting.
        if (shouldNotifyUpdate() && !tryAutoDownload()) {
            APP.sendEmptyMessage(1111113);
        }

    }

    /**
     * Manual checks always prompt. Background checks prompt when the stored tip time differs from
     * today's value or when the update is forced. For example, a background check on the same day
     * value as the last prompt, with no force flag, returns false.
     */
    public static boolean shouldNotifyUpdate() {
        return !isAutoCheckEnabled() || SPHelper.getInstance().getInt(KEY_TIP_TIME, 0) != DATE.currDate()
                || SPHelper.getInstance().getBoolean(KEY_FORCE, false);
    }

    /**
     * Returns true when a download is already running, or when it starts a diff-first download.
     * Starting requires background mode, the WiFi flag, no full APK on disk yet and net type 3
     * (WiFi).
     */
    public static boolean tryAutoDownload() {
        if (isDownloadInProgress()) {
            return true;
        }
        // 网络类型 3：WiFi
        if (isAutoCheckEnabled() && isWifiAutoDownload() && !FILE.isExist(getApkFilePath())
                && Device.getNetType() == 3) {
            startDownload(true);
            return true;
        }
        return false;
    }

    /**
     * Like the check in checkUpdate, but it also tolerates a task with no fileInfo.
     */
    public static boolean isDownloadInProgress() {
        DownloadInfo2 apkDownload = FileDownloadManager.getInstance()
                                                       .getProperty(getApkFilePath());
        DownloadInfo2 diffDownload = FileDownloadManager.getInstance()
                                                        .getProperty(getDiffFilePath());
        return (apkDownload != null && apkDownload.fileInfo != null && apkDownload.fileInfo.status == 1)
                || (diffDownload != null && diffDownload.fileInfo != null && diffDownload.fileInfo.status == 1);
    }

    public static final boolean isForceUpdate() {
        return SPHelper.getInstance().getBoolean(KEY_FORCE, false);
    }

    public static boolean isAutoCheckEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_AUTO, false);
    }

    public static boolean isWifiAutoDownload() {
        return SPHelper.getInstance().getBoolean(KEY_WIFI_START, false);
    }

    public static void showNetErrorToast() {
        APP.showToast(R.string.tip_net_error);
    }

    /** 更新请求失败 */
    public static void onUpdateRequestFailed() {
        showNetErrorToast();
    }

    /**
     * Shows a progress dialog whose cancel aborts the request. A string result is parsed as a
     * manual check (isAuto false). An error closes the dialog and shows the network toast. The
     * request is returned so callers can cancel it too.
     */
    public static HttpRequest startUpdateRequest() {
        HttpRequest httpRequest = new HttpRequest();

        APP.showProgressDialog(APP.getString(R.string.request_software_update),
                new APP.DialogCancelListener() {

                    @Override
                    public void onCancel(Object tag) {
                        if (null != httpRequest) {
                            httpRequest.cancel();
                        }
                    }

                }, null);

        httpRequest.setOnHttpEventListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object result) {
                switch (eventType) {
                case HttpEvent.EVENT_STRING: {
                    APP.hideProgressDialog();
                    parseUpdateResponse((String) result, false);
                }
                    break;

                case HttpEvent.EVENT_ERROR: {
                    APP.hideProgressDialog();
                    SoftUpdateManager.onUpdateRequestFailed();
                }
                    break;
                }
            }
        });
        String requestUrl = URL.appendURLParam(URL.getUpdateURl());
        httpRequest.request(requestUrl);

        return httpRequest;
    }

    /**
     * Stamps today's value so that background checks later that day do not prompt again unless the
     * update is forced.
     */
    public static final void recordTipTime() {
        SPHelper.getInstance().setInt(KEY_TIP_TIME, DATE.currDate());
    }

    /** 在 Activity 中直接显示更新提示窗口 */
    public static final void showUpdateDialog(Activity act) {
        // Reads the saved notes and version, and stamps the tip time before showing. The dialog
        // has no fragment and shows at once.
        String desc = SPHelper.getInstance().getString(KEY_DESCRIPTION, "");
        recordTipTime();
        SoftUpdateDialog dialog = new SoftUpdateDialog(null);
        dialog.showDialog(act, desc, SPHelper.getInstance().getString(KEY_VERSION, ""));
    }

    /** 在 Fragment 中通过 postShow 显示更新提示窗口 */
    public static final void showUpdateDialogInFragment(BaseFragment fragment) {
        if (null == fragment)
            return;
        String desc = SPHelper.getInstance().getString(KEY_DESCRIPTION, "");
        recordTipTime();
        SoftUpdateDialog dialog = new SoftUpdateDialog(fragment);
        dialog.postShowDialog(fragment.getActivity(), desc,
                SPHelper.getInstance().getString(KEY_VERSION, ""));
    }

    /**
     * diffMode: diffMode=true 优先使用diff下载, 下载优先级:差量->全量
     */
    public static final void startDownload(boolean diffMode) {
        String filePath = getApkFilePath();

        DownloadInfo2 downloadInfo = FileDownloadManager.getInstance().getProperty(filePath);
        if (downloadInfo != null && downloadInfo.fileInfo.status == 1) {
            return;
        }

        String appSize = SPHelper.getInstance().getString(KEY_APP_SIZE, "");
        String mDownloadURL = SPHelper.getInstance().getString(KEY_URL, "");

        String updateDiffURL = SPHelper.getInstance().getString(KEY_DIFF_URL, "");

        ApkInfo info = new ApkInfo();
        String downloadUrl = mDownloadURL;
        // Diff mode needs a saved diff URL. The task is then saved to getDiffFilePath, for example
        // ".../a.apk.diff" instead of ".../a.apk", and carries the full URL as a parameter.
        if (diffMode && !TextUtils.isEmpty(updateDiffURL)) {
            downloadUrl = updateDiffURL;
            info.putParam("isDiffUpdate", "true");
            info.putParam("updateURL", mDownloadURL);
            filePath = getDiffFilePath();
        }

        String description = SPHelper.getInstance().getString(KEY_DESCRIPTION, "");
        String version = SPHelper.getInstance().getString(KEY_VERSION, "");

        String mFileName = SPHelper.getInstance().getString(KEY_FILE_NAME, "");

        // Computed from the current flags. After handleUpdateAction has called
        // setAutoCheck(false), this is always false.
        boolean isWifiAuto = isAutoCheckEnabled() && isWifiAutoDownload();

        String appId = CloudSyncManager.getAppId(version);
        // appName defalue
        String appName = "墨书";
        // Falls back to the built-in name when no plugin context is available.
        if (PluginRely.getAppContext() != null) {
            appName = PluginRely.getAppContext().getResources()
                                .getString(com.apm.applog.R.string.app_name);
        }
        // 创建downloadInfo
        downloadInfo = new DownloadInfo2(6, filePath,
                downloadUrl, "", mFileName, appSize, 0.0, appName, true);
        downloadInfo.isWifiAuto = isWifiAuto;

        info.init(appId, "", version, -1, true,
                true, false);
        info.putParam("appId", appId);
        downloadInfo.apkInfo = info;
        downloadInfo.description = description;
        // The task is registered under its save path, and that same path is then used to start it.
        FileDownloadManager.getInstance().add(downloadInfo);

        // 开始下载
        FileDownloadManager.getInstance().start(
                downloadInfo.fileInfo.savePath);
    }

    public static void setAutoCheck(boolean value) {
        SPHelper.getInstance().setBoolean(KEY_AUTO, value);
    }

    /**
     * Copies the current WiFi auto flag onto every saved soft-update task in category 6 and
     * persists each one. Tasks of other kinds are skipped. Any exception is logged.
     */
    public static void applyWifiSetting() {
        try {
            boolean isWifiAuto = isAutoCheckEnabled() && isWifiAutoDownload();
            ArrayList<DownloadInfo2> tasks = FileDownloadManager.getInstance().getFilePropertys(6);
            if (tasks != null && tasks.size() > 0) {
                for (DownloadInfo2 downloadInfo : tasks) {
                    if (downloadInfo.apkInfo == null || downloadInfo.apkInfo.isSoftUpdate()
                            == false) {
                        continue;
                    }
                    downloadInfo.isWifiAuto = isWifiAuto;

                    String savePath = downloadInfo.fileInfo.savePath;
                    FileDownloadManager.getInstance().saveTask(savePath);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Returns 4 when the full APK is on disk. Otherwise it returns the full task's status, with a
     * 4 whose file is missing turned into 0. If that leaves 0, the diff task's status is used when
     * it is 1, or 4 with its file present. For example, no APK file and a finished diff file gives
     * 4.
     */
    public static final int getDownloadStatus(Context context) {
        checkVersionChanged();
        String mFilePath = getApkFilePath();
        boolean isExist = FILE.isExist(mFilePath);

        int downloadState = 0;
        DownloadInfo2 downloadInfo = null;

        // 状态 4：下载完成
        if (!isExist) {
            downloadInfo = FileDownloadManager.getInstance().getProperty(mFilePath);
            downloadState = downloadInfo != null ? downloadInfo.fileInfo.status : 0;
            if (downloadState == 4 && !FILE.isExist(mFilePath)) {
                downloadState = 0;
            }
            if (downloadState == 0) {
                DownloadInfo2 diffInfo = FileDownloadManager.getInstance().getProperty(getDiffFilePath());
                int diffState = diffInfo != null ? diffInfo.fileInfo.status : 0;
                if (diffState == 1 || (diffState == 4 && FILE.isExist(getDiffFilePath()))) {
                    downloadState = diffState;
                }
            }
        } else {
            downloadState = 4;
        }

        return downloadState;
    }

    /**
     * Clears the saved update info first, then deletes the file of each soft-update task and
     * cancels the task.
     */
    public static void clearDownloadTasks() {
        try {
            clearSavedUpdateInfo();
            ArrayList<DownloadInfo2> tasks = FileDownloadManager.getInstance().getFilePropertys(6);
            if (tasks != null && tasks.size() > 0) {
                for (DownloadInfo2 downloadInfo : tasks) {
                    if (downloadInfo.apkInfo == null || downloadInfo.apkInfo.isSoftUpdate()
                            == false) {
                        continue;
                    }
                    // delete
                    String savePath = downloadInfo.fileInfo.savePath;
                    FILE.delete(savePath);
                    FileDownloadManager.getInstance().cancel(savePath, true);
                }
            }

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Wipes everything hasUpdateInfo needs, so it returns false afterwards. The tip time, auto
     * flag and P2/P3 keys are left alone.
     */
    public static void clearSavedUpdateInfo() {
        SPHelper.getInstance().setBoolean(KEY_WIFI_START, false);
        SPHelper.getInstance().setBoolean(KEY_FORCE, false);

        SPHelper.getInstance().setString(KEY_VERSION, "");
        SPHelper.getInstance().setString(KEY_DESCRIPTION, "");
        SPHelper.getInstance().setString(KEY_FILE_NAME, "");
        SPHelper.getInstance().setString(KEY_URL, "");
        SPHelper.getInstance().setString(KEY_APP_SIZE, "");
        SPHelper.getInstance().setString(KEY_DIFF_URL, "");
    }

    /** 检查已下载安装包的版本是否比当前版本新 */
    public static boolean isPluginNewer(Context context, String pluginPath) {
        try {
            String optDir = context.getApplicationInfo().dataDir;

            boolean exist = FILE.isExist(pluginPath);
            if (!exist) {
                return false;
            }
            if (!hasInstalledAppSignature(context, pluginPath)) {
                resetDownloadState();
                FILE.delete(pluginPath);
                return false;
            }

            DexClassLoader dexloader = new DexClassLoader(pluginPath, optDir, null,
                    ClassLoader.getSystemClassLoader());
            Class cls = dexloader.loadClass("com.torbedor.iReader.app.Device");
            Object inst = cls.newInstance();
            Field field = cls.getField("APP_UPDATE_VERSION");// 获得Class的Field变量
            String verison = (String) field.get(inst);
            int newVersionId = Integer.parseInt(verison);
            int oldVersionId = Integer.parseInt(Device.APP_UPDATE_VERSION);

            if (newVersionId > oldVersionId) {
                return true;
            } else {
                resetDownloadState();
                FILE.delete(pluginPath);
                return false;
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        return true;
    }

    /**
     * Maps the download status to an action: a toast for -1 or 1, installing or patching for 4.
     * Any other status checks external storage, free space and network (-1 gives the network
     * toast), in that order, before starting a diff-first download.
     */
    public static void handleUpdateAction(Context context) {
        int downloadState = getDownloadStatus(context);
        if (downloadState == -1) {
            // 安装包异常
            APP.showToast(R.string.update_apk_error);
        } else if (downloadState == 1) {
            APP.showToast(R.string.update_downloading_msg);
        } else if (downloadState == 4) {
            installOrPatch(context);
        } else { // 未下载或下载失败
            boolean isUseableSDcard = StorageUtils.isExternalStorageAvailable();
            boolean isEnough = StorageUtils.hasEnoughSpace();
            if (!isUseableSDcard) {
                APP.showToast(R.string.tip_sdcard_error);
            } else if (!isEnough) {
                APP.showToast(R.string.storage_not_min_freeSpcae);
            } else {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                } else {
                    APP.showToast(R.string.soft_update_start_download);
                    // Switching to manual mode makes startDownload record isWifiAuto false. The
                    // finished download is then installed instead of being handed to checkUpdate.
                    setAutoCheck(false);
                    startDownload(true);
                }
            }
        }
    }

    /**
     * Checks only the full APK task for a running download. Otherwise it uses saved info, or
     * requests new info when none exists and the net type is not -1.
     */
    public static final void manualCheck() {
        checkVersionChanged();
        DownloadInfo2 downloadInfo = FileDownloadManager.getInstance()
                                                        .getProperty(getApkFilePath());
        if (downloadInfo != null && downloadInfo.fileInfo.status == 1) {
            APP.showToast(R.string.soft_update_downloading_status);
        } else {
            setAutoCheck(false);
            if (hasUpdateInfo()) {
                checkUpdate();
            } else {
                if (Device.getNetType() == -1) {
                    showNetErrorToast();
                } else {
                    startUpdateRequest();
                }
            }
        }
    }

    /**
     * Setting both to "0" makes the next checkVersionChanged see a change, unless the current
     * values are "0", and clear tasks again.
     */
    public static void resetDownloadState() {
        SPHelper.getInstance().setString(KEY_P2, "0");
        SPHelper.getInstance().setString(KEY_P3, "0");

        clearSavedUpdateInfo();
        clearDownloadTasks();
    }

    /**
     * Rebuilds the full APK from the installed package code and the diff, then deletes the diff.
     * If the result does not parse as a package, both tasks are cancelled and a full download is
     * started. Otherwise the diff task's isWifiAuto flag decides between running checkUpdate and
     * installing after a signature check.
     */
    public static final void onDownloadFinished(Context context) {
        String apkPath = getApkFilePath();
        String diffPath = getDiffFilePath();
        PatchUtil.patch(context.getPackageCodePath(), apkPath, diffPath);
        FILE.deleteFileSafe(new File(diffPath));
        PackageInfo pkgInfo = IreaderApplication.getInstance().getPackageManager()
                                                .getPackageArchiveInfo(apkPath,
                                                        PackageManager.GET_META_DATA);
        if (pkgInfo == null || pkgInfo.applicationInfo == null) {
            FILE.deleteFileSafe(new File(apkPath));

            FileDownloadManager.getInstance().cancel(diffPath, true);
            FileDownloadManager.getInstance().cancel(apkPath, true);
            startDownload(false);
        } else {
            DownloadInfo2 downloadInfo = FileDownloadManager.getInstance()
                                                            .getProperty(diffPath);
            boolean isAutoWifi = downloadInfo != null ? downloadInfo.isWifiAuto : false;
            if (isAutoWifi)
                checkUpdate();
            else {
                if (getDownloadStatus(context) == -1)
                    APP.showToast(R.string.update_apk_error);
                else if (!hasInstalledAppSignature(context, apkPath)) {
                    FILE.deleteFileSafe(new File(apkPath));
                    APP.showToast(R.string.update_apk_error);
                } else
                    PackageUtils.installApk(context, apkPath);
            }
        }
    }

    /**
     * Same decision as onDownloadFinished, but it reads the isWifiAuto flag from the full APK task
     * and does no patching.
     */
    public static final void installDownloadedApk(Context context) {
        String downloadfilename = getApkFilePath();
        DownloadInfo2 downloadInfo = FileDownloadManager.getInstance()
                                                        .getProperty(downloadfilename);
        boolean isAutoWifi = downloadInfo != null ? downloadInfo.isWifiAuto : false;
        if (isAutoWifi)
            checkUpdate();
        else {
            if (getDownloadStatus(context) == -1)
                APP.showToast(R.string.update_apk_error);
            else if (!hasInstalledAppSignature(context, downloadfilename)) {
                FILE.deleteFileSafe(new File(downloadfilename));
                APP.showToast(R.string.update_apk_error);
            } else
                PackageUtils.installApk(context, downloadfilename);
        }
    }

    /**
     * Compares the archive's signer set with the installed app's as HashSets, so the order does
     * not matter. A missing or empty archive signature, missing installed info, or any exception
     * gives false.
     */
    private static boolean hasInstalledAppSignature(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo == null || installedInfo.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /**
     * With no saved file name this returns just ".diff".
     */
    public static final String getDiffFilePath() {
        return getApkFilePath() + ".diff";
    }

    public static final String getDiffPathOf(String path) {
        return path + ".diff";
    }

    /**
     * Returns "" when no file name is saved, which makes FILE.isExist checks on it fail.
     */
    public static final String getApkFilePath() {
        String fileName = SPHelper.getInstance().getString(KEY_FILE_NAME, "");
        if (StringUtil.isEmpty(fileName))
            return "";
        return FileDownloadConfig.getDownloadFullPathFix(fileName);
    }

    /**
     * Needs a version, a file name, and at least one of the full or diff URLs.
     */
    public static boolean hasUpdateInfo() {
        String version = SPHelper.getInstance().getString(KEY_VERSION, "");
        String mDownloadURL = SPHelper.getInstance().getString(KEY_URL, "");
        String mUpdateDiffURL = SPHelper.getInstance().getString(KEY_DIFF_URL, "");
        String mFileName = SPHelper.getInstance().getString(KEY_FILE_NAME, "");

        return !StringUtil.isEmpty(version)
                && ((!StringUtil.isEmpty(mDownloadURL)) || !StringUtil.isEmpty(mUpdateDiffURL))
                && !StringUtil.isEmpty(mFileName);
    }

    /**
     * Prefers a full APK already on disk. Otherwise it patches from the diff. Unlike
     * onDownloadFinished, an output that does not parse as a package is just deleted, with no
     * toast and no new download.
     */
    public static void installOrPatch(Context context) {
        if (FILE.isExist(getApkFilePath())) {
            if (hasInstalledAppSignature(context, getApkFilePath())) {
                PackageUtils.installApk(context, getApkFilePath());
            } else {
                FILE.deleteFileSafe(new File(getApkFilePath()));
                APP.showToast(R.string.update_apk_error);
            }
        } else if (FILE.isExist(getDiffFilePath())) {
            PatchUtil.patch(context.getPackageCodePath(), getApkFilePath(), getDiffFilePath());
            FILE.deleteFileSafe(new File(getDiffFilePath()));
            PackageInfo pkgInfo = IreaderApplication.getInstance().getPackageManager()
                                                    .getPackageArchiveInfo(getApkFilePath(),
                                                            PackageManager.GET_META_DATA);
            if (pkgInfo == null || pkgInfo.applicationInfo == null) {
                FILE.deleteFileSafe(new File(getApkFilePath()));
            } else if (!hasInstalledAppSignature(context, getApkFilePath())) {
                FILE.deleteFileSafe(new File(getApkFilePath()));
                APP.showToast(R.string.update_apk_error);
            } else {
                PackageUtils.installApk(context, getApkFilePath());
            }
        }
    }

    /**
     * For example, on a first run the stored P3 defaults to "0" and differs from the current
     * version. The current values are stored and the tasks are cleared.
     */
    public static void checkVersionChanged() {
        String oldP2 = SPHelper.getInstance().getString(KEY_P2, "0");
        String oldP3 = SPHelper.getInstance().getString(KEY_P3, "0");
        String currP2 = Device.getCustomerId();
        String currP3 = Device.APP_UPDATE_VERSION;
        if (!currP3.equals(oldP3) || !currP2.equals(oldP2)) {
            SPHelper.getInstance().setString(KEY_P2,  currP2);
            SPHelper.getInstance().setString(KEY_P3,  currP3);
            clearDownloadTasks();
        }
    }

    /** 解析更新接口返回的数据并保存更新信息 */
    public static final void parseUpdateResponse(String response, boolean isAuto) {
        setAutoCheck(isAuto);
        LOG.E(TAG, "onParser msg:" + response + " isAuto:" + isAuto);
        if (!StringUtil.isEmpty(response) && !response.equalsIgnoreCase("ok")) {
            try {
                JSONObject json = new JSONObject(response);
                String version = json.optString("VesionId", "");
                String fileName = json.optString("FileName", "");
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "ireader_" + version + ".apk";
                }
                boolean is64Cpu = PluginUtil.is64Cpu();
                String downloadUrl;
                if (is64Cpu) {
                    downloadUrl = json.optString("UpdateUrl64", "");
                } else {
                    downloadUrl = json.optString("UpdateUrl", "");
                }
                String diffUrl = json.optString("diffFileUrl", "");
                if (StringUtil.isBlank(downloadUrl) || StringUtil.isBlank(fileName)) {
                    throw new JSONException("---JSON Parser Fail---");
                }
                JSONArray updateInfo = json.optJSONArray("Updateinfo");
                String downloadFullPath = FileDownloadConfig.getDownloadFullPath(fileName);
                boolean force = json.optBoolean("Force", false);
                boolean wifiAuth = json.optBoolean("IsWIFIAuth", false);
                String appSize = is64Cpu ? json.optString("PackageSize64", "") : json.optString("PackageSize", "");
                String oldFileName = SPHelper.getInstance().getString(KEY_FILE_NAME, "");
                if (!StringUtil.isEmpty(oldFileName) && oldFileName.equals(downloadFullPath)) {
                    resetDownloadState();
                }
                // The new values replace the saved ones. The notes are stored as JSON array text
                // for the dialog's adapter.
                SPHelper.getInstance().setBoolean(KEY_WIFI_START, wifiAuth);
                SPHelper.getInstance().setBoolean(KEY_FORCE, force);
                SPHelper.getInstance().setString(KEY_FILE_NAME, fileName);
                SPHelper.getInstance().setString(KEY_VERSION, version);
                SPHelper.getInstance().setString(KEY_DESCRIPTION, updateInfo != null ? updateInfo.toString() : "");
                SPHelper.getInstance().setString(KEY_URL, downloadUrl);
                SPHelper.getInstance().setString(KEY_DIFF_URL, diffUrl);
                SPHelper.getInstance().setString(KEY_APP_SIZE, appSize);
                // Pushes the new WiFi flag onto tasks that already exist.
                applyWifiSetting();
            } catch (Exception e) {
                LOG.e(e);
                checkVersionChanged();
            }
        } else {
            checkVersionChanged();
        }
        // Runs whether parsing succeeded, failed or found no update, so every response ends in a
        // prompt, an auto download, a toast or nothing.
        checkUpdate();
    }

    // 静默检查更新的入口
    public static final void checkUpdateInBackground() {
        setAutoCheck(true);
        checkVersionChanged();
        if (!hasUpdateInfo()) return;
        if (isDownloadInProgress()) return;
        if (shouldNotifyUpdate() && !tryAutoDownload()) {
            APP.sendEmptyMessage(1111113);
        }
    }

    public static void showUpToDateDialog() {
        APP.showDialog_OK(APP.getString(R.string.tanks_tip), APP.getString(R.string.updated), null, null);
    }

}
