package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;

/** 付费提示上的同意付费 */
class FeeConfirmListener implements DialogInterface.OnClickListener {
    private final FeeDialogActivity mActivity;

    FeeConfirmListener(FeeDialogActivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.finishWithResult(true);
    }
}
