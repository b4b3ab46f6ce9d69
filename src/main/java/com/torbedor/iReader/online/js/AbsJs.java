package com.torbedor.iReader.online.js;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网页（TorbeDorJS.do_command）发来的一条指令：mParams 是指令的 Data。
 * 结果以广播告诉在线页面，Message 附带要提示的文字。
 */
public abstract class AbsJs {
    protected final JSONObject mParams;
    protected final Context mContext;

    protected AbsJs(JSONObject params, Context context) {
        mParams = params == null ? new JSONObject() : params;
        mContext = context;
    }

    /** 执行指令（在调用者的线程上，可能访问网络） */
    public abstract void execute();

    protected final void send(String action, String message) {
        Intent intent = new Intent(action);
        if (message != null) {
            intent.putExtra("Message", message);
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * 把参数以 JSON 发到服务器 path 上。答复为 {"code":0,"msg":..,"body":{..}} 时返回 body（msg 放在其 Message 中），
     * 其他答复或连不上时为 null
     */
    protected final JSONObject post(String path) {
        Request req = new Request.Builder().url(URL.URL_BASE_PHP + path)
                .post(RequestBody.create(MediaType.parse("application/json"), mParams.toString())).build();
        try (Response resp = new OkHttpClient().newCall(req).execute()) {
            JSONObject answer = new JSONObject(resp.body().string());
            if (answer.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject body = answer.optJSONObject("body");
            return (body == null ? new JSONObject() : body).put("Message", answer.optString("msg"));
        } catch (Exception e) {
            return null;
        }
    }
}
