package preference;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.bookshelf.sync.SyncSchemeHelper;

/**
 * 外部拉起应用的 Intent：其数据地址按书架 scheme 的参数打开书籍
 */
public class ReadPreferenceHelper {
    /** Whether the order toast shows again: off once a fee page came back blank. */
    public static void setShowOrderToast(boolean show) {
        com.torbedor.iReader.DB.SPHelper.getInstance().setBoolean("show_order_toast", show);
    }


    /**
     * 应用自己的 scheme，参数同书架 scheme（bookid、booktype、cmd）
     */
    public static void handleZyIntent(Activity activity, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        Uri asShelf = uri.buildUpon().scheme(SyncSchemeHelper.SCHEME).build();
        SyncSchemeHelper.handleUri(asShelf, activity == null);
    }

    /**
     * 带 android 前缀的 scheme：去掉前缀后同 handleZyIntent
     */
    public static void handleAndroidIntent(Intent intent) {
        handleZyIntent(null, intent);
    }
}
