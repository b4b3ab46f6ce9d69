package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import download.DownloadInfo2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件（安装包等）下载任务：按保存路径管理，任务列表保存在本地，下载在后台线程进行；
 * 开始、进度（每百分之一）和结束以消息 99999（obj 为任务）发给当前界面
 */
public class FileDownloadManager {
    private static final FileDownloadManager sInstance = new FileDownloadManager();

    private final LinkedHashMap<String, DownloadInfo2> mTasks = new LinkedHashMap<>();
    private final OkHttpClient mClient = new OkHttpClient();
    private boolean mLoaded;

    public static FileDownloadManager getInstance() {
        return sInstance;
    }

    private File recordFile() {
        return new File(PATH.getCacheDirInternal(), "file_download_tasks");
    }

    @SuppressWarnings("unchecked")
    private synchronized void load() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        File f = recordFile();
        if (!f.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            mTasks.putAll((Map<String, DownloadInfo2>) in.readObject());
        } catch (Exception e) {
            f.delete();
        }
    }

    private synchronized void saveAll() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(recordFile()))) {
            out.writeObject(new LinkedHashMap<>(mTasks));
        } catch (Exception e) {
            // 记录写不进去时只在内存中保留
        }
    }

    public synchronized DownloadInfo2 getProperty(String savePath) {
        load();
        return mTasks.get(savePath);
    }

    /** 某类任务的列表 */
    public synchronized ArrayList<DownloadInfo2> getFilePropertys(int type) {
        load();
        ArrayList<DownloadInfo2> list = new ArrayList<>();
        for (DownloadInfo2 info : mTasks.values()) {
            if (info.type == type) {
                list.add(info);
            }
        }
        return list;
    }

    public synchronized void add(DownloadInfo2 info) {
        load();
        mTasks.put(info.fileInfo.savePath, info);
        saveAll();
    }

    /** 保存某个任务的最新状态 */
    public synchronized void saveTask(String savePath) {
        load();
        if (mTasks.containsKey(savePath)) {
            saveAll();
        }
    }

    /**
     * 取消任务并删掉记录；deleteFile 为 true 时同时删除已下载的文件
     */
    public synchronized void cancel(String savePath, boolean deleteFile) {
        load();
        DownloadInfo2 info = mTasks.remove(savePath);
        if (info != null) {
            info.fileInfo.status = 0;
        }
        if (deleteFile && savePath != null) {
            new File(savePath).delete();
            new File(savePath + ".tmp").delete();
        }
        saveAll();
    }

    /** 书被删掉：其下载记录一并删掉 */
    public synchronized void removeRecommedData(com.torbedor.iReader.bookshelf.item.BookHolder holder) {
        load();
        if (holder != null && mTasks.remove(holder.mBookPath) != null) {
            saveAll();
        }
    }

    /** 下载好的书被打开阅读：其下载记录删掉，文件留下 */
    public synchronized void removeRecommedDb(String savePath, int type, int bookId) {
        load();
        DownloadInfo2 info = mTasks.get(savePath);
        if (info != null && info.fileInfo.status == 4) {
            mTasks.remove(savePath);
            saveAll();
        }
    }

    /**
     * 已完成但文件已被删掉的任务，删除其记录
     */
    public synchronized void checkBookAndDeleteRecord() {
        load();
        boolean changed = false;
        for (java.util.Iterator<DownloadInfo2> it = mTasks.values().iterator(); it.hasNext(); ) {
            DownloadInfo2 info = it.next();
            if (info.fileInfo.status == 4 && !new File(info.fileInfo.savePath).exists()) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            saveAll();
        }
    }

    /**
     * 在后台开始（或继续）下载：先写临时文件，完成后改名为保存路径
     */
    public void start(final String savePath) {
        final DownloadInfo2 info;
        synchronized (this) {
            load();
            info = mTasks.get(savePath);
            if (info == null || info.fileInfo.status == 1) {
                return;
            }
            info.fileInfo.status = 1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }, "file_download").start();
    }

    private void download(DownloadInfo2 info) {
        File target = new File(info.fileInfo.savePath);
        File temp = new File(info.fileInfo.savePath + ".tmp");
        int status = 3;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Request request = new Request.Builder().url(info.fileInfo.url).build();
            try (Response response = mClient.newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    info.fileInfo.totalSize = response.body().contentLength();
                    info.fileInfo.downloadedSize = 0;
                    APP.sendMessage(99999, info);
                    long shown = 0;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            if (info.fileInfo.status != 1) {
                                return;
                            }
                            out.write(buf, 0, n);
                            info.fileInfo.downloadedSize += n;
                            if (info.fileInfo.totalSize > 0 && info.fileInfo.downloadedSize * 100 / info.fileInfo.totalSize > shown) {
                                shown = info.fileInfo.downloadedSize * 100 / info.fileInfo.totalSize;
                                APP.sendMessage(99999, info);
                            }
                        }
                    }
                    if (temp.renameTo(target)) {
                        status = 4;
                    }
                }
            }
        } catch (Exception e) {
            status = 3;
        } finally {
            boolean ended;
            synchronized (this) {
                ended = info.fileInfo.status == 1;
                if (ended) {
                    info.fileInfo.status = status;
                }
                if (mTasks.containsKey(info.fileInfo.savePath)) {
                    saveAll();
                }
            }
            if (ended) {
                APP.sendMessage(99999, info);
            }
        }
    }
}
