package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The reading-time store: last report times per book.
 */
public class PreferenceManager2 {
    private static final PreferenceManager2 sInstance = new PreferenceManager2();
    private SharedPreferences mPrefs;

    public static PreferenceManager2 getInstance() {
        return sInstance;
    }

    private synchronized SharedPreferences prefs() {
        if (mPrefs == null) {
            mPrefs = APP.getAppContext().getSharedPreferences("read_time_prefs", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
