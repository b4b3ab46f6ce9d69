package com.torbedor.iReader.online.core;

import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.tools.LOG;

/** 分块上传：一块传完接着传下一块，出错即停 */
class UploadHttpEventListener implements OnHttpEventListener {
    private final Upload mUpload;

    UploadHttpEventListener(Upload upload) {
        mUpload = upload;
    }

    public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
        if (event == HttpChannel.EVENT_STRING && mUpload.isChunked && mUpload.chunkIndex < mUpload.chunkCount) {
            mUpload.start();
        } else if (event == HttpChannel.EVENT_ERROR) {
            LOG.E("Upload", mUpload.filePath + ": " + msg);
        }
    }
}
