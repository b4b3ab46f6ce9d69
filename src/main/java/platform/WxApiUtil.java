package platform;

import android.content.Context;
import android.os.StatFs;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * What the WeChat app on the device can take, asked through the OpenSDK.
 */
public class WxApiUtil {
    /** WeChat needs room to store what is shared to it. */
    public static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppIdUtil.getAppId(context, "weixin"), true);
        api.registerApp(AppIdUtil.getAppId(context, "weixin"));
        return api;
    }

    /** WeChat is on the device and answers the SDK. */
    public static boolean isTimelineSupported(Context context, IWXAPI api) {
        return api != null && api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0;
    }

    /** Its version posts to the moments (friend circle). */
    public static boolean isFriendSupported(Context context, IWXAPI api) {
        return api != null && api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    public static boolean isMiniProgramSupported(Context context, IWXAPI api) {
        return api != null && api.getWXAppSupportAPI() >= Build.LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT;
    }

    public static boolean hasEnoughSpace(Context context, IWXAPI api) {
        try {
            StatFs fs = new StatFs(context.getFilesDir().getAbsolutePath());
            return fs.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (Exception e) {
            return true;
        }
    }

    /** The path WeChat reads a local picture from. */
    public static String getLocalImagePath(Context context, String path, IWXAPI api) {
        return path;
    }
}
