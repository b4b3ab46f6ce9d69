/*
 * Downloads a single app file starting from a clean temp file, and turns each download callback
 * into an app message that carries the progress numbers or the final path.
 */
package com.torbedor.iReader.online.core;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.DOWNLOAD_INFO;
import com.torbedor.iReader.online.Download;
import com.torbedor.iReader.tools.FILE;

public class AppDownload extends Download {
    public void init(String url, String filePathName) {
        FILE.delete(createTmpPathName(filePathName));
        super.init(url, filePathName, 0, true);
    }

    @Override
    protected void onError() {
        APP.sendEmptyMessage(150);
    }

    @Override
    protected void onFileTotalSize() {
        // A known total size is reported the same way as received data, so progress appears before
        // any bytes arrive.
        onRecv();
    }

    @Override
    protected void onFinish() {
        APP.sendMessage(153, mFilePathName);
    }

    @Override
    protected void onRecv() {
        DOWNLOAD_INFO info = getDownloadInfo();
        APP.sendMessage(152, info.fileCurrSize, info.fileTotalSize);
    }

    @Override
    protected void reStart() {
        super.reStart();
    }

    @Override
    public void start() {
        super.start();
        APP.sendEmptyMessage(151);
    }
}
