/*
 * Keeps the local bookshelf and a cloud bookshelf in step, running its work on one low-priority
 * HandlerThread through a single shared instance. A run (syncNow) refreshes local shelf data and
 * fetches the cloud list and version. It then does one of three things: imports a legacy shelf,
 * uploads the recorded local add/del/update actions, or matches both sides, reconciles them and
 * reports the result. The two version strings, the local book list, the four match lists and the
 * pending upload/download lists are shared state, changed mostly on the sync thread; lock guards
 * shelf reloads. File transfer is a later phase: each finished report sets pendingUploadFlag, and
 * syncFiles then posts FILE_SYNC_FLAG.
 */
package cloudsync2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloudsync.BookShelfListCallback;
import callback.DownloadSelectCallback;
import callback.SyncCallback;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import app.bookshelf.sync.ShelfSyncManager2;
import app.bookshelf.sync.BookshelfSyncManager;

import app.bookshelf.BookShelfManager;
import app.bookshelf.ShelfItem;

import bookshelf.BookShelfCloudFetcher;

import app.util.BytesDecoder;

import cloudsync.BookshelfCloudSync;

import app.model.AlreBex;
import model.ShelfInfo;

import config.ConfigCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfCloudManager
{

    // 常量
    public static final String TAG = "BookShelfCloudManager";

    /**
     * 25 * 60 * 1000 = 1,500,000 ms; used as both the first delay and the period of the repeating
     * timer task.
     */
    public static final int SYNC_INTERVAL_MS = 25 * 60 * 1000;

    /**
     * Milliseconds slept after each batch is written in insertCloudItems and updateLocalBooks, so
     * a long import is paced rather than written in one burst.
     */
    public static final int RETRY_DELAY_MS = 20;

    /**
     * Largest number of items handed to the store in one call; for example, 120 items are written
     * as batches of 50, 50 and 20.
     */
    public static final int BATCH_SIZE = 50;

    /**
     * Handler message that replaces the repeating timer task and also starts a sync at once.
     */
    public static final int SYNC_FLAG_ONE = 1;

    /**
     * Handler message that hands pendingDownloads and pendingUploads to the file sync managers.
     */
    public static final int FILE_SYNC_FLAG = 2;

    /**
     * Created lazily by getInstance. The static pendingUploadFlag below is set whenever a shelf
     * report finishes, and syncFiles consumes it, so each signal starts at most one file sync.
     */
    public static BookShelfCloudManager instance;

    // 待执行文件同步
    public static boolean pendingUploadFlag;


    // 版本与空间
    public String uploadVersion = "";

    /**
     * Set from "current_version" in parseCloudShelf. syncNow copies it into uploadVersion before
     * fetching, so after the fetch equal values mean the cloud shelf has not moved since the last
     * run.
     */
    public String cloudVersion = "";

    /**
     * Remaining cloud space, computed as total_storage minus current_storage from the latest
     * response; for example, 1000 total and 400 used gives 600. Until a response arrives it holds
     * the largest long value. It is passed to CloudSyncManager.startSync.
     */
    public long freeStorage = Long.MAX_VALUE;


    // 数据结构，两侧匹配
    public ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> folderBooksMap;


    /**
     * Replaced as a whole in reloadShelfData. Whether it is empty decides the merge rule in
     * requestOldShelfBooks.
     */
    public volatile CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> cloudShelfList;

    /**
     * Held by reloadShelfData and flushStore so that swapping the shelf references and fixing
     * folder names never interleave.
     */
    public final Object lock = new Object();

    /**
     * Holds the cloud book list and version from the latest successful fetch; matchBooks reads
     * cloudBooks from it.
     */
    public final ShelfInfo shelfInfo = new ShelfInfo();

    /**
     * matchBooks fills this list and the three below it. bothSidesBooks and matchedCloudItems are
     * always appended as a pair, so index i of one refers to the same book as index i of the
     * other; processBothSidesBooks relies on this.
     */
    public final CopyOnWriteArrayList<BookHolder> localOnlyBooks = new CopyOnWriteArrayList<>();

    public final CopyOnWriteArrayList<BookHolder> bothSidesBooks = new CopyOnWriteArrayList<>();


    public final CopyOnWriteArrayList<AlreBex> matchedCloudItems = new CopyOnWriteArrayList<>();

    public final CopyOnWriteArrayList<AlreBex> cloudOnlyItems = new CopyOnWriteArrayList<>();


    // 上传，下载
    public final CopyOnWriteArrayList<BookHolder> pendingUploads = new CopyOnWriteArrayList<>();

    /**
     * Local-file books that are marked as uploaded but whose file is missing on disk;
     * collectMissingLocalFiles fills it.
     */
    public final CopyOnWriteArrayList<BookHolder> pendingDownloads = new CopyOnWriteArrayList<>();


    /**
     * Reusable buffer for insertCloudItems; it is cleared before the loop and after every flush,
     * so it is empty between calls.
     */
    public final List<BookshelfSyncManager.ShelfItem> insertBatch = new ArrayList<>();

    /**
     * Reusable buffer for updateLocalBooks, cleared the same way as insertBatch.
     */
    public final List<BookHolder> updateBatch = new ArrayList<>();

    /**
     * Local shelf store used for reading the shelf, fixing folder names and writing cloud changes
     * in batches.
     */
    public final ShelfSyncManager2 shelfDataStore = new ShelfSyncManager2();

    /**
     * The repeating task currently scheduled; it is replaced each time SYNC_FLAG_ONE is handled.
     */
    public TimerTask syncTask;

    /**
     * One Timer thread runs syncTask. Its run calls syncNow, which reposts itself onto the sync
     * thread.
     */
    public final Timer syncTimer = new Timer();

    /**
     * Client for the cloud shelf fetch and upload calls; it reports results through
     * BookShelfListCallback.
     */
    public final BookShelfCloudFetcher cloudSyncApi = new BookShelfCloudFetcher();

    /**
     * Most recent legacy-shelf HTTP request; each step of the old-shelf import replaces it.
     */
    public HttpRequest shelfRequest;

    /**
     * Built by buildLocalBooks from cloudShelfList. It holds only holders with mRealAddShelf, both
     * top-level books and books inside folders.
     */
    public List<BookHolder> localBooks = new ArrayList<>();

    // 同步工作线程
    public final HandlerThread syncThread = new HandlerThread("book_file_sync_thread")
    {
        @Override
        public void run()
        {
            // Lowers the thread to the lowest priority before the looper starts, so shelf matching
            // and batch writes yield to UI work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            super.run();
        }
    };
    /**
     * Bound to syncThread's looper; posting here runs sync steps one at a time in order on that
     * thread.
     */
    public final Handler syncHandler;

    // 构造方法，启动线程，注册Handler
    public BookShelfCloudManager()
    {
        // The thread has to be started before getLooper is called; HandlerThread.getLooper returns
        // null for a thread that has not started.
        syncThread.start();
        syncHandler = new Handler(syncThread.getLooper())
        {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                super.handleMessage(msg);
                LOG.D("CLOUD_SYNC", "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                switch (msg.what)
                {
                    // 定时同步
                    case SYNC_FLAG_ONE:
                    {
                        // cancelSyncTask also clears both pending file lists, so restarting the
                        // timer drops any file transfer queued before.
                        cancelSyncTask();
                        LOG.D("CLOUD_SYNC", "同步任务重新启动: " + System.currentTimeMillis());
                        syncTask = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                LOG.V("CLOUD_SYNC", "同步任务自动循环: " + System.currentTimeMillis());
                                syncNow();
                            }
                        };
                        // The first timed run comes one interval after this point and then repeats
                        // each interval; the direct call below covers the sync that is due now.
                        syncTimer.schedule(syncTask, SYNC_INTERVAL_MS, SYNC_INTERVAL_MS);
                        syncNow();
                    }
                    break;

                    // 执行文件同步
                    case FILE_SYNC_FLAG:
                    {
                        // Downloads are queued with AlreBexSyncManager first; uploads then start
                        // with the freeStorage known at this moment.
                        AlreBexSyncManager.getInstance().addCloudBooks(pendingDownloads);
                        CloudSyncManager.getInstance().startSync(pendingUploads, freeStorage);
                    }
                    break;
                }
            }
        };
    }


    public static BookShelfCloudManager getInstance()
    {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each creating an
        // instance.
        if (instance == null)
        {
            synchronized (BookShelfCloudManager.class)
            {
                if (instance == null)
                {
                    instance = new BookShelfCloudManager();
                }
            }
        }
        return instance;
    }

    // 两者都非空且不相同
    public static boolean isDifferent(String first, String second)
    {
        // Examples: ("a","b") gives true, ("a","a") gives false, and ("", "b") gives false because
        // an empty value never counts as different.
        return !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second) && !TextUtils.equals(first, second);
    }

    // 取消定时同步并清空文件同步列表
    public void cancelSyncTask()
    {
        // Cancelling the task only stops its future runs; syncTimer stays usable for the next
        // schedule.
        if (syncTask != null)
        {
            syncTask.cancel();
        }
        pendingDownloads.clear();
        pendingUploads.clear();
    }


    // 版本
    public String getCloudVersion()
    {
        return cloudVersion;
    }

    public String getUploadVersion()
    {
        return uploadVersion;
    }

    // 收集本地文件缺失的已同步书籍
    public void collectMissingLocalFiles()
    {
        // This local variable hides the localBooks field, so the field is not changed here.
        // collectLocalShelf reloads the store, so the check below sees the current database state.
        List<BookHolder> localBooks = collectLocalShelf();
        if (localBooks != null && localBooks.size() > 0)
        {
            for (BookHolder book : localBooks)
            {
                if (book == null)
                {
                    continue;
                }
                // Only uploaded local-file books with a path are checked. For example, a synced
                // book whose file was deleted from storage is queued so its file can be downloaded
                // again. Entries are appended without removing duplicates; syncFiles clears the
                // list before it calls this method.
                if (book.isLocalBook()
                        && book.mIsCloudSynced
                        && !TextUtils.isEmpty(book.mBookPath))
                {
                    if (!new File(book.mBookPath).exists())
                    {
                        pendingDownloads.add(book);
                    }
                }
            }
        }
    }


    //获取文件夹书籍列表
    public CopyOnWriteArrayList<BookHolder> getFolderBooks(String folderName)
    {
        // The map stays null until the first reloadShelfData.
        if (folderBooksMap == null)
        {
            return null;
        }
        return folderBooksMap.get(folderName);
    }

    public CopyOnWriteArrayList<BookHolder> getPendingUploadBooks()
    {
        return pendingUploads;
    }


    // 设置版本号
    public void setCloudVersion(String version)
    {
        this.cloudVersion = version;
    }

    public void setUploadVersion(String version)
    {
        this.uploadVersion = version;
    }

    // 外部同步入口
    public void scheduleSync()
    {
        // Same gate as in syncNow: auto sync must be on and the shelf must be in Normal display
        // mode. The message is delayed 100 ms.
        if (!BookshelfCloudSync.isAutoSyncBookShelf()
                || BookShelfManager.getInstance().getDisplayMode() != BookShelfFragment.ShelfMode.Normal)
        {
            return;
        }
        syncHandler.sendEmptyMessageDelayed(SYNC_FLAG_ONE, 100);
    }

    // 根据本地版本号和本地更新同步信息，上传到云端书架
    public void reportLocalChanges(final String currentVersion, final String changes, final boolean autoSync)
    {
        if (cloudSyncApi == null)
        {
            return;
        }
        LOG.D("CLOUD_SYNC", "本地操作开始上报到云端书架，当前版本：" + currentVersion + "  上报信息：" + changes);
        // Sends the current version with the JSON of add/del/update actions. A failure is answered
        // by code, as the log texts say. For 100001 it retries after 2000 ms through the main
        // handler. For 100006 it syncs again at once. For 100011 it still signals file sync. For
        // 100005 it shows the storage-full dialog on the UI thread. Because the 100011 test stands
        // on its own, 100001 and 100006 also reach the else chain.
        cloudSyncApi.uploadBookShelf(currentVersion, changes, new BookShelfListCallback()
        {
            @Override
            public void onFail(int errorCode, String errorMsg)
            {
                if (errorCode == 100001)
                {
                    LOG.E("CLOUD_SYNC", "服务端正在同步数据，稍后重试！ code: " + errorCode + "  msg: " + errorMsg);
                    if (IreaderApplication.getInstance().mainHandler != null)
                    {   //稍后重试
                        IreaderApplication.getInstance().mainHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                syncNow();
                            }
                        }, 2000);
                    }
                }
                if (errorCode == 100006)
                {
                    LOG.E("CLOUD_SYNC", "版本信息不一致重新同步！ code: " + errorCode + "  msg: " + errorMsg);
                    syncNow();
                }
                if (errorCode == 100011)
                {
                    LOG.E("CLOUD_SYNC", "没有数据需要处理错误! code: " + errorCode + "  msg: " + errorMsg);
                    if (autoSync && BookshelfCloudSync.isAutoSyncLocalBook())
                    {
                        Message msg = new Message();
                        msg.what = 910046;
                        pendingUploadFlag = true;
                        APP.sendMessage(msg);
                    }
                }
                else
                {
                    if (errorCode == 100003)
                    {
                        LOG.E("CLOUD_SYNC", "信息解压失败! code: " + errorCode + "  msg: " + errorMsg);
                    }
                    else if (errorCode == 100004)
                    {
                        LOG.E("CLOUD_SYNC", "信息验签失败! code: " + errorCode + "  msg: " + errorMsg);
                    }
                    else if (errorCode == 100005)
                    {
                        LOG.E("CLOUD_SYNC", "已经达到最大空间限制! code: " + errorCode + "  msg: " + errorMsg);
                        PluginRely.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                BookshelfCloudSync.showVolumeFullDialog(APP.getCurrActivity());
                            }
                        });
                    }
                    else
                    {
                        LOG.E("CLOUD_SYNC", "书架信息上传失败！ code: " + errorCode + "  msg: " + errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess(int resultCode, JSONObject resultJson)
            {
                // 书架信息上传成功
                if (resultCode == 0 && resultJson != null)
                {
                    // 已用空间与总空间
                    long currentUsed = resultJson.optLong("current_storage", 0);
                    long totalLimit = resultJson.optLong("total_storage", 0);
                    // 更新
                    freeStorage = totalLimit - currentUsed;
                    // The result is handed on first, then the shared shelf is flagged and
                    // reloaded, so later reads see the state after the upload.
                    BookshelfCloudSync.handleUploadResult(resultJson);
                    BookshelfSyncManager.getInstance().markNeedReload();
                    BookshelfSyncManager.getInstance().reloadIfNeeded();
                    // Only report calls made with autoSync set this flag and send message 910046;
                    // syncFiles later uses the flag.
                    if (autoSync && BookshelfCloudSync.isAutoSyncLocalBook())
                    {
                        Message msg = new Message();
                        msg.what = 910046;
                        pendingUploadFlag = true;
                        APP.sendMessage(msg);
                    }
                }
            }
        });
    }

    // 立即同步
    public void syncNow()
    {
        // Any caller thread (timer, main handler or HTTP callback) is sent onto the sync thread,
        // so the whole run touches shared lists from one thread.
        if (Looper.myLooper() != syncThread.getLooper())
        {
            syncHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    syncNow();
                }
            });
            return;
        }
        if (!BookshelfCloudSync.isAutoSyncBookShelf()
                || BookShelfManager.getInstance().getDisplayMode() != BookShelfFragment.ShelfMode.Normal)
        {
            return;
        }
        // 上传版本号更新
        uploadVersion = cloudVersion;
        // 刷新本地书架
        flushStore();
        // Folder names are fixed first, then localBooks is rebuilt from the refreshed shelf, so
        // matching works on current data.
        reloadShelfData();
        // 文件同步任务清空
        clearPendingUploads();
        // 加载云端书架
        fetchCloudShelf(new SyncCallback()
        {
            @Override
            public void onComplete()
            {
                // 在同步线程处理
                syncHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // An empty cloudVersion, as left after a response without current_version,
                        // ends the run with no upload.
                        if (!TextUtils.isEmpty(cloudVersion))
                        {
                            // 未同步过老书架且云端版本为0时，请求老书架
                            if (!SPHelper.getInstance().getBoolean("key_load_old_cloud_shelf_succ_" + PluginRely.getUserName(), false) &&
                                    cloudVersion.equals("0"))
                            {
                                requestOldShelf();
                            }
                            else if (cloudVersion.equals(uploadVersion))
                            {   //  用户云版本无变化，先上传本地信息
                                uploadLocalChanges();
                            }
                            else
                            {   //  同步信息
                                syncShelf();
                            }
                        }
                    }
                });
            }
        });
    }

    // 获取云书架信息
    private void fetchCloudShelf(final SyncCallback callback)
    {
        // A failed fetch is only logged; the callback is not called, so the run stops there.
        if (cloudSyncApi != null)
        {
            LOG.D("CLOUD_SYNC", "开始获取云端书架信息，当前版本：" + uploadVersion);
            cloudSyncApi.fetchBookShelf(uploadVersion, new BookShelfListCallback()
            {
                @Override
                public void onFail(int errorCode, String errorMsg)
                {
                    LOG.D("CLOUD_SYNC", "获取空间信息失败！ code: " + errorCode + " msg: " + errorMsg);
                }

                @Override
                public void onSuccess(int resultCode, JSONObject resultJson)
                {
                    // 进行解析云端书架信息
                    if (resultCode == 0)
                    {
                        parseCloudShelf(resultJson);
                        // 进行更新
                        if (callback != null)
                        {
                            callback.onComplete();
                        }
                    }
                }
            });
        }
    }

    // 解析云端书架信息，记录云端版本和剩余空间
    private void parseCloudShelf(JSONObject resultJson)
    {
        // The previous list is cleared in place and the version is reset before parsing. A null
        // response therefore leaves shelfInfo empty but leaves cloudVersion unchanged.
        List<AlreBex> oldCloudBooks = shelfInfo.cloudBooks;
        if (oldCloudBooks != null)
        {
            oldCloudBooks.clear();
        }
        shelfInfo.version = "";
        List<String> alreBexIds = new ArrayList<>();
        if (resultJson != null)
        {
            List<AlreBex> cloudBooks = new ArrayList<>();
            JSONArray data = resultJson.optJSONArray("data");
            if (data != null && data.length() > 0)
            {
                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null)
                    {
                        AlreBex cloud = BookshelfCloudSync.parseAlreBexInfo(item);
                        // Entries are kept only if they have a bookId not seen before, and the
                        // first one wins; for example, ids [a, b, a] give [a, b]. The seen-id
                        // check scans the list, so cost grows with the square of the list length.
                        if (cloud != null && !TextUtils.isEmpty(cloud.bookId) && !alreBexIds.contains(cloud.bookId))
                        {
                            alreBexIds.add(cloud.bookId);
                            cloudBooks.add(cloud);
                        }
                    }
                }
            }
            LOG.V("CLOUD_SYNC", "请求获取云端列表长度：" + cloudBooks.size());
            shelfInfo.cloudBooks = cloudBooks;
            String version = resultJson.optString("current_version", "");
            shelfInfo.version = version;
            cloudVersion = version;
            long currentUsed = resultJson.optLong("current_storage", 0L);
            freeStorage = resultJson.optLong("total_storage", 0L) - currentUsed;
            LOG.V("CLOUD_SYNC", "解析云书架信息  " + cloudVersion);
        }
    }


    private void requestOldShelf()
    {
        // Legacy-shelf probe. Code 20711, logged as nothing to sync, sets the user flag and
        // uploads local changes. Code 0 treats body as the address of the shelf file. Any other
        // code shows the restore-failure toast.
        shelfRequest = new HttpRequest();
        shelfRequest.setListener(new HttpEventListener()
        {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data)
            {
                if (type == HttpEvent.EVENT_ERROR)
                {
                    LOG.V("CLOUD_SYNC", "同步失败，网络错误");
                }
                else if (type == HttpEvent.EVENT_STRING)
                {
                    // If the JSON fails to parse, code stays -1, so the failure toast branch runs.
                    int code = -1;
                    String body = null;
                    try
                    {
                        JSONObject response = new JSONObject((String) data);
                        code = response.optInt("code");
                        body = response.optString("body");
                    }
                    catch (JSONException e)
                    {
                        LOG.E("log", e.getMessage());
                    }
                    if (code == 20711)
                    {
                        LOG.V("CLOUD_SYNC", "当前无可同步书籍");
                        SPHelper.getInstance().setBoolean("key_load_old_cloud_shelf_succ_" + PluginRely.getUserName(), true);
                        uploadLocalChanges();
                    }
                    else if (code == 0)
                    {
                        LOG.V("CLOUD_SYNC", "有可同步书籍");
                        requestOldShelfBooks(body);
                    }
                    else
                    {
                        APP.showToast(APP.getString(R.string.bookshelf_sync_restore_fail));
                        LOG.V("CLOUD_SYNC", "同步失败，稍后再试");
                    }
                }
            }
        });
        shelfRequest.getUrlString(URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD) + "&enableSync=1");
    }

    // 根据书架是否有内容选择同步规则
    private void requestOldShelfBooks(String url)
    {
        // Returns without setting the user flag, so a later run with cloud version "0" tries the
        // import again.
        if (ConfigCenter.getInstance().isRestricted())
        {
            return;
        }
        // A non-empty local shelf uses merge mode 0, which filters against local books. An empty
        // shelf uses mode 1, which takes the cloud entries as they are.
        if (cloudShelfList != null && cloudShelfList.size() != 0)
        {
            LOG.V("CLOUD_SYNC", "同步规则为组合云端和设备信息");
            downloadOldShelf(url, 0);
        }
        else
        {
            LOG.V("CLOUD_SYNC", "同步规则为只同步云端信息");
            downloadOldShelf(url, 1);
        }
    }

    private void downloadOldShelf(String url, final int syncFlag)
    {
        shelfRequest = new HttpRequest();
        shelfRequest.setListener(new HttpEventListener()
        {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data)
            {
                if (type == HttpEvent.EVENT_ERROR)
                {
                    LOG.E("CLOUD_SYNC", "书籍同步失败:网络错误");
                }
                else if (type == HttpEvent.EVENT_BYTES)
                {
                    // Decoding, parsing and the store writes run on the sync thread rather than in
                    // the HTTP callback.
                    syncHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                String responseStr;
                                // 解密
                                byte[] dstBytes = BytesDecoder.decode((byte[]) data);
                                responseStr = new String(dstBytes, "UTF-8");

                                String jsonString = Util.encrypt(responseStr);
                                // 解析
                                List<BookshelfSyncManager.ShelfItem> oldItems = JSON.parseArray(jsonString, BookshelfSyncManager.ShelfItem.class);
                                // 过滤需要同步的书籍
                                List<BookshelfSyncManager.ShelfItem> needSyncBooklist = filterCloudItems(oldItems, syncFlag);
                                // 新云书架添加老书架信息
                                if (needSyncBooklist != null && needSyncBooklist.size() > 0)
                                {
                                    LOG.V("CLOUD_SYNC", "设置旧云书架同步记录书籍列表长度：" + needSyncBooklist.size());
                                    insertCloudItems(needSyncBooklist, false);
                                    flushStore();
                                }
                                // 更新当前书架状态
                                reloadShelfData();
                                // The flag is set even when nothing needed importing. Any
                                // exception above skips this line, which leaves the flag unset so
                                // a later run tries again.
                                SPHelper.getInstance().setBoolean("key_load_old_cloud_shelf_succ_" + PluginRely.getUserName(), true);
                                LOG.V("CLOUD_SYNC", "设置旧云书架同步记录标识！");
                                // 进行本地信息上传
                                uploadLocalChanges();
                                APP.sendEmptyMessage(10112);
                            }
                            catch (Exception e)
                            {
                                LOG.E("CLOUD_SYNC", "书籍同步失败: " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
        shelfRequest.downloadBytes(url);
    }


    // 过滤老书架中需要同步的书籍
    private List<BookshelfSyncManager.ShelfItem> filterCloudItems(List<BookshelfSyncManager.ShelfItem> oldItems, int syncFlag)
    {
        // removeDuplicates works on the list in place; the null and empty checks guard only that
        // call.
        List<BookshelfSyncManager.ShelfItem> itemList = oldItems;
        if (itemList != null && !itemList.isEmpty())
        {
            BookshelfSyncManager.getInstance().removeDuplicates(itemList);
        }
        // 只同步云端信息时不与本地比对
        if (syncFlag == 1)
        {
            return expandFolderItems(itemList);
        }
        if (itemList == null || itemList.size() == 0)
        {
            return null;
        }
        // 删除本地已有的书和类型超出范围的书
        for (BookHolder bookHolder : localBooks)
        {
            // 跳过本地书
            if (bookHolder.isLocalBook())
            {
                continue;
            }
            // 老书架遍历
            for (int j = itemList.size() - 1; j >= 0; j--)
            {
                BookshelfSyncManager.ShelfItem shelfItem = itemList.get(j);
                ShelfItem itemInfo = shelfItem.itemInfo;
                // 文件夹
                if (itemInfo.shelfItemType == 2)
                {
                    ArrayList<BookHolder> folder = shelfItem.folder;
                    for (int k = folder.size() - 1; k >= 0; k--)
                    {
                        BookHolder kBook = folder.get(k);
                        if (kBook.mBookType > 27 || kBook.mBookId == bookHolder.mBookId)
                        {
                            folder.remove(k);
                        }
                    }
                    // A folder left empty by the filtering above is dropped as a whole.
                    if (folder.size() <= 0)
                    {
                        itemList.remove(j);
                    }
                }
                else
                {
                    BookHolder book = shelfItem.book;
                    if (book.mBookType > 27 || book.mBookId == bookHolder.mBookId)
                    {
                        itemList.remove(j);
                    }
                }
            }
        }
        return expandFolderItems(itemList);
    }


    // 刷新
    public void reloadShelfData()
    {
        // Reading the shared manager's lists and rebuilding localBooks happen under lock, so
        // flushStore cannot run in between.
        synchronized (lock)
        {
            cloudShelfList = BookshelfSyncManager.getInstance().getShelfItems();
            folderBooksMap = BookshelfSyncManager.getInstance().getBookGroups();
            // The lists are fetched again after reloadIfNeeded when either one is missing or the
            // shared manager says it needs reloading.
            if (cloudShelfList == null || folderBooksMap == null || BookshelfSyncManager.getInstance().isNeedReload())
            {
                BookshelfSyncManager.getInstance().reloadIfNeeded();
                cloudShelfList = BookshelfSyncManager.getInstance().getShelfItems();
                folderBooksMap = BookshelfSyncManager.getInstance().getBookGroups();
            }
            buildLocalBooks();
        }
    }

    private void buildLocalBooks()
    {
        // The list is cleared in place, so references to localBooks held elsewhere see the new
        // contents.
        if (localBooks != null)
        {
            localBooks.clear();
        }
        if (cloudShelfList != null && cloudShelfList.size() > 0)
        {
            for (BookshelfSyncManager.ShelfItem it : cloudShelfList)
            {
                ShelfItem meta = it.itemInfo;
                if (meta != null && meta.shelfItemType == 1 && it.book != null)
                {
                    BookHolder h = it.book;
                    if (localBooks == null)
                    {
                        continue;
                    }
                    // Only holders with mRealAddShelf are collected. Top-level books get the
                    // folder name "书架", and books in folders get the folder's class.
                    if (h.mRealAddShelf)
                    {
                        h.mFolderName = "书架";
                        // 更新 本地书数据库补齐md5和id
                        if (h.isLocalBook() && (TextUtils.isEmpty(h.mLocalBookFileMd5) || TextUtils.isEmpty(h.mLocalBookId)))
                        {
                            if (TextUtils.isEmpty(h.mLocalBookFileMd5))
                            {
                                h.mLocalBookFileMd5 = BookshelfCloudSync.getFileMd5Upper(h.mBookPath);
                            }
                            if (TextUtils.isEmpty(h.mLocalBookId))
                            {
                                h.mLocalBookId = h.mLocalBookFileMd5 + BookshelfCloudSync.md5Upper(h.mBookPath);
                            }
                            // 更新数据 数据库
                            DBAdapter.getInstance().updateBookCloudInfo(h.mID, h.mLocalBookId, h.mBookName, h.mLocalBookFileMd5, h.mIsCloudSynced, h.mCoverId, h.mCoverName);
                        }
                        // 添加所有本地书
                        localBooks.add(h);
                    }
                }
                else if (meta != null && meta.shelfItemType == 2 && !TextUtils.isEmpty(meta.shelfItemClass))
                {
                    // Folder contents come from folderBooksMap keyed by the folder class; a folder
                    // with no entry in the map is skipped.
                    CopyOnWriteArrayList<BookHolder> list = getFolderBooks(it.itemInfo.shelfItemClass);
                    if (list == null)
                    {
                        continue;
                    }
                    for (BookHolder h : list)
                    {
                        if (localBooks == null)
                        {
                            continue;
                        }
                        if (h.mRealAddShelf)
                        {
                            h.mFolderName = it.itemInfo.shelfItemClass;
                            if (h.isLocalBook() && (TextUtils.isEmpty(h.mLocalBookFileMd5) || TextUtils.isEmpty(h.mLocalBookId)))
                            {
                                if (TextUtils.isEmpty(h.mLocalBookFileMd5))
                                {
                                    h.mLocalBookFileMd5 = BookshelfCloudSync.getFileMd5Upper(h.mBookPath);
                                }
                                if (TextUtils.isEmpty(h.mLocalBookId))
                                {
                                    h.mLocalBookId = h.mLocalBookFileMd5 + BookshelfCloudSync.md5Upper(h.mBookPath);
                                }

                                DBAdapter.getInstance().updateBookCloudInfo(h.mID,
                                        h.mLocalBookId,
                                        h.mBookName,
                                        h.mLocalBookFileMd5,
                                        h.mIsCloudSynced,
                                        h.mCoverId,
                                        h.mCoverName);
                            }
                            localBooks.add(h);
                        }
                    }
                }
            }
        }
    }

    private void uploadLocalChanges()
    {
        // 获取本地更新操作记录
        JSONArray added = BookshelfCloudSync.getActionArray("add");
        JSONArray deleted = BookshelfCloudSync.getActionArray("del");
        JSONArray updatedBooks = BookshelfCloudSync.getActionArray("update");

        if (localBooks != null && localBooks.size() > 0)
        {
            JSONObject updateActions = null;
            try
            {
                // A map from book id to flags for fields changed locally. If it is missing or
                // fails to parse, it stays null and every synced book is handled as having no
                // local flags.
                String updateStr = SPHelper.getInstance().getString("key_cloud_update_action", "");
                if (!TextUtils.isEmpty(updateStr))
                {
                    updateActions = new JSONObject(updateStr);
                }
            }
            catch (Exception e)
            {
                LOG.E("CLOUD_SYNC", "解析更新动作信息失败：" + e.getMessage());
            }
            // Unsynced local files are queued for upload, and unsynced online books are recorded
            // as "add". Synced books go to updateCloudSyncedBook with no cloud item, so only books
            // flagged for a local name or folder change get a fresh "update" entry.
            for (BookHolder book : localBooks)
            {
                // 未更新同步的本地文件，上传
                if (!book.mIsCloudSynced)
                {
                    if (book.isLocalBook())
                    {
                        addPendingUpload(book);
                    }
                    else
                    {
                        BookshelfCloudSync.upsertBookOperation(book, added);
                    }
                }
                else
                {
                    updateCloudSyncedBook(book, null, updatedBooks, null, updateActions);
                }
            }
        }
        // 获取本地记录信息，持久化
        try
        {
            JSONObject operations = new JSONObject();
            operations.put("add", added);

            // Invalid del entries are removed before the actions are saved and reported.
            BookshelfCloudSync.removeInvalidActions(deleted);

            operations.put("del", deleted);
            operations.put("update", updatedBooks);
            SPHelper.getInstance().setString("key_book_sync_action", operations.toString());
            // 上传版本记录
            uploadVersion = cloudVersion;
            // With no actions to report, the shelf upload is skipped and the file-sync signal is
            // sent straight away.
            if (added.length() <= 0 && deleted.length() <= 0 && updatedBooks.length() <= 0)
            {
                // 自动同步开启
                if (BookshelfCloudSync.isAutoSyncLocalBook())
                {
                    Message msg = new Message();
                    msg.what = 910046;
                    pendingUploadFlag = true;
                    APP.sendMessage(msg);
                }
            }
            else
            {
                // 上传云书架
                reportLocalChanges(uploadVersion, operations.toString(), true);
            }
        }
        catch (JSONException e)
        {
            // 错误记录
            e.printStackTrace();
        }
    }

    // 添加本地文件同步数组
    private void addPendingUpload(BookHolder book)
    {

        // Books already uploaded are skipped, and so is any book whose mID is already queued; for
        // example, calling this twice for mID 7 leaves one entry.
        if (book == null || book.mIsCloudSynced)
        {
            return;
        }
        long bookId = book.mID;

        for (int i = 0; i < pendingUploads.size(); i++)
        {
            if (pendingUploads.get(i).mID == bookId)
            {
                return;
            }
        }
        pendingUploads.add(book);
    }

    // 合并本地与云端书架
    private void syncShelf()
    {
        // 获取本地更新动作
        JSONArray added = BookshelfCloudSync.getActionArray("add");
        JSONArray deleted = BookshelfCloudSync.getActionArray("del");
        JSONArray updatedBooks = BookshelfCloudSync.getActionArray("update");
        // 匹配
        matchBooks();

        // 匹配后处理
        processShelfOnlyBooks(added);
        processCloudOnlyBooks(deleted);
        processBothSidesBooks(updatedBooks);
        // 更新本地记录
        try
        {
            JSONObject operations = new JSONObject();
            operations.put("add", added);

            BookshelfCloudSync.removeInvalidActions(deleted);

            operations.put("del", deleted);
            operations.put("update", updatedBooks);
            SPHelper.getInstance().setString("key_book_sync_action", operations.toString());
            uploadVersion = cloudVersion;

            if (added.length() <= 0 && deleted.length() <= 0 && updatedBooks.length() <= 0)
            {
                if (BookshelfCloudSync.isAutoSyncLocalBook())
                {
                    // 自动同步本地书已开启
                    Message msg = new Message();
                    msg.what = 910046;
                    pendingUploadFlag = true;
                    APP.sendMessage(msg);
                }
            }
            else
            {
                // 上报书架信息
                reportLocalChanges(uploadVersion, operations.toString(), true);
            }
        }
        catch (JSONException e)
        {
            LOG.E("CLOUD_SYNC", "上传书籍信息异常" + e.getMessage());
        }
    }

    // 刷新书架信息
    public void flushStore()
    {
        // Folder-name fixes share the lock with reloadShelfData.
        synchronized (lock)
        {
            shelfDataStore.fixLocalFolderNames();
        }
    }

    //匹配所有的书
    private void matchBooks()
    {
        // All four lists are cleared each run, which keeps the pair order in bothSidesBooks and
        // matchedCloudItems aligned from index 0.
        localOnlyBooks.clear();
        bothSidesBooks.clear();
        matchedCloudItems.clear();
        cloudOnlyItems.clear();
        // 构建本地书列表
        if (localBooks == null)
        {
            localBooks = new ArrayList<>();
            buildLocalBooks();
        }
        // The key is mLocalBookId for local files and the decimal mBookId for online books. If two
        // books share a key, the later one wins.
        Map<String, BookHolder> alreBexIdMap = new HashMap<>();
        for (BookHolder book : localBooks)
        {
            if (book == null)
            {
                continue;
            }
            if (book.isLocalBook())
            {
                if (!TextUtils.isEmpty(book.mLocalBookId))
                {
                    alreBexIdMap.put(book.mLocalBookId, book);
                }
            }
            else
            {
                alreBexIdMap.put(String.valueOf(book.mBookId), book);
            }

        }
        // 云端所有书籍id
        List<String> allAlreBexIdList = new ArrayList<>();
        // 遍历寻找书籍
        if (shelfInfo.cloudBooks != null && shelfInfo.cloudBooks.size() > 0)
        {
            for (AlreBex mCloudItem : shelfInfo.cloudBooks)
            {
                // 跳过空项
                if (mCloudItem == null)
                {
                    continue;
                }
                // For example, a cloud item with bookId "123" matches an online book with mBookId
                // 123, and a local file matches when mLocalBookId equals the cloud bookId.
                BookHolder matchedBook = alreBexIdMap.get(mCloudItem.bookId);
                // 两端都有
                if (matchedBook != null)
                {
                    matchedCloudItems.add(mCloudItem);
                    bothSidesBooks.add(matchedBook);
                }
                else
                {
                    cloudOnlyItems.add(mCloudItem);
                }
                // 存下云端书籍id
                allAlreBexIdList.add(mCloudItem.bookId);
            }
            // 仅书架有的书
            for (BookHolder book : localBooks)
            {
                if (book == null)
                {
                    continue;
                }
                // A local-file book with an empty mLocalBookId was never put in the map, so it is
                // never matched. It always lands in localOnlyBooks because a null id is never in
                // allAlreBexIdList.
                String bookId = book.isLocalBook() ? book.mLocalBookId : String.valueOf(book.mBookId);
                if (!allAlreBexIdList.contains(bookId))
                {
                    localOnlyBooks.add(book);
                }
            }
        }
        else
        {
            // 全部添加
            localOnlyBooks.addAll(localBooks);
        }
    }

    // 收集仅云端有的书
    private void collectCloudOnlyItems()
    {
        // Matching here is a linear scan over localBooks for each cloud item. A cloud bookId
        // counts as found if it equals either the book's decimal mBookId or its mLocalBookId.
        cloudOnlyItems.clear();
        if (localBooks == null || localBooks.size() <= 0)
        {
            localBooks = new ArrayList<>();
            buildLocalBooks();
        }
        if (shelfInfo.cloudBooks != null && shelfInfo.cloudBooks.size() > 0)
        {
            for (AlreBex cloud : shelfInfo.cloudBooks)
            {
                if (localBooks != null && localBooks.size() > 0)
                {
                    boolean found = false;
                    for (BookHolder book : localBooks)
                    {
                        String bookId = String.valueOf(book.mBookId);
                        String localBookId = book.mLocalBookId;
                        if (!TextUtils.isEmpty(bookId) && bookId.equals(cloud.bookId)
                                || !TextUtils.isEmpty(localBookId) && localBookId.equals(cloud.bookId))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        cloudOnlyItems.add(cloud);
                    }
                    continue;
                }
                cloudOnlyItems.add(cloud);
            }
        }
    }

    // 仅仅书架有
    private void processShelfOnlyBooks(JSONArray added)
    {
        if (localOnlyBooks.size() > 0)
        {
            LOG.V("CLOUD_SYNC", "处理仅书架有的书列表");
            List<BookHolder> toDeleteLocal = new ArrayList<>();
            for (BookHolder book : localOnlyBooks)
            {
                handleShelfHolder(book, added, toDeleteLocal);
            }
            //删除仅本地无云端数据的书籍和文件夹
            if (toDeleteLocal.size() > 0)
            {
                // The add array is passed in, so the action entries of the books being deleted are
                // removed from it.
                deleteLocalBooks(toDeleteLocal, added);
            }
        }
    }

    private void handleShelfHolder(BookHolder holder, JSONArray added, List<BookHolder> toDeleteLocal)
    {

        if (holder == null)
        {
            return;
        }
        // A synced book that is missing from the cloud is deleted locally. An unsynced book is
        // new: online books are recorded as "add", and local files are queued for upload.
        if (holder.mIsCloudSynced)
        {
            toDeleteLocal.add(holder);
        }
        else
        {
            if (!holder.isLocalBook())
            {
                BookshelfCloudSync.upsertBookOperation(holder, added);
            }
            else
            {
                addPendingUpload(holder);
            }
        }
    }

    private void deleteLocalBooks(List<BookHolder> books, JSONArray deleted)
    {
        if (books == null || books.size() <= 0)
        {
            return;
        }
        try
        {
            // If an exception skips setTransactionSuccessful, endTransaction in finally closes the
            // transaction without marking it successful, and the error is only logged.
            DBAdapter.getInstance().beginTransaction();

            for (BookHolder b : books)
            {
                DBAdapter.getInstance().deleteBook(b.mID);

                // Each folder that is left empty after its book is deleted is removed too.
                DBAdapter.getInstance().deleteFolderIfIsEmpty(b.mFolderName);
                // The same key rule as matchBooks decides which action entry belongs to this book.
                String bookId = b.isLocalBook() ? b.mLocalBookId : String.valueOf(b.mBookId);
                BookshelfCloudSync.removeActionByBookId(bookId, deleted);
            }
            DBAdapter.getInstance().setTransactionSuccessful();
        }
        catch (Exception e)
        {
            LOG.E("CLOUD_SYNC", "云同步删除本地异常：" + e.getMessage());
        }
        finally
        {
            DBAdapter.getInstance().endTransaction();
        }
    }

    //处理仅云端有的书
    private void processCloudOnlyBooks(JSONArray deleted)
    {
        if (cloudOnlyItems.size() <= 0)
        {
            return;
        }
        LOG.V("CLOUD_SYNC", "处理仅云端有的书列表");
        // A cloud-only item with a pending local "del" action is not inserted again. For example,
        // with del containing "42", cloud item 42 is skipped and cloud item 43 is inserted.
        List<AlreBex> missingInDeleted = new ArrayList<>();
        for (AlreBex c : cloudOnlyItems)
        {
            boolean found = false;
            if (deleted != null && deleted.length() > 0)
            {
                for (int i = 0; i < deleted.length(); i++)
                {
                    JSONObject o = deleted.optJSONObject(i);
                    if (o == null)
                    {
                        continue;
                    }
                    String bookId = o.optString("book_id");
                    // optString returns an empty string when "book_id" is absent, so such entries
                    // never match.
                    if (bookId.equals(c.bookId))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    missingInDeleted.add(c);
                }
            }
            else
            {
                missingInDeleted.add(c);
            }
        }
        if (missingInDeleted.size() > 0)
        {
            // The cloud items are turned into shelf items, duplicates are removed, folders are
            // expanded, and the result is inserted with shouldShow set.
            List<BookshelfSyncManager.ShelfItem> list = BookshelfCloudSync.dedupeBookList(BookshelfCloudSync.buildAlreBexList(missingInDeleted));
            if (list.size() > 0)
            {
                insertCloudItems(expandFolderItems(list), true);
                BookshelfSyncManager.getInstance().markNeedReload();
                APP.sendEmptyMessage(10112);
            }
        }
    }

    // 处理均有书信息
    private void processBothSidesBooks(JSONArray updated)
    {
        if (bothSidesBooks.size() <= 0)
        {
            return;
        }
        LOG.V("CLOUD_SYNC", "处理两端都有的书列表");

        JSONObject updateActions = null;
        try
        {
            String updateStr = SPHelper.getInstance().getString("key_cloud_update_action", "");
            if (!TextUtils.isEmpty(updateStr))
            {
                updateActions = new JSONObject(updateStr);
            }
        }
        catch (Exception e)
        {
            LOG.E("CLOUD_SYNC", "解析更新动作信息失败：" + e.getMessage());
        }

        List<BookHolder> toUpdateLocal = new ArrayList<>();
        for (int i = 0; i < bothSidesBooks.size(); i++)
        {
            BookHolder book = bothSidesBooks.get(i);
            AlreBex cloud = null;
            // The size check protects the pairing by index between the two match lists.
            if (i < matchedCloudItems.size())
            {
                cloud = matchedCloudItems.get(i);
            }
            if (book == null || cloud == null)
            {
                continue;
            }
            // 如果已上传云端
            if (book.mIsCloudSynced)
            {
                updateCloudSyncedBook(book, cloud, updated, toUpdateLocal, updateActions);
            }
            else
            {
                // cloudFolder与class合一
                String cloudFolder = BookshelfCloudSync.getFolderNameForCloudInfo(cloud);
                book.mBookName = cloud.bookName;
                book.mFolderName = cloudFolder;
                book.mBookClass = cloudFolder;
                book.mIsCloudSynced = true;
                book.mCoverId = cloud.coverId;
                book.mCoverName = cloud.coverName;
                toUpdateLocal.add(book);
            }
        }
        // 本地更新存储
        if (toUpdateLocal.size() > 0)
        {
            updateLocalBooks(toUpdateLocal);
            BookshelfSyncManager.getInstance().markNeedReload();
            APP.sendEmptyMessage(10112);
        }
    }

    private void updateCloudSyncedBook(BookHolder book, AlreBex cloud, JSONArray updated, List<BookHolder> toUpdateLocal, JSONObject updateActions)
    {
        if (book == null || !book.mIsCloudSynced)
        {
            return;
        }
        // For each field without a local-change flag, the cloud value replaces the book's value.
        // If the name or folder was changed locally, the book's "update" action is replaced with
        // its current state. A cover flag only keeps the local cover. Changes in this branch stay
        // on the holder and are not queued in toUpdateLocal.
        if (updateActions != null)
        {
            try
            {
                String bookId = book.isLocalBook() ? book.mLocalBookId : String.valueOf(book.mBookId);
                JSONObject updateInfo = updateActions.optJSONObject(bookId);
                if (updateInfo != null)
                {
                    boolean hasLocalBookName = updateInfo.optBoolean("book_name");
                    boolean hasLocalFolderHierarchy = updateInfo.optBoolean("folder_hierarchy");
                    boolean hasLocalCoverName = updateInfo.optBoolean("cover_name");
                    if (!hasLocalBookName)
                    {
                        if (cloud != null)
                        {
                            book.mBookName = cloud.bookName;
                        }
                    }
                    if (!hasLocalFolderHierarchy)
                    {
                        if (cloud != null)
                        {
                            String cloudFolder = BookshelfCloudSync.getFolderNameForCloudInfo(cloud);
                            book.mFolderName = cloudFolder;
                            book.mBookClass = cloudFolder;
                        }
                    }
                    if (!hasLocalCoverName)
                    {
                        if (cloud != null)
                        {
                            book.mCoverName = cloud.coverName;
                        }
                    }
                    if (hasLocalBookName || hasLocalFolderHierarchy)
                    {
                        BookshelfCloudSync.removeActionByBookId(bookId, updated);
                        BookshelfCloudSync.upsertBookOperation(book, updated);
                    }
                }
                else
                {
                    // With no flags, the cloud wins only when the name or the folder differs; a
                    // change in the cover alone does not cause a store write.
                    if (cloud != null)
                    {
                        String cloudFolder = BookshelfCloudSync.getFolderNameForCloudInfo(cloud);
                        if (!TextUtils.equals(book.mBookName, cloud.bookName) ||
                                !TextUtils.equals(book.mFolderName, cloudFolder))
                        {
                            book.mBookName = cloud.bookName;
                            book.mFolderName = cloudFolder;
                            book.mBookClass = cloudFolder;
                            book.mIsCloudSynced = true;
                            book.mCoverId = cloud.coverId;
                            book.mCoverName = cloud.coverName;
                            if (toUpdateLocal != null)
                            {
                                toUpdateLocal.add(book);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                LOG.E("CLOUD_SYNC", "处理本地更新操作信息异常：" + e.getMessage());
            }
        }
        else
        {
            if (cloud != null)
            {
                String cloudFolder = BookshelfCloudSync.getFolderNameForCloudInfo(cloud);
                if (!TextUtils.equals(book.mBookName, cloud.bookName) ||
                        !TextUtils.equals(book.mFolderName, cloudFolder))
                {
                    book.mBookName = cloud.bookName;
                    book.mFolderName = cloudFolder;
                    book.mBookClass = cloudFolder;
                    book.mIsCloudSynced = true;
                    book.mCoverId = cloud.coverId;
                    book.mCoverName = cloud.coverName;
                    if (toUpdateLocal != null)
                    {
                        toUpdateLocal.add(book);
                    }
                }
            }
        }
    }

    /**
     * Same decision as the loop in processBothSidesBooks, except that an unsynced book does not
     * get mBookClass set here. toUpdateLocal must not be null on that path.
     */
    private void handleAlreBex(BookHolder book, AlreBex cloud, JSONArray updated, List<BookHolder> toUpdateLocal, JSONObject updateActions)
    {
        if (book == null || cloud == null)
        {
            return;
        }
        if (book.mIsCloudSynced)
        {
            updateCloudSyncedBook(book, cloud, updated, toUpdateLocal, updateActions);
        }
        else
        {
            book.mBookName = cloud.bookName;
            book.mFolderName = BookshelfCloudSync.getFolderNameForCloudInfo(cloud);
            book.mIsCloudSynced = true;
            book.mCoverId = cloud.coverId;
            book.mCoverName = cloud.coverName;
            toUpdateLocal.add(book);
        }
    }

    /**
     * Writes in batches of BATCH_SIZE and sleeps after each one, the last included; for example,
     * 51 items give batches of 50 and 1 with two pauses. An interrupt is only logged.
     */
    private void insertCloudItems(List<BookshelfSyncManager.ShelfItem> items, boolean shouldShow)
    {
        LOG.V("CLOUD_SYNC", "执行云端数据插入书架，插入列表：" + items.size());
        if (items.size() > 0)
        {
            insertBatch.clear();
            for (int i = 0; i < items.size(); i++)
            {
                insertBatch.add(items.get(i));

                // The second test flushes the final batch, which may be smaller than BATCH_SIZE.
                if (insertBatch.size() >= BATCH_SIZE || i >= items.size() - 1)
                {
                    insertBatch.size();
                    shelfDataStore.syncCloudBooks(insertBatch, shouldShow);
                    insertBatch.clear();
                    try
                    {
                        Thread.sleep(RETRY_DELAY_MS);
                    }
                    catch (InterruptedException e)
                    {
                        LOG.E("CLOUD_SYNC", "云端添加书籍信息异常：" + e.getMessage());
                    }
                }
            }
        }
        LOG.V("CLOUD_SYNC", "完成云端数据插入书架");
    }

    /**
     * Same batching as insertCloudItems, but it updates the folders of existing books.
     */
    private void updateLocalBooks(List<BookHolder> books)
    {
        LOG.V("CLOUD_SYNC", "执行更新本地书架，更新列表：" + books.size());
        if (books.size() > 0)
        {
            updateBatch.clear();
            for (int i = 0; i < books.size(); i++)
            {
                updateBatch.add(books.get(i));
                if (updateBatch.size() >= BATCH_SIZE || i >= books.size() - 1)
                {
                    updateBatch.size();
                    shelfDataStore.updateBookFolders(updateBatch);
                    updateBatch.clear();
                    try
                    {
                        Thread.sleep(RETRY_DELAY_MS);
                    }
                    catch (InterruptedException e)
                    {
                        LOG.E("CLOUD_SYNC", "云端更新书籍信息异常：" + e.getMessage());
                    }
                }
            }
            LOG.V("CLOUD_SYNC", "完成更新本地书架");
        }
    }

    // 将文件夹展开为每本书一项
    private List<BookshelfSyncManager.ShelfItem> expandFolderItems(List<BookshelfSyncManager.ShelfItem> items)
    {
        // Each folder item becomes one item per book that shares the folder's itemInfo, in reverse
        // order; for example, folder [A, B, C] becomes C, B, A. Empty folders are dropped and
        // items that are not folders pass through unchanged.
        List<BookshelfSyncManager.ShelfItem> expandItems = new ArrayList<>();
        if (items == null || items.size() <= 0)
        {
            return expandItems;
        }
        ShelfItem itemInfo;
        for (BookshelfSyncManager.ShelfItem shelfItem : items)
        {
            itemInfo = shelfItem.itemInfo;
            if (itemInfo.shelfItemType == 2)
            {
                ArrayList<BookHolder> folder = shelfItem.folder;
                if (folder == null || folder.size() <= 0)
                {
                    continue;
                }
                for (int k = shelfItem.folder.size() - 1; k >= 0; k--)
                {
                    BookHolder bookHolder = shelfItem.folder.get(k);
                    if (bookHolder == null)
                    {
                        continue;
                    }
                    BookshelfSyncManager.ShelfItem singleItem = new BookshelfSyncManager.ShelfItem();
                    singleItem.itemInfo = itemInfo;
                    ArrayList<BookHolder> bookHolderList = new ArrayList<>();
                    bookHolderList.add(bookHolder);
                    singleItem.folder = bookHolderList;
                    expandItems.add(singleItem);
                }
            }
            else
            {
                expandItems.add(shelfItem);
            }
        }
        return expandItems;
    }


    // 本地书加载
    public List<BookHolder> collectLocalShelf()
    {
        // 加载本地
        shelfDataStore.reload();
        CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> items = shelfDataStore.getShelfItems();
        ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> foldersMap = shelfDataStore.getFolderBooks();
        List<BookHolder> result = new ArrayList<>();
        if (items == null || items.size() <= 0)
        {
            return result;
        }

        for (BookshelfSyncManager.ShelfItem shelfItem : items)
        {
            ShelfItem itemInfo = shelfItem.itemInfo;
            if (itemInfo != null && itemInfo.shelfItemType == 1 && shelfItem.book != null)
            {
                result.add(shelfItem.book);
            }
            else if (itemInfo != null && itemInfo.shelfItemType == 2 && !TextUtils.isEmpty(itemInfo.shelfItemClass))
            {
                CopyOnWriteArrayList<BookHolder> folderBooks = foldersMap == null ? null : foldersMap.get(itemInfo.shelfItemClass);
                if (folderBooks != null && folderBooks.size() > 0)
                {
                    result.addAll(folderBooks);
                }
            }
        }
        return result;
    }


    public void syncFiles()
    {
        // 开启自动同步
        if (!BookshelfCloudSync.isAutoSyncLocalBook() || !pendingUploadFlag)
        {
            return;
        }
        pendingUploadFlag = false;
        // The download list is rebuilt from the current shelf each time, while uploads keep what
        // the last shelf run queued.
        pendingDownloads.clear();
        //收集所有本地丢失文件
        collectMissingLocalFiles();
        LOG.V("CLOUD_SYNC", "开始执行文件同步，上传列表：" + pendingUploads.size() + "  下载列表：" + pendingDownloads.size());
        // 无需处理
        if (pendingUploads.size() <= 0 && pendingDownloads.size() <= 0)
        {
            pendingUploadFlag = false;
            return;
        }
        // With netType -1 nothing is sent and the lists stay queued until the next signal. With
        // netType 3 the sync is posted at once. Otherwise the mobile-traffic settings decide.
        int netType = PluginRely.getNetType();
        if (netType == -1)
        {
            return;
        }
        if (netType == 3)
        {
            pendingUploadFlag = false;
            syncHandler.sendEmptyMessageDelayed(FILE_SYNC_FLAG, 100);
            return;
        }
        // The sync is posted when mobile traffic is always allowed, or when asking is configured
        // and this session already allowed it once.
        if (BookshelfCloudSync.isMobileTrafficSyncAllowed()
                || (BookshelfCloudSync.shouldAskMobileTraffic() && BookshelfCloudSync.mobileTrafficAllowedOnce))
        {
            pendingUploadFlag = false;
            syncHandler.sendEmptyMessageDelayed(FILE_SYNC_FLAG, 100);
            return;
        }
        // The dialog is shown only while the bookshelf is open. Choice 1 posts the sync and choice
        // 2 drops both lists. In any case not covered here, nothing is sent and the lists stay as
        // they are.
        if (BookshelfCloudSync.isOnBookshelf
                && (BookshelfCloudSync.shouldAskMobileTraffic() && !BookshelfCloudSync.mobileTrafficAllowedOnce
                || BookshelfCloudSync.isMobileTrafficNeverAllowed() && BookshelfCloudSync.shouldShowTrafficSyncDialog()))
        {
            pendingUploadFlag = false;
            BookshelfCloudSync.showTrafficSyncDialog(APP.getCurrActivity(), new DownloadSelectCallback()
            {
                @Override
                public void onSelect(int Choice)
                {
                    if (Choice == 1)
                    {
                        syncHandler.sendEmptyMessageDelayed(FILE_SYNC_FLAG, 100);
                    }
                    else if (Choice == 2)
                    {
                        pendingUploads.clear();
                        pendingDownloads.clear();
                    }
                }
            });
        }
    }

    // 不触发文件上传
    public void clearPendingUploads()
    {
        // Used by syncNow before each run so uploads are queued again from fresh shelf data.
        pendingUploads.clear();
    }

    // 不触发文件下载
    public void clearPendingDownloads()
    {
        // Drops queued downloads; collectMissingLocalFiles rebuilds the list on the next file
        // sync.
        pendingDownloads.clear();
    }
}
