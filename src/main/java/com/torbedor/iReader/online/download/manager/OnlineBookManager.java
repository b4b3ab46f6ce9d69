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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.torbedor.iReader.online.book.core.OnlineBookItem;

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
    /** 未下完的任务：文件名 -> 地址，程序重开后 loadTasks 接着下 */
    private final android.content.SharedPreferences mTasks;

    private OnlineBookManager(Context context) {
        mContext = context.getApplicationContext();
        mTasks = mContext.getSharedPreferences("online_book_tasks", Context.MODE_PRIVATE);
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
            mTasks.edit().putString(fileName, url).commit();
        }
        mContext.sendBroadcast(new Intent("com.vellelor.iReader.downloadadd").putExtra("Message", fileName));
        new Thread(new Runnable() {
            public void run() {
                boolean ok = save(url, fileName, new File(UserData.booksDir + fileName));
                synchronized (OnlineBookManager.this) {
                    mDownloading.remove(fileName);
                    mTasks.edit().remove(fileName).commit();
                }
                mContext.sendBroadcast(new Intent(ok ? "com.vellelor.iReader.online.req.ok"
                        : "com.vellelor.iReader.online.req.fail").putExtra("Message", fileName));
            }
        }).start();
        return true;
    }

    /** 接着下上次没下完的书 */
    public void loadTasks() {
        for (java.util.Map.Entry<String, ?> e : mTasks.getAll().entrySet()) {
            if (!isDownloading(e.getKey())) {
                download((String) e.getValue(), e.getKey());
            }
        }
    }

    /** 未下完的书，hash 为书籍路径的 hashCode */
    public synchronized ArrayList<OnlineBookItem> getBooks() {
        ArrayList<OnlineBookItem> list = new ArrayList<OnlineBookItem>();
        for (String name : mTasks.getAll().keySet()) {
            list.add(new OnlineBookItem(name, (UserData.booksDir + name).hashCode()));
        }
        return list;
    }

    /** 路径 hash 对应的任务在 getBooks 中的序号加 1，没有时为 0 */
    public int findTask(int hash) {
        ArrayList<OnlineBookItem> books = getBooks();
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).hash == hash) {
                return i + 1;
            }
        }
        return 0;
    }

    /** 去掉任务；下载中的那次下完也不记入书籍库，deleteFile 时连下了一半的文件也删去 */
    public synchronized void removeTask(int hash, boolean deleteFile) {
        for (OnlineBookItem b : getBooks()) {
            if (b.hash == hash) {
                mTasks.edit().remove(b.fileName).commit();
                if (deleteFile) {
                    new File(UserData.booksDir + b.fileName + ".tmp").delete();
                }
            }
        }
    }

    public synchronized void clearAll() {
        for (OnlineBookItem b : getBooks()) {
            removeTask(b.hash, true);
        }
    }

    private boolean save(String url, String fileName, File file) {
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
            if (!mTasks.contains(fileName)) {
                tmp.delete();
                return false;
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
