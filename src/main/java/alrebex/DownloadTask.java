package alrebex;

import app.http.HttpRequest;

import download.DownloadManager;

/**
 * 书籍文件下载任务，由下载管理按保存路径(mDownloadInfo.savePath)管理
 * 状态：0 新建，1 下载中，2 等待，3 暂停，4 完成
 */
public abstract class DownloadTask {
    public DownloadInfo2 mDownloadInfo;
    /** 云书架同步下载的书 */
    public boolean mIsDownloadSyncBook;
    public HttpRequest mHttpRequest;

    /**
     * 开始（或继续）下载
     */
    public abstract void start();

    public void reStart() {
        start();
    }

    public void setDownloadStatus(int status) {
        mDownloadInfo.status = status;
    }

    /** 完成：移出下载管理 */
    public void finish() {
        mDownloadInfo.status = 4;
        DownloadManager.getInstance().finishTask(mDownloadInfo.savePath);
    }

    public void onDownloadFail() {
        pause();
    }

    /** 停下请求，等待再次开始 */
    public void pause() {
        if (mHttpRequest != null) {
            mHttpRequest.cancel();
        }
        mDownloadInfo.status = 3;
    }
}
