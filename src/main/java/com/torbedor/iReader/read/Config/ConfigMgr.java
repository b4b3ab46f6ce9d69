package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.reader.style.CustomStyleSummary;

/**
 * Holds the app-wide settings (Config_General) and the reading settings (Config_Read), each read
 * once from its SharedPreferences file and written back when a setting changes.
 */
public class ConfigMgr {

    static final String PREFS_GENERAL = "config_general";
    static final String PREFS_READ = "ReadSetting";

    private static volatile ConfigMgr sInstance;

    /** A book is being opened from the backup database: the reader adds nothing to the shelf meanwhile. */
    public volatile boolean mBakDBBookOpening;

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

    /**
     * Writes both settings files into the zip path, one JSON entry each: key -> [type, value].
     * False when the zip cannot be written.
     */
    public boolean saveToZipFile(String path) {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            for (String name : new String[]{PREFS_GENERAL, PREFS_READ}) {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, ?> e : prefs(name).getAll().entrySet()) {
                    Object v = e.getValue();
                    json.put(e.getKey(), new JSONArray().put(v.getClass().getSimpleName())
                            .put(v instanceof java.util.Set ? new JSONArray((java.util.Set<?>) v) : v));
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(json.toString().getBytes("UTF-8"));
                zip.closeEntry();
            }
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /** Puts the settings of a zip saveToZipFile wrote back in place and reads them again. */
    public synchronized boolean restoreFromZipFile(String path) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (!PREFS_GENERAL.equals(name) && !PREFS_READ.equals(name)) {
                    continue;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = zip.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                SharedPreferences.Editor editor = prefs(name).edit().clear();
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONArray typed = json.getJSONArray(key);
                    switch (typed.getString(0)) {
                        case "Boolean": editor.putBoolean(key, typed.getBoolean(1)); break;
                        case "Integer": editor.putInt(key, typed.getInt(1)); break;
                        case "Long": editor.putLong(key, typed.getLong(1)); break;
                        case "Float": editor.putFloat(key, (float) typed.getDouble(1)); break;
                        case "String": editor.putString(key, typed.getString(1)); break;
                        default:
                            HashSet<String> set = new HashSet<>();
                            JSONArray items = typed.getJSONArray(1);
                            for (int i = 0; i < items.length(); i++) {
                                set.add(items.getString(i));
                            }
                            editor.putStringSet(key, set);
                    }
                }
                editor.commit();
            }
            load();
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /** The reader's own theme as last set. */
    public Config_UserStore getConfig_UserStore() {
        return Config_UserStore.load();
    }

    static SharedPreferences prefs(String name) {
        return APP.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The themes, spacing styles and page layouts the reading menu offers: key = settings file. */
    public Map<String, CustomStyleSummary> getThemes() {
        return catalogue(new String[]{Config_Constant.DEFAULT_THEME_FILE, "theme_bg1", "theme_bg2", "theme_bg3",
                "theme_bg_huyan", "theme_bg_yejian", "theme_user"}, null);
    }

    public Map<String, CustomStyleSummary> getStyles() {
        return catalogue(new String[]{"style_def", "style_chuban", "style_wangwen", "style_qingsuan", "theme_user"},
                new String[]{"@string/def", "@string/publish", "@string/web", "@string/fresh", "@string/custom"});
    }

    public Map<String, CustomStyleSummary> getLayouts() {
        return catalogue(new String[]{Config_Constant.DEFAULT_LAYOUT_PHONE_FILE, Config_Constant.DEFAULT_LAYOUT_PAD_70_FILE,
                Config_Constant.DEFAULT_LAYOUT_PAD_100_FILE}, null);
    }

    private static Map<String, CustomStyleSummary> catalogue(String[] keys, String[] names) {
        Map<String, CustomStyleSummary> map = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            CustomStyleSummary summary = new CustomStyleSummary();
            summary.key = keys[i];
            summary.file = keys[i];
            summary.styleName = keys[i];
            summary.nameRes = names == null ? keys[i] : names[i];
            map.put(keys[i], summary);
        }
        return map;
    }
}
