package downloadcallback;

/**
 * 云书架书籍文件下载完成
 */
public interface DownloadCompleteListener {
    void onComplete();
}
