package com.torbedor.iReader.online.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vellelor.iReaderFree.R;

/** 充值的结果：付成功时刷新页面；这里没有支付渠道，其他结果都提示未支付 */
class PayReceiver extends BroadcastReceiver {
    private final OnlineAcivity mActivity;

    PayReceiver(OnlineAcivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.dismissDialogs();
        if ("com.torbedor.ireader.pay.ok".equals(intent.getAction())) {
            mActivity.layout.reLoadWebView();
        } else {
            Toast.makeText(mActivity, R.string.online_not_paid, Toast.LENGTH_SHORT).show();
        }
    }
}
