package app.webdownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

import app.payment.PayManager;

/**
 * 应用下载任务的标识
 */
public class CloudSyncManager {
    public static final CloudSyncManager INSTANCE = new CloudSyncManager();

    /**
     * 版本更新包的应用id：包名加版本号，同一版本的下载任务共用一个id
     */
    public static String getAppId(String version) {
        return APP.getPackageName() + "_" + (TextUtils.isEmpty(version) ? "" : version);
    }

    /** A server "recharge" command: its Data's pay page ("url") opens in the fee screen; none fails the payment. */
    public void handleRecharge(JSONObject data) {
        PayManager.getInstance().payByUrl(data == null ? null : data.optString("url", null));
    }
}
