package com.torbedor.iReader.http;

import com.torbedor.iReader.tools.FILE;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 一次 HTTP 取数据（字符串或文件），在后台线程进行，结果以 OnHttpEventListener 的事件报告；
 * cancel 之后不再报告任何事件。
 */
public class HttpChannel {
    public static final int EVENT_ERROR = 0;
    public static final int EVENT_HEADER = 4;
    public static final int EVENT_STRING = 5;
    public static final int EVENT_FILE_DONE = 7;
    public static final int EVENT_TIMER = 8;
    /** 写文件时两次定时通知之间至少的毫秒数 */
    private static final long TIMER_MS = 300;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private OnHttpEventListener mListener;
    private volatile boolean mCancelled;
    private volatile Call mCall;
    private String mFilePath;
    private byte[] mPostData;

    private String mAddedData;

    /** 随通道带着的数据，供监听者用 getAddedData 取回 */
    public void setAddedData(String data) {
        mAddedData = data;
    }

    public String getAddedData() {
        return mAddedData;
    }

    public void setOnHttpEventListener(OnHttpEventListener listener) {
        mListener = listener;
    }

    public void setRequestProperty(String key, String value) {
        mHeaders.put(key, value);
    }

    /** 取 url 的正文，以事件 5 交出字符串 */
    public void getUrlString(String url) {
        run(url, null, false);
    }

    /** 把 data 发到 url（POST，Content-Type 取 setRequestProperty 所设），以事件 5 交出答复 */
    public void getUrlString(String url, byte[] data) {
        mPostData = data;
        run(url, null, false);
    }

    /** 把 url 存为文件 path（原有内容丢弃），完成时事件 7 */
    public void getUrlFile(String url, String path) {
        run(url, path, false);
    }

    /** 续传：服务器按 Range 答复 206 时接在文件 path 后面写，否则从头写 */
    public void getUrlFileContinue(String url, String path) {
        run(url, path, true);
    }

    public void cancel() {
        mCancelled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    /** 删掉本通道写的文件 */
    public void deleteFile() {
        if (mFilePath != null) {
            FILE.delete(mFilePath);
        }
    }

    private void fire(int event, Object msg) {
        OnHttpEventListener l = mListener;
        if (!mCancelled && l != null) {
            l.onHttpEvent(this, event, msg);
        }
    }

    private void run(final String url, final String path, final boolean append) {
        mFilePath = path;
        Request.Builder rb;
        try {
            rb = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            fire(EVENT_ERROR, "bad url");
            return;
        }
        for (Map.Entry<String, String> e : mHeaders.entrySet()) {
            rb.header(e.getKey(), e.getValue());
        }
        if (mPostData != null) {
            String type = mHeaders.get("Content-Type");
            rb.post(RequestBody.create(type == null ? null : MediaType.parse(type), mPostData));
        }
        final Request request = rb.build();
        new Thread(new Runnable() {
            public void run() {
                Response resp;
                try {
                    Call call = CLIENT.newCall(request);
                    mCall = call;
                    if (mCancelled) {
                        call.cancel();
                    }
                    resp = call.execute();
                } catch (Exception e) {
                    fire(EVENT_ERROR, "connect error");
                    return;
                }
                try {
                    if (!resp.isSuccessful()) {
                        fire(EVENT_ERROR, "http " + resp.code());
                        return;
                    }
                    DATA_ON_RECV head = new DATA_ON_RECV();
                    head.contentLength = (int) resp.body().contentLength();
                    fire(EVENT_HEADER, head);
                    if (path == null) {
                        fire(EVENT_STRING, resp.body().string());
                        return;
                    }
                    try (InputStream in = resp.body().byteStream();
                            OutputStream out = new FileOutputStream(path, append && resp.code() == 206)) {
                        byte[] buf = new byte[8192];
                        long last = System.currentTimeMillis();
                        for (int n; (n = in.read(buf)) > 0;) {
                            out.write(buf, 0, n);
                            if (System.currentTimeMillis() - last >= TIMER_MS) {
                                out.flush();
                                last = System.currentTimeMillis();
                                fire(EVENT_TIMER, null);
                            }
                        }
                    }
                    fire(EVENT_TIMER, null);
                    fire(EVENT_FILE_DONE, path);
                } catch (Exception e) {
                    fire(EVENT_ERROR, "recv body error");
                } finally {
                    resp.close();
                }
            }
        }).start();
    }
}
