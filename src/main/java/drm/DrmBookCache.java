package drm;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The chapters of the open book whose copy protection failed, so that they are not opened again
 * as if they were readable.
 */
public class DrmBookCache {
    private static final DrmBookCache INSTANCE = new DrmBookCache();
    public final Set<Integer> drmChapters = new CopyOnWriteArraySet<Integer>();

    public static DrmBookCache getInstance() {
        return INSTANCE;
    }
}
