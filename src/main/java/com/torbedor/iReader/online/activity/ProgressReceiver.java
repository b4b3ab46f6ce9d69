package com.torbedor.iReader.online.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** 网页指令的进度：start 显示等待框，start_cancel 显示可取消的等待框，stop 关掉并提示 Message */
class ProgressReceiver extends BroadcastReceiver {
    private final AbsOnlineActivity mActivity;

    ProgressReceiver(AbsOnlineActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.torbedor.ireader.progress.start".equals(action)) {
            mActivity.showLoadingDialog();
        } else if ("com.torbedor.ireader.progress.start_cancel".equals(action)) {
            mActivity.showCancelableDialog();
        } else if ("com.torbedor.ireader.progress.stop".equals(action)) {
            mActivity.dismissDialogs();
            String message = intent.getStringExtra("Message");
            if (message != null && message.length() > 0) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
