/*
 * Receives the result of an Alipay share. On creation it hands its launching intent to the shared
 * API holder, which calls onResp with the outcome. onResp maps the error code to a message and
 * notifies the share singleton on success only. In every case it then recycles the singleton,
 * shows a toast and closes the activity. Incoming requests are ignored.
 */
package com.vellelor.iReaderFree15.apshare;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.thirdAuthor.AlipayShareApiHolder;

/**
 * 支付宝分享回调界面
 */
public class ShareEntryActivity extends ActivityBase implements IAPAPIEventHandler {
    
    public ShareEntryActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        AlipayShareApiHolder.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;

        // Following the resource names, 0 is success, -2 cancel, -3 send failure and -4 denial.
        // Any other code shows the unknown message.
        switch (resp.errCode) {
        case 0:
            result = R.string.errcode_success;
            Share.getInstance().onShareApSuccess();
            break;
        case -2:
            result = R.string.errcode_cancel;
            break;
        case -3:
            result = R.string.errcode_send_fail;
            break;
        case -4:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }
        
        // Runs for every outcome, after the success callback, so share state is released before
        // the toast and finish.
        Share.getInstance().recycle();

        APP.showToast(result);
        
        finish();
    }

}
