/*
 * Keeps the in-memory bookshelf loaded from shelfStore and backs it up to, or restores it from, a
 * cloud endpoint. The shelf is held as top-level items, folder contents keyed by class name, and a
 * filtered display list. Upload encodes the shelf as fastjson text through Util.encrypt,
 * compresses it and posts it with OkHttp. Download first fetches a JSON offer, and its body is
 * later downloaded as bytes, merged with the local shelf by mergeShelfItems, written back through
 * shelfStore and reloaded. An automatic offer that arrives before resumeSync is parked in
 * syncCache and on disk, then shown by showSyncDialog. Per-book status strings are kept in
 * CacheManager as '#'-joined fields under an MD5 key, and shelf queries (filters, neighbours,
 * read-time order) run over the shared singleton's lists.
 */
package app.bookshelf.sync;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.iReaderFree.R;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

import app.bookshelf.BookShelfManager;
import cache.CacheManager;
import comic.ComicNavigator;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import account.login.AccountRequest;
import account.login.LoginEntrySource;
import account.login.LoginHelper;
import popup.PopupBlocker;
import reader.ReadStatusManager;
import update.SoftUpdateDialog;
import app.util.BytesDecoder;
import util.StringUtil;
import widget.SyncDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfSyncManager {
    /**
     * Top-level shelf entries from shelfStore.getShelfItems; folder entries (type 2) carry only a
     * class name here, and their books live in bookGroups.
     */
    public volatile CopyOnWriteArrayList<ShelfItem> shelfItems;
    /**
     * Folder class name mapped to that folder's books, replaced on every reloadShelf;
     * mergeShelfItems edits these lists in place.
     */
    public ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> bookGroups;
    /**
     * Filled from shelfStore.getHiddenItems in reloadShelf and read through getSortedItem and
     * getSortedCount.
     */
    public volatile CopyOnWriteArrayList<ShelfItem> sortedItems;
    /**
     * What the shelf view lists, built from shelfItems according to shelfType and optionally led
     * by a recommend row of type 6. Once it exists, the same list object is cleared and refilled
     * rather than replaced.
     */
    public volatile CopyOnWriteArrayList<ShelfItem> displayItems;
    /**
     * The request in flight; downloadSyncData and restoreBooks each replace it, so the
     * progress-dialog cancel in downloadSyncData cancels whichever of the two was started last.
     */
    public HttpRequest httpTask;
    /**
     * Set by that cancel; both HTTP listeners return at once while it is true. downloadSyncData
     * and startSync reset it.
     */
    public volatile boolean cancelled;
    /**
     * Guards reloadShelf and getBooksInCategory so the store reload and the swap of the list
     * fields happen as one step.
     */
    public Object lock = new Object();
    /**
     * While false, a successful automatic download is stored in syncCache instead of opening the
     * dialog; a restore that finishes while it is true posts message 10112.
     */
    public boolean resumed;
    /**
     * Starts true so the first reloadIfNeeded loads the shelf; markNeedReload raises it again and
     * reloadShelf clears it.
     */
    public volatile boolean needReload = true;

    /**
     * Bit values for the sync direction. SYNC_TYPE_RESTORE has the same value as SYNC_TYPE_UPLOAD,
     * and mergeShelfItems treats a syncType of 1 as restore-only, returning the cloud list
     * unchanged.
     */
    public static final int SYNC_TYPE_UPLOAD = 1;
    public static final int SYNC_TYPE_DOWNLOAD = 1 << 1;
    public static final int SYNC_TYPE_RESTORE = SYNC_TYPE_UPLOAD;
    public static final int SYNC_TYPE_NONE = 0;
    public static boolean syncEnabled;
    /**
     * Offer from an automatic download waiting to be shown; persisted by saveSyncCache, read back
     * by loadSyncCache, dropped by clearSyncCache.
     */
    public SyncCache syncCache;
    /**
     * Appended to both the upload and the download URL.
     */
    public static final String ENABLE_SYNC_PARAM = "&enableSync=1";
    /**
     * 259200 and 604800 seconds, compared against book update ages in seconds by the update
     * filters.
     */
    public static final long THREE_DAYS_SECONDS = 24 * 60 * 60 * 3;
    public static final long SEVEN_DAYS_SECONDS = 24 * 60 * 60 * 7;
    /**
     * 0 shows the whole shelf; any other value is a filterByType code applied by fillDisplayList.
     */
    public int shelfType;
    /**
     * Copied into the recommend row's primitive showRecommend field, so it is unboxed there and
     * must hold a value before a recommend row is built.
     */
    public Boolean recommendTitle;
    /**
     * True from the start of restoreBooks until its listener gets any event that the cancelled
     * check lets through.
     */
    public boolean restoring;

    /**
     * Persistent shelf store; reloadShelf pulls every list from it and restoreBooks writes merged
     * results back through rewriteShelf.
     */
    public ShelfSyncManager2 shelfStore = new ShelfSyncManager2();

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    public static volatile BookshelfSyncManager instance;

    public static final String SHOW_SYNC_TIP_KEY = "KEY_SHOW_SYNC_TIP";
    public static final String SHOW_SYNC_RESTORE_TIP_KEY = "KEY_SHOW_SYNC_RESTORE_TIP";
    /**
     * startSync and backupToCloud build the per-user preference key as the user name followed by
     * an underscore and this text.
     */
    public static final String AUTO_SYNC_BOOK_DATE_KEY = "KEY_AUTO_SYNC_BOOK_DATE";

    /**
     * Update dialog held back by tryShowDialog while the sync dialog is open; shown and cleared
     * once the user picks an option.
     */
    public SoftUpdateDialog dialog;
    /**
     * True from opening a SyncDialog until its selection callback runs.
     */
    public boolean dialogShowing;

    /**
     * Double-checked locking: the unlocked check avoids the class lock once the instance exists,
     * and the inner check stops two threads that both saw null from creating two instances.
     */
    public static BookshelfSyncManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfSyncManager.class) {
                if (instance == null) {
                    instance = new BookshelfSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Marker written by resetReadStatus for a book with no status yet. readLastPosition maps it to
     * a never-read or never-listen text, since splitting it on '#' would leave no fields at all.
     */
    public static final String EMPTY_READ_STATUS = "####";
    public static final int STATE_NONE = 0;


    /**
     * Response code from the download endpoint meaning the account has nothing to restore.
     */
    public static final int CODE_NO_SYNC_BOOKS = 20711;

    /**
     * Builds the upload payload: top-level books with a nonzero id, and folders reduced to their
     * books with a nonzero id, dropping folders left empty. Folder items get their folder field
     * set from bookGroups, which alters the shared shelf items themselves. Returns null when
     * nothing qualifies, for example a shelf holding only id-0 books; otherwise returns the
     * fastjson text passed through Util.encrypt.
     */
    private String encodeShelfData() {
        List<ShelfItem> itemList = new ArrayList<ShelfItem>();
        for (int i = 0; i < shelfItems.size(); i++) {
            ShelfItem shelfBean = shelfItems.get(i);
            if (shelfBean != null) {
                ShelfItem bean = null;
                // Folder entries hold no books themselves; their contents are looked up in
                // bookGroups by class name.
                if (shelfBean.itemInfo.shelfItemType == 2) {
                    String key = shelfBean.itemInfo.shelfItemClass;
                    CopyOnWriteArrayList<BookHolder> books = bookGroups.get(key);
                    if (books != null) {
                        ArrayList<BookHolder> holders = new ArrayList<BookHolder>();
                        for (int k = 0; k < books.size(); k++) {
                            BookHolder holder = books.get(k);

                            if (holder.mBookId != 0) {
                                holders.add(holder);
                            }
                        }
                        if (holders.size() > 0) {
                            bean = shelfBean;
                            shelfBean.folder = holders;
                        }
                    }
                } else {
                    // Any non-folder type is read through its book field, so such items must carry
                    // one.
                    if (shelfBean.book.mBookId != 0) {
                        bean = shelfBean;
                    }
                }
                if (bean != null) {
                    itemList.add(bean);
                }
            }
        }
        if (itemList.size() == 0) {
            return null;
        }

        // JSON field names come from the @JSONField annotations on ShelfItem: item, book and
        // folder.
        return Util.encrypt(JSON.toJSONString(itemList));
    }

    /**
     * One shelf entry as exchanged with the cloud: itemInfo gives type and class name, book is set
     * for single books, and folder is set for folders once encodeShelfData or mergeShelfItems
     * fills it.
     */
    public static class ShelfItem {
        @JSONField(name = "item")
        public app.bookshelf.ShelfItem itemInfo;
        @JSONField(name = "book")
        public BookHolder book;

        /**
         * Only used on the recommend row built by addRecommendItem.
         */
        public ArrayList<ShelfRecommend.RecommendBook> recommendBeans;
        public boolean showRecommend = false;


        @JSONField(name = "folder")
        public ArrayList<BookHolder> folder;

        @Override
        public String toString() {
            return "ShelfBean{" +
                    "item=" + itemInfo +
                    ", bookHolder=" + book +
                    ", folderBooks=" + folder +
                    ", shelfRecommendBeans=" + recommendBeans +
                    '}';
        }
    }

    /**
     * Remembers which local folder a book id was found in, so mergeShelfItems can take the book
     * out of that folder.
     */
    public static class CategoryBook {
        public BookHolder book;
        public String categoryName;
    }

    /**
     * Pending cloud offer. cloudData is the download response body, which restoreBooks later
     * fetches as bytes, and cloudMessage is the text shown in the dialog.
     */
    public static class SyncCache {
        public String cloudData;
        public String cloudMessage;
        /**
         * Not written to disk. loadSyncCache sets it on an offer read back from file, and
         * resumeSync passes it as refreshAfter, so such an offer is followed by an automatic
         * backup.
         */
        @JSONField(serialize = false)
        public boolean loaded;
    }

    /**
     * Drops the pending offer both in memory and on disk, so neither resumeSync nor a later
     * loadSyncCache sees it.
     */
    public void clearSyncCache() {
        syncCache = null;
        FILE.delete(PATH.getCloudCachePath());
    }

    /**
     * False only when the display list is exactly one item and that item is the recommend row; an
     * empty list yields true.
     */
    public boolean hasNonRecommend() {
        return !(displayItems.size() == 1 && displayItems.get(0).itemInfo.shelfItemType == 6);
    }

    /**
     * Removes the status entry stored under readStatusKey for this path.
     */
    public void clearReadStatus(String bookPath) {
        CacheManager.getInstance().remove(readStatusKey(bookPath));
    }

    /**
     * Every status entry is stored under the MD5 of 'read_status_' plus the key, which is a file
     * path for most books and the decimal book id for the id-keyed calls.
     */
    private String readStatusKey(String bookPath) {
        return MD5.md5("read_status_" + bookPath);
    }

    /**
     * Reloads the shelf and refreshes PurchaseManager only while needReload is set; reloadShelf
     * clears the flag.
     */
    public void reloadIfNeeded() {
        if (needReload) {
            reloadShelf();
            PurchaseManager.getInstance().refresh();
        }
    }

    /**
     * Any pending offer is discarded first. A new automatic download is scheduled unless the event
     * came from the CloudSync entry source, which is also the source scheduleDownload itself uses.
     */
    public void onSyncEvent(LoginEntrySource source) {
        clearSyncCache();

        if (source != LoginEntrySource.CloudSync) {
            scheduleDownload(true);
        }
    }

    /**
     * Runs downloadSyncData once LoginHelper.requireLoginThen lets the runnable go ahead, tagging
     * the login with the CloudSync source.
     */
    public void scheduleDownload(final boolean isAuto) {
        LoginHelper.requireLoginThen(APP.getCurrActivity(), new Runnable() {
            @Override
            public void run() {
                downloadSyncData(isAuto);
            }
        }, 0, 500, false, LoginEntrySource.CloudSync);
    }

    /**
     * Recommended books for the type 6 row; addRecommendItem gives this same list object to the
     * row instead of a copy.
     */
    public ArrayList<ShelfRecommend.RecommendBook> recommendBeans = new ArrayList<ShelfRecommend.RecommendBook>();

    /**
     * Asks the download endpoint whether a backup exists. Manual calls show a cancelable progress
     * dialog and toasts; automatic calls stay silent apart from logging. A reply with code 0
     * either opens the sync dialog or, for an automatic call before resumeSync, is saved for
     * later.
     */
    private void downloadSyncData(final boolean isAuto) {
        Diagnosis.codeLog("downloadSyncDataInner, isAuto=" + isAuto, 4);
        // Reset so a cancel of an earlier request does not suppress this one's events.
        cancelled = false;
        if (!isAuto) {
            APP.showProgressDialog("", new APP.DialogCancelListener() {
                @Override
                public void onCancel(Object tag) {
                    cancelled = true;
                    httpTask.cancel();
                }
            });
        }
        httpTask = new HttpRequest();
        httpTask.setEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                // After a cancel, every later event of this request is ignored.
                if (cancelled)
                    return;
                switch (eventType) {
                    // Event 0 is treated as a network failure.
                    case 0: {
                        APP.hideProgressDialog();
                        Diagnosis.netLog("同步失败，网络错误", 4);
                        if (!isAuto) {
                            APP.showToast(R.string.online_net_error_tip);
                        }
                    }
                    break;
                    // Event 5 delivers the response text requested by getUrlString below.
                    case 5: {
                        APP.hideProgressDialog();
                        // If parsing fails, code stays -1, which falls through to the generic
                        // failure branch.
                        int code = -1;
                        String bookInfoList = null;
                        String tip = null;
                        try {
                            JSONObject json = new JSONObject((String) param);
                            code = json.optInt("code");
                            bookInfoList = json.optString("body");
                            tip = json.optString("msg");
                        } catch (JSONException e) {
                            LOG.E("log", e.getMessage());
                        }


                        if (code == CODE_NO_SYNC_BOOKS) {
                            Diagnosis.codeLog("当前无可同步书籍", 4);
                            if (!isAuto) {
                                APP.showToast(R.string.bookshelf_sync_restore_book_empty);
                            }
                        } else if (code == 0) {
                            Diagnosis.codeLog("有可同步书籍", 4);
                            // An automatic result that arrives before resumeSync is only stored;
                            // resumeSync, or loadSyncCache after the file is read back, brings it
                            // back.
                            if (isAuto && !resumed) {
                                syncCache = new SyncCache();
                                syncCache.cloudData = bookInfoList;
                                syncCache.cloudMessage = tip;
                                saveSyncCache();
                            } else {
                                // body is passed on as the data that restoreBooks later downloads.
                                showSyncDialog(tip, bookInfoList, false, isAuto);
                            }
                        } else {
                            if (!isAuto) {
                                APP.showToast(APP.getString(R.string.bookshelf_sync_restore_fail));
                                Diagnosis.codeLog("同步失败，稍后再试", 4);
                            }
                        }

                    }
                    break;
                }
            }
        });
        httpTask.getUrlString(URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD) + ENABLE_SYNC_PARAM);
    }

    /**
     * Lets the user choose how to apply a cloud backup. With local books the dialog offers
     * keep-and-merge (choice 2, syncType 0) or replace (choice 3, syncType 1). With an empty shelf
     * opened from the shelf page, only replace is offered; with an empty shelf elsewhere the
     * restore starts without asking. Choices that do not restore run an automatic backup when
     * refreshAfter is set.
     */
    private void showSyncDialog(String msg, final String data, final boolean refreshAfter, final boolean fromShelf) {
        // Returning here also skips clearSyncCache at the end, so a blocked offer stays available
        // for a later resumeSync.
        if (PopupBlocker.getInstance().isBlocking()) {
            return;
        }
        // Reloads so the local-books test below sees the store's current contents.
        if (shelfItems == null || shelfItems.size() == 0) {
            reloadShelf();
        }
        SyncDialog syncDialog = new SyncDialog();
        if (shelfItems != null && shelfItems.size() != 0) {
            // Both flags stay set until the selection callback, which lets tryShowDialog hold back
            // an update dialog meanwhile.
            dialogShowing = true;
            GlobalFieldRely.isShowShelfSync = true;
            syncDialog.show(true, msg, new SyncDialog.OnSelectListener() {
                @Override
                public void onSelect(int choice) {
                    String resType;
                    boolean restored;
                    // syncType 0 is not SYNC_TYPE_RESTORE, so mergeShelfItems combines cloud and
                    // local books.
                    if (choice == 2) {
                        restoreBooks(data, 0, refreshAfter, fromShelf);
                        resType = "hold";
                        restored = true;
                    } else if (choice != 3) {
                        resType = choice == 1 ? "cancel" : "";
                        restored = false;
                    } else {
                        // syncType 1 equals SYNC_TYPE_RESTORE, so the cloud list replaces the
                        // shelf.
                        restoreBooks(data, 1, refreshAfter, fromShelf);
                        resType = "empty";
                        restored = true;
                    }
                    // A successful restore runs startSync itself when refreshAfter is set, so the
                    // backup is only started here when nothing was restored.
                    if (!restored && refreshAfter) {
                        startSync(true);
                    }
                    reportBackupEvent(fromShelf, resType, "同步书籍备份弹窗1");
                    dialogShowing = false;
                    GlobalFieldRely.isShowShelfSync = false;
                    // Shows the update dialog that tryShowDialog deferred while this dialog was
                    // open.
                    if (dialog != null) {
                        dialog.show();
                        dialog = null;
                    }
                }
            }, null);
            // Exposure event for the first dialog variant; the page fields depend on whether the
            // call came from the shelf.
            ArrayMap<String, String> pars = new ArrayMap<>();
            pars.put("page_type", fromShelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
            pars.put("page_name", fromShelf ? "书架" : "书籍备份设置页面");
            pars.put("cli_res_type", "expose");
            pars.put("block_type", "window");
            pars.put("block_name", "同步书籍备份弹窗1");
            BEvent.showEvent(pars, true, null);
            Diagnosis.codeLog("书籍备份设置页面:同步书籍备份弹窗1", 4);
        } else if (fromShelf) {
            dialogShowing = true;
            GlobalFieldRely.isShowShelfSync = true;
            syncDialog.show(false, msg, new SyncDialog.OnSelectListener() {
                @Override
                public void onSelect(int choice) {
                    String resType;
                    boolean restored;
                    if (choice == 3) {
                        restoreBooks(data, 1, refreshAfter, fromShelf);
                        resType = "recovery";
                        restored = true;
                    } else {
                        resType = choice == 1 ? "cancel" : "";
                        restored = false;
                    }
                    if (!restored && refreshAfter) {
                        startSync(true);
                    }
                    reportBackupEvent(fromShelf, resType, "同步书籍备份弹窗2");
                    dialogShowing = false;
                    GlobalFieldRely.isShowShelfSync = false;
                    if (dialog != null) {
                        dialog.show();
                        dialog = null;
                    }
                }
            }, null);
            ArrayMap<String, String> pars = new ArrayMap<>();
            pars.put("page_type", fromShelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
            pars.put("page_name", fromShelf ? "书架" : "书籍备份设置页面");
            pars.put("cli_res_type", "expose");
            pars.put("block_type", "window");
            pars.put("block_name", "同步书籍备份弹窗2");
            BEvent.showEvent(pars, true, null);
            Diagnosis.codeLog("书籍备份设置页面:同步书籍备份弹窗2", 4);
        } else {
            // No local books and not from the shelf: restore straight away with syncType 1.
            restoreBooks(data, 1, refreshAfter, fromShelf);
        }
        // Runs right after the dialog is shown, not after the choice; the listeners already
        // captured data, so the held offer is no longer needed.
        clearSyncCache();
    }

    /**
     * Writes the pending offer as fastjson text passed through Util.encrypt, creating the parent
     * folder first; loaded is left out by its annotation. Does nothing when no offer is held.
     */
    public void saveSyncCache() {
        if (syncCache != null) {
            new File(PATH.getCloudCachePath()).getParentFile().mkdirs();
            FILE.writeFile(Util.encrypt(JSON.toJSONString(syncCache)).getBytes(), PATH.getCloudCachePath());
        }
    }

    /**
     * Downloads the backup bytes from url, which is the body of the download response. It
     * decompresses them, passes the text through Util.encrypt, parses a ShelfItem list and merges
     * it with the local shelf by syncType. The merged list is written through
     * shelfStore.rewriteShelf and the in-memory lists are reloaded from it. manual only picks
     * toast texts; showSyncDialog passes its fromShelf value here.
     */
    private void restoreBooks(String url, final int syncType, final boolean refreshAfter, final boolean manual) {
        ArrayMap<String, String> pars = new ArrayMap<>();
        pars.put("page_type", "recovery");
        pars.put("cli_res_type", "recovery");
        pars.put("status", "begin");
        BEvent.clickEvent(pars, true, null);
        APP.showToast(R.string.bookshelf_sync_restoring);
        Diagnosis.codeLog("书籍备份设置页面:书籍同步中", 4);
        restoring = true;
        httpTask = new HttpRequest();
        httpTask.setEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                if (cancelled)
                    return;

                // Cleared on any event that gets past the cancel check, whatever its type.
                restoring = false;

                switch (eventType) {
                    case 0: {
                        Diagnosis.netLog("书籍同步失败:网络错误", 6);
                        APP.showToast(!manual ? R.string.bookshelf_sync_restore_fail : R.string.bookshelf_sync_restore_bookshelf_fail);
                    }
                    break;
                    // Event 6 carries the raw bytes requested by downloadBytes below.
                    case 6: {
                        try {
                            byte[] raw = BytesDecoder.decompress((byte[]) param);
                            // The same Util.encrypt call used on upload is applied to the
                            // decompressed text before fastjson parses it.
                            List<ShelfItem> items = JSON.parseArray(Util.encrypt(new String(raw, "UTF-8")), ShelfItem.class);
                            items = mergeShelfItems(items, syncType);

                            // The store is rewritten before reloadShelf so the reload picks up the
                            // merged list; mergeShelfItems has also edited the old in-memory
                            // lists, and the reload replaces them.
                            shelfStore.rewriteShelf(items);
                            reloadShelf();

                            APP.hideProgressDialog();
                            APP.showToast(manual ? R.string.bookshelf_sync_restore_success_tip2 :
                                    R.string.bookshelf_sync_restore_success);
                            Diagnosis.codeLog("书籍同步成功:是否手动同步" + manual, 4);

                            if (resumed) {
                                APP.sendEmptyMessage(10112);
                            }

                            ArrayMap<String, String> pars = new ArrayMap<>();
                            pars.put("page_type", "recovery");
                            pars.put("cli_res_type", "recovery");
                            pars.put("status", "finish");
                            BEvent.clickEvent(pars, true, null);

                            // Follows a successful restore with an automatic backup when asked to.
                            if (refreshAfter) {
                                startSync(true);
                            }

                        } catch (Exception e) {
                            LOG.E("log", e.getMessage());
                            Diagnosis.codeLog("书籍同步失败:" + e.getMessage(), 4);
                            APP.showToast(!manual ? R.string.bookshelf_sync_restore_fail : R.string.bookshelf_sync_restore_bookshelf_fail);
                        }
                    }
                    break;
                }
            }
        });
        httpTask.downloadBytes(url);
    }

    /**
     * Makes later automatic download results go back into syncCache instead of opening the dialog.
     */
    public void stopResume() {
        resumed = false;
    }

    /**
     * Marks the shelf as shown and presents any held offer. loaded doubles as refreshAfter, so an
     * offer read from disk by loadSyncCache is followed by a backup.
     */
    public void resumeSync() {
        resumed = true;
        if (syncCache != null) {
            showSyncDialog(syncCache.cloudMessage, syncCache.cloudData, syncCache.loaded, true);
        }
    }

    /**
     * The next reloadIfNeeded call will reload the shelf.
     */
    public void markNeedReload() {
        needReload = true;
    }

    public void clearSyncState() {
        clearSyncCache();
    }

    /**
     * Loads one folder straight from the store and, when the folder map exists, puts the fresh
     * list into it, under lock so it cannot interleave with reloadShelf.
     */
    public CopyOnWriteArrayList<BookHolder> getBooksInCategory(String key) {
        synchronized (lock) {
            CopyOnWriteArrayList<BookHolder> bookHolders = shelfStore.loadBooksByClass(key);
            if (bookGroups != null) {
                bookGroups.put(key, bookHolders);
            }
            return bookHolders;
        }
    }

    /**
     * Stores 'chapterCount#lastChapterId#percent#isFinish#status', with status being the display
     * text picked below; an empty key writes nothing. For example, 120 chapters, last chapter id
     * 9, percent 0.3 and not finished, for an online book with readMode other than 1, give
     * '120#9#0.3#false#' followed by READ_TO_CHAPTER_TEXT formatted with 10.
     */
    public void saveReadStatus(int bookId, String bookPath, String key, int chapterCount, int lastChapterId, float percent, boolean isFinish, boolean isCartoon, boolean isListen) {
        if (StringUtil.isEmpty(key))
            return;

        CacheManager cm = CacheManager.getInstance();
        String pkey = readStatusKey(key);
        String str = "" + chapterCount + "#" + lastChapterId + "#" + percent + "#" + isFinish + "#";
        // Only the values 1, -1 and 0 are tested below; any other value takes the plain finish
        // text where one applies.
        int readMode = ReadStatusManager.getInstance().getReadState(bookId, bookPath);
        // A single space is the status when no branch below picks a text; isRecentlyRead matches
        // it.
        String readStatus = " ";
        // Comics and local books (id 0) use the percent-based text from formatReadProgress.
        if (isCartoon || bookId == 0) {
            if (!isFinish) {
                readStatus = formatReadProgress(percent, isListen, bookId == 0, readMode);
            } else if (readMode != 1 && readMode != -1) {
                if (readMode == 0) {
                    readStatus = String.format(BookImageView.READ_TO_TEXT, "100%");
                } else {
                    readStatus = BookImageView.READ_FINISH_TEXT;
                }
            }
        } else {
            if (!isFinish) {
                // 858993458 及以上表示未开始阅读
                if (lastChapterId >= 858993458) {
                    readStatus = BookImageView.NEVER_READ_TEXT;
                } else {
                    // The shown chapter is lastChapterId plus one, so id 9 shows 10.
                    readStatus = String.format(BookImageView.READ_TO_CHAPTER_TEXT, lastChapterId + 1);
                    if (bookId > 0 && readMode == 1) {
                        readStatus = String.format(BookImageView.RE_READ_TO_CHAPTER_TEXT, lastChapterId + 1);
                    }
                }
            } else {
                // When isListen is false, finishStatus is READ_NEW_TEXT, which is stored whatever
                // readMode is; only a finished listen goes through the readMode checks.
                String finishStatus = isListen ? BookImageView.READ_FINISH_TEXT : BookImageView.READ_NEW_TEXT;
                if (BookImageView.READ_NEW_TEXT.equals(finishStatus)) {
                    readStatus = BookImageView.READ_NEW_TEXT;
                } else if (readMode != 1 && readMode != -1) {
                    if (readMode == 0) {
                        readStatus = String.format(BookImageView.READ_TO_CHAPTER_TEXT, lastChapterId + 1);
                    } else {
                        readStatus = finishStatus;
                    }
                }
            }
        }

        // The status is always the last '#' field, which is what readLastPosition reads back.
        cm.putString(pkey, str + readStatus);
    }

    /**
     * Empty or unparsable text counts as 0 instead of throwing.
     */
    private float parsePercent(String value) {
        if (StringUtil.isEmpty(value)) {
            return 0f;
        }
        float f = 0f;
        try {
            f = Float.parseFloat(value);
        } catch (Exception e) {

        }
        return f;
    }

    /**
     * Turns a fraction from 0 to 1 into display text. At 1 or more it gives a finish, new or 100%
     * text, depending on isLocal, isListen and readMode. At 0 or less it gives the never-read
     * text, or a blank for readMode 1.
     */
    private String formatReadProgress(float percent, boolean isListen, boolean isLocal, int readMode) {
        if (percent >= 1.0f) {
            String status;
            if (isLocal) {
                status = BookImageView.READ_FINISH_TEXT;
                if (readMode == 1 || readMode == -1) {
                    return " ";
                } else if (readMode == 0) {
                    return String.format(BookImageView.READ_TO_TEXT, "100%");
                }
            } else {
                status = isListen ? BookImageView.READ_FINISH_TEXT : BookImageView.READ_NEW_TEXT;
                if (BookImageView.READ_NEW_TEXT.equals(status)) {
                    return BookImageView.READ_NEW_TEXT;
                } else if (readMode == 1 || readMode == -1) {
                    return " ";
                } else if (readMode == 0) {
                    return String.format(BookImageView.READ_TO_TEXT, "100%");
                }
            }
            return status;
        } else if (percent <= 0f) {
            return readMode == 1 ?
                    " " : BookImageView.NEVER_READ_TEXT;
        } else {
            // Clamping to the range 0.001 to 0.999 keeps a partly read book from showing 0.0 or
            // 100.0.
            if (percent < 0.001f) {
                percent = 0.001f;
            }

            // Truncates to one decimal of a percent: 0.4567 gives floor(456.7) = 456, and divided
            // by 10 that is 45.6. A value of 0.0004 is first raised to 0.001 and shows 0.1.
            float p = (float) (Math.floor(1000 * (percent > 0.999f ? 0.999f : percent)) / 10);
            // Locale.CHINA fixes '.' as the decimal separator whatever the device locale.
            String v = String.format(Locale.CHINA, "%.1f", p);
            // The percent sign is appended after formatting, outside the template.
            String str = String.format(BookImageView.READ_TO_TEXT, v) + "%";
            if (readMode == 1) {
                str = String.format(BookImageView.RE_READ_TO_TEXT, v) + "%";
            }
            return str;
        }
    }

    /**
     * Type 26 and 27 books use the voice cover address with type=2 and type=1. Other books with id
     * 0 get an empty string and no suffix. Any non-empty address gets the p5 screen parameter, so
     * book 123 of type 1 yields URL_COVER_DOWNLOAD + '123&p5=' + DeviceInfor.getLCDType().
     */
    public static String getCoverUrl(int bookType, int bookId) {
        String url;
        if (bookType == 26) {
            url = URL.URL_VOICE_COVER + bookId + "&type=2";
        } else if (bookType == 27) {
            url = URL.URL_VOICE_COVER + bookId + "&type=1";
        } else if (bookId == 0) {
            url = "";
        } else {
            url = URL.URL_COVER_DOWNLOAD + bookId;
        }
        return !TextUtils.isEmpty(url) ? url + "&p5=" + DeviceInfor.getLCDType() : "";
    }

    /**
     * Stores 'count#done#status' for a comic: 30 items with 25 done stores '30#25#' plus
     * CARTOON_NOT_READ_TEXT formatted with 5. A done value equal to or above count stores
     * READ_NEW_TEXT.
     */
    public void saveProgressCount(String key, int count, int done) {
        if (StringUtil.isEmpty(key))
            return;

        CacheManager cm = CacheManager.getInstance();
        String pkey = readStatusKey(key);
        String str = "" + count + "#" + done + "#";
        String readStatus;
        if (done >= count) {
            readStatus = BookImageView.READ_NEW_TEXT;
        } else {
            readStatus = String.format(BookImageView.CARTOON_NOT_READ_TEXT, count - done);
        }
        cm.putString(pkey, str + readStatus);
    }

    /**
     * Returns the last '#' field of the stored value, the status text written by the save methods,
     * and an empty string when nothing is stored. The EMPTY_READ_STATUS marker maps to the
     * never-listen text when isComic is set and to the never-read text otherwise.
     */
    private String readLastPosition(String key, boolean isComic) {
        if (StringUtil.isEmpty(key)) {
            return "";
        }

        CacheManager cm = CacheManager.getInstance();
        String pkey = readStatusKey(key);
        String val = cm.getString(pkey, "");
        if (!StringUtil.isEmpty(val)) {
            String result = "";
            if (EMPTY_READ_STATUS.equals(val)) {
                result = isComic ? BookImageView.NEVER_LISTEN_TEXT : BookImageView.NEVER_READ_TEXT;
            } else {
                String[] params = val.split("#");
                if (params.length > 0) {
                    result = params[params.length - 1];
                }
            }
            return result;
        }
        return "";
    }

    /**
     * Writes the EMPTY_READ_STATUS marker only when no status exists, so existing progress is
     * never overwritten.
     */
    public void resetReadStatus(String key) {
        if (StringUtil.isEmpty(key))
            return;

        CacheManager cm = CacheManager.getInstance();
        String pkey = readStatusKey(String.valueOf(key));
        String str = cm.getString(pkey, "");
        if (StringUtil.isEmpty(str)) {
            CacheManager.getInstance().putString(pkey, EMPTY_READ_STATUS);
        }
    }

    /**
     * Stores 'chapterCount#lastChapter#status' under the book id, with the status counting the
     * chapters left. Type 26 treats lastChapter as a position; other types treat it as a chapter
     * id to look up. A null or empty list writes nothing.
     */
    public void saveChapterStatus(int id, int bookType, int lastChapter, List<ChapterBean> chapters) {
        if (chapters == null || chapters.isEmpty())
            return;

        CacheManager cm = CacheManager.getInstance();
        String key = readStatusKey(String.valueOf(id));
        String str = chapters.size() + "#" + lastChapter + "#";
        if (bookType != 26) {
            // Starts at 0, so a lastChapter id that is not in the list counts as the first
            // chapter.
            int lastIndex = 0;
            for (int i = 0; i < chapters.size(); i++) {
                ChapterBean bean = chapters.get(i);
                if (bean != null && lastChapter == bean.mChapterId) {
                    lastIndex = i;
                    break;
                }
            }
            // With 50 chapters and the match at index 47, 50 - 47 - 1 = 2 are left; a match at
            // index 49 gives LISTEN_NEW_TEXT.
            if (lastIndex == chapters.size() - 1) {
                str += BookImageView.LISTEN_NEW_TEXT;
            } else {
                str += String.format(BookImageView.LISTEN_NOT_CHAPTER_TEXT, chapters.size() - lastIndex - 1);
            }
        } else {
            // Here 50 chapters and lastChapter 47 give 3 left; a lastChapter of 50 or more gives
            // LISTEN_NEW_TEXT.
            if (lastChapter >= chapters.size()) {
                str += BookImageView.LISTEN_NEW_TEXT;
            } else {
                str += String.format(BookImageView.LISTEN_NOT_CHAPTER_TEXT, chapters.size() - lastChapter);
            }
        }
        cm.putString(key, str);
    }

    public void setShelfType(int shelfType) {
        this.shelfType = shelfType;
    }

    /**
     * Returns null for a missing list or an index outside it. rebuildDisplayList can clear the
     * list on another thread between the size check and get, which is why the get is also wrapped;
     * such a failure is handed to CrashHandler.throwCustomCrash.
     */
    public ShelfItem getDisplayItem(int position) {
        if (displayItems == null || position < 0 || position >= displayItems.size()) {
            return null;
        }

        try {
            return displayItems.get(position);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
            return null;
        }
    }

    /**
     * Joins the nonzero ids of displayed books, folder contents included, with commas, such as
     * '12,34'. The type 1 branch ends the whole walk once the count reaches 100, while the folder
     * branch only leaves that folder's loop. A null holder also ends its folder's loop, and items
     * of other types add nothing.
     */
    public String buildBookIdList() {
        StringBuilder sb = new StringBuilder();

        int countMax = 100;
        int count = 0;
        if (displayItems != null && displayItems.size() > 0) {
            for (ShelfItem bean : displayItems) {
                if (bean.itemInfo.shelfItemType == 1) {
                    if (bean.book.mBookId != 0) {
                        sb.append(bean.book.mBookId).append(",");
                        count++;
                    }
                    if (count >= countMax) {
                        break;
                    }
                } else if (bean.itemInfo.shelfItemType == 2) {
                    CopyOnWriteArrayList<BookHolder> books = getFolderBooks(bean.itemInfo.shelfItemClass);
                    if (books != null) {
                        for (BookHolder holder : books) {
                            if (holder == null) {
                                break;
                            }
                            if (holder.mBookId != 0) {
                                sb.append(holder.mBookId).append(",");
                                count++;
                            }
                            if (count >= countMax) {
                                break;
                            }
                        }
                    }
                }
            }
            // Drops the trailing comma; an empty builder returns the empty string below.
            if (sb.length() > 1) {
                return sb.substring(0, sb.length() - 1);
            }
        }
        return "";
    }

    /**
     * Copies the new file and cover paths onto the first book with the same id, checking top-level
     * books before folder contents, and stops at that first match.
     */
    public void updateBookPath(BookItem bookItem) {
        boolean updated = false;
        for (ShelfItem shelfItem : shelfItems) {
            if (shelfItem.itemInfo.shelfItemType == 1) {
                if (bookItem.mBookID == shelfItem.book.mBookId) {
                    shelfItem.book.mBookPath = bookItem.mFile;
                    shelfItem.book.mCoverPath = bookItem.mCoverPath;
                    updated = true;
                    break;
                }
            }
        }

        if (!updated) {
            Collection<CopyOnWriteArrayList<BookHolder>> bookGroups = this.bookGroups.values();
            for (CopyOnWriteArrayList<BookHolder> bookHolders : bookGroups) {
                for (BookHolder bookHolder : bookHolders) {
                    // The break leaves only the inner loop; the updated check below leaves the
                    // outer one.
                    if (bookHolder.mBookId == bookItem.mBookID) {
                        bookHolder.mBookPath = bookItem.mFile;
                        bookHolder.mCoverPath = bookItem.mCoverPath;
                        updated = true;
                        break;
                    }
                }

                if (updated) {
                    break;
                }
            }
        }
    }

    /**
     * Updates a value written by saveChapterStatus when the chapter count grows.
     * lastChapterPosition is compared with the stored count in the first field, and nothing
     * changes unless it is larger; it then becomes the new count while the stored last chapter is
     * kept. A malformed value is logged and left as it was.
     */
    public void updateReadPosition(int bookId, int lastChapterPosition, int bookType) {
        if (bookId <= 0)
            return;
        String key = readStatusKey(String.valueOf(bookId));
        CacheManager cm = CacheManager.getInstance();
        String value = cm.getString(key, "");
        if (!StringUtil.isEmpty(value)) {
            try {
                String[] params = value.split("#");
                int compareValue = Integer.parseInt(params[0]);
                int lastPosition = Integer.parseInt(params[1]);
                if (lastChapterPosition <= compareValue)
                    return;
                String prefix = lastChapterPosition + "#" + lastPosition + "#";
                String saveValue = "";
                if (bookType != 26) {
                    // For types other than 26, the remaining count is taken from the digits of the
                    // stored status and raised by the number of new chapters: a stored count of 50
                    // with 2 left and a new count of 53 gives 2 + 3 = 5.
                    String progress = params[2];
                    int offset = 0;
                    if (!BookImageView.LISTEN_NEW_TEXT.equals(progress)) {
                        offset = Integer.parseInt(progress.replaceAll("[^0-9]", ""));
                    }
                    saveValue = prefix + String.format(BookImageView.LISTEN_NOT_CHAPTER_TEXT, offset + (lastChapterPosition - compareValue));
                } else {
                    // Type 26 recomputes from the stored position: a count of 53 with position 47
                    // gives 6 left.
                    if (lastPosition >= lastChapterPosition) {
                        saveValue = prefix + BookImageView.LISTEN_NEW_TEXT;
                    } else {
                        saveValue = prefix + String.format(BookImageView.LISTEN_NOT_CHAPTER_TEXT, lastChapterPosition - lastPosition);
                    }
                }
                CacheManager.getInstance().putString(key, saveValue);
            } catch (Exception e) {
                LOG.e(e.getMessage());
            }
        }
    }

    /**
     * Sets the playing flag on each store book whose id matches when playing is true and clears it
     * on all others, so a call with playing false clears every book.
     */
    public void markPlayingVoice(int bookId, boolean playing) {
        CopyOnWriteArrayList<BookHolder> books = shelfStore.getAllBooks();
        if (null == books) return;
        for (int i = 0; i < books.size(); i++) {
            BookHolder bh = books.get(i);
            bh.mIsPlayingVoice = (bookId == bh.mBookId && playing);
        }
    }

    /**
     * Refreshes a saved status when a book gains chapters. Nothing happens for an empty key, a
     * book id of 0 or less, skip set, no saved value, or a count not above the stored first field.
     * Comics are rewritten through saveProgressCount with the stored done count. Other books go
     * through saveReadStatus with the stored position and percent, marked as not finished, unless
     * LayoutCore reports isFineBookNotFromEbk.
     */
    public void syncReadStatus(int bookId, String bookPath, String key, int count, boolean isCartoon, boolean skip) {
        if (StringUtil.isEmpty(key))
            return;
        if (bookId <= 0) {
            return;
        }
        if (skip) {
            return;
        }
        CacheManager cm = CacheManager.getInstance();
        String pkey = readStatusKey(key);
        String value = cm.getString(pkey, "");
        if (!StringUtil.isEmpty(value)) {
            try {
                String[] params = value.split("#");
                int compareValue = Integer.parseInt(params[0]);
                if (count <= compareValue)
                    return;
                int lastPosition = Integer.parseInt(params[1]);
                if (isCartoon) {
                    saveProgressCount(key, count, lastPosition);
                } else {
                    Book_Property property = LayoutCore.getFileBookProperty(key);
                    if (!(property != null && property.isFineBookNotFromEbk)) {
                        // A stored '120#9#0.3#false#...' with a new count of 125 is rewritten as
                        // 125 chapters, last chapter 9, percent 0.3.
                        saveReadStatus(bookId, bookPath, key, count, lastPosition, Float.parseFloat(params[2]), false, false, false);
                    }
                }
            } catch (Exception e) {
                LOG.e(e.getMessage());
            }
        }
    }

    public int getShelfItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    /**
     * Maps a shelfType code to its test. A null holder never passes, and any code outside 1 to 9
     * lets every book through.
     */
    private boolean filterByType(int type, BookHolder holder) {
        if (holder == null)
            return false;
        switch (type) {
            case 1: {//更新
                return isUpdatedWithinThreeDays(holder);
            }
            case 2: {//最新更新
                return isRecentlyUpdated(holder);
            }
            case 3: {//未读
                return isReadStateEmpty(holder);
            }
            case 4: {//已读 已听
                return isOtherReadState(holder);
            }
            case 5: {//最近阅读
                return isRecentlyRead(holder);
            }
            case 6: {//已购
                return isPurchased(holder);
            }
            case 7: {//未购
                return isNotPurchased(holder);
            }
            case 8: {//降价提醒
                return isPriceRemind(holder);
            }
            case 9: {//书架外书
                return isUnsavedBook(holder);
            }
        }
        return true;
    }

    /**
     * lastUpdateTime is read as whole seconds since the epoch and compared with the current time
     * in seconds; an empty value does not match. A book updated 5 days ago is 432000 seconds old,
     * under 604800, so it passes.
     */
    private boolean isRecentlyUpdated(BookHolder bookHolder) {
        boolean match = false;
        String lastUpdateTime = bookHolder.lastUpdateTime;

        if (!TextUtils.isEmpty(lastUpdateTime)) {
            long time = Long.parseLong(lastUpdateTime);
            //判断当前日期是否大于更新日期的一周
            long ori = (System.currentTimeMillis() / 1000) - time;
            return ori < SEVEN_DAYS_SECONDS;
        }
        return match;
    }

    /**
     * Same test with the 259200-second window: 2 days gives 172800 and passes, 4 days gives 345600
     * and does not.
     */
    private boolean isUpdatedWithinThreeDays(BookHolder bookHolder) {
        boolean match = false;
        String lastUpdateTime = bookHolder.lastUpdateTime;
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            long time = Long.parseLong(lastUpdateTime);
            //判断当前日期是否大于更新日期的三天
            long ori = (System.currentTimeMillis() / 1000) - time;
            return ori < THREE_DAYS_SECONDS;
        }
        return match;
    }

    // 书架外书
    private boolean isUnsavedBook(BookHolder bookHolder) {
        return bookHolder.mBookId == 0;
    }

    //未购
    private boolean isNotPurchased(BookHolder bookHolder) {
        // An empty flag matches neither this test nor isPurchased; otherwise Boolean.parseBoolean
        // decides, so any text other than 'true', in any letter case, counts as not purchased.
        String isPurchased = bookHolder.mIsPurchased;
        if (TextUtils.isEmpty(isPurchased))
            return false;
        return !Boolean.parseBoolean(isPurchased);
    }

    //未读
    private boolean isReadStateEmpty(BookHolder bookHolder) {
        // No status text, or either the never-read or the never-listen text, counts as unread.
        boolean match = false;
        String readPositionStr = bookHolder.mReadPositionStr;
        if (TextUtils.isEmpty(readPositionStr)) {
            match = true;
        } else if (BookImageView.NEVER_READ_TEXT.equals(readPositionStr) || BookImageView.NEVER_LISTEN_TEXT.equals(readPositionStr)) {
            match = true;
        }
        return match;
    }

    /**
     * Linear search of PurchaseManager's price-remind list for the book id; a null or empty list
     * matches nothing.
     */
    private boolean isPriceRemind(BookHolder bookHolder) {
        List<PriceRemindBook> list = PurchaseManager.getInstance().getPriceRemindBooks();
        if (list != null && list.size() > 0) {
            for (PriceRemindBook book : list) {
                if (book.bookId == bookHolder.mBookId) {
                    return true;
                }
            }
        }
        return false;
    }

    //已购
    private boolean isPurchased(BookHolder bookHolder) {
        String isPurchased = bookHolder.mIsPurchased;
        if (TextUtils.isEmpty(isPurchased))
            return false;
        return Boolean.parseBoolean(isPurchased);
    }

    // 最近阅读
    private boolean isRecentlyRead(BookHolder bookHolder) {
        /**最近阅读为有阅读、收听进度的书*/
        String readPositionStr = bookHolder.mReadPositionStr;

        // Matches the finish and new texts, the blank status, or any book ReadStatusManager
        // reports as being reread; partial-progress texts such as a chapter position do not match.
        if (TextUtils.isEmpty(readPositionStr)) {
            return false;
        } else if (BookImageView.READ_FINISH_TEXT.equals(readPositionStr)
                || BookImageView.READ_NEW_TEXT.equals(readPositionStr)
                || BookImageView.LISTEN_NEW_TEXT.equals(readPositionStr)
                || " ".equals(readPositionStr)
                || ReadStatusManager.getInstance().isRereading(bookHolder.mBookId, bookHolder.mBookName)) {
            return true;
        }
        return false;

    }

    // 已读、已听
    private boolean isOtherReadState(BookHolder bookHolder) {
        /**定义为，不是未读，也不是最近阅读的即为已读书籍*/
        return !isReadStateEmpty(bookHolder) && !isRecentlyRead(bookHolder);
    }

    /**
     * Uploads the shelf. A manual call always proceeds after login. An automatic call proceeds
     * only if no automatic upload was recorded today for this user and the store holds at least
     * KEY_BOOKSYNC_AUTO_UPLOAD_NUM books. With a threshold of 20, 25 books and a stored date of
     * yesterday, it uploads.
     */
    public void startSync(boolean autoSync) {
        cancelled = false;
        if (shelfItems == null || shelfItems.size() == 0) {
            reloadShelf();
        }

        boolean backupEnable = autoSync ? false : true;
        if (autoSync) {
            String dateStr = DATE.getDateYMD();
            String userName = Account.getInstance().getUserName();
            String autoSyncDate = SPHelperTemp.getInstance().getString(userName + "_KEY_AUTO_SYNC_BOOK_DATE", "");
            // The threshold defaults to Integer.MAX_VALUE and 0 is mapped to it too, so a missing
            // or 0 setting requires Integer.MAX_VALUE books.
            int times = SPHelper.getInstance().getInt("KEY_BOOKSYNC_AUTO_UPLOAD_NUM", Integer.MAX_VALUE);
            if (times == 0) {
                times = Integer.MAX_VALUE;
            }
            // Dates come from DATE.getDateYMD, so the test can only pass once per calendar day
            // once an upload is recorded.
            backupEnable = !dateStr.equals(autoSyncDate) && shelfStore.getBookCount() >= times;
        }

        if (backupEnable) {
            if (autoSync) {
                // Automatic uploads skip the login flow and run only when Account.hasZysid is
                // true.
                if (Account.getInstance().hasZysid()) {
                    backupToCloud(autoSync);
                }
            } else {
                LoginHelper.requireLoginThen(APP.getCurrActivity(), new Runnable() {
                    @Override
                    public void run() {
                        backupToCloud(autoSync);
                    }
                }, 0, 500, false, LoginEntrySource.CloudSync);
            }
        }

    }

    /**
     * Collects up to maxCount syncable books in shelf order, expanding folders in place, and
     * numbers them with position from 0; a maxCount of 0 or less returns an empty list.
     */
    public List<SimilarityBook> getSimilarityBooks(int maxCount) {
        List<SimilarityBook> similarityBooks = new ArrayList<SimilarityBook>();

        if (shelfItems != null && shelfItems.size() > 0) {
            int position = 0;

            int size = shelfItems.size();
            for (int i = 0; i < size; i++) {
                if (position >= maxCount) {
                    break;
                }

                ShelfItem shelfItem = shelfItems.get(i);
                if (shelfItem.itemInfo != null && shelfItem.itemInfo.shelfItemType == 2) {
                    String key = shelfItem.itemInfo.shelfItemClass;
                    CopyOnWriteArrayList<BookHolder> holders = getFolderBooks(key);
                    if (holders != null && holders.size() > 0) {
                        for (int j = 0; j < holders.size(); j++) {
                            if (position >= maxCount) {
                                break;
                            }
                            BookHolder holder = holders.get(j);
                            if (isSyncable(holder)) {
                                SimilarityBook item = new SimilarityBook();
                                item.bookId = holder.mBookId;
                                item.bookName = holder.mBookName;
                                item.bookAuthor = holder.mAuthor;
                                item.bookCoverPath = holder.mCoverPath;
                                item.position = position;
                                item.bookType = holder.mBookType;
                                position++;
                                similarityBooks.add(item);
                            }
                        }
                    }
                } else {
                    if (isSyncable(shelfItem.book)) {
                        SimilarityBook item = new SimilarityBook();
                        item.bookId = shelfItem.book.mBookId;
                        item.bookName = shelfItem.book.mBookName;
                        item.bookAuthor = shelfItem.book.mAuthor;
                        item.bookCoverPath = shelfItem.book.mCoverPath;
                        item.position = position;
                        item.bookType = shelfItem.book.mBookType;
                        position++;
                        similarityBooks.add(item);
                    }
                }
            }
        }
        return similarityBooks;
    }

    /**
     * Excludes null, local, shelf-recommend and type 27 books.
     */
    public boolean isSyncable(BookHolder holder) {
        return holder != null && !holder.isLocalBook() && !holder.mIsShelfRecommend && holder.mBookType != 27;
    }

    public int getShelfType() {
        return shelfType;
    }

    public ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> getBookGroups() {
        return bookGroups;
    }

    public CopyOnWriteArrayList<BookHolder> getFolderBooks(String key) {
        // Null before the first reloadShelf.
        if (bookGroups == null) {
            return null;
        }

        return bookGroups.get(key);
    }

    public boolean isBackupType(int bookType) {
        return bookType == 26 || bookType == 27;
    }

    //备注信息
    public String getBookStatus(BookHolder itemData) {
        // Returns the status text for a shelf book; an unsupported nonzero type gets an empty
        // string. For types other than 26 and 27, a book with no reading progress gets the
        // never-read text at once. Otherwise the stored status is read, keyed by book id for types
        // 26 and 27 and by path for the rest.
        if (null != itemData) {
            int bookType = itemData.mBookType;
            boolean useBookId = getInstance().isBackupType(bookType);
            int bookId = itemData.mBookId;
            String path = itemData.mBookPath;
            if (bookType != 0 && !getInstance().isSupportedType(bookType)) {
                return "";
            }
            if (bookType != 27 && bookType != 26) {
                // A fully downloaded comic is judged by its stored position: none, or a first
                // parsed value of 0, means not started.
                if (ComicNavigator.isDownloadComplete(itemData.mDownTotalSize)) {// 完全下载
                    String position = itemData.mReadPosition;// 章节
                    if (StringUtil.isEmpty(position)) {
                        return BookImageView.NEVER_READ_TEXT;
                    }
                    if (ComicNavigator.parseReadPosition(position)[0] == 0) {
                        return BookImageView.NEVER_READ_TEXT;
                    }
                } else {
                    // Other books count as unread when the percent is 0 or unparsable and the
                    // position is empty.
                    float percent = parsePercent(itemData.mReadPercent);
                    if (percent == 0 && StringUtil.isEmpty(itemData.mReadPosition)) {
                        return BookImageView.NEVER_READ_TEXT;
                    }
                }
            }
            // useBookId also goes in as isComic, picking the never-listen text for types 26 and 27
            // when the stored value is the reset marker.
            return readLastPosition(useBookId ? String.valueOf(bookId) : path, useBookId);
        }
        return "";
    }

    /**
     * 获取当前书籍前后一定数量的书籍
     */
    public List<SimilarityBook> getNearbyBooks(int maxCount, int currBookId) {
        // Lists syncable books like getSimilarityBooks but without a limit, remembers where
        // currBookId sits, then cuts a window of about maxCount around it. If the id is absent,
        // curPosition stays 0 and the first maxCount books come back; if it repeats, the last
        // occurrence is used.
        List<SimilarityBook> nearbyBooks = new ArrayList<SimilarityBook>();
        int start = 0;
        int end = maxCount;
        int curPosition = 0;
        if (shelfItems != null && shelfItems.size() > 0) {
            int position = 0;

            int size = shelfItems.size();
            for (int i = 0; i < size; i++) {
                ShelfItem shelfItem = shelfItems.get(i);
                if (shelfItem.itemInfo != null && shelfItem.itemInfo.shelfItemType == 2) {
                    String key = shelfItem.itemInfo.shelfItemClass;
                    CopyOnWriteArrayList<BookHolder> holders = getFolderBooks(key);
                    if (holders != null && holders.size() > 0) {
                        for (int j = 0; j < holders.size(); j++) {
                            BookHolder holder = holders.get(j);
                            if (isSyncable(holder)) {
                                SimilarityBook item = new SimilarityBook();
                                item.bookId = holder.mBookId;
                                item.bookName = holder.mBookName;
                                item.bookAuthor = holder.mAuthor;
                                item.bookCoverPath = holder.mCoverPath;
                                item.position = position;
                                item.bookType = holder.mBookType;
                                // curPosition is the index this item gets in nearbyBooks, read
                                // before the add.
                                if (item.bookId == currBookId) {
                                    curPosition = nearbyBooks.size();
                                }
                                position++;
                                nearbyBooks.add(item);
                            }
                        }
                    }
                } else {
                    if (isSyncable(shelfItem.book)) {
                        SimilarityBook item = new SimilarityBook();
                        item.bookId = shelfItem.book.mBookId;
                        item.bookName = shelfItem.book.mBookName;
                        item.bookAuthor = shelfItem.book.mAuthor;
                        item.bookCoverPath = shelfItem.book.mCoverPath;
                        item.position = position;
                        item.bookType = shelfItem.book.mBookType;
                        if (item.bookId == currBookId) {
                            curPosition = nearbyBooks.size();
                        }
                        position++;
                        nearbyBooks.add(item);
                    }
                }
            }
        }
        if (nearbyBooks.size() > maxCount) {
            // Worked window for 30 books and maxCount 10, where half is 4. Position 2 keeps the
            // first 10, indexes 0 to 9. Position 28 gives last 33, past the end, so the final 10,
            // indexes 20 to 29. Position 15 gives start 11 and end 20, so indexes 11 to 19.
            int half = maxCount / 2 - 1;
            if (curPosition > half - 1) {
                int last = curPosition + half + 1;
                if (last >= nearbyBooks.size()) {
                    start = nearbyBooks.size() - maxCount;
                    end = nearbyBooks.size();
                } else {
                    start = curPosition - half;
                    if (start < 0) {
                        start = 0;
                    }
                    end = last;
                    if (end >= nearbyBooks.size()) {
                        end = nearbyBooks.size();
                    }
                }
            }
            // Copied so the result is not a view of the working list.
            return new ArrayList<SimilarityBook>(nearbyBooks.subList(start, end));
        }
        return nearbyBooks;
    }

    /**
     * Returns null when BookShelfManager holds no books; otherwise returns every syncable book
     * from its map in the map's iteration order, with position left unset.
     */
    public List<SimilarityBook> getRecommendBooks() {
        if (BookShelfManager.getInstance().getBookMapSizeSafe() <= 0) {
            return null;
        }
        ConcurrentHashMap<Long, BookHolder> holderMap = BookShelfManager.getInstance().getBookMap();
        List<SimilarityBook> similarityBooks = new ArrayList<SimilarityBook>();
        for (BookHolder holder : holderMap.values()) {
            if (isSyncable(holder)) {
                SimilarityBook item = new SimilarityBook();
                item.bookId = holder.mBookId;
                item.bookName = holder.mBookName;
                item.bookAuthor = holder.mAuthor;
                item.bookCoverPath = holder.mCoverPath;
                item.bookType = holder.mBookType;
                similarityBooks.add(item);
            }
        }
        return similarityBooks;
    }

    /**
     * Reloads the shelf, flattens folders and keeps books that have partial progress, then sorts
     * them by last read time, newest first. Dropped are null books, id 0, type 28, fully
     * downloaded comics, books with no status or a never-read or never-listen text, and the finish
     * or new texts.
     */
    public List<BookHolder> getSortedBooks() {
        BookshelfSyncManager.getInstance().reloadShelf();
        List<BookHolder> launchBookItems = new ArrayList<BookHolder>();

        if (shelfItems != null && shelfItems.size() > 0) {
            for (ShelfItem shelfItem : shelfItems) {
                if (shelfItem.itemInfo != null && shelfItem.itemInfo.shelfItemType == 2 && !TextUtils.isEmpty(shelfItem.itemInfo.shelfItemClass)) {
                    CopyOnWriteArrayList<BookHolder> bookHolders = BookshelfSyncManager.getInstance().getFolderBooks(shelfItem.itemInfo.shelfItemClass);
                    if (bookHolders != null && bookHolders.size() > 0) {

                        for (BookHolder holder : bookHolders) {
                            if (!isUnavailable(holder) && !isUnreadOrFinished(holder) && !isPlayingState(holder)) {
                                launchBookItems.add(holder);
                            }
                        }
                    }
                } else {
                    if (shelfItem.itemInfo != null && shelfItem.itemInfo.shelfItemType == 1 && shelfItem.book != null && !isUnavailable(shelfItem.book) && !isUnreadOrFinished(shelfItem.book) && !isPlayingState(shelfItem.book)) {
                        launchBookItems.add(shelfItem.book);
                    }
                }
            }
        }

        Collections.sort(launchBookItems, new Comparator<BookHolder>() {
            @Override
            public int compare(BookHolder a, BookHolder b) {

                String aTime = a.mReadTime;
                String bTime = b.mReadTime;

                // A missing read time sorts after any present one.
                if (TextUtils.isEmpty(aTime) || TextUtils.isEmpty(bTime)) {
                    return TextUtils.isEmpty(aTime) ? (TextUtils.isEmpty(bTime) ? 0 : 1) : -1;
                } else {
                    long aReadTime = parseReadTime(aTime);
                    long bReadTime = parseReadTime(bTime);

                    // A larger time sorts first: 2000 comes before 1000.
                    if (aReadTime - bReadTime > 0) {
                        return -1;
                    } else if (aReadTime - bReadTime == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        });

        return launchBookItems;
    }

    /**
     * Null, id 0, type 28, or a comic whose download size counts as complete.
     */
    private boolean isUnavailable(BookHolder bookHolder) {
        if (bookHolder == null)
            return true;
        boolean match = false;
        if (bookHolder.mBookId == 0 || bookHolder.mBookType == 28 ||
                ComicNavigator.isDownloadComplete(bookHolder.mDownTotalSize)) {
            match = true;
        }
        return match;
    }

    private boolean isUnreadOrFinished(BookHolder bookHolder) {
        if (bookHolder == null)
            return true;
        boolean match = false;
        String readPositionStr = bookHolder.mReadPositionStr;
        if (TextUtils.isEmpty(readPositionStr)) {
            match = true;
        } else if (BookImageView.NEVER_LISTEN_TEXT.equals(readPositionStr) || BookImageView.NEVER_READ_TEXT.equals(readPositionStr)) {
            match = true;
        }
        return match;
    }

    /**
     * Matches an empty status or the LISTEN_NEW, READ_NEW or READ_FINISH texts; getSortedBooks
     * drops such books.
     */
    private boolean isPlayingState(BookHolder bookHolder) {
        if (bookHolder == null)
            return true;
        boolean match = false;
        String readPositionStr = bookHolder.mReadPositionStr;
        if (TextUtils.isEmpty(readPositionStr)) {
            match = true;
        } else if (BookImageView.LISTEN_NEW_TEXT.equals(readPositionStr)
                || BookImageView.READ_NEW_TEXT.equals(readPositionStr)
                || BookImageView.READ_FINISH_TEXT.equals(readPositionStr)) {
            match = true;
        }
        return match;
    }

    public CopyOnWriteArrayList<ShelfItem> getShelfItems() {
        return shelfItems;
    }

    public ShelfItem getSortedItem(int position) {
        if (sortedItems == null || position < 0 || position >= sortedItems.size()) {
            return null;
        }

        return sortedItems.get(position);
    }

    public int getSortedCount() {
        return sortedItems == null ? 0 : sortedItems.size();
    }

    /**
     * Accepts a plain number, returned as it is, or a 'yyyy-MM-dd HH:mm:ss' date read in the
     * default time zone and returned in epoch milliseconds. Anything else gives 0, which sorts as
     * the oldest time.
     */
    public long parseReadTime(String str) {
        long readTime;
        try {
            readTime = Long.parseLong(str);
        } catch (Exception e) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                readTime = formatter.parse(str).getTime();
            } catch (Exception e1) {
                readTime = 0;
                e1.printStackTrace();
            }
        }
        return readTime;
    }

    /**
     * Null-safe test for a folder entry.
     */
    public static boolean isFolderItem(ShelfItem shelfItem) {
        return shelfItem != null && shelfItem.itemInfo != null && shelfItem.itemInfo.shelfItemType == 2;
    }


    /**
     * Counts books rather than items. A folder adds its book count, the recommend row (type 6)
     * adds nothing, and every other item adds one; items with no itemInfo are skipped.
     */
    public int getDisplayCount() {
        if (displayItems == null)
            return 0;

        int count = 0;
        for (ShelfItem item : displayItems) {
            if (item == null || item.itemInfo == null) {
                continue;
            }

            if (item.itemInfo.shelfItemType == 2) {
                CopyOnWriteArrayList<BookHolder> holders = getFolderBooks(item.itemInfo.shelfItemClass);
                if (holders != null) {
                    count += holders.size();
                }
            } else if (item.itemInfo.shelfItemType != 6) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * True as soon as any top-level or folder book is not local.
     */
    public boolean hasNonLocalBook() {
        if (shelfItems == null)
            return false;

        for (ShelfItem item : shelfItems) {
            if (item == null || item.itemInfo == null) {
                continue;
            }

            if (item.itemInfo.shelfItemType == 2) {
                CopyOnWriteArrayList<BookHolder> holders = getFolderBooks(item.itemInfo.shelfItemClass);
                for (BookHolder holder : holders) {
                    if (!holder.isLocalBook()) {
                        return true;
                    }
                }
            } else {
                if (!item.book.isLocalBook()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads back an offer saved by saveSyncCache, passing the file through Util.encrypt before
     * fastjson parses it. It marks the offer loaded and deletes the file so it is read only once.
     */
    public void loadSyncCache() {
        try {
            syncCache = JSON.parseObject(Util.encrypt(FILE.read(PATH.getCloudCachePath())), SyncCache.class);
            if (syncCache != null) {
                syncCache.loaded = true;
            }
            FILE.delete(PATH.getCloudCachePath());
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        // With no offer, including when reading or parsing failed and none was held before, an
        // automatic backup starts; with one, resumeSync runs the backup after the dialog.
        if (syncCache == null) {
            startSync(true);
        }
    }

    /**
     * Exact path match against top-level books and folder contents; an empty path is never found.
     */
    public boolean containsBookPath(String bookPath) {
        if (StringUtil.isEmpty(bookPath)) {
            return false;
        }

        if (shelfItems != null && shelfItems.size() > 0) {
            int size = shelfItems.size();
            for (int i = 0; i < size; i++) {
                ShelfItem shelfItem = shelfItems.get(i);
                if (shelfItem.itemInfo != null && shelfItem.itemInfo.shelfItemType == 2) {
                    String key = shelfItem.itemInfo.shelfItemClass;
                    CopyOnWriteArrayList<BookHolder> holders = getFolderBooks(key);
                    if (holders != null && holders.size() > 0) {
                        for (int j = 0; j < holders.size(); j++) {
                            BookHolder holder = holders.get(j);
                            if (holder != null && bookPath.equals(holder.mBookPath)) {
                                return true;
                            }
                        }
                    }
                } else {
                    if (shelfItem.book != null && bookPath.equals(shelfItem.book.mBookPath)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public boolean isSyncSupported() {
        return false;
    }

    /**
     * Logs how long the LayoutCore property lookup took; a missing property counts as false.
     */
    public boolean isFineBook(String key) {
        final long s = System.currentTimeMillis();
        Book_Property property = LayoutCore.getFileBookProperty(key);
        LOG.E("isFineBook", "耗时 " + (System.currentTimeMillis() - s));
        if (property != null) {
            return property.isFineBookNotFromEbk;
        }
        return false;
    }

    /**
     * True when the stored themeMode is 0, which is also the default when nothing is stored.
     */
    public boolean isDarkTheme() {
        boolean mode = SPHelperTemp.getInstance().getInt("themeMode", 0) == 0;
        return mode;
    }

    /**
     * Returns true when the caller may show the update dialog now. While a sync dialog is open, it
     * keeps the dialog, replacing any held before, and returns false; the selection callback in
     * showSyncDialog shows it later.
     */
    public boolean tryShowDialog(SoftUpdateDialog dialog) {
        if (dialogShowing) {
            this.dialog = dialog;
            return false;
        }

        return true;
    }

    /**
     * True if a status entry exists for the key, or the key matches a shelf book's path.
     */
    public boolean hasReadStatus(String key) {
        return !StringUtil.isEmpty(CacheManager.getInstance().getString(readStatusKey(key), "")) || containsBookPath(key);
    }

    public boolean isRestoring() {
        return restoring;
    }

    /**
     * Book types accepted by getBookStatus; any other nonzero type gets no status text.
     */
    public boolean isSupportedType(int bookType) {
        return bookType == 1 || bookType == 5 || bookType == 8 || bookType == 9 || bookType == 10 || bookType == 23
                || bookType == 24 || bookType == 26 || bookType == 27 || bookType == 25 || bookType == 2
                || bookType == 28;
    }

    /**
     * Shallow copy into an ArrayList: the same holder objects in the same order; null in gives
     * null out.
     */
    public ArrayList<BookHolder> copyFolder(CopyOnWriteArrayList<BookHolder> srcHolders) {
        if (srcHolders == null) {
            return null;
        }

        ArrayList<BookHolder> copyHolders = new ArrayList<BookHolder>();
        for (BookHolder holder : srcHolders) {
            copyHolders.add(holder);
        }
        return copyHolders;
    }

    /**
     * Keeps the first occurrence of each book id across the whole list, folders included, and
     * removes later copies, null items, null folder entries and folders left empty. For [book 5,
     * folder {5, 7}, book 7], only book 5 and a folder holding 7 remain.
     */
    public void removeDuplicates(List<ShelfItem> list) {
        /**去除相同ID的书籍*/
        List<Integer> checkList = new ArrayList<Integer>();
        Iterator<ShelfItem> itemIterator = list.iterator();
        while (itemIterator.hasNext()) {
            ShelfItem current = itemIterator.next();
            if (current == null) {
                itemIterator.remove();
                continue;
            }
            if (current.itemInfo.shelfItemType == 2) {
                ArrayList<BookHolder> holders = current.folder;
                Iterator<BookHolder> iterator = holders.iterator();
                while (iterator.hasNext()) {
                    BookHolder holder = iterator.next();
                    if (holder == null) {
                        iterator.remove();
                        continue;
                    }
                    if (checkList.contains(holder.mBookId)) {
                        iterator.remove();
                    } else {
                        checkList.add(holder.mBookId);
                    }
                }
                if (holders.isEmpty()) {
                    itemIterator.remove();
                }
            } else {
                int bookId = current.book.mBookId;
                if (!checkList.contains(bookId)) {
                    checkList.add(bookId);
                } else {
                    itemIterator.remove();
                }
            }
        }
    }

    /**
     * 云端合并本地数据
     */
    private List<ShelfItem> mergeShelfItems(List<ShelfItem> dataItems, final int syncType) {
        //清除重复数据
        if (dataItems != null && !dataItems.isEmpty()) {
            // Merges the cloud list dataItems with the local shelf; duplicates in the cloud data
            // are removed first, keeping the first copy of each id.
            removeDuplicates(dataItems);
        }
        //仅做恢复操作
        if (syncType == SYNC_TYPE_RESTORE) {
            // syncType 1, the replace choice, returns the cloud list unchanged, so the local shelf
            // is discarded when restoreBooks rewrites the store.
            return dataItems;
        }
        //无云端数据时返回本地数据
        if (dataItems == null || dataItems.size() == 0 || shelfItems == null) {
            // Without cloud items, or before the shelf was ever loaded, the local list comes back
            // as it is.
            return shelfItems;
        }
        /**需要根据云端同步的数据进行同步调整书籍。或者文件夹位置排序*/

        HashMap<String, ArrayList<BookHolder>> syncFolderMap = new HashMap<String, ArrayList<BookHolder>>();
        /**清除所有文件夹内的未同步云端书籍*/
        for (int i = dataItems.size() - 1; i >= 0; i--) {
            // Walking backwards keeps the indexes of unvisited items valid while items are
            // removed. Books of a type above 27 are dropped from the cloud data. Folders keep
            // their remaining books in syncFolderMap, which holds the same list objects the cloud
            // folder items use, and empty folders are dropped.
            ShelfItem keep = dataItems.get(i);
            if (keep.itemInfo.shelfItemType == 2) {
                ArrayList<BookHolder> folders = keep.folder;
                for (int i2 = folders.size() - 1; i2 >= 0; i2--) {
                    if (folders.get(i2).mBookType > 27) {
                        folders.remove(i2);
                    }
                }
                //剩余可同步书籍，保存数据
                if (folders.size() > 0) {
                    syncFolderMap.put(keep.itemInfo.shelfItemClass, folders);
                } else {
                    dataItems.remove(i);
                }
            } else {
                if (keep.book.mBookType > 27) {
                    dataItems.remove(i);
                }
            }
        }

        // Indexes local books by id: top-level books with a nonzero id in shelfBooks, and folder
        // books with a positive id in categoryBooks together with their folder name. A later entry
        // with the same id overwrites an earlier one.
        SparseArray<ShelfItem> shelfBooks = new SparseArray<ShelfItem>(shelfItems.size());
        SparseArray<CategoryBook> categoryBooks = new SparseArray<CategoryBook>(bookGroups.size() * 2);
        for (ShelfItem bean : shelfItems) {
            if (bean.itemInfo.shelfItemType == 1) {
                int bookId = bean.book.mBookId;
                if (bookId != 0) {
                    shelfBooks.put(bookId, bean);
                }
            }
        }
        Set<String> group = ((AbstractMap<String, CopyOnWriteArrayList<BookHolder>>) bookGroups).keySet();
        for (String itemKey : group) {
            CopyOnWriteArrayList<BookHolder> holders = bookGroups.get(itemKey);
            for (BookHolder holder : holders) {
                if (holder.mBookId > 0) {
                    CategoryBook book = new CategoryBook();
                    book.categoryName = itemKey;
                    book.book = holder;
                    categoryBooks.put(holder.mBookId, book);
                }
            }
        }
        /**遍历云同步数据，本地数据调整位置或者变换文件夹*/
        int index = 0;
        // Each cloud entry whose id is also local is swapped for the local object, so the local
        // copy takes the cloud's place and folder; the walk ends early once both lookups are
        // empty.
        while (index < dataItems.size() && (shelfBooks.size() > 0 || categoryBooks.size() > 0)) {
            ShelfItem shelfItem = dataItems.get(index);
            if (shelfItem.itemInfo.shelfItemType == 2) {
                /**下面皆为文件夹数据信息*/
                ArrayList<BookHolder> bookHolders = dataItems.get(index).folder;
                for (int i = 0; i < bookHolders.size(); i++) {
                    BookHolder holder = bookHolders.get(i);
                    int indexBook = shelfBooks.indexOfKey(holder.mBookId);
                    if (indexBook >= 0) {
                        ShelfItem bean = shelfBooks.valueAt(indexBook);
                        // The local top-level item leaves shelfItems so it is not appended again
                        // below; the add at i followed by the remove at i + 1 replaces the cloud
                        // holder in place.
                        shelfItems.remove(bean);
                        bookHolders.add(i, bean.book);
                        bookHolders.remove(i + 1);
                    } else {
                        int indexCategory = categoryBooks.indexOfKey(holder.mBookId);
                        if (indexCategory >= 0) {
                            CategoryBook book = categoryBooks.valueAt(indexCategory);
                            // Taken out of its local folder so the same book does not end up in
                            // two places.
                            categoryBooks.remove(holder.mBookId);
                            bookGroups.get(book.categoryName).remove(book.book);
                            bookHolders.add(i, book.book);
                            bookHolders.remove(i + 1);
                        }
                    }
                }
            } else {
                // A top-level cloud book matching a local top-level book is replaced by the whole
                // local ShelfItem.
                int indexBook = shelfBooks.indexOfKey(shelfItem.book.mBookId);
                if (indexBook >= 0) {
                    ShelfItem bean = shelfBooks.valueAt(indexBook);
                    shelfItems.remove(bean);
                    dataItems.add(index, bean);
                    dataItems.remove(index + 1);
                } else {
                    int indexCategory = categoryBooks.indexOfKey(shelfItem.book.mBookId);
                    if (indexCategory >= 0) {
                        CategoryBook book = categoryBooks.valueAt(indexCategory);
                        // A book that sits in a local folder but is top-level in the cloud is
                        // moved out of the folder and wrapped in a new type 1 item at the cloud
                        // position.
                        bookGroups.get(book.categoryName).remove(book.book);
                        ShelfItem bean = new ShelfItem();
                        bean.book = book.book;
                        bean.itemInfo = new app.bookshelf.ShelfItem();
                        bean.itemInfo.shelfItemType = 1;
                        dataItems.add(index, bean);
                        dataItems.remove(index + 1);
                    }
                }
            }
            index++;
        }
        //处理本地书架数据。云同步数据上添加本地数据
        for (int i = 0; i < shelfItems.size(); i++) {
            // Local items left unmatched go after the cloud items. Top-level books go at the end,
            // folder books go into the cloud folder with the same class name, and other folders
            // become new items if still non-empty. Items of other types are not carried over.
            ShelfItem bean = shelfItems.get(i);
            int shelfItemType = bean.itemInfo.shelfItemType;
            if (shelfItemType == 1) {
                //添加本地书籍数据到云同步数据上
                dataItems.add(bean);
            } else if (shelfItemType == 2) {
                String shelfItemClass = bean.itemInfo.shelfItemClass;
                CopyOnWriteArrayList<BookHolder> holderSrcs = bookGroups.get(shelfItemClass);
                // The bookGroups lists have already lost the books moved above, so the copy holds
                // only unmatched local books.
                bean.folder = copyFolder(holderSrcs);

                if (syncFolderMap.containsKey(bean.itemInfo.shelfItemClass)) {
                    ArrayList<BookHolder> holders = syncFolderMap.get(bean.itemInfo.shelfItemClass);
                    // This changes the cloud folder item's own list, since syncFolderMap stores
                    // that list.
                    holders.addAll(bean.folder);
                } else if (bean.folder.size() > 0) {
                    dataItems.add(bean);
                }
            }
        }
        // Example: local shelf [A, folder X {B}], cloud [B, C]. B is found in X, removed from it
        // and placed top-level at index 0; C has no local copy; A is appended; X is now empty and
        // dropped. The result is [B, C, A], with B and A being the local objects.
        return dataItems;
    }

    /**
     * Uploads the shelf. An empty store ends here, with a toast only for manual calls. If
     * encodeShelfData has nothing to send, or the MD5 or user name is empty, no request is made
     * and no message is shown. The compressed payload is posted as a multipart file part, with the
     * MD5 as fileSign and the user name, both signed by AccountRequest.signParams.
     */
    private void backupToCloud(final boolean autoSync) {
        if (shelfStore.getBookCount() == 0) {
            if (!autoSync) {
                APP.showToast(R.string.bookshelf_sync_book_empty);
            }
            return;
        }

        byte[] compressData = null;
        if (!autoSync) {
            ArrayMap<String, String> pars = new ArrayMap<>();
            pars.put("page_type", "backup");
            pars.put("cli_res_type", "backup");
            pars.put("status", "begin");
            BEvent.clickEvent(pars, true, null);
            Diagnosis.netLog("备份开始", 4);
        }
        String data = encodeShelfData();
        if (data != null) {
            try {
                compressData = BytesDecoder.compress(data.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LOG.E("log", e.getMessage());
            }

            String url = URL.appendURLParam(URL.URL_BOOKSHELF_UPLOAD) + ENABLE_SYNC_PARAM;

            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), compressData);
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "a.gzip", fileBody);
            // The MD5 is taken over the compressed bytes, the same bytes sent as the file part.
            String stream = MD5.fileMD5(new ByteArrayInputStream(compressData));
            ArrayMap<String, String> param = new ArrayMap<>();
            String userName = Account.getInstance().getUserName();
            if (!TextUtils.isEmpty(stream) && !TextUtils.isEmpty(userName)) {
                param.put("fileSign", stream);
                param.put("usr", userName);
                AccountRequest.signParams(param);
                for (String key : param.keySet()) {
                    builder.addFormDataPart(key, param.get(key));
                }

                Request request = new Request.Builder()
                        .url(url)
                        .post(builder.build())
                        .build();
                // A fresh client per upload with 30-second connect and write timeouts; the
                // callbacks run on OkHttp's dispatcher thread, not on the caller's.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!autoSync) {
                            APP.hideProgressDialog();
                            Diagnosis.netLog("备份异常", 4);
                            APP.showToast(R.string.backup_error_try);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Manual uploads report the server's code and message; the body is read
                        // with string(), which also closes it.
                        if (!autoSync) {
                            try {
                                APP.hideProgressDialog();
                                JSONObject jb = new JSONObject(response.body().string());
                                if (jb.optInt("code") == 0) {
                                    Diagnosis.netLog("备份完成", 4);
                                    APP.showToast(R.string.bookshelf_sync_backup_success);
                                } else {
                                    Diagnosis.netLog("备份失败：" + jb.optString("msg"), 4);
                                    APP.showToast(jb.optString("msg"));
                                }
                            } catch (JSONException e) {
                                LOG.E("log", e.getMessage());
                            }
                            ArrayMap<String, String> pars = new ArrayMap<>();
                            pars.put("page_type", "backup");
                            pars.put("cli_res_type", "backup");
                            pars.put("status", "finish");
                            BEvent.clickEvent(pars, true, null);
                        } else {
                            // Automatic uploads record today's date for this user on any HTTP
                            // response, whatever its code, and startSync then blocks automatic
                            // uploads until the date changes.
                            SPHelperTemp.getInstance().setString(Account.getInstance().getUserName() + "_KEY_AUTO_SYNC_BOOK_DATE", DATE.getDateYMD());
                            response.body().close();
                        }
                    }
                });
                // Shown right after enqueue, before any result arrives.
                if (!autoSync) {
                    APP.showToast(APP.getString(R.string.bookshelf_sync_backuping));
                }
            }
        }
    }

    /**
     * Click event for a sync dialog choice; url carries the result type, such as hold, empty,
     * recovery or cancel.
     */
    private void reportBackupEvent(boolean forShelfPage, String url, String btnName) {
        ArrayMap<String, String> pars = new ArrayMap<>();
        pars.put("cli_res_type", url);
        pars.put("page_type", forShelfPage ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
        pars.put("page_name", forShelfPage ? "书架" : "书籍备份设置页面");
        pars.put("block_type", "window");
        pars.put("block_name", btnName);
        BEvent.clickEvent(pars, true, null);
    }

    /**
     * Reuses the existing list object when there is one, so anything holding displayItems sees the
     * refill.
     */
    private void rebuildDisplayList() {
        if (displayItems == null) {
            displayItems = new CopyOnWriteArrayList<ShelfItem>();
        } else {
            displayItems.clear();
        }

        fillDisplayList(shelfType);
    }

    /**
     * Type 0 shows the shelf as it is, after an optional recommend row. Any other type flattens
     * folders and lists only books passing filterByType, each folder book wrapped in a new type 1
     * item with a fixed class name; no recommend row is added then.
     */
    private void fillDisplayList(int type) {
        addRecommendItem(type);
        if (shelfItems != null && shelfItems.size() > 0) {
            if (type == 0) {
                displayItems.addAll(shelfItems);
            } else {
                for (ShelfItem bean : shelfItems) {
                    if (bean.itemInfo != null && bean.itemInfo.shelfItemType == 2 && !TextUtils.isEmpty(bean.itemInfo.shelfItemClass)) {
                        CopyOnWriteArrayList<BookHolder> bookHolders = BookshelfSyncManager.getInstance().getFolderBooks(bean.itemInfo.shelfItemClass);
                        if (bookHolders != null && bookHolders.size() > 0) {
                            for (BookHolder holder : bookHolders) {
                                if (filterByType(type, holder)) {
                                    ShelfItem shelfBean = new ShelfItem();
                                    shelfBean.book = holder;
                                    shelfBean.itemInfo = new app.bookshelf.ShelfItem();
                                    shelfBean.itemInfo.shelfItemClass = "书架";
                                    shelfBean.itemInfo.shelfItemType = 1;
                                    displayItems.add(shelfBean);
                                }
                            }
                        }
                    } else {
                        if (bean.itemInfo != null && bean.itemInfo.shelfItemType == 1 && bean.book != null && filterByType(type, bean.book)) {
                            displayItems.add(bean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the recommend row only on the full shelf, when both preference flags and RecommendPrefs
     * allow it and recommendBeans is not empty.
     */
    private void addRecommendItem(int type) {
        if (type == 0 && SPHelper.getInstance().getBoolean("needShowShelfRecommend", false) && SPHelperTemp.getInstance().getBoolean("PERSONAL_REC", false) && RecommendPrefs.Companion.shouldShowRecommend()) {
            if (recommendBeans.size() > 0) {
                ShelfItem shelfBean = new ShelfItem();
                shelfBean.itemInfo = new app.bookshelf.ShelfItem();
                shelfBean.itemInfo.shelfItemType = 6;
                shelfBean.recommendBeans = recommendBeans;
                shelfBean.showRecommend = recommendTitle;
                displayItems.add(shelfBean);
            }
        }
    }

    /**
     * Re-reads the store and replaces shelfItems, bookGroups and sortedItems together under lock,
     * then rebuilds the display list from them and clears needReload.
     */
    private void reloadShelf() {
        synchronized (lock) {
            shelfStore.reload();
            shelfItems = shelfStore.getShelfItems();
            bookGroups = shelfStore.getFolderBooks();
            sortedItems = shelfStore.getHiddenItems();

            rebuildDisplayList();
            needReload = false;
        }
    }
}
