package com.torbedor.iReader.online.js;

import android.content.Context;

import org.json.JSONObject;

/** 充值：这里没有支付渠道，一律答复未支付 */
public class RechargeAction extends AbsJs {
    public RechargeAction(JSONObject params, Context context) {
        super(params, context);
    }

    @Override
    public void execute() {
        send("com.torbedor.ireader.pay.fail", null);
    }
}
