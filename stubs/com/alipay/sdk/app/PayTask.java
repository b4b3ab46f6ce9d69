// Stand-in for the Alipay SDK's PayTask (the payment app cannot run here): every payment answers
// unpaid, with the SDK's "cancelled by the user" status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
