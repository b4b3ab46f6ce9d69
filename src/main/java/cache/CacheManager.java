package cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Small cached values (read states of shelf books and the like) in a store of their own.
 */
public class CacheManager {
    private static final CacheManager sInstance = new CacheManager();
    private SharedPreferences mPrefs;

    public static CacheManager getInstance() {
        return sInstance;
    }

    private synchronized SharedPreferences prefs() {
        if (mPrefs == null) {
            mPrefs = APP.getAppContext().getSharedPreferences("cache_manager", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
