package bookdownload;

import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import alrebex.DownloadInfo2;
import alrebex.DownloadTask;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.http.ProgressInfo;
import download.DownloadManager;
import downloadcallback.DownloadCompleteListener;

/**
 * 按签名地址下载云书架书籍文件：先写入临时文件（断点续传），完成后改名为书籍路径并回调
 */
public class BookDownloadTask extends DownloadTask {
    private final String mUrl;
    private final DownloadCompleteListener mListener;
    private HttpRequest mHttpRequest;

    public BookDownloadTask(String url, BookHolder book, DownloadCompleteListener listener) {
        mUrl = url;
        mListener = listener;
        mDownloadInfo = new DownloadInfo2(book.getBookPath(), url, 0, true, true);
    }

    @Override
    public void start() {
        mDownloadInfo.status = 1;
        mHttpRequest = new HttpRequest();
        mHttpRequest.setEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                switch (type) {
                    case 4:
                        // 总大小，断点续传时包含已下载的部分
                        int total = ((ProgressInfo) data).totalBytes;
                        if (total > 0) {
                            mDownloadInfo.totalSize = total;
                        }
                        break;
                    case 7:
                        if (FILE.rename(mDownloadInfo.tempPath, mDownloadInfo.savePath)) {
                            mDownloadInfo.status = 4;
                            mDownloadInfo.currentSize = mDownloadInfo.totalSize;
                            DownloadManager.getInstance().finishTask(mDownloadInfo.savePath);
                            if (mListener != null) {
                                mListener.onComplete();
                            }
                        } else {
                            mDownloadInfo.status = 2;
                        }
                        break;
                    case 0:
                        // 失败后暂停，再次开始时从临时文件续传
                        LOG.E("CLOUD_SYNC", "书籍下载失败：" + data);
                        mDownloadInfo.status = 2;
                        break;
                    default:
                        break;
                }
            }
        });
        mHttpRequest.downloadFile(mUrl, mDownloadInfo.tempPath);
    }
}
