/*
 * Routes incoming Intents, clipboard payloads and push notifications to app screens, plugins,
 * downloads and local file readers. routeIntent reads the Intent's data URI and picks one branch
 * by scheme or prefix. Push clicks are reported and then passed to handlePushBundle, which
 * switches on the bundle's numeric action and, for action 3, hands the JSON to handlePushType via
 * parsePushPayload. Any URI no branch claims is treated as a file: after a permission check it
 * goes through openUri, path resolution and path filtering into openLocalFile, which picks a
 * reader class by file type. The class holds no instance state; shared state lives in the SPHelper
 * singletons and ActionTracker.startTime.
 */
package app.bookshelf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;

import analytics.StatsReporter;

import cloud.SyncManager;

import comic.ComicNavigator;

import router.PluginRouter;

import tracker.ActionTracker;

import alrebex.AlreBexItem;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.NoteBook.ActivityBookBrowserNotebook;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_HTML;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ToufangRecommendActivity;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.beldavik.Contents;

import app.bookshelf.sync.SyncSchemeHelper;

import app.clipboard.ClipboardBookHelper;

import app.util.PackageUtils;
import util.StringUtil;

import app.webdownload.DownloadTasks;

import promote.ClickReporter;

import update.SoftUpdateManager;

import reader.BookOpener;
import preference.ReadPreferenceHelper;
import opener.ShelfOpener;
import web.WebOpener;

import config.ConfigCenter;

import permission.PermissionChecker;

import download.DownloadManager;

import download.DownloadDispatcher;

import download.DownloadInfo2;

import filetype.FileTypeHelper;

import office.OfficeOpener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import push.ArrayIterators;
import push.PushBookInfo;
import push.PushMessageHandler;
import push.PushStatistics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description: 处理intent页面跳转
 */
public class IntentRouter {

    /**
     * Compared in isPdfPluginReady with the loaded PDF plugin's version, and required only on
     * 64-bit CPUs; for example a loaded 7.5 fails on a 64-bit device and passes elsewhere.
     */
    public final static double MIN_PDF_PLUGIN_VERSION = 8.0; //pdf插件 跟随 aar版本

    /**
     * These action codes are matched only by handlePushAction's switch; 101 and 105 lead to empty
     * methods, so they are accepted but do nothing.
     */
    public final static int ACTION_OPEN_WEB_URL = 1; // 点击打开网页地址的推送
    public final static int ACTION_OPEN_WEB_PAGE = 2; //点击打开书城首页的推送
    public final static int ACTION_PLUGIN_CENTER = 100; // 点击打开插件中心的推送
    public final static int ACTION_RESERVED_101 = 101; // 预留
    public final static int ACTION_BOOKSHELF = 102; // 点击打开书架的推送
    public final static int ACTION_SCAN = 103; // 点击打开扫一扫
    public final static int ACTION_BOOK_LIST = 104; // 点击打开书单频道
    public final static int ACTION_RESERVED_105 = 105; // 预留

    /**
     * 是否处于三方分享触发的冷启动
     * @param context
     * @return
     */
    public static final boolean isThirdPartJumpPending(Context context){
        // Every clipboard method checks this flag first; when it is missing it counts as false, so
        // the clipboard is never read until the flag has been set to true.
        boolean isBehaviorParam = SPHelperTemp.getInstance().getBoolean("PERSONAL_CLIPBOARD", false);
        if (!isBehaviorParam) { // 没打开授权，啥都别干
            return false;
        }

        // Reads without clearing the clipboard, so this check can run before handleClipboardJump
        // and the payload stays available for it.
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = cm.getPrimaryClip();
            // Only the first clip item is looked at; later items are ignored.
            if (clipData != null && clipData.getItemCount() > 0) {
                // String.valueOf on a null getText() gives the four-character text null, which
                // then goes through the same decode and parse steps.
                String text = String.valueOf(clipData.getItemAt(0).getText());
                // The clip text must be Base64 of a JSON object; text that fails to decode or
                // parse throws, is logged in the catch below, and the method returns false.
                String originStr = new String(Base64.decode(text, Base64.DEFAULT));
                JSONObject json = new JSONObject(originStr);
                String action = json.optString("Action");
                // A JSON object without a Data object makes this call throw, which also ends in
                // the catch and a false result.
                String openType = json.optJSONObject("Data").optString("OpenType");
                if ("third_part_jump".equals(action)) {
                    // In once mode the jump counts only if HAS_STARTED_APP is stored as false; a
                    // missing key defaults to true, so it is then treated as already started. Any
                    // other OpenType value returns true.
                    if("once".equals(openType) && SPHelper.getInstance().getBoolean("HAS_STARTED_APP", true)){
                        return false; // 只处理一次模式下是第一次应用启动
                    } else {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            LOG.E("ClipboardDebug", e.getMessage());
        }

        return false;
    }

    /**
     * 处理剪贴板中第三方带参的跳转，处理后清空剪贴板
     * @param context
     * @return
     */
    public static final boolean handleClipboardJump(Context context) {
        // Same gate and the same Base64 JSON format as isThirdPartJumpPending, but this method
        // consumes the payload and routes it.
        boolean isBehaviorParam = SPHelperTemp.getInstance().getBoolean("PERSONAL_CLIPBOARD", false);
        if (!isBehaviorParam) { // 没打开授权，啥都别干
            return false;
        }

        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = cm.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                String text = String.valueOf(clipData.getItemAt(0).getText());
                String originStr = new String(Base64.decode(text, Base64.DEFAULT));
                JSONObject json = new JSONObject(originStr);
                String action = json.optString("Action");
                String openType = json.optJSONObject("Data").optString("OpenType");
                if ("third_part_jump".equals(action)) {

                    Intent zyIntent = new Intent();
                    // The clipboard is cleared before the once check, so a matching payload is
                    // used up even when the once branch returns false, and it cannot fire again on
                    // a later launch.
                    cm.setPrimaryClip(ClipData.newPlainText("label", ""));
                    if("once".equals(openType) && SPHelper.getInstance().getBoolean("HAS_STARTED_APP", true)){
                        return false; // 只处理一次模式下是第一次应用启动
                    } else {
                        // The Base64 text itself, not the decoded JSON, is appended to the scheme
                        // prefix, so handleZyIntent receives the encoded payload inside the URI.
                        zyIntent.setData(Uri.parse("zhangyueireader://" + text));
                        // No activity is passed; the handler gets only the built Intent.
                        ReadPreferenceHelper.handleZyIntent(null, zyIntent);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            LOG.E("ClipboardDebug", e.getMessage());
        }

        return false;
    }

    /**
     * 读取剪贴板内容并解析，青少年模式或未授权时返回null
     * @param context
     * @return
     */
    public static final String readClipboardText(Context context) {
        // Returns null under either gate, so callers cannot tell a refused read from an empty
        // clipboard.
        if (!SPHelperTemp.getInstance().getBoolean("PERSONAL_CLIPBOARD", false)) {
            return null;
        }
        if (ConfigCenter.getInstance().isTeenagersMode()) {
            return null;
        }
        try {
            ClipData clipData = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // The first clip item's text is passed to decryptBookId; whatever that returns,
                // null included, is the result.
                return ClipboardBookHelper.decryptBookId(String.valueOf(clipData.getItemAt(0).getText()));
            }
        } catch (Exception e) {
            LOG.E("ClipboardDebug", e.getMessage());
        }
        return null;
    }

    public static final void routeIntent(final Activity activity, Intent intent) {

        try {
            Uri uri = intent.getData();
            Bundle bundle = intent.getExtras();

            // With no data URI, the launch is recorded as a cold launch from source table and
            // nothing else happens.
            if (uri == null) {
                BEvent.repostColdLaunch("table", null);
                return;
            }

            String uriStr = uri.toString();
            if (StringUtil.isEmpty(uriStr)) {
                return;
            }
            String uriScheme = uri.getScheme();
            // Sync schemes are checked before any prefix, so a URI whose scheme SyncSchemeHelper
            // supports never reaches the branches below.
            if (!TextUtils.isEmpty(uriScheme) && SyncSchemeHelper.isSchemeSupported(uriScheme)) {
                SyncSchemeHelper.handleUri(uri, false);
            }
            else if (uriStr.startsWith("local://CheckUpdateOnline")) {
                resetPushBadge();
            } else if (uriStr.startsWith("local://SoftUpdateCheck")) {
                checkSoftUpdate(activity);
            } else if (uriStr.startsWith("local://SoftDown")) {
                softDownload(activity, DownloadTasks.createTaskFromBundle(bundle));
            } else if (uriStr.startsWith("local://SoftPage")) { // 跳转软件更新
                // The bundle must carry a URL; a blank value falls back to the market URL, and
                // openUrlOrMarket repeats that fallback for an empty one.
                String url = bundle.getString("URL");
                if (StringUtil.isBlank(url)) {
                    url = URL.URL_MARKET;
                }
                openUrlOrMarket(activity, url);
            } else if (uriStr.toLowerCase().startsWith("http")) {// 网页
                openHttpUrl(activity, uriStr);
            } else if (uriStr.toLowerCase().startsWith("three://push/getui")) {
                // 统计push点击
                String deviceId = PushMessageHandler.getDeviceId();
                String pushId = "";
                String pushExtral = "";
                if (bundle != null) {
                    deviceId = PushMessageHandler.getDeviceId();
                    pushId = bundle.getString("pushId");
                    bundle.getString("pushType");
                    pushExtral = bundle.getString("pushExtral");
                    String action = bundle.getString("vendorAction");
                    String data_type = bundle.getString("vendorPushType");
                    String title = bundle.getString("title");
                    String subtitle = bundle.getString("subtitle");
                    String send_way = bundle.getString("send_way");
                    // Vendor fields go into the extras report as they are, nulls included;
                    // send_way is added only when it is non-empty.
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("push_id", pushId);
                    map.put("push_type", data_type);
                    map.put("action", action);
                    map.put("title", title);
                    map.put("subtitle", subtitle);
                    if (!TextUtils.isEmpty(send_way)) {
                        map.put("send_way", send_way);
                    }
                    PushStatistics.reportExtras(map);

                    // Errors in this block, such as missing or unparsable data, are logged and
                    // skipped, so statistics and handlePushBundle still run for an ordinary push.
                    try {
                        // 统一添加渠道参数
                        String data = bundle.getString("data");
                        JSONObject js = new JSONObject(data);
                        String url = js.optString("url");

                        // A URL carrying the in-app action marker is taken from the URI's query
                        // parameters instead of being opened as a page.
                        if( url.contains("ireader_app_action") ){
                            LOG.D("NewTouFangPop",url);
                            Uri parse = Uri.parse(url);
                            String act = parse.getQueryParameter("action");
                            if ( act.equals("open_book")){
                                String act_id = parse.getQueryParameter("act_id");
                                String book_id = parse.getQueryParameter("book_id");
                                // Both act_id and book_id must be present; they are stored in
                                // preferences so the recommendation screen and later code can read
                                // them.
                                if ( act_id != null && book_id != null ){
                                    //处理行为
                                    PluginRely.setSPString("actid",act_id);
                                    PluginRely.setSPString("actid-bid",book_id);

                                    Intent intent1 = new Intent(PluginRely.getCurrActivity(),
                                            ToufangRecommendActivity.class);
                                    intent1.putExtra("bid",book_id);
                                    APP.startActivity(intent1);

                                    //点击记录统计
                                    ClickReporter.INSTANCE.reportClick("新人代金券push","notification", book_id, new ArrayList<Contents>() {{
                                        add(new Contents("新人专属代金券即将过期","","","button"));
                                    }});
                                }
                                // For open_book this return skips the bid event, the click report
                                // and handlePushBundle, whether or not the two parameters were
                                // present.
                                return;
                            }

                        }

                        // Only http URLs get the pk parameter set to a fixed client-push value,
                        // and the rewritten JSON is stored back into the bundle, so
                        // handlePushBundle later opens the tagged URL.
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            url = URL.replaceUrlParam(url, "pk", "client_push_umeng");
                            js.put("url", url);
                            bundle.putString("data", js.toString());
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }

                    // A bid in the bundle is logged as its own event, keyed by the bid, with the
                    // device and push ids.
                    String bid = bundle.getString("bid");
                    if (!TextUtils.isEmpty(bid)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("deviceId", deviceId);
                        params.put("pushid", pushId);
                        BEvent.event(bid, params);
                    }
                }
                // Clicks are reported through only one of two paths: the reportEasePush path when
                // Util.canUseEasePush and Util.isEasePush both hold, otherwise reportClickAction
                // with the push id.
                if (Util.canUseEasePush() && Util.isEasePush()) {
                    LOG.D("EasePushClickReport", "reportClickAction : " + pushExtral);
                    if (TextUtils.isEmpty(pushExtral)) {
                        pushExtral = "";
                    }
                    PushStatistics.getInstance().reportEasePush("", pushExtral);
                } else {
                    PushStatistics.getInstance().reportClickAction(pushId, pushExtral, deviceId);
                }
                handlePushBundle(activity, bundle);

            } else if (uriStr.toLowerCase().startsWith("splash://url")) {
                // Splash links skip the click statistics and go straight to handlePushBundle.
                handlePushBundle(activity, bundle);
            } else if (uriStr.startsWith("local://LBS")) {
                // Both the NaviIndex and Url extras come from the bundle; without NaviIndex
                // nothing happens, and openNaviAction has an empty body anyway.
                if (bundle != null && bundle.containsKey("NaviIndex")) {
                    int index = bundle.getInt("NaviIndex", 0);
                    String naviUrl = bundle.getString("Url");
                    openNaviAction(activity, naviUrl, index);
                }
            } else if (uriStr.toLowerCase().startsWith("androidzhangyueireader")) {
                // The android-prefixed app scheme receives the whole Intent, while the plain app
                // scheme below goes to handleZyIntent with a null activity.
                ReadPreferenceHelper.handleAndroidIntent(intent);
            } else if (uriStr.toLowerCase().startsWith("zhangyueireader")) {
                ReadPreferenceHelper.handleZyIntent(null, intent);
            } else if (uriStr.toLowerCase().startsWith("local://download/notification")) {
                openDownloadManager(activity);
            }else if ( uriStr.startsWith("splash://welcome")) {
                    handlePushAction(activity, bundle);
            } else {
                final Activity finalActivity = activity;
                // The permission check runs against the current activity. When it returns true the
                // file opens at once through openUri; otherwise the callback opens it through
                // openLocalUri, which calls the same openUri, once the request completes.
                if (PermissionChecker.checkPermission ( APP.getCurrActivity(), new PermissionChecker.PermissionCallback() {
                    @Override
                    public void onRequested(boolean success) {
                        openLocalUri(finalActivity, uri);
                    }
                }) ) {
                    openUri(activity, uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //===========================================================================================================
    //     parser urls and other operations
    //===========================================================================================================

    /**
     * 解析书目加入到书架中
     * 单本只有书名和bookId
     *
     * @param activity
     * @param autoDownload
     * @param books        {@link PushBookInfo}
     */
    public static final void addCatalogBooks(Activity activity, int autoDownload, ArrayList<PushBookInfo> books) {
        // When Device.getNetType() returns 3, every queued download is told to start, whatever
        // autoDownload says.
        boolean isWifi = Device.getNetType() == 3;
        // Each book is handled at most once per call, in three tiers: already on the shelf is
        // skipped, comic or existing file is handled locally, and anything else becomes a download
        // task.
        for (PushBookInfo book : books) {
            // 书架中已存在
            if (DBAdapter.getInstance().queryBook(book.getFilePath()) != null) {
                continue;
            }
            try {
                // 漫画特殊处理
                if (ComicNavigator.isComicType(book.catalogType)) {
                    // Comic catalog types open the comic reader at 1, 1 instead of downloading, so
                    // a list with several comics opens each one in turn.
                    ComicNavigator.openComic(String.valueOf(book.bookId), 1, 1);
                    continue;
                }
                // 书籍存在，但未导入书架的先加入书架中
                if (FILE.isExist(book.getFilePath())) {
                    // A file already on disk but not on the shelf is inserted with status 0, type
                    // 9, the current shelf class and now as its read time, so it appears without
                    // downloading again.
                    BookItem bookItem = new BookItem();
                    bookItem.mFile = book.getFilePath();
                    bookItem.mName = FILE.getNameNoPostfix(bookItem.mFile);
                    bookItem.mCoverPath = PATH.getCoverPathName(bookItem.mFile);
                    bookItem.mBookID = book.bookId;
                    bookItem.mDownStatus = 0;
                    bookItem.mReadTime = System.currentTimeMillis();
                    bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
                    bookItem.mType = 9;
                    bookItem.mDownTotalSize = 0;
                    DBAdapter.getInstance().insertBook(bookItem);
                    continue;
                }
            } catch (Exception e) {
                // ignore
            }
            // These extras carry the catalog data parsed from the push, and the DRM auth flag is
            // false, along to the download task.
            HashMap<String, Object> extaData = new HashMap<>();
            extaData.put("getDRMAuth", false);
            extaData.put("bookVersion", 0);
            extaData.put("resourceName", book.genreName);
            extaData.put("resourceId", book.genreId);
            extaData.put("resourceType", book.catalogType);
            extaData.put("resourceVersion", book.orderId);
            DownloadManager.getInstance().addTask(book.bookId, book.getFilePath(),
                0, book.url,
                autoDownload == 1 || isWifi, extaData);
        }
        // Message 3004 is sent once after the loop, even when every book was skipped or the list
        // was empty.
        Message message = new Message();
        message.what = 3004;
        APP.sendMessage(message);
    }

    /**
     * Works the same as addCatalogBooks on parsed list items, except that every new download task
     * is told to start at once.
     */
    public static final void addCatalogBookList(Activity activity, ArrayList<AlreBexItem> books) {
        for (AlreBexItem book : books) {
            // 书架中已存在
            String bookPath = book.getFilePath();
            if (DBAdapter.getInstance().queryBook(bookPath) != null) {
                continue;
            }
            try {
                // 漫画特殊处理
                if (ComicNavigator.isComicType(book.catalogType)) {
                    ComicNavigator.openComic(String.valueOf(book.bookId), 1, 1);
                    continue;
                }
                // 书籍存在，但未导入书架的先加入书架中
                if (FILE.isExist(bookPath)) {
                    BookItem bookItem = new BookItem();
                    bookItem.mFile = bookPath;
                    bookItem.mName = FILE.getNameNoPostfix(bookItem.mFile);
                    bookItem.mCoverPath = PATH.getCoverPathName(bookItem.mFile);
                    bookItem.mBookID = book.bookId;
                    bookItem.mDownStatus = 0;
                    bookItem.mReadTime = System.currentTimeMillis();
                    bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
                    bookItem.mType = 9;
                    bookItem.mDownTotalSize = 0;
                    DBAdapter.getInstance().insertBook(bookItem);
                    continue;
                }
            } catch (Exception e) {
                // ignore
            }
            HashMap<String, Object> extaData = new HashMap<>();
            extaData.put("getDRMAuth", false);
            extaData.put("bookVersion", 0);
            extaData.put("resourceName", book.genreName);
            extaData.put("resourceId", book.genreId);
            extaData.put("resourceType", book.catalogType);
            extaData.put("resourceVersion", book.orderId);
            DownloadManager.getInstance().addTask(book.bookId, bookPath,
                0, book.url,
                true, extaData);
        }
        Message message = new Message();
        message.what = 3004;
        APP.sendMessage(message);
    }

    //===========================================================================================================
    //     open... 系列方法
    //===========================================================================================================

    public static void openScanner(Fragment fragment) {
        // In multi-window mode a toast is shown and the scanner does not open.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        Intent intent = new Intent(APP.getAppContext(), CaptureActivity.class);
        fragment.startActivity(intent);
    }

    public static void openUri(Activity activity, Uri uri) {

        if (uri == null) {
            return;
        }
        try {
            String path = "";

            // 外部txt/epub 打开方式
            if ("file".equalsIgnoreCase(uri.getScheme())) {// 文件路径引擎启动
                path = uri.getPath();
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {

                // 沙盒内的文件直接解析路径
                if (PATH.isSandBox(uri.getPath())) {
                    // Content URIs that point into the app's sandbox are turned back into a path;
                    // any other content is first copied into the duplicates directory, so the
                    // reader works on a local copy.
                    path = Util.parseInternalPath(uri);
                } else {
                    // 外部文件先复制到本地再打开
                    path = Util.parseAndCopyUriFile(activity, uri, PATH.getDuplicatesDir().getCanonicalPath() + File.separator);

                }
            }
            // If the scheme branches gave nothing, two more resolvers are tried in order:
            // parseUriFile, then the FileProvider root mapping.
            if (TextUtils.isEmpty(path)) {
                path = Util.parseUriFile(activity, uri);
                if (TextUtils.isEmpty(path)) {
                    path = Util.parseUriByFileProviderRoot(uri);
                }
            }
            // 路径含有相对路径，或指向应用私有目录（books 目录除外）时不响应
            if (!TextUtils.isEmpty(path) && (path.contains("./") || path.contains("..") || (isAppPrivatePath(path) && !path.contains("/books/")))) {
                return;
            }
            openLocalFile(activity, path);
        } catch (Exception e) {
            // Any failure here, such as an IOException from getCanonicalPath, is printed, and
            // nothing opens.
            e.printStackTrace();
        }
    }

    /**
     * Detects paths under this package's data directory, in either the /data/data form or the
     * per-user /data/user and /data/user_de forms.
     */
    private static boolean isAppPrivatePath(String path) {
        String pkg = APP.getPackageName();
        // Pattern.quote makes the dots in the package name literal, \d+ matches any user number,
        // and (?s) lets the trailing .* span line breaks as well.
        return path.startsWith("/data/data/" + pkg)
                || path.matches("(?s)/data/user(_de)?/\\d+/" + Pattern.quote(pkg) + ".*");
    }

    /**
     * 按文件类型打开本地文件
     *
     * @param activity
     * @param path
     */
    public static final void openLocalFile(Activity activity, String path) {
        // Empty paths and files that do not exist are ignored without any message.
        if (StringUtil.isEmpty(path)) {
            return;
        }
        if (FILE.isExist(path)) {
            FileTypeHelper fileType = new FileTypeHelper(new File(path));
            Class readerClass = null;
            // HTML and XHTML are checked first and always go to the HTML reader; other types are
            // tested in this order: PDF, office, note, comic archive, and the text reader.
            if (!fileType.isHtml() && !fileType.isXhtml()) {
                if (fileType.isPdf()) {
                    // checkPdfPlugin shows its own install or update dialog and returns false, so
                    // here the PDF is simply not opened.
                    if (checkPdfPlugin()) {
                        try {
                            // The newest plugin build is loaded before the reader class is looked
                            // up through the application class loader; any Throwable is logged and
                            // the open is dropped.
                            PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                            readerClass = IreaderApplication.getInstance().getClassLoader()
                                    .loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                        } catch (Throwable e) {
                            LOG.e(e);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    if (fileType.isOffice()) {
                        // An office file never reaches BookOpener: it opens in OfficeOpener with
                        // mode 4 when the plugin reports installed, otherwise the install dialog
                        // is shown.
                        if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                            showOfficePluginDialog();
                        } else {
                            OfficeOpener.open(fileType.file.getAbsolutePath(), 4);
                        }
                        return;
                    }
                    if (fileType.isNote()) {
                        ActivityBookBrowserNotebook.launch(activity, fileType.getPath());
                        return;
                    }
                    // A comic archive that tryOpenComic cannot open falls through to the text
                    // reader.
                    if (fileType.isComicArchive() && ComicNavigator.tryOpenComic(fileType.getPath())) {
                        return;
                    }
                    readerClass = Activity_BookBrowser_TXT.class;
                }
            } else {
                readerClass = Activity_BookBrowser_HTML.class;
            }
            // Plain files and PDFs both go through BookOpener with mode 6 and the chosen reader
            // class.
            BookOpener.openBook(activity, fileType.getPath(), 6, readerClass);
        }
    }

    //===========================================================================================================
    //     open... 系列方法  only pdf plugin
    //===========================================================================================================

    public static void openLocalUri(Activity activity, Uri uri) {
        // Used as the permission callback target in routeIntent, so it follows the same path
        // filtering as openUri.
        openUri(activity, uri);
    }

    /**
     * 判断pdf插件是否准备好
     *
     * @return
     */
    public static boolean isPdfPluginReady() {
        // Has a side effect: if the installed plugin is newer than the loaded one, the newer build
        // is loaded before the check.
        if (PluginManager.isInstall("pluginwebdiff_pdf")) {
            if (PluginManager.getLoadPluginVersion("pluginwebdiff_pdf") < PluginManager.getPluginVersion("pluginwebdiff_pdf")) {
                PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
            }
            // Ready means the loaded version is at least MIN_PDF_PLUGIN_VERSION, or the CPU is not
            // 64-bit; an uninstalled plugin is never ready.
            if (PluginManager.getLoadPluginVersion("pluginwebdiff_pdf") >= MIN_PDF_PLUGIN_VERSION || !PluginUtil.is64Cpu()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查pdf插件，未安装或需更新时提示下载
     */
    public static boolean checkPdfPlugin() {
        // Each failing case shows a dialog and returns false at once, without waiting for the
        // user; a later open attempt must call this again.
        if (PluginManager.isInstall("pluginwebdiff_pdf") == false) {
            String msg = APP.getString(R.string.tanks_tip_confirm_download_pdf);
            APP.showDialog(APP.getString(R.string.install_pdf_plugin), msg, R.array.alert_btn_d, new IDefaultFooterListener() {
                @Override
                public void onEvent(int index, Object data) {
                    // Only the right button acts, opening the PDF plugin page from whichever
                    // activity is current at that moment.
                    if (index == APP.EVENT_BUTTON_RIGHT) {
                        Plugin.startPluginPDF(APP.getCurrActivity());
                    }
                }
            }, null);
            return false;
        } else if (isPdfPluginReady() == false) {
            String msg = APP.getString(R.string.tip_confirm_update_pdf);
            APP.showDialog(APP.getString(R.string.install_pdf_plugin), msg, R.array.alert_btn_d, new IDefaultFooterListener() {
                @Override
                public void onEvent(int index, Object data) {
                    if (index == APP.EVENT_BUTTON_RIGHT) {
                        Plugin.startPluginPDF(APP.getCurrActivity());
                    }
                }
            }, null);
            return false;
        }
        return true;
    }

    //===========================================================================================================
    //     utils
    //===========================================================================================================

    public static void showOfficePluginDialog() {
        // Records the user's choice as an officePlugin.popin event: 1 for the right button, which
        // also opens the office plugin page, and 0 for the left; any other index records nothing.
        String msg = APP.getString(R.string.tanks_tip_confirm_download_office);
        APP.showDialog(APP.getString(R.string.install_office_plugin), msg, R.array.alert_btn_d, new IDefaultFooterListener() {
            @Override
            public void onEvent(int index, Object data) {
                if (index == APP.EVENT_BUTTON_RIGHT) {
                    Plugin.startPluginOffice(APP.getCurrActivity());
                    BEvent.event("officePlugin.popin", 1);
                } else if (index == APP.EVENT_BUTTON_LEFT) {
                    BEvent.event("officePlugin.popin", 0);
                }
            }
        }, null);
    }

    public static final void resetPushBadge() {
        // Both stored badge values are cleared before the badge is set to -1000, and then a sync
        // runs with forcing off.
        SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", "");
        SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", 0);
        PushStatistics.getInstance().setBadgeNumber(-1000);

        SyncManager.getInstance().setForceSync(false);
        SyncManager.getInstance().startSync();

    }

    public static final void checkSoftUpdate(Activity activity) {
        // The activity argument is unused; SoftUpdateManager runs its own manual check.
        SoftUpdateManager.manualCheck();
    }

    /**
     * 主动打开网页地址
     *
     * @param activity
     * @param webUrl
     */
    public static final void openWebUrl(Activity activity, String webUrl) {
        // Unlike openHttpUrl, this hands the URL to PackageUtils instead of the in-app web view.
        PackageUtils.openUrl(activity, webUrl);
    }


    public static final void openBookshelf(Activity activity) {
        // Opens the shelf through ShelfOpener and nothing more.
        ShelfOpener.openShelf (activity);
    }


    public static final void openPluginCenter(Activity activity) {
        // A null second argument is passed, so the plugin center opens with no extra data.
        Plugin.startPlugin(activity, null);
    }

    public static final void openBookListChannel(Activity activity) {
        // Starts the book list channel with a left-slide transition.
        Intent i = new Intent(activity, ActivityBookListChannel.class);
        activity.startActivity(i);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static final void openUrlOrMarket(Activity activity, String webUrl) {
        // An empty URL is replaced with the market URL, so this always opens something.
        if (StringUtil.isEmpty(webUrl)) {
            webUrl = URL.URL_MARKET;
        }
        WebOpener.openUrl( activity, webUrl, true );
    }

    public static final void openScannerForResult(Activity activity) {
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }

        try {
            Intent i = new Intent();
            i.setClass(activity, CaptureActivity.class);
            // Request code 32768 comes back through onActivityResult of the calling activity.
            activity.startActivityForResult(i, 32768);
            Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
        } catch (Throwable e) {
            // A failure to launch is handed to CrashHandler as a custom crash.
            CrashHandler.throwCustomCrash(e);
        }
    }

    public static final void openHttpUrl(Activity activity, String url) {
        // Opens the URL in the in-app web view, with the flag false.
        WebOpener.openWebView(activity, url, false);
    }

    public static final void openReservedAction6(Activity activity) {
    }

    public static final void finishActivity(Activity activity) {
        activity.finish();
    }

    public static final void openNaviAction(Activity activity, String url, int index) {
    }

    /**
     * The download task built by DownloadTasks is passed as it is to the dispatcher.
     */
    public static final void softDownload(Activity activity, DownloadInfo2 info) {
        DownloadDispatcher.dispatch(activity, info);
    }

    public static final void openDownloadManager(Activity activity) {
        // A null second argument is passed, so the download manager opens with no extra data.
        Plugin.startDownload(activity, null);
    }

    //===========================================================================================================
    //   push type handler
    //===========================================================================================================
    public static final void handlePushType(Activity activity, String data) throws JSONException {
        // These type codes belong to the push JSON body; they differ from the action codes matched
        // in handlePushBundle and handlePushAction.
        ArrayIterators push = parsePushPayload(data);

        switch (push.type) {

            case 2: // 检查更新
                checkSoftUpdate(activity);
                break;

            case 3: // 清除push应用角标
                resetPushBadge();
                break;

            case 4: // 添加书籍到书架
                // Only type 4 uses the parsed books and the autoDownload flag.
                addCatalogBooks(activity, push.autoDownload, push.books);
                break;

            case 5: // 插件中心页面
                openPluginCenter(activity);
                break;

            case 6: // 预留
                // Types 6 and 7 go to methods with empty bodies, so they are accepted and ignored,
                // like any unknown type.
                openReservedAction6(activity);
                break;

            case 7: // 预留
                openReservedAction101(activity);
                break;

            case 8: // 扫描二维码
                openScannerForResult(activity);
                break;

            case 9: // 跳转到书架
                openBookshelf(activity);
                break;

            default:
                break;
        }
    }

    /**
     * 解析书目列表
     *
     * @param json
     * @return 有效的书籍列表
     * @throws JSONException
     */
    public static final ArrayList<AlreBexItem> parseCatalogBookList(String json) throws JSONException {
        // Returns null for an empty string, but an empty JSON array gives an empty list, so
        // callers must handle both.
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        JSONArray bookArray = new JSONArray(json);
        ArrayList<AlreBexItem> books = new ArrayList<>();
        int length = bookArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = bookArray.getJSONObject(i);
            if (obj != null) {
                AlreBexItem book = new AlreBexItem();
                // getString and getJSONObject throw for missing keys, and parseInt throws for a
                // non-numeric id, so one bad entry aborts the whole list.
                book.bookId = Integer.parseInt(obj.getString("id"));
                book.name = obj.getString("name");
                book.url = obj.getString("url");
                book.fileName = obj.getString("fileName");
                JSONObject bookCatalogObj = obj.getJSONObject("bookCatalog");
                if (bookCatalogObj != null) {
                    book.catalogType = bookCatalogObj.optInt("type");
                    JSONObject dataObj = bookCatalogObj.getJSONObject("data");
                    if (dataObj != null) {
                        book.genreId = dataObj.optInt("genreId");
                        book.genreName = dataObj.optString("genreName");
                        book.orderId = dataObj.optInt("orderId");
                    }
                }
                // Only entries whose isValid check passes are kept; the rest are dropped without
                // any message.
                if (book.isValid()) {
                    books.add(book);
                }
            }
        }
        return books;
    }

    /**
     * 解析推送中的json body
     *
     * @param json
     * @return 推送类型、是否自动下载及书籍列表
     * @throws JSONException
     */
    public static final ArrayIterators parsePushPayload(String json) throws JSONException {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        ArrayIterators result = new ArrayIterators();
        JSONObject js = new JSONObject(json);
        // A missing type becomes -1 and a missing auto becomes 0; a non-numeric value throws
        // NumberFormatException to the caller.
        String pushTypeStr = js.optString("type", "-1");
        String autoStr = js.optString("auto", "0");
        int autoDownload = StringUtil.isEmpty(autoStr) ? 0 : Integer.parseInt(autoStr);
        int type = StringUtil.isEmpty(pushTypeStr) ? -1 : Integer.parseInt(pushTypeStr);

        JSONArray bookArray = js.optJSONArray("books");

        // A missing books array gives an empty list, never null, so addCatalogBooks can loop over
        // it safely.
        int booksLength = bookArray == null ? 0 : bookArray.length();

        ArrayList<PushBookInfo> pushBooks = new ArrayList<>();

        for (int i = 0; i < booksLength; i++) {

            PushBookInfo pushBook = new PushBookInfo();

            JSONObject obj = bookArray.optJSONObject(i);
            pushBook.name = obj.optString("name", "");
            // This first id is kept only for type 3; for other types it is overwritten by the bid
            // found in the URL just below.
            pushBook.bookId = Integer.valueOf(obj.optString("id", "0"));

            // Type 3 books get only a name, an id and the chapter name as update info; URL, file
            // name and catalog fields stay unset.
            if (type == 3) {
                pushBook.updateInfo = obj.optString("chapterName", "");
            } else {
                pushBook.url = obj.optString("url", "");
                pushBook.fileName = obj.optString("fileName", "");
                pushBook.updateInfo = obj.optString("updateinfo", "");
                pushBook.bookId = parseBookId(pushBook.url);
                JSONObject bookCatalogObj = obj.optJSONObject("bookCatalog");
                if (bookCatalogObj != null) {
                    JSONObject dataObj = bookCatalogObj.optJSONObject("data");
                    pushBook.catalogType = bookCatalogObj.optInt("type");
                    if (dataObj != null) {
                        pushBook.genreName = dataObj.optString("genreName");
                        pushBook.genreId = dataObj.optInt("genreId");
                        pushBook.orderId = dataObj.optInt("orderId");
                    }
                }
                // id作为属性值或嵌在url中，仅其一即可
                if (pushBook.bookId == 0) {
                    pushBook.bookId = obj.optInt("id", 0);
                }
            }

            pushBooks.add(pushBook);
        }
        result.autoDownload = autoDownload;
        result.type = type;
        result.books = pushBooks;
        return result;
    }

    /**
     * 如果url中有bid参数，则返回此参数，没有返回0
     *
     * @param url
     * @return
     */
    public static final int parseBookId(String url) {
        // Only the &bid= form is searched, so a bid that is the first query parameter (?bid=) is
        // not found and 0 is returned.
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        int bid = 0;
        try {
            int index = url.indexOf("&bid=");
            if (index != -1) {
                // The 5 skips the length of "&bid=". Example: "p?x=1&bid=456&c=2" leaves
                // "456&c=2", the & is at 3, and the result is 456; "p?x=1&bid=789" has no & and
                // gives 789.
                String bidStr = url.substring(index + 5);
                int endBid = bidStr.indexOf('&');
                // When & comes right after "&bid=" (endBid is 0), neither branch runs and 0 is
                // returned; non-numeric text is logged and also gives 0.
                if (endBid > 0) {
                    bid = Integer.parseInt(bidStr.substring(0, endBid));
                } else if (endBid < 0) {
                    bid = Integer.parseInt(bidStr);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return bid;
    }

    //===========================================================================================================
    //   reserved api 待扩展API点
    //===========================================================================================================

    public static final void openReservedAction101(Activity activity) {
    }

    public static final void openReservedAction105(Activity activity) {
    }
    //===========================================================================================================
    //   push handler ----------
    //===========================================================================================================
    /**
     * 推送统计上报
     *
     * @param bundle
     */
    public static void reportPushOpened(Bundle bundle) {
        // Any failure, including a null bundle or a missing field, is logged, and reporting stops;
        // the push flow itself goes on.
        try {
            StatsReporter.reportPushEvent(
                bundle.getString("pushId"),
                bundle.getString("title"),
                bundle.getString("subtitle"),
                bundle.getString("data"),
                bundle.getString("action"));
            ReportUtils.reportDefault();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 对push消息点击层级的统计
     * @param url
     */
    public static void reportPushEntry(String url) {
        // Nothing is reported unless ActionTracker.startTime was set to a positive time.
        if (ActionTracker.startTime <= 0) {
            return;
        }
        // page: and plugin: links count as native, anything else (a null URL included) as html;
        // the duration is the time since startTime.
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("page:") || url.startsWith("plugin:"))
        ) {
            StatsReporter.reportDuration("push", "native",
                    System.currentTimeMillis() - ActionTracker.startTime);
        } else {
            StatsReporter.reportDuration("push", "html",
                    System.currentTimeMillis() - ActionTracker.startTime);
        }
    }

    /**
     * Handles only bundles whose action is a numeric push type; the data string is read
     * differently by each case.
     */
    public final static void handlePushBundle(Activity activity, Bundle bundle) throws JSONException {
        // 青少年模式，不做任何的跳转
        if (ConfigCenter.getInstance().isTeenagersMode()) {
            StatsReporter.reportPushEvent(null, "当前是青少年模式，不支持跳转 push",
                    null, null, bundle.getString("action"));
            PluginRely.showToast(R.string.teenagers_mode_not_support_action_page);
            return;
        }

        String action = bundle.getString("action");
        String data = bundle.getString("data");
        boolean needStartBookShelf = bundle.getBoolean("needStartBookShelf");

        // A null or non-numeric action throws here; routeIntent's catch then ends the handling.
        int type = Integer.valueOf(action);
        int typ = -1; // push中的type类型
        // The cold launch and the open report are sent before the switch, so they are recorded for
        // every action, unknown ones included.
        BEvent.repostColdLaunch("push", bundle.getString("pushId"));
        reportPushOpened(bundle);
        String url2 = null; //type为2时的url
        switch (type) {
            case 8:
                // 打开书籍详情或指定章节
                JSONObject object = new JSONObject(data);
                // Case 8 expects a JSON body with a nested data object; without that object
                // nothing opens.
                JSONObject dataObject = object.optJSONObject("data");
                if (dataObject != null) {
                    String url = dataObject.optString("url", "");
                    if (!"".equals(url)) {
                        // A non-empty URL is opened even if the type-6 branch below then opens a
                        // book too.
                        WebOpener.openUrl(activity, url, false); // 打开书籍详情
                    }
                    // 点击后打开已下载好的书籍并跳转具体章节
                    typ = object.optInt("type");
                    if (typ == 6) {
                        int bookId = dataObject.optInt("book_id");
                        int chapterId = dataObject.optInt("chapter_id");
                        BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
                        if (bookItem != null) {
                            // 添加统计
                            if (ActionTracker.startTime > 0) {
                                long waitTime = System.currentTimeMillis() - ActionTracker.startTime;
                                StatsReporter.reportDuration("push", "readBook", waitTime);
                            }
                            ActionTracker.setLaunchTime(System.currentTimeMillis(), "push");
                            // 打开书籍到指定章节
                            BookOpener.openBookAtChapter(bookItem, chapterId);
                            ArrayMap<String, String> bizKeyMap = new ArrayMap<>();
                            bizKeyMap.put("cli_res_type", "update_push");
                            PluginRely.clickEvent(bizKeyMap, true, null);
                        } else {
                            // A book that is not in the local database opens its online detail
                            // page instead, built by appending the numeric id to the detail URL.
                            String detailUrl = URL.URL_BOOK_ONLINE_DETAIL + bookId;
                            PluginRouter.openLinkPage(PluginRely.getCurrActivity(), detailUrl, null);
                        }
                    }
                }
                break;

            case 1:
                // Only the URL taken from the payload is opened; the other fields of data are
                // ignored.
                openWebUrl(activity, PushMessageHandler.parseUrlFromPayload(data));
                break;

            case 2:
                // A payload without a url opens the online homepage; the entry duration is
                // reported before the page opens.
                url2 = new JSONObject(data).optString("url", URL.URL_ONLINE_HOMEPAGE);
                reportPushEntry(url2);
                WebOpener.openWebPage(activity, url2, needStartBookShelf, false, 0);
                break;

            case 4:
                softDownload(activity, DownloadTasks.createTaskFromUrlJson(data));
                break;

            case 5:
                JSONObject js = new JSONObject(data);
                String webUrl = js.optString("url", "");
                // An empty url falls back to the market page inside openUrlOrMarket.
                openUrlOrMarket(activity, webUrl);
                break;

            case 3:
                // Action 3 hands the raw data string on to handlePushType, which reads its own
                // type field.
                handlePushType(activity, data);
                break;

            default:
                break;
        }
    }
    //===========================================================================================================
    //   handler type:action  格式的推送
    //===========================================================================================================

    public static final void handlePushAction(Activity activity, Bundle bundle) throws JSONException {
        // Uses the ACTION_ constants instead of handlePushBundle's codes, and sends no cold-launch
        // or open report.
        String action = bundle.getString("action");
        String data = bundle.getString("data");
        boolean needStartBookShelf=bundle.getBoolean("needStartBookShelf");
        // A null or non-numeric action throws out of this method.
        int type = Integer.valueOf(action);
        switch (type) {
            case ACTION_OPEN_WEB_URL:
                // Both web actions fall back to the online homepage when the payload has no url;
                // only ACTION_OPEN_WEB_PAGE passes needStartBookShelf on.
                openWebUrl(activity, new JSONObject(data).optString("url", URL.URL_ONLINE_HOMEPAGE));
                break;
            case ACTION_OPEN_WEB_PAGE:
                WebOpener.openWebPage(activity, new JSONObject(data).optString("url", URL.URL_ONLINE_HOMEPAGE), needStartBookShelf, false, 0);
                break;
            case ACTION_PLUGIN_CENTER:
                openPluginCenter(activity);
                break;
            case ACTION_RESERVED_101:
                openReservedAction101(activity);
                break;
            case ACTION_BOOKSHELF:
                openBookshelf(activity);
                break;
            case ACTION_SCAN:
                openScannerForResult(activity);
                break;
            case ACTION_BOOK_LIST:
                openBookListChannel(activity);
                break;
            case ACTION_RESERVED_105:
                openReservedAction105(activity);
                break;
            default:
                break;
        }
    }

    public static final boolean isPushIntent( Intent intent ) {
        boolean flag = false ;
        // Checks getDataString first, so an Intent with no data URI is never dereferenced.
        if ( intent != null && intent.getDataString()!=null ) {
            Uri data = intent.getData();
            String uriStr = intent.getDataString();
            String schemeSupported = data.getScheme();
            if ( schemeSupported!=null && SyncSchemeHelper.isSchemeSupported(schemeSupported) ){
                flag = true;
            } else if ( uriStr.toLowerCase().startsWith( "three://push/getui") ) {
                flag = true;
            } else if ( uriStr.toLowerCase().startsWith( "splash://url") ) {
                flag = true;
            }
        }
        return flag;
    }

}
