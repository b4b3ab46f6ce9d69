package com.torbedor.iReader.online.loader;

import android.content.Context;

import com.vellelor.iReader.data.UserData;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** 在后台把用户日志（日志目录的 log.0）传到给定地址，传成功后清空它 */
public class UserLogUploader {
    public UserLogUploader(Context context, final String url) {
        final File log = new File(UserData.getInstance().logDirPath, "log.0");
        new Thread(new Runnable() {
            public void run() {
                Request req = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("text/plain"), log)).build();
                try (Response resp = new OkHttpClient().newCall(req).execute()) {
                    if (resp.isSuccessful()) {
                        new java.io.FileOutputStream(log).close();
                    }
                } catch (Exception e) {
                    // 下次再传
                }
            }
        }).start();
    }
}
