package com.torbedor.iReader.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** 在线部分的开关（付费、登录提示），存在 online_settings 中 */
public class SettingManager {
    private static SettingManager sInstance;
    /** 所属的应用（换了应用即换一份） */
    private final Context mApp;
    private final SharedPreferences mPrefs;
    private boolean mLoginFeeTip;
    private boolean mFeeTip;
    private boolean mDownFeeTip;

    private SettingManager(Context context) {
        mApp = context.getApplicationContext();
        mPrefs = mApp.getSharedPreferences("online_settings", Context.MODE_PRIVATE);
        refresh();
    }

    public static synchronized SettingManager getInstance(Context context) {
        if (sInstance == null || sInstance.mApp != context.getApplicationContext()) {
            sInstance = new SettingManager(context);
        }
        return sInstance;
    }

    /** 重新读出保存的值 */
    public void refresh() {
        mLoginFeeTip = mPrefs.getBoolean("LoginFeeTip", false);
        mFeeTip = mPrefs.getBoolean("FeeTip", false);
        mDownFeeTip = mPrefs.getBoolean("DownFeeTip", false);
    }

    public void setLoginFeeTip(boolean loggedIn) {
        mLoginFeeTip = loggedIn;
        mPrefs.edit().putBoolean("LoginFeeTip", loggedIn).apply();
    }

    /** 章节付费提示的回答（同意后不再提示） */
    public void setFeeTip(boolean agreed) {
        mFeeTip = agreed;
        mPrefs.edit().putBoolean("FeeTip", agreed).apply();
    }

    /** 整本下载付费提示的回答 */
    public void setDownFeeTip(boolean agreed) {
        mDownFeeTip = agreed;
        mPrefs.edit().putBoolean("DownFeeTip", agreed).apply();
    }
}
