package com.torbedor.iReader.online.js;

import android.content.Context;

import com.vellelor.iReader.data.UserData;

import org.json.JSONObject;

/**
 * 登录、注销、检查验证码、找回密码。登录成功后记下用户名（UserData.lastBookPath，网页参数 usr）；
 * 注销清掉它。
 */
public class LoginAction extends AbsJs {
    private final String mAction;

    public LoginAction(JSONObject params, Context context, String action) {
        super(params, context);
        mAction = action;
    }

    @Override
    public void execute() {
        if ("logout".equals(mAction)) {
            UserData.lastBookPath = "";
            UserData.lastFontPath = "";
            return;
        }
        JSONObject ok = post("/online/" + mAction);
        if ("findPassword".equals(mAction)) {
            send(ok != null ? "com.vellelor.iReader.online.liofce.findPassword" : "com.vellelor.iReader.online.req.fail",
                    ok != null ? ok.optString("Message") : null);
        } else if (ok == null) {
            send("com.vellelor.iReader.online.login.fail", null);
        } else {
            if ("login".equals(mAction)) {
                UserData.lastBookPath = ok.optString("UserName");
                UserData.lastFontPath = "1";
            }
            send("com.vellelor.iReader.online.login.success", ok.optString("Message"));
        }
    }
}
