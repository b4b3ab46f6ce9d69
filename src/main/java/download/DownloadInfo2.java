package download;

import java.io.Serializable;

/**
 * 一个应用（安装包）下载任务
 */
public class DownloadInfo2 implements Serializable {

    /**
     * 文件部分：地址、保存路径、状态与进度
     */
    public static class FileInfo implements Serializable {
        /** 0 未开始，1 下载中，2 暂停，3 失败，4 完成 */
        public int status;
        public String url;
        public String savePath;
        public long totalSize;
        public long downloadedSize;
    }

    public int type;
    public final FileInfo fileInfo = new FileInfo();
    public String iconUrl;
    public String fileName;
    /** 服务端给出的大小文字 */
    public String sizeText;
    public String showName;
    public String description;
    public int versionCode;
    public boolean showNotification;
    public boolean isWifiAuto;
    public ApkInfo apkInfo;
    /** The page shows this download as not started while it waits or is paused. */
    public boolean ignoreStatus;

    public DownloadInfo2(int type, String savePath, String url, String iconUrl, String fileName,
                         String sizeText, double progress, String showName, boolean showNotification) {
        this.type = type;
        fileInfo.savePath = savePath;
        fileInfo.url = url;
        this.iconUrl = iconUrl;
        this.fileName = fileName;
        this.sizeText = sizeText;
        this.showName = showName;
        this.showNotification = showNotification;
        if (progress >= 1.0) {
            fileInfo.status = 4;
        }
    }

    public DownloadInfo2(int type, String savePath, int status, String url, String iconUrl, String fileName,
                         String sizeText, String md5, String extra, String description, int versionCode,
                         String showName, boolean showNotification, ApkInfo apkInfo) {
        this(type, savePath, url, iconUrl, fileName, sizeText, 0.0, showName, showNotification);
        fileInfo.status = status;
        this.description = description;
        this.versionCode = versionCode;
        this.apkInfo = apkInfo;
    }

    public String getFilePath() {
        return fileInfo.savePath;
    }

    /** Downloaded part, 0 to 1 (1 once complete). */
    public double getProgress() {
        if (fileInfo.status == 4) {
            return 1.0;
        }
        return fileInfo.totalSize > 0 ? (double) fileInfo.downloadedSize / fileInfo.totalSize : 0.0;
    }
}
