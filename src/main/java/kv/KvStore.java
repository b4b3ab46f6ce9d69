package kv;

import com.tencent.mmkv.MMKV;

/**
 * Small values kept across runs (the key-value store of the reader).
 */
public class KvStore {
    private static final KvStore INSTANCE = new KvStore();
    private final MMKV mStore = MMKV.mmkvWithID("kv_store", MMKV.SINGLE_PROCESS_MODE);

    public static KvStore getInstance() {
        return INSTANCE;
    }

    public void putInt(String key, int value) {
        mStore.putInt(key, value);
    }
}
