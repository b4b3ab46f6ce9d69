package com.torbedor.iReader.online.activity;

import android.content.DialogInterface;

/** 付费提示上的不付费 */
class FeeCancelListener implements DialogInterface.OnClickListener {
    private final FeeDialogActivity mActivity;

    FeeCancelListener(FeeDialogActivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.finishWithResult(false);
    }
}
