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

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Drops every value kept for the book: the keys that end with its id. */
    public void removeBook(String bookId) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            int at = key.length() - bookId.length();
            if (key.endsWith(bookId) && (at == 0 || !Character.isDigit(key.charAt(at - 1)))) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
