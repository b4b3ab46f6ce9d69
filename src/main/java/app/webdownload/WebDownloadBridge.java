/*
 * Connects a hosted web page to the app's download and install machinery, and reports app state
 * back to the page's JavaScript callbacks. Page requests come in through handleAction,
 * handleUseApp and handleApkAction as JSON and become download, launch, install, pause or
 * page-open calls. Download broadcasts come in through handleDownloadEvent and sendCancelStatus,
 * which build an AppStatus and pass its JSON to the callback registered on the web view. The two
 * methods that handle broadcasts share the static CloudSyncManager.lastChangeTime to throttle
 * progress updates.
 */
package app.webdownload;

import plugin.install.PlatformAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import download.DownloadDispatcher;
import download.DownloadInfo2;
import app.util.PackageUtils;
import util.StringUtil;
import web.WebOpener;

public class WebDownloadBridge {
    /**
     * Action names that handleApkAction compares case-insensitively; they are public and not
     * final, so callers can change which strings trigger each branch.
     */
    public String downloadAction = "download";
    public String openAction = "open";
    public String installAction = "install";
    public String pauseAction = "pause";
    public String uninstallAction = "uninstall";

    /**
     * Holds the identity of one app as the page names it and turns it into a status JSON object.
     * The KEY_ constants are used both to read request entries in checkAppStatus and to write the
     * result.
     */
    public static final class AppStatus {
        public static final String KEY_APK_NAME = "ApkName";
        public static final String KEY_ID = "Id";
        public static final String KEY_INSTALL_SOURCE = "InstallSource";
        public static final String KEY_PACKAGE_NAME = "PackageName";
        public static final String KEY_PROGRESS = "Progress";
        public static final String KEY_STATUS = "Status";
        public static final String KEY_VERSION = "Version";
        public static final int STATUS_DOWNLOADED = 400;
        public static final int STATUS_FAILED = 600;
        public static final int STATUS_IDLE = 100;
        public static final int STATUS_INSTALLED = 300;
        public static final int STATUS_PAUSED = 500;
        public static final int STATUS_UPDATABLE = 301;
        public static final int STATUS_WAITING = 200;
        public String fileName;
        public String id;
        public String packageName;
        public String versionName;

        public AppStatus(String packageName, String id, String fileName, String versionName) {
            this.packageName = packageName;
            this.id = id;
            this.fileName = fileName;
            this.versionName = versionName;
        }

        /**
         * Finds the download record first, then lets the installed package and the file on disk
         * refine the status. For example, a finished download (file status 4, file present) starts
         * as 400; if the package is installed with versionCode 5 and the download's APK also has
         * versionCode 5, it becomes 300, but if the APK has versionCode 6 it stays 400. If a
         * JSONException occurs while filling the object, the object is returned without the keys
         * that were not yet written.
         */
        public JSONObject toStatusJson(Context context) {
            int status;
            JSONObject json = new JSONObject();
            double progress = 0.0d;
            int versionCode = -1;
            DownloadInfo2 info = null;
            try {
                String path = FileDownloadConfig.getDownloadFullPath(this.fileName);
                // With an empty file name the path is not used for the lookup; instead the first
                // record whose APK package name equals this packageName is chosen.
                if (StringUtil.isEmpty(this.fileName)) {
                    // without a file name, look the download up by its package name
                    ArrayList<DownloadInfo2> arrayList = FileDownloadManager.getInstance().getFilePropertys(6);
                    // A null list is treated as empty, so info stays null and the status falls to
                    // idle.
                    int len = arrayList == null ? 0 : arrayList.size();
                    int i = 0;
                    while (true) {
                        if (i >= len) {
                            break;
                        }
                        DownloadInfo2 tinfo = arrayList.get(i);
                        if (tinfo.apkInfo != null && !StringUtil.isEmpty(this.packageName) && !StringUtil.isEmpty(tinfo.apkInfo.getPackageName()) && tinfo.apkInfo.getPackageName().equals(this.packageName)) {
                            info = tinfo;
                            break;
                        }
                        i++;
                    }
                } else {
                    info = FileDownloadManager.getInstance().getProperty(path);
                }
                if (info != null) {
                    progress = info.getProgress();
                    int fileStatus = info.fileInfo.status;
                    // Download file status 1 maps to waiting and 2 maps to paused, unless
                    // ignoreStatus is set, which reports either as idle. Any other value is idle
                    // unless it is 4 and the file still exists.
                    if (fileStatus == 1) {
                        status = STATUS_WAITING;
                        if (info.ignoreStatus) {
                            status = STATUS_IDLE;
                        }
                    } else if (fileStatus != 2) {
                        status = (fileStatus == 4 && FILE.isExist(info.getFilePath())) ? STATUS_DOWNLOADED : STATUS_IDLE;
                    } else {
                        status = STATUS_PAUSED;
                        if (info.ignoreStatus) {
                            status = STATUS_IDLE;
                        }
                    }
                } else {
                    status = STATUS_IDLE;
                }
                // Only idle or downloaded states are checked against the installed package, so a
                // waiting or paused download is reported as such even when an older version is
                // installed.
                if (status == STATUS_IDLE || status == STATUS_DOWNLOADED) {
                    PackageInfo packageInfo = PackageUtils.getInstalledPackageInfo(context, this.packageName);
                    if (packageInfo != null) {
                        versionCode = packageInfo.versionCode;
                        // installed, unless the known download carries another version
                        if (info == null || (info.apkInfo != null && info.apkInfo.getVersionCode() == versionCode)) {
                            status = STATUS_INSTALLED;
                        }
                        // After the status becomes installed, it is upgraded to 301 when the
                        // installed versionName ends with the versionName given to this object.
                        if (status == STATUS_INSTALLED && !StringUtil.isNullOrEmpty(this.versionName) && !StringUtil.isNullOrEmpty(packageInfo.versionName) && packageInfo.versionName.endsWith(this.versionName)) {
                            status = STATUS_UPDATABLE;
                        }
                    } else if (FILE.isExist(path)) {
                        status = STATUS_DOWNLOADED;
                    }
                }
                json.put(KEY_PACKAGE_NAME, this.packageName);
                json.put(KEY_ID, this.id);
                json.put(KEY_STATUS, status);
                // Stays -1 unless the package is installed.
                json.put(KEY_VERSION, versionCode);
                json.put(KEY_PROGRESS, progress);
            } catch (JSONException e) {
            }
            return json;
        }
    }

    /**
     * Ignores the request when event is empty or json is null; any event other than addSoft and
     * UseApp (case-insensitive) does nothing.
     */
    public void handleAction(Activity activity, AbsDownloadWebView downloadWebView, String event, JSONObject json) {
        if (!StringUtil.isEmpty(event) && json != null) {
            if (event.equalsIgnoreCase("addSoft")) {
                addSoftDownload(activity, json);
            } else if (event.equalsIgnoreCase("UseApp")) {
                handleUseApp(activity, downloadWebView, json);
            }
        }
    }

    /**
     * Builds a status from the package name alone, so toStatusJson locates the download by
     * package. It sends to the registered callback without checking isRegistered, unlike
     * handleDownloadEvent.
     */
    public void sendCancelStatus(CustomWebView webView, String packageName) {
        if (!StringUtil.isEmpty(packageName) && webView != null) {
            AppStatus status = new AppStatus(packageName, "", "", "");
            AbsDownloadWebView.ApkCallback callback = webView.getRegisterApkMethod();
            if (callback == null) {
                return;
            }
            CloudSyncManager.invokeCallback(webView, callback.callbackName, status.toStatusJson(webView.getContext()).toString());
        }
    }

    /**
     * Expects the download URL under "FileName" in the bundle. Nothing is sent when the action is
     * empty.
     */
    public void handleDownloadEvent(CustomWebView webView, String action, Bundle b) {
        if (webView != null && b != null) {
            String downloadUrl = b.getString("FileName");
            if (!StringUtil.isEmpty(downloadUrl)) {
                long curTick = SystemClock.uptimeMillis();
                if (!StringUtil.isEmpty(action)) {
                    if (action.equals("com.torbedor.iReader.download.Change")) {
                        // Throttles change events to one per 500 ms across all callers. For
                        // example, with lastChangeTime at 1000, a change at 1400 is dropped and
                        // one at 1501 passes and resets the mark. A change that passes continues
                        // to the lookup below.
                        if (curTick > CloudSyncManager.lastChangeTime + 500) {
                            CloudSyncManager.lastChangeTime = curTick;
                        } else {
                            return;
                        }
                    } else if (action.equals("com.torbedor.iReader.download.Cancel")) {
                        String packageName = b.getString("PackageName");
                        if (StringUtil.isEmpty(packageName)) {
                            packageName = "";
                        }
                        AppStatus status = new AppStatus(packageName, "", downloadUrl, "");
                        AbsDownloadWebView.ApkCallback callback = webView.getRegisterApkMethod();
                        if (callback != null) {
                            // Sends nothing when the callback is not registered, or when it names
                            // a package other than this one; a callback with an empty package name
                            // receives every package.
                            if (!callback.isRegistered() || (!StringUtil.isEmpty(callback.packageName) && !callback.packageName.equals(packageName))) {
                                return;
                            }
                            CloudSyncManager.invokeCallback(webView, callback.callbackName, status.toStatusJson(webView.getContext()).toString());
                            return;
                        }
                        return;
                    }
                    // Change events and any other non-empty action reach this point. Only
                    // downloads with a record and APK info produce a callback, filtered by the
                    // same registration and package rules as the cancel branch.
                    String path = FileDownloadConfig.getDownloadFullPath(downloadUrl);
                    DownloadInfo2 info2 = FileDownloadManager.getInstance().getProperty(path);
                    if (info2 == null) {
                        return;
                    }
                    if (info2.apkInfo != null) {
                        AppStatus status2 = new AppStatus(info2.apkInfo.getPackageName(), "", downloadUrl, "");
                        AbsDownloadWebView.ApkCallback callback2 = webView.getRegisterApkMethod();
                        if (callback2 != null) {
                            if (!callback2.isRegistered() || (!StringUtil.isEmpty(callback2.packageName) && !callback2.packageName.equals(info2.apkInfo.getPackageName()))) {
                                return;
                            }
                            CloudSyncManager.invokeCallback(webView, callback2.callbackName, status2.toStatusJson(webView.getContext()).toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Records an analytics event with pos=2, then starts the capture screen on the app's current
     * activity.
     */
    public void startCaptureActivity(JSONObject json) {
        IPlatform platform = new PlatformAdapter();
        HashMap<String, String> map = new HashMap<>();
        map.put("pos", "2");
        platform.event("sd05", map);
        platform.startCaptureActivity(APP.getCurrActivity());
    }

    /**
     * Builds one status per AppList entry with a non-empty PackageName on the calling thread, then
     * delivers {"result":[...]} to the named callback on the UI thread. InstallSource is passed in
     * as the version name. A missing AppList throws JSONException, and then no callback is sent.
     */
    public void checkAppStatus(Activity activity, final WebView mExternalWebview, JSONObject json) {
        try {
            final String callBack = json.optString("Callback", "");
            JSONArray apps = json.getJSONArray("AppList");
            int count = apps == null ? 0 : apps.length();
            final JSONObject jsonSend = new JSONObject();
            JSONArray array_result = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject j = apps.getJSONObject(i);
                String packageName = j.optString(AppStatus.KEY_PACKAGE_NAME, "");
                String id = j.optString(AppStatus.KEY_ID, "");
                String apkNam = j.optString(AppStatus.KEY_APK_NAME, "");
                String installSource = j.optString(AppStatus.KEY_INSTALL_SOURCE);
                if (!StringUtil.isEmpty(packageName)) {
                    JSONObject result = new AppStatus(packageName, id, apkNam, installSource).toStatusJson(activity);
                    if (result != null) {
                        array_result.put(result);
                    }
                }
            }
            jsonSend.put("result", array_result);
            final String msg = jsonSend.toString();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    CloudSyncManager.invokeCallback(mExternalWebview, callBack, msg);
                }
            });
        } catch (JSONException e) {
        }
    }

    private void addSoftDownload(Activity activity, JSONObject jsonParams) {
        DownloadDispatcher.startDownload(activity, DownloadTasks.createTaskFromJson(jsonParams));
    }

    /**
     * Dispatches on AppAction case-insensitively. Both register actions parse the request into an
     * ApkCallback and hand it to the web view, and that callback is what later status pushes use.
     * Any exception is logged rather than propagated.
     */
    private void handleUseApp(Activity activity, AbsDownloadWebView webView, JSONObject json) {
        try {
            String url = json.optString("Url", "");
            String appAction = json.optString("AppAction", "");
            if (appAction.equalsIgnoreCase("apkDown")) {
                downloadApk(activity, url, json.optJSONObject("AppData"));
            } else if (appAction.equalsIgnoreCase("apkPage")) {
                WebOpener.openUrl(activity, url);
            } else if (appAction.equalsIgnoreCase("CheckAppStatus")) {
                checkAppStatus(activity, webView, json);
            } else if (appAction.equalsIgnoreCase("RegisterDownloadedCallback")) {
                // nothing to do for this action
            } else {
                if (appAction.equalsIgnoreCase("BeginHtmlGame")) {
                    WebOpener.openUrl(activity, url);
                } else if (appAction.equalsIgnoreCase("OpenApp")) {
                    PackageUtils.launchApp(activity, json.optString("packName"));
                } else if (appAction.equalsIgnoreCase("RegisterProgressCallbackSingle")) {
                    AbsDownloadWebView.ApkCallback callback = new AbsDownloadWebView.ApkCallback();
                    callback.parse(json);
                    webView.registerApkMethod(callback);
                } else if (appAction.equalsIgnoreCase("RegisterProgressCallbackBatch")) {
                    AbsDownloadWebView.ApkCallback callback2 = new AbsDownloadWebView.ApkCallback();
                    callback2.parse(json);
                    webView.registerApkMethod(callback2);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void downloadApk(Activity activity, String url, JSONObject appData) {
        DownloadDispatcher.startDownload(activity, DownloadTasks.createTaskFromAppJson(appData, url));
    }

    /**
     * Reads the network type on the calling thread, then posts the script call to the view,
     * passing true when the type is not -1.
     */
    public void checkNetwork(final AbsDownloadWebView webView) {
        final boolean offline = Device.getNetType() == -1;
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:netWorkCheck(" + (!offline) + ")");
            }
        });
    }

    /**
     * Reads the page from "Data"; a null json or empty value opens nothing. openPageUrl differs
     * only in opening the value as a URL.
     */
    public void openPage(Activity activity, JSONObject json) {
        String page = "";
        if (json != null) {
            page = json.optString("Data", "");
        }
        if (!StringUtil.isEmpty(page)) {
            WebOpener.openPage(activity, page, true);
        }
    }

    public void openPageUrl(Activity activity, JSONObject json) {
        String url = "";
        if (json != null) {
            url = json.optString("Data", "");
        }
        if (!StringUtil.isEmpty(url)) {
            WebOpener.openUrl(activity, url);
        }
    }

    /**
     * Builds a download task from the JSON, using "ApkUrl" as the URL, before dispatching on the
     * action. Open launches the app if its package is installed and otherwise starts the download.
     * Install installs the local file if it exists and otherwise starts the download. Malformed
     * JSON is logged and nothing else happens.
     */
    public void handleApkAction(Activity activity, String action, String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            DownloadInfo2 info = DownloadTasks.createTaskFromAppJson(jObj, jObj.optString("ApkUrl", ""));
            if (!StringUtil.isEmpty(action) && !StringUtil.isEmpty(json)) {
                if (action.equalsIgnoreCase(this.downloadAction)) {
                    DownloadDispatcher.startDownload(activity, info);
                } else if (action.equalsIgnoreCase(this.openAction)) {
                    if (info.apkInfo != null && PackageUtils.isPackageInstalled(activity, info.apkInfo.getPackageName())) {
                        PackageUtils.launchApp(activity, info.apkInfo.getPackageName());
                    } else {
                        DownloadDispatcher.startDownload(activity, info);
                    }
                } else if (action.equalsIgnoreCase(this.installAction)) {
                    String filePath = info.getFilePath();
                    if (FILE.isExist(filePath)) {
                        PackageUtils.installApk(activity, filePath);
                    } else {
                        DownloadDispatcher.startDownload(activity, info);
                    }
                } else if (action.equalsIgnoreCase(this.pauseAction)) {
                    DownloadDispatcher.pauseDownload(activity, info);
                } else if (action.equalsIgnoreCase(this.uninstallAction)) {
                }
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
    }
}
