/*
 * Holds the static helpers for the bookshelf cloud sync. They turn shelf entries (BookHolder,
 * BookItem) into JSON operation records, and turn cloud JSON into AlreBex objects and then into
 * BookHolder shelf items. Pending delete and update records are queued in SPHelper preferences
 * under "key_book_sync_action" and "key_cloud_update_action", and handleUploadResult prunes those
 * queues using the per-book result codes the server returns. The gate checks (login, auto-sync
 * switch, mobile traffic choice) read preferences on every call. The auto-sync, volume-full and
 * traffic dialogs store their last display time, set GlobalFieldRely.isShowingCloudSyncDialog
 * before showing and clear it on dismiss. Other shared state lives in public static flags such as
 * isOnBookshelf, mobileTrafficAllowedOnce and isClearingInvalidBooks.
 */
package cloudsync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callback.DownloadSelectCallback;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import app.bookshelf.ShelfItem;
import app.bookshelf.sync.BookshelfSyncManager;

import cloudsync2.BookShelfCloudManager;

import app.model.AlreBex;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import task.TaskRunner;

import app.core.EnvConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架云同步工具类
 */
public class BookshelfCloudSync {

    /**
     * Log tag passed to every LOG call in this class, for both error and verbose messages.
     */
    public static final String TAG = "CLOUD_SYNC";
    /**
     * 清除书架中无效的本地书时通知
     */
    public static final String ACTION_CLEAR_INVALID_BOOKS_START = "action_clear_bookshelf_invalid_books_start";
    /**
     * Sent through LocalBroadcastManager by the background task in clearSyncState once the
     * database cleanup has returned. It pairs with the START action sent just before that cleanup
     * begins.
     */
    public static final String ACTION_CLEAR_INVALID_BOOKS_END = "action_clear_bookshelf_invalid_books_end";
    public static final int SYNC_CODE_100001 = 100001;
    public static final int SYNC_CODE_100003 = 100003;
    public static final int SYNC_CODE_100004 = 100004;
    public static final int SYNC_CODE_100005 = 100005;
    public static final int SYNC_CODE_100006 = 100006;
    public static final int SYNC_CODE_100011 = 100011;
    public static final int SYNC_CODE_200004 = 200004;

    /**
     * Name of the root shelf. When a book's folder equals this name, it is written with an empty
     * folder_hierarchy array, so the root is never uploaded as a folder. Cloud books with no
     * folder get this name back as their folder in getFolderNameForCloudInfo.
     */
    private static final String CLOUD_SHELF_NAME = "书架";

    /**
     * 当前是否处于书架页
     */
    public static boolean isOnBookshelf = false;
    /**
     * 本次启动是否使用流量提供过同步许可
     */
    public static boolean mobileTrafficAllowedOnce = false;
    /**
     * 是否正处于清除无效书的阶段
     */
    public static boolean isClearingInvalidBooks = false;
    public static final int SYNC_STATE_IDLE = 0;
    public static final int SYNC_STATE_SYNCING = 1;
    public static final int SYNC_STATE_DONE = 2;
    public static final int SYNC_STATE_FAILED = 3;

    /**
     * 延时触发的书架同步任务
     */
    public static Runnable autoSyncRunnable = new Runnable() {
        // One shared instance, so scheduleAutoSync can cancel an earlier post by identity with
        // removeCallbacks before posting again. Running it only asks BookShelfCloudManager to
        // schedule a sync.
        @Override
        public void run() {
            BookShelfCloudManager.getInstance().scheduleSync();
        }
    };

    /**
     * Auto-sync counts as on only while logged in. Logging out therefore turns every auto-sync
     * gate off without touching the stored preference, which takes effect again after the next
     * login.
     */
    public static boolean isAutoSyncBookShelf() {
        return isAccountLoggedIn() && SPHelper.getInstance().getBoolean("auto_sync_book_shelf", false);
    }

    /**
     * Both conditions must hold: a logged-in account with no zysid counts as logged out for every
     * sync gate in this class.
     */
    public static boolean isAccountLoggedIn() {
        return Account.getInstance().isLoggedIn() && Account.getInstance().hasZysid();
    }

    /**
     * Returns true when the dialog was never shown (stored time 0) or when at least 86400000 ms
     * (24 hours) have passed. Example: shown 23 hours ago gives false, shown 25 hours ago gives
     * true. A stored time in the future gives a negative diff, and so false.
     */
    public static boolean shouldShowVolumeFullDialog() {
        long lastShowDialogTime = SPHelper.getInstance().getLong("key_show_volume_full_dialog_time", 0);
        if (lastShowDialogTime > 0) {
            long diff = System.currentTimeMillis() - lastShowDialogTime;
            return diff >= 86400000L;
        }

        return true;
    }

    /**
     * 勾选不再提示后，是否需要再次弹出容量已满弹窗
     */
    public static boolean shouldShowVolumeFullDialogRare() {
        // Same check as shouldShowVolumeFullDialog, with a 1209600000 ms (14 day) window.
        // showVolumeFullDialog uses it only after the user has ticked never-show-again. Both read
        // the same timestamp key.
        long lastShowDialogTime = SPHelper.getInstance().getLong("key_show_volume_full_dialog_time", 0);
        if (lastShowDialogTime > 0) {
            long diff = System.currentTimeMillis() - lastShowDialogTime;
            return diff >= 1209600000L;
        }

        return true;
    }

    /**
     * Window of 172800000 ms (48 hours) on the timestamp that showAutoSyncDialog writes.
     * clearSyncState can reset that timestamp to 0, which makes this return true at once.
     */
    public static boolean shouldShowAutoSyncDialog() {
        long lastShowDialogTime = SPHelper.getInstance().getLong("key_show_auto_sync_dialog_time", 0);
        if (lastShowDialogTime > 0) {
            long diff = System.currentTimeMillis() - lastShowDialogTime;
            return diff >= 172800000L;
        }
        return true;
    }


    /**
     * Same 48-hour window, applied to the timestamp written by showTrafficSyncDialog when it shows
     * its dialog.
     */
    public static boolean shouldShowTrafficSyncDialog() {
        long lastShowDialogTime = SPHelper.getInstance().getLong("key_show_traffic_sync_dialog_time", 0);
        if (lastShowDialogTime > 0) {
            long diff = System.currentTimeMillis() - lastShowDialogTime;
            return diff >= 172800000L;
        }

        return true;
    }

    /**
     * Local-book sync needs the shelf auto-sync switch plus its own flag. The open button in
     * showAutoSyncDialog sets both flags at once, and clearSyncState turns this flag off when
     * shelf auto-sync is off.
     */
    public static boolean isAutoSyncLocalBook() {
        return isAutoSyncBookShelf() && SPHelper.getInstance().getBoolean("auto_sync_local_book", false);
    }

    /**
     * use_mobile_traffic_sync_book holds three values: 0 is undecided and is also written by the
     * once button, 1 means always allowed, and -1 means never. Only 0 gives true here, so a user
     * who picked once is asked again after the in-memory mobileTrafficAllowedOnce flag is lost.
     */
    public static boolean shouldAskMobileTraffic() {
        return isAccountLoggedIn() && SPHelper.getInstance().getInt("use_mobile_traffic_sync_book", 0) == 0;
    }

    /**
     * Builds the operation record for a holder. The record has the keys book_id, book_name,
     * book_type, cover_name, is_local_book, book_file_id, cover_file_id and folder_hierarchy. A
     * null holder gives null. If a put throws, the error is logged and the partly filled object is
     * returned, unlike bookItemToJson, which returns null.
     */
    public static JSONObject holderToJson(BookHolder holder) {
        JSONObject jsonObject = null;
        if (holder == null) {
            return jsonObject;
        }

        try {
            if (holder.isLocalBook()) {
                jsonObject = new JSONObject();
                // Null or empty strings are written as "" so that every key is present. A null
                // value passed to put would remove the key instead of storing it.
                jsonObject.put("book_id", TextUtils.isEmpty(holder.mLocalBookId) ? "" : holder.mLocalBookId);
                jsonObject.put("book_name", TextUtils.isEmpty(holder.mBookName) ? "" : holder.mBookName);
                jsonObject.put("book_type", holder.mBookType);
                jsonObject.put("cover_name", TextUtils.isEmpty(holder.mCoverName) ? "" : holder.mCoverName);
                jsonObject.put("is_local_book", holder.isLocalBook());
                jsonObject.put("book_file_id", TextUtils.isEmpty(holder.mLocalBookFileMd5) ? "" : holder.mLocalBookFileMd5);
                jsonObject.put("cover_file_id", TextUtils.isEmpty(holder.mCoverId) ? "" : holder.mCoverId);
                // folder_hierarchy holds the array's string form, not a nested array. A folder
                // named Novels gives ["Novels"], while the root or an empty folder gives [].
                // parseAlreBexInfo reads this string back.
                String folderClass = holder.mFolderName;
                JSONArray jsonArray = new JSONArray();
                if (!TextUtils.isEmpty(folderClass) && !folderClass.equals(CLOUD_SHELF_NAME)) {
                    jsonArray.put(folderClass);
                }
                jsonObject.put("folder_hierarchy", jsonArray.toString());
            } else {
                jsonObject = new JSONObject();
                // mBookId is numeric, so this string is never empty. An unset id becomes "0"
                // rather than "".
                String bookId = String.valueOf(holder.mBookId);
                jsonObject.put("book_id", TextUtils.isEmpty(bookId) ? "" : bookId);
                jsonObject.put("book_name", TextUtils.isEmpty(holder.mBookName) ? "" : holder.mBookName);
                jsonObject.put("book_type", holder.mBookType);
                jsonObject.put("cover_name", "");
                jsonObject.put("is_local_book", holder.isLocalBook());
                jsonObject.put("book_file_id", "");
                jsonObject.put("cover_file_id", "");
                String folderClass = holder.mFolderName;
                JSONArray jsonArray = new JSONArray();
                if (!TextUtils.isEmpty(folderClass) && !folderClass.equals(CLOUD_SHELF_NAME)) {
                    jsonArray.put(folderClass);
                }
                jsonObject.put("folder_hierarchy", jsonArray.toString());
            }

        } catch (Exception e) {
            LOG.E(TAG, "本地书转化操作记录异常：" + e.getMessage());
        }

        return jsonObject;
    }

    /**
     * BookItem转换为操作记录JSON
     */
    public static JSONObject bookItemToJson(BookItem bookItem) {
        // Null input gives null. Online and local books are told apart by mBookID > 0 rather than
        // by a flag, so an id of 0 or below is written as a local book with is_local_book true.
        if (bookItem == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            if (bookItem.mBookID > 0) {
                String onlineBookId = String.valueOf(bookItem.mBookID);
                jsonObject.put("book_id", TextUtils.isEmpty(onlineBookId) ? "" : onlineBookId);
                jsonObject.put("book_name", TextUtils.isEmpty(bookItem.mName) ? "" : bookItem.mName);
                jsonObject.put("book_type", bookItem.mType);
                jsonObject.put("cover_name", "");
                jsonObject.put("is_local_book", false);
                jsonObject.put("book_file_id", "");
                jsonObject.put("cover_file_id", "");
                String folderClass = bookItem.mClass;
                JSONArray jsonArray = new JSONArray();
                if (!TextUtils.isEmpty(folderClass) && !folderClass.equals(CLOUD_SHELF_NAME)) {
                    jsonArray.put(folderClass);
                }
                jsonObject.put("folder_hierarchy", jsonArray.toString());
            } else {
                jsonObject.put("book_id", TextUtils.isEmpty(bookItem.mLocalBookId) ? "" : bookItem.mLocalBookId);
                jsonObject.put("book_name", TextUtils.isEmpty(bookItem.mName) ? "" : bookItem.mName);
                jsonObject.put("book_type", bookItem.mType);
                jsonObject.put("cover_name", TextUtils.isEmpty(bookItem.mCoverName) ? "" : bookItem.mCoverName);
                jsonObject.put("is_local_book", true);
                jsonObject.put("book_file_id", TextUtils.isEmpty(bookItem.mLocalBookFileMd5) ? "" : bookItem.mLocalBookFileMd5);
                jsonObject.put("cover_file_id", TextUtils.isEmpty(bookItem.mCoverId) ? "" : bookItem.mCoverId);
                String folderClass = bookItem.mClass;
                JSONArray jsonArray = new JSONArray();
                if (!TextUtils.isEmpty(folderClass) && !folderClass.equals(CLOUD_SHELF_NAME)) {
                    jsonArray.put(folderClass);
                }
                jsonObject.put("folder_hierarchy", jsonArray.toString());
            }
        } catch (Exception e) {
            LOG.E(TAG, "BookItem转换操作记录异常：" + e.getMessage());
            return null;
        }
        return jsonObject;
    }

    /**
     * Every holder it makes is marked as cloud-synced, so later deletes and updates of it pass the
     * mIsCloudSynced gates and get recorded. Local books keep id 0 and take the cloud file id as
     * their file MD5. Online books get a numeric id.
     */
    public static BookHolder cloudInfoToHolder(AlreBex cloudInfo) {
        if (cloudInfo == null) {
            return null;
        }
        BookHolder holder = new BookHolder();
        if (cloudInfo.localBook) {
            holder.mBookId = 0;
            holder.mIsCloudSynced = true;
            holder.mLocalBookFileMd5 = TextUtils.isEmpty(cloudInfo.fileId) ? "" : cloudInfo.fileId;
            holder.mLocalBookId = TextUtils.isEmpty(cloudInfo.bookId) ? "" : cloudInfo.bookId;
        } else {
            try {
                // For example, "12345" becomes 12345. A null, empty or non-numeric id throws and
                // falls into the catch below, which keeps the book as online with id 0 but still
                // marked as synced.
                holder.mBookId = Integer.parseInt(cloudInfo.bookId);
                holder.mIsCloudSynced = true;
            } catch (Exception e) {
                LOG.E(TAG, "云书架信息转换错误：" + e.getMessage());
                LOG.E(TAG, "cloudInfo: " + cloudInfo.toString());
                // 转化错误时id记录设置为0
                holder.mBookId = 0;
                holder.mIsCloudSynced = true;
            }
            // Online holders get an empty local id, so upsertBookOperation and
            // removeDuplicateBooks match them only by the numeric id.
            holder.mLocalBookId = "";
        }

        // For a hierarchy deeper than one level this is "". parseAlreBexInfo already drops such
        // books.
        String folderClass = getFolderNameForCloudInfo(cloudInfo);

        // mFolderName and mBookClass both take the same folder name, and root books get
        // CLOUD_SHELF_NAME. mCloudLocalBookSize is the int book_file_size parsed earlier, which is
        // 0 when the key was absent.
        holder.mBookName = cloudInfo.bookName;
        holder.mFolderName = folderClass;
        holder.mBookClass = folderClass;
        holder.mBookType = cloudInfo.bookType;
        holder.mCoverName = cloudInfo.coverName;
        holder.mCoverId = cloudInfo.coverId;
        holder.mCloudLocalBookSize = cloudInfo.fileSize;
        return holder;
    }

    /**
     * 解析云书架拉取的书籍信息
     */
    public static AlreBex parseAlreBexInfo(JSONObject jsonObject) {
        // Returns null for null input, for a folder hierarchy with more than one level, and for
        // any exception. optString yields "" for missing string keys and book_type defaults to -1;
        // getBookExtension maps -1 to no extension.
        AlreBex cloudInfo = null;
        try {
            if (jsonObject != null) {
                cloudInfo = new AlreBex();
                cloudInfo.bookId = jsonObject.optString("book_id");
                cloudInfo.bookName = jsonObject.optString("book_name");
                cloudInfo.coverName = jsonObject.optString("cover_name");
                cloudInfo.bookType = jsonObject.optInt("book_type", -1);
                cloudInfo.localBook = jsonObject.optBoolean("is_local_book");
                cloudInfo.fileId = jsonObject.optString("book_file_id");
                cloudInfo.fileSize = jsonObject.optInt("book_file_size", 0);
                cloudInfo.coverId = jsonObject.optString("cover_file_id");
                cloudInfo.coverSize = jsonObject.optInt("cover_file_size", 0);

                String hierarchy = jsonObject.optString("folder_hierarchy");
                JSONArray folderArray = null;
                // A hierarchy equal to the root name leaves folderArray null. The book then gets
                // an empty folder list and lands on the root shelf.
                if (!CLOUD_SHELF_NAME.equals(hierarchy)) {

                    // 将字符串适配为JSONArray格式
                    if (!hierarchy.contains("[") && !hierarchy.contains("]")) {
                        // A bare value is wrapped so that it can be read as a one-element array.
                        // An empty hierarchy "" becomes "[]", a zero-length array, which also
                        // sends the book to the root.
                        hierarchy = "[" + hierarchy + "]";
                    }

                    try {
                        // If parsing fails, folderArray stays null and the book is kept on the
                        // root shelf rather than dropped.
                        folderArray = new JSONArray(hierarchy);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (folderArray != null) {
                    // 不支持多级目录，忽略这类书籍
                    if (folderArray.length() > 1) {
                        return null;
                    }
                }

                ArrayList<String> folderHierarchy = new ArrayList<>();
                // Only the first element is used, and an empty one such as [""] leaves the list
                // empty, which sends the book to the root. Callers test for an empty list rather
                // than null.
                if (folderArray != null && folderArray.length() > 0) {
                    String folderClass = folderArray.optString(0);
                    if (!TextUtils.isEmpty(folderClass)) {
                        folderHierarchy.add(folderClass);
                    }
                }
                cloudInfo.folderHierarchy = folderHierarchy;
            }
        } catch (Exception e) {
            LOG.E(TAG, "解析云书架书籍信息异常！" + e.getMessage());
            cloudInfo = null;
        }

        return cloudInfo;
    }

    /**
     * 将云书架书籍信息转换为书架条目列表，文件夹内的书籍按文件夹分组
     */
    public static List<BookshelfSyncManager.ShelfItem> buildAlreBexList(List<AlreBex> localAlreBexList) {
        // Returns a new list: one type 1 item per root book, classed CLOUD_SHELF_NAME, followed by
        // one type 2 item per non-empty folder. Example: A at root, B and C in X, D in Y gives A,
        // then X [B, C] and Y [D]. Folder items follow HashMap order, not input order.
        List<BookshelfSyncManager.ShelfItem> cloudBooks = new ArrayList<>();
        if (localAlreBexList == null || localAlreBexList.size() <= 0) {
            return cloudBooks;
        }

        Map<String, ArrayList<BookHolder>> holdersMap = new HashMap<>();
        BookHolder holder = null;
        for (AlreBex cloudInfo : localAlreBexList) {
            // A null or empty hierarchy both mean the root shelf.
            if (cloudInfo.folderHierarchy == null || cloudInfo.folderHierarchy.size() <= 0) {
                // 根书架，直接加入
                holder = cloudInfoToHolder(cloudInfo);
                if (holder != null) {
                    BookshelfSyncManager.ShelfItem shelfItem = new BookshelfSyncManager.ShelfItem();
                    ShelfItem itemInfo = new ShelfItem();
                    itemInfo.shelfItemClass = CLOUD_SHELF_NAME;
                    itemInfo.shelfItemType = 1;
                    shelfItem.itemInfo = itemInfo;
                    shelfItem.book = holder;
                    cloudBooks.add(shelfItem);
                }
            } else {
                // 忽略多级目录的书籍
                if (cloudInfo.folderHierarchy.size() > 1) {
                    continue;
                }
                // Books are grouped by folder name. The list is stored back in the map even when
                // the conversion gave null, so a folder may end up with an empty list, which the
                // loop below skips.
                ArrayList<BookHolder> mapHolder = holdersMap.get(cloudInfo.folderHierarchy.get(0));

                if (mapHolder == null) {
                    mapHolder = new ArrayList<>();
                }
                holder = cloudInfoToHolder(cloudInfo);
                if (holder != null) {
                    mapHolder.add(holder);
                }
                holdersMap.put(cloudInfo.folderHierarchy.get(0), mapHolder);
            }
        }

        // 为每个非空文件夹生成条目
        Set<Map.Entry<String, ArrayList<BookHolder>>> entries = holdersMap.entrySet();
        // Only folders holding at least one converted book become items. The books inside a folder
        // keep their input order.
        for (Map.Entry<String, ArrayList<BookHolder>> entry : entries) {
            if (entry.getValue().size() > 0) {
                BookshelfSyncManager.ShelfItem shelfItem = new BookshelfSyncManager.ShelfItem();
                ShelfItem itemInfo = new ShelfItem();
                itemInfo.shelfItemClass = entry.getKey();
                itemInfo.shelfItemType = 2;
                shelfItem.itemInfo = itemInfo;
                shelfItem.folder = entry.getValue();
                cloudBooks.add(shelfItem);
            }
        }
        return cloudBooks;
    }

    // 延时触发同步操作
    public static void scheduleAutoSync() {
        // Works as a debounce. Each call cancels any pending run and posts a new one 10 * 1000 ms
        // (10 seconds) later, so a burst of edits triggers one sync 10 seconds after the last
        // edit. It does nothing when auto-sync is off or the main handler is null.
        if (!isAutoSyncBookShelf()) {
            return;
        }
        if (IreaderApplication.getInstance().mainHandler != null) {
            IreaderApplication.getInstance().mainHandler.removeCallbacks(autoSyncRunnable);
            IreaderApplication.getInstance().mainHandler.postDelayed(autoSyncRunnable, 10 * 1000);
        }
    }

    /**
     * Only local books get a path, built as bookDir + localId + "/" + name + "." + extension.
     * Example: id L1, name Novel, type 1 gives <bookDir>L1/Novel.txt. An unknown type leaves a
     * trailing dot. A rejected path keeps the earlier mBookPath.
     */
    public static void setBookPath(BookHolder bookHolder) {
        if (bookHolder != null && bookHolder.isLocalBook()) {
            int bookType = bookHolder.mBookType;

            String bookDir = PATH.getBookDir();
            String localBookRootDir = bookDir + bookHolder.mLocalBookId + "/";
            String bookPath = localBookRootDir + bookHolder.mBookName + "." + getBookExtension(bookType);
            // Both levels are checked. The id directory must stay inside bookDir, and the file
            // must stay inside the id directory. A name of ../x resolves to <bookDir>x.txt, which
            // is inside bookDir but not inside L1, so it is rejected.
            if (!isPathInsideDir(bookDir, localBookRootDir) || !isPathInsideDir(localBookRootDir, bookPath)) {
                LOG.E(TAG, "setBookPath(): invalid book path " + bookPath);
                return;
            }
            if (!TextUtils.isEmpty(bookPath)) {
                bookHolder.mBookPath = bookPath;
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments before the prefix test. A separator is added
     * to the base so that /books2 does not count as inside /books. A path equal to the base counts
     * as inside, and an IOException counts as outside.
     */
    private static boolean isPathInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 根据条件显示自动同步弹窗
     */
    public static void showAutoSyncDialog(final Context activity) {
        // The dialog is shown only when all of these hold: logged in, auto-sync still off, on the
        // bookshelf, no other bookshelf dialog showing, not permanently hidden, and the 48-hour
        // window passed.
        if (activity == null || !isAccountLoggedIn() || isAutoSyncBookShelf() || !isOnBookshelf || GlobalFieldRely.isShowingDialogOnBookshelf()) {
            return;
        }

        if (SPHelper.getInstance().getBoolean("key_always_unshow_auto_sync_dialog", false)) {
            return;
        }

        if (!shouldShowAutoSyncDialog()) {
            return;
        }

        // 使用ZYDialog展现
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cloud_auto_sync_dialog, null);
        TextView dialogTitleView = contentView.findViewById(R.id.dialog_title);
        dialogTitleView.getPaint().setFakeBoldText(true);
        final CheckBox alwaysNotShowCheckBox = contentView.findViewById(R.id.auto_sync_dialog_radio);
        TextView notOpenButton = contentView.findViewById(R.id.auto_sync_dialog_not_open);
        notOpenButton.getPaint().setFakeBoldText(true);
        TextView openButton = contentView.findViewById(R.id.auto_sync_dialog_open);
        openButton.getPaint().setFakeBoldText(true);

        final ZYDialog dialogRef = ZYDialog.newDialog(activity)
                .setGravity(Gravity.CENTER)
                .setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setRootView(contentView)
                .create();

        // The dialog cannot be cancelled by back press or an outside tap, so the user has to
        // answer with one of the buttons.
        dialogRef.setCancelable(false);
        dialogRef.setCanceledOnTouchOutside(false);

        alwaysNotShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        notOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored when PluginRely.inQuickClick() reports true. The dialog then
                // stays open and nothing is stored.
                if (PluginRely.inQuickClick()) {
                    return;
                }
                dialogRef.dismiss();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                // Opening turns on shelf sync and local-book sync together. It then schedules a
                // sync at once instead of going through the 10-second delay in scheduleAutoSync.
                dialogRef.dismiss();
                SPHelper.getInstance().setBoolean("auto_sync_book_shelf", true);
                SPHelper.getInstance().setBoolean("auto_sync_local_book", true);
                BookShelfCloudManager.getInstance().scheduleSync();
                APP.showToast("自动同步已开启");
            }
        });
        dialogRef.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The checkbox is saved on every dismissal, whichever button was used. Ticking it
                // and then pressing either button hides the dialog until clearSyncState resets the
                // flag while auto-sync is off.
                SPHelper.getInstance().setBoolean("key_always_unshow_auto_sync_dialog", alwaysNotShowCheckBox.isChecked());
                GlobalFieldRely.isShowingCloudSyncDialog = false;
            }
        });
        // The flag is cleared by the dismiss listener above. The timestamp is written when the
        // dialog is shown, so the 48-hour window counts from display, not from the user's answer.
        GlobalFieldRely.isShowingCloudSyncDialog = true;
        SPHelper.getInstance().setLong("key_show_auto_sync_dialog_time", System.currentTimeMillis());
        dialogRef.show();

    }

    public static void showVolumeFullDialog(final Context activity) {
        // Needs local-book auto-sync as well as the bookshelf and no-other-dialog gates.
        // Throttling depends on the stored never-show flag, as the two checks below show.
        if (activity == null || !isAccountLoggedIn() || !isAutoSyncLocalBook() || !isOnBookshelf || GlobalFieldRely.isShowingDialogOnBookshelf()) {
            return;
        }

        boolean always_unshow = SPHelper.getInstance().getBoolean("key_always_unshow_volume_full_dialog", false);
        // Without never-show the window is 24 hours, and with it the window is 14 days. Example:
        // ticked and last shown 3 days ago means the dialog is skipped; ticked and 15 days ago
        // means it is shown.
        if (!always_unshow && !shouldShowVolumeFullDialog()) {
            return;
        }
        if (always_unshow && !shouldShowVolumeFullDialogRare()) {
            return;
        }

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cloud_volume_full_dialog, null);
        TextView dialogTitleView = contentView.findViewById(R.id.dialog_title);
        dialogTitleView.getPaint().setFakeBoldText(true);
        TextView knowBtn = contentView.findViewById(R.id.cloud_volume_full_know_btn);
        knowBtn.getPaint().setFakeBoldText(true);

        final CheckBox alwaysNotShowCheckBox = contentView.findViewById(R.id.cloud_volume_full_radio);
        final ZYDialog dialogRef = ZYDialog.newDialog(activity)
                .setGravity(Gravity.CENTER)
                .setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setRootView(contentView)
                .create();

        dialogRef.setCancelable(false);
        dialogRef.setCanceledOnTouchOutside(false);

        alwaysNotShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                dialogRef.dismiss();
                // The never-show choice is stored only through this button. The dismiss listener
                // below does not save it.
                SPHelper.getInstance().setBoolean("key_always_unshow_volume_full_dialog", alwaysNotShowCheckBox.isChecked());
            }
        });
        dialogRef.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                GlobalFieldRely.isShowingCloudSyncDialog = false;
            }
        });
        GlobalFieldRely.isShowingCloudSyncDialog = true;
        // Each showing resets never-show to false, so the box must be ticked again every time to
        // keep the 14-day window.
        SPHelper.getInstance().setBoolean("key_always_unshow_volume_full_dialog", false);
        SPHelper.getInstance().setLong("key_show_volume_full_dialog_time", System.currentTimeMillis());
        dialogRef.show();

    }

    /**
     * 简单的说明弹窗
     */
    public static void showSettingExplainDialog(final Context activity, String title) {
        // Unlike the other dialogs here, this one has no gate other than a non-null context. It
        // reads and writes no preferences and does not touch the shared dialog flag.
        if (activity == null) {
            return;
        }

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cloud_setting_explain_dialog, null);
        TextView dialogTitleView = contentView.findViewById(R.id.dialog_title);
        dialogTitleView.getPaint().setFakeBoldText(true);
        TextView dialogContentView = contentView.findViewById(R.id.dialog_content);
        // The title fills the placeholder in the explain_dialog_content format string.
        String showContent = String.format(APP.getString(R.string.explain_dialog_content), title);
        dialogContentView.setText(showContent);

        TextView knowBtn = contentView.findViewById(R.id.auto_cloud_explain_btn);
        knowBtn.getPaint().setFakeBoldText(true);
        final ZYDialog dialogRef = ZYDialog.newDialog(activity)
                .setGravity(Gravity.CENTER)
                .setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setRootView(contentView)
                .create();

        dialogRef.setCancelable(false);
        dialogRef.setCanceledOnTouchOutside(false);
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                dialogRef.dismiss();
            }
        });

        dialogRef.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialogRef.show();
    }

    public static void showTrafficSyncDialog(final Context activity, final DownloadSelectCallback callback) {
        if (activity == null) {
            return;
        }
        // Skipped when logged out or when traffic sync is always allowed. A stored "never" (-1) or
        // undecided (0) still shows the dialog, as long as the bookshelf is on screen with no
        // other dialog.
        if (!isAccountLoggedIn()) {
            return;
        }
        if (isMobileTrafficSyncAllowed()) {
            return;
        }
        if (!isOnBookshelf || GlobalFieldRely.isShowingDialogOnBookshelf()) {
            return;
        }

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cloud_sync_traffic_dialog, null);
        TextView dialogTitleView = contentView.findViewById(R.id.traffic_dialog_title);
        dialogTitleView.getPaint().setFakeBoldText(true);
        TextView onAlwaysButton = contentView.findViewById(R.id.auto_sync_traffic_always_agree);
        onAlwaysButton.getPaint().setFakeBoldText(true);
        TextView onceButton = contentView.findViewById(R.id.auto_sync_traffic_once_agree);
        onceButton.getPaint().setFakeBoldText(true);
        TextView toCancelButton = contentView.findViewById(R.id.auto_sync_traffic_disagree);
        toCancelButton.getPaint().setFakeBoldText(true);

        final ZYDialog dialogRef = ZYDialog.newDialog(activity)
                .setGravity(Gravity.CENTER)
                .setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setRootView(contentView)
                .create();

        dialogRef.setCancelable(false);
        dialogRef.setCanceledOnTouchOutside(false);
        onAlwaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                dialogRef.dismiss();
                // Always allow stores 1, which makes isMobileTrafficSyncAllowed true from then on,
                // and reports choice 1 to the callback.
                SPHelper.getInstance().setInt("use_mobile_traffic_sync_book", 1);
                APP.showToast("始终允许流量同步书籍");
                if (callback != null) {
                    callback.onSelect(1);
                }
            }
        });

        onceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                dialogRef.dismiss();
                // Once keeps the stored value at 0, so the question comes back on a later launch.
                // Permission for this process run lives only in mobileTrafficAllowedOnce. The
                // callback gets the same 1 as for always.
                SPHelper.getInstance().setInt("use_mobile_traffic_sync_book", 0);
                APP.showToast("本次将允许使用流量同步书籍");
                mobileTrafficAllowedOnce = true;
                if (callback != null) {
                    callback.onSelect(1);
                }
            }
        });
        toCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                dialogRef.dismiss();
                // Refusing stores -1, which isMobileTrafficNeverAllowed reports, and passes 2 to
                // the callback.
                SPHelper.getInstance().setInt("use_mobile_traffic_sync_book", -1);
                if (callback != null) {
                    callback.onSelect(2);
                }
            }
        });

        dialogRef.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingCloudSyncDialog = false;
            }
        });
        GlobalFieldRely.isShowingCloudSyncDialog = true;
        // Writes the timestamp that shouldShowTrafficSyncDialog compares against its 48-hour
        // window.
        SPHelper.getInstance().setLong("key_show_traffic_sync_dialog_time", System.currentTimeMillis());
        dialogRef.show();
    }

    public static boolean isMobileTrafficNeverAllowed() {
        // True only for the -1 stored by the refuse button. The undecided and once choices both
        // read as 0.
        return isAccountLoggedIn() && SPHelper.getInstance().getInt("use_mobile_traffic_sync_book", 0) == -1;
    }

    public static List<BookshelfSyncManager.ShelfItem> dedupeBookList(List<BookshelfSyncManager.ShelfItem> localBookList) {
        // Deduplicates in place and returns the same list reference. A null or empty list is
        // returned as it is.
        if (localBookList != null && !localBookList.isEmpty()) {
            removeDuplicateBooks(localBookList);
        }
        return localBookList;
    }

    /**
     * 添加或更新书籍到用户操作记录
     */
    public static void upsertBookOperation(BookHolder currentBookHolder, JSONArray result) {
        if (currentBookHolder == null) {
            return;
        }
        // A null array is replaced by a local one the caller cannot see, so added records reach
        // the caller only when it passes a non-null array.
        if (result == null) {
            result = new JSONArray();
        }
        try {
            boolean isExist = false;
            for (int i = 0; i < result.length(); i++) {
                JSONObject item = result.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String bookId = item.optString("book_id");
                // A record matches when its non-empty book_id equals either the holder's local id
                // or its numeric id as a string, for example "1001". Only the first match is
                // replaced in place, and any later duplicates are left as they are.
                if (!TextUtils.isEmpty(bookId) && (bookId.equals(currentBookHolder.mLocalBookId) || bookId.equals(String.valueOf(currentBookHolder.mBookId)))) {
                    isExist = true;
                    JSONObject jsonObject = holderToJson(currentBookHolder);
                    if (jsonObject != null) {
                        result.put(i, jsonObject);
                    }
                    break;
                }

            }
            // With no match, the new record is appended at the end. If holderToJson returned null,
            // nothing is added.
            if (!isExist) {
                JSONObject jsonObject = holderToJson(currentBookHolder);
                if (jsonObject != null) {
                    result.put(jsonObject);
                }
            }

        } catch (Exception e) {
            LOG.E(TAG, "添加到用户操作记录异常：" + e.getMessage());
        }
    }

    /**
     * 将书籍记录到del操作中
     */
    public static void addDeleteActionRecord(JSONObject jsonObject) {
        // Appends the record to the "del" array of the stored action object and writes the object
        // back, keeping its other keys such as add and update. Duplicates are not checked, so
        // deleting the same book twice queues two records.
        if (jsonObject == null) {
            return;
        }

        if (!isAutoSyncBookShelf()) {
            return;
        }

        String delString = SPHelper.getInstance().getString("key_book_sync_action", "");
        JSONObject jsonAction = null;
        // Stored text that fails to parse leaves jsonAction null. A fresh object is then built and
        // saved, and the earlier add, del and update content is dropped.
        if (!TextUtils.isEmpty(delString)) {
            try {
                jsonAction = new JSONObject(delString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        JSONArray delJsonArray = null;
        if (jsonAction != null) {
            delJsonArray = jsonAction.optJSONArray("del");
        }

        if (delJsonArray == null) {
            delJsonArray = new JSONArray();
        }
        delJsonArray.put(jsonObject);

        if (jsonAction == null) {
            jsonAction = new JSONObject();
        }
        try {
            jsonAction.put("del", delJsonArray);
            SPHelper.getInstance().setString("key_book_sync_action", jsonAction.toString());
        } catch (JSONException e) {
            LOG.V(TAG, "addDelActionRecord(): " + e.getMessage());
        }
    }

    /**
     * 记录删除云上书籍
     *
     * @param bookHolder 要删除的云上书籍holder
     */
    public static void recordBookDeletion(BookHolder bookHolder) {
        // A delete is queued only for books that came from the cloud, while logged in with
        // auto-sync on. Unlike recordBookItemDeletion, this method queues the record without
        // calling scheduleAutoSync.
        if (bookHolder == null) {
            return;
        }

        if (!bookHolder.mIsCloudSynced) {
            // 未同步过的书籍，不需要告知云端去删除
            return;
        }

        if (!isAccountLoggedIn()) {
            return;
        }

        if (!isAutoSyncBookShelf()) {
            return;
        }

        JSONObject bookItemObject = holderToJson(bookHolder);
        if (bookItemObject == null) {
            return;
        }

        addDeleteActionRecord(bookItemObject);
    }

    public static void recordBookItemDeletion(BookItem bookItem) {
        if (bookItem == null) {
            return;
        }

        // mIsCloudSynced is an int on BookItem, and only the exact value 1 counts as synced.
        if (bookItem.mIsCloudSynced != 1) {
            return;
        }

        if (!isAccountLoggedIn()) {
            return;
        }

        if (!isAutoSyncBookShelf()) {
            return;
        }

        JSONObject bookItemObject = bookItemToJson(bookItem);
        if (bookItemObject == null) {
            return;
        }

        addDeleteActionRecord(bookItemObject);
        // Queues a debounced sync, so several deletions in a row upload together.
        scheduleAutoSync();
    }


    /**
     * 根据书籍id记录删除操作
     */
    public static void recordBookDeletionById(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        // A book missing from the database gives null, which recordBookItemDeletion ignores.
        BookItem item = DBAdapter.getInstance().queryBook(bookId);
        recordBookItemDeletion(item);
    }

    public static void recordBookUpdate(BookHolder bookHolder, int type) {
        if (bookHolder == null) {
            return;
        }

        if (!bookHolder.mIsCloudSynced) {
            // 未同步过的书籍，不需要告知云端去更新
            return;
        }

        if (!isAutoSyncBookShelf()) {
            return;
        }

        // Local books are keyed by their local id and online books by their numeric id. The type
        // is passed on to getUpdateKey to pick the field to flag.
        addUpdateActionRecord(bookHolder.isLocalBook() ? bookHolder.mLocalBookId : String.valueOf(bookHolder.mBookId), bookHolder.mIsCloudSynced, type);
    }

    /**
     * Stores a map from book id to changed-field flags. Example: renaming online book 1001 (type
     * 0) and then moving it (type 1) stores {"1001":{"book_name":true,"folder_hierarchy":true}}.
     * Flags only build up, and repeating a type changes nothing.
     */
    public static void addUpdateActionRecord(String bookId, boolean isCloudSynced, int type) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        if (!isCloudSynced) {
            // 未同步过的书籍，不需要告知云端去更新
            return;
        }

        if (!isAutoSyncBookShelf()) {
            return;
        }

        String updateString = SPHelper.getInstance().getString("key_cloud_update_action", "");
        JSONObject updateJsonObject = null;

        // Stored text that fails to parse throws here. The error is logged and nothing is written,
        // so the stored value stays as it was.
        try {
            if (!TextUtils.isEmpty(updateString)) {
                updateJsonObject = new JSONObject(updateString);
            } else {
                updateJsonObject = new JSONObject();
            }
            JSONObject book2JsonObject = updateJsonObject.optJSONObject(bookId);
            if (book2JsonObject == null) {
                book2JsonObject = new JSONObject();
            }
            String key = getUpdateKey(type);
            if (!TextUtils.isEmpty(key)) {
                book2JsonObject.put(key, true);
                updateJsonObject.put(bookId, book2JsonObject);
                SPHelper.getInstance().setString("key_cloud_update_action", updateJsonObject.toString());
            }
        } catch (JSONException e) {
            LOG.E(TAG, "addUpdateActionRecord() : " + e.getMessage());
        }
    }

    public static void recordLocalBookUpdate(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        if (!isAutoSyncBookShelf()) {
            return;
        }

        BookItem bookItem = DBAdapter.getInstance().queryBook(bookId);

        // Only cloud-synced local books (mBookID 0) are flagged, and always with type 0, the
        // book_name field. The sync is debounced through scheduleAutoSync.
        if (bookItem != null && bookItem.mIsCloudSynced == 1 && bookItem.mBookID == 0) {
            addUpdateActionRecord(bookItem.mLocalBookId, true, 0);
            scheduleAutoSync();
        }
    }

    public static boolean isMobileTrafficSyncAllowed() {
        // True only for the stored value 1. A once choice does not show up here; it is kept only
        // in mobileTrafficAllowedOnce.
        return isAccountLoggedIn() && SPHelper.getInstance().getInt("use_mobile_traffic_sync_book", 0) == 1;
    }


    public static void clearSyncState(final Runnable callback) {
        // Reads the raw preference rather than isAutoSyncBookShelf, so the login state does not
        // matter here. With auto-sync off, local sync is also turned off, and the auto-sync dialog
        // is un-hidden with its timestamp reset to 0, so it may show again at once.
        boolean isAutoSync = SPHelper.getInstance().getBoolean("auto_sync_book_shelf", false);

        if (!isAutoSync) {
            SPHelper.getInstance().setBoolean("auto_sync_local_book", false);
            SPHelper.getInstance().setBoolean("key_always_unshow_auto_sync_dialog", false);
            SPHelper.getInstance().setLong("key_show_auto_sync_dialog_time", 0);
        }

        // Both pending queues are emptied whether auto-sync is on or off, so unsent deletes and
        // updates are dropped.
        SPHelper.getInstance().setString("key_book_sync_action", "");
        SPHelper.getInstance().setString("key_cloud_update_action", "");
        isClearingInvalidBooks = false;

        // The cleanup runs through TaskRunner. The callback runs inside the same runnable, after
        // the END broadcast, on whatever thread TaskRunner uses.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Intent startBroadcast = new Intent(ACTION_CLEAR_INVALID_BOOKS_START);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(startBroadcast);

                // isClearingInvalidBooks stays true only while the two database calls run. If
                // either call throws, the lines after it do not run: the flag stays true, and
                // neither the END broadcast nor the callback happens.
                isClearingInvalidBooks = true;
                // 清除未下载的同步书籍，并清除同步标记
                DBAdapter.getInstance().deleteUnDownloadSyncBook();
                DBAdapter.getInstance().clearBookSyncMark();

                isClearingInvalidBooks = false;

                Intent endBroadcast = new Intent(ACTION_CLEAR_INVALID_BOOKS_END);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(endBroadcast);

                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * 获取某一具体操作的JSONArray，如删除/新增操作
     *
     * @param actionType 操作类型，如 "del"、"add"
     * @return 对应操作记录的JSONArray数据
     */
    public static JSONArray getActionArray(String actionType) {
        // Returns the named array from the stored action object, parsed fresh on every call.
        // Changes to the returned array are not saved unless the caller writes them back. Nothing
        // stored, text that fails to parse, or a missing key all give a new empty array.
        JSONArray actionJsonArray = new JSONArray();

        String actionString = SPHelper.getInstance().getString("key_book_sync_action", "");

        if (!TextUtils.isEmpty(actionString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(actionString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                actionJsonArray = jsonObject.optJSONArray(actionType);
            }
            if (actionJsonArray == null) {
                actionJsonArray = new JSONArray();
            }
        }
        return actionJsonArray;
    }

    public static String getFileMd5Upper(String path) {
        // Returns "" for an empty path, a file that does not exist, or an empty result from
        // core.getFileMD5. Otherwise it returns that result upper-cased.
        if (!TextUtils.isEmpty(path) && FILE.isExist(path)) {
            String md5 = core.getFileMD5(path);
            if (!TextUtils.isEmpty(md5)) {
                return md5.toUpperCase();
            }
        }
        return "";
    }

    public static String md5Upper(String oldString) {
        // Upper-cases what MD5.md5 returns for the string. Empty input or an empty result gives
        // "".
        if (!TextUtils.isEmpty(oldString)) {
            String md5 = MD5.md5(oldString);
            if (!TextUtils.isEmpty(md5)) {
                return md5.toUpperCase();
            }
        }
        return "";
    }

    /**
     * The response carries add, del and update objects that map a book id to a result code. The
     * cached arrays are pruned in place before being written back, so that order must hold.
     * Deletes pass false so that deleted books are not marked as synced in the database.
     */
    public static void handleUploadResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String syncActionString = SPHelper.getInstance().getString("key_book_sync_action", "");
        JSONObject syncActionObject = null;
        JSONArray cacheAddArray = null;
        JSONArray cacheDelArray = null;
        JSONArray cacheUpdateArray = null;
        if (!TextUtils.isEmpty(syncActionString)) {
            try {
                syncActionObject = new JSONObject(syncActionString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (syncActionObject != null) {
            cacheAddArray = syncActionObject.optJSONArray("add");
            cacheDelArray = syncActionObject.optJSONArray("del");
            cacheUpdateArray = syncActionObject.optJSONArray("update");
        }

        JSONObject uploadAddJsonObject = jsonObject.optJSONObject("add");
        JSONObject uploadDelJsonObject = jsonObject.optJSONObject("del");
        JSONObject uploadUpdateJsonObject = jsonObject.optJSONObject("update");

        boolean isAddSuccess = applyPendingActions(uploadAddJsonObject, cacheAddArray, true);
        boolean isDelSuccess = applyPendingActions(uploadDelJsonObject, cacheDelArray, false);
        boolean isUpdateSuccess = applyPendingActions(uploadUpdateJsonObject, cacheUpdateArray, true);

        // True when any section had a book with result code 3. On the bookshelf,
        // showVolumeFullDialog then runs on the UI thread and applies its own gates; a null
        // current activity makes it return early.
        if (isAddSuccess || isDelSuccess || isUpdateSuccess) {
            if (isOnBookshelf) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVolumeFullDialog(APP.getCurrActivity());
                    }
                });
            }
        }

        // Update flags are pruned on every call, whatever the add and delete results were.
        removeUpdateRecords(uploadUpdateJsonObject);

        String currentVersion = jsonObject.optString("current_version");
        // A non-empty current_version sets both the cloud and upload versions to the same value.
        // If the key is absent or empty, both versions are left unchanged.
        if (!TextUtils.isEmpty(currentVersion)) {
            BookShelfCloudManager.getInstance().setCloudVersion(currentVersion);
            BookShelfCloudManager.getInstance().setUploadVersion(currentVersion);
        }

        // The queue is always rewritten. Missing arrays become [], so stored text that failed to
        // parse is replaced with three empty arrays.
        try {
            JSONObject recordJsonObject = new JSONObject();
            recordJsonObject.put("add", cacheAddArray != null ? cacheAddArray : new JSONArray());
            recordJsonObject.put("del", cacheDelArray != null ? cacheDelArray : new JSONArray());
            recordJsonObject.put("update", cacheUpdateArray != null ? cacheUpdateArray : new JSONArray());
            SPHelper.getInstance().setString("key_book_sync_action", recordJsonObject.toString());
        } catch (Exception e) {
            LOG.E(TAG, "上报成功后本地记录处理异常：" + e.getMessage());
        }
    }

    /**
     * One id list covers root items and folders, and the first occurrence in list order wins.
     * Local books are keyed by local id and online books by numeric id. Example: root book 1001,
     * then folder X holding 1001 and 1002, leaves X holding only 1002. Null entries are dropped.
     */
    public static void removeDuplicateBooks(List<BookshelfSyncManager.ShelfItem> localBookList) {
        ArrayList<String> id = new ArrayList<>();
        Iterator<BookshelfSyncManager.ShelfItem> iterator = localBookList.iterator();
        while (iterator.hasNext()) {
            BookshelfSyncManager.ShelfItem parentItem = iterator.next();
            if (parentItem == null) {
                iterator.remove();
                continue;
            }

            // Type 2 is a folder whose child list is filtered. Any other type is treated as a
            // single book read from parentItem.book.
            if (parentItem.itemInfo.shelfItemType == 2) {
                // 文件夹
                ArrayList<BookHolder> holders = parentItem.folder;
                Iterator<BookHolder> holdersIterator = holders.iterator();
                while (holdersIterator.hasNext()) {
                    BookHolder childItem = holdersIterator.next();
                    if (childItem == null) {
                        holdersIterator.remove();
                        continue;
                    }
                    if (childItem.isLocalBook()) {
                        if (id.contains(childItem.mLocalBookId)) {
                            holdersIterator.remove();
                            continue;
                        }
                        id.add(childItem.mLocalBookId);
                    } else {
                        String key = String.valueOf(childItem.mBookId);
                        if (id.contains(key)) {
                            holdersIterator.remove();
                            continue;
                        }
                        id.add(key);
                    }
                }
                // A folder left empty after duplicates and nulls are removed is taken off the list
                // too.
                if (holders.isEmpty()) {
                    iterator.remove();
                }
            } else {

                if (parentItem.book.isLocalBook()) {
                    if (id.contains(parentItem.book.mLocalBookId)) {
                        iterator.remove();
                        continue;
                    }
                    id.add(parentItem.book.mLocalBookId);
                } else {
                    String key = String.valueOf(parentItem.book.mBookId);
                    if (id.contains(key)) {
                        iterator.remove();
                        continue;
                    }
                    id.add(key);
                }
            }
        }
    }

    /**
     * 从操作记录数据中删除带有指定bookId的item
     *
     * @param bookId          图书对应的bookId 可能是onlineId 或者 localId
     * @param cacheActionJson 要从中删除的操作记录数据
     * @return 返回已经删除的book的json数据，可用于后续处理
     */
    public static JSONObject removeActionByBookId(String bookId, JSONArray cacheActionJson) {
        // Removes only the first record whose book_id matches. It returns right after removing, so
        // index i in the copy still matches index i in the original array.
        if (TextUtils.isEmpty(bookId) || cacheActionJson == null || cacheActionJson.length() <= 0) {
            return null;
        }

        try {
            // 此处的拷贝是为了遍历，如果边遍历边删除，会导致indexOutOfBoundsException
            JSONArray copyAddJsonArray = new JSONArray(cacheActionJson.toString());

            for (int i = 0; i < copyAddJsonArray.length(); i++) {
                JSONObject book_id = copyAddJsonArray.optJSONObject(i);
                if (book_id == null) {
                    continue;
                }
                if (bookId.equals(book_id.optString("book_id"))) {
                    // 应该是book的localId或者bookId
                    cacheActionJson.remove(i);
                    // The returned object comes from the parsed copy, so it is equal in content to
                    // the removed record but is not that same object.
                    return book_id;
                }
            }
        } catch (Exception e) {
            LOG.E(TAG, "删除用户操作记录异常：" + e.getMessage());
        }

        return null;
    }

    /**
     * 根据服务器返回的结果，从本地缓存的操作记录中删除已处理的书籍
     *
     * @param responseActionJson 服务器返回的书籍处理结果
     * @param cacheActionJson    本地缓存的操作记录
     * @param markUploadedTrue   是否将处理成功的书籍标记为已同步
     * @return 是否有结果码为3的书籍
     */
    public static boolean applyPendingActions(JSONObject responseActionJson, JSONArray cacheActionJson, boolean markUploadedTrue) {
        // Codes 0, 1, 3, 4 and 5 drop the cached record, while 2 and unknown codes keep it for a
        // later upload. Example: {"1001":0,"L7":2,"1002":3} with cache [1001, L7, 1002] leaves
        // [L7], marks 1001 as synced, and returns true because of 1002.
        if (responseActionJson == null || cacheActionJson == null || cacheActionJson.length() == 0) {
            return false;
        }
        boolean hasBookSuccess = false;
        // fastjson builds the map. A value that is not an integer fails when read below, and the
        // outer catch then stops the loop for the remaining keys. Removals already made stay in
        // place.
        Map<String, Integer> uploadMap = JSON.parseObject(responseActionJson.toString(), Map.class);
        if (uploadMap != null && uploadMap.size() > 0) {
            try {
                Set<String> ksyIterator = uploadMap.keySet();
                Iterator<String> iterator = ksyIterator.iterator();
                while (iterator.hasNext()) {
                    String bookId = iterator.next();
                    Integer resultCode = uploadMap.get(bookId);
                    if (resultCode == null) {
                        // 空值直接跳过
                        continue;
                    }
                    switch (resultCode) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            // 已处理的记录从本地缓存中删除
                            if (resultCode == 3) {
                                hasBookSuccess = true;
                            }
                            JSONObject book_id = removeActionByBookId(bookId, cacheActionJson);
                            // A book is marked as synced only for codes 0 and 1, only when marking
                            // was asked for, and only if a cached record was found to supply its
                            // book_id.
                            if ((resultCode == 0 || resultCode == 1) && markUploadedTrue) {
                                if (book_id != null) {
                                    String bookIdentifier = book_id.optString("book_id");
                                    // 标记书籍已同步
                                    DBAdapter.getInstance().updateBookSyncState(bookIdentifier, true);
                                }
                            }
                            break;
                        case 2:
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                LOG.E(TAG, "删除本地同步Action记录异常 :" + e.getMessage());
            }
        }
        return hasBookSuccess;
    }

    /**
     * Drops a book's whole flag object for codes 0, 1, 3 and 4. Code 5, unlike in
     * applyPendingActions, keeps the flags. Nothing happens when the response or the stored string
     * is empty.
     */
    public static void removeUpdateRecords(JSONObject uploadUpdateJsonObject) {
        String updateString = SPHelper.getInstance().getString("key_cloud_update_action", "");
        JSONObject updateJsonObject = null;
        if (uploadUpdateJsonObject != null && !TextUtils.isEmpty(updateString)) {
            try {
                updateJsonObject = new JSONObject(updateString);
                Map<String, Integer> uploadMap = JSON.parseObject(uploadUpdateJsonObject.toString(), Map.class);
                if (uploadMap != null) {
                    Set<String> ksyIterator = uploadMap.keySet();
                    Iterator<String> iterator = ksyIterator.iterator();
                    while (iterator.hasNext()) {
                        String bookId = iterator.next();
                        // The per-entry try means a bad value skips only that book, and the
                        // remaining books are still processed.
                        try {
                            Integer resultCode = uploadMap.get(bookId);
                            if (resultCode == null) {
                                continue;
                            }
                            switch (resultCode) {
                                case 0:
                                case 1:
                                case 3:
                                case 4:
                                    updateJsonObject.remove(bookId);
                                    break;
                            }
                        } catch (Exception e) {
                            LOG.E(TAG, e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                LOG.E(TAG, "删除上报记录信息异常" + e.getMessage());
            } finally {
                // Runs even after an exception. If the stored text failed to parse,
                // updateJsonObject is still null, and every pending update flag is cleared by
                // writing "".
                SPHelper.getInstance().setString("key_cloud_update_action", (updateJsonObject != null) ? updateJsonObject.toString() : "");
            }
        }
    }

    /**
     * 遍历操作记录，书籍存在于数据库且id为空时删除该记录
     *
     * @param cacheActionJson 要判断的记录
     */
    public static void removeInvalidActions(JSONArray cacheActionJson) {
        try {
            // A record is removed only when its book_id is empty or missing and
            // DBAdapter.queryBookByBookId returns a book for that empty id. The i-- re-checks the
            // element that shifts into the freed index. Any exception silently ends the pass, and
            // removals made so far stay.
            if (cacheActionJson != null && cacheActionJson.length() > 0) {
                for (int i = 0; i < cacheActionJson.length(); i++) {
                    JSONObject cacheObject = cacheActionJson.getJSONObject(i);
                    String book_id = cacheObject.optString("book_id", "");
                    BookItem bookItem = DBAdapter.getInstance().queryBookByBookId(book_id);
                    boolean hasBook = bookItem != null;
                    if (hasBook && TextUtils.isEmpty(book_id)) {
                        cacheActionJson.remove(i);
                        i--;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static String getCloudAppKey() {
        // EnvConfig.urlType 1 and 2 select fixed keys. Any other value returns Device.appKey
        // unchanged.
        int cloudUrlType = EnvConfig.urlType;
        String appKey = Device.appKey;
        switch (cloudUrlType) {
            case 1:
                appKey = "CLOUD_APP_KEY_PLACEHOLDER_1";
                break;
            case 2:
                appKey = "CLOUD_APP_KEY_PLACEHOLDER_2";
                break;
            default:
                break;
        }

        return appKey;
    }

    // 获取云书架书籍所属的文件夹名
    public static String getFolderNameForCloudInfo(AlreBex cloudInfo) {
        // A null or empty hierarchy gives the root name, and exactly one entry gives that entry.
        // More than one entry, or a null cloudInfo, gives "". Example: [X] gives X, and [X, Y]
        // gives "".
        String folderClass = "";
        if (cloudInfo != null) {
            if (cloudInfo.folderHierarchy == null || cloudInfo.folderHierarchy.size() == 0) {
                folderClass = CLOUD_SHELF_NAME;
            } else if (cloudInfo.folderHierarchy.size() <= 1) {
                folderClass = cloudInfo.folderHierarchy.get(0);
            }
        }

        return folderClass;
    }

    // 内置分类名转换为对应的英文id
    public static String getBuiltinCategoryId(String categoryName) {
        // Exact, case-sensitive match against seven fixed category names. An empty name or any
        // other name gives "".
        String builtinId = "";
        if (TextUtils.isEmpty(categoryName)) {
            return builtinId;
        } else if (categoryName.equals("悠远")) {
            builtinId = "builtin_youyuan";
        } else if (categoryName.equals("写意")) {
            builtinId = "builtin_xieyi";
        } else if (categoryName.equals("微尘")) {
            builtinId = "builtin_weichen";
        } else if (categoryName.equals("浓墨")) {
            builtinId = "builtin_nongmo";
        } else if (categoryName.equals("余白")) {
            builtinId = "builtin_yubai";
        } else if (categoryName.equals("雅致")) {
            builtinId = "builtin_yazhi";
        } else if (categoryName.equals("清新")) {
            builtinId = "builtin_qingxin";
        }
        return builtinId;
    }

    /**
     * Removes every whitespace character, including inner spaces, and each of \ / : * ? " < > |.
     * Example: "My: Books?" becomes "MyBooks". A name made only of these characters becomes "".
     * Null, empty or clean names are returned unchanged.
     */
    public static String sanitizeFolderName(String folderName) {
        String newFolderName = folderName;
        if (!TextUtils.isEmpty(folderName)) {
            LOG.V(TAG, "old folder name: " + folderName);

            // 文件夹名称不得包含"空白字符， *，:，?，",<,>,|,\,/"

            Pattern p = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
            Matcher m = p.matcher(folderName);
            Boolean canFind = m.find();
            if (canFind) {
                newFolderName = m.replaceAll("").trim();
                LOG.V(TAG, "getFolderName folderName: " + newFolderName);
            }

        }
        return newFolderName;
    }

    /** Tells what the shelf backup and sync does and how much cloud space (sizeText) local books get. */
    public static void showSyncExplainDialog(android.app.Activity activity, String sizeText) {
        // sizeText is inserted as given, for example a string from formatFileSize such as 1.5 GB.
        // The OK button has no listener, so it only closes the dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setTitle("书架备份与同步")
                .setMessage("开启后，书架会自动备份到云端，换设备登录同一账号即可恢复；本地书可使用 " + sizeText + " 云端存储空间。")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The size is in MB. Values of 1024 and above are shown in GB, cut down to one decimal rather
     * than rounded: 121600 MB is 118.75 GB, which shows as "118.7 GB". Below 1024, cloud sizes
     * keep the float text ("512.0 MB") and local sizes drop the fraction ("512 MB").
     */
    public static String formatFileSize(float fileSize, boolean isCloud) {
        String size;
        if (fileSize >= 1024) {
            float gbSize = fileSize / 1024;
            // 保留一位小数，如118.75GB显示118.7GB
            float newSize = (int) (gbSize * 10) / (float) 10;
            String needSizeStr = Float.toString(newSize);
            // The decimal string is turned into a BigDecimal, and subtracting zero leaves the
            // value unchanged, so floatValue gives back the one-decimal number.
            BigDecimal needSize = new BigDecimal(needSizeStr);
            BigDecimal divideSize = new BigDecimal(Float.toString(0f));
            BigDecimal showSize = needSize.subtract(divideSize);
            size = showSize.floatValue() + " GB";
        } else {
            if (isCloud) {
                size = fileSize + " MB";
            } else {
                size = (int) fileSize + " MB";
            }
        }

        return size;
    }

    /**
     * Maps a book type code to a file extension. Codes not listed, such as 6, 7, 10, 23 or the -1
     * default from parseAlreBexInfo, give "", and setBookPath then ends the file name with a bare
     * dot.
     */
    public static String getBookExtension(int bookType) {
        String extension = "";
        switch (bookType) {
            case 1:
                extension = "txt";
                break;
            case 2:
                extension = "umd";
                break;
            case 3:
                extension = "chm";
                break;
            case 4:
                extension = "htm";
                break;
            case 5:
                extension = "epub";
                break;
            case 8:
                extension = "ebk2";
                break;
            case 9:
                extension = "ebk3";
                break;
            case 12:
                extension = "pdf";
                break;
            case 14:
                extension = "doc";
                break;
            case 15:
                extension = "docx";
                break;
            case 16:
                extension = "wps";
                break;
            case 17:
                extension = "xls";
                break;
            case 18:
                extension = "xlsx";
                break;
            case 19:
                extension = "et";
                break;
            case 20:
                extension = "ppt";
                break;
            case 21:
                extension = "pptx";
                break;
            case 22:
                extension = "dps";
                break;
            case 29:
                extension = "hwn";
                break;
            case 24:
                extension = "zyepub";
                break;
            case 25:
                extension = "mobi";
                break;
            default:
                break;
        }

        return extension;
    }

    /**
     * recordLocalBookUpdate always passes 0, so updates recorded through it flag only book_name.
     * recordBookUpdate passes its caller's type through unchanged.
     */
    public static String getUpdateKey(int type) {
        String key = "";
        // The key names the field flagged in key_cloud_update_action. Types outside 0 to 3 give
        // "", and addUpdateActionRecord then writes nothing.
        switch (type) {
            case 0:
                key = "book_name";
                break;
            case 1:
                key = "folder_hierarchy";
                break;
            case 2:
                key = "cover_name";
                break;
            case 3:
                key = "cover_id";
                break;
            default:
                break;
        }

        return key;
    }
}
