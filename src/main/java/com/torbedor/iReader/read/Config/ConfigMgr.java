package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Holds the app-wide settings (Config_General) and the reading settings (Config_Read), each read
 * once from its SharedPreferences file and written back when a setting changes.
 */
public class ConfigMgr {

    static final String PREFS_GENERAL = "config_general";
    static final String PREFS_READ = "config_read";

    private static volatile ConfigMgr sInstance;

    private Config_General mGeneralConfig;
    private Config_Read mReadConfig;

    private ConfigMgr() {
    }

    public static ConfigMgr getInstance() {
        if (sInstance == null) {
            synchronized (ConfigMgr.class) {
                if (sInstance == null) {
                    sInstance = new ConfigMgr();
                }
            }
        }
        return sInstance;
    }

    public synchronized Config_General getGeneralConfig() {
        if (mGeneralConfig == null) {
            mGeneralConfig = new Config_General(prefs(PREFS_GENERAL));
        }
        return mGeneralConfig;
    }

    public synchronized Config_Read getReadConfig() {
        if (mReadConfig == null) {
            mReadConfig = new Config_Read(prefs(PREFS_READ));
        }
        return mReadConfig;
    }

    /** Reads both settings files again. */
    public synchronized void load() {
        mGeneralConfig = new Config_General(prefs(PREFS_GENERAL));
        mReadConfig = new Config_Read(prefs(PREFS_READ));
    }

    /** The reader's own theme as last set. */
    public Config_UserStore getConfig_UserStore() {
        return Config_UserStore.load();
    }

    static SharedPreferences prefs(String name) {
        return APP.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
