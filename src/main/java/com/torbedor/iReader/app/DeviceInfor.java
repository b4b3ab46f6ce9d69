/*
 * Collects device, screen, telephony and network facts into shared static fields and turns them
 * into request parameters, either as a cached query string (setURL/ensureUrl) or as a map
 * (getBaseParams). init fills the fields in a fixed order (build strings, display metrics and
 * identifiers, app name and version, last network type) and builds the cached query string last,
 * so that string reflects those values. Device identifiers are read lazily and only after the
 * privacy prompt is accepted; telephony ones also need READ_PHONE_STATE, and the getters keep the
 * first non-empty result. Network state is packed into one integer by getNetAndApnType and
 * unpacked by parserNetType. The promotion path waits for a logged-in user, requests promotion
 * data, and its callback hands the returned actions to handleAction on the main thread.
 */
package com.torbedor.iReader.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.sync.StartupReporter;
import app.core.Encryptor;
import app.core.StateRecover;
import app.newuser.ui.NewUserUndertakeUtil;
import app.util.DeviceUtil;
import app.util.PackageUtils;

import tracker.ActionTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import privacy.PrivacyDialogs;

import promote.PromoteLoader;

import task.TaskRunner;

import web.WebOpener;

import permission.PermissionChecker;

public class DeviceInfor {

    /**
     * The promotion callback drops actions once retryCount is greater than this value.
     */
    public static final int DEFAULT_RETRY = 2;

    public static final int MAX_RETRY = 5;
    public static int retryCount = 0;
    public static final String TAG = "TouFang.DeviceInfo";
    public static final String NAVIGATIONBAR_IS_MIN = "navigationbar_is_min";
    public static final String NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    /**
     * Results of parserNetType, not of getNetTypeImmediately, which uses its own codes (for
     * example 3 for Wi-Fi).
     */
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_UNKNOW = -1;
    public static final int NET_WIFI = 1;
    public static final int SIM_INVALID = 2;
    public static final int SIM_MOBILE = 0;
    public static final int SIM_TELECOM = 3;
    public static final int SIM_UNICOM = 1;
    /**
     * NET_CODE_UNKNOWN is the fallback of getNetTypeSafe and of cachedNetType; it fills the low
     * two digits, which parserNetType reads back as NET_UNKNOW. NET_CODE_FACTOR equals the
     * multiplier that the packing code writes as a literal 100.
     */
    public static final int NET_CODE_NONE = 0;
    public static final int NET_CODE_UNKNOWN = 99;
    public static final int NET_CODE_FACTOR = 100;
    /**
     * Filled by loadRomChannel from a system property; left empty when the property cannot be
     * read.
     */
    public static String romId = "";
    /**
     * Sent unchanged as p28 and used as the second choice in getDeviceId.
     */
    public static String oaid = "";

    public static long[] retryDelays = {0L, 3000L, 10000L, 60000L, 180000L};

    /**
     * Size buckets returned by getScreenInch.
     */
    public static enum ScreenInch {
        THREE, FOUR, FIVE, SIX, SEVEN, TEN;
    }

    public static enum ScreenType {
        PHONE, PAD, TV;

        /**
         * Rounded diagonal inches to a device class: 5 gives PHONE, 10 gives PAD, and 15 or more,
         * 0 or a negative value gives TV, so an unmeasured screen counts as TV.
         */
        public static ScreenType fromInch(int inch) {
            if (inch > 0 && inch <= 6) {
                return PHONE;
            } else if (inch > 6 && inch < 15) {
                return PAD;
            } else {
                return TV;
            }
        }

        ;
    }

    public static ScreenType mScreenType;
    public static String buildDisplay;
    public static int mSDKVersion;
    public static String mBrand;
    public static String mModelNumber;
    public static String mAndroidVersion;

    public static int appVersionCode;

    /**
     * After initDisplayMetrics these hold the shorter and longer screen sides whatever the
     * orientation; 0 doubles as "not yet measured" for init, getLCDType and
     * DisplayWidth/DisplayHeight.
     */
    public static int screenWidth = 0;
    public static int screenHeight;
    public static int reservedInt;
    public static int screenInch;
    public static float screenInchF;
    /**
     * Vertical dpi used as the divisor for the diagonal in initDisplayMetrics; either the reported
     * ydpi or densityDpi.
     */
    public static float densityDpiY;
    public static String reservedString;
    /**
     * imei is the value sent as p30; originIMEI is the first choice of getDeviceId and can end up
     * holding a non-telephony fallback (see initDeviceInfo).
     */
    public static String imei;
    public static String originIMEI;

    public static String imei2;
    public static String androidId;
    /**
     * Cached query string; built once by ensureUrl and rebuilt only through setURL or resetURL.
     */
    public static String urlParams;
    public static String simType;
    public static String apkPackageName;
    public static String appName;
    public static boolean isOAIDReport = false;
    public static boolean isOAIDGet = false;

    public static int oaidErrCode = -1;

    /**
     * Set at the end of init even if init threw, so a later init repeats only while a screen side
     * is still 0.
     */
    public static boolean inited;
    public static String lcdType;

    /**
     * Written by setNetType and read by getLastNetType; -1 until init stores a value.
     */
    public static int lastNetType = -1;

    /**
     * Starts at 0, so the first getNetAndApnType call always refreshes cachedNetType.
     */
    public static volatile long lastNetCheckTime;

    public static int cachedNetType = NET_CODE_UNKNOWN;

    /**
     * Resets only the two OAID flags; every other cached field keeps its value.
     */
    public static void exit() {
        isOAIDReport = false;
        isOAIDGet = false;
    }

    /**
     * getIdentifier returns 0 for an unknown framework dimen, so a missing key yields 0 instead of
     * throwing.
     */
    public static int getDimenPixelSize(Resources res, String key) {
        int resId = res.getIdentifier(key, "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    public static final float displayDensity(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().density;
    }

    /**
     * Packs the TelephonyManager network type with its network class as type + class * 100; for
     * example type 13 with class 3 gives 313. An unknown type gives 0. The class comes from a
     * non-public method reached by reflection; if that fails after the type was read, the result
     * is just the type, for example 13.
     */
    public static int getMobileNetworkCode(Context context) {
        if (context == null) {
            return 0;
        }
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null) {
            return 0;
        }

        int type = 0;
        int netCode = 0;

        try {
            type = telManager.getNetworkType();
            if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                return 0;
            }

            Method method = telManager.getClass().getDeclaredMethod("getNetworkClass", int.class);
            netCode = (int) method.invoke(telManager, type);

        } catch (Throwable th) {
            th.printStackTrace();
        }

        int code = type + netCode * 100;

        return code;
    }

    /**
     * Builds "ireader_" plus the version name once and keeps it in appName; an empty cached value
     * makes it rebuild.
     */
    public static String getAPPName(Context context) {
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        appName = "ireader_" + PackageUtils.getAppVersionName(context);
        return appName;
    }

    /**
     * Reads ANDROID_ID on demand only after privacy acceptance; a failed read is swallowed and
     * leaves the field empty, so the next call tries again and the result may be null.
     */
    @Nullable
    public static String getAndroidId() {
        if (TextUtils.isEmpty(androidId) && PrivacyDialogs.isNetWarnAccepted()) {
            try {
                androidId = Settings.Secure.getString(APP.getAppContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {

            }
        }

        return androidId;
    }

    public static String getApkPackageName() {
        return apkPackageName;
    }

    /**
     * The version code is cached only when positive, so a 0 result is looked up again on every
     * call.
     */
    public static int getAppVersionCode(Context context) {
        if (appVersionCode > 0) {
            return appVersionCode;
        }
        appVersionCode = PackageUtils.getPackageVersionCode(context, PackageUtils.getSafePackageName
                (context));
        return appVersionCode;
    }

    /**
     * Same keys and sources as setURL, in map form. Computing p5 may measure the screen through
     * getLCDType, and p21 may refresh the two-minute network cache. Only p16 and p22 are
     * URL-encoded.
     */
    public static ArrayMap<String, String> getBaseParams(Context context) {
        ArrayMap<String, String> params = new ArrayMap();
        params.put("p2", Device.p2);
        params.put("p3", Device.APP_UPDATE_VERSION);
        params.put("p4", Device.p4);
        params.put("p5", TextUtils.isEmpty(lcdType) ? getLCDType() : lcdType);
        // The device id goes through getDeviceId's fallback chain before encryption, so p7 is
        // filled even without telephony access.
        params.put("p7", Encryptor.encrypt(getDeviceId()));
        params.put("p9", simType);
        params.put("p16", urlEncode(mModelNumber));
        params.put("p21", String.valueOf(getNetAndApnType(context)));
        params.put("p22", urlEncode(mAndroidVersion));
        params.put("p25", String.valueOf(getAppVersionCode(context)));
        params.put("p28", oaid);
        params.put("p29", Device.p29);
        params.put("p30", Encryptor.encrypt(getIMEIOrNull()));
        params.put("p31", Encryptor.encrypt(getAndroidId()));
        params.put("p33", "com.vellelor.iReaderFree15");
        params.put("p34", Build.BRAND);

        Map<String, String> autoTrackParams = Device.autoTrackParams;

        // Entries from autoTrackParams are added last, so a key equal to a base key replaces the
        // base value here, while setURL appends it a second time.
        if (autoTrackParams != null && autoTrackParams.size() > 0) {
            Set<String> keySet = autoTrackParams.keySet();

            if (keySet != null) {
                for (String key : keySet) {
                    params.put(key, autoTrackParams.get(key));
                }
            }
        }

        return params;
    }

    public static float getDensityDpiY() {
        return densityDpiY;
    }

    /**
     * Fallback order: the cached originIMEI, then oaid, then the cached androidId field (read as
     * is, not loaded through getAndroidId), then the UT device id when permission and consent are
     * granted, and otherwise a fixed placeholder string. The UT id is URL-encoded before it is
     * returned.
     */
    public static String getDeviceId() {


        if (!TextUtils.isEmpty(originIMEI)) {
            return originIMEI;
        } else if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        } else if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        } else if (PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE) && PrivacyDialogs.isNetWarnAccepted()) {
            try {

                String utdid = UTDevice.getUtdid(APP.getAppContext());
                return Util.urlEncode(utdid);
            } catch (Throwable e) {
                Log.e("DeviceInfor", "Error:" + e.getMessage());
            }
        }

        return "ffffffffffffffffffffffff";
    }

    /**
     * Returns the name of a system settings key for gesture navigation, chosen by a
     * case-insensitive match on Build.BRAND; an empty or unlisted brand gets the
     * NAVIGATIONBAR_IS_MIN key. navigationGestureEnabled reads the key named here.
     */
    public static String getDeviceInfo() {
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return NAVIGATIONBAR_IS_MIN;
        }

        if (brand.equalsIgnoreCase("HUAWEI")) {
            return NAVIGATIONBAR_IS_MIN;
        }

        if (brand.equalsIgnoreCase("XIAOMI")) {
            return "force_fsg_nav_bar";
        }

        if (brand.equalsIgnoreCase("Redmi")) {
            return "force_fsg_nav_bar";
        }

        if (brand.equalsIgnoreCase("Meitu")) {
            return "force_fsg_nav_bar";
        }

        if (brand.equalsIgnoreCase("VIVO")) {
            return "navigation_gesture_on";
        }

        if (brand.equalsIgnoreCase("OPPO")) {
            return "navigation_gesture_on";
        }

        if (brand.equalsIgnoreCase("GIONEE")) {
            return "gesture_replace_navigation_bar";
        }

        if (brand.equalsIgnoreCase("OnePlus")) {
            return "oneplus_fullscreen_gesture_type";
        }

        return NAVIGATIONBAR_IS_MIN;
    }

    /**
     * Encrypts whatever getDeviceId returns, which may be an OAID, Android ID, UT id or the
     * placeholder rather than a telephony id.
     */
    public static String getIMEI() {
        return Encryptor.encrypt(getDeviceId());
    }

    public static String getIMEIOrNull() {

        // On Android 10 and later no telephony query is made; the method returns only what
        // initDeviceInfo copied into imei, which may be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return imei;
        } else if (TextUtils.isEmpty(imei)) {
            try {

                // Without permission or consent nothing is queried and the cached value, possibly
                // null, is returned; a non-empty imei is never queried again.
                if (PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE) && PrivacyDialogs.isNetWarnAccepted()) {
                    TelephonyManager tm = (TelephonyManager) IreaderApplication.getInstance()
                            .getSystemService(Context.TELEPHONY_SERVICE);

                    // Each lookup has its own try so a failure of one API still lets the older
                    // ones run: slot APIs on API 26 and later, then getDeviceId for slot 1, slot 0
                    // and no slot.
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            imei = tm.getImei(0);
                            imei2 = tm.getImei(1);
                        }
                    } catch (Throwable ignored) {
                    }

                    try {

                        if (TextUtils.isEmpty(imei2)) {
                            imei2 = tm.getDeviceId(1);
                        }
                    } catch (Throwable ignored) {
                    }

                    try {
                        if (TextUtils.isEmpty(imei)) {
                            imei = tm.getDeviceId(0);
                        }
                    } catch (Throwable ignored) {
                    }

                    try {
                        if (TextUtils.isEmpty(imei)) {
                            imei = tm.getDeviceId();
                        }
                    } catch (Throwable ignored) {
                    }

                    // With slot 0 empty, the second slot's id is used as the main one.
                    if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(imei2)) {
                        imei = imei2;
                    }

                    if (!TextUtils.isEmpty(imei)) {
                        imei = imei.trim();
                    }

                    if (!TextUtils.isEmpty(imei2)) {
                        imei2 = imei2.trim();
                    }


                }
            } catch (Exception e) {
                Log.e("DeviceInfor", "Error:" + e.getMessage());
            }
        }
        return imei;
    }

    /**
     * Runs the lookup first because imei2 is filled only as a side effect of getIMEIOrNull.
     */
    public static String getIMEI_2() {
        getIMEIOrNull();
        return imei2;
    }

    /**
     * Buckets the pixel count of the screen into a code kept in lcdType. For example 720x1280 =
     * 921,600 pixels is at most 800*1280 = 1,024,000, giving "16", and 1080x1920 = 2,073,600 gives
     * "19". It is cached on a null check only, so a later change of screen size does not change
     * it.
     */
    public static String getLCDType() {
        if (lcdType == null) {
            // Measures the screen when it has not been measured yet, with the same
            // shorter/longer-side ordering as initDisplayMetrics.
            if (screenWidth == 0 || screenHeight == 0) {
                DisplayMetrics displayMetrics = IreaderApplication.getInstance().getResources()
                        .getDisplayMetrics();
                screenWidth = displayMetrics.widthPixels >= displayMetrics.heightPixels
                        ? displayMetrics.heightPixels
                        : displayMetrics.widthPixels;
                screenHeight = displayMetrics.widthPixels <= displayMetrics.heightPixels
                        ? displayMetrics.heightPixels
                        : displayMetrics.widthPixels;

            }
            int pixels = screenWidth * screenHeight;
            if (pixels <= 480 * 640) {
                lcdType = "10";
            } else if (pixels <= 540 * 960) {
                lcdType = "12";
            } else if (pixels <= 800 * 1280) {
                lcdType = "16";
            } else {
                lcdType = "19";
            }
        }

        return lcdType;
    }

    /**
     * The context is only checked for null; the value comes from the last setNetType call.
     */
    public static int getLastNetType(Context context) {

        if (context == null) {
            return -1;
        }

        return lastNetType;
    }

    /**
     * Returns the first non-loopback address whose text has no ':', which in practice is an IPv4
     * address; null when none is found or interfaces cannot be listed.
     */
    public static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {

            Enumeration<NetworkInterface> en_netInterface = NetworkInterface
                    .getNetworkInterfaces();

            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface
                        .nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();

                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();

                    // Every rejected address is set back to null, so the outer loop stops only
                    // once a match has been kept.
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)

                    {
                        break;
                    } else {
                        ip = null;
                    }
                }

                if (ip != null) {
                    break;
                }
            }

        } catch (SocketException e) {
            LOG.E("log", e.getMessage());
        }

        return ip;
    }

    /**
     * Does not query the hardware; it returns what is stored under "wlan_mac_address" in SPHelper,
     * and "" before consent or when nothing is stored.
     */
    public static String getLocalMacAddress() {
        if (!PrivacyDialogs.isNetWarnAccepted()) {
            return "";
        }

        String wifiMac = "";
        if (TextUtils.isEmpty(wifiMac)) {
            wifiMac = SPHelper.getInstance().getString("wlan_mac_address", "");
        }
        return wifiMac;
    }

    /**
     * Uses three strategies. In multi-window mode it reads framework dimensions. On the vendor ROM
     * detected by isEMUI or DeviceUtil it returns the dimen only when the vendor setting shows the
     * bar. Otherwise it returns 0 when gesture navigation is on, or else the gap between the real
     * and the app display along the long axis. For example, a real height of 2340 against a
     * display height of 2210 in portrait gives 130.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }

        if (APP.isInMultiWindowMode) {
            return getNavigationBarHeightNew(activity);
        }

        if ((isEMUI() || DeviceUtil.isHuaweiRom()) && Build.VERSION.SDK_INT >= 17) {
            Resources resources = activity.getResources();
            if (hasHWNavigationBar(activity)) {
                return getDimenPixelSize(resources, "navigation_bar_height");
            }
            return 0;
        } else {

            if (navigationGestureEnabled(activity)) {
                return 0;
            }

            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            if (defaultDisplay == null) {
                return 0;
            }

            int realHeight, realWidth, displayHeight, displayWidth;
            displayHeight = defaultDisplay.getHeight();
            displayWidth = defaultDisplay.getWidth();
            final DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            try {
                Class c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(defaultDisplay, realDisplayMetrics);
                realHeight = realDisplayMetrics.heightPixels;
                realWidth = realDisplayMetrics.widthPixels;
                // Portrait compares heights and landscape compares widths, because the bar sits
                // along the short edge in portrait and may sit on the side in landscape.
                return (displayHeight > displayWidth)
                        ? (realHeight - displayHeight)
                        : (realWidth - displayWidth);
            } catch (Exception e) {
                LOG.E("log", e.getMessage());
            }
        }

        return 0;
    }

    public static final int NAVIGATION_VIEW_DEFAULT = 0;
    public static final int NAVIGATION_VIEW_NOT_EXISTS = 0;
    public static final int NAVIGATION_VIEW_EXISTS = 1;
    public static final int NAVIGATION_VIEW_NOT_INITED = 2;

    /**
     * Portrait uses the bar height and landscape the bar width dimension. There is no null check,
     * so callers must pass a non-null activity, as getNavigationBarHeight does.
     */
    public static int getNavigationBarHeightNew(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        if (display.getHeight() > display.getWidth()) {
            return activity.getResources().getDimensionPixelSize
                    (activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        } else {
            return activity.getResources().getDimensionPixelSize
                    (activity.getResources().getIdentifier("navigation_bar_width", "dimen", "android"));
        }

    }

    public static int getNetAndApnType(Context context) {
        // Cached for two minutes; encoded as mobile network code * 100 + net type
        boolean update = Math.abs(System.currentTimeMillis() - lastNetCheckTime) > 120000;
        if (update) {
            try {
                // Example: telephony type 13, network class 3 and a mobile APN-less connection
                // (net type 1) give 313 * 100 + 1 = 31301. Any throwable stores 99, which
                // parserNetType decodes as unknown.
                cachedNetType = getMobileNetworkCode(context) * 100 + getNetTypeSafe(context);
            } catch (Throwable e) {
                cachedNetType = NET_CODE_UNKNOWN;
            }
            lastNetCheckTime = System.currentTimeMillis();
        }

        return cachedNetType;
    }

    /**
     * Maps the -1 of getNetTypeImmediately to 99 so the result still fits as the low two digits of
     * the packed code.
     */
    public static int getNetTypeSafe(Context context) {
        if (context == null) {
            return NET_CODE_UNKNOWN;
        }

        final int i = getNetTypeImmediately(context);
        if (i == -1) {
            return NET_CODE_UNKNOWN;
        }
        return i;
    }


    public static int getNetType(Context context) {

        if (context == null) {
            return -1;
        }

        return getNetTypeImmediately(context);
    }

    public static int getNetTypeImmediately(Context context) {
        return getNetTypeImmediately(context, null);
    }

    /**
     * Codes: -1 means no network, 3 means Wi-Fi, known mobile APN names map to fixed numbers, and
     * 1 covers an empty or unknown APN or any other connected type. A caller-supplied NetworkInfo
     * is used instead of asking ConnectivityManager.
     */
    public static int getNetTypeImmediately(Context context, NetworkInfo networkInfo) {

        if (context == null) {
            return -1;
        }

        int i = -1;
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (networkInfo == null) {
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Throwable e) {
                LOG.E("log", e.getMessage());
                // A failing query of the active network is reported as code 1 instead of "no
                // network".
                return 1;
            }
        }
        if (networkInfo == null) {
            return -1;
        }
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 3;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String apn = networkInfo.getExtraInfo();
                if (TextUtils.isEmpty(apn)) {
                    return 1;
                }

                // APN names are compared in lower case, so "CMNET" and "cmnet" give the same code.
                apn = apn.toLowerCase();
                if (apn.equals("cmwap")) {
                    return 0;
                }
                if (apn.equals("cmnet")) {
                    return 1;
                }
                if (apn.equals("3gwap")) {
                    return 4;
                }
                if (apn.equals("3gnet")) {
                    return 5;
                }
                if (apn.equals("uniwap")) {
                    return 2;
                }
                if (apn.equals("uninet")) {
                    return 8;
                }
                if (apn.equals("ctwap")) {
                    return 9;
                }
                if (apn.equals("ctnet") || apn.equals("#777"))
                {
                    return 10;
                }

                if (apn.equals("ctlte"))
                {
                    return 11;
                }
                return 1;
            }
            return 1;
        }

        // Reached when the active network exists but is not connected: the first connected mobile
        // network decides the code, and connected non-mobile entries are skipped.
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        if (infos == null) {
            return -1;
        }
        int len = infos.length;

        for (i = 0; i < len; i++) {
            if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                if (infos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    String apn = infos[i].getExtraInfo();
                    if (TextUtils.isEmpty(apn)) {
                        return 1;
                    }

                    apn = apn.toLowerCase();
                    if (apn.equals("cmwap")) {
                        return 0;
                    }
                    if (apn.equals("cmnet")) {
                        return 1;
                    }
                    if (apn.equals("3gwap")) {
                        return 4;
                    }
                    if (apn.equals("3gnet")) {
                        return 5;
                    }
                    if (apn.equals("uniwap")) {
                        return 2;
                    }
                    if (apn.equals("uninet")) {
                        return 8;
                    }
                    if (apn.equals("ctwap")) {
                        return 9;
                    }
                    if (apn.equals("ctnet") || apn.equals("#777"))
                    {
                        return 10;
                    }
                    return 1;
                }
            }
        }
        return -1;
    }

    public static int getOAIDErrCode() {
        return oaidErrCode;
    }

    public static String getOaid() {
        return oaid;
    }

    /**
     * Queries getDeviceId and then slot 1, and caches a non-empty result. When both are empty it
     * returns getDeviceId's fallback chain without storing it, so the query runs again on the next
     * call.
     */
    public static String getOriginIMEI() {


        if (TextUtils.isEmpty(originIMEI)) {
            try {
                if (PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE) && PrivacyDialogs.isNetWarnAccepted()) {
                    TelephonyManager tm = (TelephonyManager) IreaderApplication.getInstance()
                            .getSystemService(Context.TELEPHONY_SERVICE);

                    // A SecurityException here is an Exception and is caught by the outer handler,
                    // so it ends in the fallback.
                    originIMEI = tm.getDeviceId();

                    try {
                        if (TextUtils.isEmpty(originIMEI)) {
                            originIMEI = tm.getDeviceId(1);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Exception e) {
                Log.e("DeviceInfor", "Error:" + e.getMessage());
            }
            if (TextUtils.isEmpty(originIMEI)) {
                return getDeviceId();
            }
        }
        return originIMEI;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static String getRomId() {
        return romId;
    }

    /**
     * The first two checks use the rounded diagonal and the rest use the exact value: 4.4 inches
     * rounds to 4 and gives FOUR, 4.6 rounds to 5 and falls through to FIVE, and 7.5 gives SEVEN.
     */
    public static ScreenInch getScreenInch() {
        if (screenInch < 4) {
            return ScreenInch.THREE;
        }
        if (screenInch < 5) {
            return ScreenInch.FOUR;
        }
        if (screenInchF < 6) {
            return ScreenInch.FIVE;
        }
        if (screenInchF < 7) {
            return ScreenInch.SIX;
        }
        if (screenInchF < 8) {
            return ScreenInch.SEVEN;
        }
        return ScreenInch.TEN;
    }

    public static float getScreenInchF() {
        return screenInchF;
    }

    public static String getSimType() {
        return simType;
    }

    /**
     * Joins the current thread's frames, innermost first (the trace call and this method
     * included), with " <- " and a line separator between entries.
     */
    public static String getStackTrace() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null) {
            return "no stack...";
        }
        StringBuffer out = new StringBuffer();
        for (StackTraceElement s : stackTrace) {
            if (out.length() > 0) {
                out.append(" <- ");
                out.append(System.getProperty("line.separator"));
            }
            out.append(MessageFormat.format("{0}.{1}() {2}", s.getClassName(),
                    s.getMethodName(), s.getLineNumber()));
        }

        return out.toString();
    }

    /**
     * Synchronized so concurrent first callers wait for a single build of the cached string.
     */
    public static synchronized String getURL(Context context) {
        return ensureUrl(context);
    }

    public static void initBuildInfo() {
        mBrand = Build.BRAND;
        mModelNumber = Build.MODEL;
        mAndroidVersion = Build.VERSION.RELEASE;
        buildDisplay = Build.DISPLAY;
        // Build.DISPLAY is cut to its first 32 characters.
        if (buildDisplay != null && buildDisplay.length() > 32) {
            buildDisplay = buildDisplay.substring(0, 32);
        }
        mSDKVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Probes two vendor window-manager classes by reflection for a four-int-argument
     * setGestureNavMode and returns true if either exists; a missing class only prints a stack
     * trace.
     */
    public static boolean hasGestureNavMode() {
        Method method = null;
        try {
            Class c = Class.forName("com.huawei.android.view.HwWindowManager");
            method = c.getMethod("setGestureNavMode", Context.class, int.class, int.class, int.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (method == null) {
            try {
                Class c = Class.forName("com.huawei.android.app.WindowManagerEx");
                method = c.getMethod("setGestureNavMode", Context.class, int.class, int.class, int.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return method != null;
    }

    /**
     * With a null context or before API 17 the bar is assumed present; otherwise the global
     * setting NAVIGATIONBAR_IS_MIN being 0, or absent, means the bar is shown.
     */
    public static boolean hasHWNavigationBar(Context context) {
        if (context == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        }

        return Settings.Global.getInt(context.getContentResolver(), NAVIGATIONBAR_IS_MIN, 0) == 0;
    }

    /**
     * Returns false when there is no display and true when reflection fails. In portrait it
     * compares heights; in landscape a difference in either dimension counts. The context must not
     * be null.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;
        final Display currentDefaultDisplay =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();

        if (currentDefaultDisplay == null) {
            return false;
        }

        int realHeight, realWidth, displayHeight, displayWidth;

        displayHeight = currentDefaultDisplay.getHeight();
        displayWidth = currentDefaultDisplay.getWidth();

        try {
            Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
            Point realSize = new Point();
            mGetRawH.setAccessible(true);
            mGetRawH.invoke(currentDefaultDisplay, realSize);

            realHeight = realSize.y;
            realWidth = realSize.x;

            if (displayHeight > displayWidth) {
                hasNavigationBar = (realHeight != displayHeight);

            } else {
                hasNavigationBar = (realWidth != displayWidth || realHeight != displayHeight);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return hasNavigationBar;

    }

    public static void initDisplayMetrics() {

        DisplayMetrics displayMetrics = IreaderApplication.getInstance().getResources()
                .getDisplayMetrics();

        // The screen sides are sorted so that screenWidth is always the shorter one, whatever the
        // current orientation.
        screenWidth = displayMetrics.widthPixels >= displayMetrics.heightPixels
                ? displayMetrics.heightPixels
                : displayMetrics.widthPixels;
        screenHeight = displayMetrics.widthPixels <= displayMetrics.heightPixels
                ? displayMetrics.heightPixels
                : displayMetrics.widthPixels;
        float ydpi = displayMetrics.ydpi;
        // Trust ydpi only when it is within 20% of the reported density
        if (ydpi > 4 * displayMetrics.densityDpi / 5
                && ydpi < 6 * displayMetrics.densityDpi / 5) {
            densityDpiY = ydpi;
        } else {
            densityDpiY = displayMetrics.densityDpi;
        }
        // Example: 1080x2340 with ydpi 403 gives a diagonal of about 2577 pixels, 6.39 inches,
        // rounded to 6, so PHONE.
        screenInchF = (float) (Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2)) / densityDpiY);
        screenInch = Math.round(screenInchF);
        LOG.E("LOG", "initDisplayMetrics ScreenInch:" + screenInch + "," + screenInchF + " mScreenWidth:"
                + screenWidth + " mScreenHeight:" + screenHeight);

        mScreenType = ScreenType.fromInch(screenInch);

        // getLCDType returns the cached code when lcdType is already non-null, so re-measuring
        // does not refresh it.
        lcdType = getLCDType();

    }

    /**
     * Synchronized and repeated only while not inited or while a screen side is 0. initBuildInfo
     * and initDeviceInfo run before ensureUrl, so the cached query string contains the model
     * strings, lcdType, simType and identifiers they fill.
     */
    public static synchronized void init(Context context) {
        try {
            if (!inited || screenWidth == 0 || screenHeight == 0) {

                apkPackageName = context.getPackageName();
                if (TextUtils.isEmpty(apkPackageName)) {
                    apkPackageName = "";
                }

                initBuildInfo();
                initDeviceInfo(context);
                getAPPName(context);
                getAppVersionCode(context);
                setNetType(getNetTypeImmediately(context));
                ensureUrl(context);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }

        inited = true;
    }

    /**
     * Before KitKat the result is false and with no display it is true. In landscape it is false.
     * In portrait it is true if the real height differs from the app height or a navigation-bar
     * background view exists; a positive view check is remembered in SPHelperTemp. Reflection
     * failure returns true.
     */
    public static boolean isCanImmersive(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            final Display currentDefaultDisplay =
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();

            if (currentDefaultDisplay == null) {
                return true;
            }

            int realHeight, displayHeight, displayWidth;

            displayHeight = currentDefaultDisplay.getHeight();
            displayWidth = currentDefaultDisplay.getWidth();

            try {
                Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
                Point realSize = new Point();
                mGetRawH.setAccessible(true);
                mGetRawH.invoke(currentDefaultDisplay, realSize);

                realHeight = realSize.y;

                if (displayHeight > displayWidth) {
                    boolean hasNavBar = false;

                    try {
                        hasNavBar = SPHelperTemp.getInstance().getBoolean("HAS_NAVIGATIONBAR", false);
                        if (!hasNavBar) {
                            // A null current activity throws here and is caught below, leaving
                            // hasNavBar false.
                            hasNavBar = APP.getCurrActivity().getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground) != null;
                            if (hasNavBar) {
                                SPHelperTemp.getInstance().setBoolean("HAS_NAVIGATIONBAR", true);
                            }
                        }
                    } catch (Exception e) {
                        LOG.E("log", e.getMessage());
                    }

                    if (realHeight != displayHeight || hasNavBar) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }

            } catch (Exception e) {
                LOG.E("log", e.getMessage());
                return true;
            }
        }

        return false;
    }

    /**
     * Loads the system build.prop and checks only that the vendor API-level property is present;
     * an unreadable file or any other error gives false.
     */
    public static boolean isEMUI() {
        try {
            Properties properties = new Properties();
            File file = new File(Environment.getRootDirectory(), "build.prop");
            FileInputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }

            String property =
                    properties.getProperty("ro.build.hw_emui_api_level", null);
            return property != null;
        } catch (Exception exception) {
            return false;
        }

    }

    public static boolean isLowMemory(Context context) {
        long maxMemory = Runtime.getRuntime().maxMemory();

        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Estimates seven full-screen buffers at 4 bytes per pixel against half the maximum heap:
        // 1080x2340 needs about 70.8 MB, so the device counts as low memory when the heap limit is
        // below about 141.5 MB.
        return (windowManager.getDefaultDisplay().getWidth()
                * windowManager.getDefaultDisplay().getHeight() * 7 * 4)
                > maxMemory / 2;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();

            // A network that is still connecting also counts as available.
            if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
                return false;
            }
        } catch (Throwable e) {
            LOG.E("isNetworkAvailable", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The context must not be null; returns true only when the SIM state is READY.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr != null &&
                TelephonyManager.SIM_STATE_READY == telMgr.getSimState();
    }

    public static boolean isTabletDevice() {
        // True for the large and xlarge screen-size classes.
        return (APP.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >=
                android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void loadRomChannel() {
        String channel;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getDeclaredMethod("get", String.class);
            // The static method is called through reflection; the class object passed as receiver
            // is ignored for a static call.
            channel = (String) method.invoke(c, "ro.ireader.channel");
        } catch (Exception e) {
            channel = "";
        }

        romId = channel;
    }

    /**
     * First stores the raw display size, which initDisplayMetrics then replaces with sorted sides.
     * simType stays "2" (the same digit as SIM_INVALID) unless phone-state permission and consent
     * are granted.
     */
    public static void initDeviceInfo(Context context) {
        if (context == null) {
            return;
        }

        appName = getAPPName(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }



        initDisplayMetrics();
        simType = "2";


        if (PrivacyDialogs.isNetWarnAccepted()) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
            }
        }

        if (PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE) && PrivacyDialogs.isNetWarnAccepted()) {
            simType = ActionTracker.getSimType(context);
            LOG.I("encryptP7", "initTelepone ");
            // getOriginIMEI may return getDeviceId's fallback (OAID, Android ID, UT id or
            // placeholder), which is then kept in originIMEI and copied into imei, the value later
            // sent as p30.
            originIMEI = getOriginIMEI();
            if (originIMEI != null) {
                originIMEI = originIMEI.trim();
            }
            imei = originIMEI;
        }
    }

    /**
     * Builds the string only while urlParams is empty, so values changed later appear only after
     * resetURL or setURL.
     */
    public static String ensureUrl(Context context) {
        if (TextUtils.isEmpty(urlParams)) {
            setURL(context);
        }
        return urlParams;
    }

    public static boolean isSpecialBrand() {
        // Depends on initBuildInfo having set mBrand; a null brand gives false.
        return (mBrand != null && mBrand.toLowerCase().equals("lenovo")) || (mBrand != null && mBrand.toLowerCase().equals("zuk"));
    }

    public static void handleAction(String action, final String content) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(content)) {
            return;
        }

        // "act" opens the content as a web page two seconds later on the main thread, checking the
        // current activity only when the delay has passed. "bk" sets recover state 1 before
        // running the content as a JavaScript command. "free" jumps to main page 1 only in free
        // mode. Other actions are ignored.
        switch (action) {
            case "act":
                LOG.D(TAG, "startActivityOrFragment -> " + content);
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (APP.getCurrActivity() != null) {
                            WebOpener.open(APP.getCurrActivity(), content, false);
                        }
                    }
                }, 2000);
                break;
            case "bk":
                StateRecover.setRecoverState(1);
                LOG.D(TAG, "invokeJavascriptActionDoCommend");
                PluginRely.invokeJavascriptActionDoCommend(content, true);
                break;
            case "free":
                LOG.D(TAG, "isFree " + FreeControl.getInstance().isCurrentFreeMode()
                        + ", currentMode=" + FreeControl.getInstance().getCurrentMode());
                if (FreeControl.getInstance().isCurrentFreeMode()) {
                    if (APP.getCurrActivity() != null) {
                        PluginRely.jumpToMainPage(APP.getCurrActivity(), 1);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Reads the key named by getDeviceInfo from the Global, then System, then Secure settings and
     * uses the first non-zero value; below API 17 it returns false.
     */
    public static boolean navigationGestureEnabled(Context context) {
        int val = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val = Settings.Global.getInt(context.getContentResolver(), getDeviceInfo(), 0);
            if (val == 0) {
                val = Settings.System.getInt(context.getContentResolver(), getDeviceInfo(), 0);
            }
            if (val == 0) {
                val = Settings.Secure.getInt(context.getContentResolver(), getDeviceInfo(), 0);
            }
        }

        return val != 0;
    }

    public static void requestInfoOnMainThread(final String uuid) {

        // Off the main thread the login wait runs on the caller's thread and blocks it for up to
        // about three seconds.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            waitLoginThenFetch(uuid);
        } else {
            // Waiting for login sleeps, so it must not run on the main thread
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    fetchInfo(uuid);
                }
            });
        }
    }

    public static void fetchTouFangInfo(String uuid) {

        {
            // With no uuid the promotion request is sent with false; otherwise the flag says
            // whether the first four characters of APP_UPDATE_VERSION and the uuid match. A value
            // shorter than four characters throws, which is caught, and no request is sent.
            if (TextUtils.isEmpty(uuid)) {
                new PromoteLoader().requestPromote(userPrefCallback, false);
            } else {
                try {
                    boolean equals = Device.APP_UPDATE_VERSION.substring(0, 4).equals(uuid.substring(0, 4));
                    new PromoteLoader().requestPromote(userPrefCallback, equals);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after either branch, including when the substring comparison failed.
        StartupReporter.reportLaunchWithOaid();
    }

    public static int parserNetType() {
        // Decodes the value of getNetAndApnType: net type, apn type and network class
        int code = getNetAndApnType(APP.getAppContext());
        int netType = code % 100;
        // These middle two digits hold the TelephonyManager network type from
        // getMobileNetworkCode, and the next two the network class. For 31301: net type 1,
        // telephony type 13, class 3, giving NET_4G.
        int apnType = code / 100 % 100;
        int netClass = code / 10000 % 100;
        if (netType == NET_CODE_UNKNOWN) {
            return NET_UNKNOW;
        } else if (netType == 3) {
            return NET_WIFI;
        } else if (netClass == 3) {
            return NET_4G;
        } else if (netClass == 2) {
            return NET_3G;
        } else if (netClass == 1) {
            return NET_2G;
        } else {
            switch (apnType) {
                case 2:
                case 1:
                case 4:
                case 7:
                case 11:
                    return NET_2G;
                case 3:
                case 6:
                case 8:
                case 5:
                case 9:
                case 15:
                case 12:
                case 10:
                case 14:
                    return NET_3G;
                case 13:
                    return NET_4G;
                default:
                    // Reached only when class and telephony type are both unrecognised; it falls
                    // back to the APN codes of getNetTypeImmediately.
                    if (netType == 0 || netType == 1 || netType == 2) {
                        return NET_2G;
                    } else if (netType == 4 || netType == 5) {
                        return NET_3G;
                    } else if (netType == 8 || netType == 9 || netType == 10) {
                        return NET_2G;
                    } else if (netClass != 0 && apnType != 0) {
                        return NET_3G;
                    }
                    return NET_UNKNOW;
            }
        }

    }

    public static void initOAID(Context context) {
    }

    public static void noOpCallback(String s, String s2) {

    }


    /**
     * Polls for a user name up to 31 times, sleeping 100 ms after each empty check, and then
     * fetches promotion data either way. sCheckGroupCounter records the number of empty checks;
     * for example a name found on the fifth check leaves it at 4 after about 400 ms.
     */
    public static void waitLoginThenFetch(String uuid) {
        NewUserUndertakeUtil.sCheckGroupCounter = 0;
        for (int i = 0; i <= 30; i++) {
            String userName = Account.getInstance().getUserName();
            LOG.D(TAG, "userName:" + userName + " index:" + i);
            if (!TextUtils.isEmpty(userName) || i == 30) {
                fetchTouFangInfo(uuid);
                break;
            } else {
                try {
                    NewUserUndertakeUtil.sCheckGroupCounter = (i + 1);
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void fetchInfo(String uuid) {
        waitLoginThenFetch(uuid);
    }

    /**
     * With a logged-in user it fetches directly on the caller's thread; otherwise it goes through
     * the login wait.
     */
    public static void requestTouFangInfo(String uuid) {
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            requestInfoOnMainThread(uuid);
        } else {
            fetchTouFangInfo(uuid);
        }
    }

    /**
     * Rebuilds with the application context; p21 still comes from the two-minute cache unless it
     * has expired.
     */
    public static String resetURL() {
        setURL(APP.getAppContext());
        return urlParams;
    }

    // Maps the digits '0'..'9' to the letters 'A'..'J'
    public static String shiftDigitChars(String in) {
        // Null gives "" and other characters pass through unchanged; adding 17 moves '0' (48) to
        // 'A' (65), so "a1b9" becomes "aBbJ".
        if (in == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(in.length());
        for (int i = 0, ie = in.length(); i < ie; i++) {
            char c = in.charAt(i);
            if (c >= '0' && c <= '9') {
                c = (char) (c + 17);
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Returns false when no vendor method exists or the call throws, and true otherwise, including
     * when the second lookup here finds nothing and no call is made. true and false pass different
     * fixed argument sets to the static method.
     */
    public static boolean setGestureNavMode(boolean navMode) {
        if (hasGestureNavMode()) {
            Method method = null;
            try {
                Class c = Class.forName("com.huawei.android.view.HwWindowManager");
                method = c.getMethod("setGestureNavMode", Context.class, int.class, int.class, int.class);
            } catch (Exception ignored) {
            }
            if (method == null) {
                try {
                    Class c = Class.forName("com.huawei.android.app.WindowManagerEx");
                    method = c.getMethod("setGestureNavMode", Context.class, int.class, int.class, int.class);
                } catch (Exception ignored) {
                }
            }
            if (method != null) {
                try {
                    if (navMode) {
                        method.invoke(null, APP.getAppContext(), 1, 1, 1);

                    } else {
                        method.invoke(null, APP.getAppContext(), 2, 2, 1);
                    }
                } catch (Exception e) {
                    LOG.e("setGestureNavMode fail", e);
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    public static void setNetType(int lastNetType) {
        DeviceInfor.lastNetType = lastNetType;
    }

    public static void setURL(Context context) {
        StringBuilder builder = new StringBuilder();
        // Produces a raw query string: apart from p16 and p22, values are appended without URL
        // encoding.
        builder.append("pc=10");

        builder.append("&p2=" + Device.p2);
        builder.append("&p3=" + Device.APP_UPDATE_VERSION);
        builder.append("&p4=" + Device.p4);
        builder.append("&p5=" + (TextUtils.isEmpty(lcdType) ? getLCDType() : lcdType));
        builder.append("&p7=" + Encryptor.encrypt(getDeviceId()));
        builder.append("&p9=" + simType);
        builder.append("&p16=" + urlEncode(mModelNumber));
        builder.append("&p21=" + getNetAndApnType(context));
        builder.append("&p22=" + urlEncode(mAndroidVersion));
        builder.append("&p25=" + getAppVersionCode(context));
        builder.append("&p28=" + oaid);
        builder.append("&p29=" + Device.p29);
        builder.append("&p30=" + Encryptor.encrypt(getIMEIOrNull()));
        builder.append("&p31=" + Encryptor.encrypt(getAndroidId()));
        builder.append("&p33=com.vellelor.iReaderFree15");
        builder.append("&p34=" + Build.BRAND);

        Map<String, String> autoTrackParams = Device.autoTrackParams;

        // autoTrackParams are appended after the base keys, so a duplicate key appears twice in
        // the string.
        if (autoTrackParams != null && autoTrackParams.size() > 0) {
            Set<String> keySet = autoTrackParams.keySet();

            if (keySet != null) {
                for (String key : keySet) {
                    builder.append("&" + key + "=" + autoTrackParams.get(key));
                }
            }
        }

        urlParams = builder.toString();
    }

    /**
     * Encodes as UTF-8; null is returned as null because the NullPointerException is caught.
     */
    public static String urlEncode(String s) {
        try {
            s = URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
        } catch (NullPointerException ignored) {
        }
        return s;
    }


    /**
     * Measures lazily and returns the longer screen side, not the height in the current
     * orientation.
     */
    public static int DisplayHeight() {
        if (screenHeight == 0) {
            initDisplayMetrics();

        }
        return screenHeight;
    }

    /**
     * Returns the shorter screen side, measuring first if needed.
     */
    public static int DisplayWidth() {
        if (screenWidth == 0) {
            initDisplayMetrics();
        }
        return screenWidth;
    }

    /**
     * Unlike the no-argument version, this measures the app display in its current orientation on
     * every call, and the context must not be null.
     */
    public static int DisplayWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;

        return screenWidth;

    }

    public static int DisplayHeight(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;

        return screenHeight;

    }

    /**
     * onSuccess passes the key as the action and the value as its content to handleAction, posted
     * to the main thread, and skips it once retryCount is greater than DEFAULT_RETRY.
     */
    public static final PromoteLoader.PromoteCallback userPrefCallback = new PromoteLoader.PromoteCallback() {
        @Override
        public void onFailure() {
            LOG.D(TAG, "NewUserPreferenceFetcher failed");
        }

        @Override
        public void onSuccess(String key, String value) {
            LOG.D(TAG, "NewUserPreferenceFetcher onSuccess");

            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                     @Override
                     public void run() {

                         if (getRetryCountValue() > DEFAULT_RETRY) {
                             return;
                         }

                         dispatchPreferenceAction(key, value);
                     }
                 }
            );
        }
    };

    public static int getRetryCountValue() {
        return retryCount;
    }

    public static void dispatchPreferenceAction(String key, String value) {
        handleAction(key, value);
    }

    /**
     * Finishes the current activity only when it is a WelcomeActivity.
     */
    public static void closeWelcomeActivity() {
        if (APP.getCurrActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity) APP.getCurrActivity()).finish();
        }
    }
}
