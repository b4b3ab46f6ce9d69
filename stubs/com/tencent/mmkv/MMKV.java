// Stand-in for the MMKV SDK (its native library cannot load in the JVM): keeps each store's
// values in memory and writes them to a file under the root folder given to initialize.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMKV {

    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static String rootDir;
    private static final Map<String, MMKV> stores = new HashMap<>();

    private final File file;
    private final HashMap<String, Object> values;

    public static String initialize(Context context, String dir, LibLoader loader) {
        // No native library is needed here, so the loader is not called.
        rootDir = dir != null ? dir : new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        new File(rootDir).mkdirs();
        return rootDir;
    }

    public static synchronized MMKV mmkvWithID(String id, int mode) {
        MMKV kv = stores.get(id);
        if (kv == null) {
            kv = new MMKV(rootDir == null ? null : new File(rootDir, id));
            stores.put(id, kv);
        }
        return kv;
    }

    @SuppressWarnings("unchecked")
    private MMKV(File file) {
        this.file = file;
        HashMap<String, Object> loaded = null;
        if (file != null && file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                loaded = (HashMap<String, Object>) in.readObject();
            } catch (Exception ignored) {
            }
        }
        values = loaded != null ? loaded : new HashMap<String, Object>();
    }

    private synchronized boolean save() {
        if (file == null) {
            return true;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized boolean put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return save();
    }

    private synchronized Object get(String key, Class<?> type) {
        Object v = values.get(key);
        return type.isInstance(v) ? v : null;
    }

    public boolean putBoolean(String key, boolean value) { return put(key, value); }
    public boolean putInt(String key, int value) { return put(key, value); }
    public boolean putLong(String key, long value) { return put(key, value); }
    public boolean putFloat(String key, float value) { return put(key, value); }
    public boolean putString(String key, String value) { return put(key, value); }

    public boolean putStringSet(String key, Set<String> value) {
        return put(key, value == null ? null : new HashSet<>(value));
    }

    public boolean encode(String key, double value) { return put(key, value); }

    public boolean encode(String key, Set<String> value) { return putStringSet(key, value); }

    public boolean getBoolean(String key, boolean def) { Object v = get(key, Boolean.class); return v == null ? def : (Boolean) v; }
    public int getInt(String key, int def) { Object v = get(key, Integer.class); return v == null ? def : (Integer) v; }
    public long getLong(String key, long def) { Object v = get(key, Long.class); return v == null ? def : (Long) v; }
    public float getFloat(String key, float def) { Object v = get(key, Float.class); return v == null ? def : (Float) v; }
    public String getString(String key, String def) { Object v = get(key, String.class); return v == null ? def : (String) v; }

    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, Set<String> def) {
        Object v = get(key, Set.class);
        return v == null ? def : new HashSet<>((Set<String>) v);
    }

    public double decodeDouble(String key) { Object v = get(key, Double.class); return v == null ? 0 : (Double) v; }

    public Set<String> decodeStringSet(String key) { return getStringSet(key, null); }

    public synchronized boolean contains(String key) { return values.containsKey(key); }

    public boolean containsKey(String key) { return contains(key); }

    public synchronized String[] allKeys() { return values.keySet().toArray(new String[0]); }

    public synchronized void remove(String key) { values.remove(key); save(); }

    public synchronized void clearAll() { values.clear(); save(); }

    public boolean commit() { return save(); }

    public void apply() { save(); }
}
