/*
 * Shows a progress dialog while a file downloads from a URL and, once it finishes, hands the file
 * to the system package installer. commonShow opens the dialog and starts a MyDownload whose
 * callbacks drive the progress bar. Cancelling the dialog or a download error goes through
 * onAppDownloadError, which dismisses the dialog, cancels the download and shows a failure toast.
 * UI work is posted to the current activity's handler only when that activity is the dialog's
 * context, so updates are dropped while another activity is current.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.DOWNLOAD_INFO;
import com.torbedor.iReader.online.Download;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.view.dialog.DialogDownloadProgress;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

import java.io.File;

/**
 *  功能描述：升级使用
 */
public class DialogDownloadCommon extends DialogDownloadProgress {
    /**
     * Activity the dialog was created for, compared with APP.getCurrActivity before any UI update
     * is posted.
     */
    Context      mContext;

    public DialogDownloadCommon(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Clamps the percentage to the range 0 through 100 and applies it through the current
     * activity's handler.
     */
    public void setMyProcess(int nValue) {
        if (nValue < 0) {
            nValue = 0;
        } else if (nValue > 100) {
            nValue = 100;
        }
        final int showProgress = nValue;

        if ( APP.getCurrActivity() == mContext)
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                setProgressValue(showProgress);
                setProgress(showProgress);
            }
        });
    }

    /**
     * Created by commonShow. onAppDownloadError dereferences it, so that path is reached only
     * after commonShow has run.
     */
    MyDownload myDown = null;

    public void commonShow(String url, String filePathName) {

        showConfirm();
        setTitleText(APP.getResources().getString(R.string.updating));
        myDown = new MyDownload();
        myDown.init(url, filePathName);
        myDown.start();
        setCompoundChangeListener(new Listener_CompoundChange() {
            @Override
            public void onCompoundChangeListener(View view, CharSequence text, int status, Object object) {
                // The listener's object carries an Integer status, and a value of 1 is handled as
                // a cancel.
                int value = ((Integer) object).intValue();
                if (value == 1) {
                    // 取消
                    onAppDownloadError();
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                onAppDownloadError();
            }
        });
    }

    private void onAppDownloadError() {
        if (APP.getCurrActivity() == mContext) {
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
        // Runs even when the activity check fails, so the download stops and the toast shows
        // whichever screen is current.
        myDown.cancel();
        APP.showToast(APP.getResources().getString(R.string.update_fail));
    }

    // ============================Download=========================================================================================

    class MyDownload extends Download {

        /** 是否强制 */
        private boolean mIsForce;

        /** 是否手动检测更新 */
        private boolean mIsManual;

        public void init(String strUrl, String filePathName) {

            // The temporary file derived from the target path is deleted before super.init, so
            // each run starts without it.
            FILE.delete(createTmpPathName(filePathName));
            super.init(strUrl, filePathName, 0, true);
        }

        /**
         * 下载。
         * 
         */
        @Override
        public void start() {
            super.start();
        }

        @Override
        protected void onFileTotalSize() {
            // Reuses onRecv so that the bar shows the current percentage as soon as the total size
            // is known.
            onRecv();
        }

        @Override
        protected void onError() {
            onAppDownloadError();
        }

        @Override
        protected void onRecv() {
            int value = 0;
            DOWNLOAD_INFO di = getDownloadInfo();
            // A zero total size leaves the value at 0 rather than dividing by zero. For example,
            // 512 of 2048 bytes gives 25.
            if (di.fileTotalSize > 0) {
                value = (100 * di.fileCurrSize) / di.fileTotalSize;
            }
            setMyProcess(value);
        }

        @Override
        protected void onFinish() {
            appDownloadInstallAPK(mFilePathName);
        }

        /**
         * 安装
         */
        private void appDownloadInstallAPK(final String apkPathName) {
            APP.getCurrActivity();
            if (APP.getCurrActivity() == mContext) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        APP.setIsInit(false);
                        // ACTION_VIEW with the package-archive MIME type on a file Uri asks the
                        // system installer to open the downloaded APK.
                        Intent i = new Intent(Intent.ACTION_VIEW);/* 发送行为 */
                        i.setDataAndType(
                                Uri.fromFile(new File(apkPathName)),
                                "application/vnd.android.package-archive");
                        APP.startActivity(i);// 跳转
                    }
                });
            }
        }
    }
}
