package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** 可取消的等待框上按返回键：停止网页加载并关掉等待框 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final AbsOnlineActivity mActivity;

    DialogKeyListener(AbsOnlineActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (mActivity.webView != null) {
            mActivity.webView.stopLoading();
        }
        mActivity.dismissDialogs();
        return true;
    }
}
