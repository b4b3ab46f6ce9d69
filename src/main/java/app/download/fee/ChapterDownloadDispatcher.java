/*
 * Routes chapter and chapter-pack orders onto the shared ChapterTaskQueue, and decides on the way
 * whether a fee page has to open before anything downloads. Order JSON enters through
 * handleOrderJson, becomes a ReadOrder and goes to dispatchOrder. On the main thread,
 * dispatchOrder sends single chapters to dispatchSingleDownload and packs through
 * requestChapPackFee to dispatchChapPackDownload. Chapter fee checks start at checkChapFee or
 * requestChapFeeDirect, which fetch a fee preview with a FeePageTask. From its Result and Data
 * they either open ActivityFee through doStartOrderPage or queue a ChapterDownloadTask. The
 * singleton instance holds the current book id, the fee-checking flag and a pending order's
 * chapter id and file path, which retryPendingOrder reads and clearPendingOrder resets.
 */
package app.download.fee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DownloadInfo;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import kotlin.Unit;
import task.ChargeResult;
import task.TaskObserver;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StorageUtils;
import util.StringUtil;

import kotlin.jvm.functions.Function2;

import app.core.UiStrings;

/**
 * 章节下载调度器
 */
public final class ChapterDownloadDispatcher {

    /**
     * Action names are compared case-insensitively with ReadOrder.action and with the JSON
     * "Action" field, and handleOrderJson, dispatchOrder, isNeedFee and startDownload branch on
     * them.
     */
    public static final String ACTION_ONLINE_READER = "onlineReader";
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_CHAP_PACK_DOWNLOAD = "chapPackDownload";
    public static final String ACTION_READ_NOW = "readNow";
    public static final String ACTION_ORDER = "order";
    public static final String ACTION_QR_DOWNLOAD = "QRDownload";

    /**
     * Starts empty and is written only through setCurrentBookId: after a chapter pack is
     * dispatched with a catalog, and when a single paid download with a voucher-free fee type is
     * let through.
     */
    public String mCurrentBookId = "";
    /**
     * Passed unchanged into every openChapter call in startDownload; only setFeeChecking changes
     * it.
     */
    public boolean isFeeChecking;
    /**
     * mIsOrder, mOrderFilePath and mOrderChapterId are set together in startDownload when an
     * ACTION_ORDER task is submitted. retryPendingOrder reads them and clearPendingOrder resets
     * all three.
     */
    public boolean mIsOrder;
    public String mOrderFilePath;
    public int mOrderChapterId;

    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first initialized, which the outer
     * getInstance triggers on its first call.
     */
    public static class SingletonHolder {
        public static final ChapterDownloadDispatcher INSTANCE = new ChapterDownloadDispatcher();

        public static ChapterDownloadDispatcher getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns the holder's instance. Code in this class that calls getInstance().setCurrentBookId
     * writes to that instance, even when it runs on an object made with the public constructor.
     */
    public static ChapterDownloadDispatcher getInstance() {
        return SingletonHolder.getInstance();
    }

    public ChapterDownloadDispatcher() {
    }

    public boolean isFeeChecking() {
        return isFeeChecking;
    }

    /**
     * 是否已经在主线程中
     */
    public boolean isMainThread() {
        // True only when the calling thread's Looper is the main Looper. A background thread with
        // no Looper gets null from myLooper and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Throws on a non-main thread, or when readOrder or its chargingInfo is null. readOrder.action
     * must be set, because equalsIgnoreCase is called on it. It returns false, meaning no fee
     * page, in four cases: price is 0, the action is order, feeType is -1, or the action is not
     * download with feeType 2 and auto-buy on for the book. Every other case returns true.
     */
    private boolean isNeedFee(ReadOrder readOrder) {
        if (!isMainThread())
            throw new RuntimeException("dispatchSingleDownload method should call in MainThread");

        if (null == readOrder || null == readOrder.chargingInfo) {
            throw new RuntimeException("no readOrder info!");
        }

        // Worked example: price 5, action readNow, feeType 2, auto-buy on gives false. The same
        // order with action download gives true, since the auto-buy exemption excludes download.
        // The auto-buy lookup reads downloadInfo.bookId, so downloadInfo must be present when that
        // clause is reached.
        if (readOrder.chargingInfo.price == 0 ||
                readOrder.action.equalsIgnoreCase(ACTION_ORDER) ||
                readOrder.chargingInfo.feeType == -1 ||
                (!readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) &&
                        readOrder.chargingInfo.feeType == 2 && autobuy.AutoBuySettings.isAutoBuy(readOrder.downloadInfo.bookId))) {
            return false;
        }
        return true;
    }

    /**
     * The boolean passed to onTaskFinished is always false, so callers must tell success from failure by
     * errorCode. A null data leaves no "data" key. With a null observer the JSON is built and then
     * dropped.
     */
    private void callBackForDataResult(TaskObserver observer, int errorCode, String message,
                                       Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorMessage", message);
            json.put("errorCode", errorCode);
            json.put("data", data);
        } catch (JSONException e) {
            // A failed put is only logged, so the observer still receives whatever keys were
            // written before the failure.
            LOG.e(e);
        }
        if (null != observer) {
            observer.onTaskFinished(null, false, json);
        }
    }

    /**
     * Shows a cancellable progress dialog, then runs a FeePageTask on orderUrl with execute. On
     * success it opens ActivityFee with the task's result as the fee page data. On failure it only
     * hides the dialog, so nothing tells the caller the page did not open.
     */
    private void doStartOrderPage(final ReadOrder readOrder) {
        APP.showProgressDialog(APP.getString(R.string.loading_order), new ProgressCancelListener());
        // The request goes to orderUrl with the app's URL parameters appended, while the feeUrl
        // extra below carries the raw orderUrl.
        FeePageTask info = new FeePageTask(URL.appendURLParam(readOrder.chargingInfo.orderUrl));
        ChapterTaskQueue.getInstance().execute(info, new TaskObserver() {
            @Override
            public void onTaskFinished(ChargeResult result, boolean data, Object obj) {
                if (data) {
                    APP.hideProgressDialog();
                    // With no current activity the dialog is hidden but no page opens.
                    if (null != APP.getCurrActivity()) {
                        Bundle extras = new Bundle();
                        extras.putString("feeKey", "-1");
                        extras.putString("feeUrl", readOrder.chargingInfo.orderUrl);
                        // On success the result object must be a String, or this cast throws
                        // inside the callback.
                        extras.putString("feeInfo", (String) obj);
                        Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);
                        // start_from is 1 when the text reader activity is in front and 2 for any
                        // other activity.
                        if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                            intent.putExtra("start_from", 1);
                        } else {
                            intent.putExtra("start_from", 2);
                        }
                        intent.putExtras(extras);
                        // The fee page's result comes back to the current activity's
                        // onActivityResult under request code 4096.
                        APP.getCurrActivity().startActivityForResult(intent, 4096);
                        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
                    }
                } else {
                    APP.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Builds a ChapPackTask and picks how to run it by type. Type 2 appends it to the queue, 1
     * puts it at the front, and 3 runs it through execute with a progress dialog and a toast on
     * failure. Types 4, 5 and 6 call task.execute() directly, and any other value builds the task
     * but runs nothing. The book id is then recorded and message 607 is sent in every case.
     */
    private void dispatchChapPack(BookCatalog bookCatalog, ChapPackFeeInfo chapPackInfo, int type,
                                  TaskObserver o, download.DownloadProgressHost.Listener l) {
        ChapPackTask task = new ChapPackTask(bookCatalog, chapPackInfo, type);
        // The observer and listener are attached only when non-null, so the task keeps its own
        // defaults otherwise.
        if (null != o) task.setObserver(o);
        if (null != l) task.setChapPackListener(l);
        if (type == 2) {
            ChapterTaskQueue.getInstance().enqueue(task);
        } else if (type == 1) {
            ChapterTaskQueue.getInstance().enqueueFirst(task);
        } else if (type == 3) {
            APP.showProgressDialog(UiStrings.openingTip, new ProgressCancelListener());
            ChapterTaskQueue.getInstance().execute(task, new TaskObserver() {
                @Override
                public void onTaskFinished(ChargeResult result, boolean value, Object obj) {
                    APP.hideProgressDialog();
                    if (!value) {
                        APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
                    }
                }
            });
        } else if (type == 5 || type == 4 || type == 6) {
            task.execute();
        }

        // A null catalog leaves mCurrentBookId as it was, and the message is then sent with 0 in
        // place of a book id.
        if (null != bookCatalog) {
            getInstance().setCurrentBookId(String.valueOf(bookCatalog.bookId));
        }
        APP.sendMessage(607, bookCatalog != null ? bookCatalog.bookId : 0);
    }

    /**
     * 分发章节包下载，需在主线程调用
     */
    private void dispatchChapPackDownload(final BookCatalog bookCatalog, final int type,
                                          String url, final ChapPackFeeInfo info,
                                          final TaskObserver observer, final download.DownloadProgressHost.Listener listener,
                                          boolean isAutoOrder) {
        // The crash is reported through CrashHandler before it is thrown, so the report exists
        // even if a caller catches the exception.
        if (!isMainThread()) {
            RuntimeException exception = new RuntimeException("dispatchChapPackDownload method should call in MainThread");
            CrashHandler.throwCustomCrash(exception);
            throw exception;
        }

        // Goes on only when type is positive and info is non-null, and then either tryOpenCached
        // returns false or the catalog is marked cloud-synced. Because of short-circuiting,
        // tryOpenCached is not called for type 0 or a null info. Example: type 3, tryOpenCached
        // false goes on; tryOpenCached true with isCloudSync true also goes on; tryOpenCached true
        // without cloud sync ends here with no callback to the observer.
        if (type > 0 && null != info &&
                (!reader.BookOpener.tryOpenCached(type, 1, info.bookName,
                        info.bookId, isAutoOrder, null) || (null != bookCatalog && bookCatalog.isCloudSync))) {
            // With a URL the pack fee is first requested through a ChapPackFeeTask. Without one,
            // the given info is dispatched as it is.
            if (!StringUtil.isEmpty(url)) {
                ChapPackFeeTask task = new ChapPackFeeTask(url, type, info);

                APP.showProgressDialog(UiStrings.dealingTip, new ProgressCancelListener());
                ChapterTaskQueue.getInstance().execute(task, new TaskObserver() {
                    @Override
                    public void onTaskFinished(ChargeResult result, boolean value, Object obj) {
                        APP.hideProgressDialog();
                        if (value) {
                            // The fee task's result must be a ChapPackFeeInfo. For type 1 it is
                            // only sent as message 920018, so on this path dispatchChapPack is
                            // never reached with type 1.
                            ChapPackFeeInfo feeInfo = (ChapPackFeeInfo) obj;
                            if (type == 1) {
                                APP.sendMessage(920018, feeInfo);
                            } else {
                                dispatchChapPack(bookCatalog, feeInfo, type, observer, listener);
                            }
                        } else {
                            APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
                        }
                    }
                });
            } else {
                dispatchChapPack(bookCatalog, info, type, observer, listener);
            }
        }
    }

    /**
     * Posts the whole routing to the main thread, because dispatchSingleDownload and
     * dispatchChapPackDownload throw when called elsewhere. An action that matches none of the
     * branches does nothing.
     */
    private void dispatchOrder(final ReadOrder readOrder) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the main thread, after posting, so a null order is posted
                // and then dropped.
                if (null == readOrder) return;
                String action = readOrder.action;
                // Single-chapter actions: onlineReader, order, and download when downloadInfo.type
                // is 2. They go to dispatchSingleDownload with no observer, no prepend and no done
                // callback.
                if (action.equalsIgnoreCase(ACTION_ONLINE_READER) ||
                        (action.equalsIgnoreCase(ACTION_DOWNLOAD) && readOrder.downloadInfo.type == 2) ||
                        action.equalsIgnoreCase(ACTION_ORDER)) {
                    dispatchSingleDownload(readOrder, null, false, null);
                } else if (action.equalsIgnoreCase(ACTION_CHAP_PACK_DOWNLOAD)) {
                    // The pack type is 2 when ActivityFee is in front with fee mode 1, and 3
                    // otherwise, so the pack is either appended to the queue or run at once with a
                    // dialog.
                    int type = APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee && ((ActivityFee) APP.getCurrActivity()).getFeeMode() == 1 ? 2 : 3;
                    requestChapPackFee(readOrder.bookCatalog, type, readOrder.mChapPackInfo.payURL, readOrder.mChapPackInfo, null, null);
                } else if (action.equalsIgnoreCase(ACTION_READ_NOW) || (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)
                        || readOrder.action.equalsIgnoreCase(ACTION_QR_DOWNLOAD)) && readOrder.downloadInfo.type == 5) {
                    // Because && binds tighter than ||, this branch takes readNow with any
                    // downloadInfo.type, and download or QRDownload only with type 5. Only readNow
                    // first tries an existing local file.
                    if (readOrder.action.equalsIgnoreCase(ACTION_READ_NOW)) {
                        String bookFileName = PATH.getRealSerializedepubBookName(readOrder.downloadInfo.bookName);
                        String path = PATH.getSerializedEpubBookDir(readOrder.bookCatalog.bookId) + bookFileName;
                        // The book is opened directly only when the serialized EPUB file exists
                        // and a read-time record exists for the book. Either one missing falls
                        // through to a pack request.
                        if (FILE.isExist(path) && record.ReadTimeRecorder.hasRecord(readOrder.downloadInfo.bookId)) {
                            //章节包文件已存在，直接打开
                            if (readOrder.isOpenTTS) {
                                //打开TTS
                                reader.BookOpener.openTtsChapter(path, readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false);
                            } else {
                                reader.BookOpener.openBook(path, 0, 1, true, readOrder.startBookShelfWhenClosed);
                            }
                            return;
                        }
                    }
                    // Describes the whole book as a pack starting at index 1 with endIndex -1. The
                    // display name is copied only when non-empty, so the field keeps its default
                    // otherwise.
                    ChapPackFeeInfo info = new ChapPackFeeInfo();
                    info.bookId = readOrder.bookCatalog.bookId;
                    if (!TextUtils.isEmpty(readOrder.downloadInfo.displayBookName)) {
                        info.displayBookName = readOrder.downloadInfo.displayBookName;
                    }
                    info.bookName = readOrder.downloadInfo.bookName;
                    info.downloadURL = readOrder.downloadInfo.downloadUrl;
                    info.startIndex = 1;
                    info.endIndex = -1;

                    // orderStatus is 4 for download or QRDownload with type 5, and 3 for readNow.
                    int orderStatus;
                    if ((action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QR_DOWNLOAD)) && readOrder.downloadInfo.type == 5) {
                        orderStatus = 4;
                    } else {
                        orderStatus = 3;
                    }

                    // ActivityFee in fee mode 1 overrides orderStatus with 2. Example: readNow
                    // with no local file while that page shows type 2. With no URL passed,
                    // dispatchChapPackDownload skips the fee request, and the pack is appended to
                    // the queue unless tryOpenCached succeeds.
                    int type = APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee && ((ActivityFee) APP.getCurrActivity()).getFeeMode() == 1 ? 2 : orderStatus;
                    requestChapPackFee(readOrder.bookCatalog, type, null, info, null, null);
                }
            }
        });
    }

    /**
     * Throws off the main thread and returns silently for a null order or null chargingInfo. The
     * test below matches isNeedFee returning true, written inline, and selects the order-page
     * path. Every other order goes through the voucher checks to startDownload.
     */
    private void dispatchSingleDownload(ReadOrder readOrder,
                                        TaskObserver observer, boolean isPrepend,
                                        callback.DoneCallback doneCallback) {
        if (!isMainThread())
            throw new RuntimeException("dispatchSingleDownload method should call in MainThread");
        if (readOrder == null) return;
        if (null == readOrder.chargingInfo) return;
        // 计费下载
        if (readOrder.chargingInfo.price != 0 &&
                !readOrder.action.equalsIgnoreCase(ACTION_ORDER) &&
                readOrder.chargingInfo.feeType != -1 &&
                (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) ||
                        readOrder.chargingInfo.feeType != 2 || !autobuy.AutoBuySettings.isAutoBuy(readOrder.downloadInfo.bookId))) {
            // A fee-requiring order with isPrepend true starts nothing and does not call the
            // observer or doneCallback. Without prepend, message 635 is sent, the order page opens
            // and doneCallback fires right away, before the page has loaded.
            if (!isPrepend) {
                APP.sendEmptyMessage(635);
                doStartOrderPage(readOrder);
                if (null != doneCallback) {
                    doneCallback.onDone();
                }
            }
        } else {
            // Orders with feeType 0 or -1 skip the voucher checks below.
            int feeType = readOrder.chargingInfo.feeType;
            if (feeType != 0 && feeType != -1) {
                LOG.D("new_charge", "下载通知，不支持代金券，没有展示过48小时更新章节提示1，chapterId:" + readOrder.downloadInfo.chapterId
                        + " NewChargeManager.SupportVoucherType:"
                        + String.valueOf(fee.ChapterFeeLogger.voucherStates.get(readOrder.downloadInfo.chapterId)));
                // This block and the test after it both need the bookCatalog to read its bookId.
                // The block takes the "None" auto-buy state together with a recorded
                // NotSupportVoucher state for the chapter. It opens the order page unless the
                // fee-page A/B flag is on or the call is a prepend, and sends message 607 either
                // way. Any other case records the book as current.
                if (fee.ChapterFeeLogger.autoBuyState(String.valueOf(readOrder.bookCatalog.bookId)).equals("None")
                        && fee.ChapterFeeLogger.voucherStates.containsKey(readOrder.downloadInfo.chapterId) && fee.ChapterFeeLogger.voucherStates.get(readOrder.downloadInfo.chapterId) == fee.ChapterFeeLogger.VoucherState.NotSupportVoucher) {
                    if (!(abtest.FeeAbTest.INSTANCE.isFeePage() || isPrepend)) {
                        APP.sendEmptyMessage(635);
                        doStartOrderPage(readOrder);
                        if (null != doneCallback) {
                            doneCallback.onDone();
                        }
                    }
                    APP.sendEmptyMessage(607);
                    LOG.D("new_charge", "下载通知，不支持代金券，没有展示过48小时更新章节提示，downloadInfo1:" + readOrder.downloadInfo.toString());
                } else {
                    if (null != readOrder.bookCatalog) {
                        getInstance().setCurrentBookId(String.valueOf(readOrder.bookCatalog.bookId));
                    }
                    APP.sendEmptyMessage(607);
                    LOG.D("new_charge", "下载通知，不拦截，开始下载，downloadInfo1:" + readOrder.downloadInfo.toString());
                }
            }
            // This test is evaluated on its own, not as an else of the block above. When it
            // matches, with IsAsset 0, the voucher switch off and feeType not -1, the download
            // starts only if a voucher state exists for the chapter. That start comes after
            // markNonVoucherPaid, and without the state nothing starts.
            if (fee.ChapterFeeLogger.autoBuyState(String.valueOf(readOrder.bookCatalog.bookId)).equals("None")
                    && fee.ChapterFeeLogger.voucherStates.containsKey(readOrder.downloadInfo.chapterId) && fee.ChapterFeeLogger.voucherStates.get(readOrder.downloadInfo.chapterId) == fee.ChapterFeeLogger.VoucherState.NotSupportVoucher && readOrder.chargingInfo.IsAsset == 0 && !fee.ChapterFeeLogger.isVoucherSwitchOn() && readOrder.chargingInfo.feeType != -1) {
                LOG.D("new_charge", "下载通知，不支持代金券，没有展示过48小时更新章节提示，downloadInfo2:" + readOrder.downloadInfo.toString());
                if (fee.ChapterFeeLogger.hasVoucherState(readOrder.downloadInfo.chapterId)) {
                    fee.ChapterFeeLogger.markNonVoucherPaid(String.valueOf(readOrder.bookCatalog.bookId));
                    LOG.D("new_charge", "不支持代金券，标记使用非代金券支付成功 NewChargeManager.Companion.isDrmNeedBuy");
                    startDownload(readOrder, observer, isPrepend);
                }
            } else {
                startDownload(readOrder, observer, isPrepend);
                LOG.D("new_charge", "下载通知，不拦截，开始下载，downloadInfo2:" + readOrder.downloadInfo.toString());
            }
        }
        // Runs on every call that passed the null checks, including the fee-page path and
        // prepends, so the queue's cache limit follows the latest order.
        ChapterTaskQueue.getInstance().setNextCacheMaxNum(readOrder.chargingInfo.nextCacheMaxNum);
    }

    /**
     * Does nothing unless the order, its catalog and its downloadInfo are all non-null. It then
     * either queues a ChapterDownloadTask or opens the chapter from local files, and which one
     * depends on isPrepend, the action and the activity in front.
     */
    private void startDownload(ReadOrder readOrder, TaskObserver observer, boolean isPrepend) {
        if (null != readOrder && null != readOrder.bookCatalog && null != readOrder.downloadInfo) {
            // The storage checks toast and return before any task exists, so the observer is never
            // called in these cases.
            if (!StorageUtils.isExternalStorageAvailable()) {
                APP.showToast(APP.getAppContext().getResources().getString(R.string.tip_sdcard_error));
                return;
            } else if (!StorageUtils.hasEnoughSpace()) {
                APP.showToast(APP.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
                return;
            }
            final ChapterDownloadTask task = new ChapterDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
            // A prepend only queues the task at the front with the observer attached. It shows no
            // dialog and opens no reader.
            if (isPrepend) {
                task.setObserver(observer);
                ChapterTaskQueue.getInstance().enqueueFirst(task);
            } else {
                // A download bought on ActivityFee in fee mode 1 sends message 601, queues the
                // task at the front and toasts success. The observer is not attached on this path.
                if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) && APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee && ((ActivityFee) APP.getCurrActivity()).getFeeMode() == 1) {
                    APP.sendEmptyMessage(601);
                    if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
                        PluginRely.mRefreshBookDetail = true;
                    }
                    ChapterTaskQueue.getInstance().enqueueFirst(task);
                    APP.showToast(APP.getString(R.string.buy_sucess));
                } else {
                    // 已显示可取消下载的进度框时不再重复显示
                    boolean needProgress = true;
                    // The dialog is skipped only when the current ActivityBase already shows one
                    // whose listener is a ProgressCancelListener. Subclasses count, so the
                    // listener made in retryPendingOrder also stops a second dialog.
                    if (null != APP.getCurrActivity() && APP.getCurrActivity() instanceof ActivityBase) {
                        ActivityBase tmp = (ActivityBase) APP.getCurrActivity();
                        if (tmp.isDialogProgressShown()) {
                            APP.DialogCancelListener listener = tmp.getDialogProgressListener();
                            if (null != listener && listener instanceof ProgressCancelListener) {
                                needProgress = false;
                            }
                        }
                    }
                    if (needProgress) {
                        APP.showProgressDialog(UiStrings.openingTip, new ProgressCancelListener());
                    }

                    // With the text reader in front, the task runs through execute with the
                    // caller's observer, and none of the local-file branches below are tried.
                    if (null != APP.getCurrActivity() && APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                        ChapterTaskQueue.getInstance().execute(task, observer);
                    } else if (readOrder.action.equalsIgnoreCase(ACTION_ORDER)) {
                        ChapterTaskQueue.getInstance().submit(task);
                        mIsOrder = true;
                        mOrderChapterId = readOrder.downloadInfo.chapterId;
                        mOrderFilePath = task.getFilePath();
                        APP.sendEmptyMessage(601);
                        if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
                            PluginRely.mRefreshBookDetail = true;
                        }
                    } else if (reader.BookOpener.tryOpenCached(-1, readOrder.downloadInfo.chapterId,
                            readOrder.downloadInfo.bookName, readOrder.downloadInfo.bookId,
                            readOrder.startBookShelfWhenClosed, readOrder.bookCatalog.twsInfo)) {
                        // A true result from tryOpenCached ends the method with no task queued.
                        return;
                    } else if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) &&
                            FILE.isExist(task.getFilePath()) &&
                            FILE.isExist(PATH.getSerializedEpubChapPathName(readOrder.downloadInfo.bookId,
                                    readOrder.downloadInfo.chapterId))) {
                        // A download whose chapter file and serialized chapter path both already
                        // exist opens locally, and no task is queued.
                        if (readOrder.isOpenTTS) {
                            reader.BookOpener.openTtsChapter(task.getFilePath(),
                                    readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false);
                        } else {
                            // This call passes false as the fourth argument, while the
                            // online-reader branch below passes true.
                            reader.BookOpener.openChapter(task.getFilePath(), 0,
                                    readOrder.downloadInfo.chapterId, false,
                                    readOrder.startBookShelfWhenClosed, isFeeChecking, readOrder.bookCatalog.twsInfo,
                                    readOrder.downloadInfo.bookId);
                        }
                        return;
                    } else if (FILE.isExist(task.getFilePath()) &&
                            readOrder.action.equalsIgnoreCase(ACTION_ONLINE_READER) &&
                            record.ReadTimeRecorder.hasRecord(readOrder.downloadInfo.bookId)) {
                        // An online read opens the existing file without downloading only when a
                        // read-time record also exists for the book.
                        if (readOrder.isOpenTTS) {
                            reader.BookOpener.openTtsChapter(task.getFilePath(),
                                    readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false);
                        } else {
                            reader.BookOpener.openChapter(task.getFilePath(), 0,
                                    readOrder.downloadInfo.chapterId, true,
                                    readOrder.startBookShelfWhenClosed, isFeeChecking, readOrder.bookCatalog.twsInfo,
                                    readOrder.downloadInfo.bookId);
                        }
                        return;
                    } else {
                        // Only this fallback marks the task as an online read. The reader is
                        // opened right after submit returns, on the task's getFilePath.
                        if (readOrder.action.equalsIgnoreCase(ACTION_ONLINE_READER)) {
                            task.setOnlineReader(true);
                        }
                        ChapterTaskQueue.getInstance().submit(task);
                        if (readOrder.isOpenTTS) {
                            //打开章节（在线读）
                            reader.BookOpener.openTtsChapter(task.getFilePath(),
                                    readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, true);
                        } else {
                            //打开章节（在线读）
                            reader.BookOpener.openChapter(task.getFilePath(), 0,
                                    readOrder.downloadInfo.chapterId, false, readOrder.startBookShelfWhenClosed, isFeeChecking, readOrder.bookCatalog.twsInfo, readOrder.downloadInfo.bookId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the fee preview URL for the book and cp, with rt=3 and ver=2, and chooses save_assets
     * from auto-buy and voucher state. It then queues a FeePageTask whose observer turns the reply
     * into a ReadOrder for dispatchSingleDownload. The task goes to the front of the queue for
     * prepends and to the back otherwise.
     */
    @Nullable
    private void previewChapFee(int bookId, int cp, TaskObserver activity, final TaskObserver p,
                                boolean isPrepend, callback.DoneCallback onDone, boolean isSupportVoucher, Boolean isPayByVoucher, boolean showDialog) {

        String url = URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId + "&cp=" + cp + "&rt=3" + "&ver=2");
        final String feeUrl;
        // Both showDialog branches give the same URL for the same inputs and differ only in log
        // text. save_assets=1 needs auto-buy on and either voucher support or the
        // "PayWithOutVoucher" state. Example: auto-buy on, no voucher support, that state set
        // gives the suffix &rt=3&ver=2&save_assets=1. Without the state the suffix ends in
        // save_assets=0 and savePayType is called.
        if (showDialog) {
            LOG.D("new_charge", "连续购买三章事件");
            if (autobuy.AutoBuySettings.isAutoBuy(bookId)) {
                if (isSupportVoucher) {
                    LOG.D("new_charge", "勾选了自动购买，并且支持代金券，开始自动购买");
                    feeUrl = url + "&save_assets=1";
                } else {
                    LOG.D("new_charge", "getPayTypeByBookId" + fee.ChapterFeeLogger.autoBuyState(String.valueOf(bookId)) + ", bookId" + bookId);
                    if (fee.ChapterFeeLogger.autoBuyState(String.valueOf(bookId)).equals("PayWithOutVoucher")) {
                        LOG.D("new_charge", "勾选了自动购买，不支持代金券，并且展示过48小时更新章节提示，开始自动购买");
                        feeUrl = url + "&save_assets=1";
                    } else {
                        LOG.D("new_charge", "勾选了自动购买，不支持代金券，没有展示过48小时更新章节提示，停止自动购买 isSupportVoucher:" + isSupportVoucher);
                        fee.ChapterFeeLogger.savePayType(bookId, isSupportVoucher);
                        feeUrl = url + "&save_assets=0";
                    }
                }
            } else {
                LOG.D("new_charge", "不是自动购买，展示插页或者弹窗");
                feeUrl = url + "&save_assets=0";
            }
        } else {
            LOG.D("new_charge", "单章事件");
            if (autobuy.AutoBuySettings.isAutoBuy(bookId)) {
                if (!isSupportVoucher) {
                    if (fee.ChapterFeeLogger.autoBuyState(String.valueOf(bookId)).equals("PayWithOutVoucher")) {
                        LOG.D("new_charge", "勾选了自动购买，不支持代金券，并且展示过48小时更新章节提示，开始自动购买");
                        feeUrl = url + "&save_assets=1";
                    } else {
                        LOG.D("new_charge", "勾选了自动购买，不支持代金券，没有展示过48小时更新章节提示，停止自动购买");
                        fee.ChapterFeeLogger.savePayType(bookId, isSupportVoucher);
                        feeUrl = url + "&save_assets=0";
                    }
                } else {
                    LOG.D("new_charge", "单章事件，勾选了自动购买，支持代金券");
                    feeUrl = url + "&save_assets=1";
                }
            } else {
                LOG.D("new_charge", "单章事件，没有勾选了自动购买");
                feeUrl = url + "&save_assets=0";
            }
        }
        // feeUrl is final so the callback below can put the exact requested URL into its failure
        // messages.
        FeePageTask info = new FeePageTask(feeUrl);
        LOG.D("new_charge", "最终请求的插页URL:" + feeUrl);
        info.setObserver(new TaskObserver() {

            // Puts the server's Result into the order as its action, announces the order with
            // message 90071, and hands it to dispatchSingleDownload with p as observer and the
            // caller's prepend flag and done callback.
            private void dispatch(String action, ReadOrder readOrder) {
                readOrder.action = action;
                APP.sendMessage(90071, readOrder);
                dispatchSingleDownload(readOrder, p, isPrepend, onDone);
            }

            @Override
            public void onTaskFinished(ChargeResult result, boolean value, Object obj) {
                // The activity observer hears the outcome first, with null data. When the task's
                // result is the Integer 2 or 3, it is not notified at all.
                if (activity != null) {
                    if (obj instanceof Integer) {
                        int state = (int) obj;
                        if (state != 3 && state != 2) {
                            activity.onTaskFinished(null, value, null);
                        }
                    } else {
                        activity.onTaskFinished(null, value, null);
                    }
                }
                // On success the result must be a JSON string with non-empty Result and Data. A
                // missing field, or a result that is not a String, ends in a failure path.
                if (value) {
                    try {
                        JSONObject jo = new JSONObject((String) obj);
                        String action = jo.optString("Result");
                        String data = jo.optString("Data");
                        // On every failure path the toast and the 920005 diagnostic appear only
                        // for non-prepend calls. Message 90072 with bookId and cp is always sent,
                        // so listeners learn of prepend failures too.
                        if (StringUtil.isEmpty(action) || StringUtil.isEmpty(data)) {
                            if (!isPrepend) {
                                APP.hideProgressDialog();
                                APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                                APP.sendMessage(920005, "feetask 2: feeUrl=" + feeUrl + " ; data=" + obj);
                            }
                            APP.sendMessage(90072, bookId, cp);
                        } else {
                            // The parsed order must carry downloadInfo with a positive bookId. An
                            // absent or zero id counts as failure.
                            ReadOrder readOrder = JSON.parseObject(data, ReadOrder.class);
                            if (null == readOrder || null == readOrder.downloadInfo || readOrder.downloadInfo.bookId <= 0) {
                                if (!isPrepend) {
                                    APP.hideProgressDialog();
                                    APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                                    APP.sendMessage(920005, "feetask 1: feeUrl=" + feeUrl + " ; data=" + obj);
                                }
                                APP.sendMessage(90072, bookId, cp);
                            } else {
                                // Every branch below calls dispatch, and they differ only in log
                                // text. The one exception is the single-chapter case with no
                                // voucher support and no "PayWithOutVoucher" state, which also
                                // saves the pay type when auto-buy is on.
                                if (showDialog) {
                                    LOG.D("new_charge", "是连续购买三章事件");
                                    if (isSupportVoucher) {
                                        LOG.D("new_charge", "支持代金券下载，计费成功，通知下载:" + cp);
                                        dispatch(action, readOrder);
                                    } else {
                                        if (fee.ChapterFeeLogger.autoBuyState(String.valueOf(bookId)).equals("PayWithOutVoucher")) {
                                            dispatch(action, readOrder);
                                            LOG.D("new_charge", "展示过48小时更新章节提示，计费成功，通知下载:" + cp);
                                        } else {
                                            dispatch(action, readOrder);
                                            LOG.D("new_charge", "没有展示过48小时更新章节提示，不通知下载:" + cp);
                                        }
                                    }
                                } else {
                                    if (isSupportVoucher) {
                                        LOG.D("new_charge", "单章事件，勾选了自动购买，支持代金券，开始下载:" + cp);
                                        dispatch(action, readOrder);
                                    } else {
                                        if (fee.ChapterFeeLogger.autoBuyState(String.valueOf(bookId)).equals("PayWithOutVoucher")) {
                                            LOG.D("new_charge", "单章事件，勾选了自动购买，不支持代金券，并且展示过48小时更新章节提示，开始下载:" + cp);
                                            dispatch(action, readOrder);
                                        } else {
                                            LOG.D("new_charge", "单章事件，勾选了自动购买，不支持代金券，没有展示过48小时更新章节提示，不下载:" + cp);
                                            if (autobuy.AutoBuySettings.isAutoBuy(bookId)) {
                                                fee.ChapterFeeLogger.savePayType(bookId, isSupportVoucher);
                                            }
                                            dispatch(action, readOrder);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                        // Unlike the other failure paths, this one hides the dialog even for
                        // prepend calls.
                        APP.hideProgressDialog();
                        if (!isPrepend) {
                            APP.hideProgressDialog();
                            APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                            APP.sendMessage(920005, "feetask 3: feeUrl=" + feeUrl + " ; data=" + obj + " ; Exception=" + e.getMessage());
                        }
                        APP.sendMessage(90072, bookId, cp);
                    }
                } else {
                    if (!isPrepend) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                        APP.sendMessage(920005, "feetask 4: feeUrl=" + feeUrl + " ; data=" + (obj == null ? "" : obj));
                    }
                    APP.sendMessage(90072, bookId, cp);
                }
            }
        });
        if (isPrepend) {
            ChapterTaskQueue.getInstance().enqueueFirst(info);
        } else {
            ChapterTaskQueue.getInstance().enqueue(info);
        }
    }

    /**
     * 是否有 order 待执行
     */
    public final boolean isOrderPending() {
        // Reflects only the flag; the stored path and chapter id are not checked.
        return mIsOrder;
    }

    /**
     * Does nothing unless an order is pending. It shows a dialog whose cancel also clears the
     * pending order, then retries every failed task in the queue. The pending order is cleared
     * once the retry reports either outcome.
     */
    public final void retryPendingOrder() {
        if (mIsOrder) {
            APP.showProgressDialog(UiStrings.openingTip, new ProgressCancelListener() {
                @Override
                public void onCancel(Object obj) {
                    super.onCancel(obj);
                    clearPendingOrder();
                }
            }, null);
            ChapterTaskQueue.getInstance().retryAll(new TaskObserver() {
                @Override
                public void onTaskFinished(ChargeResult result, boolean value, Object obj) {
                    APP.hideProgressDialog();
                    if (value) {
                        // The fields are read when the callback runs, so a cancel that cleared
                        // them first leads to a null path and chapter 0 here.
                        reader.BookOpener.resumeReading(mOrderFilePath, mOrderChapterId, false);
                    } else {
                        APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                    }
                    clearPendingOrder();
                }
            });
        }
    }

    /** Runs the queue's failed order tasks again; observer hears the outcome (the reader's own retry). */
    public final void retryPendingOrder(TaskObserver observer) {
        ChapterTaskQueue.getInstance().retryAll(observer);
    }

    /** Runs the book's failed chapter tasks again (the catalogue closed); l follows its chapter pack. */
    public final void resumeTasks(String bookId, download.DownloadProgressHost.Listener l) {
        // The listener is attached before the retry so it sees progress from the retried pack
        // task.
        if (null != l) attachChapPackListener(bookId, l);
        // The book id becomes an int only for a non-empty all-digit string. Examples: "123"
        // becomes 123, while "" and "12a" become 0. A digit string too large for an int makes
        // parseInt throw, which is not caught here.
        ChapterTaskQueue.getInstance().retry(TextUtils.isDigitsOnly(bookId) && !bookId.isEmpty() ? Integer.parseInt(bookId) : 0, null);
    }

    /**
     * Resets all three pending-order fields together. Callers are retryPendingOrder's callback and
     * its dialog cancel.
     */
    public final void clearPendingOrder() {
        mIsOrder = false;
        mOrderFilePath = null;
        mOrderChapterId = 0;
    }

    /**
     * Cancelling hides the dialog and cancels the queue's download. startDownload uses instanceof
     * on this class to spot a dialog that is already cancellable, and a subclass must call
     * super.onCancel to keep that behaviour.
     */
    public static class ProgressCancelListener implements APP.DialogCancelListener {

        @Override
        public void onCancel(Object obj) {
            APP.hideProgressDialog();
            ChapterTaskQueue.getInstance().cancelDownload();
        }
    }

    /**
     * Plain setter; getCurrentBookId returns the value.
     */
    public void setCurrentBookId(String bookId) {
        mCurrentBookId = bookId;
    }

    /**
     * The value reaches openChapter calls made by startDownload from then on.
     */
    public void setFeeChecking(boolean enable) {
        this.isFeeChecking = enable;
    }

    /**
     * 章节直接请求下载，需要计费时打开订购页
     */
    public void requestChapFeeDirect(int bookId, int cp, boolean isPrepend,
                                     TaskObserver o, callback.DoneCallback doneCallback) {
        // Unlike checkChapFee, this path makes no voucher lookup. The URL has no ver=2, and
        // save_assets depends on auto-buy alone. Results reach the observer through
        // callBackForDataResult codes rather than through dispatchSingleDownload.
        if (!isMainThread()) {
            RuntimeException exception = new RuntimeException("chapFee method should call in MainThread");
            CrashHandler.throwCustomCrash(exception);
            throw exception;
        }

        String url = URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId + "&cp=" + cp + "&rt=3");
        if (autobuy.AutoBuySettings.isAutoBuy(bookId)) {
            url += "&save_assets=1";
        } else {
            url += "&save_assets=0";
        }
        FeePageTask task = new FeePageTask(url);
        task.setObserver(new TaskObserver() {
            @Override
            public void onTaskFinished(ChargeResult result, boolean value, Object obj) {
                // Every failure reports code 1 for prepends and 90072 otherwise, with null data.
                if (value) {
                    try {
                        JSONObject jo = new JSONObject((String) obj);
                        String action = jo.optString("Result");
                        String data = jo.optString("Data");
                        if (StringUtil.isEmpty(action) || StringUtil.isEmpty(data)) {
                            callBackForDataResult(o, isPrepend ? 1 : 90072, "章节下载失败，请稍后重试", null);
                            return;
                        }
                        ReadOrder readOrder = JSON.parseObject(data, ReadOrder.class);
                        if (null != readOrder && null != readOrder.downloadInfo && readOrder.downloadInfo.bookId > 0) {
                            // The action has to be set before isNeedFee runs, because isNeedFee
                            // reads it.
                            readOrder.action = action;
                            // A paid chapter opens the order page and fires doneCallback for
                            // non-prepend calls. A prepend gets code 1 with the order as data and
                            // no page.
                            if (isNeedFee(readOrder)) {
                                //需要显示插页计费
                                if (!isPrepend) {
                                    doStartOrderPage(readOrder);
                                    if (null != doneCallback) {
                                        doneCallback.onDone();
                                    }
                                } else {
                                    callBackForDataResult(o, 1, "CHAP NEED FEE BUT IN CACHE!", readOrder);
                                }
                            } else {
                                //不需要显示插页计费，走直接下载
                                if (isPrepend) {
                                    // The prepended task gets no observer, so this path ends
                                    // without any callback to the observer.
                                    ChapterDownloadTask task = new ChapterDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
                                    ChapterTaskQueue.getInstance().enqueueFirst(task);
                                } else {
                                    // The observer first gets code 90071 with the order, and is
                                    // then attached to the download task. It can therefore be
                                    // called a second time when the task finishes.
                                    callBackForDataResult(o, 90071, "", readOrder);
                                    ChapterDownloadTask task = new ChapterDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
                                    task.setObserver(o);
                                    ChapterTaskQueue.getInstance().enqueue(task);
                                }
                            }
                        } else {
                            callBackForDataResult(o, isPrepend ? 1 : 90072, "章节下载失败，请稍后重试", null);
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                        callBackForDataResult(o, isPrepend ? 1 : 90072, "章节下载失败，请稍后重试", null);
                    }
                } else {
                    callBackForDataResult(o, isPrepend ? 1 : 90072, "章节下载失败，请稍后重试", null);
                }
            }
        });
        // The preview task itself runs ahead of queued work for prepends and after it otherwise.
        if (isPrepend) {
            ChapterTaskQueue.getInstance().enqueueFirst(task);
        } else {
            ChapterTaskQueue.getInstance().enqueue(task);
        }
    }

    /**
     * 为队列中已有的章节包任务设置回调
     */
    public boolean attachChapPackListener(String key, download.DownloadProgressHost.Listener l) {
        // Looks up both the primary key and the alternate key and sets the listener on each match.
        // A match that is not a ChapPackTask makes the cast throw. Returns true if either key
        // was found.
        boolean isEnd = false;
        // Both keys are derived from the same key through ReadTimeRecorder. If both lead to one
        // task, the listener is set on it twice.
        String bookKey = record.ReadTimeRecorder.getChapPackKey(key);
        ChapPackTask task = ChapterTaskQueue.getInstance().findTask(bookKey);
        if (task != null) {
            isEnd = true;
            task.setChapPackListener(l);
        }
        task = ChapterTaskQueue.getInstance().findTask(record.ReadTimeRecorder.getPackDownloadPurchasedKey(key));
        if (task != null) {
            isEnd = true;
            task.setChapPackListener(l);
        }
        return isEnd;
    }

    /**
     * 下载章节
     */
    public void requestChapFee(int bookId, int cp, TaskObserver activity,
                               TaskObserver p, boolean isPrepend) {
        // Always asks for the dialog variant and has no done callback. The activity and p
        // observers are passed through unchanged.
        checkChapFee(bookId, cp, activity, p, isPrepend, null, true);
    }

    public void checkChapFee(int bookId, int cp, TaskObserver activity, TaskObserver p, boolean isPrepend, callback.DoneCallback onDone,
                             boolean... showDialog) {
        // Thread check comes before the voucher lookup, so a call off the main thread throws
        // without making any request.
        if (!isMainThread()) {
            RuntimeException exception = new RuntimeException("chapFee method should call in MainThread");
            CrashHandler.throwCustomCrash(exception);
            throw exception;
        }
        // The anonymous Function2 is passed as a method reference to its own invoke.
        // previewChapFee is called only once requestVoucherSupport calls back with the two Boolean
        // results.
        fee.ChapterFeeLogger.requestVoucherSupport(String.valueOf(bookId), String.valueOf(cp), new Function2<Boolean, Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isSupportVoucher, Boolean isPayByVoucher) {
                // Only the first showDialog element is read. An empty array or a false first value
                // selects the single-chapter variant.
                if (showDialog.length > 0 && showDialog[0]) {
                    previewChapFee(bookId, cp, activity, p, isPrepend, onDone, isSupportVoucher, isPayByVoucher, true);
                } else {
                    previewChapFee(bookId, cp, activity, p, isPrepend, onDone, isSupportVoucher, isPayByVoucher, false);
                }
                return null;
            }
        }::invoke);

    }

    /**
     * 无 DoneCallback
     */
    /** Downloads chapter cp of the book with that key (its store id as text), its fee checked first. */
    public void downloadChapter(String bookKey, int cp, TaskObserver observer, boolean isPrepend) {
        int bookId;
        try {
            bookId = Integer.parseInt(bookKey);
        } catch (NumberFormatException e) {
            // A non-numeric or out-of-range key becomes book id 0, and the request is still sent.
            bookId = 0;
        }
        requestChapFeeSilently(bookId, cp, observer, isPrepend);
    }

    /**
     * No done callback; otherwise the same as requestChapFeeWithListener.
     */
    public void requestChapFeeSilently(int bookId, int cp, TaskObserver activity, boolean isPrepend) {
        requestChapFeeWithListener(bookId, cp, activity, isPrepend, null);
    }

    /**
     * 带 DoneCallback
     */
    public void requestChapFeeWithListener(int bookId, int cp, TaskObserver activity, boolean isPrepend, callback.DoneCallback doneCallback) {
        // The observer goes in the p slot and the activity slot is null, with showDialog omitted.
        // The observer is therefore handed on to dispatchSingleDownload and is not told of the
        // preview's outcome.
        checkChapFee(bookId, cp, null, activity, isPrepend, doneCallback);
    }

    /**
     * Posts to the main thread, because dispatchChapPackDownload throws elsewhere. No catalog is
     * passed, so the cloud-sync exception never applies and the current book id is left unchanged.
     */
    public void requestChapPackAsync(final int type, final String url, final ChapPackFeeInfo info,
                                     final TaskObserver observer, final download.DownloadProgressHost.Listener listener) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestChapPackFee(null, type, url, info, observer, listener);
            }
        });
    }

    /**
     * No URL, so no pack fee request is made, and neither an observer nor a listener is attached.
     */
    public void queueChapPack(final BookCatalog bookCatalog, final int type, final ChapPackFeeInfo info) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestChapPackFee(bookCatalog, type, null, info, null, null);
            }
        });
    }

    /**
     * Like queueChapPack, but the given observer and listener are passed on to the ChapPackTask.
     */
    public void queueChapPackWithCallback(final BookCatalog bookCatalog, final int type, final ChapPackFeeInfo info,
                                          final TaskObserver observer, final download.DownloadProgressHost.Listener listener) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestChapPackFee(bookCatalog, type, null, info, observer, listener);
            }
        });
    }

    /**
     * Fixes isAutoOrder to false for every caller in this class.
     */
    private void requestChapPackFee(final BookCatalog bookCatalog, final int type, final String url, final ChapPackFeeInfo info,
                                    final TaskObserver observer, final download.DownloadProgressHost.Listener listener) {
        dispatchChapPackDownload(bookCatalog, type, url, info, observer, listener, false);
    }

    /**
     * A null object, an empty Action or an empty Data does nothing. Exceptions from parsing and
     * routing are caught at the end, so a bad order never reaches the caller.
     */
    public final void handleOrderJson(JSONObject jo) {
        if (jo == null) return;
        try {
            // optString yields an empty string for a missing key, which the check below treats as
            // no order.
            String action = jo.optString("Action");
            String data = jo.optString("Data");
            //关闭时是否回到书架
            boolean startBookShelfWhenClosed = jo.optBoolean("startShelef");
            if (!(StringUtil.isEmpty(action) || StringUtil.isEmpty(data))) {
                JSONObject object = new JSONObject(data);
                ReadOrder readOrder;
                // For a pack, the whole Data object is parsed as the ChapPackFeeInfo and its
                // bookCatalog field is parsed on its own. No downloadInfo or chargingInfo is set.
                if (action.equalsIgnoreCase(ACTION_CHAP_PACK_DOWNLOAD)) {
                    String catalog = object.optString("bookCatalog");
                    ChapPackFeeInfo chapPackInfo = JSON.parseObject(data, ChapPackFeeInfo.class);
                    BookCatalog bCatalog = JSON.parseObject(catalog, BookCatalog.class);
                    readOrder = new ReadOrder();
                    readOrder.mChapPackInfo = chapPackInfo;
                    readOrder.bookCatalog = bCatalog;
                } else if (action.equalsIgnoreCase(ACTION_QR_DOWNLOAD)) {
                    // Missing QR fields default to 0 or an empty string, and the chapter id is
                    // fixed at 0. dispatchOrder only acts on a QRDownload whose Type is 5.
                    int bookId = object.optInt("BookId", 0);
                    String fileName = object.optString("FileName", "");
                    int type = object.optInt("Type", 0);
                    String url = object.optString("DownloadURL", "");

                    DownloadInfo info = new DownloadInfo();
                    info.bookId = bookId;
                    info.bookName = fileName;
                    info.type = type;
                    info.downloadUrl = url;
                    info.chapterId = 0;
                    BookCatalog bCatalog = JSON.parseObject(object.optString("bookCatalog"), BookCatalog.class);
                    readOrder = new ReadOrder();
                    readOrder.downloadInfo = info;
                    readOrder.bookCatalog = bCatalog;
                } else {
                    // getJSONObject throws when Charging is missing, which ends in the catch block
                    // below.
                    JSONObject chargingObj = object.getJSONObject("Charging");

                    // 已购买且当前在计费页时，只通知购买成功
                    if (chargingObj.optInt("isBuy", 0) == 1 && APP.getCurrActivity() != null &&
                            APP.getCurrActivity() instanceof ActivityFee) {
                        // For an already-bought order while ActivityFee is in front, the method
                        // stops after message 601 only when FeeUnit is 10 and the page is in fee
                        // mode 1. Every other already-bought order is dispatched normally.
                        JSONObject downloadInfoObj = object.getJSONObject("DownloadInfo");
                        int feeUnit = (null != downloadInfoObj) ? downloadInfoObj.optInt("FeeUnit", 0) : 0;
                        ActivityFee fee = (ActivityFee) APP.getCurrActivity();
                        if (feeUnit == 10 && fee.getFeeMode() == 1) {
                            APP.sendEmptyMessage(601);
                            return;
                        }
                    }
                    readOrder = JSON.parseObject(data, ReadOrder.class);
                    // IsWarn sets both the warn flag and auto-buy for the book to the same value.
                    // This needs the parsed order to have downloadInfo.
                    if (chargingObj.has("IsWarn")) {
                        boolean resumeFee = chargingObj.getBoolean("IsWarn");
                        autobuy.AutoBuySettings.getInstance().setWarn(readOrder.downloadInfo.bookId, resumeFee);
                        autobuy.AutoBuySettings autoBuySettings = autobuy.AutoBuySettings.getInstance();
                        autoBuySettings.setAutoBuy(readOrder.downloadInfo.bookId, resumeFee);
                    }
                }
                // A Data string that parses to nothing drops the order without a message.
                if (null == readOrder) return;
                readOrder.action = action;
                readOrder.startBookShelfWhenClosed = startBookShelfWhenClosed;
                //是否打开TTS
                readOrder.isOpenTTS = jo.optBoolean("isOpenTTS", false);
                // Action, shelf flag and TTS flag are set before routing because dispatchOrder and
                // startDownload read them.
                dispatchOrder(readOrder);
            }
        } catch (Exception e) {
            // The exception is passed to CrashHandler.throwCustomCrash and then logged.
            CrashHandler.throwCustomCrash(e);
            LOG.e(e);
        }
    }

    /**
     * Returns the last id set through setCurrentBookId, or the empty string if none has been set.
     */
    public String getCurrentBookId() {
        return mCurrentBookId;
    }
}
