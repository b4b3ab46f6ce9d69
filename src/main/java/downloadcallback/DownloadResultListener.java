package downloadcallback;

import downloadresult.DownloadUrlResult;

/**
 * 云书架文件签名请求的结果
 */
public interface DownloadResultListener {
    void onSuccess(DownloadUrlResult result);

    void onFail(int code, String fileType);
}
