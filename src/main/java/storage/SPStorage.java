package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Small values the reader keeps between runs (cache times, the version that wrote them).
 */
public class SPStorage {
    private static final SPStorage sInstance = new SPStorage();
    private SharedPreferences mPrefs;

    public static SPStorage getInstance() {
        return sInstance;
    }

    private synchronized SharedPreferences prefs() {
        if (mPrefs == null) {
            mPrefs = APP.getAppContext().getSharedPreferences("sp_storage", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
