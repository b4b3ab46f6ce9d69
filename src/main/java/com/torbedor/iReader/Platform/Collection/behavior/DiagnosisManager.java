/*
 * Gates and configures a diagnosis logging module. Nothing happens unless the privacy network
 * warning has been accepted, and for config and configOnce also unless the static disabled flag is
 * off. config works out a level, matching an MD5 of the user name against gray suffixes when the
 * level is not positive. It stores the level, interval and network policy in SPHelper, then
 * applies them through Diagnosis.config. configOnce reapplies the stored interval and policy with
 * level fixed at 1. registerPublicParams installs callbacks that build per-log and global
 * properties, and getPluginVersions keeps a five-minute cache of loaded plugin versions.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.analytics.util.AppInfoUtils;
import com.torbedor.analytics.util.DeviceUtils;
import com.torbedor.analytics.util.SensorsDataUtils;
import com.torbedor.diagnosis.DLog;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.diagnosis.DiagnosisLog;
import com.torbedor.diagnosis.DiagnosisProperties;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import privacy.PrivacyDialogs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pluginmodel.PluginInfo;

public class DiagnosisManager {

    public final static String KEY_DIAGNOSIS_LEVEL_SWITCH = "diagnosis_level_switch";
    public final static String KEY_DIAGNOSIS_UP_INTERVAL = "diagnosis_upload_interval";
    public final static String KEY_DIAGNOSIS_NET_POLICY = "diagnosis_network_policy";

    /**
     * Cached output of getPluginVersions; an empty rebuild keeps the previous value here.
     */
    public static String sPluginVersions = "";
    /**
     * Time in ms of the last reload attempt, set before loading; while sPluginVersions is empty
     * the cache check fails, so every call reloads.
     */
    public static long sLoadPluginVersionTimestamp = 0;
    /**
     * Set only by disableDiagnosis; while true, config and configOnce return before calling
     * Diagnosis.config.
     */
    public static boolean disabled = false;

    //用于接受诊断服务器
    public static final String SERVER_URL = "https://logs.example/client/logreport";

    public static void init(Application application) {
    }

    public static void onAppExit() {
        DLog.d("onAppExit");
        Diagnosis.onAppExit();
    }

    /**
     * A level of 0 or less means gray matching: with grayUserEndWith "a1|ff" and a user-name
     * digest ending in "ff" the level becomes 1, otherwise 0; a positive level is used as given.
     */
    public static void config(int level, String grayUserEndWith, int uploadInterval, int networkPolicy) {
        // Consent is checked first, so without it nothing is stored in SPHelper or applied.
        if (!PrivacyDialogs.isNetWarnAccepted()) {
            return;
        }

        if (disabled){
            return;
        }

        //灰度计划期间命中的账号后缀，按照灰度匹配开启诊断模块
        if (level <= 0) {
            // Negative levels are clamped to 0 before matching.
            level = 0;
            String userName = Account.getInstance().getUserName();
            userName = MD5.getMD5(userName);
            // When the digest is empty no suffix is tested and level stays 0.
            if (!TextUtils.isEmpty(userName)) {
                boolean grayUser = false;
                // split takes a regex, so the pipe is escaped; empty segments such as those from
                // "a1||" are skipped by the check below.
                String[] endWiths = grayUserEndWith.split("\\|");
                for (String endWith : endWiths) {
                    if (!TextUtils.isEmpty(endWith) && userName.endsWith(endWith)) {
                        grayUser = true;
                        break;
                    }
                }

                if (grayUser) {
                    level = 1;
                }
            }
        }

        // Stored before applying so configOnce can reuse the interval and network policy later;
        // configOnce does not read the stored level.
        SPHelper.getInstance().setInt(KEY_DIAGNOSIS_LEVEL_SWITCH, level);
        SPHelper.getInstance().setInt(KEY_DIAGNOSIS_UP_INTERVAL, uploadInterval);
        SPHelper.getInstance().setInt(KEY_DIAGNOSIS_NET_POLICY, networkPolicy);

        Diagnosis.config(level, uploadInterval, networkPolicy);
    }

    public static void configOnce() {
        int level = 1;
        // Default interval is 5 * 60 * 1000 = 300000 ms when nothing was stored; the stored values
        // are read before the consent and disabled checks.
        int interval = SPHelper.getInstance().getInt(KEY_DIAGNOSIS_UP_INTERVAL, 5 * 60 * 1000);
        int netPolicy = SPHelper.getInstance().getInt(KEY_DIAGNOSIS_NET_POLICY, 0);
        if (!PrivacyDialogs.isNetWarnAccepted()) {
            return;
        }

        if (disabled){
            return;
        }

        Diagnosis.config(level, interval, netPolicy);
    }

    /**
     * Updates both the local flag and Diagnosis; enabling again does not replay the last config.
     */
    public static void disableDiagnosis(boolean disable){
        disabled = disable;
        Diagnosis.setEnable(!disable);
    }

    public static void registerPublicParams() {
        if (!PrivacyDialogs.isNetWarnAccepted()) {
            return;
        }

        // The callbacks read account, page and device state each time they run, not once at
        // registration.
        Diagnosis.registerPublicParams(new DiagnosisProperties() {
            @Override
            public DiagnosisLog.Property getDynamicProperties() {
                String uid = Account.getInstance().getUserName();
                String currentPage = "";

                // currentPage stays "" unless the current activity is an ActivityBase whose cover
                // fragment manager has a top fragment; then it becomes e.g.
                // "FragmentClass/ActivityClass".
                if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                    ActivityBase activity = (ActivityBase) APP.getCurrActivity();
                    BaseFragment fragment = activity.getCoverFragmentManager().getTopFragment();
                    // 如果存在Fragment，把页面的类名和Activity类名拼接返回
                    if (fragment != null) {
                        currentPage = fragment.getClass().getName() + "/" + activity.getClass().getName();

                    }
                }

                return new DiagnosisLog.Property()
                        .userName(uid)
                        .userId(Account.getInstance().getUid())
                        .isLogin(PluginRely.isLoginSuccess())
                        .screenOrientation(Diagnosis.getScreenOrientation())
                        .page(currentPage)
                        .appPlatform(Device.platform)
                        .innerVersion(Device.APP_UPDATE_VERSION)
                        .channelId(Device.channelId)
                        .versionCode(String.valueOf(79803))
                        .versionName("7.98.3")
                        .osVersion(DeviceUtils.getOS())
                        .build();
            }

            @Override
            public DiagnosisLog.GlobalProperty getGlobalProperties() {
                // Index 0 is sent as width and index 1 as height.
                int[] screenSize = DeviceUtils.getDeviceSize(APP.getAppContext());
                String carrier = SensorsDataUtils.getCarrier(APP.getAppContext());
                // App name and carrier are URL-encoded; a null or empty carrier is sent as an
                // encoded empty string, and the device identifier fields are sent empty.
                return new DiagnosisLog.GlobalProperty()
                        .appName(Util.urlEncode(AppInfoUtils.getAppName(APP.getAppContext()).toString()))
                        .appId(AppInfoUtils.getProcessName(APP.getAppContext()))
                        .screenWidth(screenSize[0]).screenHeight(screenSize[1])
                        .imei("").imei2("").os("Android").model(DeviceUtils.getModel())
                        .oaid("").androidId("").brand(Build.BRAND)
                        .carrier(Util.urlEncode(TextUtils.isEmpty(carrier) ? "" : carrier))
                        .build();
            }
        });
    }

    public static String getPluginVersions() {
        // 5分钟内直接返回缓存的插件版本
        if (!TextUtils.isEmpty(sPluginVersions) && (System.currentTimeMillis() - sLoadPluginVersionTimestamp) <= 5 * 60 * 1000) {
            return sPluginVersions;
        }

        // Stamped before loading, so a reload that throws or finds no plugins still restarts the
        // five-minute window.
        sLoadPluginVersionTimestamp = System.currentTimeMillis();
        try {
            HashMap<String, PluginInfo> loadedPlugin = PluginManager.getLoadedDiffPlugin();
            if (loadedPlugin != null && loadedPlugin.size() > 0) {
                Set<Map.Entry<String, PluginInfo>> entrySet = loadedPlugin.entrySet();
                StringBuilder stringBuilder = new StringBuilder();
                // Each entry adds "key_version " with a trailing space, e.g. a key "x" at version
                // 12 adds "x_12 ".
                for (Map.Entry<String, PluginInfo> pluginInfo : entrySet) {
                    // A whole version is printed without a decimal part, e.g. 12 gives "12".
                    double version = pluginInfo.getValue().getVersion().doubleValue();
                    stringBuilder.append(pluginInfo.getKey()).append("_");
                    stringBuilder.append(version % 1 == 0 ? String.valueOf((long) version) : String.valueOf(version)).append(" ");
                }

                // Both prefixes are removed wherever they occur in the joined string, not only at
                // the start of each entry.
                String temp = stringBuilder.toString().replaceAll("pluginwebdiff_", "").replaceAll("pluginweb_", "");
                // An empty result leaves the previous cache in place.
                if (!TextUtils.isEmpty(temp)) {
                    sPluginVersions = temp;

                }
            }
        } catch (Throwable t) {
            // Any Throwable is only logged; the previous cached string is still returned below.
            DLog.e(t.getMessage());
        }

        return sPluginVersions;
    }
}
