package com.torbedor.iReader.online.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torbedor.iReader.app.URL;
import com.vellelor.iReaderFree.R;

/** 网页指令（online.js.*Action）的结果：关等待框、提示、刷新页面或转去登录 */
class RequestReceiver extends BroadcastReceiver {
    private final OnlineAcivity mActivity;

    RequestReceiver(OnlineAcivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String message = intent.getStringExtra("Message");
        mActivity.dismissDialogs();
        if ("com.vellelor.iReader.online.collect.login".equals(action)) {
            mActivity.startActivity(new Intent(mActivity, TipToLoginActivity.class).putExtra("Action", action)
                    .putExtra("Message", mActivity.getString(R.string.online_login_to_collect))
                    .putExtra("url", URL.URL_BASE_PHP + "/store/u/p/login.php")
                    .putExtra("CollectUrl", intent.getStringExtra("CollectUrl")));
            return;
        }
        if ("com.torbedor.ireader.down.book.delete".equals(action)) {
            OnlineAcivity.showConfirmDialog(mActivity);
            return;
        }
        if ("com.vellelor.iReader.online.login.success".equals(action)
                || "com.vellelor.iReader.online.update.refresh".equals(action)) {
            mActivity.layout.reLoadWebView();
        } else if ("com.vellelor.iReader.online.page_need_show_error".equals(action)) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.error_title)
                    .setPositiveButton(R.string.online_retry, mActivity.retryListener)
                    .setNegativeButton(R.string.online_exit, mActivity.exitListener)
                    .setOnKeyListener(mActivity.keyListener).show();
        }
        if (message != null && message.length() > 0) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
