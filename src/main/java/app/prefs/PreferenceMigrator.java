/*
 * Copies SharedPreferences data into MmkvPreferences stores and records, in its own store opened
 * under MOVE_PREFS_NAME, which files were copied and whether the user is new. The single instance
 * loads the cached new-user state when it is created. isNewUser works that state out once from an
 * old preferences file, and migrateKey skips any key whose done flag is already set.
 * markMmkvSuccess sets the static mmkvReady flag read by isMmkvReady.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

public class PreferenceMigrator {


    public static boolean mmkvReady = false;

    public static MmkvPreferences mmkvPrefs;

    /**
     * -1 until known; 1 marks an existing user and 0 a new one. The value is cached in the
     * bookkeeping store under IS_NEW_USER_KEY.
     */
    public static int newUserState = -1;

    public    PreferenceMigrator(){
        mmkvPrefs = new MmkvPreferences(PreferenceKeys.MOVE_PREFS_NAME);
        newUserState = mmkvPrefs.getInt(PreferenceKeys.IS_NEW_USER_KEY, -1);
    }

    public static PreferenceMigrator getInstance(){
     return    InstanceHolder.get();
    }

    public static class InstanceHolder{
        /**
         * Created when InstanceHolder is first touched, which getInstance does; class
         * initialisation makes that happen once.
         */
        public  static PreferenceMigrator snInstance = new PreferenceMigrator();
        public static PreferenceMigrator get(){
            return snInstance;
        }
    }


    private boolean isPreferencesEmpty(SharedPreferences prefs, String key) {
        return prefs.getAll().size() == 0;

    }

    /**
     * 指定key是否已经拷贝过
     */
    public boolean isFlagSet(String tag) {
        return mmkvPrefs.getBoolean(tag, false);
    }

    /**
     * MMKV 是否已经ready, 通过 markMmkvSuccess 设置
     */
    public  boolean isMmkvReady(){
        return mmkvReady;
    }

    /**
     * 是否是app新用户
     * @return  true/false
     */
    public boolean isNewUser(){
        if (newUserState == -1){
            SharedPreferences prefs = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.SharedPreferences", APP.getPreferenceMode());
            // A stored non-empty version string gives 1 and copies that old file into an MMKV
            // store of the same name. An empty one gives 0, which isNewUser reports as a new user.
            newUserState = !TextUtils.isEmpty(prefs.getString("iReader_version", "")) ? 1 : 0;
            if (newUserState == 1){
                migrateKey("com.torbedor.iReader.SharedPreferences", prefs, new MmkvPreferences("com.torbedor.iReader.SharedPreferences"));
            }
            mmkvPrefs.putInt(PreferenceKeys.IS_NEW_USER_KEY, newUserState);
        }
        return newUserState == 0;

    }

    /**
     *  平滑迁移方案: 指定key 迁移
     *
     *  适合
     *  1: 文件已经存在,数据已经写入的文件迁移
     *  2: 新增文件逻辑
     * @return true: 拷贝成功
     */

    public  boolean migrateKey(String key, SharedPreferences oldPrefs, MmkvPreferences newPrefs){
        if (TextUtils.isEmpty(key)){
            return false;
        }
        if (isFlagSet(key)){
            return false;// 已经拷贝过
        }

        // A theme-prefixed file with no entries is left unflagged, so a later call tries it again.
        if (key.startsWith("theme") && isPreferencesEmpty(oldPrefs, key)){
            return false;
        }

        newPrefs.copyFrom(oldPrefs);
        //拷贝完毕, 标记为ture, 下次不需要再拷贝
        mmkvPrefs.putBoolean(key, true);
        return true;
    }

    /**
     * 整体迁移方案:将 所有的key一次性迁移.
     * 调用前请先确认 {@link PreferenceMigrator#isMmkvReady()}
     */
    public void  migratePreferences(SharedPreferences oldPrefs, MmkvPreferences newPrefs){
        newPrefs.copyFrom(oldPrefs);
    }


    /**
     * MMKV 文件已拷贝成功
     * 请在确认整包拷贝成功后调用
     */
    public void  markMmkvSuccess(){
        mmkvPrefs.putInt(PreferenceKeys.MMKV_SUCCESS_KEY, 1);
        // Reads the flag back and sets mmkvReady only if the stored value is 1.
        if (1 == mmkvPrefs.getInt(PreferenceKeys.MMKV_SUCCESS_KEY, 0)){
            mmkvReady = true;
        }else{
            mmkvReady = false;
        }
    }

}
