/*
 * Names of preference files and keys used by the migration code, plus a compile-time MMKV_ENABLED
 * switch set to false.
 */
package app.prefs;

public class PreferenceKeys {

    public static final boolean MMKV_ENABLED = false;

    public static final String APP_PREFS_NAME = "ZYSharedPreferences";
    public static final String MOVE_PREFS_NAME = "zy_move_sp_name";

    public static final String IS_NEW_USER_KEY = "zy_sp_key_is_new_user";

    public static final String MMKV_SUCCESS_KEY = "zy_mmkv_success";
}
