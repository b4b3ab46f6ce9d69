/*
 * Uploads local bookshelf books to cloud storage one at a time, then batches the uploaded books
 * into bookshelf add/update actions that a 15-second timer reports. startSync filters books into
 * the queue against the free space, and MSG_START_SYNC then schedules the report task and calls
 * prepareSync, which posts MSG_PROCESS_NEXT. processNext takes the queue head, and startUpload
 * hashes the file and requests an upload signature. The result picks either an STS resumable
 * upload or a signed-URL PUT. Completion paths clear the static busy flag, drop the book from the
 * queue, post an "uploaded" message and schedule the next MSG_PROCESS_NEXT, while a successful
 * upload first adds the book to reportBooks for the timer.
 */
package cloudsync2;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import downloadcallback.DownloadResultListener;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import bookshelf.BookShelfCloudFetcher;
import cloudsync.BookshelfCloudSync;
import downloadresult.DownloadUrlResult;
import permission.PermissionChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazy singleton. Messages for the handler built in the constructor run on the lowest-priority
 * upload thread, while the report task runs on the Timer's thread.
 */
public class CloudSyncManager {
    private static final String TAG_CLOUD_SYNC = "CLOUD_SYNC";
    private static final String BOOKSHELF_ADD = "add";
    private static final String BOOKSHELF_DEL = "del";
    private static final String BOOKSHELF_UPDATE = "update";
    private static final int MSG_START_SYNC = 1;
    private static final int MSG_PROCESS_NEXT = 2;
    /**
     * Set true by processNext before an upload starts and set false when that book is finished or
     * skipped. While it is true, processNext returns at once, so a new upload only starts after
     * the current one ends.
     */
    private static volatile boolean uploadBusy = false; // 控制是否有书籍正在上传
    /**
     * Books waiting to upload, where index 0 is the next one. Removals by index happen inside
     * synchronized(queue), and iteration relies on the copy-on-write snapshot.
     */
    private final CopyOnWriteArrayList<BookHolder> queue = new CopyOnWriteArrayList<>();
    /**
     * Books whose file is already on the server, either uploaded or found by MD5. The timer task
     * reports them and removes them only after a round that throws no exception.
     */
    private List<BookHolder> reportBooks = new CopyOnWriteArrayList<>(); // 上传结果上报
    private static CloudSyncManager instance;
    private final Handler handler;
    private final BookShelfCloudFetcher signService;
    /**
     * A single Timer for the instance, and each MSG_START_SYNC schedules a fresh uploadTask on it.
     */
    private final Timer timer = new Timer();
    private TimerTask uploadTask;
    /**
     * True once processNext finds a book in the queue, and false when it finds the queue empty or
     * a sync is prepared or cancelled. The timer task reads it to decide when to stop.
     */
    private boolean uploading;
    private OSSClient ossClient;  // 上传图书OSS client

    /**
     * The priority is given to the constructor and set again inside run, before the looper starts.
     * processNext, startUpload and the blocking STS wait all run on this thread.
     */
    private final HandlerThread uploadThread = new HandlerThread("book_upload_thread", android.os.Process.THREAD_PRIORITY_LOWEST) {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            super.run();
        }
    };

    private CloudSyncManager() {
        this.signService = new BookShelfCloudFetcher();
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        this.uploadThread.start();
        this.handler = new Handler(uploadThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                LOG.D(TAG_CLOUD_SYNC, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                if (MSG_START_SYNC == msg.what) {
                    // A new report task is created for each start message. An earlier task is
                    // cancelled only through cancelSync, and startSync calls cancelSync before
                    // posting this message.
                    uploadTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread, concurrently with upload callbacks. Both
                            // lists are copy-on-write, so reading them here while callbacks add or
                            // remove items does not throw.
                            LOG.D(TAG_CLOUD_SYNC, "执行操作上传操作：isUploading: " + uploading + "  List size :" + reportBooks.size());
                            if (reportBooks != null && reportBooks.size() > 0) {
                                try {
                                    JSONArray addActs = BookshelfCloudSync.getActionArray(BOOKSHELF_ADD);
                                    JSONArray delActs = BookshelfCloudSync.getActionArray(BOOKSHELF_DEL);
                                    JSONArray updateActs = BookshelfCloudSync.getActionArray(BOOKSHELF_UPDATE);

                                    // Only the books in this copy are removed at the end. A book
                                    // that a callback adds while this tick runs stays in
                                    // reportBooks for the next tick.
                                    List<BookHolder> snapshot = new ArrayList<>(reportBooks);
                                    for (BookHolder book : snapshot) {
                                        // Books already synced to the cloud go into the update
                                        // array and the others into the add array. Each upsert
                                        // merges into the arrays loaded by action name.
                                        if (book.mIsCloudSynced) {
                                            // 更新到云端书架
                                            BookshelfCloudSync.upsertBookOperation(book, updateActs);
                                        } else {
                                            // 增加到云端书架
                                            BookshelfCloudSync.upsertBookOperation(book, addActs);
                                        }
                                    }

                                    // The map of action name to array is saved under
                                    // key_book_sync_action before it is reported, so the saved
                                    // copy matches what is sent.
                                    JSONObject actions = new JSONObject();
                                    BookshelfCloudSync.removeInvalidActions(addActs);
                                    actions.put(BOOKSHELF_ADD, addActs);
                                    BookshelfCloudSync.removeInvalidActions(delActs);
                                    actions.put(BOOKSHELF_DEL, delActs);
                                    actions.put(BOOKSHELF_UPDATE, updateActs);

                                    SPHelper.getInstance().setString("key_book_sync_action", actions.toString());
                                    LOG.V(TAG_CLOUD_SYNC, "本地书上报：" + actions.toString());

                                    String localDataVersion = BookShelfCloudManager.getInstance().getUploadVersion();
                                    // A report is only sent when at least one array has an entry.
                                    // The handled books are removed from reportBooks either way
                                    // unless an exception is thrown, in which case the same books
                                    // are retried on the next tick.
                                    if (addActs.length() > 0 || delActs.length() > 0 || updateActs.length() > 0) {
                                        BookShelfCloudManager.getInstance().reportLocalChanges(localDataVersion, actions.toString(), false);
                                    }
                                    //上传后本地书籍上报至云端书架，重置队列
                                    reportBooks.removeAll(snapshot);
                                } catch (Exception e) {
                                    LOG.E(TAG_CLOUD_SYNC, "本地文件上传后上报书籍信息异常：" + e.getMessage());
                                }
                            } else if (!uploading || queue.size() <= 0) {
                                queue.clear();
                                BookShelfCloudManager.getInstance().clearPendingDownloads();
                                cancel();
                            }
                        }
                    };

                    // The first tick comes 15 000 ms after the start and the next ones every 15
                    // 000 ms, so a report lags an upload by at most about 15 s.
                    timer.schedule(uploadTask, 15 * 1000, 15 * 1000);
                    prepareSync();
                } else if (MSG_PROCESS_NEXT == msg.what) {
                    processNext();
                }
            }
        };
    }

    /**
     * The first call builds the instance, which starts the upload thread. Later calls return the
     * same object.
     */
    public static CloudSyncManager getInstance() {
        if (instance == null) {
            synchronized (CloudSyncManager.class) {
                if (instance == null) {
                    instance = new CloudSyncManager();
                }
            }
        }
        return instance;
    }

    /** A book's notes of one type (1 bookmarks) as their unique keys: kept locally for the notes sync (no server for notes yet). */
    public void update(int type, String fileUnique, List<String> keys) {
        // The key joins type and fileUnique, so type 1 and "abc" give "cloud_nodes_1_abc". The
        // value is the keys as JSON array text and replaces any earlier value.
        SPHelper.getInstance().setString("cloud_nodes_" + type + "_" + fileUnique, new JSONArray(keys).toString());
    }

    /**
     * 生成随机数
     *
     * @param max 最大范围
     */
    public int randomDelay(int max) {
        // Returns a value from 0 to max-1 from a new Random, and 0 when max is 0 or negative.
        if (max > 0) {
            Random random = new Random();
            return random.nextInt(max);
        }
        return 0;
    }

    /**
     * @param list     本地书籍集合
     * @param freeSize 当前剩余空间大小
     * @description 云同步队列开始
     */
    public void startSync(CopyOnWriteArrayList<BookHolder> list, long freeSize) {
        // When auto sync is off or the list is empty, nothing changes and a running sync
        // continues.
        if (BookshelfCloudSync.isAutoSyncLocalBook() && list.size() > 0) {
            // The queue is cleared here, so when called from this method the already-queued check
            // in enqueueLocalBooks finds no IDs.
            cancelSync();
            enqueueLocalBooks(list, freeSize);
            // The value is in milliseconds, so the start message is delayed by 0 to 29 ms.
            int delay = randomDelay(30);
            handler.sendEmptyMessageDelayed(MSG_START_SYNC, delay);
        }
    }

    /**
     * 重置上报列表并开始处理队列
     */
    public void prepareSync() {
        // Does nothing while auto sync is off, so no processing message is posted.
        if (!BookshelfCloudSync.isAutoSyncLocalBook()) {
            return;
        }
        if (reportBooks == null) {
            reportBooks = new CopyOnWriteArrayList<>();
        }
        reportBooks.clear();
        uploading = false;
        // The first book is handled 100 ms later on the upload thread.
        handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
    }

    /**
     * Stops the report task and empties both lists. It does not change uploadBusy or stop an
     * upload in flight, whose callback later posts MSG_PROCESS_NEXT to an empty queue.
     */
    public void cancelSync() {
        uploading = false;
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        queue.clear();
        if (reportBooks != null) {
            reportBooks.clear();
        }
    }

    public static boolean setUploadBusy(boolean busy) {
        // Assigns the flag and returns the new value.
        return uploadBusy = busy;
    }

    /**
     * 筛出未在队列中的本地书，按剩余空间放入队列
     */
    private void enqueueLocalBooks(List<BookHolder> remoteList, long freeSize) {
        if (remoteList == null || remoteList.size() <= 0) {
            return;
        }
        // IDs of local books already queued, so a second call does not queue the same book twice.
        List<String> localIds = new ArrayList<>();
        for (BookHolder book : queue) {
            if (book.isLocalBook()) {
                localIds.add(book.mLocalBookId);
            }
        }

        boolean showFullDialog = false;
        for (BookHolder book : remoteList) {
            if (book.isLocalBook() && !TextUtils.isEmpty(book.mLocalBookId) && !localIds.contains(book.mLocalBookId)) {
                long fileSize = FILE.getFileSizeForLong(book.mBookPath);
                // freeSize is a running budget. With 10 MB free and books of 4, 7 and 3 MB, the 4
                // MB book is queued (6 left), the 7 MB book is skipped, and the 3 MB book is
                // queued (3 left). The comparison is strict, so a file that exactly fills the
                // space is skipped.
                if (fileSize < freeSize) {
                    freeSize -= fileSize;
                    LOG.V(TAG_CLOUD_SYNC, "after freeSize: " + freeSize + "  fileSize: " + fileSize);
                    queue.add(book);
                } else {
                    showFullDialog = true;
                }
            }
        }
        // Shown at most once per call, however many books did not fit.
        if (showFullDialog) {
            BookshelfCloudSync.showVolumeFullDialog(APP.getCurrActivity());
        }


    }


    private void addToReport(BookHolder book) {
        if (book != null) {
            if (reportBooks == null) {
                reportBooks = new CopyOnWriteArrayList<>();
            }
            reportBooks.add(book);
            // The book itself is already in reportBooks. Queued entries with the same file MD5
            // under other IDs are moved there too, so they are reported without uploading the same
            // content again.
            moveQueuedToReport(book.mLocalBookFileMd5, book.mLocalBookId);
        }
    }

    private void initOssClient(String accessKeyId, String accessKeySecret, String securityToken, String endPoint) {
        // If any value is empty, the method returns and the previous ossClient is kept.
        if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(securityToken) || TextUtils.isEmpty(endPoint)) {
            return;
        }

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ossClient = new OSSClient(APP.getAppContext(), endPoint, credentialProvider);
    }

    /**
     * 重复文件从队列移动到报告清单
     */
    private void moveQueuedToReport(String localMd5, String localBookId) {
        // Locks on the queue, as removeDuplicatesFromQueue does, so their index loops do not
        // interleave. The loop runs backwards so that a removal does not shift entries it has not
        // visited yet.
        synchronized (queue) {
            if (queue.size() > 0 && !TextUtils.isEmpty(localMd5) && !TextUtils.isEmpty(localBookId)) {
                for (int i = queue.size() - 1; i >= 0; i--) {
                    BookHolder current = queue.get(i);
                    if (current != null) {
                        // Only entries with the same MD5 and a different ID are moved. Entries
                        // with the same ID are left for removeDuplicatesFromQueue.
                        if (TextUtils.equals(localMd5, current.mLocalBookFileMd5) && !TextUtils.equals(localBookId, current.mLocalBookId)) {
                            reportBooks.add(current);
                            queue.remove(i);
                        }
                    }
                }
            }
        }
    }


    /**
     * 获取文件上传签名
     */
    private void requestUploadSign(final String md5, final String localBookId, final String fileName, final String fileSize, String isPrivate, final BookHolder book) {
        // The file size arrives as a decimal string, and startUpload passes "1" as isPrivate. The
        // callback decides which upload path runs, or whether the book is skipped.
        signService.fetchFileUploadSign(md5, localBookId, fileName, fileSize, isPrivate, new DownloadResultListener() {
            @Override
            public void onSuccess(DownloadUrlResult result) {
                // With no result the book is dropped without a report and the queue moves on after
                // 100 ms.
                if (result == null) {
                    setUploadBusy(false);
                    removeDuplicatesFromQueue(book);
                    sendUploadedMessage(book);
                    handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
                    return;
                }
                // Type 1 uses STS credentials and type 2 a signed URL. For a null result or any
                // other type, busy is cleared and the queue moves on.
                if (1 == result.type) { // STS upload 文件阿里云用该方式
                    uploadByStsToken(result, book, fileName);
                } else if (2 == result.type) { // signed url 方式
                    uploadBySignedUrl(result, book, fileName);
                } else {
                    setUploadBusy(false);
                    removeDuplicatesFromQueue(book);
                    sendUploadedMessage(book);
                    handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
                }
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                setUploadBusy(false);
                if (200004 == errorCode) { //文件存在，不用上传，直接上报
                    LOG.E(TAG_CLOUD_SYNC, "获取上传签名异常，文件已存在! code: " + errorCode);
                    // The book's own entries are removed first, then addToReport adds it and moves
                    // queued entries with the same MD5 but other IDs into the report.
                    removeDuplicatesFromQueue(book);
                    sendUploadedMessage(book);
                    addToReport(book);
                    handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
                } else if (errorCode == 100005) { //云端容量不足
                    LOG.E(TAG_CLOUD_SYNC, "获取上传签名异常，已经达到最大空间限制! code: " + errorCode);
                    removeDuplicatesFromQueue(book);
                    sendUploadedMessage(book);
                    // cancelSync empties the queue and reportBooks and no next message is sent, so
                    // processing stops. Books still waiting for the report are dropped as well.
                    cancelSync();
                } else {
                    LOG.E(TAG_CLOUD_SYNC, "获取上传签名异常: code: " + errorCode);
                    removeDuplicatesFromQueue(book);
                    sendUploadedMessage(book);
                    handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
                }
            }
        });
    }

    private void startUpload(BookHolder book) {
        if (!TextUtils.isEmpty(book.mBookPath)) {
            // The upper-case MD5 is stored on the book. It is later used for the object file name,
            // for the ETag check and to find queued books with the same content.
            book.mLocalBookFileMd5 = BookshelfCloudSync.getFileMd5Upper(book.mBookPath);
            File f = new File(book.mBookPath);
            long fileSize = f.length();   // 获取文件大小
            // Skipped before the start message is sent, so no "uploaded" message is posted here,
            // unlike the later skip paths.
            if (TextUtils.isEmpty(book.mLocalBookFileMd5) || fileSize <= 0) {
                uploadBusy = false;
                removeDuplicatesFromQueue(book);
                handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
                return;
            }
            String bookExt = FILE.getExt(book.mBookPath);
            // The object name is the MD5 and the file extension joined by a dot, so books with
            // identical content get the same name.
            String fileName = book.mLocalBookFileMd5 + "." + bookExt;
            // From here on, each outcome posts the matching "uploaded" message for this book path.
            sendUploadStartMessage(book);
            requestUploadSign(book.mLocalBookFileMd5, book.mLocalBookId, fileName, fileSize + "", "1", book);
        }
    }

    private void processNext() {
        if (queue.size() > 0) {
            uploading = true;
            // Reads the head through the list's iterator snapshot, so a concurrent removal cannot
            // make this read fail.
            Iterator<BookHolder> head = queue.iterator();
            BookHolder one = head.hasNext() ? head.next() : null;
            // While an upload is busy, this returns without posting anything, and that upload's
            // completion posts the next MSG_PROCESS_NEXT.
            if (one == null || uploadBusy) {
                return;
            }

            if (one.isLocalBook() && BookshelfCloudSync.isAutoSyncLocalBook()) {
                uploadBusy = true;
                startUpload(one);
            } else {
                // Non-local books, or books met after auto sync was turned off, are dropped and
                // the next one is tried 100 ms later.
                uploadBusy = false;
                removeDuplicatesFromQueue(one);
                handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            }
        } else {
            // An empty queue clears the flag, so the report task can stop on a tick that has
            // nothing to report.
            uploading = false;
        }
    }

    private void removeDuplicatesFromQueue(BookHolder book) {
        synchronized (queue) {
            if (queue.size() <= 0 || book == null) {
                return;
            }
            // Removes each queued entry whose non-empty ID matches the book's ID. Entries without
            // an ID are never removed here. The backward loop keeps indexes valid after each
            // removal.
            for (int i = queue.size() - 1; i >= 0; i--) {
                BookHolder current = queue.get(i);
                if (current == null || TextUtils.isEmpty(book.mLocalBookId) || TextUtils.isEmpty(current.mLocalBookId)) {
                    continue;
                }
                if (TextUtils.equals(book.mLocalBookId, current.mLocalBookId)) {
                    if (i < queue.size()) {
                        queue.remove(i);
                    }
                }
            }
        }
    }

    // 阿里云OSS需要 STS 认证 分片上传
    private void uploadByStsToken(DownloadUrlResult result, final BookHolder book, String fileName) {
        if (result == null || book == null) {
            uploadBusy = false;
            return;
        }
        // All six STS fields are required. If any is missing, the book is skipped and the queue
        // continues.
        if (TextUtils.isEmpty(result.accessKeyId) || TextUtils.isEmpty(result.accessSecret) ||
                TextUtils.isEmpty(result.securityToken) || TextUtils.isEmpty(result.endpoint) ||
                TextUtils.isEmpty(result.bucketName) || TextUtils.isEmpty(result.objectName)) {
            uploadBusy = false;
            removeDuplicatesFromQueue(book);
            sendUploadedMessage(book);
            handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            return;
        }
        // The client is rebuilt from the temporary credentials of each sign result.
        initOssClient(result.accessKeyId, result.accessSecret, result.securityToken, result.endpoint);
        String bucket = result.bucketName;  // 空间
        String objectName = result.objectName;
        String uploadFilePath = book.mBookPath;
        if (TextUtils.isEmpty(uploadFilePath) || !new File(uploadFilePath).exists()) {
            uploadBusy = false;
            removeDuplicatesFromQueue(book);
            sendUploadedMessage(book);
            handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            return;
        }

        String recordDirectory = null;
        File recordDirectoryFile = null;
        // Without write permission recordDirectory stays null and the request is built without a
        // checkpoint folder. The OSS SDK saves resumable progress records in that folder.
        if (PermissionChecker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 设置断点续传时记录点信息的保存路径为存储卡上的/sdcard/oss_record/文件夹
            recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";
            recordDirectoryFile = new File(recordDirectory);
        }
        // 如果该目录不存在，则创建目录。
        if (recordDirectoryFile != null && !recordDirectoryFile.exists()) {
            recordDirectoryFile.mkdirs();
        }
        ResumableUploadRequest request = new ResumableUploadRequest(bucket, objectName, uploadFilePath, recordDirectory);

        // 取消时不删除记录点文件
        request.setDeleteUploadOnCancelling(false);
        // Parts are 1 048 576 bytes, so a 5.5 MiB file is sent in 6 parts.
        request.setPartSize(1024 * 1024);
        ObjectMetadata metaData = request.getMetadata();
        if (metaData == null) {
            metaData = new ObjectMetadata();
        }
        // A missing callback value is sent as an empty header rather than left out.
        String xOssCallback = !TextUtils.isEmpty(result.callback) ? result.callback : "";
        String xOssCallbackVar = !TextUtils.isEmpty(result.callbackVar) ? result.callbackVar : "";
        metaData.setHeader("x-oss-callback", xOssCallback);
        metaData.setHeader("x-oss-callback-var", xOssCallbackVar);
        request.setMetadata(metaData);

        request.setCRC64(OSSRequest.CRC64Config.YES);

        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
            }
        });
        OSSAsyncTask<ResumableUploadResult> resumableTask = ossClient.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                // Only status 200 adds the book to the report. Success and failure both then clear
                // busy, drop the book, post "uploaded" and schedule the next book.
                int fileResultCode = result.getStatusCode();
                LOG.V(TAG_CLOUD_SYNC, book.mBookName + " 通过STS认证上传 code：" + fileResultCode);
                if (200 == fileResultCode) {
                    // 上传文件成功进行上报
                    addToReport(book);
                }
                setUploadBusy(false);
                removeDuplicatesFromQueue(book);
                sendUploadedMessage(book);
                handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    LOG.E(TAG_CLOUD_SYNC, "STS upload Fail! clientExcepion : " + clientException.getMessage());
                }
                if (serviceException != null) {
                    LOG.E(TAG_CLOUD_SYNC, "STS upload Fail! serviceException : " + serviceException.getMessage());
                }
                setUploadBusy(false);
                removeDuplicatesFromQueue(book);
                sendUploadedMessage(book);
                handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            }
        });
        // Blocks the upload thread until the SDK finishes, so other messages for this handler wait
        // until then.
        resumableTask.waitUntilFinished();
    }

    // signed url upload
    private void uploadBySignedUrl(DownloadUrlResult result, final BookHolder book, String fileName) {
        if (result == null || book == null) {
            uploadBusy = false;
            return;
        }
        // Unlike the STS path, the callback and callback var are required here. If either is
        // missing, busy is cleared and the queue moves on.
        if (TextUtils.isEmpty(result.signUrl) || TextUtils.isEmpty(result.callback) ||
                TextUtils.isEmpty(result.callbackVar)) {
            uploadBusy = false;
            removeDuplicatesFromQueue(book);
            sendUploadedMessage(book);
            handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            return;
        }
        // The file is PUT to this URL, which comes from the sign service.
        String signUrl = result.signUrl;
        String uploadFilePath = book.mBookPath;
        if (TextUtils.isEmpty(uploadFilePath) || !new File(uploadFilePath).exists()) {
            uploadBusy = false;
            removeDuplicatesFromQueue(book);
            sendUploadedMessage(book);
            handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            return;
        }
        // The body streams the file from disk as application/octet-stream.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(uploadFilePath));
        String base64ContentMd5;
        try {
            // The Base64 MD5 of the whole file, sent as Content-MD5. If it fails or is empty, busy
            // is cleared and the queue moves on.
            base64ContentMd5 = BinaryUtil.calculateBase64Md5(uploadFilePath);
        } catch (Exception e) {
            LOG.V(TAG_CLOUD_SYNC, "获取文件base64格式的MD5信息错误：" + e.getMessage());
            uploadBusy = false;
            removeDuplicatesFromQueue(book);
            sendUploadedMessage(book);
            handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            return;
        }
        if (TextUtils.isEmpty(base64ContentMd5)) {
            uploadBusy = false;
            removeDuplicatesFromQueue(book);
            sendUploadedMessage(book);
            handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            return;
        }

        // A new client for each upload. enqueue runs the callbacks on OkHttp's threads, not the
        // upload thread.
        OkHttpClient client = new OkHttpClient();

        // 构造请求
        Request request = new Request.Builder()
                .url(signUrl)
                .addHeader("Content-Type", "application/octet-stream")
                .addHeader("Content-MD5", base64ContentMd5)
                .addHeader("X-Oss-Callback", result.callback)
                .addHeader("X-Oss-Callback-Var", result.callbackVar)
                .put(fileBody)
                .build();

        // 执行请求
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setUploadBusy(false);
                LOG.E(TAG_CLOUD_SYNC, "签名URL上传失败：" + e.getMessage());
                removeDuplicatesFromQueue(book);
                sendUploadedMessage(book);
                handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    int resultCode = response.code();
                    LOG.D(TAG_CLOUD_SYNC, "signUrl upload code : " + resultCode + "  msg: " + response.message());
                    if (200 == resultCode) {
                        String eTag = response.header("ETag", "");
                        // The quotes are stripped from the ETag before it is compared with the
                        // upper-case file MD5, so "\"ABC\"" becomes ABC. The book is reported only
                        // on a match.
                        if (eTag != null && !TextUtils.isEmpty(eTag) && TextUtils.equals(eTag.replace("\"", ""), book.mLocalBookFileMd5)) {
                            // 上传文件成功进行上报
                            addToReport(book);
                        }
                    }
                } catch (Exception e) {
                    LOG.E(TAG_CLOUD_SYNC, "签名URL上传失败异常：" + e.getMessage());
                } finally {
                    // The finally block runs on success, failure and exceptions alike, so the
                    // response is closed and the queue continues in every case.
                    response.close();
                    setUploadBusy(false);
                    removeDuplicatesFromQueue(book);
                    sendUploadedMessage(book);
                    handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 100);
                }
            }
        });

    }

    private void sendUploadStartMessage(BookHolder book) {
        // Only for local books: posts message 910047 through APP with the book's path under
        // "localBookPath".
        if (book != null && book.isLocalBook()) {
            Message uploadMsg = new Message();
            uploadMsg.what = 910047;
            Bundle data = new Bundle();
            data.putString("localBookPath", book.mBookPath);
            uploadMsg.setData(data);
            APP.sendMessage(uploadMsg);
        }
    }

    private void sendUploadedMessage(BookHolder book) {
        // The counterpart posted once a book is handled, as message 910048 with the same
        // "localBookPath" bundle.
        if (book != null && book.isLocalBook()) {
            Message uploadMsg = new Message();
            uploadMsg.what = 910048;
            Bundle data = new Bundle();
            data.putString("localBookPath", book.mBookPath);
            uploadMsg.setData(data);
            APP.sendMessage(uploadMsg);
        }
    }


}
