package com.torbedor.iReader.online.js;

import android.content.Context;

import com.vellelor.iReader.data.UserData;

import org.json.JSONObject;

/** 注册（autoRegister 时由服务器起用户名与密码），成功即为登录 */
public class RegisterAction extends AbsJs {
    private final boolean mAuto;

    public RegisterAction(JSONObject params, Context context, boolean auto) {
        super(params, context);
        mAuto = auto;
    }

    @Override
    public void execute() {
        JSONObject ok = post(mAuto ? "/online/autoRegister" : "/online/register");
        if (ok == null) {
            send("com.vellelor.iReader.online.login.fail", null);
            return;
        }
        UserData.lastBookPath = ok.optString("UserName");
        UserData.lastFontPath = "1";
        send("com.vellelor.iReader.online.login.success", ok.optString("Message"));
    }
}
