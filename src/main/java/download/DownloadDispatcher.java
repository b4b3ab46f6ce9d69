package download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

import java.io.File;
import java.util.ArrayList;

import app.util.PackageUtils;

/**
 * 应用（安装包）下载的分发：已下载的直接安装，已安装的直接打开，否则加入下载
 */
public class DownloadDispatcher {
    /** 应用下载任务的类型 */
    public static final int TYPE_APK = 6;

    /**
     * 网页/推送发起的下载
     */
    public static void dispatch(Activity activity, DownloadInfo2 info) {
        if (activity == null || info == null) {
            return;
        }
        ApkInfo apk = info.apkInfo;
        if (apk != null && !TextUtils.isEmpty(apk.getPackageName())
                && PackageUtils.isPackageInstalled(activity, apk.getPackageName())) {
            PackageUtils.launchApp(activity, apk.getPackageName());
            return;
        }
        startDownload(activity, info);
    }

    /**
     * 开始下载；文件已下载完的直接安装
     */
    public static void startDownload(Activity activity, DownloadInfo2 info) {
        if (info == null || TextUtils.isEmpty(info.fileInfo.savePath)) {
            return;
        }
        FileDownloadManager manager = FileDownloadManager.getInstance();
        DownloadInfo2 exist = manager.getProperty(info.fileInfo.savePath);
        if (exist != null && exist.fileInfo.status == 4 && new File(exist.fileInfo.savePath).exists()) {
            install(activity, exist.fileInfo.savePath);
            return;
        }
        if (exist == null) {
            manager.add(info);
            exist = info;
        }
        APP.showToast("开始下载" + (TextUtils.isEmpty(exist.showName) ? "" : exist.showName));
        manager.start(exist.fileInfo.savePath);
    }

    private static void install(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        // From API 24 another app may only get a content Uri (a file Uri throws FileUriExposedException)
        intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(APP.getAppContext(), "com.vellelor.iReaderFree15.provider", file)
                : Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            APP.startActivity(intent);
        }
    }

    /**
     * 暂停正在下的任务（下载线程看到状态变了就停下）
     */
    public static void pauseDownload(Activity activity, DownloadInfo2 info) {
        if (info == null) {
            return;
        }
        FileDownloadManager manager = FileDownloadManager.getInstance();
        DownloadInfo2 exist = manager.getProperty(info.fileInfo.savePath);
        if (exist != null && exist.fileInfo.status == 1) {
            exist.fileInfo.status = 2;
            manager.saveTask(exist.fileInfo.savePath);
        }
    }

    /**
     * 启动时继续上次没下完的任务
     */
    public static void restoreTasks() {
        FileDownloadManager manager = FileDownloadManager.getInstance();
        for (DownloadInfo2 info : manager.getFilePropertys(TYPE_APK)) {
            if (info.fileInfo.status == 1 || (info.fileInfo.status == 2 && info.isWifiAuto)) {
                info.fileInfo.status = 2;
                manager.start(info.fileInfo.savePath);
            }
        }
    }

    /**
     * 已经安装了的应用，删掉其下载任务和安装包
     */
    public static void updateTasks() {
        FileDownloadManager manager = FileDownloadManager.getInstance();
        ArrayList<DownloadInfo2> tasks = manager.getFilePropertys(TYPE_APK);
        for (DownloadInfo2 info : tasks) {
            ApkInfo apk = info.apkInfo;
            if (apk != null && !apk.isSoftUpdate() && !TextUtils.isEmpty(apk.getPackageName())
                    && PackageUtils.isPackageInstalled(APP.getAppContext(), apk.getPackageName())) {
                manager.cancel(info.fileInfo.savePath, true);
            }
        }
    }

    /**
     * 重新整理任务：去掉已安装应用的任务，继续没下完的
     */
    public static void reset() {
        updateTasks();
        restoreTasks();
    }

    /**
     * 换账号后刷新任务列表
     */
    public static void onAccountChanged() {
        updateTasks();
    }
}
