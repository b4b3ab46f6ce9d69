package com.torbedor.iReader.online.util;

import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.data.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 启动时的更新检查；检查过后 instance 指向它，网页据此把上次留下的用户日志传上去 */
public class UpdateChecker {
    public static UpdateChecker instance;
    /** 上次检查的回答：任务号（1 新版本，101 用户日志）-> 服务器的回答 */
    public static final Map<Integer, String> results = new ConcurrentHashMap<Integer, String>();
    private final List<Integer> mTasks = new ArrayList<Integer>();

    public UpdateChecker() {
        instance = this;
    }

    public static void reset() {
        results.clear();
    }

    public void addTask(int task) {
        mTasks.add(task);
    }

    /** 在后台逐个问服务器（URL_LOG_BASE/online/check?task=任务号），回答记入 results */
    public void start() {
        final List<Integer> tasks = new ArrayList<Integer>(mTasks);
        new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient();
                for (int task : tasks) {
                    Request req = new Request.Builder().url(URL.URL_LOG_BASE + "/online/check?task=" + task).build();
                    try (Response resp = client.newCall(req).execute()) {
                        if (resp.isSuccessful()) {
                            results.put(task, resp.body().string());
                        }
                    } catch (Exception e) {
                        // 没有网络时这次不查
                    }
                }
            }
        }).start();
    }

    /** 有待传的用户日志时给出上传地址，没有时为空串 */
    public String getUploadUrl() {
        return new File(UserData.getInstance().logDirPath, "log.0").length() > 0 ? URL.URL_LOG_BASE + "/online/userlog" : "";
    }
}
