/*
 * Process-wide singleton holding integer-keyed boolean flags and per-file read positions in two
 * public ArrayMaps. Only the creation of the instance is locked.
 */
package app.reader;

import android.support.v4.util.ArrayMap;

public class ReadStateCache {
    public static ReadStateCache instance;

    public ArrayMap<Integer, Boolean> flags = new ArrayMap<Integer, Boolean>();

    public static ReadStateCache getInstance() {
        if (instance == null) {
            synchronized (ReadStateCache.class) {
                if (instance == null) {
                    instance = new ReadStateCache();
                }
            }
        }
        return instance;
    }

    public void setFlag(int type, boolean has) {
        if (flags.containsKey(type)) {
            flags.remove(type);
        }
        // Removing first and then putting leaves the same entry as a plain put.
        flags.put(type, has);
    }

    public void clearFlags() {
        flags.clear();
    }

    public boolean getFlag(int type) {
        // Check hasFlag first: a missing key yields null, and unboxing it throws
        // NullPointerException.
        return flags.get(type);
    }

    public boolean hasFlag(int type) {
        return flags.containsKey(type);
    }

    /** Read places ("position" and chapter) of the books open in a reader, by file. */
    public ArrayMap<String, String> positions = new ArrayMap<String, String>();

    public boolean contains(String file) {
        return file != null && positions.containsKey(file);
    }

    public void update(String file, String position, int chapterId) {
        // Stored as "chapterId:position", e.g. chapter 3 and position "12" give "3:12".
        positions.put(file, chapterId + ":" + position);
    }

    public void updateFlag(int type, boolean value) {
        // True is always stored, but false is written only over an existing key, so an absent flag
        // never gains a false entry.
        if (value || flags.containsKey(type)) {
            flags.put(type, value);
        }
    }
}
