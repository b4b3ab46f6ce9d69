/*
 * Runs an Alipay payment on a background thread and reports the outcome to the rest of the app. On
 * success it sends message 614 through APP and broadcasts an OK intent. On any other result it
 * sends 615 to the current handler, with a JSON payload built from a mapped order status, and
 * broadcasts a FAIL intent. The two message arguments given to startPay are passed back unchanged
 * with either report.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.tools.LOG;

/**
 * Alipay工具类
 */
public class AlipayHelper {
    public static final String ALIPAY_PACKAGE         = "com.alipay.mobilepay.android";
    public static final String ALIPAY_PAY_ACTION      = "com.alipay.android.app.pay";
    public static final String ALIPAY_PAY_SUCCESS_ACTION = "com.alipay.android.app.pay.ACTION_PAY_SUCCESS";
    /**
     * Result status that selects the success path; any other status, including none, counts as
     * failure.
     */
    public static final String SUCCESS_CODE      = "9000";

    /**
     * Written by startPay and read by the worker thread only when it reports, not copied when the
     * thread starts.
     */
    public int msgArg1;
    public int msgArg2;

    /**
     * Returns at once. PayTask.pay blocks until the payment ends, so it runs on its own thread and
     * must not run on the main thread.
     */
    public void startPay(final Activity activity, final String payInfo, int msg_arg1, int msg_arg2) {
        this.msgArg1 = msg_arg1;
        this.msgArg2 = msg_arg2;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用支付接口，获取支付结果
                String resultStr = new PayTask(activity).pay(payInfo, true);
                // 解析支付结果
                AlipayResult payResult = null;
                // If parsing throws, payResult stays null, and the failure path runs with a null
                // status and result.
                try {
                    payResult = new AlipayResult(resultStr);
                } catch (Exception e) {
                    LOG.e(e);
                }
                // Starts as the failure code, so a missing result is reported as a failure.
                int what = 615;
                String resultCode = null, result = null;
                if (payResult != null) {
                    resultCode = payResult.getResultStatus();
                    result = payResult.getResult();
                    if (TextUtils.equals(payResult.getResultStatus(), SUCCESS_CODE)) {
                        what = 614;
                    } else {
                        what = 615;
                    }
                }
                if (what == 614) {
                    APP.sendMessage(what, msgArg1, msgArg2);
                    Intent intent = new Intent("com.torbedor.iReader.RECEIVER_FEE_ZHIFUBAO_OK");
                    intent.putExtra("status", resultCode);
                    intent.putExtra("result", result);
                    APP.getAppContext().sendBroadcast(intent);
                } else {
                    // With no current handler, no failure message is sent and no FAIL broadcast
                    // goes out either.
                    if (APP.getCurrHandler() != null) {
                        Message msg = APP.getCurrHandler().obtainMessage();
                        msg.what = what;
                        msg.arg1 = msgArg1;
                        msg.arg2 = msgArg2;
                        int orderStatus = -8000;
                        // A switch on a null String throws, so a null status is mapped to "" and
                        // reaches the default branch.
                        String resultCodeStr = resultCode == null ? "" : resultCode;
                        // For example, "6001" gives -9000 and "6002" gives -9001. Any other
                        // status, including the "" for an unparsed result, gives -8000.
                        switch (resultCodeStr) {
                            case "6001":
                                orderStatus = -9000;
                                break;
                            case "6002":
                                orderStatus = -9001;
                                break;
                            default:
                                orderStatus = -8000;
                        }
                        msg.obj = HandlerMessageHelper.getPayResultJson(orderStatus);
                        APP.sendMessage(msg);
                        Intent intent = new Intent("com.torbedor.iReader.RECEIVER_FEE_ZHIFUBAO_FAIL");
                        intent.putExtra("status", resultCode);
                        intent.putExtra("result", result);
                        APP.getAppContext().sendBroadcast(intent);
                    }
                }
            }
        }).start();
    }
}
