package com.torbedor.iReader.online.js;

import android.content.Context;

import com.vellelor.iReader.data.UserData;

import org.json.JSONObject;

/** 改密码、改用户信息：以登录的用户名发给服务器 */
public class UserInfoAction extends AbsJs {
    public UserInfoAction(JSONObject params, Context context) {
        super(params, context);
    }

    @Override
    public void execute() {
        JSONObject ok = null;
        if (UserData.lastBookPath != null && UserData.lastBookPath.length() > 0) {
            try {
                mParams.put("UserName", UserData.lastBookPath);
            } catch (Exception e) {
                // put 只在键为 null 时出错
            }
            ok = post("/online/userInfo");
        }
        send(ok != null ? "com.vellelor.iReader.online.req.ok" : "com.vellelor.iReader.online.req.fail",
                ok != null ? ok.optString("Message") : null);
    }
}
