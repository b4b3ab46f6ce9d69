/*
 * Adapts an MMKV store to the SharedPreferences and Editor interfaces, so one object serves as
 * both reader and editor. Each value is stored under its key plus "@" plus a numeric type code.
 * That way one name can hold values of different types side by side, and getAll can rebuild typed
 * values from the raw MMKV keys. Typed getters read only the key for their own type, while
 * contains and remove probe the suffixes listed in typeOrder. Every put writes to MMKV at once,
 * and apply and commit only forward to MMKV's own methods.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * MmkvPreference 对 SharedPreference 的适配器
 */
public class MmkvPreferences implements SharedPreferences, SharedPreferences.Editor {

    public MMKV mmkv;
    /**
     * Separator between a key and its type code; for example, keyWithType("font", TYPE_INT) yields
     * "font@2".
     */
    public static final String KEY_TAIL = "@"; // 结尾存储类型标志是, 添加的分割符

    public static  final int TYPE_BOOLEAN = 1;
    public static  final int TYPE_INT = 2;
    public static  final int TYPE_LONG = 3;
    public static  final int TYPE_FLOAT = 4;
    public static  final int TYPE_DOUBLE = 5;
    public static  final int TYPE_STRING = 6;
    public static  final int TYPE_STRING_SET = 7;
    /**
     * typeOf returns TYPE_OTHER for null or an unlisted class. typeOrder leaves it out, so
     * contains and remove never probe that suffix.
     */
    public static  final int TYPE_OTHER = 8;
    /**
     * contains(key)/remove(key)时的扫描顺序
     */
    public static int[] typeOrder = {TYPE_STRING, TYPE_INT, TYPE_BOOLEAN, TYPE_LONG, TYPE_FLOAT, TYPE_DOUBLE, TYPE_STRING_SET};


    /**
     * Used when the id passed in is null or empty.
     */
    public static final String DEFAULT_MMKV_ID = "mmkv_default_name";

    public MmkvPreferences(){
        this("ZY");
    }

    public MmkvPreferences(String id){
        // MULTI_PROCESS_MODE lets several app processes open the same store.
        mmkv = MMKV.mmkvWithID(TextUtils.isEmpty(id)?DEFAULT_MMKV_ID:id, MMKV.MULTI_PROCESS_MODE);
    }

    // 类型扫描标志
    public int typeOf(Object object){
        // Primitive arguments of the put methods arrive boxed, so putInt's value matches Integer
        // here. A null value matches none of the checks.
        if (object instanceof Boolean){
            return TYPE_BOOLEAN;
        }else if (object instanceof Integer){
            return TYPE_INT;
        }else if (object instanceof Long){
            return TYPE_LONG;
        }else if (object instanceof  Float){
            return TYPE_FLOAT;
        }else if (object instanceof Double){
            return TYPE_DOUBLE;
        }else if (object instanceof String){
            return TYPE_STRING;
        }else if (object instanceof Set){
            return TYPE_STRING_SET;
        }
        return TYPE_OTHER;
    }



    public  String keyWithType(String key, int type){
        return key + KEY_TAIL + type;
    }

    /**
     * The suffix follows the value's runtime class: putLong("t", 5L) stores under "t@3".
     */
    public String typedKey(String key, Object value){
        return keyWithType(key, typeOf(value));
    }


    @Override
    public void apply() {
        mmkv.apply();
    }

    @Override
    public Editor edit(){
        // The same object is both reader and editor, and each put has already reached MMKV before
        // apply or commit is called.
        return this;
    }

    @Override
    public Editor clear() {
        // Wipes the whole MMKV store, including entries not written through this class.
        mmkv.clearAll();
        return this;
    }

    @Override
    public boolean commit() {
        return mmkv.commit();
    }

    @Override
    public boolean contains(String key) {
        // True if the name exists under any type in typeOrder; for key "a", that means "a@6",
        // "a@2" and so on.
        for (int type : typeOrder){
            if (mmkv.contains(key + KEY_TAIL + type)){
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts at the last separator, so "a@b@6" becomes "a@b" and names that contain "@" keep it.
     */
    public String stripType(String key){
        return key.substring(0, key.lastIndexOf(KEY_TAIL));
    }

    public int parseType(String key){
        // Reads the number after the last separator. A raw key with no such numeric tail makes
        // Integer.parseInt throw NumberFormatException, which getAll does not catch.
        return Integer.parseInt(key.substring(key.lastIndexOf(KEY_TAIL)+1, key.length()));
    }


    /**
     *  Copies all data of SharedPreferences
     *  @return  The number of data this copied.
     */
    public int copyFrom(SharedPreferences prefs){

        // Entries with a null key or value are skipped, yet the returned count is the source map's
        // full size, so it counts them too.
        Map<String, ?> map = prefs.getAll();
        if (map == null ||  map.size() <=0 ){
            return 0;
        }
        Iterator<? extends Map.Entry<String, ?>> entries = map.entrySet().iterator();
        while (entries.hasNext()){
            Map.Entry<String, ?> entry = entries.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null){
                continue;
            }
            if (value instanceof Boolean){
                mmkv.putBoolean(typedKey(key, value), (Boolean)value);

            }else if (value instanceof Integer){
                mmkv.putInt(typedKey(key, value), (Integer)value);

            }else if (value instanceof Long){
                mmkv.putLong(typedKey(key, value), (Long)value);

            }else if (value instanceof  Float){
                mmkv.putFloat(typedKey(key, value), (Float)value);
            }else if (value instanceof Double){
                // Doubles need MMKV.encode, since SharedPreferences has no double setter; sets go
                // through encode as well.
                mmkv.encode(typedKey(key, value), ((Double)value).doubleValue());
            }else if (value instanceof String){
                mmkv.putString(typedKey(key, value), (String)value);
            }else if (value instanceof Set){
                mmkv.encode(typedKey(key, value), (Set)value);
            }
        }
        return map.size();
    }


    @Override
    public Map<String, ?> getAll() {
        // Rebuilds the plain-key map from every raw MMKV key. If one name holds several types,
        // later keys in allKeys order replace earlier ones in the map.
        Map<String, Object> all = new HashMap<>();
        String[] arr = mmkv.allKeys();
        if (arr == null){
            return all;
        }
        for (String key : arr){
            int type = parseType(key);
            if (type == TYPE_BOOLEAN){
                all.put(stripType(key), mmkv.getBoolean(key, false));
            }else if (type == TYPE_INT){
                all.put(stripType(key), mmkv.getInt(key, 0));
            }else if (type == TYPE_LONG){
                all.put(stripType(key), mmkv.getLong(key, 0));
            }else if (type == TYPE_FLOAT){
                all.put(stripType(key), mmkv.getFloat(key, 0));
            }else if (type == TYPE_DOUBLE){
                all.put(stripType(key), mmkv.decodeDouble(key));
            }else if (type == TYPE_STRING){
                all.put(stripType(key), mmkv.getString(key, ""));
            }else if (type == TYPE_STRING_SET){
                all.put(stripType(key), mmkv.decodeStringSet(key));
            }else if (type == TYPE_OTHER){
                // TYPE_OTHER entries are listed with a null value.
                all.put(stripType(key), null);
            }
        }
        return all;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // Each getter reads only its own typed key, so after putInt("a", 1), getLong("a", 7) still
        // returns 7.
        return mmkv.getBoolean(keyWithType(key, TYPE_BOOLEAN), defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return mmkv.getFloat(keyWithType(key, TYPE_FLOAT), defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return mmkv.getInt(keyWithType(key, TYPE_INT), defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mmkv.getLong(keyWithType(key, TYPE_LONG), defValue);
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return mmkv.getString(keyWithType(key, TYPE_STRING), defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return mmkv.getStringSet(keyWithType(key, TYPE_STRING_SET), defValues);
    }

    /**
     * Listener registration has no effect here; this class sends no change callbacks.
     */
    @Deprecated
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

    }

    @Deprecated
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        mmkv.putBoolean(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        mmkv.putFloat(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        mmkv.putInt(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        mmkv.putLong(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putString(String key, @Nullable String value) {
        // typeOf("") gives TYPE_STRING, so a null value is also written under the "@6" key that a
        // non-null string would use.
        if (value == null){
            mmkv.putString(typedKey(key, ""), value);
        }
        mmkv.putString(typedKey(key, value), value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, @Nullable Set<String> values) {
        // The type code is fixed rather than taken from the value, so a null set still maps to the
        // "@7" key.
        mmkv.putStringSet(keyWithType(key, TYPE_STRING_SET), values);
        return this;
    }

    @Override
    public Editor remove(String key) {
        // Removes the name under every type in typeOrder, not just one.
        for (int type : typeOrder){
            String k = key + KEY_TAIL + type;
            if (mmkv.containsKey(k)){
                mmkv.remove(k);
            }
        }
       return this;
    }
}
