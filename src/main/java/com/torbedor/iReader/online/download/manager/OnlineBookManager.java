package com.torbedor.iReader.online.download.manager;

import android.content.Context;
import android.content.Intent;

import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.db.BookDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 书城下载的书：下到书籍目录（UserData.booksDir），下完记入书籍库。一个文件名同时只下一次。
 * 开始时广播 com.vellelor.iReader.downloadadd，结束时广播 ...online.req.ok 或 ...online.req.fail，Message 为文件名。
 */
public class OnlineBookManager {
    private static OnlineBookManager sInstance;
    private final Context mContext;
    private final Set<String> mDownloading = new HashSet<String>();

    private OnlineBookManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized OnlineBookManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new OnlineBookManager(context);
        }
        return sInstance;
    }

    public synchronized boolean isDownloading(String fileName) {
        return mDownloading.contains(fileName);
    }

    /** 开始下载；同名文件正在下载时返回 false */
    public boolean download(final String url, final String fileName) {
        synchronized (this) {
            if (!mDownloading.add(fileName)) {
                return false;
            }
        }
        mContext.sendBroadcast(new Intent("com.vellelor.iReader.downloadadd").putExtra("Message", fileName));
        new Thread(new Runnable() {
            public void run() {
                boolean ok = save(url, new File(UserData.booksDir + fileName));
                synchronized (OnlineBookManager.this) {
                    mDownloading.remove(fileName);
                }
                mContext.sendBroadcast(new Intent(ok ? "com.vellelor.iReader.online.req.ok"
                        : "com.vellelor.iReader.online.req.fail").putExtra("Message", fileName));
            }
        }).start();
        return true;
    }

    private boolean save(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        tmp.getParentFile().mkdirs();
        try (Response resp = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!resp.isSuccessful()) {
                return false;
            }
            try (InputStream in = resp.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(file)) {
                return false;
            }
            BookInfo info = new BookInfo();
            info.setFilePath(file.getPath());
            info.initFileInfo();
            BookDatabase db = new BookDatabase(mContext);
            db.insertBook(info);
            db.close();
            return true;
        } catch (Exception e) {
            tmp.delete();
            return false;
        }
    }
}
