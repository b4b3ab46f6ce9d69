package app.webdownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;

import app.payment.PayManager;
import download.DownloadManager;

/**
 * 应用下载任务的标识
 */
public class CloudSyncManager {
    public static final CloudSyncManager INSTANCE = new CloudSyncManager();
    /** When a download's progress was last passed to a page (uptime ms). */
    public static long lastChangeTime;

    /** Calls the page's script function name with json as its argument. */
    public static void invokeCallback(final android.webkit.WebView webView, String name, String json) {
        if (webView == null || TextUtils.isEmpty(name)) {
            return;
        }
        final String script = "javascript:" + name + "(" + json + ")";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    /**
     * 版本更新包的应用id：包名加版本号，同一版本的下载任务共用一个id
     */
    public static String getAppId(String version) {
        return APP.getPackageName() + "_" + (TextUtils.isEmpty(version) ? "" : version);
    }

    /** A book was bought in a reader: when it is on the shelf, the shelf's purchase flags are asked for again. */
    public void notifyBought(String bookId) {
        if (com.torbedor.iReader.DB.DBAdapter.getInstance().queryBookByBookId(bookId) != null) {
            app.bookshelf.PurchaseSyncManager.getInstance().syncPurchaseState();
        }
    }

    /** A server "recharge" command: its Data's pay page ("url") opens in the fee screen; none fails the payment. */
    public void handleRecharge(JSONObject data) {
        PayManager.getInstance().payByUrl(data == null ? null : data.optString("url", null));
    }

    /**
     * A server download command ({"Data":{"DownloadInfo":{"FileName","FileId","DownloadUrl","Version"}}}):
     * its book file is queued to the book folder, or for a cloud sync ("isCloudSync") to the shelf
     * book's own path ("alreBexPathTmp"), and starts now when autoStart (showTip and openBook are
     * not used by the download).
     */
    public void processCommand(JSONObject command, boolean showTip, boolean openBook, boolean autoStart) throws JSONException {
        JSONObject info = command.getJSONObject("Data").getJSONObject("DownloadInfo");
        String path = command.optBoolean("isCloudSync") ? command.optString("alreBexPathTmp", null) : null;
        if (TextUtils.isEmpty(path)) {
            path = PATH.getBookDir() + new File(info.getString("FileName")).getName();
        }
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("resourceName", info.optString("FileName"));
        DownloadManager.getInstance().addTask(info.getInt("FileId"), path, info.optInt("Version"),
                info.getString("DownloadUrl"), autoStart, extras);
    }

    /** processCommand for callers that go on either way: a missing or malformed command is logged and dropped. */
    public void process(JSONObject command, boolean showTip, boolean openBook, boolean autoStart) {
        try {
            if (command != null) {
                processCommand(command, showTip, openBook, autoStart);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
    }
}
