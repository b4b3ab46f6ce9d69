package platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.tools.LOG;

/**
 * The app's ids at other platforms ("weixin", "weibo" …), kept as meta-data of the application
 * (<platform>_app_id, <platform>_app_key); "" when the build has none.
 */
public class AppIdUtil {
    private static String meta(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object v = data == null ? null : data.get(name);
            return v == null ? "" : String.valueOf(v);
        } catch (Exception e) {
            LOG.e(e);
            return "";
        }
    }

    public static String getAppId(Context context, String platform) {
        return meta(context, platform + "_app_id");
    }

    public static String getAppKey(Context context, String platform) {
        return meta(context, platform + "_app_key");
    }

    /** Opens the app of this package; false when it is not on the device. */
    public static boolean launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
