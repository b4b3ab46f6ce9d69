/*
 * Starts an Alipay payment for an order passed in the launching intent and finishes once a result
 * code is handled. onCreate makes the order id unique, builds a quoted key-value order string,
 * RSA-signs it, and hands the signed string to AlipayClient together with the PayHandler.
 * handlePayResult reads the resultCode field to pick success or failure handling and then closes
 * the activity.
 */
package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.alipay.AlipayClient;
import com.torbedor.iReader.online.alipay.DialogHelper;
import com.torbedor.iReader.online.alipay.PayChecker;
import com.torbedor.iReader.online.alipay.RsaSigner;

import java.net.URLEncoder;
import java.util.Random;

public final class AliPayActivity extends Activity {
    /**
     * Package-private, unlike the other order fields, and rewritten in onCreate to end with the
     * final order id.
     */
    String orderUrl = "";
    private String orderId = "";
    private String money = "";
    private String callbackUrl = "";
    private Handler handler = new PayHandler(this);
    private ProgressDialog progressDialog = null;

    // Reacts to the current result code and closes the activity.
    static void handlePayResult(AliPayActivity activity) {
        // 9000 leads to PaySuccessNotifier, 404 to a message, and any other code closes the
        // activity with no feedback.
        if (activity.resultCode == 9000) {
            new PaySuccessNotifier(activity, activity.getApplicationContext());
        } else if (activity.resultCode == 404) {
            AppContext.showMessage(activity, 2131297004, false);
        }
        activity.finish();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.callbackUrl = getIntent().getStringExtra("CallbackUrl");
        this.money = getIntent().getStringExtra("Money");
        this.orderUrl = getIntent().getStringExtra("OrderUrl");
        this.orderId = getIntent().getStringExtra("OrderByUser");
        // If the OrderByUser extra is missing, String.valueOf turns the null into the text "null"
        // before the suffix is added.
        String str = this.orderId;
        Random rd = new Random();
        // nextInt(89999) gives 0 to 89998, so the suffix is always five digits from 10000 to
        // 99998; for example "A12" with a draw of 24567 becomes "A1234567".
        this.orderId = new StringBuilder(String.valueOf(str)).append(rd.nextInt(89999) + 10000).toString();
        String str2 = this.orderUrl;
        // The order URL gets the suffixed id, so it matches the out_trade_no sent below.
        this.orderUrl = new StringBuilder(String.valueOf(str2)).append(this.orderId).toString();
        PayChecker payChecker = new PayChecker(this, this.handler);
        // PayChecker receives the same handler, and nothing is sent when it reports the payment
        // service unavailable.
        if (payChecker.isAvailable()) {
            try {
                if ("YOUR_PARTNER_ID".length() > 0) {
                    String orderInfo = new StringBuilder("partner=\"").append("YOUR_PARTNER_ID").append("\"").toString();
                    // Each step appends an ampersand and one quoted field, giving partner, seller,
                    // out_trade_no, subject, body, total_fee and notify_url in that order; the
                    // same literal fills both partner and seller.
                    String orderInfo2 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(orderInfo)).append("&").toString())).append("seller=\"").append("YOUR_PARTNER_ID").append("\"").toString();
                    String orderInfo3 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(orderInfo2)).append("&").toString())).append("out_trade_no=\"").append(this.orderId).append("\"").toString();
                    String orderInfo4 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(orderInfo3)).append("&").toString())).append("subject=\"").append(getResources().getString(R.string.ali_buy_title_txt)).append("\"").toString();
                    String orderInfo5 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(orderInfo4)).append("&").toString())).append("body=\"").append(getResources().getString(R.string.ali_buy_body_txt)).append("\"").toString();
                    String orderInfo6 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(orderInfo5)).append("&").toString())).append("total_fee=\"").append(this.money).append("\"").toString();
                    String orderInfo7 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(orderInfo6)).append("&").toString())).append("notify_url=\"").append(this.callbackUrl).append("\"").toString();
                    // The signature covers only the seven fields built so far, so sign and
                    // sign_type must be appended after signing, and the signature is URL-encoded
                    // first.
                    String signEncode = URLEncoder.encode(RsaSigner.sign(orderInfo7, "YOUR_RSA_PRIVATE_KEY"));
                    // Unlike the fields above, sign_type is written with its quotes inside the
                    // literal, giving sign_type="RSA".
                    String signedOrderInfo = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(orderInfo7)).append("&").toString())).append("sign=").append("\"").append(signEncode).append("\"").toString();
                    String signedOrderInfo2 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(signedOrderInfo)).append("&").toString())).append("sign_type=").append("\"RSA\"").toString();
                    AlipayClient aliClient = new AlipayClient();
                    // If the client refuses to start the payment, onCreate returns without a
                    // progress dialog and the activity stays open.
                    if (!aliClient.pay(signedOrderInfo2, this.handler, this)) {
                        return;
                    }
                    // Any earlier progress dialog is closed first so only one is shown while the
                    // payment runs.
                    try {
                        if (this.progressDialog != null && this.progressDialog.isShowing()) {
                            this.progressDialog.dismiss();
                            this.progressDialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.progressDialog = DialogHelper.showProgress(this, getResources().getString(R.string.loading));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    /**
     * Starts at 404, so handlePayResult takes the failure branch unless something sets the field
     * to 9000 first.
     */
    int resultCode = 404;
}
