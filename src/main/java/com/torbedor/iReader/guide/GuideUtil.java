package com.torbedor.iReader.guide;

import com.torbedor.iReader.DB.SPHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Which feature guides still have to be shown. Each guide has a key and a version number; a guide
 * shows until its current version has been shown once.
 */
public class GuideUtil {
    public static final String SP_PREFIX = "guide_version_";
    public static final String SP_NEW_USER = "guide_new_user";
    public static final String SP_OLD_USER_VERSION = "guide_old_user_version";

    /** The version asked for by the last needShowGuide of each key. */
    private static final Map<String, Integer> ASKED = new HashMap<String, Integer>();

    public static synchronized boolean needShowGuide(String key, int version) {
        ASKED.put(key, version);
        return SPHelper.getInstance().getInt(SP_PREFIX + key, 0) < version;
    }

    /** Records the guide as shown, at the version last asked for. */
    public static synchronized void setGuideShown(String key) {
        Integer version = ASKED.get(key);
        SPHelper.getInstance().setInt(SP_PREFIX + key, version == null ? 1 : version);
    }

    /** The user starts the app for the first time. */
    public static void saveNewUserProp() {
        SPHelper.getInstance().setBoolean(SP_NEW_USER, true);
    }

    /** The user comes from an older version (given), so is not new. */
    public static void saveOldUserProp(String oldVersion) {
        SPHelper.getInstance().setBoolean(SP_NEW_USER, false);
        SPHelper.getInstance().setString(SP_OLD_USER_VERSION, oldVersion == null ? "" : oldVersion);
    }

    public static boolean isNewUser() {
        return SPHelper.getInstance().getBoolean(SP_NEW_USER, false);
    }
}
