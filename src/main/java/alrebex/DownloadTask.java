package alrebex;

/**
 * 书籍文件下载任务，由下载管理按保存路径(mDownloadInfo.savePath)管理
 */
public abstract class DownloadTask {
    public DownloadInfo2 mDownloadInfo;

    /**
     * 开始（或继续）下载
     */
    public abstract void start();
}
