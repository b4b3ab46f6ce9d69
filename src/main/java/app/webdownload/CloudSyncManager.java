package app.webdownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

/**
 * 应用下载任务的标识
 */
public class CloudSyncManager {

    /**
     * 版本更新包的应用id：包名加版本号，同一版本的下载任务共用一个id
     */
    public static String getAppId(String version) {
        return APP.getPackageName() + "_" + (TextUtils.isEmpty(version) ? "" : version);
    }
}
